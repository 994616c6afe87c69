package com.torrabex.realenginesim.render2;

/**
 * Kinds of course markers: NAVI and NAVI03 are navigation points (NAVI03 also brakes the car),
 * POINTBLUE is a time trial point and POINTORAGE a point of the other modes.
 */
public enum MarkerType {
	/**
	 * Only the two POINT kinds count into the records in Marker.checkHit.
	 */
	NAVI,
	NAVI03,
	POINTBLUE,
	POINTORAGE
}
