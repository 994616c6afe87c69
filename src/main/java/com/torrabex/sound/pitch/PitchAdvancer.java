package com.torrabex.sound.pitch;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class PitchAdvancer {

	/**
	 * Mixes the Idm sample, scaled by the pitch sensor level, into the
	 * first buffer of the set.
	 *
	 * @param synth synthesizer supplying scale and master level
	 * @param channel channel state holding position, volume and last sample
	 * @param bufferSet buffers to mix into
	 * @param renderSamplesCt sample count to render
	 */
	public static void advance(SoundSynthesizer synth,
			ChannelState channel,
			BufferSet bufferSet,
			int renderSamplesCt)
	{
		float u = channel.position;
		WaveUtils.updateIdmCount(WaveLoader.tempo); 
		short[] s = bufferSet.buffers[0].samples;
		
		float delta = 0.f;
		float volume = channel.gain;
		float scale = synth.volume;
		float master = synth.targetVolume;
		boolean mute = channel.muted;
		float sc = (volume * WaveLoader.masterGain);
		float offset = channel.lastSample;
		short s2vv = 0;
		float s_AB = 0.f;
		long durationLength = WaveLoader.idmLength();
		// The sensor level multiplies the gain, so a zero level renders silence while the position
		// still advances.
		float value = scale * (sc * PitchSensor.combinedLevel()) * master;
		
		if (u < durationLength && ! mute) {
			float s_v = WaveLoader.sampleIdm((int) u) * value;
						
			// Only ramp towards the new value when it is far enough from the previous one
			if (Math.abs(Math.abs(s_v - offset)) > WaveLoader.smoothThreshold) {
				delta = ( s_v - offset )/renderSamplesCt;
				if ((s_v - offset) == 0.f) {
					delta = 0.f;
				}
			}
			
			// The first output sits (count-1) ramp steps below the target; e.g. count 4, delta 2
			// gives s_v-6, so the block climbs towards s_v.
			s_AB = s_v - (renderSamplesCt-1)*delta;
			s2vv = (short) s_AB;
		} else {
			delta =  0.f;
		}
		
		float fn  = 1.f + u;  
		// Reaching the sample length restarts at slot 0 rather than carrying the excess.
		float u1 = fn >= durationLength ? 0.f : fn;
		
		// Mixes by adding into the buffer; the short sum can wrap on overflow rather than clip.
		s[0] += s2vv;	
		for(int z = 1; z < renderSamplesCt; z++) {
			short sample;
			if (u1 < durationLength && ! mute) {
				s_AB = WaveLoader.sampleIdm((int) u1) * value
						- (renderSamplesCt-(z+1))*delta;
				sample = (short) s_AB;
			} else {
				sample = 0;
				s_AB = 0.f;
			}
			u1 = 1.f + u1;
			if (u1 >= durationLength) {
				// The whole block is always rendered, looping the sample as often as needed.
				u1 = 0.f;
			}
			s[z] += sample;
		}
		
		// Holds the last rendered value so the next block ramps from it.
		channel.lastSample = s_AB;
		channel.lastAmplitude = value;
		channel.position = u1;
	}
}
