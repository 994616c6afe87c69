/*
 * Returns the acceleration value from the shared ACCEL CI table held by WaveLoader, or 0 while
 * that table is null, logging once per 100001 misses.
 */
package com.torrabex.audio.accel;

import android.util.Log;

import com.torrabex.audio.core.WaveLoader;

public class AccelTable {

    private static int missCount = 0;

    public static int currentAccel() {
        // The float accelLevel is truncated toward zero, so 3.9 passes 3.
        return lookupAccel((int)WaveLoader.accelLevel);
    }

    public static int lookupAccel(int val) {

        int result = 0;

        if(WaveLoader.accelCiTable == null) {
            missCount++;
            if(missCount > 100000) {
                StackTraceElement[] stackElem = new Throwable().getStackTrace();
                Log.i(stackElem[0].getClassName(), "No data ACCEL CI 3-2\n");
                missCount = 0;
            }
            return 0;
        }

        result = WaveLoader.clampIndex(0, 100, WaveLoader.accelCiTable, WaveLoader.accelCiCount, val);

        return result;
    }
}
