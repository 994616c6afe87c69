/*
 * Drives SoundManager against Robolectric's fake MediaPlayer: background music fading in, pausing,
 * restarting and stopping, and a short effect released when it ends. Each test gives SimUtils a
 * context and nulls the singleton, so getInstance yields a new manager.
 */
package com.torrabex.realenginesim.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torrabex.realenginesim.R;
import com.torrabex.realenginesim.SimUtils;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void backgroundMusicFadesInToThePreferenceVolumeThenPausesAndStops() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SimUtils.appContext = context;
		// Tracks last 2000 ms with no preparation delay, long enough for the fade to run before
		// the track ends.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("BgmVolume", 50).commit();

		SoundManager.instance = null;
		SoundManager sound = SoundManager.getInstance();
		// The saved preference 50 is passed in the way the app reads it.
		sound.setBgmVolume(PreferenceManager.getDefaultSharedPreferences(context).getInt("BgmVolume", 50));
		sound.soundEnabled = false;
		sound.playBgm("menu", R.raw.menu);
		MediaPlayer player = sound.bgmTrack.player;
		assertTrue(player.isPlaying());

		// 50 is stored as 10, and the fade rises in steps of 2% of that to 0.1.
		TreeSet<Float> levels = new TreeSet<>();
		long end = System.currentTimeMillis() + 5000;
		// The fade is polled against the wall clock for up to 5 s, not by advancing the looper,
		// and the loop ends on the exact 0.1 level.
		while (shadowOf(player).getLeftVolume() != 0.1f && System.currentTimeMillis() < end) {
			levels.add(shadowOf(player).getLeftVolume());
			Thread.sleep(5);
		}
		assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0f);
		// subSet keeps levels from 0.001 up to but not including 0.1, so at least four distinct
		// steps below the target were seen.
		assertTrue(levels.toString(), levels.subSet(0.001f, 0.1f).size() >= 4);

		sound.pauseBgm();
		assertFalse(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		// A paused track is left as it is by a stop; playing again starts it afresh.
		sound.playBgm("menu", R.raw.menu);
		// bgmTrack.player is read again, as the restart may use another player.
		player = sound.bgmTrack.player;
		assertTrue(player.isPlaying());
		sound.stopBgm();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	@Test
	public void anEffectIsReleasedWhenItEndsAndTheMusicPlaysOn() {
		SimUtils.appContext = RuntimeEnvironment.getApplication();
		// Effects last 500 ms, so the 600 ms of looper time below passes their end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		SoundManager.instance = null;
		SoundManager sound = SoundManager.getInstance();
		sound.soundEnabled = false;
		sound.playBgm("select", R.raw.select);
		sound.pauseBgm();
		SoundPlayer effect = sound.playEffect("sample", "wav", R.raw.tap);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNull(effect.player);
		assertTrue(sound.activeTracks.isEmpty());
		// Though paused before the effect, the music is playing once the effect has ended.
		assertTrue(sound.bgmTrack.isPlaying());
	}
}
