package com.torrabex.engine.rpmi;

import android.util.Log;

import com.torrabex.audio.core.WaveLoader;

public class GainLookupI {
    private static int rpmMisses = 0;
    private static int accelMisses = 0;

    public static float gain() {
        // Curve index is tempo / 20 with integer division, so tempo 3010 gives index 150;
        // clampIndex receives the bounds 0 and 100.
        int indexRpm = WaveLoader.tempo / 20;
        int indexAccel = (int) WaveLoader.accelLevel;

        float rpm = lookupRpm(indexRpm);
        float accel = lookupAccel(indexAccel);

        // only the rpm curve scales this channel
        return (float) (rpm * 1.0F / 100.0);
    }

    public static int lookupRpm(int index) {
        int result = 0;
        // A missing curve yields 0, silencing the channel; a log line is written once the miss
        // count passes 100000, then the count restarts.
        if (WaveLoader.rpmCurveI == null) {
            rpmMisses++;
            if (rpmMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data RPM I 3-1\n");
                rpmMisses = 0;
            }
        } else {
            result = WaveLoader.clampIndex(0, 100, WaveLoader.rpmCurveI, WaveLoader.rpmCurveICount, index);
        }
        return result;
    }

    public static int lookupAccel(int index) {
        int result = 0;
        if (WaveLoader.accelCurveI != null) {
            result = WaveLoader.clampIndex(0, 100, WaveLoader.accelCurveI, WaveLoader.accelCurveICount, index);
        }
        return result;
    }
}
