package com.tortatia;

/**
 * Receives the engine's ad wishes; the driver's ad handlers call it on the UI thread.
 */
public interface AndroidInt_Ads extends AndroidInt {
	public void setWantsAdsDisplayed(boolean inDisplayed);
	public void changeAdContent();
	public void setAdPosition(boolean inAtBottom);
}
