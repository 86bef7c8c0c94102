package com.tortatia;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/*
 * Responsible for handling device touch input.
 */
public final class AndroidInputHandler {
	/**
	 * The instance is created lazily without a lock, so the first call must happen before any
	 * other thread uses it.
	 */
	private static AndroidInputHandler instance = null;
	public static final int INPUT_ARRAY_SIZE = 16;
	
	private Object mInputQueueMutex = new Object();
	private ArrayBlockingQueue<AndroidInputItem> mInputQueue;	// Input items waiting to be retrieved by the renderer.
	/**
	 * The pool and the queue each hold 16 items. Items move from the pool to the queue and back
	 * through returnToPool, so a full queue blocks the touch thread.
	 */
	private ArrayBlockingQueue<AndroidInputItem> mInputObjectPool;
	
	// Must be a very fast getter.
	// Not thread safe unless first retrieved on creation time!
	public static AndroidInputHandler getInstance() {
		if(instance == null)
			instance = new AndroidInputHandler();
		return instance;
	}
	
	// Copies the queued input into the given array, returns the retrieved
	// items to the pool and returns the number of items copied.
	public int retrieveInput(AndroidInputItem[] inputArray, int arrayLength) {
		synchronized(mInputQueueMutex) {
			int i = 0;
			while(!mInputQueue.isEmpty()) {
				try {
					AndroidInputItem inp = mInputQueue.take();
					// inputArray must hold at least arrayLength non-null items, because each one
					// is overwritten in place.
					inp.copyOnto(inputArray[i]);
					inp.returnToPool();	// Put it back on the pool.
				}
				catch(InterruptedException e) {
					IonLog.e(e.getMessage());
				}
				
				i++;
				// Copying stops at arrayLength. Anything left stays queued for the next frame.
				if(i == arrayLength)
					break;
			}
			return i;			
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		try {
		
			// If there is a history, take all the events from the history
			int hist = event.getHistorySize(); 
			// History samples come first, oldest first, then the current sample, so the renderer
			// sees them in time order.
			if(hist > 0) { 
				for(int i = 0; i < hist; i++) { 
					AndroidInputItem input = mInputObjectPool.take(); 
				    input.useEventHistory(event, i); 
				    feedInput(input); 
				} 
			} 			
			// Then add the latest event causing the callback (getX() and getY())
			AndroidInputItem input = mInputObjectPool.take(); 
		    input.useEvent(event); 
		    feedInput(input);
		}
		catch(InterruptedException e) { }
		
		try {
			// The UI thread sleeps 16 ms after each touch event, which caps touch handling at
			// about 60 events per second.
			Thread.sleep(16);
		}
		catch(InterruptedException e) { }
		return true;
	}
	
	private void feedInput(AndroidInputItem input) {
		synchronized(mInputQueueMutex) {
			try {
				mInputQueue.put(input);
			}
			catch(InterruptedException e) {
				IonLog.e(e.getMessage());
			}					
		}		
	}
		
	private AndroidInputHandler() {		
		mInputQueue = new ArrayBlockingQueue<AndroidInputItem>(INPUT_ARRAY_SIZE);
		createInputObjectPool();	// Then fill the pool;	
	}
		
	private void createInputObjectPool() {		
		mInputObjectPool = new ArrayBlockingQueue<AndroidInputItem>(INPUT_ARRAY_SIZE);
		
		// Then we fill in the array.
		for(int i = 0; i < INPUT_ARRAY_SIZE; i++) {
			mInputObjectPool.add(new AndroidInputItem(mInputObjectPool));
		}
	}
}
