package com.torrabex.sound.sensor;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class SampleAdvancer {
	/**
	 * Render samples into array
	 * 
	 * Uses the channel position (current slot within the
	 * sample) to look up raw sample values; the position advances
	 * by tempo/1000 per rendered sample and wraps at the sample length.
	 */
	public static void advance(SoundSynthesizer synth,
			ChannelState channel,
			BufferSet bufferSet,
			int renderSamplesCt) 
	{
		float position = channel.position;
		WaveUtils.updateGdmCount(WaveLoader.tempo);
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
		long length = WaveLoader.gdmLength();
		float multiplier = volume * (base * SensorLevels.combinedLevel()) * fade;
		// The step is fractional, so tempo 500 advances half a slot per output sample and repeats
		// each source value twice.
		float hop = WaveLoader.tempo / 1000.0f;
		
		if (position < length && ! mute) {
			float current = WaveLoader.sampleGdm((int) position) * multiplier;
			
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
		
		float afterFirst  = position + hop;  
		// The excess past the length is carried over rather than dropped, keeping the read rate
		// even across the wrap.
		float cursor = afterFirst >= length ? afterFirst - length : afterFirst;
		
		outArr[0] += first;	
		for(int i = 1; i < renderSamplesCt; i++) { 
			short value;
			if (cursor < length && ! mute) {
				sample = WaveLoader.sampleGdm((int) cursor) * multiplier
						- (renderSamplesCt-(i+1))*delta;
				value = (short) sample;
			} else {
				value = 0;
				sample = 0.f;
			}
			// The position advances before the sample is written, so the stored position is
			// already the next one to read.
			cursor += hop;
			if (cursor >= length) {
				cursor -= length;
			}
			// Mixes by adding into the buffer; the short sum can wrap on overflow rather than
			// clip.
			outArr[i] += value; 
		}
		
		// Holds the last rendered value so the next block ramps from it; stays zero when the loop
		// never runs.
		channel.lastSample = sample;
		channel.lastAmplitude = multiplier;
		channel.position = cursor;
	}
}
