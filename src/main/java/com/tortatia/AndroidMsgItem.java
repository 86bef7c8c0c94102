package com.tortatia;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One message for the renderer. IDs: 1 2D render quality, 2 post process quality, 4 texture filter
 * quality (value in iData[0], user-input flag in iData[1]), 5 accelerometer (x, y, z in fData).
 */
public class AndroidMsgItem {
	public int messageID = 0;
	public int[] iData = new int[2];
	public float[] fData = new float[3];
	
	// Messages are not pooled: every caller passes null.
	public AndroidMsgItem(ArrayBlockingQueue<AndroidMsgItem> inPool) {
	}
	
	public void setAs_Render2DQuality(int inValue, int inUserInput) {
		setAsQuality(1, inValue, inUserInput);
	}
	
	public void setAs_PostProcessorQuality(int inValue, int inUserInput) {
		setAsQuality(2, inValue, inUserInput);
	}
	
	public void setAs_TextureFilterQuality(int inValue, int inUserInput) {
		setAsQuality(4, inValue, inUserInput);
	}
	
	private void setAsQuality(int inID, int inValue, int inUserInput) {
		messageID = inID;
		iData[0] = inValue;
		iData[1] = inUserInput;
	}
	
	public void setAs_AccelerometerEvent(float inX, float inY, float inZ) {
		messageID = 5;
		fData[0] = inX;
		fData[1] = inY;
		fData[2] = inZ;
	}
	
	public void copyOnto(AndroidMsgItem inOther) {
		inOther.messageID = messageID;
		System.arraycopy(iData, 0, inOther.iData, 0, iData.length);
		System.arraycopy(fData, 0, inOther.fData, 0, fData.length);
	}
}
