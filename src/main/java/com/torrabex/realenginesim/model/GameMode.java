package com.torrabex.realenginesim.model;

/**
 * The game mode a record or a course belongs to. CHIKENRACE is spelt as its callers write it.
 */
public enum GameMode {
	/**
	 * ordinal() values follow this declaration order.
	 */
	GAME_MODE_FREE,
	GAME_MODE_PRACTICE,
	GAME_MODE_TRACE,
	GAME_MODE_TIMETRIAL,
	GAME_MODE_CHIKENRACE
}
