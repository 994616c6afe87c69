package com.torrabex.realenginesim.render;

/**
 * These are the phases of a race; the renderer updates in every phase except NONE.
 */
public enum GameStatus {
GAME_STATUS_NONE,
GAME_STATUS_WAIT,
GAME_STATUS_PLAY,
GAME_STATUS_END_PROT,
GAME_STATUS_END
}
