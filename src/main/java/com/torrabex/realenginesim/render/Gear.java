/*
 * Selects which of two shift images a Button shows.
 */
package com.torrabex.realenginesim.render;

public enum Gear {
	ShiftUp,
	ShiftDown
	}
