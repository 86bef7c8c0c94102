/*
 * Runs the game through GLSurfaceView callbacks on the GL thread. On the first surface creation it
 * loads the native engine from a packed asset inside the APK; on later ones it only pauses the
 * engine. Each frame measures elapsed time, copies touch input from AndroidInputHandler and
 * settings messages from AndroidMsgHandler into preallocated arrays, renders, plays the sounds the
 * engine asks for, and then polls engine flags. Changes in keyboard, ad visibility, ad content and
 * ad position are posted as Messages to the activity's Handlers. The fields mKeyboardActive,
 * mWantsToViewAds and mWantsAdAtBottom remember the last state, so each change is sent only once.
 */
package com.tortatia;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * This class is responsible for the following
 * 
 * 1) Passing touch events on to the NDK layer.
 * 2) Passing queued messages on to the NDK layer.
 * 3) Rendering frames and playing the sounds requested by the NDK layer.
 * 4) Polling the NDK layer's requests (keyboard, ads, going back) and
 *    dispatching them to the UI thread.
 *    
 */
class AndroidGLRenderer implements GLSurfaceView.Renderer {
	private AndroidDriver mActivity = null;
	
	private boolean mKeyboardActive = false;
	/**
	 * Set on the first onSurfaceCreated, so any later surface creation takes the pause branch even
	 * when the native side reports that it is not initialized.
	 */
	private boolean mOneTimeInit = false;
	/**
	 * Reused every frame: queued items are copied into these rather than newly allocated, and
	 * their sizes cap how many items one frame takes.
	 */
	private AndroidInputItem[] mDeviceInputs;
	private AndroidMsgItem[] mMessages;
	private long mMSLastUpdate = 0;
	
	// For ads.
	private boolean mWantsToViewAds  = false;
	/**
	 * Starts true, so no position message is sent until the engine first reports that it does not
	 * want the ad at the bottom.
	 */
	private boolean mWantsAdAtBottom = true;
	
