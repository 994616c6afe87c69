package com.torrabex.vehicle;

/**
 * 車種
 */
public enum VehicleType {

	/** 車種のNONE */
	VEHICLE_TYPE_NONE,
	
	/** 車種1 */
	VEHICLE_TYPE_01,
	
	/** 車種2 */
	VEHICLE_TYPE_02,
	
	/** 車種3 */
	VEHICLE_TYPE_03,
	
	/** 車種4 */
	VEHICLE_TYPE_04,
	
	/** 車種5 */
	VEHICLE_TYPE_05,
	
	/** 車種6 */
	VEHICLE_TYPE_06,
	
	/** 車種7 */
	VEHICLE_TYPE_07,
	
	/** 車種8 */
	VEHICLE_TYPE_08,
	
	/** 車種9 */
	VEHICLE_TYPE_09,
	
	/** 車種10 */
	VEHICLE_TYPE_10,
	
	/** 車種11 */
	VEHICLE_TYPE_11,
	
	/** 車種12 */
	VEHICLE_TYPE_12,
	
	/** 車種のEND */
	VEHICLE_TYPE_END
}
