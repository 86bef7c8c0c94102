/*
 * Configures an AndroidDriver activity: onCreate prepares the driver, sets the lite package name,
 * ad view and start listener, calls the base onCreate, then adds a store listing when
 * isLiteVersion() is true.
 */
package com.tortatia.idemolished;

import android.os.Bundle;

import com.tortatia.AndroidDriver;
import com.tortatia.DebugLog;

public class IDemolished extends AndroidDriver {	
	/**
	 * Each entry is a comma-separated keyword group with plus signs between words; the whole array
	 * is handed to the StoreListing.
	 */
	private static final String[] keywords = {"video+games,mobile+games,action+games,strategy+games,games,android",
			"video+games,games,mobile+games", "android+games,android+applications", "online+games,social+games",
			"android,phone,android+phones", "android+acessories,android+case", "phone+acessories,phones"};
	
	@Override
	public final void setupAds() {
		// Enables ads only when isLiteVersion() is false, the reverse of the check in onCreate.
		if( !isLiteVersion()) {
			initAdView();
			setAdsEnabled(true);
		}
	}

	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		prepareDriver();
		DebugLog.log("iDemolished -- 07/22/2011");
		
		setLitePackageName("com.tortatia.idemolishedlite");
		
		initAdView();
		
		if( isLiteVersion() ) {
			setAdsEnabled(true);			
		}
		
		setStartListener(new DriverStartListener(this));
        super.onCreate(savedInstanceState);
        
        DebugLog.log("Finished initializing iDemolished.");
        // Only the lite version gets an ad listing.
        if( isLiteVersion() ) {
        	setStoreListing(new StoreListing("YOUR_ADMOB_PUBLISHER_ID","example-publisher","iDemolished Lite",keywords));	        	
        }
	}
}
