/*
 * Adds one buffer of a looped wave from WaveLoader.sampleCycle into the first output buffer,
 * scaled by channel gain, master gain, volume and fade. ChannelState keeps the read position and
 * last sample between calls, so each call resumes where the previous one stopped. Mixing stops,
 * and true is returned, once the position wraps to the start.
 */
package com.torrabex.engine.cycle;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class CycleMixer {

    public static boolean mix(SoundSynthesizer sound, ChannelState state, BufferSet output, int samples) {
        boolean result = false; // set when the read position wraps to the start; mixing stops there
        float position = state.position;
        WaveUtils.updateSdmCount(WaveLoader.tempo);

        short[] outArr = output.buffers[0].samples;

        float delta = 0.0F;
        float gainCycle = state.gain;
        float volume = sound.volume;
        float fade = sound.targetVolume;
        boolean mute = state.muted;
        float base = gainCycle * WaveLoader.masterGain;
        float lastSample = state.lastSample;
        short first = 0;
        float sample = 0.0F;

        long length = WaveLoader.sdmLength();

        float multiplier = volume * base * fade;

        if (position < length && !mute) {
            float current = WaveLoader.sampleCycle((int) position) * multiplier;
            // compute delta to smooth the step from the previous buffer's last sample
            if (Math.abs(Math.abs(current - lastSample)) > WaveLoader.smoothThreshold) {
                delta = (current - lastSample) / samples;
                if (current - lastSample == 0.0F) delta = 0.0F;
            }
            // The ramp offset shrinks by delta per slot: with lastSample 100, current 200 and 100
            // samples, delta is 1, the first slot gets 101 and the last slot gets the unshifted
            // value.
            sample = current - (samples - 1) * delta;
            first = (short) (int) sample;
        } else {
            delta = 0.0F;
        }

        float afterFirst = 1.0F + position;
        float cursor = afterFirst >= length ? 0.0F : afterFirst;
        result = afterFirst >= length;

        outArr[0] = (short) (first + outArr[0]);
        // Sums are narrowed to short, so they wrap on overflow rather than clip.
        for (int i = 1; i < samples && !result; i++) {
            sample = 0.0F;
            short value = 0;
            if (cursor < length && !mute) {
                sample = WaveLoader.sampleCycle((int) cursor) * multiplier - (samples - (i + 1)) * delta;
                value = (short) (int) sample;
            }
            outArr[i] += value;
            cursor += 1.0F;
            // After a wrap the loop breaks, later slots keep their prior content and the saved
            // position is 0.
            if (cursor >= length) {
                cursor = 0.0F;
                result = true;
                break;
            }
        }

        state.lastSample = sample;
        state.lastAmplitude = multiplier;
        state.position = cursor;
        return result;
    }
}
