package com.tortatia;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

public class AndroidGLSurface extends GLSurfaceView {
	private AndroidGLRenderer mRenderer;
	
	public AndroidGLSurface(AndroidDriver context) {
		super(context);		
		
	    // We don't use the depth buffer so we'll set that to zero.
	    setEGLConfigChooser(8, 8, 8, 8, 0, 0);
	 
	    // Use a translucent surface unless the current device is a Tattoo.
	    if(!Build.MODEL.equals("HTC Tattoo")) {
	    	getHolder().setFormat(PixelFormat.TRANSLUCENT);
	    }    
		
		mRenderer = new AndroidGLRenderer(context);
		setRenderer(mRenderer);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		// The event is only queued here; the renderer consumes it on the GL thread. Returning true
		// keeps the rest of the gesture coming to this view.
		AndroidInputHandler.getInstance().onTouchEvent(event);
		
		return true;
	}	
}
