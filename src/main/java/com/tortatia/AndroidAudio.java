/*
 * Keeps a fixed table of sound slots that map a name and resource id to a SoundPool sample, so
 * sounds can be played by name. addSound fills the first free slot and loads the sample.
 * releaseAudio unloads every loaded sample, and recreateAudio reloads them from the stored
 * resource ids and priorities. playSoundList plays each requested name it finds.
 */
package com.tortatia;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

public class AndroidAudio {
	/**
	 * One slot: mUsed marks it taken, and mSoundPoolIndex is the id SoundPool returned, or -1
	 * after release.
	 */
	public class SoundChannel {
		public SoundChannel() { mUsed = false; mResourceID=0; mSoundPoolIndex=0; mRealName=""; }
		boolean mUsed;
		int mResourceID;
		String mRealName;
		int mSoundPoolIndex;
		int mPriority;
	}
	SoundChannel mSoundChannels[] = null;
	SoundPool mSoundPool;
	boolean mSoundReleased=false;
	Activity mActivity;
	
	public AndroidAudio(Activity act, int maxSoundChannels) {
		mActivity = act;
		mSoundChannels = new SoundChannel[maxSoundChannels];
		for ( int i = 0; i < maxSoundChannels; i++ ) mSoundChannels[i] = new SoundChannel();
		// At most 15 sounds can play at once, whatever the slot count.
		mSoundPool = new  SoundPool(15, AudioManager.STREAM_MUSIC, 100);
	}
	
	protected void finalize() throws Throwable {
	     releaseAudio(); 
	     super.finalize(); 
	 }
	
	public void addSound(int resourceID, String soundName, int priority) {
		if (mSoundChannels == null ) 
			IonLog.e("Error: Call the super constructor before adding sounds!");
		
		boolean foundChannel = false;
		// Slots fill in order and no code here frees them, so addSound can succeed at most
		// maxSoundChannels times.
		for ( int i = 0; i < mSoundChannels.length; ++i) {
			if ( !mSoundChannels[i].mUsed ) {
				SoundChannel chan = mSoundChannels[i];
				chan.mUsed = true;
				chan.mPriority = priority;
				chan.mResourceID = resourceID;
				chan.mRealName = soundName;
				chan.mSoundPoolIndex = mSoundPool.load(mActivity, resourceID, priority);
				foundChannel=true;
				break;
			}
		}
		
		if ( !foundChannel )
			IonLog.e("ERROR: Increase maxSoundChannels in the AndroidAudio constructor!");
	}
	
	public void releaseAudio() {
		for (int i = 0; i < mSoundChannels.length; i++) {
			if ( mSoundChannels[i].mUsed ) {
				try {
					mSoundPool.unload(mSoundChannels[i].mSoundPoolIndex);
					mSoundChannels[i].mSoundPoolIndex = -1;
				} catch (Throwable e ) { 
					IonLog.e("Sound threw an exception when releasing!");
				}
			}
		}
		
		mSoundReleased=true;
	}
	
	public void recreateAudio() {
		// Runs only after releaseAudio, so repeated calls do not load the samples twice.
		if ( mSoundReleased ) {
			for ( int i = 0; i < mSoundChannels.length; i++) {
				SoundChannel chan = mSoundChannels[i];
				if ( mSoundChannels[i].mUsed ) {
					try { chan.mSoundPoolIndex = mSoundPool.load(mActivity, chan.mResourceID, chan.mPriority); }
					catch (Throwable e) { 
						IonLog.e("Sound threw an exception when recreating sound!"); 
					}
				}
			}
			
			mSoundReleased = false;
		}
	}
	
	public void playSoundList(String[] soundArray) {
		int size = soundArray.length;
		for (int i = 0; i < size; i++) {
			int soundId = -1;
			int soundChannelsLength = mSoundChannels.length;
			for ( int j = 0; j < soundChannelsLength; j++ ) {
				SoundChannel chan = mSoundChannels[j];
				// Names match case-insensitively, and the first matching slot wins; names with no
				// match are skipped.
				if ( chan.mRealName.compareToIgnoreCase(soundArray[i]) == 0 ) {
					soundId = chan.mSoundPoolIndex;
					break;
				}
			}
			
			if ( soundId != -1 ) {
				// Plays at full volume on both sides, priority 0, no looping, normal rate.
				mSoundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		}
	}
}
