package com.example.finger_guessing;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sound effects over SoundPool. Each sound is loaded under a key of the caller's choice, and
 * played by that key.
 */
public class PlaySoundPool {
	private Context context;
	private SoundPool soundPool;
	/**
	 * Caller's key to the sound id that SoundPool returned from load.
	 */
	private HashMap<Integer, Integer> soundIds;

	public PlaySoundPool(Context context) {
		this.context = context;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
	}

	public void loadSfx(int rawResId, int key) {
		soundIds.put(key, soundPool.load(context, rawResId, 1));
	}

	public void play(int key, int loop) {
		soundPool.play(soundIds.get(key), 1, 1, 0, loop, 1);
	}
}
