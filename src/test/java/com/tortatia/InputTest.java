/*
 * Feeds touch, sensor, keyboard and back-key input through the activity and its GL surface, and
 * reads what the engine recorded through Engine.get. Touches and sensor values wait in the handler
 * queues until host.frame() hands them over. The keyboard box and the back key depend on what
 * Engine was told to want beforehand.
 */
package com.tortatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.Engine;

/**
 * Touch, accelerometer, keyboard text entry and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	@Test
	public void touchesReachEngineInTimeOrderHistoryFirst() throws Exception {
		GameHost host = new GameHost();
		AndroidGLSurface surface = (AndroidGLSurface)host.activity.mGLView;
		
		surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 11, 21, 0);
		// addBatch moves 11,21 into the event's history and makes 12,22 its current point, so the
		// history sample must reach the engine first.
		move.addBatch(20, 12, 22, 1, 1, 0);
		surface.onTouchEvent(move);
		surface.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 13, 23, 0));
		surface.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_DOWN, 1, 2, 0));
		// AndroidInputItem maps ACTION_CANCEL to action 6; the expected string lists it as "up".
		surface.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 3, 4, 0));
		// All five events wait in the queue until this one frame, and they arrive in the order
		// they were sent.
		host.frame();
		
		assertEquals("down 10.0 20.0;move 11.0 21.0;move 12.0 22.0;up 13.0 23.0;down 1.0 2.0;up 3.0 4.0;",
				Engine.get("touches"));
	}
	
	@Test
	public void accelerometerReachesEngineOnlyWhileResumed() throws Exception {
		GameHost host = new GameHost();
		SensorManager manager = (SensorManager)host.activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(sensor);
		// The sensor is added after launch, so the activity is paused and resumed to run resume
		// again with the sensor present.
		host.controller.pause().resume();
		
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).build());
		host.frame();
		// The value is queued as message id 5, with x, y and z in fData, and reaches the engine on
		// the frame.
		assertEquals("1.0 2.0 3.0", Engine.get("accel"));
		
		host.controller.pause();
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {4, 5, 6}).build());
		host.frame();
		// The count stays at 1, so the event sent while paused never reached the engine.
		assertEquals("1", Engine.get("accelEvents"));
	}
	
	@Test
	public void keyboardBoxFeedsTextCutAt16UntilNoLongerWanted() throws Exception {
		GameHost host = new GameHost();
		InputMethodManager keyboard = (InputMethodManager)host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Engine.setWantsKeyboardInput(true);
		host.frame();
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		// The box is taken as the last child of the content view; its first child is the EditText.
		ViewGroup box = (ViewGroup)content.getChildAt(content.getChildCount() - 1);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		
		((EditText)box.getChildAt(0)).setText("abcdefghijklmnopqrstuvwxyz");
		host.frame();
		// The 26 letters are cut to their first 16.
		assertEquals("abcdefghijklmnop", Engine.get("kbdText"));
		
		Engine.setWantsKeyboardInput(false);
		host.frame();
		// Once the keyboard is no longer wanted, the box is emptied and the soft keyboard is
		// hidden.
		assertEquals(0, box.getChildCount());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
	
	@Test
	public void backAtTopMenuIsDefaultElsewhereGoesBackOnceOnNextFrame() throws Exception {
		GameHost host = new GameHost();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		
		Engine.setAtTopLevelMenu(true);
		// At the top-level menu, onKeyDown returns true and no go-back is recorded.
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		host.frame();
		assertEquals("0", Engine.get("goBacks"));
		
		Engine.setAtTopLevelMenu(false);
		// Elsewhere, onKeyDown returns false and the go-back waits for a frame.
		assertFalse(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		host.frame();
		host.frame();
		// Two frames give exactly one go-back, so the request is not repeated.
		assertEquals("1", Engine.get("goBacks"));
	}
}
