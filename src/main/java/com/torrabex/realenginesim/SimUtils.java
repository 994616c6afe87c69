package com.torrabex.realenginesim;

import android.content.Context;

import com.torrabex.realenginesim.audio.RaceRecords;

import java.util.Locale;

public class SimUtils {
	
	public static Context appContext;
	
	/**
	 * reverse kph to Needle pt Y (canvas coordinate)
	 * @param kph - kilometer per hour
	 * @return canvas Y coordinate to draw needle
	 */
	public static float getGaugeY(float kph) {
		// A 160 pixel scale spans 0 to 400 kph and rises from y=237. Example: 200 kph gives 237 -
		// 80 = 157.
		return 237.0f - kph/400.0f * 160.0f;
	} // getGaugeY
	
	/**
	 * reverse get needle Y for car images
	 * @param kph - kilometer per hour
	 * @return car Y coordinate
	 */
	public static float getGaugeYOffset(float kph) {
		// The same scale as getGaugeY, drawn 10 pixels higher. Example: 400 kph gives 67.
		return 227.0f - kph/400.0f * 160.0f;
	} // getGaugeYOffset
	
	public static int toGaugePercent (int longG) {
		// Maps the range 18 to 82 onto 0 to 100 percent, with no clamping. Example: 50 gives 50;
		// 10 gives -12.
		return (int) ((longG - 18) * 100/64.0f);
	} // toGaugePercent

	public static boolean isJapaneseLocale() {
		// Matches only the bare "ja" or "ja_JP" locale strings, so any locale with a variant or
		// script returns false.
		String lan = Locale.getDefault().toString();
		if (lan.equals(Locale.JAPANESE.toString()) || lan.equals(Locale.JAPAN.toString()))
			return true;
		return false;
	} // isJapaneseLocale
	
	/**
	 * Different car image has different scaling factor.
	 * @return car dependent scale factor.
	 */
	public static float getCarScale() {
		float sf = 0.829f;
		// A car model without a case here falls to the default scale of 1.0.
		switch (RaceRecords.getInstance().carModel) {
		case CAR_MODEL_AVENTADOR:
			sf = 0.825f;
			break;
		case CAR_MODEL_MINI:
			sf = 0.9f;
			break;
		case CAR_MODEL_MUSTANG:
			sf = 0.9f;
			break;
		case CAR_MODEL_SOFTAILFLS:
			sf = 0.9f;
			break;
		case CAR_MODEL_F1:
		case CAR_MODEL_F430:
		case CAR_MODEL_LFA:
		case CAR_MODEL_YZFR1:
			sf = 0.829f;
			break;
		default: 
			sf = 1.0f;
			break;
		}
		return sf;
	} // getCarScale
	
	
	/**
	 * @param longG longitudinal acceleration
	 * @return true if legitimate, false otherwise
	 */
	public static boolean isWithinLimit(float longG) {
		return longG >= -600.0f && longG <= 600.0f;
	} // isWithinLimit
	
} // SimUtils
