/*
 * Adds one buffer of a looped wave from WaveLoader.sampleI into the first output buffer, scaled by
 * channel gain, master gain, volume, fade and the rpm gain from GainLookupI. The read position and
 * last sample carry over in ChannelState, and each call fills every slot, wrapping back to 0
 * instead of stopping.
 */
package com.torrabex.engine.rpmi;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class IMixer {

    public static void mix(SoundSynthesizer sound, ChannelState state, BufferSet output, int samples) {
        float position = state.position;
        WaveUtils.updateRndmCount(WaveLoader.tempo);
        short[] outArr = output.buffers[0].samples;

        float delta = 0.0F;
        float gainI = state.gain;
        float volume = sound.volume;
        float fade = sound.targetVolume;
        boolean mute = state.muted;
        float base = gainI * WaveLoader.masterGain;
        float lastSample = state.lastSample;
        short first = 0;
        float sample = 0.0F;

        long length = WaveLoader.rndmLength();

        float multiplier = volume * (base * GainLookupI.gain()) * fade;

        // A muted channel or a position past the end adds nothing to the first slot and uses no
        // ramp.
        if (position < length && !mute) {
            float current = WaveLoader.sampleI((int) position) * multiplier;
            // compute delta to smooth the step from the previous buffer's last sample
            if (Math.abs(Math.abs(current - lastSample)) > WaveLoader.smoothThreshold) {
                // The ramp applies only when the new first value differs from the previous
                // buffer's last value by more than smoothThreshold; the gap is split over the
                // buffer so the offset fades out by the final slot.
                delta = (current - lastSample) / samples;
                if (current - lastSample == 0.0F) delta = 0.0F;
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
                sample = WaveLoader.sampleI((int) cursor) * multiplier - (samples - (i + 1)) * delta;
                value = (short) (int) sample;
            } else {
                value = 0;
                // Muted slots add nothing and leave sample at 0, which becomes lastSample if the
                // buffer ends muted.
                sample = 0.0F;
            }
            cursor = 1.0F + cursor;
            if (cursor >= length) cursor = 0.0F;
            outArr[i] += value;
        }

        // These values seed the smoothing and the start position of the next call.
        state.lastSample = sample;
        state.lastAmplitude = multiplier;
        state.position = cursor;
    }
}
