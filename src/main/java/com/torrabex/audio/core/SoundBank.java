package com.torrabex.audio.core;

/**
 * PCM loaded from a WAV file. createPcmData allocates exactly one of the four arrays, by channel
 * count and bits per sample.
 */
public class SoundBank {

    public short channels;
    public int sampleRate;
    public short bitsPerSample;
    /**
     * Counts frames, not samples, so a stereo frame holds one left and one right value.
     */
    public int frameCount;
    public byte[] mono8;
    public short[] mono16;
    public BytePair[] stereo8;
    public EnvelopePoint[] stereo16;
}
