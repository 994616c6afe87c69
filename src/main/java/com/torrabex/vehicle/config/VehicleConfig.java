/*
 * Holds one vehicle's sound settings, filled from two CSV tables read with WaveLoader.readCsv: a
 * status table of vehicle type, cylinder settings, volume coefficients and exhaust lists, and a
 * sound file table of file name lists and volume curves. loadFromEntities reads both tables,
 * returns null without writing any field if either is null or empty, then applies the status table
 * before the sound file table. Each apply method matches row i to the i-th constant of its enum,
 * VehicleStatus or SoundFileKey, so each CSV's row order must follow that enum's declaration
 * order.
 */
package com.torrabex.vehicle.config;

import android.util.Log;

import com.torrabex.vehicle.VehicleType;
import com.torrabex.audio.core.WaveLoader;

import java.util.ArrayList;

/**
 * Vehicle config.
 * Each engine sound is managed separately, such as a unique value.
 */
public class VehicleConfig
{
	/**
	 * Sound Names.
	 */
	public ArrayList<String> singleLowSoundNames = null;		//	RPM単独の低い音のファイルリスト
	/**
	 * Each sound name list, singleLowSoundNames above included, is null until applySoundFiles
	 * stores the matching row of the sound file table; none of them comes from the status table.
	 */
	public ArrayList<String> singleHiSoundNames = null;		//	RPM単独の高い音のファイルリスト
	public ArrayList<String> randomSoundNames = null;			//	ランダム発生する音のファイルリスト
	public ArrayList<String> roadNoiseSoundNames = null;		//	ロードノイズのファイルリスト
	public ArrayList<String> starterSoundNames = null;		//	スターターの音のファイルリスト
	public ArrayList<String> squealSoundNames = null;			//	悲鳴のような音のファイルリスト
	public ArrayList<String> idlingSoundNames = null;			//	アイドリング時の「ぷすぷす」音のファイルリスト
	public ArrayList<String> gearSoundNames = null;			//	ギア回転音のファイルリスト
	public ArrayList<String> shiftSoundNames = null;			//	シフトアップ時の音のファイルリスト
	public ArrayList<String> rpmLimitSoundNames = null;		//	RPMリミット時の音のファイルリスト
	public ArrayList<String> gravelSoundNames = null;			//	砂利を走行するときの音
	public ArrayList<String> airBrakeSoundNames = null;		//	大型車のエアーブレーキ音

	//	オーダ音に関する設定
	public ArrayList<String> orderSoundPressure = null;		//	加速度に対するオーダ音のボリューム

	//	エンジン音サイクル設定値＋α
	public ArrayList cylinderVolumeCoefficients;		//	各気筒の音量調整
	/**
	 * applyVehicleStatus sets this to null whenever a clank angle row is applied, and no code in
	 * this class gives it a list.
	 */
	public ArrayList<String> clankAnglesBackup;		//	クランク角度をセットしなおす時のバックアップ
	/**
	 * The raw list fields in this group, like orderSoundPressure and cylinderVolumeCoefficients
	 * above, hold a status row as read, with its cells left unparsed.
	 */
	public ArrayList cylinderSwitch;					//	各気筒の音有効化
	/**
	 * cylinderStroke and cylinderNum keep their default 0 unless the status table reaches their
	 * rows; each is the row's first cell read by Integer.valueOf.
	 */
	public int cylinderStroke;						//	エンジン行程
	public int cylinderNum;							//	シリンダー数
	public ArrayList clankAngles;						//	点火順のクランク角度
	public ArrayList<String> clankAnglesRandom;		//	クランク角度に付加するランダム成分

	//	音量設定
	public float singleLowVolumeCoefficient;
	/**
	 * Each coefficient, singleLowVolumeCoefficient above included, is the first cell of its status
	 * row read by Float.valueOf, and stays 0.0f if the table is too short to reach that row.
	 */
	public float singleHiVolumeCoefficient;
	public float orderVolumeCoefficient;
	public float randomVolumeCoefficient;
	public float idlingVolumeCoefficient;
	public float roadNoiseVolumeCoefficient;
	public float starterVolumeCoefficient;
	public float gearVolumeCoefficient;
	public float shiftVolumeCoefficient;
	public float rpmLimitVolumeCoefficient;
	public float squealVolumeCoefficient;
	public float gravelVolumeCoefficient;
	public float airBrakeVolumeCoefficient;

