package com.torrabex.sound.gain;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class GainAdvancer {

	/**
	 * Mixes the Or32 sample, scaled by the gain sensor level, into the
	 * first buffer of the set.
	 *
	 * @param synth synthesizer supplying volume and target volume
	 * @param channel channel state holding position, gain and last sample
	 * @param bufferSet buffers to mix into
	 * @param renderSamplesCt sample count to render
	 */
	public static void advance(SoundSynthesizer synth,
			ChannelState channel,
			BufferSet bufferSet,
			int renderSamplesCt)
	{
		float position = channel.position;
		WaveUtils.updateOr32Count(WaveLoader.tempo);
		short[] outArr = bufferSet.buffers[0].samples;
		
		float delta = 0.f;
		float gain = channel.gain;
		float volume = synth.volume;
		float fade = synth.targetVolume;
		boolean mute = channel.muted;
		float base = (gain * WaveLoader.masterGain);
		float lastSample = channel.lastSample;
		short first = 0;
		float sample = 0.f;
		// The length comes from orLength while samples come from sampleOr32; both must describe
		// the same data for the bounds check to hold.
		long length = WaveLoader.orLength();
		// The sensor level multiplies the gain, so a zero level renders silence while the position
		// still advances.
		float multiplier = volume * (base * GainSensor.combinedLevel()) * fade;
		
		if (position < length && ! mute) {
			float current = WaveLoader.sampleOr32((int) position) * multiplier;
			
			// Only ramp towards the new value when it is far enough from the previous one
			if (Math.abs(Math.abs(current - lastSample)) > WaveLoader.smoothThreshold) {
				delta = ( current - lastSample )/renderSamplesCt;
				if ((current - lastSample) == 0.f) {
					delta = 0.f;
				}
			}
			
			// The first output sits (count-1) ramp steps below the target; e.g. count 4, delta 2
			// gives current-6, so the block climbs towards current.
			sample = current - (renderSamplesCt-1)*delta;
			first = (short) sample;
		} else {
			delta =  0.f;
		}
		
		float afterFirst  = 1.f + position;  
		// Reaching the sample length restarts at slot 0 rather than carrying the excess.
		float cursor = afterFirst >= length ? 0.f : afterFirst;
		
		// Mixes by adding into the buffer; the short sum can wrap on overflow rather than clip.
		outArr[0] += first;	
		for(int i = 1; i < renderSamplesCt; i++) {
			short value;
			if (cursor < length && ! mute) {
				sample = WaveLoader.sampleOr32((int) cursor) * multiplier
						- (renderSamplesCt-(i+1))*delta;
				value = (short) sample;
			} else {
				value = 0;
				sample = 0.f;
			}
			cursor = 1.f + cursor;
			if (cursor >= length) {
				cursor = 0.f;
			}
			outArr[i] += value;
		}
		
		// Holds the last rendered value so the next block ramps from it.
		channel.lastSample = sample;
		channel.lastAmplitude = multiplier;
		channel.position = cursor;
	}
}
