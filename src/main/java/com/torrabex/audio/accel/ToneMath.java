/*
 * Renders one block of an engine tone channel by reading a wave through WaveLoader's left and
 * right sample functions. It scales the two parts by the SL and SH gains and every shared volume
 * factor, then adds the result into the shared 16-bit buffer. Channel 0 recomputes the cycle
 * length from tempo, publishes its position as the base phase and is written with its sign
 * inverted. Channels read from the base phase offset by a tempo-dependent amount, so channel 0
 * needs to render first in a block for the others to use its current position. Position, last
 * output and the two-stroke gate persist in ChannelState between calls.
 */
package com.torrabex.audio.accel;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;

public class ToneMath {

    /**
     * In two-stroke mode the output is cut to 20% except on one block in every accel+1 that starts
     * at phase 0. For a four-stroke engine the factor stays 1.
     */
    public static float computeStartupFactor(ChannelState channel, int accel,
                                             float phase) {
        float factor = 1.0f;
        if (WaveLoader.twoStroke) {
            if (phase == 0.0f) {
                // The gate is decided only when a block starts at phase 0 and is kept for the
                // blocks in between. A second call for the same block advances holdCount again.
                if (channel.holdCount > accel) {
                    channel.gated = true;
                    channel.holdCount = 0;
                } else {
                    channel.gated = false;
                }
                channel.holdCount++;
            }
            if (!channel.gated) {
                factor = 0.2f;
            }
        }
        return factor;
    }

