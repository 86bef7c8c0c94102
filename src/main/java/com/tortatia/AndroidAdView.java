package com.tortatia;

import android.view.View;
import android.widget.RelativeLayout;

import stubs.AdBanner;

/**
 * The driver's ad view. It puts the ad network's banner into the driver's main layout when first
 * needed, shows or hides it, aligns it to the bottom or the top and asks it for new ads.
 */
public class AndroidAdView implements AndroidInt_Ads {
	private AndroidDriver mDriver = null;
	private AdBanner mBanner = null;
	// The store listing's keyword group for the next request.
	private int mKeywordIndex = 0;
	
	public void initializeAndroidInterface(AndroidDriver inDriver) {
		mDriver = inDriver;
	}
	
	public void setWantsAdsDisplayed(boolean inDisplayed) {
		getBanner().setVisibility(inDisplayed ? View.VISIBLE : View.GONE);
	}
	
	public void changeAdContent() {
		// A new banner asks for its first ad itself.
		if(mBanner == null)
			getBanner();
		else
			requestAd();
	}
	
	public void setAdPosition(boolean inAtBottom) {
		AdBanner banner = getBanner();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)banner.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, inAtBottom ? RelativeLayout.TRUE : 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, inAtBottom ? 0 : RelativeLayout.TRUE);
		banner.setLayoutParams(params);
	}
	
	// initAdView runs before the driver's layout exists, so the banner is made on first use. It
	// starts at the bottom, as the renderer assumes.
	private AdBanner getBanner() {
		if(mBanner == null) {
			mBanner = new AdBanner(mDriver);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mDriver.getMainLayout().addView(mBanner, params);
			requestAd();
		}
		return mBanner;
	}
	
	private void requestAd() {
		AndroidDriver.StoreListing listing = mDriver.getStoreListing();
		if(listing == null) {
			mBanner.requestAd(null, null, null);
		}
		else {
			String keywords = listing.mKeywords[mKeywordIndex % listing.mKeywords.length];
			mKeywordIndex++;
			mBanner.requestAd(listing.mPublisherId, listing.mAppName, keywords);
		}
	}
}
