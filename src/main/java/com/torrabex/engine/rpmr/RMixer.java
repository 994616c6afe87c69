/*
 * Adds one buffer of a looped wave from WaveLoader.sampleR into the first output buffer, at half
 * base gain and further scaled by GainLookupR, levelR and engineLevel. ChannelState carries
 * position and last sample across calls, and the position wraps to 0 so every slot is written.
 */
package com.torrabex.engine.rpmr;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class RMixer {

    public static void mix(SoundSynthesizer sound, ChannelState state, BufferSet output, int samples) {
        float position = state.position;
        WaveUtils.updateRdmCount(WaveLoader.tempo);
        short[] outArr = output.buffers[0].samples;

        float delta = 0.0F;
        float gainR = state.gain;
        float volume = sound.volume;
        float fade = sound.targetVolume;
        boolean mute = state.muted;
        // The 0.5 factor halves this channel relative to channel gain times master gain.
        float base = (float) (gainR * WaveLoader.masterGain * 0.5);
        float lastSample = state.lastSample;
        short first = 0;
        float sample = 0.0F;

        long length = WaveLoader.rdmLength();

        float multiplier = volume * (base * GainLookupR.gain()) * fade * WaveLoader.levelR * WaveLoader.engineLevel;
        // An out-of-range position or mute leaves the first slot unchanged and disables the ramp.
        if (position < length && !mute) {
            float current = WaveLoader.sampleR((int) position) * multiplier;
            // compute delta to smooth the step from the previous buffer's last sample
            if (Math.abs(Math.abs(current - lastSample)) > WaveLoader.smoothThreshold) {
                // delta spreads the jump from the previous buffer's last sample over the whole
                // buffer; slot i is lowered by (samples - i - 1) * delta, reaching zero at the
                // end.
                delta = (current - lastSample) / samples;
                if (current - lastSample == 0.0F) {
                    delta = 0.0F;
                }
            }
            sample = current - (samples - 1) * delta;
            first = (short) (int) sample;
        } else {
            delta = 0.0F;
        }

        float afterFirst = 1.0F + position;
        float cursor = afterFirst >= length ? 0.0F : afterFirst;

        outArr[0] = (short) (first + outArr[0]);
        for (int i = 1; i < samples; i++) {
            short value;
            if (cursor < length && !mute) {
                sample = WaveLoader.sampleR((int) cursor) * multiplier - (samples - (i + 1)) * delta;
                value = (short) (int) sample;
            } else {
                value = 0;
                sample = 0.0F;
            }
            cursor = 1.0F + cursor;
            if (cursor >= length) {
                cursor = 0.0F;
            }
            outArr[i] += value;
        }

        // The state saved here is read back at the start of the next call.
        state.lastSample = sample;
        state.lastAmplitude = multiplier;
        state.position = cursor;
    }
}
