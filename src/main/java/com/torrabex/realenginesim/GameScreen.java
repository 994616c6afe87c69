/*
 * Names five game screens as plain constants with no data or behaviour.
 */
package com.torrabex.realenginesim;

public enum GameScreen {
	PRACTICE,
	TRACE,
	FREERUN,
	CHIKENRACE,
	TIMETRIAL,
}
