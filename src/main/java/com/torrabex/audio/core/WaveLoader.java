/*
 * Loads RIFF/WAVE files into SoundBank objects, reads one-column integer tables from CSV files,
 * and holds a shared set of static sample banks, tables and settings. loadWav parses the header in
 * a fixed order (RIFF, WAVE, fmt, an optional fact, then data) and passes the sizes to
 * createPcmData, which allocates the array for the channel and bit layout that loadWav then fills.
 * The sample and length method pairs read one of the static SoundBank fields, wrap indexes so the
 * samples loop, and return 0 with a throttled log when no bank is loaded. The setter and commit
 * pairs stage a value and copy it into the live field only when the commit method runs. loadWav
 * holds loadLock and loadIndexTables holds readLock, each a one-permit semaphore, so calls of the
 * same method run one at a time.
 */
package com.torrabex.audio.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;

/**
 * All members are static, so every caller shares one set of banks, tables, counters and settings;
 * there is no instance state.
 */
public class WaveLoader {
    public static double[] waveTable = new double[44100];
    public static double[] waveBuffer = new double[44100];
    public static float[] valueTable = new float[12];
    private static byte[] headerBytes = new byte[2];
    /**
     * Holds the first 20 bytes of a WAV file during loadWav: the RIFF tag at 0, the WAVE tag at 8,
     * the fmt tag at 12 and the fmt chunk size at 16. Bytes 4 to 7 are read but never checked.
     * Because the buffer is static and shared, it is touched only while loadLock is held.
     */
    private static byte[] chunkBytes = new byte[20];
    /**
     * One-permit semaphore that loadIndexTables holds only around its two readCsv calls, so table
     * files are read one call at a time.
     */
    private static Semaphore readLock = new Semaphore(1);
    /**
     * One-permit semaphore taken at the start of loadWav. Every return after the acquire releases
     * it, and any new early return must do the same, or the next loadWav call blocks on acquire
     * forever.
     */
    private static Semaphore loadLock = new Semaphore(1);
    public static ReservedSound[] frames = new ReservedSound[44100];

    /**
     * Each miss counter counts calls that found its bank null (or empty, for the sample methods).
     * When it passes 100000 it resets to 0 and logs one error, so a stream of sample calls with
     * nothing loaded logs once per 100001 calls instead of on every sample.
     */
    private static int odmSampleMisses = 0;
    private static int odmLengthMisses = 0;
    private static int rdmLengthMisses = 0;
    private static int rdmSampleMisses = 0;
    private static int idmLengthMisses = 0;
    private static int idmSampleMisses = 0;
    private static int rndmLengthMisses = 0;
    private static int rndmSampleMisses = 0;
    private static int gdmLengthMisses = 0;
    private static int gdmSampleMisses = 0;
    private static int sdmLengthMisses = 0;
    private static int sdmSampleMisses = 0;
    private static int rightLengthMisses = 0;
    private static int leftLengthMisses = 0;
    private static int rightSampleMisses = 0;
    private static int leftSampleMisses = 0;
    private static int secondSdmLengthMisses = 0;
    private static int secondSdmSampleMisses = 0;
    private static int thirdSdmLengthMisses = 0;
    private static int thirdSdmSampleMisses = 0;
    private static int fourthSdmLengthMisses = 0;
    private static int fourthSdmSampleMisses = 0;
    private static int fifthSdmLengthMisses = 0;
    private static int fifthSdmSampleMisses = 0;

    /**
     * Banks read by the sample and length method pairs below, one pair per field. loadWav returns
     * a new bank rather than storing it, so a caller assigns these fields; until then they are
     * null and the methods return 0.
     */
    public static SoundBank leftData;
    public static SoundBank rightData;
    public static SoundBank odmData;
    public static SoundBank rdmData;
    public static SoundBank idmData;
    public static SoundBank rndmData;
    public static SoundBank gdmData;
    public static SoundBank orData;
    public static SoundBank secondSdmData;
    public static SoundBank thirdSdmData;
    public static SoundBank sdmData;
    public static SoundBank fourthSdmData;
    public static SoundBank fifthSdmData;

    /**
     * These settings are public static fields with no locking; the setters and commit methods
     * below are plain assignments.
     */
    public static boolean enabled;
    public static boolean featureEnabled;
    public static boolean tempoScaled;
    /**
     * Live gain value, written only by commitRate, which copies pendingRate into it.
     */
    public static float masterGain;
    public static float pendingRate;
    /**
     * Live level, written only by commitValue from pendingValue.
     */
    public static float accelLevel;
    public static float pendingValue;
    /**
     * ratioBase and ratioScale are the divisor and the multiplier used by computeRatio; a
     * ratioBase of 0 makes computeRatio return 0.
     */
    public static float ratioBase;
    public static float ratioScale;
    /**
     * Written by updateTempo, which keeps it at 120 or more.
     */
    public static int tempo;
    /**
     * Set by setTempoBase from a float, truncated toward zero, and read by updateTempo.
     */
    public static int tempoBase;

