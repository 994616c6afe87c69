package com.torrabex.realenginesim;

/**
 * One row of a level list: a stage title with its recorded car, time, completion and score. The
 * titles "Practice", "Beginner" and "Expert" with empty fields are section headlines.
 */
public class LevelItem {
	public String title;
	public String car;
	public String time;
	public String complete;
	public String score;

	/**
	 * Every field is display text, and nothing is parsed or checked here.
	 */
	public LevelItem(String title, String car, String time, String complete,
			String score) {
		this.title = title;
		this.car = car;
		this.time = time;
		this.complete = complete;
		this.score = score;
	}
}