	//	音量カーブ
	public ArrayList singleLowAccelVolumeCurves;
	/**
	 * These curve lists, along with cintervalCurves and flictRpmCurves below, are set by
	 * applySoundFiles from the sound file table, not by applyVehicleStatus.
	 */
	public ArrayList singleLowRpmVolumeCurves;

	public ArrayList singleHiAccelVolumeCurves;
	public ArrayList singleHiRpmVolumeCurves;

	public ArrayList orderAccelVolumeCurves;
	public ArrayList orderRpmVolumeCurves;

	public ArrayList randomAccelVolumeCurves;
	public ArrayList randomRpmVolumeCurves;

	public ArrayList roadNoiseSpeedVolumeCurves;

	public ArrayList idlingAccelVolumeCurves;
	public ArrayList idlingRpmVolumeCurves;

	public ArrayList gearAccelVolumeCurves;
	public ArrayList gearRpmVolumeCurves;

	public ArrayList rpmLimitAccelVolumeCurves;
	public ArrayList rpmLimitRpmVolumeCurves;

	public ArrayList cintervalCurves;
	public ArrayList flictRpmCurves;

	public ArrayList starterAccelVolumeCurves;
	public ArrayList starterRpmVolumeCurves;

	public ArrayList squealAccelVolumeCurves;
	public ArrayList squealRpmVolumeCurves;

	public ArrayList gravelAccelVolumeCurves;
	public ArrayList gravelRpmVolumeCurves;

	/**
	 * Exhaust
	 */
	public ArrayList exhaustTimeAll = null;
	/**
	 * Each exhaust list, exhaustTimeAll above included, is a whole status row stored by
	 * applyVehicleStatus.
	 */
	public ArrayList exhaustTimeOne = null;
	public ArrayList exhaustTimeTwo = null;
	public ArrayList exhaustRpmMin = null;
	public ArrayList exhaustRpmMax = null;

	/**
	 * Set through VehicleNameMapper.parseVehicleType, which gives VEHICLE_TYPE_NONE for an unknown
	 * name; the field itself stays null until a status table that reaches this row is applied.
	 */
	public VehicleType vehicleType;				//車種