    public static float volumeFactor;
    public static float toneFactor;
    public static float fadeFactor;
    public static float levelO;
    public static float levelR;
    public static float engineLevel;
    public static float smoothThreshold;
    public static float prevSmoothThreshold;
    public static float prevAccelLevel;
    public static float cycleLength;
    public static float prevCycleLength;
    public static float basePhase;
    public static float tableSize;
    public static float tableStep;
    public static float lastTableSize;

    public static boolean twoStroke;
    public static boolean cycleWrapped;
    public static boolean firstActive;
    public static boolean firstPending;
    public static boolean secondActive;
    public static boolean secondPending;
    public static boolean thirdActive;
    public static boolean thirdPending;

    public static int tableOffset;
    public static int waveLength;
    public static int prevTempo;
    public static int cycleCount;
    public static int stepCount;
    public static int rdmSampleCount;
    public static int idmSampleCount;
    public static int rndmSampleCount;
    public static int gdmSampleCount;
    public static int sdmSampleCount;
    public static int or31SampleCount;
    public static int or32SampleCount;
    public static int sdmOutSampleCount;
    public static int sdmQSampleCount;
    public static int sdmRSampleCount;

    /**
     * Each int array here is followed by a count field, the same array-and-length shape that
     * loadIndexTables builds in SegmentData and that clampIndex takes as its values and length
     * arguments.
     */
    public static int[] rpmSlTable;
    public static int rpmSlCount;
    public static int[] accelSlTable;
    public static int accelSlCount;
    public static int[] rpmShTable;
    public static int rpmShCount;
    public static int[] accelShTable;
    public static int accelShCount;
    public static int[] rpmCurveO;
    public static int rpmCurveOCount;
    public static int[] accelCurveO;
    public static int accelCurveOCount;
    public static int[] rpmCurveR;
    public static int rpmCurveRCount;
    public static int[] accelCurveR;
    public static int accelCurveRCount;
    public static int[] rpmCurveI;
    public static int rpmCurveICount;
    public static int[] accelCurveI;
    public static int accelCurveICount;
    public static int[] rpmCurveIdling;
    public static int rpmCurveIdlingCount;
    public static int[] accelCurveIdling;
    public static int accelCurveIdlingCount;
    public static int[] rpmCurveGear;
    public static int rpmCurveGearCount;
    public static int[] accelCurveGear;
    public static int accelCurveGearCount;
    public static int[] rpmCurveRpmLimit;
    public static int rpmCurveRpmLimitCount;
    public static int[] accelCurveRpmLimit;
    public static int accelCurveRpmLimitCount;
    public static int[] accelCiTable;
    public static int accelCiCount;

    /**
     * The cast drops the fraction toward zero: 199.9f becomes 199 and -3.7f becomes -3.
     */
    public static void setTempoBase(float value) {
        tempoBase = (int) value;
    }

    /**
     * The new value is only staged here. accelLevel changes only when commitValue runs.
     */
    public static void setPendingValue(float value) {
        pendingValue = value;
    }

