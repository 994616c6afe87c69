package com.torrabex.realenginesim.model;

/**
 * The kinds of value a saved record holds.
 */
public enum DataType {
	/**
	 * ordinal() values follow this declaration order.
	 */
	DATA_TYPE_MODEL,
	DATA_TYPE_COMPLETE,
	DATA_TYPE_TIME,
	DATA_TYPE_HIGHSCORE,
	DATA_TYPE_REMRANGE
}
