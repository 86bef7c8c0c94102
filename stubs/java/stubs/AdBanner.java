package stubs;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/*
 * Stand-in for an ad network's banner view; no ad network is reached. Asked for an ad, it shows a
 * line made from the request: the app name and keyword group of the store listing, or a plain line
 * when the request has no publisher id.
 */
public class AdBanner extends TextView {
	public AdBanner(Context inContext) {
		super(inContext);
		setBackgroundColor(Color.BLACK);
		setTextColor(Color.WHITE);
	}
	
	public void requestAd(String inPublisherId, String inAppName, String inKeywords) {
		if(inPublisherId == null)
			setText("Advertisement");
		else
			setText("Ad for " + inAppName + ": " + inKeywords.replace('+', ' '));
	}
}
