package com.torrabex.sound.fill;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class BufferFiller {

	/**
	 * Mixes the SdmQ sample into the first buffer of the set.
	 *
	 * @param synth synthesizer supplying volume and target volume
	 * @param channel channel state holding position, gain and last sample
	 * @param bufferSet buffers to mix into
	 * @param renderSamplesCt sample count to render
	 * @return true if the sample position wrapped back to the start
	 */
	public static boolean fillBlock(SoundSynthesizer synth,
			ChannelState channel,
			BufferSet bufferSet,
			int renderSamplesCt) 
	{
		// Position is fractional but advances by exactly one sample slot per output sample here.
		float position = channel.position;
		WaveUtils.updateSdmQCount(WaveLoader.tempo);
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
		long length = WaveLoader.fourthSdmLength();
		float multiplier = volume * base * fade;
		
		if (position < length && ! mute) {
			float current = WaveLoader.sampleSdmQ((int) position) * multiplier;
			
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
		boolean wrapped = afterFirst >= length;
		for(int i = 1; i < renderSamplesCt && !wrapped; i++) { 
			sample = 0.f;
			short value = 0;
			if (cursor < length && ! mute) {
				sample = WaveLoader.sampleSdmQ((int) cursor) * multiplier
						- (renderSamplesCt-(i+1))*delta;
				value = (short) sample;
			}
			outArr[i] += value; 
			cursor += 1.f;
			// Unlike the other channels, a wrap stops the block early, leaving the remaining slots
			// of the buffer untouched.
			if (cursor >= length) {
				cursor = 0.f;
				wrapped = true;
				break;
			}
		}
		
		// Holds the last rendered value so the next block ramps from it; stays zero when the loop
		// never runs.
		channel.lastSample = sample;
		channel.lastAmplitude = multiplier;
		channel.position = cursor;
		
		return wrapped;
	}
}
