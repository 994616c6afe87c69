/*
 * Enumerates the vehicle models, bracketed by NOTHING and END entries, that VehicleNameMapper
 * turns into sound data directory names.
 */
package com.torrabex.vehicle.config;

/**
 * Car model.
 */
public enum CarModel
{
	CAR_MODEL_NOTHING,
	CAR_MODEL_MINI,
	CAR_MODEL_YZFR1,	
	CAR_MODEL_F430,
	CAR_MODEL_F1,
	CAR_MODEL_LFA,
	CAR_MODEL_AVENTADOR,
	CAR_MODEL_MUSTANG,
	CAR_MODEL_SOFTAILFLS,
	CAR_MODEL_GTR,
	CAR_MODEL_RX8,
	CAR_MODEL_YZ250F,
	CAR_MODEL_R580,
	CAR_MODEL_END
}
