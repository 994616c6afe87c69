/*
 * Computes two gains, SL and SH, for the tone renderer. Each gain is an RPM-table percentage times
 * an acceleration-table percentage from WaveLoader's shared tables, divided by 10000, so 100 and
 * 100 give 1.0. The RPM value is WaveLoader.tempo divided by 20 with integer division, and the
 * acceleration value is accelLevel truncated. A lookup returns 0 while its table is null, which
 * makes that whole gain 0, and its miss counter writes one log line per 100001 misses.
 */
package com.torrabex.audio.accel;

import android.util.Log;

import com.torrabex.audio.core.WaveLoader;

public class RpmAccelTables {

    private static int slAccelMisses = 0;
    private static int shAccelMisses = 0;
    private static int shRpmMisses = 0;
    private static int slRpmMisses = 0;
    private static int unusedMisses = 0;

    public static float computeSlGain() {

        // Integer division truncates: tempo 1250 gives 62, and so does 1259.
        int val = WaveLoader.tempo / 20;

        int accelIndex = (int)WaveLoader.accelLevel;

        int rpmPercent = lookupRpmSl(val);
        int accelPercent = lookupAccelSl(accelIndex);

        // The cast to float comes before the multiply, so nothing is truncated. For example, 80
        // percent RPM and 50 percent acceleration give 80 * 50 / 10000 = 0.4.
        float slGain = (float)rpmPercent * accelPercent / 10000.0f;

        return slGain;
    }

    /**
     * Passes val with 0 and 100, the table and its entry count to WaveLoader.clampIndex and
     * returns its result unchanged.
     */
    public static int lookupRpmSl(int val) {

        int result = 0;

        // A miss count is not reset when a lookup succeeds, so the log line comes after 100001
        // misses in total, not 100001 in a row.
        if(WaveLoader.rpmSlTable == null) {
            slAccelMisses++;
            if(slAccelMisses > 100000) {
                StackTraceElement[] stackElem = new Throwable().getStackTrace();
                Log.i(stackElem[0].getClassName(), "No data RPM SL 1-1\n");
                slAccelMisses = 0;
            }
            return 0;
        }

        result = WaveLoader.clampIndex(0, 100, WaveLoader.rpmSlTable, WaveLoader.rpmSlCount, val);

        return result;
    }

    /**
     * Same as computeSlGain but with the SH tables, so the two gains follow the same tempo and
     * acceleration inputs.
     */
    public static float computeShGain() {

        int val = WaveLoader.tempo / 20;

        int accelIndex = (int)WaveLoader.accelLevel;

        int rpmPercent = lookupRpmSh(val);
        int accelPercent = lookupAccelSh(accelIndex);

        float shGain = (float)rpmPercent * accelPercent / 10000.0f;

        return shGain;
    }

    public static int lookupAccelSl(int val) {

        int result = 0;

        if(WaveLoader.accelSlTable == null) {
            shAccelMisses++;
            if(shAccelMisses > 100000) {
                StackTraceElement[] stackElem = new Throwable().getStackTrace();
                Log.i(stackElem[0].getClassName(), "No data ACCEL SL 1-2\n");
                shAccelMisses = 0;
            }
            return 0;
        }

        result = WaveLoader.clampIndex(0, 100, WaveLoader.accelSlTable, WaveLoader.accelSlCount, val);

        return result;
    }

    public static int lookupRpmSh(int val) {

        int result = 0;

        if(WaveLoader.rpmShTable == null) {
            shRpmMisses++;
            if(shRpmMisses > 100000) {
                StackTraceElement[] stackElem = new Throwable().getStackTrace();
                Log.i(stackElem[0].getClassName(), "No data RPM SH 1-1\n");
                shRpmMisses = 0;
            }
            return 0;
        }

        result = WaveLoader.clampIndex(0, 100, WaveLoader.rpmShTable, WaveLoader.rpmShCount, val);

        return result;
    }

    public static int lookupAccelSh(int val) {

        int result = 0;

        if(WaveLoader.accelShTable == null) {
            slRpmMisses++;
            if(slRpmMisses > 100000) {
                StackTraceElement[] stackElem = new Throwable().getStackTrace();
                Log.i(stackElem[0].getClassName(), "No data ACCEL SL 1-2\n");
                slRpmMisses = 0;
            }
            return 0;
        }

        result = WaveLoader.clampIndex(0, 100, WaveLoader.accelShTable, WaveLoader.accelShCount, val);

        return result;
    }

}
