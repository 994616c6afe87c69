/*
 * Keeps the game's saved race records and per-car lookup tables, used through one shared instance
 * from getInstance. Records live in default SharedPreferences as one JSON string map under
 * "GameData". buildRecordKey keys each entry by game mode, mode index, stage index and data type.
 * The save methods reread that map, add a better result and write it back. loadRecords and
 * reloadRecords parse it into savedData, then loadStage or applyRecords copy the current stage's
 * entries into bestScore, bestTime, completion or remainingRange, and selectedCar. The class also
 * maps car models to drawables, names, vehicle codes and meter images, and sets lock flags from
 * two purchase flags.
 */
package com.torrabex.realenginesim.audio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torrabex.realenginesim.GameCourse;
import com.torrabex.realenginesim.R;
import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.model.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RaceRecords {
    /**
     * getStageName reads this for mode index 1 at position sIdx - 1, so stages 1 to 4 are valid.
     */
    String[] tutorialNames = { "Tutorial1", "Tutorial2", "Tutorial3", "Tutorial4" };

    /**
     * getStageName reads this for mode index 2 at sIdx - 1; stages 1 to 8 are valid.
     */
    String[] shortTrackNames = { "short A", "short B", "short C", "short D", "short E", "short F", "short G", "short H" };

    /**
     * getStageName reads this for mode index 3 at sIdx - 1; stages 1 to 8 are valid.
     */
    String[] trackNames = { "Suzuka", "Monaco", "AbuDhabi", "Hockenheim", "Monza", "Interlagos", "Silverstone", "Valencia" };

    /**
     * Chooses the key prefix in getGameModeKey and the branch taken by the save methods; the
     * constructor starts it at GAME_MODE_TRACE.
     */
    public com.torrabex.realenginesim.model.GameMode gameMode;

    /**
     * The save methods and loadStage read or write records only when this and stageIndex are both
     * above 0.
     */
    public int modeIndex;

    public int stageIndex;

    public int lapCount;

    public int distance;

    public int bestScore;

    /**
     * Holds the stored time text for the current stage, or "0:00.00" when there is none.
     */
    public String bestTime;

    /**
     * Filled by loadStage from the COMPLETE entry that saveRecord writes.
     */
    public float completion;

    /**
     * The save methods store its ordinal as the MODEL entry, so it must be set before a save
     * passes its score check.
     */
    public com.torrabex.vehicle.config.CarModel carModel;

    public GameCourse course;

    /**
     * Set by loadStage to the stage's display name from getStageName, not to a preferences key.
     */
    String recordKey;

    /**
     * Filled only by applyRecords, from the REMRANGE entry that saveChikenRaceResult writes.
     */
    public float remainingRange;

    public int sessionCount;

    /**
     * The parsed "GameData" map. It stays null until loadRecords or reloadRecords runs, and stays
     * null if nothing is stored. Gson fills it from the raw HashMap.class, and every value the
     * shown save methods write is a String.
     */
    HashMap<String, String> savedData;

    ArrayList<Integer> history;

    /**
     * Created on the first getInstance call and reused after that.
     */
    static RaceRecords instance = null;

    // Lock flags: cars 1-8 depend on the first purchase, cars 9-12 on the second.
    boolean car1Locked;
    boolean car2Locked;
    boolean car3Locked;
    boolean car4Locked;
    boolean car5Locked;
    boolean car6Locked;
    boolean car7Locked;
    boolean car8Locked;
    boolean car9Locked;
    boolean car10Locked;
    boolean car11Locked;
    boolean car12Locked;

    static boolean loaded = false;
    public boolean automaticClutch;

    public int extraCount;

    /**
     * The car saved with the current stage's record, or CAR_MODEL_NOTHING when there is no usable
     * record.
     */
    public com.torrabex.vehicle.config.CarModel selectedCar;


    /**
     * refreshLocks reads preferences through SimUtils.appContext, so that context must be set
     * before the first instance is built.
     */
    public RaceRecords() {
        refreshLocks();

        gameMode = com.torrabex.realenginesim.model.GameMode.GAME_MODE_TRACE;

        history = new ArrayList<Integer>();
        lapCount = 0;
        distance = 0;
        sessionCount = 0;
    }

    public static RaceRecords getInstance() {
        if (instance == null) {
            instance = new RaceRecords();
        }
        return instance;
    }

    /**
     * Decodes a new Bitmap on every call. Models without their own case here, such as
     * CAR_MODEL_GTR or CAR_MODEL_R580, get the f1 drawable through the default branch.
     */
    public Bitmap getCarImage( com.torrabex.vehicle.config.CarModel car) {
        int id;
        Bitmap image = null;

        switch (car) {
            case CAR_MODEL_F1:
                id = R.drawable.f1infohd;
                break;
            case CAR_MODEL_F430:
                id = R.drawable.f430infohd;
                break;
            case CAR_MODEL_MINI:
                id = R.drawable.mininfohd;
                break;
            case CAR_MODEL_YZFR1:
                id = R.drawable.yzrinfohd;
                break;
            case CAR_MODEL_AVENTADOR:
                id = R.drawable.aventadorinfohd;
                break;
            case CAR_MODEL_LFA:
                id = R.drawable.lfainfohd;
                break;
            case CAR_MODEL_MUSTANG:
                id = R.drawable.mustanginfohd;
                break;
            case CAR_MODEL_SOFTAILFLS:
                id = R.drawable.harleyinfohd;
                break;
            default:
                id = R.drawable.f1infohd;
                break;
        }

        image = BitmapFactory.decodeResource(SimUtils.appContext.getResources(), id);
        return image;
    }

    /**
     * Gives the suffix after "_" in a record key; any type not listed maps to "error".
     */
    public String getDataTypeKey( com.torrabex.realenginesim.model.DataType type) {
        String key;
        switch (type) {
            case DATA_TYPE_MODEL:
                key = "model";
                break;
            case DATA_TYPE_COMPLETE:
                key = "complete";
                break;
            case DATA_TYPE_TIME:
                key = "time";
                break;
            case DATA_TYPE_HIGHSCORE:
                key = "highScore";
                break;
            case DATA_TYPE_REMRANGE:
                key = "remRange";
                break;
            default:
                key = "error";
                break;
        }
        return key;
    }

    /**
     * FREE, TRACE and PRACTICE all get an empty prefix. For the same mode and stage indices they
     * therefore read and write the same record keys: for example TRACE and PRACTICE at 2 and 5
     * both use "2-5_highScore".
     */
    public String getGameModeKey( com.torrabex.realenginesim.model.GameMode mode) {
        String key;
        switch (mode) {
            case GAME_MODE_FREE:
                key = "";
                break;
            case GAME_MODE_TRACE:
                key = "";
                break;
            case GAME_MODE_PRACTICE:
                key = "";
                break;
            case GAME_MODE_TIMETRIAL:
                key = "timetrial";
                break;
            case GAME_MODE_CHIKENRACE:
                key = "chiken";
                break;
            default:
                key = "error";
                break;
        }
        return key;
    }

    public void updateTime( long time ) {

    }

    /**
     * Adds to the running total, which loadStage and the constructor reset to 0.
     */
    public void addDistance(int d) {
        distance += d;
    }

    /**
     * Chicken race records share one key per data type; other modes are keyed by mode and stage.
     */
    public String buildRecordKey( com.torrabex.realenginesim.model.DataType type,
                                  com.torrabex.realenginesim.model.GameMode mode, int mIdx, int sIdx) {
        String key;

        // For example TIMETRIAL with indices 3 and 2 and type HIGHSCORE gives
        // "timetrial3-2_highScore". A chicken race with type REMRANGE always gives
        // "chiken_remRange", whatever the indices.
        if (mode != com.torrabex.realenginesim.model.GameMode.GAME_MODE_CHIKENRACE)
            key = String.format("%s%d-%d_%s", getGameModeKey(mode), mIdx, sIdx, getDataTypeKey(type));
        else
            key = String.format("%s_%s", getGameModeKey(mode), getDataTypeKey(type));

        return key;
    }

    /**
     * Writes only when both indices are above 0 and score beats bestScore. The time-trial branch
     * and the other branch differ only in how completion is formatted. bestScore itself is not
     * changed here; it is next set by loadStage or applyRecords.
     */
    public void saveRecord( int score, String time, float complete) {
        if (gameMode == com.torrabex.realenginesim.model.GameMode.GAME_MODE_TIMETRIAL) {
            if ((modeIndex > 0) && (stageIndex > 0) && (score > bestScore)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        SimUtils.appContext);

                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Rereading the stored map before adding entries keeps the records of every other
                // stage and mode. Gson returns null for the empty default string, which the next
                // check turns into a new map.
                savedData = gson.fromJson(sp.getString("GameData", ""), HashMap.class);

                if (savedData == null)
                    savedData = new HashMap<String, String>();

                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_HIGHSCORE),
                        String.format("%d", score));
                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_TIME), time);

                // The locale is switched while formatting so the decimal separator is a dot, which
                // Float.valueOf in loadStage needs. The previous default is restored at once. For
                // example 0.5 is stored as "0.500000".
                Locale backup = Locale.getDefault();
                Locale.setDefault(Locale.JAPAN);
                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_COMPLETE),
                        String.format("%f", complete));
                Locale.setDefault(backup);
                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_MODEL),
                        String.format("%d", carModel.ordinal()));

                // commit writes synchronously, so the record is stored before this method returns.
                sp.edit().putString("GameData", gson.toJson(savedData)).commit();
            }
        } else {
            if ((modeIndex > 0) && (stageIndex > 0) && (score > bestScore)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        SimUtils.appContext);

                com.google.gson.Gson gson = new com.google.gson.Gson();
                savedData = gson.fromJson(sp.getString("GameData", ""), HashMap.class);

                if (savedData == null)
                    savedData = new HashMap<String, String>();

                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_HIGHSCORE),
                        String.format("%d", score));
                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_TIME), time);

                // Same dot-separator formatting as the time-trial branch, but with one decimal:
                // 0.5 is stored as "0.5".
                Locale backup = Locale.getDefault();
                Locale.setDefault(Locale.JAPAN);
                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_COMPLETE),
                        String.format("%.1f", complete));
                Locale.setDefault(backup);
                savedData.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_MODEL),
                        String.format("%d", carModel.ordinal()));

                sp.edit().putString("GameData", gson.toJson(savedData)).commit();
            }
        }
    }

    /**
     * Sets the stage, clears the lap, distance and session counters, then reads that stage's
     * record from savedData. getCurrentRecordKey reads the singleton's indices, so the values set
     * here are the ones used only when this object is the singleton.
     */
    public void loadStage( int mIdx, int sIdx) {
        modeIndex = mIdx;
        stageIndex = sIdx;
        lapCount = 0;
        distance = 0;
        sessionCount = 0;

        recordKey = getStageName(modeIndex, stageIndex);

        // savedData must have been filled by loadRecords or reloadRecords first; otherwise the
        // defaults in the else branch apply.
        if ((modeIndex > 0) && (stageIndex > 0) && (savedData != null)) {
            try {
                // A missing entry gives Integer.valueOf(null), which throws NumberFormatException;
                // a bad number also throws it. Either way bestScore becomes 0.
                bestScore = Integer.valueOf(savedData.get(getCurrentRecordKey(
                        com.torrabex.realenginesim.model.DataType.DATA_TYPE_HIGHSCORE)));
            } catch (NullPointerException e) {
                bestScore = 0;
            } catch (NumberFormatException e) {
                bestScore = 0;
            }
            try {
                bestTime = savedData.get(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_TIME));
                if (bestTime == null)
                    bestTime = "0:00.00";
            } catch (NullPointerException e) {
                bestTime = "0:00.00";
            } catch (NumberFormatException e) {
                bestTime = "0:00.00";
            }
            try {
                // A missing entry makes Float.valueOf throw NullPointerException, and a badly
                // formatted one throws NumberFormatException; both leave completion at 0.
                completion = Float.valueOf(savedData.get(getCurrentRecordKey(
                        com.torrabex.realenginesim.model.DataType.DATA_TYPE_COMPLETE)));
            } catch (NullPointerException e) {
                completion = 0;
            } catch (NumberFormatException e) {
                completion = 0;
            }
            // Starts at 0, so a missing or unreadable MODEL entry selects the first CarModel
            // constant. Stored values come from carModel.ordinal(), so they index values()
            // correctly while the enum order stays the same.
            int modelind = 0;
            try {
                modelind = Integer.valueOf(savedData.get(getCurrentRecordKey(
                        com.torrabex.realenginesim.model.DataType.DATA_TYPE_MODEL)));
            } catch (NullPointerException e) {
            } catch (NumberFormatException e) {
            }
            selectedCar = com.torrabex.vehicle.config.CarModel.values()[modelind];

            if (gameMode == com.torrabex.realenginesim.model.GameMode.GAME_MODE_TIMETRIAL) {
                // In time trial, a stored time shorter than two characters, such as "", sets
                // bestScore to 999999.
                if (bestTime.length() < 2)
                    bestScore = 999999;
            }

        } else {
            // No saved data, or a mode or stage index of 0, gives an empty record with no selected
            // car.
            bestScore = 0;
            bestTime = "0:00.00";
            completion = 0;
            selectedCar = com.torrabex.vehicle.config.CarModel.CAR_MODEL_NOTHING;
        }
    }

    /**
     * Only indices 0 to 3 have names; any other index returns "-".
     */
    public String getModeName( int mIdx) {
        String name = "-";

        switch (mIdx) {
            case 0:
                name = "Free Run";
                break;
            case 1:
                name = "Practice";
                break;
            case 2:
                name = "Beginner";
                break;
            case 3:
                name = "Expert";
                break;
        }

        return name;
    }

    /**
     * Mode 4 is shown like mode 0 as "Free Run". Stage indices are 1-based, so stage 0 or a stage
     * past the end of its array throws ArrayIndexOutOfBoundsException. For example (3, 2) gives
     * "Monaco" and (1, 3) gives "3 Tutorial3".
     */
    public String getStageName( int mIdx, int sIdx) {
        String name;

        if ((mIdx == 0) || (mIdx == 4))
            name = getModeName(0);
        else if (mIdx == 1)
            name = String.format("%d %s", sIdx , tutorialNames[sIdx - 1]);
        else if (mIdx == 2)
            name = String.format("%s", shortTrackNames[sIdx - 1]);
        else if (mIdx == 3)
            name = String.format("%s", trackNames[sIdx - 1]);
        else
            name = String.format("unknown");


        return name;
    }

    /**
     * Twelve models have names; every other model returns "-".
     */
    public String getCarName( com.torrabex.vehicle.config.CarModel car) {
        String model;
        switch (car) {
            case CAR_MODEL_F1:
                model = "FRC";
                break;
            case CAR_MODEL_F430:
                model = "Sports Car";
                break;
            case CAR_MODEL_MINI:
                model = "Passenger Car";
                break;
            case CAR_MODEL_YZFR1:
                model = "Sport Bike";
                break;
            case CAR_MODEL_AVENTADOR:
                model = "Italian Supercar";
                break;
            case CAR_MODEL_LFA:
                model = "Japanese Sports Car";
                break;
            case CAR_MODEL_MUSTANG:
                model = "60's American Pony Car";
                break;
            case CAR_MODEL_SOFTAILFLS:
                model = "Cruiser Motorcycle";
                break;
            case CAR_MODEL_GTR:
                model = "Turbocharged Sports Car";
                break;
            case CAR_MODEL_RX8:
                model = "Wankel Engine Sports Car";
                break;
            case CAR_MODEL_YZ250F:
                model = "4 Stroke Engine Motocrosser";
                break;
            case CAR_MODEL_R580:
                model = "Heavy Duty Truck";
                break;
            default:
                model = "-";
                break;
        }
        return model;
    }

    /**
     * Builds the key from the singleton's gameMode and indices, not from this object's fields. The
     * two differ only when RaceRecords is built directly with new.
     */
    public String getCurrentRecordKey( com.torrabex.realenginesim.model.DataType type) {
        return buildRecordKey(type, getInstance().gameMode, getInstance().modeIndex,
                getInstance().stageIndex);
    }


    /**
     * Cars 1 to 4 are never locked. The first purchase unlocks cars 5 to 8 and the second unlocks
     * cars 9 to 12. For example, with only the first purchase, cars 1 to 8 are open and 9 to 12
     * stay locked.
     */
    public void refreshLocks() {
        boolean car01Purchased = isCar01Purchased();
        boolean car02Purchased = isCar02Purchased();

        if (car01Purchased) {
            car1Locked = false;
            car2Locked = false;
            car3Locked = false;
            car4Locked = false;
            car5Locked = false;
            car6Locked = false;
            car7Locked = false;
            car8Locked = false;
        } else {
            car1Locked = false;
            car2Locked = false;
            car3Locked = false;
            car4Locked = false;
            car5Locked = true;
            car6Locked = true;
            car7Locked = true;
            car8Locked = true;
        }

        if (car02Purchased) {
            car9Locked = false;
            car10Locked = false;
            car11Locked = false;
            car12Locked = false;
        } else {
            car9Locked = true;
            car10Locked = true;
            car11Locked = true;
            car12Locked = true;
        }
    }


    /**
     * Writes only in chicken-race mode when score beats bestScore. Unlike saveRecord there is no
     * index check, because chicken keys ignore the indices.
     */
    public void saveChikenRaceResult( int score, String time, float remRange) {
        if (gameMode == com.torrabex.realenginesim.model.GameMode.GAME_MODE_CHIKENRACE) {
            if (score > bestScore) {

                // As in saveRecord, the stored map is reread and merged, so the records of the
                // other modes are kept.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        SimUtils.appContext);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Works on a local map, so savedData is not changed; reloadRecords must run before
                // applyRecords can see this result.
                HashMap<String, String> data = gson.fromJson(sp.getString("GameData", ""), HashMap.class);

                if (data == null)
                    data = new HashMap<String, String>();

                data.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_HIGHSCORE),
                        String.format("%d", score));
                data.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_TIME), time);
                // The dot separator lets applyRecords parse the value with Float.valueOf; for
                // example 3.456 is stored as "3.46".
                Locale backup = Locale.getDefault();
                Locale.setDefault(Locale.JAPAN);
                data.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_REMRANGE),
                        String.format("%.2f", remRange));
                Locale.setDefault(backup);
                data.put(getCurrentRecordKey(com.torrabex.realenginesim.model.DataType.DATA_TYPE_MODEL),
                        String.format("%d", carModel.ordinal()));

                String json = gson.toJson(data);
                sp.edit().putString("GameData", json).commit();
            }
        }
    }

    /**
     * Twelve models have codes; every other model returns "-".
     */
    public String getVehicleCode( com.torrabex.vehicle.config.CarModel car ) {
        String vcode;
        switch (car) {
            case CAR_MODEL_F1:
                vcode = "Vehicle_Type_04";
                break;
            case CAR_MODEL_F430:
                vcode = "Vehicle_Type_03";
                break;
            case CAR_MODEL_MINI:
                vcode = "Vehicle_Type_01";
                break;
            case CAR_MODEL_YZFR1:
                vcode = "Vehicle_Type_02";
                break;
            case CAR_MODEL_AVENTADOR:
                vcode = "Vehicle_Type_06";
                break;
            case CAR_MODEL_LFA:
                vcode = "Vehicle_Type_05";
                break;
            case CAR_MODEL_MUSTANG:
                vcode = "Vehicle_Type_07";
                break;
            case CAR_MODEL_SOFTAILFLS:
                vcode = "Vehicle_Type_08";
                break;
            case CAR_MODEL_GTR:
                vcode = "Vehicle_Type_09";
                break;
            case CAR_MODEL_RX8:
                vcode = "Vehicle_Type_10";
                break;
            case CAR_MODEL_YZ250F:
                vcode = "Vehicle_Type_11";
                break;
            case CAR_MODEL_R580:
                vcode = "Vehicle_Type_12";
                break;
            default:
                vcode = "-";
                break;
        }
        return vcode;
    }

    /**
     * Returns false when the flag has never been stored.
     */
    public boolean isCar01Purchased() {
        boolean isPurchased;
        SharedPreferences spMg = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        isPurchased = spMg.getBoolean("CAR_PURCHASED_01", false);
        return isPurchased;
    }

    /**
     * Returns false when the flag has never been stored; refreshLocks uses it for cars 9 to 12.
     */
    public boolean isCar02Purchased() {
        boolean isPurchased;
        SharedPreferences spMg = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        isPurchased = spMg.getBoolean("CAR_PURCHASED_02", false);
        return isPurchased;
    }

    /**
     * The "Smeter" preference picks the lower scale for each car. Cars without a case here log the
     * event and return null, which getMeterScaleIndex turns into 0.
     */
    String getMeterScaleImage( com.torrabex.vehicle.config.CarModel car) {
        String image = null;

        SharedPreferences spMg = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        boolean isSMeter = spMg.getBoolean("Smeter", false);

        switch (car) {
            case CAR_MODEL_F1:
                image = isSMeter ? "meterScale_220km.png" : "meterScale_340km.png";
                break;
            case CAR_MODEL_F430:
                image = isSMeter ? "meterScale_220km.png" : "meterScale_320km.png";
                break;
            case CAR_MODEL_MINI:
                image = isSMeter ? "meterScale_150km.png" : "meterScale_240km.png";
                break;
            case CAR_MODEL_YZFR1:
                image = isSMeter ? "meterScale_200km.png" : "meterScale_300km.png";
                break;
            case CAR_MODEL_AVENTADOR:
                image = isSMeter ? "meterScale_240km.png" : "meterScale_380km.png";
                break;
            case CAR_MODEL_LFA:
                image = isSMeter ? "meterScale_220km.png" : "meterScale_320km.png";
                break;
            case CAR_MODEL_MUSTANG:
                image = isSMeter ? "meterScale_150km.png" : "meterScale_240km.png";
                break;
            case CAR_MODEL_SOFTAILFLS:
                image = isSMeter ? "meterScale_150km.png" : "meterScale_240km.png";
                break;
            default:
                Log.i( "Res", "error mng panel scale\n" );
                break;
        }

        return image;
    }

    /**
     * Cars without a case here log the event and return null.
     */
    String getRpmImage( com.torrabex.vehicle.config.CarModel car) {
        String image = null;

        switch (car) {
            case CAR_MODEL_F1:
                image = "meterRPM_19.png";
                break;
            case CAR_MODEL_F430:
                image = "meterRPM_10.png";
                break;
            case CAR_MODEL_MINI:
                image = "meterRPM_9.png";
                break;
            case CAR_MODEL_YZFR1:
                image = "meterRPM_15.png";
                break;
            case CAR_MODEL_AVENTADOR:
                image = "meterRPM_93.png";
                break;
            case CAR_MODEL_LFA:
                image = "meterRPM_9.png";
                break;
            case CAR_MODEL_MUSTANG:
                image = "meterRPM_6.png";
                break;
            case CAR_MODEL_SOFTAILFLS:
                image = "meterRPM_6.png";
                break;
            default:
                Log.i( "Res", "error mng panel scale\n" );
                break;
        }

        return image;
    }

    /**
     * Parses the stored map, then reloads the singleton's current stage through loadStage, which
     * also resets the lap, distance and session counters.
     */
    public void loadRecords() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        savedData = gson.fromJson(sp.getString("GameData", ""), HashMap.class);

        loadStage(getInstance().modeIndex, getInstance().stageIndex);
    }

    /**
     * Turns the file name chosen by getMeterScaleImage into an index from 1 to 8, or 0 for null.
     * For example F1 gives 1 with "Smeter" off (340 km) and 6 with it on (220 km).
     */
    public int getMeterScaleIndex( com.torrabex.vehicle.config.CarModel car ) {
        int index = 0;
        String image = getMeterScaleImage( car );
        if ("meterScale_340km.png".equals( image ))
            index = 1;
        else if ("meterScale_320km.png".equals( image ))
            index = 2;
        else if ("meterScale_300km.png".equals( image ))
            index = 3;
        else if ("meterScale_240km.png".equals( image ))
            index = 4;
        else if ("meterScale_380km.png".equals( image ))
            index = 5;
        else if ("meterScale_220km.png".equals( image ))
            index = 6;
        else if ("meterScale_200km.png".equals( image ))
            index = 7;
        else if ("meterScale_150km.png".equals( image ))
            index = 8;

        return index;
    }

    /**
     * Parses the stored map, then copies the current record through applyRecords. Unlike
     * loadRecords, this leaves the counters alone and reads remaining range instead of completion.
     */
    public void reloadRecords() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        savedData = gson.fromJson(sp.getString("GameData", ""), HashMap.class);

        applyRecords();
    }

    /**
     * Files shared by several cars give the same index: MINI and LFA both use meterRPM_9 and get
     * 4, and MUSTANG and SOFTAILFLS both get 6.
     */
    public int getRpmIndex( com.torrabex.vehicle.config.CarModel car ) {
        int index = 0;
        String image = getRpmImage( car );
        if ("meterRPM_19.png".equals( image ))
            index = 1;
        else if ("meterRPM_15.png".equals( image ))
            index = 2;
        else if ("meterRPM_10.png".equals( image ))
            index = 3;
        else if ("meterRPM_9.png".equals( image ))
            index = 4;
        else if ("meterRPM_93.png".equals( image ))
            index = 5;
        else if ("meterRPM_6.png".equals( image ))
            index = 6;

        return index;
    }

    /**
     * Unlike loadStage, this reads records whatever the indices are, reads REMRANGE rather than
     * COMPLETE, and has no time-trial special case.
     */
    public void applyRecords() {
        if (savedData != null) {
            try {
                bestScore = Integer.valueOf(savedData.get(getCurrentRecordKey(
                        DataType.DATA_TYPE_HIGHSCORE)));
            } catch (NullPointerException e) {
                bestScore = 0;
            } catch (NumberFormatException e) {
                bestScore = 0;
            }

            // There is no default here, so a missing entry leaves bestTime null unless the score
            // check below resets it.
            bestTime = savedData.get(getCurrentRecordKey(DataType.DATA_TYPE_TIME));

            try {
                remainingRange = Float.valueOf(savedData.get(getCurrentRecordKey(
                        DataType.DATA_TYPE_REMRANGE)));
            } catch (NullPointerException e) {
                remainingRange = 0;
            } catch (NumberFormatException e) {
                remainingRange = 0;
            }

            int modelind = 0;
            try {
                modelind = Integer.valueOf(savedData.get(getCurrentRecordKey(
                        DataType.DATA_TYPE_MODEL)));
            } catch (NullPointerException e) {
            } catch (NumberFormatException e) {
            }
            selectedCar = com.torrabex.vehicle.config.CarModel.values()[modelind];
        } else {
            bestScore = 0;
            bestTime = "0:00.00";
            remainingRange = 0;

            // Replaces a null map with an empty one, so later calls take the first branch.
            savedData = new HashMap<String, String>();
        }

        // Any non-positive score, including a missing one, resets the whole record. This is also
        // the only place the empty-data branch sets selectedCar.
        if (bestScore <= 0) {
            bestScore = 0;
            bestTime = "0:00.00";
            remainingRange = 0;
            selectedCar = com.torrabex.vehicle.config.CarModel.CAR_MODEL_NOTHING;
        }
    }
}
