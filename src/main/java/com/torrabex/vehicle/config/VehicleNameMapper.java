/*
 * Converts between vehicle identifiers and the strings used as sound data directory names.
 * parseVehicleType maps a name to a VehicleType, vehicleTypeToString does the reverse, and
 * carModelToString maps a CarModel to a longer name with a model suffix. All three are static and
 * keep no state. Apart from the NONE and END names, the strings from carModelToString carry that
 * suffix, so parseVehicleType does not map them back to a matching type.
 */
package com.torrabex.vehicle.config;

import android.util.Log;

import com.torrabex.vehicle.VehicleType;

/**
 * Enum mapper class.
 */
public class VehicleNameMapper
{

	/**
	 * Parses a string for vehicle type. \param str: String to parse. A vehicle type
	 */
	public static VehicleType parseVehicleType(String str)
	{
		//	車種

		VehicleType cType = VehicleType.VEHICLE_TYPE_NONE;

		// Matching is exact and case-sensitive. With the literal on the left, a null str falls
		// through to the VEHICLE_TYPE_NONE default instead of throwing, and unknown text such as
		// "vehicle_type_01" also gives NONE.
		if ("Vehicle_Type_NONE".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_NONE;
		}
		else if ("Vehicle_Type_01".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_01;
		}
		else if ("Vehicle_Type_02".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_02;
		}
		else if ("Vehicle_Type_03".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_03;
		}
		else if ("Vehicle_Type_04".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_04;
		}
		else if ("Vehicle_Type_05".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_05;
		}
		else if ("Vehicle_Type_06".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_06;
		}
		else if ("Vehicle_Type_07".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_07;
		}
		else if ("Vehicle_Type_08".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_08;
		}
		else if ("Vehicle_Type_09".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_09;
		}
		else if ("Vehicle_Type_10".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_10;
		}
		else if ("Vehicle_Type_11".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_11;
		}
		else if ("Vehicle_Type_12".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_12;
		}
		else if ("Vehicle_Type_END".equals(str))
		{
			cType = VehicleType.VEHICLE_TYPE_END;
		}

		return cType;

	}	//	 parseVehicleType(...)

	/**
	 * Convert the vehicle type value to the string corresponding to the data directory of sound data. \param cType: Vehicle type. A vehicle data directory
	 * name
	 */
	public static String vehicleTypeToString(VehicleType cType)
	{
		// Each case returns exactly the string that parseVehicleType accepts, so
		// parseVehicleType(vehicleTypeToString(t)) returns t for every listed constant. A constant
		// without a case leaves ret null, and a null cType throws NullPointerException at the
		// switch.
		String ret = null;
		switch (cType)
		{
			case VEHICLE_TYPE_NONE:
				ret = "Vehicle_Type_NONE";
				break;

			case VEHICLE_TYPE_01:
				ret = "Vehicle_Type_01";
				break;

			case VEHICLE_TYPE_02:
				ret = "Vehicle_Type_02";
				break;

			case VEHICLE_TYPE_03:
				ret = "Vehicle_Type_03";
				break;

			case VEHICLE_TYPE_04:
				ret = "Vehicle_Type_04";
				break;

			case VEHICLE_TYPE_05:
				ret = "Vehicle_Type_05";
				break;

			case VEHICLE_TYPE_06:
				ret = "Vehicle_Type_06";
				break;

			case VEHICLE_TYPE_07:
				ret = "Vehicle_Type_07";
				break;

			case VEHICLE_TYPE_08:
				ret = "Vehicle_Type_08";
				break;

			case VEHICLE_TYPE_09:
				ret = "Vehicle_Type_09";
				break;

			case VEHICLE_TYPE_10:
				ret = "Vehicle_Type_10";
				break;

			case VEHICLE_TYPE_11:
				ret = "Vehicle_Type_11";
				break;

			case VEHICLE_TYPE_12:
				ret = "Vehicle_Type_12";
				break;

			case VEHICLE_TYPE_END:
				ret = "Vehicle_Type_END";
				break;
		}	//	switch(cType)

		return ret;

	}	//	 vehicleTypeToString()

	/**
	 * Convert vehicle model values to sound data data directory. \param cCarModel: Vehicle model. A vehicle data directory name
	 */
	public static String carModelToString(CarModel cCarModel)
	{
		// The two-digit number in each name equals the constant's ordinal; for example,
		// CAR_MODEL_GTR has ordinal 9 and gives "Vehicle_Type_09_GTR".
		String ret = null;

		switch (cCarModel)
		{
			case CAR_MODEL_NOTHING:
				ret = "Vehicle_Type_NONE";
				break;

			case CAR_MODEL_MINI:
				ret = "Vehicle_Type_01_MINI";
				break;

			case CAR_MODEL_YZFR1:
				ret = "Vehicle_Type_02_YZFR1";
				break;

			case CAR_MODEL_F430:
				ret = "Vehicle_Type_03_F430";
				break;

			case CAR_MODEL_F1:
				ret = "Vehicle_Type_04_F1";
				break;

			case CAR_MODEL_LFA:
				ret = "Vehicle_Type_05_LFA";
				break;

			case CAR_MODEL_AVENTADOR:
				ret = "Vehicle_Type_06_AVENTADOR";
				break;

			case CAR_MODEL_MUSTANG:
				ret = "Vehicle_Type_07_MUSTANG";
				break;

			case CAR_MODEL_SOFTAILFLS:
				ret = "Vehicle_Type_08_SOFTAILFLS";
				break;

			case CAR_MODEL_GTR:
				ret = "Vehicle_Type_09_GTR";
				break;

			case CAR_MODEL_RX8:
				ret = "Vehicle_Type_10_RX8";
				break;

			case CAR_MODEL_YZ250F:
				ret = "Vehicle_Type_11_YZ250F";
				break;

			case CAR_MODEL_R580:
				ret = "Vehicle_Type_12_R580";
				break;

			case CAR_MODEL_END:
				ret = "Vehicle_Type_END";
				break;

			default:
				// No current CarModel constant reaches this branch, since each one has a case
				// above; a constant without a case would be logged by its ordinal and yield null.
				Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("Not Type cType %d\n", cCarModel.ordinal()));	//	cCarModel.ordinal()で数字を取得可能
				break;
		}	//	switch(cCarModel)

		return ret;

	}	//	 carModelToString()

}	//	 VehicleNameMapper
