package com.torrabex.audio.core;

/**
 * One frame of 8-bit stereo PCM.
 */
public class BytePair {

    /**
     * Left comes first, as WAV stereo frames interleave left then right.
     */
    public byte left;
    public byte right;
}
