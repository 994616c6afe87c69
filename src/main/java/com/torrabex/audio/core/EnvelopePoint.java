package com.torrabex.audio.core;

/**
 * One frame of 16-bit stereo PCM.
 */
public class EnvelopePoint {

    /**
     * Left comes first, as WAV stereo frames interleave left then right.
     */
    public short left;
    public short right;
}
