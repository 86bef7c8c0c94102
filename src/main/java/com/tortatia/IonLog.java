package com.tortatia;

import android.util.Log;

/**
 * All of Ion's messages go to the Android log under one tag.
 */
public final class IonLog {
	private static final String TAG = "Ion";
	
	public static void i(String inMessage) {
		Log.i(TAG, inMessage);
	}
	
	public static void w(String inMessage) {
		Log.w(TAG, inMessage);
	}
	
	public static void e(String inMessage) {
		Log.e(TAG, inMessage);
	}
}
