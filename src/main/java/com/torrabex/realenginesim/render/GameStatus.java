package com.torrabex.realenginesim.render;

/**
 * These are the phases of a race; the renderer updates in every phase except NONE.
 */
public enum GameStatus {
GAME_STATUS_NONE,
GAME_STATUS_WAIT,
GAME_STATUS_PLAY,
GAME_STATUS_END_PROT,
GAME_STATUS_END;
/**
 * How far the time trial car is off its course; the screen shows "Course Out" while this is above
 * zero. Nothing sets it, so it stays 0.
 */
public float courseOut;
}
