/*
 * Holds a single SampleBuffer; its sample array is not allocated here.
 */
package com.torrabex.audio.core;

public class BufferSet {

    public int channelCount = 1;
    public SampleBuffer[] buffers = new SampleBuffer[1];

    public BufferSet() {
        buffers[0] = new SampleBuffer();
    }
}
