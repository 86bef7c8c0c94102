package com.tortatia;

/**
 * The monitor's repeating check: shows the loading alert while the engine wants the working dialog,
 * then schedules the next check.
 */
public class DriverCheckTask implements Runnable {
	private AndroidDriverMonitor mMonitor;
	
	public DriverCheckTask(AndroidDriverMonitor inMonitor) {
		mMonitor = inMonitor;
	}
	
	public void run() {
		// The renderer hides the alert again on its next frame.
		if(AndroidDriverMonitor.nativeDoesWantWorkingDlg() &&
				!AndroidDialogs.getInstance().isLoadingDialogVisible()) {
			AndroidDialogs.getInstance().showLoadingAlert(mMonitor.context);
		}
		mMonitor.startMonitoring(mMonitor.context);
	}
}