	//	Assigns each row of the sound file entity to the field of the SoundFileKey at the same position
	private boolean applySoundFiles(final ArrayList pEntity)
	{
		// Because key comes from values(), key[i].ordinal() equals i, so row i goes to the field
		// of the SoundFileKey constant with ordinal i; for example, row 3 fills the field that
		// belongs to the fourth constant. A table with more rows than SoundFileKey has constants
		// throws ArrayIndexOutOfBoundsException at key[i]. With fewer rows, the later fields keep
		// their values, and constants without a case are skipped. The result is always true.
		SoundFileKey[] key = SoundFileKey.values();

		int size = pEntity.size();
		for (int i = 0; i < size; i++)
		{
			// Each case stores the row list object itself rather than a copy, so a later change to
			// the entity's rows is seen through these fields.
			switch (key[i])
			{
				case VEHICLE_SOUND_FILES_SINGLE_LOW_SOUND_NAME:
					this.singleLowSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SINGLE_HI_SOUND_NAME:
					this.singleHiSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_RANDOM_SOUND_NAME:
					this.randomSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_IDLING_SOUND_NAME:
					this.idlingSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_ROADNOISE_SOUND_NAME:
					this.roadNoiseSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_STARTER_SOUND_NAME:
					this.starterSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SQUEAL_SOUND_NAME:
					this.squealSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_GEAR_SOUND_NAME:
					this.gearSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SHIFT_SOUND_NAME:
					this.shiftSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_RPM_LIMIT_SOUND_NAME:
					this.rpmLimitSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_GRAVEL_SOUND_NAME:
					this.gravelSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_AIR_BRAKE_SOUND_NAME:
					this.airBrakeSoundNames = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SINGLE_LOW_ACCEL_VOLUME_CURVES:
					this.singleLowAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SINGLE_LOW_RPM_VOLUME_CURVES:
					this.singleLowRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SINGLE_HI_ACCEL_VOLUME_CURVES:
					this.singleHiAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SINGLE_HI_RPM_VOLUME_CURVES:
					this.singleHiRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_ORDER_ACCEL_VOLUME_CURVES:
					this.orderAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_ORDER_RPM_VOLUME_CURVES:
					this.orderRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_RANDOM_ACCEL_VOLUME_CURVES:
					this.randomAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_RANDOM_RPM_VOLUME_CURVES:
					this.randomRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_ROAD_NOISE_SPEED_VOLUME_CURVES:
					this.roadNoiseSpeedVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_STARTER_ACCEL_VOLUME_CURVES:
					this.starterAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_STARTER_RPM_VOLUME_CURVES:
					this.starterRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_IDLING_ACCEL_VOLUME_CURVES:
					this.idlingAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_IDLING_RPM_VOLUME_CURVES:
					this.idlingRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_GEAR_ACCEL_VOLUME_CURVES:
					this.gearAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_GEAR_RPM_VOLUME_CURVES:
					this.gearRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_RPM_LIMIT_ACCEL_VOLUME_CURVES:
					this.rpmLimitAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_RPM_LIMIT_RPM_VOLUME_CURVES:
					this.rpmLimitRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SQUEAL_ACCEL_VOLUME_CURVES:
					this.squealAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_SQUEAL_RPM_VOLUME_CURVES:
					this.squealRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_GRAVEL_ACCEL_VOLUME_CURVES:
					this.gravelAccelVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_GRAVEL_RPM_VOLUME_CURVES:
					this.gravelRpmVolumeCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_CINTERVAL_CURVES:
					this.cintervalCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				case VEHICLE_SOUND_FILES_FLICT_RPM_CURVES:
					this.flictRpmCurves = (ArrayList) pEntity.get(key[i].ordinal());
					break;
				default:
					break;
			}
		}

		return true;
	}

	/**
	 * Loads the vehicle status entity and the sound file entity from the given CSV paths.
	 * \return This config, or null if either entity could not be loaded.
	 */
	public VehicleConfig loadFromEntities(final String pEntityPath, final String fileEntityPath)
	{
		// Both files are read before either result is checked, so the sound file path is read even
		// when the status table failed. All four checks run before any field is written, so a null
		// return leaves this config unchanged.
		ArrayList pEntity = WaveLoader.readCsv(pEntityPath);
		ArrayList fEntity = WaveLoader.readCsv(fileEntityPath);

		if (pEntity == null)
		{
			// getStackTrace()[0] is the frame where the Throwable was built, so the log tag is
			// this class's fully qualified name.
			Log.e(new Throwable().getStackTrace()[0].getClassName(), "Not Load Entity P\n");
			return null;
		}
		if (pEntity.size() == 0)
		{
			Log.e(new Throwable().getStackTrace()[0].getClassName(), "Not Load Entity P\n");
			return null;
		}
		if (fEntity == null)
		{
			Log.e(new Throwable().getStackTrace()[0].getClassName(), "Not Load Entity F\n");
			return null;
		}
		if (fEntity.size() == 0)
		{
			Log.e(new Throwable().getStackTrace()[0].getClassName(), "Not Load Entity F\n");
			return null;
		}

		// The two apply methods write disjoint sets of fields, so their order changes no final
		// value, and both boolean results are ignored. If applyVehicleStatus throws a
		// NumberFormatException or an index error, this method exits with some status fields
		// already written and none of the sound file fields.
		this.applyVehicleStatus(pEntity);
		this.applySoundFiles(fEntity);

		// On success the same instance comes back, so a caller detects failure only by testing for
		// null.
		return this;
	}

