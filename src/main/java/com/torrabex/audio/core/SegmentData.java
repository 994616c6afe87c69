package com.torrabex.audio.core;

/**
 * The two integer tables that loadIndexTables reads: the first from an rpm (or speed) curve, the
 * second from an accelerator curve. A table that was not asked for is null with a count of 0.
 */
public class SegmentData {

    public int firstCount;
    /**
     * Only the first firstCount entries are meant to be read.
     */
    public int[] firstValues;
    public int secondCount;
    public int[] secondValues;
}
