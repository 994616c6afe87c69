package com.torrabex.vehicle;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * Collects the 16-bit PCM written to every AudioTrack (through ShadowPcmAudioTrack).
 */
class PcmCapture implements ShadowAudioTrack.OnAudioDataWrittenListener {

	private short[] samples = new short[1 << 16];
	private int size;

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
		// Grows to at least double the size, so that many small writes do not copy the array each
		// time.
		if (size + data.length / 2 > samples.length) {
			samples = Arrays.copyOf(samples, Math.max(samples.length * 2, size + data.length / 2));
		}
		// An odd trailing byte is dropped. The high byte is shifted unmasked, so its sign becomes
		// the sample's sign.
		for (int i = 0; i + 1 < data.length; i += 2) {
			samples[size++] = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
		}
		// Wakes any take waiting for these samples.
		notifyAll();
	}

	synchronized int mark() {
		return size;
	}

	// The count samples from the given position on, waiting up to ten seconds for them.
	synchronized short[] take(int from, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (size < from + count && System.currentTimeMillis() < end) {
			// Re-checked in a loop because wait may return early or on any write; the loop gives
			// up after ten seconds.
			wait(100);
		}
		if (size < from + count) {
			throw new AssertionError("no PCM written");
		}
		return Arrays.copyOfRange(samples, from, from + count);
	}

	// What is written once the blocks already on their way have passed.
	short[] next(int count) throws InterruptedException {
		// Skips 1024 samples, past blocks that were already rendered before a setting changed.
		return take(mark() + 1024, count);
	}

	static int peak(short[] pcm) {
		int peak = 0;
		for (short s : pcm) {
			peak = Math.max(peak, Math.abs(s));
		}
		return peak;
	}

	static double rms(short[] pcm) {
		double sum = 0;
		for (short s : pcm) {
			sum += (double) s * s;
		}
		return Math.sqrt(sum / pcm.length);
	}
}
