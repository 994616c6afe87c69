package com.torrabex.realenginesim.model;

/**
 * The driver's input for one frame: throttle, brake and clutch in percent, a gear step (1 up, -1
 * down, 0 none) and whether the clutch is automatic.
 */
public class ResultStats {
	public int throttle;
	public int brake;
	public int clutch;
	public int gearStep;
	public boolean automaticClutch;

	/**
	 * Back to no input: zero pedals, no gear step, manual clutch.
	 */
	public static void reset(ResultStats stats) {
		stats.throttle = 0;
		stats.brake = 0;
		stats.clutch = 0;
		stats.gearStep = 0;
		stats.automaticClutch = false;
	}
}
