/*
 * Derives the synthesis state shared through WaveLoader: a one-second harmonic wave for the tone
 * channels, cycle and table lengths from tempo or rpm, and sample counts copied from loaded data.
 * Flags marked pending take effect only at a cycle boundary, when syncState finds cycleWrapped,
 * set by channel 0 of the tone renderer, and clears it. resetState returns tempo, acceleration and
 * gain factors to idle values. It sets cycleWrapped first, so its closing syncState applies the
 * cleared pending flags at once.
 */
package com.torrabex.audio.core;

import java.util.ArrayList;
import java.util.Random;

public class WaveUtils {

    public static SoundBank buildWaveTable(ArrayList harmonicLevels) {
        SoundBank sbWave = WaveLoader.createPcmData(((short)1), 44100, ((short)16), 0x2B110);
        SoundBank result = null;

        if (sbWave == null) {
            result = null;
        } else {

            // The table spans exactly one second at 44100 Hz, so harmonic h completes about h
            // cycles and the wave loops almost seamlessly.
            double[] wave = new double[44100];
            for(int i = 0; i < 44100; i = i+1) {
                wave[i] = 0.0;
            }

            int numSamples = (int)(44100.0f/1.0f);
            WaveLoader.waveLength = numSamples;

            for(int i = 0; i < numSamples; i = i+1) {
                wave[i] = 0.0;
            }

            Random random = new Random();
            int numHarmonics = WaveLoader.twoStroke ? 32 : 16;

            float amplitudeSum = 0.0f;

            // In two-stroke mode the loop counter advances twice per pass, so only even harmonics
            // from 2 to 32 are used. Otherwise harmonics 1 to 15 are used.
            for(int harmonic = 1; harmonic < numHarmonics; harmonic++) {

                if(WaveLoader.twoStroke) {
                    harmonic++;
                }

                // Levels arrive as strings, possibly quoted, and a non-numeric entry throws
                // NumberFormatException. The list needs 15 entries, or 32 in two-stroke mode,
                // where harmonic 32 reads index 31.
                float amplitude = Integer.valueOf(((String)harmonicLevels.get(harmonic - 1)).replace("\"", "")).intValue();
                amplitudeSum += amplitude;

                // A random phase from 0 to just under 6.28318 radians per harmonic gives each call
                // a different waveform with the same spectrum.
                float phase = (float) (random.nextInt(628318) / 100000.0);

                float scale = harmonic * 1.0f;

                for(int i = 0; i < numSamples; i++) {
                    // 0.000142476 is roughly 2 * PI / 44100
                    float sample = (float) Math.sin(i * scale * 0.000142476f + phase) * amplitude;
                    wave[i] += sample;
                }
            }

            // Dividing by the sum of levels keeps non-negative levels within plus or minus 1. If
            // every level is 0 the quotient is NaN and the stored samples become 0.
            for(int i = 0; i < 44100 && i < WaveLoader.waveLength; i = i+1) {
                WaveLoader.waveBuffer[i] = wave[i] / amplitudeSum;
            }

            for(int i = 0; i < 44100 && i < WaveLoader.waveLength; i = i+1) {
                // Maps 1.0 to 32767, the largest 16-bit value.
                sbWave.mono16[i] = (short) (WaveLoader.waveBuffer[i] * 32767.0);
            }

            result = sbWave;
        }

        return result;
    }

    public static void resetState() {
        WaveLoader.tempo = 0;
        WaveLoader.tempoBase = WaveLoader.tempo;
        WaveLoader.prevTempo = WaveLoader.tempo;
        WaveLoader.accelLevel = 0.0f;
        WaveLoader.prevAccelLevel = WaveLoader.accelLevel;
        WaveLoader.smoothThreshold = 0.0f;
        WaveLoader.prevSmoothThreshold = WaveLoader.smoothThreshold;
        WaveLoader.cycleWrapped = true;
        WaveLoader.cycleCount = 0;
        WaveLoader.firstActive = false;
        WaveLoader.firstPending = false;
        WaveLoader.secondActive = false;
        WaveLoader.secondPending = false;
        WaveLoader.thirdActive = false;
        WaveLoader.thirdPending = false;
        WaveLoader.enabled = true;
        WaveLoader.volumeFactor = 1.0f;
        WaveLoader.stepCount = 10;
        WaveLoader.levelO = 1.0f;
        WaveLoader.toneFactor = 1.0f;
        WaveLoader.fadeFactor = 1.0f;
        WaveLoader.engineLevel = 1.0f;
        WaveLoader.levelR = 1.0f;
        syncState();
    }

