package com.torrabex.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the device's audio output. Robolectric's ShadowAudioTrack takes only byte writes and
 * drops short ones, which the engine sound makes: this hands them on to it as little-endian bytes,
 * where ShadowAudioTrack.addAudioDataListener sees them, and a blocking write lasts as long as its
 * samples play, as a device's streaming track makes it.
 */
@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {

	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		byte[] bytes = new byte[sizeInShorts * 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
		int written = native_write_byte(bytes, 0, bytes.length, format, isBlocking);
		if (isBlocking) {
			try {
				Thread.sleep(1000L * sizeInShorts / (track.getSampleRate() * track.getChannelCount()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return written < 0 ? written : written / 2;
	}
}
