/*
 * Each test sets what the engine wants, through Engine or a renderer native setter, then runs
 * host.frame() so the UI thread and one renderer frame both run, and reads the result from the
 * main layout, Engine.get or AndroidDialogs. The banner helper finds the one AdBanner child, and
 * assertAligned checks the two layout rules that setAdPosition always sets opposite to each other.
 * Each test starts with a new GameHost, which resets Engine and drains the shared singleton
 * queues.
 */
package com.tortatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.AdBanner;
import stubs.Engine;

/**
 * The ads, the lite version's store listing, and the working dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void engineAdWishesShowMoveChangeAndHideTheOneBanner() throws Exception {
		GameHost host = new GameHost();
		// An object that is not an AndroidInt is only logged under the "Ion" tag; the test goes on
		// with the activity otherwise unchanged.
		host.activity.addAndroidInterface("not an interface");
		assertTrue(ShadowLog.getLogsForTag("Ion").toString().contains("does not implement AndroidInt"));
		
		AndroidGLRenderer.nativeSetWantsToSeeAds(true);
		// The first frame after the wish creates the banner on first use; with no store listing
		// set, requestAd passes a null publisher id, so the banner shows the plain "Advertisement"
		// line at the bottom.
		host.frame();
		AdBanner banner = banner(host);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Advertisement", banner.getText().toString());
		assertAligned(banner, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_TOP);
		
		// Each move needs a frame; setAdPosition sets one rule to TRUE and clears the other to 0,
		// so top and bottom are never both set.
		Engine.setWantsAdAtBottom(false);
		host.frame();
		assertAligned(banner, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM);
		Engine.setWantsAdAtBottom(true);
		host.frame();
		assertAligned(banner, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_TOP);
		
		AndroidGLRenderer.nativeSetWantsToChangeAds(true);
		host.frame();
		// After the frame, Engine reports the change wish as "0", so the request counts as
		// handled.
		assertEquals("0", Engine.get("wantsChangeAds"));
		
		AndroidGLRenderer.nativeSetWantsToSeeAds(false);
		host.frame();
		// Hiding keeps the same banner in the layout, only set to GONE.
		assertSame(banner, banner(host));
		assertEquals(View.GONE, banner.getVisibility());
	}
	
	@Test
	public void litePackageNameAndStoreListingFeedTheBannerRequests() throws Exception {
		GameHost host = new GameHost();
		assertFalse(host.activity.isLiteVersion());
		assertEquals("0", Engine.get("lite"));
		// Setting the lite package name to the app's own package turns isLiteVersion on, and
		// Engine's "lite" value follows it.
		host.activity.setLitePackageName(host.activity.getPackageName());
		assertTrue(host.activity.isLiteVersion());
		assertEquals("1", Engine.get("lite"));
		
		host.activity.setStoreListing(new AndroidDriver.StoreListing("id", "publisher", "Game",
				new String[] {"action+games,games", "mobile+games"}));
		AndroidGLRenderer.nativeSetWantsToSeeAds(true);
		host.frame();
		// The first request uses keyword group 0 and AdBanner turns '+' into spaces:
		// "action+games,games" becomes "action games,games".
		assertEquals("Ad for Game: action games,games", banner(host).getText().toString());
		AndroidGLRenderer.nativeSetWantsToChangeAds(true);
		host.frame();
		// mKeywordIndex is now 1, so group 1 gives "mobile games"; a third request would wrap back
		// to group 0 through the modulo.
		assertEquals("Ad for Game: mobile games", banner(host).getText().toString());
	}
	
	@Test
	public void workingDialogShowsEvery600msWhileWantedAndNextFrameHidesIt() throws Exception {
		GameHost host = new GameHost();
		host.frame();
		Engine.setWantsWorkingDlg(true);
		
		// One 600 ms idle of the main looper is enough for a DriverCheckTask run to show the
		// alert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(AndroidDialogs.getInstance().isLoadingDialogVisible());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading...", shadowOf(shown).getTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The next check finds the dialog already visible, so no new alert is made and the latest
		// one is still the same.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		
		// A frame hides the alert; while the engine still wants it, the next check shows it again.
		host.frame();
		assertFalse(AndroidDialogs.getInstance().isLoadingDialogVisible());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(AndroidDialogs.getInstance().isLoadingDialogVisible());
		
		Engine.setWantsWorkingDlg(false);
		// Once the dialog is no longer wanted, the frame hides it and the following checks leave
		// it hidden.
		host.frame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(AndroidDialogs.getInstance().isLoadingDialogVisible());
	}
	
	private AdBanner banner(GameHost inHost) {
		AdBanner found = null;
		RelativeLayout layout = inHost.activity.getMainLayout();
		for(int i = 0; i < layout.getChildCount(); i++) {
			if(layout.getChildAt(i) instanceof AdBanner) {
				// Fails on a second AdBanner child, so the helper also proves there is only one
				// banner.
				assertEquals(null, found);
				found = (AdBanner)layout.getChildAt(i);
			}
		}
		return found;
	}
	
	private void assertAligned(View inView, int inRule, int inNotRule) {
		// getRules is indexed by rule verb: TRUE means the rule is set, 0 means it is cleared.
		int[] rules = ((RelativeLayout.LayoutParams)inView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[inRule]);
		assertEquals(0, rules[inNotRule]);
	}
}
