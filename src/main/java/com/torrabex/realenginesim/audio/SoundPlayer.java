/*
 * Wraps one Android MediaPlayer built from a raw resource and forwards playback, volume, looping
 * and seek calls to it. Each call first checks for a null player, so after a failed creation or
 * after release() every method does nothing and isPlaying() reports false.
 */
package com.torrabex.realenginesim.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class SoundPlayer {
	MediaPlayer player;
	public float leftVolume;
	public float rightVolume;
	public float volume;
	
	public SoundPlayer(Context context, int resId) {
		// The field is always null here on a new object, so this runs every time;
		// MediaPlayer.create returns null if the resource cannot be prepared, which leaves the
		// wrapper inert.
		if (player == null) {
			player = MediaPlayer.create(context, resId);
		}
	}

	public static SoundPlayer create(Context context, int resId) {
		return new SoundPlayer(context, resId);
	}

	public void setVolume(float volume) {
		if (player != null) {
			player.setVolume(volume, volume);
		}
		rightVolume = volume;
		leftVolume = volume;
		this.volume = volume;
	}
	
	public void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
		rightVolume = left;
		leftVolume = left;
		volume = left;
	}
	
	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
		}
	}
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if (player != null) {
			player.setOnCompletionListener(listener);
		}
	}
	public void setLooping(boolean looping) {
		if (player != null) {
			player.setLooping(looping);
		}
	}
	
	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}
	
	public void play() {
		if (player != null) {
			player.start();
		}
	}
	
	public void stop() {
		// The isPlaying check means stop() is skipped for a paused or finished player.
		if (player != null && player.isPlaying())
		{
			Log.i("Res", "mediaplayer stop");
			player.stop();
		}
	}
	
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}
	
	public void release() {
		if (player != null) {
			Log.i("Res", "mediaplayer release");
			// reset() runs before release(), and nulling the field turns every later call into a
			// no-op.
			player.reset();
			player.release();
			player = null;
		}
	}
}
