package com.torrabex.realenginesim.render;

/**
 * These are the planes addBox can draw a quad on; TYPE_YZ_45 is the YZ plane turned 45 degrees.
 */
public enum PlaneType {
			TYPE_XY,				//XY Plane
			TYPE_XZ,				//XZ Plane
			TYPE_YZ,				//YZ Plane
			TYPE_YZ_45				//YZ (rotate 45 ) Plane
	}
