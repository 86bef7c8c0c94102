package com.tortatia;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One touch sample. Items come from the input handler's pool and go back to it once the renderer
 * has copied them.
 */
public class AndroidInputItem {
	public int eventType = 0;
	// 3 down, 4 move, 5 up, 6 cancel.
	public int action = 0;
	public float x = 0;
	public float y = 0;
	
	private ArrayBlockingQueue<AndroidInputItem> mPool;
	
	public AndroidInputItem(ArrayBlockingQueue<AndroidInputItem> inPool) {
		mPool = inPool;
	}
	
	public void useEvent(MotionEvent inEvent) {
		eventType = 2;
		switch(inEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:	action = 3; break;
		case MotionEvent.ACTION_MOVE:	action = 4; break;
		case MotionEvent.ACTION_UP:		action = 5; break;
		case MotionEvent.ACTION_CANCEL:	action = 6; break;
		default:						action = 0; break;
		}
		x = inEvent.getX();
		y = inEvent.getY();
	}
	
	// A historical sample is a position the touch passed through, so it is a move.
	public void useEventHistory(MotionEvent inEvent, int inIndex) {
		eventType = 2;
		action = 4;
		x = inEvent.getHistoricalX(inIndex);
		y = inEvent.getHistoricalY(inIndex);
	}
	
	public void copyOnto(AndroidInputItem inOther) {
		inOther.eventType = eventType;
		inOther.action = action;
		inOther.x = x;
		inOther.y = y;
	}
	
	public void returnToPool() {
		if(mPool != null)
			mPool.offer(this);
	}
}