	public AndroidGLRenderer(AndroidDriver ionActivity)
	{
		mActivity = ionActivity;
		mDeviceInputs =  new AndroidInputItem[AndroidInputHandler.INPUT_ARRAY_SIZE];
		// 32 must match the count passed to retrieveMessages in processMessages.
		mMessages = new AndroidMsgItem[32];
		for(int i = 0; i < AndroidInputHandler.INPUT_ARRAY_SIZE; i++)
			mDeviceInputs[i] =  new AndroidInputItem(null);
		
		for(int i = 0; i < 32; i++)
			mMessages[i] = new AndroidMsgItem(null);
		
		// Starts the frame timer, so the first frame's delta runs from construction rather than
		// from boot.
		mMSLastUpdate = SystemClock.uptimeMillis();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(AndroidDriver.nativeIsInitialized() || mOneTimeInit) {
			// Switch to active rendering mode
			mOneTimeInit = true;
			nativePause();
		}
		else {
			mOneTimeInit = true;
			
			// Load engine data.
			String apkFilePath = null;
			PackageManager packMgmr = mActivity.getPackageManager();
			
			if(AndroidDriver.mPackageName == null) {
				IonLog.e("onSurfaceCreated - Unable to find" +
						" appropriate package to load!");
			}
			
			try {
				ApplicationInfo appInfo = 
					packMgmr.getApplicationInfo(AndroidDriver.mPackageName, 0);
				// sourceDir is the APK path; the native side opens that file at the asset's offset
				// and length.
				apkFilePath = appInfo.sourceDir;					 
			}
			catch(PackageManager.NameNotFoundException e) {
				// Should never occur.
			}
			AssetManager assetManager = mActivity.getAssets();
			AssetFileDescriptor aFD = null;
			
			try {
				// TODO: This file name should be dynamic.
				String theUrl = "pack.png";
				String hackedUrl =  theUrl.substring(0, theUrl.length() - 3) + "png";
				// openFd works only for an asset stored uncompressed in the APK; otherwise it
				// throws an IOException, which lands in the catch below.
				aFD = assetManager.openFd(hackedUrl);
				if(aFD != null) {
					long offset = aFD.getStartOffset();
					long fileSize = aFD.getLength();
					
					// Only the offset and length are kept; the descriptor is closed, and
					// nativeInit gets the APK path instead.
					aFD.close();
					
					DisplayMetrics dm = new DisplayMetrics();
			        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels;
					int screenHeight = dm.heightPixels;

			        // Resize is called before init, so the engine already has the screen size when
			        // it loads.
			        nativeResize(screenWidth, screenHeight);
			        nativeInit(apkFilePath, (int)offset, (int)fileSize);
				}
			}
			catch(IOException e) {
				IonLog.e("Unable to find pack within apk!");
			}
			
			// Needed in case we switch to software.
			if(nativeIsSoftwareRenderer()) {
				AndroidMsgItem renderMsg = new AndroidMsgItem(null);
				renderMsg.setAs_Render2DQuality(0, 0);
				AndroidMsgHandler.getInstance().addMessage(renderMsg);						
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
	
	// Must be a tight loop.
	@Override
	public void onDrawFrame(GL10 gl) {
		long thisMS = SystemClock.uptimeMillis();
		long msElapsed = thisMS - mMSLastUpdate;
		mMSLastUpdate = thisMS;
		// Elapsed time in seconds; for example, 16 ms since the last frame gives 0.016.
		float realDT = msElapsed / 1000.0f;
		
		// TODO: Might want to handle this with a flag or something.
		if(AndroidDialogs.getInstance().isLoadingDialogVisible())
			AndroidDialogs.getInstance().hideLoadingAlert();
		
		// When the engine reports itself invalidated, it is resumed before this frame's input and
		// rendering.
		if(nativeIsInvalidated()) {
			nativeResume();
		}		
		// Input and messages are fed before nativeRender, so this frame already reflects them.
		processInput();
		processMessages();		
		nativeRender(realDT);
		
		// Get sounds to play.
		String[] soundArray = nativeGetSoundsToPlay();
		// With no audio class set, the sound list is dropped.
		if(mActivity.mAudio != null)
			mActivity.mAudio.playSoundList(soundArray);
		
		// Check to see if we want keyboard input.
		if(nativeWantsKeyboardInput()) {
		    // If we want keyboard input and the keyboard is
		    // not active then bring up the keyboard.
		    if(!mKeyboardActive) {
		        
		        // Posted to the activity's handler, since the input dialog has to be shown on the
		        // UI thread and not on the GL thread.
		        Message msg = Message.obtain();
                msg.setTarget(mActivity.KeyboardBecomeActiveHandler);
                msg.sendToTarget();
		        
		       
		        mKeyboardActive = true;
		    }
		    else { // Otherwise pass on the current input text.
		        // Update the current string to the c++ side...
		        nativeSetCurrentKBDText(AndroidDialogs.getInstance().getCurrentInputText());
		    }
		}
		else {
		    // The keyboard is no longer active.
		    if(mKeyboardActive) {
		        
		        Message msg = Message.obtain();
                msg.setTarget(mActivity.KeyboardDismissHandler);
                msg.sendToTarget();
		        mKeyboardActive = false;
		    }
		}
		
		// Read and cleared here on the GL thread, after onKeyDown sets it on the UI thread.
		if(mActivity.mWantsToGoBack) {
		    nativePerformGoBack();
		    mActivity.mWantsToGoBack = false;
		}
		
		// Compared with the last state sent, so a message goes out only when the engine's wish
		// changes: true after false sends arg1 1, and false after true sends arg1 0.
		boolean wantToSeeAds = nativeDoesWantToSeeAds();
		if(wantToSeeAds && (mWantsToViewAds == false)) {
            mWantsToViewAds = true;
            
            Message msg = Message.obtain();
            msg.setTarget(mActivity.MyToggleAdViewHandler);
            msg.arg1 = 1; // true
            msg.sendToTarget();
            
        }
		else if(wantToSeeAds == false && (mWantsToViewAds == true)) {
		    mWantsToViewAds = false;
		    
            Message msg = Message.obtain();
            msg.setTarget(mActivity.MyToggleAdViewHandler);
            msg.arg1 = 0; // false
            msg.sendToTarget();
        }
		
		if(nativeDoesWantToChangeAds()) {
		    // Always set this to false...
		    nativeSetWantsToChangeAds(false);
		    
		    Message msg = Message.obtain();
            msg.setTarget(mActivity.MyChangeAdViewContentHandler);
            msg.sendToTarget();
		}
		
		// Same edge check as for visibility; the native query can run twice in one frame when the
		// first condition fails.
		if( nativeDoesWantAdAtBottom() && !mWantsAdAtBottom) {
		    mWantsAdAtBottom = true;
		    
		    Message msg = Message.obtain();
            msg.setTarget(mActivity.MySetAdPositionHandler);
            msg.arg1 = 1; // true
            msg.sendToTarget();
		}
		else if( !nativeDoesWantAdAtBottom() && mWantsAdAtBottom) {
		    mWantsAdAtBottom = false;
		    Message msg = Message.obtain();
            msg.setTarget(mActivity.MySetAdPositionHandler);
            msg.arg1 = 0; // false.
            msg.sendToTarget();
		}
	}
	
	/*
	 * =====================================
	 * Event Handling
	 * =====================================
	 */
	
	private void processInput() {
		// Takes at most INPUT_ARRAY_SIZE items per frame; any items beyond that stay queued for
		// the next frame.
		int numInputs = AndroidInputHandler.getInstance().retrieveInput(mDeviceInputs, 
						AndroidInputHandler.INPUT_ARRAY_SIZE);
		for(int i = 0; i < numInputs; i++) {
			AndroidInputItem input = mDeviceInputs[i];
			
			// Only motion events (type 2) are passed on; actions 3-6 are down, move, up and cancel.
			if(input.eventType == 2) {				
				// Every call passes pointer id 1, so touches reach the engine as a single pointer.
				if(input.action == 3) {
					nativeTouchDown(input.x, input.y, 1);
				}
				else if(input.action == 4) {
					nativeTouchMove(input.x, input.y, 1);					
				}
				else if(input.action == 5 ||
						input.action == 6) {
					nativeTouchUp(input.x, input.y, 1);
				}
			}			
		}		
	}
	
	private void processMessages() {
		int numMessages = 
			AndroidMsgHandler.getInstance().retrieveMessages(mMessages, 32);		
		for(int i = 0; i < numMessages; i++) {
			AndroidMsgItem message = mMessages[i];
			// Id 5 carries three floats for the accelerometer. Ids 1, 2 and 4 carry a value in
			// iData[0], and iData[1] equal to 1 marks it as user input. Any other id is logged and
			// ignored.
			if(message.messageID == 5) {
				// Accelerometer update.
				nativeHandleAccel(message.fData[0], message.fData[1], message.fData[2]);
			}
			else if(message.messageID == 1) {
				boolean userInput = false;
				if(message.iData[1] == 1)
					userInput = true;
				nativeSetHighQualityRendering(message.iData[0], userInput);
			}
			else if(message.messageID == 2) {
				boolean userInput = false;
				if(message.iData[1] == 1)
					userInput = true;
				nativeSetPostProcessFX(message.iData[0], userInput);
			}
			else if(message.messageID == 4) {
				boolean userInput = false;
				if(message.iData[1] == 1)
					userInput = true;
				nativeTextureFilterQuality(message.iData[0], userInput);
			}
			else {
				IonLog.w("Renderer: Unrecognized message.");
			}
		}
	}
	
	private static native int nativeRender(float realDT);	
	private static native void nativeResize(int w, int h);
	public static native void nativeInit(String sourcePath, int offset, int fileSize);
	private static native void nativeResume();
	private static native void nativePause();
	private static native void nativeTouchDown(float x, float y, int pointerID);
	private static native void nativeTouchUp(float x, float y, int pointerID);
	private static native void nativeTouchMove(float x, float y, int pointerID);
	private static native boolean nativeIsInvalidated();
	private static native boolean nativeIsSoftwareRenderer();
	
	private static native boolean nativeWantsKeyboardInput();
	private static native void nativeSetCurrentKBDText(String currentInputString);
	private static native void nativePerformGoBack();
	
	public static native void nativeHandleAccel(float x, float y, float z);
	public static native void nativeSetHighQualityRendering(int value, boolean userInput);
	public static native void nativeSetPostProcessFX(int value, boolean userInput);
	public static native void nativeTextureFilterQuality(int value, boolean userInput);
	public static native void nativeSetWantsToSeeAds(boolean wantsAds);
	
	public static native void nativeSetWantsToChangeAds(boolean wantsToChange);
	public static native boolean nativeDoesWantAdAtBottom();
	public static native boolean nativeDoesWantToChangeAds();
	public static native boolean nativeDoesWantToSeeAds();
	
	private static native String[] nativeGetSoundsToPlay();
}
