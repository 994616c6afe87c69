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
	 * @param synth synthesizer supplying scale and master level
	 * @param channel channel state holding position, volume and last sample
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
		float u = channel.position;
		WaveUtils.updateSdmQCount(WaveLoader.tempo);
		short[] s = bufferSet.buffers[0].samples;
		
		float delta = 0.f;
		float volume = channel.gain;
		float scale = synth.volume;
		float master = synth.targetVolume;
		boolean mute = channel.muted;
		float sc = (volume * WaveLoader.masterGain);
		float offset = channel.lastSample;
		short s2vv = 0;
		float sval = 0.f;
		long durationLength = WaveLoader.fourthSdmLength();
		float value = scale * sc * master;
		
		if (u < durationLength && ! mute) {
			float s_v = WaveLoader.sampleSdmQ((int) u) * value;
			
			// Only ramp towards the new value when it is far enough from the previous one
			if (Math.abs(Math.abs(s_v - offset)) > WaveLoader.smoothThreshold) {
				delta = ( s_v - offset )/renderSamplesCt; 
				
				if ((s_v - offset) == 0.f) {
					delta = 0.f;
				}
			}
			 
			// The first output sits (count-1) ramp steps below the target; e.g. count 4, delta 2
			// gives s_v-6, so the block climbs towards s_v.
			sval = s_v - (renderSamplesCt-1)*delta;
			s2vv = (short) sval;
		} else {
			delta =  0.f;
		}
		
		float fn  = 1.f + u;  
		// Reaching the sample length restarts at slot 0 rather than carrying the excess.
		float u1 = fn >= durationLength ? 0.f : fn;
		
		// Mixes by adding into the buffer; the short sum can wrap on overflow rather than clip.
		s[0] += s2vv;	
		boolean wrapped = fn >= durationLength;
		for(int i = 1; i < renderSamplesCt && !wrapped; i++) { 
			sval = 0.f;
			short sval_AB = 0;
			if (u1 < durationLength && ! mute) {
				sval = WaveLoader.sampleSdmQ((int) u1) * value
						- (renderSamplesCt-(i+1))*delta;
				sval_AB = (short) sval;
			}
			s[i] += sval_AB; 
			u1 += 1.f;
			// Unlike the other channels, a wrap stops the block early, leaving the remaining slots
			// of the buffer untouched.
			if (u1 >= durationLength) {
				u1 = 0.f;
				wrapped = true;
				break;
			}
		}
		
		// Holds the last rendered value so the next block ramps from it; stays zero when the loop
		// never runs.
		channel.lastSample = sval;
		channel.lastAmplitude = value;
		channel.position = u1;
		
		return wrapped;
	}
}
