/*
 * Plays short sound effects through a SoundPool limited to four streams on the music stream.
 * initSounds must run before loadSfx and play, and loadSfx maps the caller's id to the pool's
 * sound id.
 */
package com.belnelio.k51.ui.live.fireworks;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * The fireworks' sound effects, loaded into a SoundPool under the caller's ids.
 */
public class SoundPlay {
	private SoundPool soundPool;
	private SparseIntArray sounds = new SparseIntArray();
	private AudioManager audioManager;

	public void initSounds(Context context) {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void loadSfx(Context context, int rawRes, int id) {
		sounds.put(id, soundPool.load(context, rawRes, 1));
	}

	public void play(int id, int loop) {
		// The volume follows the music stream: a level of 6 out of 15 plays at 0.4.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(sounds.get(id), volume, volume, 1, loop, 1f);
	}
}
