/*
 * Exercises the two hand-over queues directly, without frames, plus the renderer's handling of an
 * unknown message id. Both handlers are singletons, so the queue tests first empty them with
 * GameHost.drainQueues. The pool test reads the private mInputObjectPool by reflection to count
 * the free items.
 */
package com.tortatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.Engine;

/**
 * The shared rules: the per-frame hand-over of input and messages, the input pool, and
 * the renderer's handling of unknown messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlerTest {
	@Test
	public void messagesBeyondTheAskedCountWaitInOrder() throws Exception {
		GameHost.drainQueues();
		AndroidMsgHandler handler = AndroidMsgHandler.getInstance();
		for(int i = 0; i < 40; i++) {
			AndroidMsgItem msg = new AndroidMsgItem(null);
			// Value i in iData[0] tags each message with its place in the queue.
			msg.setAs_TextureFilterQuality(i, 0);
			handler.addMessage(msg);
		}
		AndroidMsgItem[] out = new AndroidMsgItem[32];
		for(int i = 0; i < out.length; i++)
			out[i] = new AndroidMsgItem(null);
		
		// With 40 queued and 32 asked for, the first call copies values 0 to 31; the other 8 stay
		// queued.
		assertEquals(32, handler.retrieveMessages(out, 32));
		assertEquals(31, out[31].iData[0]);
		// poll takes from the head, so the leftovers arrive in order: 32 in out[0] through 39 in
		// out[7].
		assertEquals(8, handler.retrieveMessages(out, 32));
		assertEquals(32, out[0].iData[0]);
		assertEquals(39, out[7].iData[0]);
	}
	
	@Test
	public void inputBeyondTheAskedCountWaitsInOrderAndItemsGoBackToThePool() throws Exception {
		GameHost.drainQueues();
		AndroidInputHandler handler = AndroidInputHandler.getInstance();
		Field poolField = AndroidInputHandler.class.getDeclaredField("mInputObjectPool");
		poolField.setAccessible(true);
		Collection<?> pool = (Collection<?>)poolField.get(handler);
		for(int i = 0; i < AndroidInputHandler.INPUT_ARRAY_SIZE; i++)
			handler.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, i, 0, 0));
		AndroidInputItem[] out = new AndroidInputItem[10];
		for(int i = 0; i < out.length; i++)
			out[i] = new AndroidInputItem(null);
		
		assertEquals(10, handler.retrieveInput(out, 10));
		assertEquals(9f, out[9].x, 0);
		// Every queued touch holds an item taken from the pool; retrieveInput returned the 10 it
		// copied, so 10 are free again.
		assertEquals(10, pool.size());
		assertEquals(6, handler.retrieveInput(out, 10));
		assertEquals(10f, out[0].x, 0);
		assertEquals(15f, out[5].x, 0);
		// The last 6 items come back as well; 10 + 6 taken out equals INPUT_ARRAY_SIZE, so the
		// pool is full again.
		assertEquals(AndroidInputHandler.INPUT_ARRAY_SIZE, pool.size());
	}
	
	@Test
	public void unrecognisedMessageIsOnlyLogged() throws Exception {
		GameHost host = new GameHost();
		host.frame();
		// A baseline taken after the first frame, so it already includes the start-up quality
		// messages.
		String quality = Engine.get("highQuality") + Engine.get("postProcessFX") + Engine.get("textureFilter");
		
		AndroidMsgItem odd = new AndroidMsgItem(null);
		// AndroidMsgItem has no setter for id 3, so the field is set by hand.
		odd.messageID = 3;
		AndroidMsgHandler.getInstance().addMessage(odd);
		host.frame();
		
		// The unknown id changes no quality value and no accelerometer count; it only writes the
		// log line.
		assertEquals(quality, Engine.get("highQuality") + Engine.get("postProcessFX") + Engine.get("textureFilter"));
		assertEquals("0", Engine.get("accelEvents"));
		assertTrue(ShadowLog.getLogsForTag("Ion").toString().contains("Renderer: Unrecognized message."));
	}
}
