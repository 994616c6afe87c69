package com.torrabex.audio.pulse;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

/**
 * Plays the SDM-N sample data as a loop, mixing it into buffer 0, with a ramp to smooth jumps.
 */
public class PulseRenderer {

    /**
     * Renders a channel from its looped sample data into the output buffer.
     *
     * <p>When the first sample differs from the channel's previous output by more
     * than the smoothing threshold, the jump is spread over the rendered block.</p>
     *
     * @param synth   the synthesizer context
     * @param channel the channel state
     * @param buffers output sample buffers
     * @param count   number of samples to render
     */
    public static void renderPulses(SoundSynthesizer synth, ChannelState channel,
        BufferSet buffers, int count) {

        float phase = channel.position;
        WaveUtils.updateOr31Count(WaveLoader.tempo);

        short[] samples = buffers.buffers[0].samples;
        float delta = 0.0f;
        float gain = channel.scale;
        float volume = synth.volume;
        float targetVolume = synth.targetVolume;
        boolean muted = channel.muted;

        float base = gain * WaveLoader.masterGain;
        float prevSample = channel.lastSample;
        short firstSample = 0;
        float sampleVal = 0.0f;

        long dataLen = WaveLoader.secondSdmLength();

        float outGain = volume * base * targetVolume;

        if(phase < dataLen && !muted) {

            float target = WaveLoader.sampleSdmN((int)phase) * outGain;
            // The ramp is used only for jumps above smoothThreshold. For example, prev 0, target
            // 500 and count 5 give a step of 100 and a first sample of 500 - 4*100 = 100.
            if(Math.abs(Math.abs(target - prevSample)) > WaveLoader.smoothThreshold) {
                delta = (target - prevSample)/count;
                if(target - prevSample == 0.0f) {
                    delta = 0.0f;
                }
            }

            // When the jump is under the threshold the step is 0, so this reduces to the target.
            sampleVal = target - (count - 1) * delta;
            firstSample = (short)sampleVal;
        } else {
            delta = 0.0f;
        }

        ++phase;

        if(phase >= dataLen) {
            phase = 0.0f;
        }

        samples[0] += firstSample;

        for(int i = 1; i < count; ++i) {

            short sample;

            if(phase < dataLen && !muted) {
                // The ramp offset reaches 0 on the last sample of the block.
                sampleVal = WaveLoader.sampleSdmN((int)phase) * outGain - (count - (i + 1)) * delta;
                sample = (short)sampleVal;
            } else {
                sample = 0;
                sampleVal = 0.0f;
            }

            ++phase;
            if(phase >= dataLen) {
                phase = 0.0f;
            }

            samples[i] += sample;
        }

        // Stores the last ramped value so the next block can measure its own jump against it.
        channel.lastSample = sampleVal;
        channel.lastAmplitude = outGain;
        channel.position = phase;
    }
}
