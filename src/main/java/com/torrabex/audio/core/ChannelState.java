package com.torrabex.audio.core;

/**
 * The render state of one channel, kept by SoundSynthesizer and advanced by its renderer.
 */
public class ChannelState {

    // Read position in the channel's sample or table, and the last value written, which the next
    // block ramps from.
    public float position;
    public float lastSample;
    public float lastAmplitude;
    /**
     * Set by loadSounds for a cylinder whose switch value parses to 0.
     */
    public boolean muted;

    // Cylinder channels: the cylinder's number and crank angle in degrees.
    public int channelIndex;
    public float ratioBase;

    // Two-stroke skip-fire gate (ToneMath).
    public int holdCount;
    public boolean gated;

    // Levels: the cylinder's level with the single low and high levels (ToneMath), and gain and
    // scale for the other renderers.
    public float baseLevel;
    public float slLevel;
    public float shLevel;
    /**
     * setLevel writes one level to both gain and scale. Order channels keep the cylinder level in
     * gain and the order coefficient in scale.
     */
    public float gain;
    public float scale;
}