	//	Assigns each row of the vehicle status entity to the field of the VehicleStatus at the same position
	public boolean applyVehicleStatus(final ArrayList pEntity)
	{
		// Row i is matched to VehicleStatus.values()[i], and a table with more rows than constants
		// throws ArrayIndexOutOfBoundsException at key[i]. Only the fields whose rows are present
		// are overwritten, so applying a shorter table later keeps the values of the fields past
		// its end. The result is always true.
		VehicleStatus key[] = VehicleStatus.values();

		for (int i = 0; i < pEntity.size(); i++)
		{
			VehicleStatus index = key[i];
			switch (index)
			{
				case VEHICLE_STATUS_VEHICLE_TYPE_STR:
					// The first cell names the type: "Vehicle_Type_03" gives VEHICLE_TYPE_03,
					// while a model-style name such as "Vehicle_Type_03_F430" gives
					// VEHICLE_TYPE_NONE.
					this.vehicleType = VehicleNameMapper.parseVehicleType(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_CYLINDER_STROKE:
					// Scalar rows read only their first cell, so an empty row throws
					// IndexOutOfBoundsException. Integer.valueOf also rejects surrounding spaces
					// and decimals, so a cell of " 4" or "4.0" throws NumberFormatException.
					this.cylinderStroke = Integer.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_CYLINDER_NUM:
					this.cylinderNum = Integer.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_CLANKANGLES:
					// Both angle lists are cleared before the new row is stored, so after this
					// case clankAnglesBackup is null even if a backup from earlier angles had been
					// kept.
					if (this.clankAngles != null)
					{
						this.clankAngles = null;
					}
					if (this.clankAnglesBackup != null)
					{
						this.clankAnglesBackup = null;
					}

					this.clankAngles = (ArrayList) pEntity.get(i);

					break;
				case VEHICLE_STATUS_CLANKANGLES_RANDOM:
					this.clankAnglesRandom = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_CYLINDER_SWITCH:
					this.cylinderSwitch = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_ORDER_SOUND_PRESSURE:
					this.orderSoundPressure = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_CYLINDER_VOLUME_COEFFICIENTS:
					this.cylinderVolumeCoefficients = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_SINGLE_LOW_VOLUME_COEFFICIENT:
					// A cell such as "0.8" gives 0.8f; text that is not a number throws
					// NumberFormatException and stops the loop with only the earlier rows applied.
					this.singleLowVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_SINGLE_HI_VOLUME_COEFFICIENT:
					this.singleHiVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_ORDER_VOLUME_COEFFICIENT:
					this.orderVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_RANDOM_VOLUME_COEFFICIENT:
					this.randomVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_IDLING_VOLUME_COEFFICIENT:
					this.idlingVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_ROAD_NOISE_VOLUME_COEFFICIENT:
					this.roadNoiseVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_GEAR_VOLUME_COEFFICIENT:
					this.gearVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_SHIFT_VOLUME_COEFFICIENT:
					this.shiftVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_RPM_LIMIT_VOLUME_COEFFICIENT:
					this.rpmLimitVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_SQUEAL_VOLUME_COEFFICIENT:
					this.squealVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_GRAVEL_VOLUME_COEFFICIENT:
					this.gravelVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_STARTER_VOLUME_COEFFICIENT:
					this.starterVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_AIR_BRAKE_VOLUME_COEFFICIENT:
					this.airBrakeVolumeCoefficient = Float.valueOf(((ArrayList<String>) pEntity.get(i)).get(0));
					break;
				case VEHICLE_STATUS_EXHAUST_TIME_ALL:
					this.exhaustTimeAll = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_EXHAUST_TIME_ONE:
					this.exhaustTimeOne = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_EXHAUST_TIME_TWO:
					this.exhaustTimeTwo = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_EXHAUST_RPM_MIN:
					this.exhaustRpmMin = (ArrayList) pEntity.get(i);
					break;
				case VEHICLE_STATUS_EXHAUST_RPM_MAX:
					this.exhaustRpmMax = (ArrayList) pEntity.get(i);
					break;
				default:
					break;
			}
		}

		return true;
	}
}
