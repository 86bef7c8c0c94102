/*
 * Checks the quality messages queued at start and the values sent by the options menu's two
 * dialogs. Each value reaches Engine as "value userFlag" only after a frame.
 */
package com.tortatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.Engine;

/**
 * The quality messages queued at start and the options menu's two dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityTest {
	@Test
	public void startQualityFollowsMajorOsVersionWithoutUserFlag() throws Exception {
		// Android 15 is 2.0 or later: high quality; the display is not HVGA: medium filtering.
		new GameHost().frame();
		// Start-up messages carry user flag 0: quality 2 and texture filter 1.
		assertEquals("2 0", Engine.get("highQuality"));
		assertEquals("1 0", Engine.get("textureFilter"));
		
		// A release of "1.6" has major version 1, which gives quality 1, and onCreateOptionsMenu
		// returns false.
		ShadowBuild.setVersionRelease("1.6");
		GameHost host = new GameHost();
		host.frame();
		assertEquals("1 0", Engine.get("highQuality"));
		assertFalse(host.activity.onCreateOptionsMenu(new RoboMenu(host.activity)));
		// A release string that starts with a letter counts as 2.0, as at start.
		ShadowBuild.setVersionRelease("Q");
		assertTrue(host.activity.onCreateOptionsMenu(new RoboMenu(host.activity)));
	}
	
	@Test
	public void menuDialogButtonsSendTheirValueWithUserFlag() throws Exception {
		GameHost host = new GameHost();
		host.frame();
		Menu menu = new RoboMenu(host.activity);
		assertTrue(host.activity.onCreateOptionsMenu(menu));
		// The menu holds two items: high quality rendering and post processing.
		assertEquals(2, menu.size());
		
		int quality = host.activity.MENU_HIGH_QUALITY_RENDERING;
		// The quality dialog maps negative to 0, neutral to 1 and positive to 2, each with user
		// flag 1.
		choose(host, menu, quality, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0 1", Engine.get("highQuality"));
		choose(host, menu, quality, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("1 1", Engine.get("highQuality"));
		choose(host, menu, quality, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2 1", Engine.get("highQuality"));
		
		int postProcess = host.activity.MENU_POST_PROCESSING_FX;
		// The post process dialog maps positive to 1 and negative to 0.
		choose(host, menu, postProcess, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1 1", Engine.get("postProcessFX"));
		choose(host, menu, postProcess, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0 1", Engine.get("postProcessFX"));
	}
	
	private void choose(GameHost inHost, Menu inMenu, int inItem, int inButton) {
		inHost.activity.onOptionsItemSelected(inMenu.findItem(inItem));
		// The click queues the message, and the following frame delivers it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(inButton).performClick();
		inHost.frame();
	}
}
