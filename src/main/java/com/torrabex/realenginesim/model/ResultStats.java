package com.torrabex.realenginesim.model;

/**
 * The driver's input for one frame: throttle (score), brake (time) and clutch (hits) in percent, a
 * gear step (remaining: 1 up, -1 down, 0 none) and whether the clutch is automatic (finished).
 */
public class ResultStats {
	public int score;
	public int time;
	public int hits;
	public int remaining;
	public boolean finished;

	public static void reset(ResultStats stats) {
		stats.score = 0;
		stats.time = 0;
		stats.hits = 0;
		stats.remaining = 0;
		stats.finished = false;
	}
}
