package com.tortatia;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.Engine;

/**
 * The start: launches the game activity as the host would, renders a few frames on the engine
 * stand-in, pauses and resumes, and prints the engine's state. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameHost host = new GameHost();
		
		AssetFileDescriptor pack = host.activity.getAssets().openFd("pack.png");
		System.out.println("pack.png in " + host.activity.getApplicationInfo().sourceDir +
				" at offset " + pack.getStartOffset() + ", length " + pack.getLength());
		pack.close();
		
		for(int i = 0; i < 3; i++)
			host.frame();
		host.controller.pause();
		host.controller.resume();
		host.frame();
		
		System.out.println("Engine stand-in state:\n" + Engine.state());
	}
}
