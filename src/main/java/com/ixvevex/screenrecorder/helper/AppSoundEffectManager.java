/*
 * Plays short sound resources through one shared SoundPool that holds two streams on the system
 * stream. mSoundMap maps resource ids to the pool's sample ids. Calling play on a sound that is
 * not loaded only starts loading it. onLoadComplete then plays the sample that finished, so the
 * first play is delayed until loading ends. The volume of both channels is recomputed from the
 * music stream's level before each play call.
 */
package com.ixvevex.screenrecorder.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixvevex.screenrecorder.AppHelper;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AppSoundEffectManager implements SoundPool.OnLoadCompleteListener {

	// Constants
	@SuppressWarnings("unused")
	private static final int MODE_NO_LOOP = 0;
	private static final int MODE_LOOP_FOREVER = -1;
	
	private static final int STREAM_PRIORITY = 0;
    private static final int LOOP_MODE = MODE_NO_LOOP;
	private static final float PLAYBACK_RATE = 1f;
	private static final int MAX_STREAMS = 2;
	
	
	// User settings
	private static float RIGHT_VOLUME = 1.0f;
	private static float LEFT_VOLUME = 1.0f;

	
	//Logger
	String TAG = getClass().getName();

	// Fields
	private static AppSoundEffectManager sInstance = null;
	private SoundPool mSoundPool;
	private HashMap<Integer,Integer> mSoundMap = new HashMap<Integer,Integer>();
	private Context mContext;
	
	private AppSoundEffectManager(Context context) {
		mContext = context.getApplicationContext();
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_SYSTEM, 0);
		mSoundPool.setOnLoadCompleteListener(this);
	}
	
	private void getUserSoundSettings()
	{


		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales the level to a 0 to 1 range. For example, level 7 of a 15 maximum gives about
		// 0.47. The values go into static fields, so onLoadComplete reuses whatever play computed
		// last.
		LEFT_VOLUME = actualVolume / maxVolume;
		RIGHT_VOLUME = actualVolume / maxVolume;
	}
	
	/**
	 * Creates the instance on first use, with the application context, so the singleton never
	 * holds an activity.
	 */
	public static AppSoundEffectManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new AppSoundEffectManager(context.getApplicationContext());
		}
		return sInstance;
	}
	
	public void load(int id) {
		// Loading the same id again replaces the map entry with a new sample id and leaves the old
		// sample in the pool.
		mSoundMap .put(id, mSoundPool.load(mContext, id, 1));
	}
		
	public boolean isSoundLoaded(int resourceId) {
		return mSoundMap.containsKey(resourceId);
	}
	
	public void unload(int id) {
		if(mSoundMap.containsKey(id)) {
			int soundId = mSoundMap.remove(id);
			mSoundPool.unload(soundId);
		} else {
			AppHelper.Log(TAG, "sound: " + id + " is not loaded!");
		}
	}
	
	public void play(int resourceId) {
		getUserSoundSettings();
		if (isSoundLoaded(resourceId)) {
			mSoundPool.play(mSoundMap.get(resourceId), LEFT_VOLUME ,RIGHT_VOLUME, STREAM_PRIORITY, LOOP_MODE, PLAYBACK_RATE);
		} else {
			load(resourceId);
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Runs for every finished load, including direct load calls, and ignores status. An
		// explicit load therefore also plays the sound.
		mSoundPool.play(sampleId, LEFT_VOLUME ,RIGHT_VOLUME, STREAM_PRIORITY, LOOP_MODE, PLAYBACK_RATE);
	}
	
	
}
