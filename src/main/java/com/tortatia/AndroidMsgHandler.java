package com.tortatia;

import java.util.LinkedList;

/*
 * Queues messages from the sensor, UI and GL threads for the renderer.
 */
public final class AndroidMsgHandler {
	private static AndroidMsgHandler instance = null;
	
	private Object mMsgQueueMutex = new Object();
	private LinkedList<AndroidMsgItem> mMsgQueue = new LinkedList<AndroidMsgItem>();
	
	public static synchronized AndroidMsgHandler getInstance() {
		if(instance == null)
			instance = new AndroidMsgHandler();
		return instance;
	}
	
	public void addMessage(AndroidMsgItem inMessage) {
		synchronized(mMsgQueueMutex) {
			mMsgQueue.add(inMessage);
		}
	}
	
	// Copies at most arrayLength queued messages onto the given array and returns how many were
	// copied. The rest wait for the next frame.
	public int retrieveMessages(AndroidMsgItem[] msgArray, int arrayLength) {
		synchronized(mMsgQueueMutex) {
			int i = 0;
			while(i < arrayLength && !mMsgQueue.isEmpty()) {
				AndroidMsgItem msg = mMsgQueue.poll();
				msg.copyOnto(msgArray[i]);
				i++;
			}
			return i;
		}
	}
	
	private AndroidMsgHandler() {
	}
}