    public static void updateStepRate(float idx) {
        float result;

        // The cycle length in samples is 44100 * ratioScale / idx; for example, ratioScale 2 and
        // idx 100 give 882. It is 0 when idx is 0 or below, or when ratioScale is 0.
        float period = (float)((1.0/(idx / WaveLoader.ratioScale)) * 44100.0);
        result = 0.0f;

        if(idx <= 0.0f) {
            period = result;
        }

        if(idx != 0.0f) {
            if(WaveLoader.ratioScale != 0.0f) {
                result = period;
            }
        }

        // The tone renderer wraps its read position to 0 when it reaches this length.
        WaveLoader.cycleLength = result;
    }

    /**
     * Renderers add into the buffer, so this has to run once per block before any channel renders.
     */
    static void clearSamples(BufferSet buffers, int count) {
        short[] samples = buffers.buffers[0].samples;
        for(int i = 0; i < count; ++i) {
            samples[i] = 0;
        }
    }

    public static void syncState() {
        if(WaveLoader.cycleWrapped && WaveLoader.cycleWrapped) {
            WaveLoader.firstActive = WaveLoader.firstPending;
            WaveLoader.secondActive = WaveLoader.secondPending;
            WaveLoader.thirdActive = WaveLoader.thirdPending;
            WaveLoader.cycleWrapped = false;
        }
    }

    /**
     * rpm below 120 counts as 120, so ratio is at least 1; rpm 240 gives ratio 2 and tableSize
     * 22050.
     */
    public static void updateRatio(float rpm) {
        float ratio = 1.0f;
        float scaled = rpm / 120.0f;
        if(!(scaled < 1.0f)) {
            ratio = scaled;
        }

        if(ratio != 0.0f) {
            WaveLoader.tableSize = 44100.0f / ratio;
        }
        else {
            WaveLoader.tableSize = 0.0f;
        }

        WaveLoader.tableStep = ratio;
    }

    /**
     * Each count update ignores its tempo argument and copies frameCount only while its data is
     * loaded; otherwise the earlier count stays.
     */
    public static void updateRdmCount(float tempo) {
        if(WaveLoader.rdmData != null) {
            WaveLoader.rdmSampleCount = WaveLoader.rdmData.frameCount;
        }
    }

    public static void updateIdmCount(float tempo) {
        if(WaveLoader.idmData != null) {
            WaveLoader.idmSampleCount = WaveLoader.idmData.frameCount;
        }
    }

    public static void updateGdmCount(float tempo) {
        if(WaveLoader.gdmData != null) {
            WaveLoader.gdmSampleCount = WaveLoader.gdmData.frameCount;
        }
    }

    public static void updateOr32Count(float tempo) {
        if(WaveLoader.orData != null) {
            WaveLoader.or32SampleCount = WaveLoader.orData.frameCount;
        }
    }

    public static void updateOr31Count(float tempo) {
        if(WaveLoader.orData != null) {
            WaveLoader.or31SampleCount = WaveLoader.orData.frameCount;
        }
    }

    public static void updateSdmOutCount(float tempo) {
        if(WaveLoader.thirdSdmData != null) {
            WaveLoader.sdmOutSampleCount = WaveLoader.thirdSdmData.frameCount;
        }
    }

    public static void updateSdmCount(float tempo) {
        if(WaveLoader.sdmData != null) {
            WaveLoader.sdmSampleCount = WaveLoader.sdmData.frameCount;
        }
    }

    public static void updateSdmQCount(float tempo) {
        if(WaveLoader.fourthSdmData != null) {
            WaveLoader.sdmQSampleCount = WaveLoader.fourthSdmData.frameCount;
        }
    }

    public static void updateSdmRCount(float tempo) {
        if(WaveLoader.fifthSdmData != null) {
            WaveLoader.sdmRSampleCount = WaveLoader.fifthSdmData.frameCount;
        }
    }

    public static void updateRndmCount(float tempo) {
        if(WaveLoader.rndmData != null) {
            WaveLoader.rndmSampleCount = WaveLoader.rndmData.frameCount;
        }
    }
}