    /**
     * The new rate is only staged here. masterGain changes only when commitRate runs.
     */
    public static void setPendingRate(float value) {
        pendingRate = value;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static void setFeatureEnabled(boolean flag) {
        featureEnabled = flag;
    }

    /**
     * Copies the value staged by setPendingRate into masterGain, so the staged rate takes effect
     * only at the point where this is called.
     */
    public static void commitRate() {
        masterGain = pendingRate;
    }

    /**
     * Counterpart of commitRate for pendingValue and accelLevel.
     */
    public static void commitValue() {
        accelLevel = pendingValue;
    }

    // The tempo never drops below 120.
    public static void updateTempo() {
        if (tempoScaled) {
            // Integer division truncates: a tempoBase of 3000 gives 3000 / 15 + 120 = 320, and 14
            // gives 0 + 120 = 120.
            tempo = tempoBase / 15 + 120;
        } else {
            tempo = tempoBase;
        }
        // Reached in both branches. An unscaled tempoBase of -50 or 90 ends at 120, and a scaled
        // tempoBase of -1 gives -1 / 15 = 0 in Java, so 120 as well.
        if (tempo <= 120) {
            tempo = 120;
        }
    }

    /**
     * Returns ratioScale times (amount / ratioBase), divided by divisor. For example ratioScale 2,
     * ratioBase 4, amount 8 and divisor 0.5 give 2 × 2 / 0.5 = 8.
     */
    public static float computeRatio(float divisor, float amount) {
        float value = 0.0f;
        // A zero ratioBase or a divisor of zero or less makes the method return 0 instead of
        // dividing, so callers get 0 rather than an infinite value.
        if (ratioBase != 0.0f && !(divisor <= 0.0f)) {
            value = ((ratioScale * (amount / ratioBase)) / divisor);
        }
        return value;
    }

    // Moves the value up or down by the step and clamps it to 0..1.
    public static float stepClamped(float value, boolean increase, float step) {
        float result;
        if (!increase) {
            result = value - step;
        } else {
            result = value + step;
        }
        // Increasing 0.95 by 0.1 gives 1.05 and returns 1.0. Decreasing 0.05 by 0.1 gives -0.05
        // and returns 0.0. A result of exactly 0 also returns 0.0.
        return !(result <= 0.0f) ? result >= 1.0f ? 1.0f : result : 0.0f;
    }

    /**
     * Reads values at index and clamps the result into min..max. The index is pulled back to the
     * last element when it is too large, and an index below min reads nothing, so the result
     * starts from 0 and is raised to min. Example with min 0, max 100, values {10, 50, 200} and
     * length 3: index 1 gives 50, index 5 becomes 2 and gives 200, which is cut to 100, and index
     * -1 gives 0.
     */
    public static int clampIndex(int min, int max, int[] values, int length, int index) {
        int result = 0;
        // With length 0 this sets index to -1, so the read below is skipped for any min of 0 or
        // more and the method returns min, or max when max is below 0.
        if (index >= length) {
            index = length - 1;
        }
        // min is used here as the lowest allowed index as well as the lowest allowed result.
        if (min <= index && index < length) {
            result = values[index];
        }
        // The max clamp runs before the min clamp, so when min is greater than max the method
        // returns min.
        if (result > max) {
            result = max;
        }
        return result >= min ? result : min;
    }

    /**
     * Returns the sample at index i from leftData. Indexes past the end wrap around, so the sample
     * data repeats like a loop. With no data loaded, or none in it, it returns silence (0).
     */
    public static float sampleLeft(int i) {
        if (leftData == null || leftData.frameCount == 0) {
            leftSampleMisses += 1;
            if (leftSampleMisses > 100000) {
                leftSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SLIM\n");
            }
            return 0.0f;
        }
        // Wrap the index into the loaded sample count.
        int len = leftLength();
        // Wraps by repeated subtraction, not %: with a length of 1000, an index of 2500 becomes
        // 1500 and then 500, taking two passes. The length is read again on each pass, from the
        // same leftData field.
        while (len <= i) {
            i -= len;
            len = leftLength();
        }
        return leftData.mono16[i];
    }

    /**
     * Returns leftData.frameCount, or 0 with a throttled log when leftData is null. Unlike
     * sampleLeft it does not count an empty bank as a miss, so an empty bank returns 0 without
     * logging.
     */
    public static int leftLength() {
        if (leftData == null) {
            leftLengthMisses += 1;
            if (leftLengthMisses > 100000) {
                leftLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SLDM\n");
            }
            return 0;
        }
        return leftData.frameCount;
    }

    /**
     * Same wrap and silence rules as sampleLeft, over rightData. It reads mono16, so it expects a
     * bank loaded as one channel at 16 bits, the only layout for which createPcmData makes that
     * array.
     */
    public static float sampleRight(int i) {
        if (rightData == null || rightData.frameCount == 0) {
            rightSampleMisses += 1;
            if (rightSampleMisses > 100000) {
                rightSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SHIM\n");
            }
            return 0.0f;
        }
        int len = rightLength();
        while (len <= i) {
            i -= len;
            len = rightLength();
        }
        return rightData.mono16[i];
    }

    /**
     * Length of rightData, with the same null handling as leftLength.
     */
    public static int rightLength() {
        if (rightData == null) {
            rightLengthMisses += 1;
            if (rightLengthMisses > 100000) {
                rightLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SHDM\n");
            }
            return 0;
        }
        return rightData.frameCount;
    }

    /**
     * Same rules as sampleLeft(int): it wraps indexes past the end and returns 0 when odmData is
     * null.
     */
    public static float sampleO(int i) {
        if (odmData == null || odmData.frameCount == 0) {
            odmSampleMisses += 1;
            if (odmSampleMisses > 100000) {
                odmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data ODIM\n");
            }
            return 0.0f;
        }
        int len = odmLength();
        while (len <= i) {
            i -= len;
            len = odmLength();
        }
        return odmData.mono16[i];
    }

    /**
     * Length of odmData used by sampleO to wrap its index; a null bank counts toward
     * odmLengthMisses.
     */
    public static int odmLength() {
        if (odmData == null) {
            odmLengthMisses += 1;
            if (odmLengthMisses > 100000) {
                odmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data ODM\n");
            }
            return 0;
        }
        return odmData.frameCount;
    }

    /**
     * Same wrap and silence rules as sampleLeft, over rdmData, and likewise reads only mono16.
     */
    public static float sampleR(int i) {
        if (rdmData == null || rdmData.frameCount == 0) {
            rdmSampleMisses += 1;
            if (rdmSampleMisses > 100000) {
                rdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RDIM\n");
            }
            return 0.0f;
        }
        int len = rdmLength();
        while (len <= i) {
            i -= len;
            len = rdmLength();
        }
        return rdmData.mono16[i];
    }

    /**
     * Length of rdmData, used by sampleR to wrap indexes.
     */
    public static int rdmLength() {
        if (rdmData == null) {
            rdmLengthMisses += 1;
            if (rdmLengthMisses > 100000) {
                rdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RDM\n");
            }
            return 0;
        }
        return rdmData.frameCount;
    }

    /**
     * Same rules as sampleLeft, over idmData, wrapping with idmLength.
     */
    public static float sampleIdm(int i) {
        if (idmData == null || idmData.frameCount == 0) {
            idmSampleMisses += 1;
            if (idmSampleMisses > 100000) {
                idmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data IDIM\n");
            }
            return 0.0f;
        }
        int len = idmLength();
        while (len <= i) {
            i -= len;
            len = idmLength();
        }
        return idmData.mono16[i];
    }

    /**
     * Length of rndmData, which is the bank read by sampleI, not by sampleIdm.
     */
    public static int rndmLength() {
        if (rndmData == null) {
            rndmLengthMisses += 1;
            if (rndmLengthMisses > 100000) {
                rndmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RNDM\n");
            }
            return 0;
        }
        return rndmData.frameCount;
    }

    /**
     * Reads rndmData and wraps with rndmLength; its misses are counted in rndmSampleMisses.
     */
    public static float sampleI(int i) {
        if (rndmData == null || rndmData.frameCount == 0) {
            rndmSampleMisses += 1;
            if (rndmSampleMisses > 100000) {
                rndmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RNDIM\n");
            }
            return 0.0f;
        }
        int len = rndmLength();
        while (len <= i) {
            i -= len;
            len = rndmLength();
        }
        return rndmData.mono16[i];
    }

    /**
     * Length of gdmData, used by sampleGdm to wrap indexes.
     */
    public static int gdmLength() {
        if (gdmData == null) {
            gdmLengthMisses += 1;
            if (gdmLengthMisses > 100000) {
                gdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data GDM\n");
            }
            return 0;
        }
        return gdmData.frameCount;
    }

    /**
     * Same rules as sampleLeft, over gdmData.
     */
    public static float sampleGdm(int i) {
        if (gdmData == null || gdmData.frameCount == 0) {
            gdmSampleMisses += 1;
            if (gdmSampleMisses > 100000) {
                gdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data GDIM\n");
            }
            return 0.0f;
        }
        int len = gdmLength();
        while (len <= i) {
            i -= len;
            len = gdmLength();
        }
        return gdmData.mono16[i];
    }

    /**
     * Length of sdmData, used by sampleCycle. The same log text is used by the other sdm-bank
     * length methods, so the log line alone does not show which bank was missing.
     */
    public static int sdmLength() {
        if (sdmData == null) {
            sdmLengthMisses += 1;
            if (sdmLengthMisses > 100000) {
                sdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return sdmData.frameCount;
    }

    /**
     * Reads orData and wraps with orLength. Unlike the other sample methods it has no miss counter
     * and logs on every call while orData is null or empty. Because orData is checked first, the
     * orLength calls in the loop do not log.
     */
    public static float sampleOr32(int i) {
        if (orData == null || orData.frameCount == 0) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data OR 3-2\n");
            return 0.0f;
        }
        int len = orLength();
        while (len <= i) {
            i -= len;
            len = orLength();
        }
        return orData.mono16[i];
    }

    /**
     * Length of idmData, used by sampleIdm.
     */
    public static int idmLength() {
        if (idmData == null) {
            idmLengthMisses += 1;
            if (idmLengthMisses > 100000) {
                idmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data IDM\n");
            }
            return 0;
        }
        return idmData.frameCount;
    }

    /**
     * Same rules as sampleLeft, over sdmData, wrapping with sdmLength.
     */
    public static float sampleCycle(int i) {
        if (sdmData == null || sdmData.frameCount == 0) {
            sdmSampleMisses += 1;
            if (sdmSampleMisses > 100000) {
                sdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        int len = sdmLength();
        while (len <= i) {
            i -= len;
            len = sdmLength();
        }
        return sdmData.mono16[i];
    }

    /**
     * Length of fifthSdmData, used by sampleSdmR.
     */
    public static int fifthSdmLength() {
        if (fifthSdmData == null) {
            fifthSdmLengthMisses += 1;
            if (fifthSdmLengthMisses > 100000) {
                fifthSdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return fifthSdmData.frameCount;
    }

    /**
     * Reads secondSdmData and wraps with secondSdmLength. It shares its miss log text with the
     * other sdm-bank sample methods.
     */
    public static float sampleSdmN(int i) {
        if (secondSdmData == null || secondSdmData.frameCount == 0) {
            secondSdmSampleMisses += 1;
            if (secondSdmSampleMisses > 100000) {
                secondSdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        int len = secondSdmLength();
        while (len <= i) {
            i -= len;
            len = secondSdmLength();
        }
        return secondSdmData.mono16[i];
    }

    /**
     * Length of orData. Like sampleOr32, it logs each null call without throttling.
     */
    public static int orLength() {
        if (orData == null) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data OR 3-1\n");
            return 0;
        }
        return orData.frameCount;
    }

    /**
     * Reads thirdSdmData and wraps with thirdSdmLength.
     */
    public static float sampleSdmO(int i) {
        if (thirdSdmData == null || thirdSdmData.frameCount == 0) {
            thirdSdmSampleMisses += 1;
            if (thirdSdmSampleMisses > 100000) {
                thirdSdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        int len = thirdSdmLength();
        while (len <= i) {
            i -= len;
            len = thirdSdmLength();
        }
        return thirdSdmData.mono16[i];
    }

    /**
     * Length of secondSdmData, used by sampleSdmN.
     */
    public static int secondSdmLength() {
        if (secondSdmData == null) {
            secondSdmLengthMisses += 1;
            if (secondSdmLengthMisses > 100000) {
                secondSdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return secondSdmData.frameCount;
    }

    /**
     * Reads fourthSdmData and wraps with fourthSdmLength.
     */
    public static float sampleSdmQ(int i) {
        if (fourthSdmData == null || fourthSdmData.frameCount == 0) {
            fourthSdmSampleMisses += 1;
            if (fourthSdmSampleMisses > 100000) {
                fourthSdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        int len = fourthSdmLength();
        while (len <= i) {
            i -= len;
            len = fourthSdmLength();
        }
        return fourthSdmData.mono16[i];
    }

    /**
     * Length of thirdSdmData, used by sampleSdmO.
     */
    public static int thirdSdmLength() {
        if (thirdSdmData == null) {
            thirdSdmLengthMisses += 1;
            if (thirdSdmLengthMisses > 100000) {
                thirdSdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return thirdSdmData.frameCount;
    }

    /**
     * Reads fifthSdmData and wraps with fifthSdmLength.
     */
    public static float sampleSdmR(int i) {
        if (fifthSdmData == null || fifthSdmData.frameCount == 0) {
            fifthSdmSampleMisses += 1;
            if (fifthSdmSampleMisses > 100000) {
                fifthSdmSampleMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        int len = fifthSdmLength();
        while (len <= i) {
            i -= len;
            len = fifthSdmLength();
        }
        return fifthSdmData.mono16[i];
    }

    /**
     * Length of fourthSdmData, used by sampleSdmQ.
     */
    public static int fourthSdmLength() {
        if (fourthSdmData == null) {
            fourthSdmLengthMisses += 1;
            if (fourthSdmLengthMisses > 100000) {
                fourthSdmLengthMisses = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return fourthSdmData.frameCount;
    }

    /**
     * Parses a RIFF/WAVE file into a new SoundBank, or returns null after logging why. It reads
     * the 20-byte header, the fmt chunk, an optional fact chunk and the data chunk header, then
     * lets createPcmData size the sample array and fills it from the stream. Every multi-byte
     * field is little-endian. The whole parse runs while holding loadLock.
     */
    public static SoundBank loadWav(String path) {
        InputStream inputStream = null;
        int chunkSize = 0;
        short channels = 0;
        int sampleRate = 0;
        short bitsPerSample = 0;
        int dataChunkSize = 0;

        // If the wait is interrupted, the method returns null without holding the lock, so there
        // is nothing to release.
        try {
            loadLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        // The File is kept so that its length can bound the chunk sizes checked below.
        File file = new File(path);
        try {
            inputStream = new FileInputStream(file);

            try {
                // Reads RIFF tag, overall size, WAVE tag, fmt tag and fmt size in one 20-byte
                // read; an IOException here is handled by the outer catch near the end.
                inputStream.read(chunkBytes, 0, 20);
                String riff = null;
                try {
                    // If the charset lookup threw, riff stays null and the equals test below
                    // fails, so the method takes the not-RIFF path and returns null. The WAVE,
                    // fmt, fact and data tags are read the same way.
                    riff = new String(chunkBytes, 0, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                }

                // Tests are ordered RIFF, WAVE, fmt, and each failure closes the stream and
                // releases loadLock before returning null.
                if (!"RIFF".equals(riff)) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s is not RIFF.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                String wave = null;
                try {
                    wave = new String(chunkBytes, 8, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                }

                if (!"WAVE".equals(wave)) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s is not WAVE.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                String fmt = null;
                try {
                    fmt = new String(chunkBytes, 12, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                }

                if (!"fmt ".equals(fmt)) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s fmt not found.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                // Builds the fmt size from bytes 19 down to 16, multiplying by 256 each step, so
                // bytes 10 00 00 00 give 16. The & 0xFF keeps a byte above 127 from being
                // sign-extended into the sum.
                for (int i = 3; i >= 0; i--) {
                    chunkSize = (chunkSize * 256) + (chunkBytes[i + 16] & 0xFF);
                }

                // The fmt chunk must hold at least the 16 bytes read below, and no more than
                // remains after the 20-byte header: a 1000-byte file allows up to 980. A size with
                // its top bit set turns negative in the int and is caught by the < 16 test.
                if (chunkSize < 16 || chunkSize > file.length() - 20) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s fmt size is invalid.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                // Reading the whole chunk moves past any fmt bytes beyond the 16 used, so the next
                // read starts at the following chunk header.
                byte[] fmtData = new byte[chunkSize];
                try {
                    inputStream.read(fmtData, 0, chunkSize);
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e2) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                // The format tag is fmt bytes 0 and 1, low byte first; bytes 01 00 give 1, the
                // only value the check below accepts.
                short formatTag = 0;
                for (int i = 1; i >= 0; i--) {
                    formatTag = (short) ((formatTag * 256) + fmtData[i]);
                }

                if (formatTag != 1) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s is not LinearPCM.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                // Channels come from fmt offsets 2 to 3, the sample rate from 4 to 7 and bits per
                // sample from 14 to 15. Offsets 8 to 13 are skipped, and createPcmData works out
                // the frame size from channels and bits instead. For example, channel bytes 02 00
                // give 2.
                for (int i = 1; i >= 0; i--) {
                    channels = (short) ((channels * 256) + (fmtData[i + 2] & 0xFF));
                }

                for (int i = 3; i >= 0; i--) {
                    sampleRate = (sampleRate * 256) + (fmtData[i + 4] & 0xFF);
                }

                for (int i = 1; i >= 0; i--) {
                    bitsPerSample = (short) ((bitsPerSample * 256) + (fmtData[i + 14] & 0xFF));
                }

                try {
                    // Reads the next chunk's 4-byte tag and 4-byte size into fmtData, used here as
                    // a scratch buffer; it holds at least 16 bytes, so 8 fit.
                    inputStream.read(fmtData, 0, 8);
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e2) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                String factOrData = null;
                try {
                    factOrData = new String(fmtData, 0, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                }

                // A fact chunk is skipped by reading a 4-byte body and then the following 8-byte
                // header. Its size field is not read, so only a 4-byte fact body lines up the next
                // header correctly.
                if ("fact".equals(factOrData)) {
                    try {
                        inputStream.read(fmtData, 0, 4);
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                        try {
                            inputStream.close();
                            loadLock.release();
                            return null;
                        } catch (IOException e2) {
                            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                            loadLock.release();
                            return null;
                        }
                    }

                    try {
                        inputStream.read(fmtData, 0, 8);
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                        try {
                            inputStream.close();
                            loadLock.release();
                            return null;
                        } catch (IOException e2) {
                            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                            loadLock.release();
                            return null;
                        }
                    }
                }

                String dataTag = null;
                try {
                    dataTag = new String(fmtData, 0, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                }

                // Only fmt, an optional fact and then data are accepted in that order; any other
                // chunk at this point, such as a LIST chunk, ends the load with null.
                if (!"data".equals(dataTag)) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s data part not found.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                // The data size is bytes 4 to 7 of the scratch buffer, assembled little-endian as
                // for the fmt size.
                for (int i = 3; i >= 0; i--) {
                    dataChunkSize = (dataChunkSize * 256) + (fmtData[i + 4] & 0xFF);
                }

                // A size with its top bit set reads as negative and is rejected here, and so is a
                // size larger than the whole file.
                if (dataChunkSize < 0 || dataChunkSize > file.length()) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s data size is invalid.\n", new File(path).getName()));
                    try {
                        inputStream.close();
                        loadLock.release();
                        return null;
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                        loadLock.release();
                        return null;
                    }
                }

                // createPcmData returns null for a zero frame size, such as 4 bits per sample (4 /
                // 8 = 0), and for any layout other than 1 or 2 channels at 8 or 16 bits. The
                // stream and lock are then released here.
                SoundBank soundBank = createPcmData(channels, sampleRate, bitsPerSample, dataChunkSize);
                if (soundBank == null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                    }
                    loadLock.release();
                    return null;
                }

                String readStatus = null;
                boolean headerDestroyed = false;
                // The nested tests choose one reader per layout: mono 8-bit, mono 16-bit, stereo
                // 8-bit or stereo 16-bit.
                if (channels != 1 || bitsPerSample != 8) {
                    if (channels != 1 || bitsPerSample != 16) {
                        if (channels != 2 || bitsPerSample != 8) {
                            if (channels != 2 || bitsPerSample != 16) {
                                readStatus = "Header is destroyed.\n";
                                headerDestroyed = true;
                            } else {
                                // Stereo 16-bit frames hold the left sample and then the right
                                // sample, each two bytes low-first. The EnvelopePoint for each
                                // frame is created here because createPcmData only allocated the
                                // array.
                                byte[] sampleBytes = new byte[2];
                                for (int i = 0; i < soundBank.frameCount; i++) {
                                    soundBank.stereo16[i] = new EnvelopePoint();
                                    try {
                                        inputStream.read(sampleBytes, 0, 2);
                                        // Bytes 0x34, 0x12 give 0x1234. The high byte keeps its
                                        // sign through the shift, so 0xFF, 0xFF gives -1, and the
                                        // mask on the low byte keeps a value of 0x80 or more from
                                        // setting the high bits.
                                        soundBank.stereo16[i].left = (short) ((sampleBytes[1] << 8) | (sampleBytes[0] & 0xFF));
                                    } catch (IOException e) {
                                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                                        try {
                                            inputStream.close();
                                            loadLock.release();
                                            return null;
                                        } catch (IOException e2) {
                                            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                                            loadLock.release();
                                            return null;
                                        }
                                    }

                                    try {
                                        inputStream.read(sampleBytes, 0, 2);
                                        soundBank.stereo16[i].right = (short) ((sampleBytes[1] << 8) | (sampleBytes[0] & 0xFF));
                                    } catch (IOException e) {
                                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                                        try {
                                            inputStream.close();
                                            loadLock.release();
                                            return null;
                                        } catch (IOException e2) {
                                            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                                            loadLock.release();
                                            return null;
                                        }
                                    }
                                }
                                readStatus = "read stereo 16\n";
                            }
                        } else {
                            // Stereo 8-bit frames are one byte per channel, left first, each
                            // stored as the raw signed Java byte without conversion.
                            byte[] sampleBytes = new byte[1];
                            for (int i = 0; i < soundBank.frameCount; i++) {
                                soundBank.stereo8[i] = new BytePair();
                                try {
                                    inputStream.read(sampleBytes, 0, 1);
                                    soundBank.stereo8[i].left = sampleBytes[0];
                                } catch (IOException e) {
                                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                                    try {
                                        inputStream.close();
                                        loadLock.release();
                                        return null;
                                    } catch (IOException e2) {
                                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                                        loadLock.release();
                                        return null;
                                    }
                                }

                                try {
                                    inputStream.read(sampleBytes, 0, 1);
                                    soundBank.stereo8[i].right = sampleBytes[0];
                                } catch (IOException e) {
                                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                                    try {
                                        inputStream.close();
                                        loadLock.release();
                                        return null;
                                    } catch (IOException e2) {
                                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                                        loadLock.release();
                                        return null;
                                    }
                                }
                            }
                            readStatus = "read stereo 8\n";
                        }
                    } else {
                        // Mono 16-bit data is read with one call into a buffer of frameCount × 2
                        // bytes, then paired by toShort. With an odd data size the last byte is
                        // left unread: 1001 bytes give 500 frames.
                        byte[] pcmData = new byte[soundBank.frameCount * 2];
                        try {
                            // This branch sets no readStatus, so a mono 16-bit load writes no info
                            // log line.
                            inputStream.read(pcmData, 0, soundBank.frameCount * 2);
                            for (int i = 0; i < soundBank.frameCount; i++) {
                                soundBank.mono16[i] = toShort(pcmData[i * 2], pcmData[(i * 2) + 1]);
                            }
                        } catch (IOException e) {
                            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                            try {
                                inputStream.close();
                                loadLock.release();
                                return null;
                            } catch (IOException e2) {
                                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                                loadLock.release();
                                return null;
                            }
                        }
                    }
                } else {
                    try {
                        // mono8 was sized to dataSize bytes by createPcmData, which equals
                        // frameCount because one channel at 8 bits is one byte per frame.
                        inputStream.read(soundBank.mono8, 0, soundBank.frameCount);
                    } catch (IOException e) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                        try {
                            inputStream.close();
                            loadLock.release();
                            return null;
                        } catch (IOException e2) {
                            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                            loadLock.release();
                            return null;
                        }
                    }
                    readStatus = "read monoral 8\n";
                }

                if (readStatus != null) {
                    Log.i(new Throwable().getStackTrace()[0].getClassName(), readStatus);
                }

                // The stream is closed before loadLock is released. A failed close is only logged,
                // and the bank is still returned.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                }

                if (headerDestroyed) {
                    logRelease(soundBank);
                }

                loadLock.release();
                return soundBank;
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(path).getName()));
                }
                loadLock.release();
                return null;
            }
        } catch (FileNotFoundException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(path).getName()));
            loadLock.release();
            return null;
        }
    }

    /**
     * Logs which layout a bank uses and changes nothing in it. Checks run mono 8, mono 16 and
     * stereo 8 in order, and any other combination is logged as stereo16.
     */
    public static void logRelease(SoundBank soundBank) {
        if (soundBank.channels == 1 && soundBank.bitsPerSample == 8) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release monoral8\n");
            return;
        }
        if (soundBank.channels == 1 && soundBank.bitsPerSample == 16) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release monoral16\n");
        } else if (soundBank.channels == 2 && soundBank.bitsPerSample == 8) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release stereo8\n");
        } else {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release stereo16\n");
        }
    }

    /**
     * Allocates an empty SoundBank for a format and reads nothing. frameCount is dataSize divided
     * by the bytes per frame, rounded down: 2 channels at 16 bits is 4 bytes per frame, so 1000
     * bytes and 1002 bytes both give 250 frames.
     */
    public static SoundBank createPcmData(short channels, int sampleRate, short bitsPerSample, int dataSize) {
        // Integer division per channel: 12 bits gives 1 byte, so 1 channel at 12 bits passes the
        // check below but matches no layout and ends in the null return at the bottom.
        int bytesPerFrame = (bitsPerSample / 8) * channels;
        if (bytesPerFrame <= 0 || dataSize < 0) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "Channelnum or Bit/Sample unknown\n");
            return null;
        }

        SoundBank soundBank = new SoundBank();

        soundBank.channels = channels;
        soundBank.sampleRate = sampleRate;
        soundBank.bitsPerSample = bitsPerSample;
        soundBank.frameCount = dataSize / bytesPerFrame;
        // All four arrays are set to null so that only the one allocated for the matching layout
        // is non-null, whatever SoundBank's constructor sets.
        soundBank.mono8 = null;
        soundBank.mono16 = null;
        soundBank.stereo8 = null;
        soundBank.stereo16 = null;

        if (channels == 1 && bitsPerSample == 8) {
            // Sized by dataSize rather than frameCount; the two are equal at one byte per frame.
            soundBank.mono8 = new byte[dataSize];
            return soundBank;
        }

        if (channels == 1 && bitsPerSample == 16) {
            soundBank.mono16 = new short[soundBank.frameCount];
            return soundBank;
        }

        if (channels == 2 && bitsPerSample == 8) {
            // Only the array itself is allocated here; loadWav makes each element as it reads it.
            soundBank.stereo8 = new BytePair[soundBank.frameCount];
            return soundBank;
        }

        if (channels == 2 && bitsPerSample == 16) {
            soundBank.stereo16 = new EnvelopePoint[soundBank.frameCount];
            return soundBank;
        }

        Log.e(new Throwable().getStackTrace()[0].getClassName(), "Channelnum or Bit/Sample unknown\n");
        return null;
    }

    /**
     * Combines a little-endian byte pair into a signed short, with b0 low and b1 high, both
     * masked. 0x00, 0x80 gives -32768 after the cast, and 0xFF, 0x7F gives 32767.
     */
    public static short toShort(byte b0, byte b1) {
        return (short) ((b1 & 0xFF) << 8 | b0 & 0xFF);
    }

    /**
     * Reads the first column of each CSV as integers into one SegmentData; the files are read
     * under readLock. A null path gives a count of 0 and a null array for that half, and a table
     * that cannot be read gives null.
     */
    public static SegmentData loadIndexTables(String firstPath, String secondPath) {
        try {
            readLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        ArrayList listA = null;
        ArrayList listB = null;
        SegmentData segmentA = new SegmentData();
        if (firstPath != null) {
            listA = readCsv(firstPath);
        }
        if (secondPath != null) {
            listB = readCsv(secondPath);
        }
        // The lock is released before the results are checked, so the null return below leaves it
        // free; it covers only the file reads.
        readLock.release();
        // If either requested file failed, the whole result is null, even when the other table was
        // read.
        if (firstPath != null && listA == null || secondPath != null && listB == null) {
            return null;
        }
        if (firstPath != null) {
            segmentA.firstCount = listA.size();
            segmentA.firstValues = new int[segmentA.firstCount];
            for (int i = 0; i < segmentA.firstCount; i++) {
                // Uses only the first field of each row; readCsv drops rows with no fields, so
                // get(0) exists. A field that is not a plain decimal integer, such as 12.5 or one
                // with a leading space, makes Integer.valueOf throw NumberFormatException out of
                // this method, after readLock has already been released.
                segmentA.firstValues[i] = Integer.valueOf((String) ((ArrayList) listA.get(i)).get(0)).intValue();
            }
        } else {
            segmentA.firstCount = 0;
            segmentA.firstValues = null;
        }
        if (secondPath != null) {
            segmentA.secondCount = listB.size();
            segmentA.secondValues = new int[segmentA.secondCount];
            for (int i = 0; i < segmentA.secondCount; i++) {
                segmentA.secondValues[i] = Integer.valueOf((String) ((ArrayList) listB.get(i)).get(0)).intValue();
            }
        } else {
            segmentA.secondCount = 0;
            segmentA.secondValues = null;
        }
        return segmentA;
    }

    /**
     * Returns one ArrayList of String fields per non-empty line, split on commas after every
     * double quote is removed. It returns null when the file cannot be opened and also when
     * reading fails partway.
     */
    public static ArrayList readCsv(String path) {
        ArrayList rows = new ArrayList();
        File file = new File(path);
        // A missing file is only logged here. The FileReader below then throws
        // FileNotFoundException, and the method returns null.
        if (!file.exists()) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("No data csv : %s\n", new Object[]{path}));
        }
        // Try-with-resources closes the reader on every exit, including the two catch paths.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (;;) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Quotes are removed before splitting, so a quoted field holding a comma, "1,2",
                // becomes two fields, 1 and 2.
                line = line.replace("\"", "");
                ArrayList fields = new ArrayList();
                // StringTokenizer skips empty tokens, so a,,b gives two fields and a line of only
                // commas gives none.
                for (StringTokenizer tokenizer = new StringTokenizer(line, ","); tokenizer.hasMoreTokens(); fields.add(tokenizer.nextToken())) {
                }
                // Blank lines and comma-only lines are dropped, so row i matches the i-th
                // non-empty line rather than line i of the file.
                if (fields.size() > 0) {
                    rows.add(fields);
                }
            }
        } catch (FileNotFoundException e) {
            // Both failure cases end in null; the IOException case sets rows to null and falls
            // through to the return below.
            return null;
        } catch (IOException e2) {
            rows = null;
        }
        return rows;
    }

}
