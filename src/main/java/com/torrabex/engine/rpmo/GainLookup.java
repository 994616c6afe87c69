/*
 * Derives the O channel gain from two WaveLoader curves, one indexed by tempo and one by
 * acceleration level, and multiplies them. Each lookup returns 0 when its curve is absent, which
 * mutes the product.
 */
package com.torrabex.engine.rpmo;

import android.util.Log;

import com.torrabex.audio.core.WaveLoader;

public class GainLookup {
    private static int rpmMisses = 0;
    private static int accelMisses = 0;

    public static float gain() {
        // tempo / 20 truncates, so tempo 2000 reads index 100; acceleration is truncated to int.
        int indexRpmO = WaveLoader.tempo / 20;
        int indexAccelO = (int) WaveLoader.accelLevel;

        float rpm = lookupRpm(indexRpmO);
        float accel = lookupAccel(indexAccelO);

        // The product is divided by 10000, so curve values 50 and 80 give 0.4 and two values of
        // 100 give 1.
        return (float) ((rpm * accel) / 10000.0);
    }

    public static int lookupRpm(int index) {
        int result = 0;
        if (WaveLoader.rpmCurveO == null) {
            rpmMisses++;
            // Logging is throttled: one line after more than 100000 misses, then the counter
            // restarts.
            if (rpmMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data RPM O 2-1\n");
                rpmMisses = 0;
            }
        } else {
            result = WaveLoader.clampIndex(0, 100, WaveLoader.rpmCurveO, WaveLoader.rpmCurveOCount, index);
        }
        return result;
    }

    public static int lookupAccel(int index) {
        int result = 0;
        if (WaveLoader.accelCurveO == null) {
            accelMisses++;
            if (accelMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data ACCEL O 2-2\n");
                accelMisses = 0;
            }
        } else {
            result = WaveLoader.clampIndex(0, 100, WaveLoader.accelCurveO, WaveLoader.accelCurveOCount, index);
        }
        return result;
    }
}
