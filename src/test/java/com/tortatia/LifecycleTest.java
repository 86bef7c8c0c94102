/*
 * Checks sound playback, lifecycle counts and the static AndroidDriver setters against what Engine
 * recorded, and DebugLog's filter on the "Ion" tag in release and debug modes.
 */
package com.tortatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tortatia.idemolished.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import stubs.Engine;

/**
 * Sound, and the lifecycle and settings that reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void engineSoundsPlayByNameExceptWhilePaused() throws Exception {
		GameHost host = new GameHost();
		ShadowSoundPool pool = shadowOf(host.activity.mAudio.mSoundPool);
		
		// "SILENCE" counts as a playback of R.raw.silence, so sound names are matched without
		// regard to case.
		Engine.setSoundsToPlay(new String[] {"SILENCE", "unknown"});
		host.frame();
		assertEquals(1, pool.getResourcePlaybacks(R.raw.silence).size());
		
		host.controller.pause();
		// setSoundsToPlay is consumed by a single read, so it is set again before each frame;
		// while paused, the count stays at 1.
		Engine.setSoundsToPlay(new String[] {"silence"});
		host.frame();
		assertEquals(1, pool.getResourcePlaybacks(R.raw.silence).size());
		
		host.controller.resume();
		Engine.setSoundsToPlay(new String[] {"silence"});
		host.frame();
		assertEquals(2, pool.getResourcePlaybacks(R.raw.silence).size());
	}
	
	@Test
	public void lifecycleAndSettingsReachEngine() throws Exception {
		GameHost host = new GameHost();
		host.controller.pause().stop();
		// After pause and stop, Engine counts two render pauses, and restart brings render resumes
		// to two.
		assertEquals("2", Engine.get("renderPauses"));
		host.controller.restart();
		assertEquals("2", Engine.get("renderResumes"));
		
		AndroidDriver.setDemonstrationText("demo");
		AndroidDriver.setShowAdsOnGameScreen(true);
		AndroidDriver.setAdsEnabled(false);
		// Each static setter reaches Engine at once, with no frame.
		assertEquals("demo", Engine.get("demoText"));
		assertEquals("1", Engine.get("adsOnGameScreen"));
		assertEquals("0", Engine.get("adsEnabled"));
		
		AndroidDriver.setReleaseMode(true);
		assertEquals("1", Engine.get("release"));
		// In release mode DebugLog writes nothing; the debug message appears in the log and this
		// one does not.
		DebugLog.log("in release");
		AndroidDriver.setReleaseMode(false);
		DebugLog.log("in debug");
		String logs = ShadowLog.getLogsForTag("Ion").toString();
		assertFalse(logs.contains("in release"));
		assertTrue(logs.contains("in debug"));
	}
}
