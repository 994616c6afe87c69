/*
 * Maps the current tempo and acceleration level to a 0..1 multiplier taken from the rpm-limit
 * curves, which GainAdvancer folds into the amplitude of its Or32 mix. Each level is looked up on
 * its own curve, and the two levels are multiplied.
 */
package com.torrabex.sound.gain;

import android.util.Log;

import com.torrabex.audio.core.WaveLoader;

public class GainSensor {

	/**
	 * Counts calls made while the RPM curve is null. It is reset only after logging, so one log
	 * line is written per 100001 such calls.
	 */
	private static int rpmNoDataCount = 0;
	private static int accelNoDataCount = 0;

	/*
	 * Product of the RPM and acceleration levels, scaled to 0..1
	 */
	public static float combinedLevel() {
		// One RPM curve slot spans 20 tempo units, so tempo 1250 gives index 62. The acceleration
		// index is the level truncated toward zero.
		int indexRpm = WaveLoader.tempo/20;
		int indexAccel = ((int) WaveLoader.accelLevel);
		int rpm = rpmLevel(indexRpm);
		int accel = accelLevel(indexAccel);
		// The int product is divided by a double, so nothing is truncated: rpm 50 and accel 80
		// give 0.4. If either curve is null, its level stays 0 and the result is 0.
		return (float) (rpm * accel / 10000.0); 
	}
	
	public static int rpmLevel(int index) {
		int result = 0;
		if (WaveLoader.rpmCurveRpmLimit == null) {
			rpmNoDataCount = rpmNoDataCount + 1;
			if(rpmNoDataCount > 100000) {
				Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data RPM I 3-1\n");
				rpmNoDataCount = 0;
			}
		} else {
			result = WaveLoader.clampIndex(0,100, WaveLoader.rpmCurveRpmLimit, WaveLoader.rpmCurveRpmLimitCount, index);
		}
		return result;
	}
	
	public static int accelLevel(int index) {
		int result = 0;
		if (WaveLoader.accelCurveRpmLimit == null) {
			accelNoDataCount = accelNoDataCount + 1;
			if(accelNoDataCount > 100000) {
				Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data ACCEL I 3-2\n");
				accelNoDataCount = 0;
			}
		} else {
			result = WaveLoader.clampIndex(0,100, WaveLoader.accelCurveRpmLimit, WaveLoader.accelCurveRpmLimitCount, index);
		}
		return result;
	}
}
