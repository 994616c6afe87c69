/*
 * Computes the R channel gain as the product of an rpm curve value indexed by tempo / 20 and an
 * acceleration curve value indexed by the truncated acceleration level, divided by 10000.
 */
package com.torrabex.engine.rpmr;

import android.util.Log;

import com.torrabex.audio.core.WaveLoader;

public class GainLookupR {
    private static int rpmMisses = 0;
    private static int accelMisses = 0;

    public static float gain() {
        int indexRpm = WaveLoader.tempo / 20;
        int indexAccel = (int) WaveLoader.accelLevel;

        float rpm = lookupRpm(indexRpm);
        float accel = lookupAccel(indexAccel);

        // With curve values 100 and 50 the gain is 0.5; a missing curve gives 0 and mutes the
        // channel.
        return (float) ((rpm * accel) / 10000.0);
    }

    public static int lookupRpm(int index) {
        int result = 0;
        if (WaveLoader.rpmCurveR == null) {
            rpmMisses++;
            // Each missing curve has its own counter, logging once after more than 100000 misses.
            if (rpmMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data RPM R 3-1\n");
                rpmMisses = 0;
            }
        } else {
            result = WaveLoader.clampIndex(0, 100, WaveLoader.rpmCurveR, WaveLoader.rpmCurveRCount, index);
        }
        return result;
    }

    public static int lookupAccel(int index) {
        int result = 0;
        if (WaveLoader.accelCurveR == null) {
            accelMisses++;
            if (accelMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data ACCEL R 3-2\n");
                accelMisses = 0;
            }
        } else {
            result = WaveLoader.clampIndex(0, 100, WaveLoader.accelCurveR, WaveLoader.accelCurveRCount, index);
        }
        return result;
    }
}
