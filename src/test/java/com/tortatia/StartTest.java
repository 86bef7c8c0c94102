/*
 * Launches the activity and checks start-up: which alert is shown, where the GL surface sits, and
 * what the engine got at init. The external storage state set before the launch decides whether
 * the latest alert is the loading alert or the warning.
 */
package com.tortatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.tortatia.idemolished.IDemolished;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.Engine;

/**
 * Start, no SD card, engine start and frame loop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsGameWithLoadingAlertAndSurface() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameHost host = new GameHost();
		
		// The package's launch intent resolves to IDemolished.
		Intent launch = host.activity.getPackageManager()
				.getLaunchIntentForPackage(host.activity.getPackageName());
		assertEquals(IDemolished.class.getName(), launch.getComponent().getClassName());
		assertEquals("Loading...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(AndroidDialogs.getInstance().isLoadingDialogVisible());
		assertSame(host.activity.getMainLayout(), host.activity.mGLView.getParent());
	}
	
	@Test
	public void withoutSDCardWarningShowsAndStartGoesOn() throws Exception {
		// Storage is not set to mounted here, so start shows the warning and still adds the
		// surface and initializes the engine.
		GameHost host = new GameHost();
		
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertSame(host.activity.getMainLayout(), host.activity.mGLView.getParent());
		assertEquals("1", Engine.get("initialized"));
	}
	
	@Test
	public void firstSurfaceInitsEngineFromPackLaterSurfacePausesItUntilNextFrame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameHost host = new GameHost();
		AssetFileDescriptor pack = host.activity.getAssets().openFd("pack.png");
		
		// The engine is given the APK path and pack.png's offset and length inside it, as
		// AssetFileDescriptor reports them.
		assertEquals(host.activity.getApplicationInfo().sourceDir, Engine.get("path"));
		assertEquals(String.valueOf(pack.getStartOffset()), Engine.get("offset"));
		assertEquals(String.valueOf(pack.getLength()), Engine.get("length"));
		pack.close();
		// Engine records the surface size as "320x470".
		assertEquals("320x470", Engine.get("size"));
		
		host.frame();
		// The first frame hides the loading alert and counts one frame.
		assertFalse(AndroidDialogs.getInstance().isLoadingDialogVisible());
		assertEquals("1", Engine.get("frames"));
		
		// A later surface creation sets invalidated to "1"; the next frame clears it, counts one
		// resume and draws the second frame.
		host.renderer.onSurfaceCreated(null, null);
		assertEquals("1", Engine.get("invalidated"));
		host.frame();
		assertEquals("0", Engine.get("invalidated"));
		assertEquals("1", Engine.get("resumes"));
		assertEquals("2", Engine.get("frames"));
	}
}
