package com.tortatia;

/**
 * An interface the driver checks on later. addAndroidInterface hands it the driver before storing it.
 */
public interface AndroidInt {
	public void initializeAndroidInterface(AndroidDriver inDriver);
}
