/*
 * Holds the 16-bit array that renderers add their output into.
 */
package com.torrabex.audio.core;

public class SampleBuffer {

    public short[] samples;
}
