package com.tortatia;

/**
 * Messages that are written only while the driver is not in release mode.
 */
public final class DebugLog {
	public static void log(String inMessage) {
		if(!AndroidDriver.isReleaseMode())
			IonLog.i(inMessage);
	}
}
