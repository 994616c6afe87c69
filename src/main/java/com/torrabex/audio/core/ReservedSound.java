package com.torrabex.audio.core;

/**
 * Element type of WaveLoader.frames, which nothing reads.
 */
public class ReservedSound {
}
