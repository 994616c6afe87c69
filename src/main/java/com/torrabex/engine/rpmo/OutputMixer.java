/*
 * Adds one buffer of the O channel into the first output buffer from the shared
 * WaveLoader.waveTable, which channel 0 rebuilds for the current tempo. Each channel starts at the
 * shared tableOffset shifted back by its own phase, ramps out any jump from its previous buffer,
 * and adds a slope term and a decaying correction. Channel 0 must run before the others in a
 * cycle, or they read the table built on the previous call.
 */
package com.torrabex.engine.rpmo;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class OutputMixer {

    public static void mix(SoundSynthesizer sound, ChannelState state, BufferSet output, int samples) {
        float position = state.position;
        // The table is rebuilt only by channel 0. Other channels reuse the table it built.
        if (state.channelIndex == 0) {
            // rebuild the wave table and carry the read position over to the new table size
            WaveUtils.updateRatio(WaveLoader.tempo);
            // The old position is kept as a fraction of the old size: position 50 in a 200-entry
            // table with a new size of 400 gives tableOffset 100; a previous size of 0 gives
            // offset 0.
            float ratio = position / WaveLoader.lastTableSize;
            WaveLoader.tableOffset = (int) ((WaveLoader.lastTableSize == 0.0F ? 0.0F : ratio) * WaveLoader.tableSize);
            float offset = 0.0F;
            // Each entry samples sampleO at a step of tableStep, truncating the fractional source
            // position.
            for (int i = 0; i < WaveLoader.tableSize; i++) {
                WaveLoader.waveTable[i] = WaveLoader.sampleO((int) offset);
                offset += WaveLoader.tableStep;
            }
            WaveLoader.lastTableSize = WaveLoader.tableSize;
        }
        short[] outArr = output.buffers[0].samples;
        float rpm = WaveLoader.tempo;
        float tableOffset = WaveLoader.tableOffset;
        int length = (int) WaveLoader.tableSize;
        // Only channel 0's position feeds tableOffset; each channel's index is that offset minus
        // computeRatio times sampleRate, truncated.
        float index = (int) (tableOffset - (int) (WaveLoader.computeRatio(rpm, state.ratioBase) * sound.sampleRate));
        // Only a single wrap by length is applied; an index that is still negative falls into the
        // silent branch below.
        if (index < 0.0F) {
            index += length;
        }
        float delta = 0.0F;
        float gain = state.gain;
        float scale = state.scale;
        float volume = sound.volume;
        float fade = sound.targetVolume;
        boolean mute = state.muted;
        float base = (float) (gain * scale * WaveLoader.masterGain * 1.0);
        float lastSample = state.lastSample;
        float multiplier = base * GainLookup.gain() * volume * fade * WaveLoader.levelO * WaveLoader.engineLevel;

        float correction;
        float slope;
        short first;
        float sample;
        if (0.0F <= index && index < length && !mute) {
            float current = (float) (WaveLoader.waveTable[(int) index] * multiplier);
            float prevIndex = index - 1.0F;
            // Neighbouring entries wrap around the table ends, first to last for prev and last to
            // first for next.
            float prev = prevIndex < 0.0F ? length - 1 : prevIndex;
            slope = (float) (current - WaveLoader.waveTable[(int) prev] * multiplier);

            // compute delta to smooth the step from the previous buffer's last sample
            if (Math.abs(Math.abs(current - lastSample)) > WaveLoader.smoothThreshold) {
                delta = (current - lastSample) / samples;
                if (current - lastSample == 0.0F) {
                    delta = 0.0F;
                }
            }

            int nextIndex = (int) (1.0F + index);
            int next = nextIndex >= length ? 0 : nextIndex;
            float nextValue = (float) WaveLoader.waveTable[next] * multiplier;
            sample = current - (samples - 1) * delta + slope;
            if (sample != 0.0F) {
                // correction compares the first value with what the next entry would give at slot
                // 1, and half of it is taken off slot 0.
                correction = sample - (nextValue - (samples - 2) * delta) + slope;
                sample -= correction / 2.0F;
            } else {
                correction = 0.0F;
            }
            first = (short) (int) sample;
        } else {
            correction = 0.0F;
            slope = 0.0F;
            delta = 0.0F;
            first = 0;
            sample = 0.0F;
        }

        float afterFirst = index + 1.0F;
        float cursor = afterFirst >= length ? 0.0F : afterFirst;
        outArr[0] = (short) (first + outArr[0]);
        for (int i = 1; i < samples; i++) {
            sample = 0.0F;
            short value = 0;
            if (0.0F <= cursor && cursor < length && !mute) {
                sample = (float) (WaveLoader.waveTable[(int) cursor] * multiplier - (samples - (i + 1)) * delta + slope);
                if (sample != 0.0F) {
                    // Later slots take off a shrinking share of correction: a third at slot 1, a
                    // quarter at slot 2, and so on.
                    sample -= correction / (i + 2);
                }
                value = (short) (int) sample;
            }
            outArr[i] += value;
            cursor = 1.0F + cursor;
            if (cursor >= length) {
                cursor = 0.0F;
            }
        }

        state.lastSample = sample;
        state.lastAmplitude = multiplier;
        state.position = cursor;
    }
}
