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
		// The engine stand-in outlives a test; start each launch from nothing.
		Engine.reset();
		drainQueues();
		controller = Robolectric.buildActivity(IDemolished.class).create().start().resume();
		activity = controller.get();
		Field field = AndroidGLSurface.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		renderer = (AndroidGLRenderer)field.get(activity.mGLView);
		renderer.onSurfaceCreated(null, null);
	}
	
	// The queues and dialogs are singletons: forget what an earlier test left, its windows are gone.
	static void drainQueues() throws Exception {
		Field dialog = AndroidDialogs.class.getDeclaredField("mLoadingDialog");
		dialog.setAccessible(true);
		dialog.set(AndroidDialogs.getInstance(), null);
		AndroidMsgItem[] msg = { new AndroidMsgItem(null) };
		while(AndroidMsgHandler.getInstance().retrieveMessages(msg, 1) > 0);
		AndroidInputItem[] input = { new AndroidInputItem(null) };
		while(AndroidInputHandler.getInstance().retrieveInput(input, 1) > 0);
	}
	
	// What the UI thread has pending, one frame on the GL thread, then what it posted back.
	void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
