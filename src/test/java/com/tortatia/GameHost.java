package com.tortatia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortatia.idemolished.IDemolished;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Engine;

/**
 * Does the host's part: launches the game activity under Robolectric and, as there is no GL thread
 * here, calls the surface's own renderer by hand.
 */
class GameHost {
	final ActivityController<IDemolished> controller;
	final IDemolished activity;
	final AndroidGLRenderer renderer;
	
	GameHost() throws Exception {
		// The engine stand-in and the queues outlive a test; start each launch from nothing.
		Engine.reset();
		AndroidMsgItem[] msg = { new AndroidMsgItem(null) };
		while(AndroidMsgHandler.getInstance().retrieveMessages(msg, 1) > 0);
		AndroidInputItem[] input = { new AndroidInputItem(null) };
		while(AndroidInputHandler.getInstance().retrieveInput(input, 1) > 0);
		
		controller = Robolectric.buildActivity(IDemolished.class).create().start().resume();
		activity = controller.get();
		Field field = AndroidGLSurface.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		renderer = (AndroidGLRenderer)field.get(activity.mGLView);
		renderer.onSurfaceCreated(null, null);
	}
	
	// One frame on the GL thread, then what it posted to the UI thread.
	void frame() {
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
