/*
 * Stores a Context and schedules one DriverCheckTask run 600 ms later on a Handler.
 */
package com.tortatia;

import android.content.Context;
import android.os.Handler;

public class AndroidDriverMonitor {	
	Handler handler = new Handler();
	private final int delayMillis = 600;
	Context context = null;
	
	Runnable checkTask = null;
	
	public static native boolean nativeDoesWantWorkingDlg();
	
	public AndroidDriverMonitor() {
		checkTask = new DriverCheckTask(this);
	}
	
	public final void startMonitoring( Context initContext ) {
		context = initContext;
		
		// Cancelling a pending run first keeps repeated calls from queuing duplicate checks.
		handler.removeCallbacks(checkTask);
		handler.postDelayed(checkTask, delayMillis);
	}
}
