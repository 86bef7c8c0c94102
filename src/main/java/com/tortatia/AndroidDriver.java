/*
 * An abstract Activity that loads the native engine, builds an OpenGL surface inside a
 * RelativeLayout, and ties native rendering, audio and the accelerometer to the activity
 * lifecycle. The package identifier and audio class must be set before super.onCreate, through
 * prepareDriver or the two setters; onCreate only logs when either is missing and carries on.
 * onCreate queues render-quality messages chosen from the device model, the OS major version and
 * the screen size, then calls the optional start listener. The static lite, release and ads flags
 * keep a Java copy of each value and pass the same value to native code. The renderer posts
 * Messages to the public Handler fields, and those handlers act on the registered interfaces on
 * the thread that built the activity.
 */
package com.tortatia;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class AndroidDriver extends Activity {
	/**
	 * Static, so it is shared with the renderer, which reads it to look up the APK path; it stays
	 * null until setPackageIdentifier runs.
	 */
	public static String mPackageName = null;
	
	/**
	 * Item ids given to menu.add and matched in onOptionsItemSelected; as final fields set to
	 * constants they can serve as case labels.
	 */
	public final int MENU_POST_PROCESSING_FX = 1;
	public final int MENU_HIGH_QUALITY_RENDERING = 2;
	public final int MAX_NUM_TOUCHES = 20;
	
	// Lite stuff
	private static boolean mLiteVersion = false;
    /**
     * Like mLiteVersion, each setter for these flags also passes the value to native code, so both
     * copies change together.
     */
    private static boolean mReleaseMode = false;
    // Ads stuff.
    private static boolean mAdsEnabled = false;
	
	static {
		// Loaded in a static initializer, so the library is in place before any native method of
		// this class is called.
		System.loadLibrary("idemandroid");
	}
	
	/**
	 * Null means the view has not been built yet, and onCreate checks this before creating it.
	 */
	protected GLSurfaceView mGLView = null;
	public AndroidAccel mAccelReader = null;
	public AndroidAudio mAudio = null;
	/**
	 * Volatile because onKeyDown sets it on the UI thread, while the renderer's draw loop reads
	 * and clears it on the GL thread.
	 */
	public volatile boolean mWantsToGoBack = false;
	
	// Store interfaces we need to check on later.
	private ArrayList<Object> mInterfaceArray = new ArrayList<Object>();
	
	// Needs to be called before the thing is run.
	protected void setPackageIdentifier(String inPackageIdentifier) {
		mPackageName = inPackageIdentifier;
	}
	
	protected void setAudioClass(AndroidAudio inAudio) {
		mAudio = inAudio;
	}
	
	/**
	 * Sets the package identifier and an audio class holding each raw sound of the game under its
	 * resource name.
	 */
	protected void prepareDriver() {
		// Uses the running package's name, so no subclass has to pass it in.
		setPackageIdentifier(getPackageName());
		
		// Starts empty, so a missing R$raw class still gives an audio object, holding zero sounds.
		Field[] sounds = new Field[0];
		try {
			// Looks up the generated raw-resource class by reflection in the concrete subclass's
			// package; each public field holds one sound's resource id, and the field's name is
			// that sound's name.
			sounds = Class.forName(getClass().getPackage().getName() + ".R$raw").getFields();
		}
		catch(ClassNotFoundException e) {
			IonLog.e("No raw sounds found!");
		}
		AndroidAudio audio = new AndroidAudio(this, sounds.length);
		for(int i = 0; i < sounds.length; i++) {
			try {
				// getInt(null) reads the static field's value, and the sound is registered under
				// the field name.
				audio.addSound(sounds[i].getInt(null), sounds[i].getName(), 1);
			}
			catch(IllegalAccessException e) {
				// A field that can't be read is logged and skipped, so the other sounds still
				// load.
				IonLog.e("Unable to read sound " + sounds[i].getName());
			}
		}
		setAudioClass(audio);
	}
	
	// The app is the lite version exactly when its package is the given one.
	protected void setLitePackageName(String inLitePackageName) {
		// equals is called on the running package name, so a null argument gives false rather than
		// an exception.
		setLiteVersion(getPackageName().equals(inLitePackageName));
	}
	
	protected static void setLiteVersion(boolean inLite) {
		mLiteVersion = inLite;
		nativeSetLiteVersion(inLite);
	}
	
	public boolean isLiteVersion() {
	    return mLiteVersion;
	}
	
	public static void setReleaseMode(boolean inMode) {
	    mReleaseMode = inMode;
        nativeSetAsRelease(inMode);
    }
	
	public static boolean isReleaseMode() {
	    return mReleaseMode;
	}
	
	public static void setAdsEnabled(boolean enabled) {
        mAdsEnabled = enabled;
        nativeSetAdsEnabled(mAdsEnabled);
    }
    
    public static boolean areAdsEnabled() {
        return mAdsEnabled;
    }
	
	public static void setDemonstrationText(String inText) {
	    nativeSetDemonstrationText(inText);
	}
	
	public static void setShowAdsOnGameScreen(boolean inVal) {
	    nativeSetShowAdsOnGameScreen(inVal);
	}
	
	private AndroidAdView mAdView = null;
	
	// The ad view is created and registered once, whoever asks first.
	protected void initAdView() {
		if(mAdView == null) {
			mAdView = new AndroidAdView();
			// Goes through addAndroidInterface, so the view is initialized with this activity and
			// the ad handlers can reach it.
			addAndroidInterface(mAdView);
		}
	}
	
	/**
	 * Called from DriverStartListener.onDriverStarted after setContentView, so mLayout already
	 * exists when this runs.
	 */
	public abstract void setupAds();
	
	/**
	 * Null unless a subclass sets one; onCreate then skips the ads setup and does not start the
	 * monitor.
	 */
	private DriverStartListener mStartListener = null;
	
	protected void setStartListener(DriverStartListener inListener) {
		mStartListener = inListener;
	}
	
	/**
	 * onCreate calls onDriverStarted once the main layout is set: the ads are set up and the
	 * monitor that shows the working dialog starts.
	 */
	public class DriverStartListener {
		Activity mContext = null;
		
		public DriverStartListener(Activity context) {
			mContext = context;
		}
		
		public void onDriverStarted() {
			setupAds();
			new AndroidDriverMonitor().startMonitoring(mContext);
		}
	}
	
	/**
	 * What the ad view's requests are made from.
	 */
	public static class StoreListing {
		public final String mPublisherId;
		public final String mPublisher;
		public final String mAppName;
		public final String[] mKeywords;
		
		public StoreListing(String inPublisherId, String inPublisher, String inAppName, String[] inKeywords) {
			mPublisherId = inPublisherId;
			mPublisher = inPublisher;
			mAppName = inAppName;
			mKeywords = inKeywords;
		}
	}
	
	private StoreListing mStoreListing = null;
	
	protected void setStoreListing(StoreListing inListing) {
		mStoreListing = inListing;
	}
	
	public StoreListing getStoreListing() {
		return mStoreListing;
	}
	
	/**
	 * Null until onCreate builds it, so getMainLayout returns null before that.
	 */
	protected RelativeLayout mLayout = null;
	
	public RelativeLayout getMainLayout() {
		return mLayout;
	}
	
	public void addAndroidInterface(Object inInterface) {
		// Objects that don't implement AndroidInt are logged and dropped, so the handlers below
		// never see them; accepted ones are initialized before being stored.
		if(inInterface instanceof AndroidInt) {
			((AndroidInt)inInterface).initializeAndroidInterface(this);
			mInterfaceArray.add(inInterface);
		}			
		else
			IonLog.e("Unable to add interface! The interface does not implement AndroidInt");
	}
	
	// Only the major version, before the first '.', is parsed, so "2.3.3" gives 2.0 and "15" gives
	// 15.0. A parse failure falls back to 2.0.
	private static float getMajorOsVersion() {
		try {
			String majorVer = Build.VERSION.RELEASE.split("\\.")[0];
			return Float.parseFloat(majorVer);
		}
		catch(Exception ex) {
			IonLog.i("Floating point exception parsing the version number. " + 
					"Defaulting to 2.0.");
			return 2.0f;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// Both checks only log; onCreate goes on either way.
		if(mPackageName == null) {
			IonLog.e("No package name specified to load! " +
					"Call set package identifier before calling super.onCreate!");
		}
		
		if(mAudio == null) {
			IonLog.e("No audio class specified! " +
					"Call set audio class before calling super.onCreate!"); 
		}
	
		String state = Environment.getExternalStorageState();
	    // Without mounted external storage an alert is shown instead of the loading dialog; the
	    // renderer hides the loading dialog on its first frame.
	    if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    	AndroidDialogs.getInstance().showNoSDCardPresentAlert(this);
	    }
	    else {
	    	AndroidDialogs.getInstance().showLoadingAlert(this);
	    }
		
		IonLog.i("Initializing.");
		
		super.onCreate(savedInstanceState);
		
		// Set up accelerometer reader...
		mAccelReader = new AndroidAccel(this);		
		
		//Make the title bar invisible
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The result is ignored here; the renderer calls the same method in onSurfaceCreated to
		// choose between first-time loading and resuming.
		nativeIsInitialized();			
		
		// Set up the render quality depending on the device and OS version.
		
		float osVersion = getMajorOsVersion();
		
		// Queues one 2D quality level for the renderer: 0 for this model, 1 for another model or a
		// major version below 2, and 2 otherwise. For example, release "2.3.3" on any other model
		// parses to 2.0, which is not below 2, so 2 is queued.
		if(Build.MODEL.equals("HTC Tattoo")) {
			// Lowest quality on the Tattoo.
			AndroidMsgItem renderMsg = new AndroidMsgItem(null);
			renderMsg.setAs_Render2DQuality(0, 0);
			AndroidMsgHandler.getInstance().addMessage(renderMsg);
		}
		else if(osVersion < 2.0f || Build.MODEL.equals("T-Mobile G1")) {
			// Medium quality on pre-2.X systems and the G1.
			AndroidMsgItem renderMsg = new AndroidMsgItem(null);
			renderMsg.setAs_Render2DQuality(1, 0);
			AndroidMsgHandler.getInstance().addMessage(renderMsg);			
		}
		else {
			AndroidMsgItem renderMsg = new AndroidMsgItem(null);
			renderMsg.setAs_Render2DQuality(2, 0);
			AndroidMsgHandler.getInstance().addMessage(renderMsg);			
		}
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// If the device doesn't have the HVGA display, then use
		// medium quality for filtered textures.
		if(!(screenWidth == 320 && screenHeight == 480)) {
			// Only a display measuring exactly 320 wide and 480 high skips this; any other size,
			// including 480 by 320, queues texture filter quality 1.
			AndroidMsgItem renderMsg = new AndroidMsgItem(null);
			renderMsg.setAs_TextureFilterQuality(1, 0);
			AndroidMsgHandler.getInstance().addMessage(renderMsg);						
		}
		
		// Normal path... initialize the GLSurface.
		if(mGLView == null) {
			mLayout = new RelativeLayout(this);
			ViewGroup.MarginLayoutParams mp = new 
				ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);			
		
			// Building the surface also builds its renderer, which keeps this activity to reach
			// the audio, the handlers and the back flag.
			mGLView = new AndroidGLSurface(this);
			mLayout.addView(mGLView, mp);
						
			setContentView(mLayout);
			
			// Runs only after setContentView, so setupAds finds mLayout already attached.
			if(mStartListener != null)
				mStartListener.onDriverStarted();
		}
		// Oh no - we've been called once again. 
		else {
			// A repeat onCreate with the view already built rebuilds nothing and does not call the
			// start listener again.
			IonLog.e("CALLED!");
		}
	}	   
	
	@Override
	protected void onPause() {		
		super.onPause();		
		// The view, the audio and the accelerometer are paused in turn, and then native rendering;
		// onResume undoes each of these steps. All three fields must be non-null here.
		mGLView.onPause();
		mAudio.releaseAudio();
		mAccelReader.stopListening();
		IonLog.i("Pausing");
		nativePauseRender();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		mGLView.onResume();
		mAudio.recreateAudio();
		
		// The accelerometer listener is unregistered in onPause, so register it again.
		mAccelReader.startListening();
		
		IonLog.i("Resuming");
		
		nativeResumeRender();		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		IonLog.i("Stopping");
		// Native rendering is paused again here and resumed in onRestart, on top of the pause and
		// resume from onPause and onResume.
		nativePauseRender();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		IonLog.i("Restarting");
		nativeResumeRender();
	}
	
	@Override
	protected void onDestroy() {
		IonLog.i("Destroying");
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			IonLog.i("Got focus!");
		}
		else {
			IonLog.i("LOST focus!");
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First see if we need to go back!
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // At the engine's top-level menu, Back goes to the default Activity handling.
            // Elsewhere the flag is set, the renderer calls nativePerformGoBack on its next frame,
            // and false is returned without calling super.
            if (nativeIsAtTopLevelMenu()) {
                return super.onKeyDown(keyCode, event); 
            } else {
                mWantsToGoBack = true;
                return false;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is offered only when the major version of the release string is 2 or higher.
		float osVersion = getMajorOsVersion();
		if(osVersion >= 2.0f) {
			menu.add(0, MENU_POST_PROCESSING_FX, 0, "Post Process FX");
			menu.add(0, MENU_HIGH_QUALITY_RENDERING, 0, "High Quality Rendering");
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MENU_POST_PROCESSING_FX:
			AndroidDialogs.getInstance().showPostProcessQualityDialog(this);		
			return true;
		case MENU_HIGH_QUALITY_RENDERING:
			AndroidDialogs.getInstance().showRender2DQualityDialog(this);
			return true;
		}
		return false;
	}
	
	/**
	 * Public because the renderer also calls it, to choose between first-time loading and
	 * resuming.
	 */
	public static native boolean nativeIsInitialized();
	private static native void nativePauseRender();
	private static native void nativeResumeRender();
	
	private static native void nativeSetLiteVersion(boolean inLiteVersion);
	private static native void nativeSetAsRelease(boolean inRel);
	private static native void nativeSetAdsEnabled(boolean toggle);
	
	private static native void nativeSetDemonstrationText(String inText);
	private static native void nativeSetShowAdsOnGameScreen(boolean inShow);
	
	private static native boolean nativeIsAtTopLevelMenu();
	
	/**
	 * Each Handler is bound to the looper of the thread that constructs the activity, so Messages
	 * the renderer posts from the GL thread are handled there.
	 */
	public Handler MyToggleAdViewHandler = new ToggleAdViewHandler(this);
	public Handler MyChangeAdViewContentHandler = new ChangeAdViewContentHandler(this);
	public Handler MySetAdPositionHandler = new SetAdPositionHandler(this);
	public Handler KeyboardBecomeActiveHandler = new MyKeyboardActiveHandler(this);
	public Handler KeyboardDismissHandler = new MyKeyboardDismissHandler(this);
	
	public class ToggleAdViewHandler extends Handler {
	    Activity mContext = null;
	    ToggleAdViewHandler(Activity context) {
	        mContext = context;
	    }
	    
	    public void handleMessage(Message msg) {
	        // arg1 of 1 means show the ads and any other value means hide them; every registered
	        // interface that also implements AndroidInt_Ads gets the same value.
	        boolean value = false;
            
            // Whether the ads should be displayed.
            if(msg.arg1 == 1)
                value = true;
            
	        // Handle
            for(int x = 0; x < mInterfaceArray.size(); x++) {
                Object interfaceObj = mInterfaceArray.get(x);
                if(interfaceObj instanceof AndroidInt_Ads) {
                    AndroidInt_Ads adInt = (AndroidInt_Ads)interfaceObj;
                    adInt.setWantsAdsDisplayed(value);
                }
            }
	    }
	}
	
	public class ChangeAdViewContentHandler extends Handler {
        Activity mContext = null;
        
        ChangeAdViewContentHandler(Activity context) {
            mContext = context;
        }
        
        /**
         * Reads no message fields; every registered ads interface is told to change its content.
         */
        public void handleMessage(Message msg) {
            // Handle
            for(int x = 0; x < mInterfaceArray.size(); x++) {
                Object interfaceObj = mInterfaceArray.get(x);
                if(interfaceObj instanceof AndroidInt_Ads) {
                    AndroidInt_Ads adInt = (AndroidInt_Ads)interfaceObj;
                    adInt.changeAdContent();
                }
            }
        }
    }
	
	public class SetAdPositionHandler extends Handler {
        Activity mContext = null;
        
        SetAdPositionHandler(Activity context) {
            mContext = context;
        }
        
        public void handleMessage(Message msg) {
            // The renderer sends 1 when the engine wants the ad at the bottom and 0 when it no
            // longer does.
            boolean value = false;
            
            // Set the position of the ad view.
            if(msg.arg1 == 1)
                value = true;
            
            // Handle
            for(int x = 0; x < mInterfaceArray.size(); x++) {
                Object interfaceObj = mInterfaceArray.get(x);
                if(interfaceObj instanceof AndroidInt_Ads) {
                    AndroidInt_Ads adInt = (AndroidInt_Ads)interfaceObj;
                    adInt.setAdPosition(value);
                }
            }
        }
    }
	
	public class MyKeyboardActiveHandler extends Handler {
	    Activity mContext = null;
	                
	    MyKeyboardActiveHandler(Activity context) {
	        mContext = context;
	    }
	    
	    /**
	     * The renderer sends this once each time the engine starts wanting keyboard input, and
	     * then reads the dialog's current text on each frame.
	     */
	    public void handleMessage(Message msg) {            
	        // Start up the keyboard input dialog.
	        AndroidDialogs.getInstance().showGenericInputTextBox(mContext);
	    }
	}
	
	public class MyKeyboardDismissHandler extends Handler {
        Activity mContext = null;
                    
        MyKeyboardDismissHandler(Activity context) {
            mContext = context;
        }
        
        /**
         * The renderer sends this once when the engine stops wanting keyboard input.
         */
        public void handleMessage(Message msg) {            
            // Tell the keyboard input dialog that the keyboard was dismissed.
            AndroidDialogs.getInstance().genericInputTextBoxKeyboardDismissed(mContext);        
        }
    }
}
