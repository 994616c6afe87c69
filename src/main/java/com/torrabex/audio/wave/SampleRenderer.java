/*
 * Plays a channel from loaded sample data read through WaveLoader.sampleSdmR, looping to the start
 * at its length, and adds the scaled values into the shared output buffer. Gain combines the
 * channel gain, master gain and the synthesizer's current and target volume, with no smoothing
 * against the previous block. The position persists in ChannelState. The return value reports
 * whether the position wrapped while rendering samples 1 to count - 1.
 */
package com.torrabex.audio.wave;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class SampleRenderer {

    public static boolean renderSamples(SoundSynthesizer synth, ChannelState channel,
        BufferSet buffers, int count) {

        float phase = channel.position;
        WaveUtils.updateSdmRCount(WaveLoader.tempo);
        short[] samples = buffers.buffers[0].samples;
        float gain = channel.gain;
        float volume = synth.volume;
        float targetVolume = synth.targetVolume;
        boolean muted = channel.muted;

        float base = gain * WaveLoader.masterGain;

        float sampleVal = 0.0f;
        boolean wrapped = false;

        long dataLen = WaveLoader.fifthSdmLength();
        short firstSample = 0;

        float outGain = volume * base * targetVolume;

        if(phase < dataLen && !muted) {
            sampleVal = WaveLoader.sampleSdmR((int)phase) * outGain;
            firstSample = (short)sampleVal;
        }

        phase++;

        int bufferIndex;

        // This first wrap applies only when unmuted and does not set wrapped; in the loop a muted
        // channel still advances and wraps.
        if(phase >= dataLen && !muted) {
            phase = 0.0f;
        }

        bufferIndex = 0;
        // The cast to short wraps sums outside the 16-bit range instead of clipping them.
        samples[bufferIndex] = (short)(firstSample + samples[bufferIndex]);

        for(bufferIndex = 1; bufferIndex < count; ++bufferIndex) {
            sampleVal = 0.0f;
            short sample = 0;

            if(phase < dataLen && !muted) {
                sampleVal = WaveLoader.sampleSdmR((int)phase) * outGain;
                sample = (short)sampleVal;
            }

            samples[bufferIndex] = (short)(sample + samples[bufferIndex]);

            phase++;
            // With empty data dataLen is 0, so nothing plays, the position stays 0 and every later
            // sample reports a wrap.
            if(phase >= dataLen) {
                phase = 0.0f;
                wrapped = true;
            }
        }

        channel.lastSample = sampleVal;
        channel.lastAmplitude = outGain;
        channel.position = phase;
        return wrapped;
    }
}
