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
	 * Uses the channel position "u" (current slot within the
	 * sample) to look up raw sample values; the position advances
	 * by tempo/1000 per rendered sample and wraps at the sample length.
	 */
	public static void advance(SoundSynthesizer synth,
			ChannelState channel,
			BufferSet bufferSet,
			int renderSamplesCt) 
	{
		float u = channel.position;
		WaveUtils.updateGdmCount(WaveLoader.tempo);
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
		long durationLength = WaveLoader.gdmLength();
		float value = scale * (sc * SensorLevels.combinedLevel()) * master;
		// The step is fractional, so tempo 500 advances half a slot per output sample and repeats
		// each source value twice.
		float hop = WaveLoader.tempo / 1000.0f;
		
		if (u < durationLength && ! mute) {
			float s_v = WaveLoader.sampleGdm((int) u) * value;
			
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
		
		float fn  = u + hop;  
		// The excess past the length is carried over rather than dropped, keeping the read rate
		// even across the wrap.
		float u1 = fn >= durationLength ? fn - durationLength : fn;
		
		s[0] += s2vv;	
		for(int z = 1; z < renderSamplesCt; z++) { 
			short sval_AB;
			if (u1 < durationLength && ! mute) {
				sval = WaveLoader.sampleGdm((int) u1) * value
						- (renderSamplesCt-(z+1))*delta;
				sval_AB = (short) sval;
			} else {
				sval_AB = 0;
				sval = 0.f;
			}
			// The position advances before the sample is written, so the stored position is
			// already the next one to read.
			u1 += hop;
			if (u1 >= durationLength) {
				u1 -= (float) durationLength;
			}
			// Mixes by adding into the buffer; the short sum can wrap on overflow rather than
			// clip.
			s[z] += sval_AB; 
		}
		
		// Holds the last rendered value so the next block ramps from it; stays zero when the loop
		// never runs.
		channel.lastSample = sval;
		channel.lastAmplitude = value;
		channel.position = u1;
	}
}