    /**
     * The first sample is ramped from the channel's previous output when the jump exceeds
     * smoothThreshold. The remaining count - 1 samples read successive positions, wrapping to 0 at
     * cycleLength. Every value is added to what the buffer already holds, so the buffer must
     * contain zeros or earlier channels' output.
     */
    public static void renderTone(SoundSynthesizer synth,
                                  ChannelState channel, BufferSet buffers, int count) {
        float phase = channel.position;
        float signScale = 1.0f;

        if(channel.channelIndex == 0) {
            WaveUtils.updateStepRate(WaveLoader.tempo);
            WaveLoader.basePhase = phase;
            WaveLoader.prevCycleLength = WaveLoader.cycleLength;
            signScale = -1.0f;
        }

        // In two-stroke mode this value sets how many phase-0 blocks stay at 20% between full
        // ones.
        int accel = AccelTable.currentAccel();

        short[] samples = buffers.buffers[0].samples;
        int idx = channel.channelIndex;
        float tempo = WaveLoader.tempo;
        float basePhase = WaveLoader.basePhase;
        float cycleLength = WaveLoader.cycleLength;
        float baseLevel = channel.baseLevel;
        float slLevel = channel.slLevel;
        float shLevel = channel.shLevel;
        float volumeBase = synth.volume;
        float volumeTarget = synth.targetVolume;
        boolean muted = channel.muted;

        // 0.14285714285714 is 1/7, so slLevel 1, baseLevel 1 and masterGain 7 give a scale of 1.
        float slScale = (float)(slLevel * baseLevel * WaveLoader.masterGain * 0.14285714285714);
        float shScale = (float)(baseLevel * shLevel * WaveLoader.masterGain * 0.14285714285714);

        int leftLen = WaveLoader.leftLength();
        int rightLen = WaveLoader.rightLength();

        float prevSample = channel.lastSample;
        short currentSample = 0;
        float leftVal = 0.0f;
        float rightVal = 0.0f;

        float startupFactor = computeStartupFactor(channel, accel, phase);

        // The read position is the base phase minus computeRatio times the sample rate, truncated
        // to whole samples. A negative result is wrapped once below: base 100 and offset 300 give
        // -200, plus a cycleLength of 882 gives 682.
        float sampleBase = (int)(basePhase
                - WaveLoader.computeRatio(tempo, channel.ratioBase) * synth.sampleRate);

        float outLeft = RpmAccelTables.computeSlGain()
                * slScale * volumeBase * volumeTarget * WaveLoader.volumeFactor
                * WaveLoader.toneFactor * WaveLoader.fadeFactor * startupFactor;

        float outRight = RpmAccelTables.computeShGain()
                * shScale * volumeBase * volumeTarget * WaveLoader.volumeFactor
                * WaveLoader.toneFactor * WaveLoader.fadeFactor * startupFactor;

        if(sampleBase < 0.0f) {
            sampleBase = (int)(sampleBase + cycleLength);
        }

        // Per-sample step that ramps from the previous output towards the new value
        float blendPhase;

        // Sound is produced only when the position lies inside the left or the right data and the
        // channel is not muted; otherwise the first sample stays 0 and no ramp is used.
        if(0.0f <= sampleBase && (sampleBase < leftLen || sampleBase < rightLen) && !muted) {

            if(0.0f <= sampleBase && sampleBase < leftLen) {
                leftVal = WaveLoader.sampleLeft((int)sampleBase) * signScale * outLeft;
            }

            if(0.0f <= sampleBase && sampleBase < rightLen) {
                rightVal = WaveLoader.sampleRight((int)sampleBase) * signScale * outRight;
            }

            if(sampleBase - 1.0f < 0.0f) {
                float wrappedBase = (int)(cycleLength - 1.0f);
            }

            float nextBase = 1.0f + sampleBase;
            if(nextBase >= cycleLength) {
                nextBase = 0.0f;
            }

            float sampleVal = leftVal + rightVal;
            // When both the new value and the previous output are 0, the first sample stays 0 and
            // no ramp is set.
            if(sampleVal != 0.0f || prevSample != 0.0f) {
                float nextLeft = 0.0f <= nextBase && nextBase < leftLen
                        ? WaveLoader.sampleLeft((int)nextBase) * signScale * outLeft : leftVal;
                float nextVal = (0.0f <= nextBase && nextBase < rightLen
                        ? WaveLoader.sampleRight((int)nextBase) * signScale * outRight : rightVal) + nextLeft;

                // A jump larger than smoothThreshold is spread into a per-sample step. Going from
                // 0 to 1000 over 10 samples gives a step of 100 and a first sample of 1000 - 9 *
                // 100 = 100.
                if(Math.abs(Math.abs(sampleVal - prevSample)) > WaveLoader.smoothThreshold) {
                    blendPhase = (sampleVal - prevSample) / count;
                } else {
                    blendPhase = 0.0f;
                }

                float blendSample;
                if(blendPhase != 0.0f) {
                    blendSample = sampleVal - (count - 1) * blendPhase + 0.0f;
                    float nextBlend = nextVal - (count - 2) * blendPhase + 0.0f;
                    // When the ramp's first value is one step from prevSample, it is replaced by
                    // the average of prevSample and the ramped value for the next position.
                    if(blendSample - blendPhase == prevSample) {
                        blendSample = (prevSample + nextBlend) / 2.0f;
                    }
                } else {
                    blendSample = sampleVal - (count - 1) * blendPhase + 0.0f;
                }

                currentSample = (short)blendSample;
            } else {
                blendPhase = 0.0f;
            }

        } else {
            blendPhase = 0.0f;
        }

        // Reaching cycleLength wraps the position to 0, and on channel 0 it sets cycleWrapped,
        // which WaveUtils.syncState uses to turn pending flags active.
        float nextPhase = 1.0f + sampleBase;
        if(nextPhase >= cycleLength) {
            nextPhase = 0.0f;
            if(idx == 0) {
                WaveLoader.cycleWrapped = true;
            }
        }

        // The cast to short wraps sums outside the 16-bit range instead of clipping them.
        samples[0] = (short)(currentSample + samples[0]);

        int bufferIdx = 1;
        float fadeStep = 0.0f;

        // Sample i subtracts (count - i - 1) ramp steps, so the ramp offset shrinks to 0 at the
        // last sample.
        for(int i = 1; i < count; i++) {
            if(0.0f <= nextPhase && (nextPhase < leftLen || nextPhase < rightLen) && !muted) {

                float leftPart;
                if(0.0f <= nextPhase && nextPhase < leftLen) {
                    leftPart = WaveLoader.sampleLeft((int)nextPhase) * signScale * outLeft;
                } else {
                    leftPart = 0.0f;
                }

                float rightPart;
                if(0.0f <= nextPhase && nextPhase < rightLen) {
                    rightPart = WaveLoader.sampleRight((int)nextPhase) * signScale * outRight;
                } else {
                    rightPart = 0.0f;
                }

                prevSample = leftPart + rightPart - (count - (i + 1)) * blendPhase + 0.0f;
                if(0.0f != 0.0f) {
                    prevSample -= 0.0f / (i * 2.0f);
                }

                // fadeStep holds the last audible value divided by the samples left. If the
                // position then leaves the data, the output falls linearly toward 0 instead of
                // dropping at once.
                float remaining = rightPart + leftPart - (count - (i + 1)) * blendPhase + 0.0f;
                if(remaining != 0.0f) {
                    fadeStep = remaining / (count - i);
                }
            } else if(fadeStep != 0.0f) {
                prevSample = (count - (i + 1)) * fadeStep;
            } else {
                prevSample = 0.0f;
            }

            short loopSample = (short)prevSample;

            nextPhase = 1.0f + nextPhase;
            if(nextPhase >= cycleLength) {
                nextPhase = 0.0f;
                if(idx == 0) {
                    WaveLoader.cycleWrapped = true;
                }
            }

            samples[bufferIdx] = (short)(loopSample + samples[bufferIdx]);
            bufferIdx++;
        }

        // lastSample is the reference that the next block's first sample is smoothed against.
        channel.lastSample = prevSample;
        channel.lastAmplitude = outLeft;
        channel.position = nextPhase;
    }
}
