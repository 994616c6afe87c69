/*
 * Loads one vehicle's sound bundle from a decrypted cache directory, turns it into sample banks
 * and RPM/throttle volume curves, and copies them into static WaveLoader fields that a
 * SoundSynthesizer plays. The setup path runs selectVehicle, then loadVehicleData (reads every car
 * model config it finds, loads and checks every sample and curve, then deletes the cache), then
 * selectCarModel, setCylindersAndAngles and logVehicleInfo, which makes soundPlayer the active
 * player. After that, startWithDelay calls resume, which pushes all settings and starts the
 * player, and then enables each sound type, optionally after the starter sound has played. The
 * runtime setters write WaveLoader statics directly, so they only take effect once a vehicle has
 * been loaded.
 */
package com.torrabex.vehicle;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.torrabex.bundle.core.BundleInitializer;
import com.torrabex.bundle.BundleLoader;
import com.torrabex.bundle.DirectoryType;
import com.torrabex.audio.core.SegmentData;
import com.torrabex.audio.core.SoundBank;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.SoundType;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.vehicle.config.VehicleConfig;
import com.torrabex.vehicle.config.VehicleNameMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class VehicleSoundController {

	/**
	 * Static, so each new controller replaces the context seen by every instance.
	 */
	public static Context appContext;
	
    //トラックデータ
    SegmentData  singleLowTrack;     //エンジン（シングル低）
    SegmentData  idleTrack;       //アイドリング
    SegmentData  roadTrack;     //ロードノイズ
    SegmentData  gearTrack;    //ギア
    SegmentData  rpmLimitTrack;      //レブリミット
    SegmentData  tyreSquealTrack;       //タイヤスキール
    SegmentData  gravelTrack;        //ジャリ道
    SegmentData  intervalTrack;   //インターバル
    SegmentData  extraTrack;   //追加カーブ

    //サンプルデータ
	SoundBank    singleLowSample;  // Single engine sound (low)
	SoundBank    singleHighSample;  // Single engine sound (high)
	/**
	 * Unlike the other banks, this one is built from the config's pressure values in
	 * applyEngineSettings rather than read from a file.
	 */
	SoundBank    orderSample;  // Order wave table

	SoundBank    randomSample;   // Random engine sound
	SoundBank    idlingSample;     // Idling sound
	SoundBank    roadNoiseSample; // Road noise sound
	SoundBank    gearSample;  // Gear sound
	SoundBank    shiftSample;  // Shift sound
	SoundBank    rpmLimitSample;    // RPM limiter sound
	SoundBank    tyreSample;     // Tyre squeal sound
	SoundBank    starterSample;      // Engine starter motor sound
	SoundBank    gravelSample;      // Gravel effect
	SoundBank    airbrakeSample;    // Air brake sound
	
	// 楽器データ
    public SoundSynthesizer soundPlayer;
    /**
     * Set only by setActivePlayer, which applySoundSettings calls; resume treats null here as "no
     * vehicle selected yet" and returns false.
     */
    public Object activeSoundPlayer;

	/**
	 * Each play method sets its flag true and the matching apply method sets it false, so a flag
	 * mirrors the last enable or disable call for its sound type.
	 */
	boolean    singleRunning, orderRunning, randomRunning, idlingRunning, roadNoiseRunning, gearRunning, shiftRunning;
	boolean    airbrakeRunning, starterRunning, rpmLimitRunning, tyreSquealRunning, gravelRunning;
    /**
     * Only resume writes this field, setting it false; while it is true, setRpm and setThrottle
     * drop their values.
     */
    boolean    volumeDisabled;     // Ignore volume changes while set
    
	public VehicleConfig vehicleData;
	
	/**
	 * Raw map from car model name to its VehicleConfig; selectVehicle replaces it on every call,
	 * so models from an earlier vehicle type do not remain.
	 */
	public HashMap vehicleDataMap;
	
	/**
	 * Passed to BundleLoader.checkData when a vehicle is loaded; the constructor sets it to null.
	 */
	public String decryptKey;
	
	/**
	 * Set in loadVehicleData to the decrypt directory plus the vehicle type; every load method
	 * builds "/<basePath>/<name>.txt" from it, so it must be set before any of them run.
	 */
	String basePath;
	
	/**
	 * soundPlayer stays null until loadVehicleData succeeds, so selectVehicle must come before any
	 * method that uses the player.
	 */
	public VehicleSoundController(Context context) {

		VehicleSoundController.appContext = context;
		
		BundleLoader.context = context;
		
		BundleInitializer.initialize(context);
		
		this.resetDecryptKey();

	}
	
	private void resetDecryptKey() {
		
		this.decryptKey = null;
	}

	/**
	 * Each sample loader uses only the first name in its list; with basePath "a/b" and name "low"
	 * it reads "/a/b/low.txt". A failed load leaves null in the field, which the check at the end
	 * of loadVehicleData catches.
	 */
	private void loadSingleLowSample()
	{
		singleLowSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.singleLowSoundNames.get(0)));
	}

	private void loadSingleHighSample()
	{
		singleHighSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.singleHiSoundNames.get(0)));
	}

	/**
	 * A cylinderStroke of 2 selects two-stroke mode; any other value selects four-stroke. resume
	 * later passes this flag back through setEngineMode.
	 */
	private void applyEngineSettings()
	{

		WaveLoader.twoStroke = (vehicleData.cylinderStroke == 2);
		
		orderSample = WaveUtils.buildWaveTable(vehicleData.orderSoundPressure);
		
	}


	private void loadRandomSample()
	{
		randomSample	= WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.randomSoundNames.get(0)));
	}

	private void loadIdlingSample()
	{
		idlingSample	= WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.idlingSoundNames.get(0)));
	}
	
	private void loadRoadNoiseSample()
	{
		roadNoiseSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.roadNoiseSoundNames.get(0)));
	}
	
	private void loadGearSample()
	{
		gearSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.gearSoundNames.get(0)));
	}

	private void loadShiftSample()
	{
		shiftSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.shiftSoundNames.get(0)));
	}

	
	private void loadRpmLimitSample()
	{
		rpmLimitSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.rpmLimitSoundNames.get(0)));
	}

	private void loadTyreSample()
	{
		tyreSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.squealSoundNames.get(0)));
	}

	private void loadGravelSample()
	{
		gravelSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.gravelSoundNames.get(0)));
	}


	private void loadAirbrakeSample()
	{
		airbrakeSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.airBrakeSoundNames.get(0)));
	}


	private void loadStarterSample()
	{
		starterSample = WaveLoader.loadWav(String.format("/%s/%s.txt",basePath,vehicleData.starterSoundNames.get(0)));
	}


	// 各トラックのデータをロード
    private void loadSingleLowTrack()
    {
        // loadIndexTables takes the RPM curve file first and the throttle curve file second; the
        // apply methods copy the resulting first and second values and counts into WaveLoader.
        singleLowTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.singleLowRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.singleLowAccelVolumeCurves.get(0)));
    }


    private void loadSingleHighTrack()
    {
    	singleHighTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.singleHiRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.singleHiAccelVolumeCurves.get(0)));
    }

    /**
     * Declared between methods, but an instance field like the others and checked in
     * loadVehicleData.
     */
    SegmentData  singleHighTrack;        //エンジン（シングル高）

    SegmentData  orderTrack;        //オーダー
    SegmentData  randomTrack;        //ランダム
    private void loadOrderTrack()
    {
    	orderTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.orderRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.orderAccelVolumeCurves.get(0)));
    }

    private void loadRandomTrack()
    {
    	randomTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.randomRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.randomAccelVolumeCurves.get(0)));
    }

    private void loadIdleTrack()
    {
    	idleTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.idlingRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.idlingAccelVolumeCurves.get(0)));
    }

    private void loadRoadTrack()
    {
    	// Road noise has only a speed curve, so the second table is null.
    	roadTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.roadNoiseSpeedVolumeCurves.get(0)),null);
    }

    private void loadGearTrack()
    {
    	gearTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.gearRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.gearAccelVolumeCurves.get(0)));
    }

    private void loadRpmLimitTrack()
    {
    	// The rev-limit track is loaded only when both curve lists exist; the load check uses the
    	// same condition.
    	if(vehicleData.rpmLimitRpmVolumeCurves != null && vehicleData.rpmLimitAccelVolumeCurves != null) {
        	rpmLimitTrack = WaveLoader.loadIndexTables(String.format("/%s/%s.txt",basePath,vehicleData.rpmLimitRpmVolumeCurves.get(0)),String.format("/%s/%s.txt",basePath,vehicleData.rpmLimitAccelVolumeCurves.get(0)));
    	}
    }

    private void loadIntervalTrack()
    {
    	if(vehicleData.cintervalCurves != null) {
	    	// Only the second table is loaded; resume reads just its secondValues and secondCount.
	    	intervalTrack = WaveLoader.loadIndexTables(null,String.format("/%s/%s.txt",basePath,vehicleData.cintervalCurves.get(0)));
    	}
    }

    private void loadExtraTrack()
    {
    	if(vehicleData.flictRpmCurves!= null) {
        	// Like the interval track, only the second table is filled, from the first flict curve
        	// file.
        	extraTrack = WaveLoader.loadIndexTables(null,String.format("/%s/%s.txt",basePath,vehicleData.flictRpmCurves.get(0)));
    	}
    }

    /**
     * Applies the sound settings before logging, so calling it is what makes soundPlayer the
     * active player; angles are logged with 1-based indices.
     */
    private void logVehicleInfo() {

		applySoundSettings();

		// The tag is the name of the class whose method builds the Throwable, here
		// VehicleSoundController.
		Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("気筒数　:%d\n",vehicleData.cylinderNum));
		Log.i(new Throwable().getStackTrace()[0].getClassName(),"爆発間隔");
        for (int i=0; i<vehicleData.clankAnglesBackup.size(); i++) {
			Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format(": %d:%.2f°",i+1,Float.valueOf(vehicleData.clankAnglesBackup.get(i))));
        }
		Log.i(new Throwable().getStackTrace()[0].getClassName(),"\n");
    }

    /**
     * Seconds until the starter finishes; stays 0 on the path that enables all sounds.
     */
    private float delaySeconds = 0;
    /**
     * Posted by startWithDelay when the starter plays; it re-enters startWithDelay with no
     * starter, which enables every sound.
     */
    private final Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
        	VehicleSoundController.this.startWithDelay(false, 0);
       }
    };


    // エンジンスタートの時間を返す
    public float startWithDelay(boolean startSound, float deltaTime)
    {

    	// resume pushes the current settings and starts the player before either branch; its apply
    	// methods leave each sound type disabled.
    	delaySeconds = 0;
		resume();

		if(startSound) {
			applyStarterSettings();
			// The delay is the starter length minus the time already elapsed; once that many
			// seconds have passed, startWithDelay runs again without the starter.
			delaySeconds = soundPlayer.consumeStarter() - deltaTime;
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one. For a starter length of 1.5 and a deltaTime of 0.2, the task runs
			// after 1300 ms; a result of zero or less posts with no wait.
			new Handler().postDelayed(resumeTask, (long)(delaySeconds*1000));
			return delaySeconds;
		}
		
		// エンジンスタートの音を鳴らす
		playSingleSounds();
		// Every apply call in resume ended by disabling its sound type, so these enable calls are
		// what make the sounds audible.
		playOrderSounds();
		playRandomSounds();
		playRoadNoise();
		playGearSounds();
		playShiftSounds();
		playIdlingSounds();
		playRpmLimit();
		playTyreSqueal();
		playGravel();
		playAirbrake();

        // Always 0 here, because delaySeconds was reset at the top.
        return delaySeconds;
    }
	
	/**
	 * 気筒情報の設定
	 */
	public VehicleResult setCylindersAndAngles(int cylinders, ArrayList<String> clankAngles) {
		// randomizeAngles reads indices 0 to cylinders-1, so there must be at least that many
		// angles. The result is null on success, code 1 when the counts do not match and code 2
		// when no vehicle is loaded.
		if (cylinders <= clankAngles.size()) {
			if (vehicleData == null) {
				return new VehicleResult("'VehicleStatus' does not exist. Please specify the 'VhecleType'.",
						2,
						null);
			}
			// 気筒数
			vehicleData.cylinderNum = cylinders;
			
			// クランク角
			vehicleData.clankAnglesBackup = randomizeAngles(clankAngles);

			// cylinderNum and the randomized angles must be stored before this, because
			// applySoundSettings hands vehicleData to the player.
			logVehicleInfo();

		} else {
			Log.e(new Throwable().getStackTrace()[0].getClassName(),String.format("error :Cylinder %d : ClankAngle %d\n", cylinders, clankAngles.size()));
			return new VehicleResult("'Cylinder & Angles' does not match.",
					1,
					null);
		}
		// null means the cylinders and angles were accepted.
		return null;
	}
	

	/* クランク角ランダマイザ */
	private ArrayList<String> randomizeAngles(ArrayList<String> clankAngles)
    {
        // For each cylinder, the random spread r from clankAnglesRandom (quotes removed) is scaled
        // by 1000, and an offset in [0, |r|) is drawn in thousandths and given r's sign. Example:
        // r "0.5" gives 500, nextInt(500) may return 237, and base "180" becomes "180.237000".
        // Both lists need at least cylinderNum entries, and cylinderNum must be set before the
        // call.
        ArrayList<String> randAngles = new ArrayList<String>();
        Random randomGenerator = new Random();

        for (int i=0; i<vehicleData.cylinderNum; i++)
        {
            // 数値を1000倍して整数化
            float angleProp = Float.valueOf(vehicleData.clankAnglesRandom.get(i).replace("\"","")) * 1000.0f;
            float sign = (angleProp < 0.0f)? -1.0f : 1.0f;
            angleProp = Math.abs(angleProp);
            // nextInt needs a positive bound; requiring at least 1.0 keeps the int cast at 1 or
            // more, so spreads under 0.001 add nothing.
            float randInt = (angleProp >= 1.0f)? randomGenerator.nextInt((int)angleProp) / 1000.0f : 0.0f;

            String angleString = String.format("%f", Float.valueOf(clankAngles.get(i)) + (sign * randInt));

            // %f follows the default locale, which may use a comma as the decimal mark; swapping
            // it back keeps the string readable by Float.valueOf.
            randAngles.add(angleString.replace(",","."));
        }

        return randAngles;
    }
	

	/**
	 * Returns code 1 when the type is null or no model could be loaded; otherwise it selects the
	 * default model that loadVehicleData found.
	 */
	public VehicleResult selectVehicle(String vType) {
		
		Log.i(new Throwable().getStackTrace()[0].getClassName(),"inputVhecleType Start\n");
		Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("SET VEHICLE %s\n",vType));

		String specCarModel;
		if (vType != null) {
			
			vehicleDataMap = new HashMap();
			
			specCarModel =  loadVehicleData(vType);
			if (specCarModel != null)
			{
				return selectCarModel(specCarModel);
			} else {
				return new VehicleResult("input Vehicle Error. Not found VehicleData", 1, null);
			}
		} else {
			return new VehicleResult("input Vehicle Error. No such VehicleType", 1, null);
		}
	}

	/**
	 * Uses soundPlayer directly, so a vehicle must have been loaded first.
	 */
	public void playShift() {
		
		soundPlayer.resetShift();
		
	}

    /**
     * Negative throttle is clamped to 0; there is no upper bound here.
     */
    public void setThrottle(float throttle) {
        if (throttle <= 0.0f) throttle = 0.0f;
        if (!volumeDisabled) {
            WaveLoader.setPendingValue(throttle);
        }
    }
    
    /**
     * Power on releases the air brake and power off applies it.
     */
    public void setPowerOn(boolean isPowerOn) {
        if (isPowerOn) {
            soundPlayer.releaseAirbrake();
        } else {
            soundPlayer.applyAirbrake();
        }
    }

	/**
	 * Returns the name of the default car model, or null on failure. On every path after the
	 * directory is made, the decrypted cache is deleted, so all samples and curves have to be in
	 * memory before the return.
	 */
	public String loadVehicleData(String inputVhecleType) {
		
		String specCarModel = "";
		boolean flgFile = false;
		
		// 複合化データのキャッシュディレクトリ
		String decryptDirectoryPath = BundleLoader.ensureDirectory("DEncryptFile", DirectoryType.DIRECTORY_TYPE_CACHES);
		
		// If the bundle check fails, the cache is cleared and nothing is loaded.
		if (!BundleLoader.checkData(this.decryptKey, inputVhecleType, DirectoryType.DIRECTORY_TYPE_CACHES)) {
			// 複合化データのキャッシュを削除
			BundleLoader.deleteRecursively(decryptDirectoryPath);

			return null;
		}
		
        Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("DecryptDirectory: %s", decryptDirectoryPath));

		String carModelsFileName, carModelName, carModelSTSPath, carModelSSFPath;
		
		// 読み取り
		CarModel[] carModels = CarModel.values();
		// Every CarModel value is tried; each model whose STS and SSF files load goes into the
		// map, and the first success becomes the default because specCarModel starts empty. If A
		// fails and B and C load, B is the default.
		for (CarModel carModel : carModels) {
			
			carModelName = VehicleNameMapper.carModelToString(carModel);
			carModelsFileName = carModelName;
			carModelSTSPath = String.format("%s/%s/%s%s", decryptDirectoryPath, inputVhecleType, carModelsFileName, "_STS.txt");
			carModelSSFPath = String.format("%s/%s/%s%s", decryptDirectoryPath, inputVhecleType, carModelsFileName, "_SSF.txt");

			// 車両定義データ読み取り。ファイルが複合化キャッシュに存在し読み取りエラーが発生しなければデータを返す
			VehicleConfig carModelLoader = new VehicleConfig();
			carModelLoader = carModelLoader.loadFromEntities(carModelSTSPath, carModelSSFPath);
			
			if(carModelLoader != null) {
				flgFile = true;
				Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("load CarModel: %s\n", carModelName));
			} else {
				flgFile = false;
				Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("Not found CarModel: %s\n", carModelName));
			}
			
			if(flgFile) {
				// 最初に読み込めた車種をデフォルトにする
				vehicleDataMap.put(carModelName, carModelLoader);
				if ("".equals(specCarModel)) {
					specCarModel = carModelName;
				}
			}
		}
		
		Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("set default CarModel: %s\n", specCarModel));
		
		// If no model loaded, specCarModel is still "" and this lookup gives null.
		vehicleData = (VehicleConfig)vehicleDataMap.get(specCarModel);
		if (vehicleData == null) {
			
			// 複合化データのキャッシュを削除
			BundleLoader.deleteRecursively(decryptDirectoryPath);
			
			return null;
		}
		
		// 波形インデックステーブルセットアップ

		WaveUtils.resetState();
		
		// A new synthesizer replaces any earlier one on each successful check, after WaveUtils
		// state has been reset.
		soundPlayer	= new SoundSynthesizer(SoundType.SOUND_TYPE_NONE);

		// Must be set before the load calls below, which all build their paths from it.
		basePath=String.format("%s/%s",decryptDirectoryPath,inputVhecleType);

		loadSingleLowSample();
		loadSingleHighSample();

		applyEngineSettings();

		loadRandomSample();
		loadIdlingSample();
		loadRoadNoiseSample();
		loadGearSample();
		loadShiftSample();
		// Optional samples are loaded only when the config names them; the load check below tests
		// them under the same conditions.
		if(vehicleData.rpmLimitSoundNames != null) {
			loadRpmLimitSample();
		}

		if(vehicleData.squealSoundNames != null) {
			loadTyreSample();		
		}
		if(vehicleData.gravelSoundNames != null) {
			loadGravelSample();
		}
		if(vehicleData.airBrakeSoundNames != null) {
			loadAirbrakeSample();		
		}
		loadStarterSample();


		loadSingleLowTrack();
		loadSingleHighTrack();
		loadOrderTrack();
		loadRandomTrack();
		loadIdleTrack();
		loadRoadTrack();
		loadGearTrack();
		loadRpmLimitTrack();
	    loadIntervalTrack();
	    loadExtraTrack();


		// Every required sample and track must be non-null; each optional item is only required
		// when its name or curve list in vehicleData is non-null. A load that returned null removes
		// the cache and gives null, so selectVehicle reports "Not found VehicleData".
		// BUNDLEの読み込みチェック
        if (singleLowSample == null || singleHighSample == null || orderSample == null
        		|| randomSample == null || idlingSample == null || roadNoiseSample == null || gearSample == null || shiftSample == null
        		|| vehicleData.rpmLimitSoundNames != null && rpmLimitSample == null
        		|| vehicleData.squealSoundNames != null && tyreSample == null
        		|| starterSample == null
        		|| vehicleData.gravelSoundNames != null && gravelSample == null
        		|| vehicleData.airBrakeSoundNames != null && airbrakeSample == null
        		|| singleLowTrack == null || singleHighTrack == null || orderTrack == null || randomTrack == null || idleTrack == null || roadTrack == null || gearTrack == null
        		|| vehicleData.rpmLimitRpmVolumeCurves != null && vehicleData.rpmLimitAccelVolumeCurves != null && rpmLimitTrack == null
        		|| vehicleData.cintervalCurves != null && intervalTrack == null
        		|| vehicleData.flictRpmCurves != null && extraTrack == null) {
            // Returning null here makes selectVehicle report that no vehicle data was found.
            BundleLoader.deleteRecursively(decryptDirectoryPath);
            return null;
        }
        
        // 複合化データのキャッシュを削除
        BundleLoader.deleteRecursively(decryptDirectoryPath);
		
		// The cache has already been removed, so this name only selects an entry that is already
		// in vehicleDataMap.
		return specCarModel;
	}

	/**
	 * Skipped while volumeDisabled is set; resume clears that flag before its own call with 120.
	 */
	public void setRpm(float rpm) {
        if (!volumeDisabled) {
        	WaveLoader.setTempoBase(rpm);
        }
	}

	public void setSoundEnabled(boolean enable) {
		WaveLoader.setEnabled(enable);
	}

	/**
	 * Returns false before any model has been selected. Otherwise it copies the interval table,
	 * runs every apply method (each leaves its sound type disabled), applies an RPM of 120 and
	 * starts the player.
	 */
	public boolean resume() {
		
        if (activeSoundPlayer == null)
        {
    		Log.i(new Throwable().getStackTrace()[0].getClassName(),"Not found AdminCylinder!! Please Create SetVehicle");
    		return false;
        }
        else
        {
        			// intervalTrack is loaded only when cintervalCurves exists; without it the table
        			// stays empty.
        			WaveLoader.accelCiTable = (intervalTrack != null) ? intervalTrack.secondValues : null;
        			WaveLoader.accelCiCount = (intervalTrack != null) ? intervalTrack.secondCount : 0; 
        			
        		    applySingleSettings();
        		    applyOrderSettings();
        		    applyRandomSettings();
        		    applyRoadNoiseSettings();
        		    applyGearSettings();
        		    applyShiftSettings();
        		    applyIdlingSettings();
        		    applyRpmLimitSettings();
        		    applyAirbrakeSettings();
        		    applyTyreSquealSettings();
        		    applyGravelSettings();

        		    // Volume changes are allowed again before the fixed rpm of 120 is applied, so
        		    // setRpm is not skipped.
        		    volumeDisabled = false;
 			setRpm(120.0f);

            soundPlayer.start();
        }
		
		return true;
	}

	/**
	 * The previous active player gets stopped set to false and the new one gets true. When the
	 * same instance is passed again, it ends with true.
	 */
	private void setActivePlayer(SoundSynthesizer player) {
		
		SoundSynthesizer activePlayer = (SoundSynthesizer) activeSoundPlayer;

		if (activeSoundPlayer != null)
		{
			activePlayer.stopped = false;
			activeSoundPlayer = null;
		}
		player.stopped = true;
		activeSoundPlayer = player;
	}


    /**
     * Filled in applySoundSettings from the first entry of each exhaust list; a null list leaves
     * the previous value, which is 0 at first.
     */
    float soundScaleOne, soundScaleTwo, soundScaleThree, soundScaleFour, soundScaleFive;

	private void applySoundSettings()
	{

		soundPlayer.loadSounds(vehicleData);
		
		if (vehicleData.exhaustTimeAll != null) {
			// The lists are raw, so the entry is cast to String; a non-numeric entry makes
			// Float.valueOf throw NumberFormatException.
			soundScaleOne = Float.valueOf((String) vehicleData.exhaustTimeAll.get(0));
		}
		if (vehicleData.exhaustTimeOne != null) {
			soundScaleTwo = Float.valueOf((String) vehicleData.exhaustTimeOne.get(0));
		}
		if (vehicleData.exhaustTimeTwo != null) {
			soundScaleThree = Float.valueOf((String) vehicleData.exhaustTimeTwo.get(0));
		}
		if (vehicleData.exhaustRpmMin != null) {
			soundScaleFour = Float.valueOf((String) vehicleData.exhaustRpmMin.get(0));
		}
		if (vehicleData.exhaustRpmMax != null) {
			soundScaleFive = Float.valueOf((String) vehicleData.exhaustRpmMax.get(0));
		}
		
		// From here on resume can run, because activeSoundPlayer is no longer null.
		setActivePlayer(soundPlayer);
	}

	/**
	 * 車種モデル設定
	 */
	public VehicleResult selectCarModel(String carModelType) {
		// vehicleData must already be loaded, since its type is read before any check. The model
		// name must contain the current vehicle type's string: code 1 for a null name, 2 when the
		// type string is missing, 3 when the name is not in the map.
		Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("vType %s\n",VehicleNameMapper.vehicleTypeToString(vehicleData.vehicleType)));
		Log.i(new Throwable().getStackTrace()[0].getClassName(),String.format("%s\n",carModelType));
		if (carModelType != null) {
			if (carModelType.indexOf(VehicleNameMapper.vehicleTypeToString(vehicleData.vehicleType)) != -1) {
				// On a miss this sets vehicleData to null, so the next call needs selectVehicle
				// again.
				vehicleData = (VehicleConfig)vehicleDataMap.get(carModelType);
				if (vehicleData != null)
				{
					return setCylindersAndAngles(vehicleData.cylinderNum, vehicleData.clankAngles);
				} else {
					return new VehicleResult("set Vehicle Any CarModel Error. No such Data", 3, null);
				}
			} else {
				return new VehicleResult("set Vehicle Any CarModel Error. No such Data", 2, null);
			}
		} else {
			return new VehicleResult( "set Vehicle Any CarModel Error. No such Data", 1, null);
		}
	}

	public void setVolume(float volume) {
		WaveLoader.setPendingRate(volume);
	}

	public void setAutoRestart(boolean enable) {
		WaveLoader.setFeatureEnabled(enable);
	}

	/**
	 * Always returns true; fades out before pausing.
	 */
	public boolean stopPlayback() {

		boolean result = true;
		soundPlayer.fadeOut();
		soundPlayer.pause();
		return result;
	}

    // ---------------------------------------------------------------------------
    // 各インデックスパラメータを設定
    // ---------------------------------------------------------------------------

    public int setEngineMode(boolean isLoHi)
    {
        // Returns 0 for two-stroke and 1 otherwise. The ratio base is one engine cycle in crank
        // degrees: 360 for two-stroke and 720 for four-stroke.
        int mode = (isLoHi)? 0 : 1;

        WaveLoader.twoStroke = isLoHi;
        if (WaveLoader.twoStroke)
        {
            WaveLoader.ratioBase = 360.0f;
            WaveLoader.ratioScale = 60.0f;
        }
        else
        {
            WaveLoader.ratioBase = 720.0f;
            WaveLoader.ratioScale = 120.0f;
        }
        // A missing order table leaves the earlier WaveLoader value in place.
        if (orderSample != null) WaveLoader.odmData = orderSample;

        return mode;
    }

    public void playSingleSounds()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_SINGLE);
        singleRunning = true;
    }

	public void applySingleSettings()
    {

        // Null guards keep whatever WaveLoader already holds, so a missing sample does not clear
        // the previous vehicle's data.
        if (singleLowSample != null) WaveLoader.leftData = singleLowSample;
        if (singleHighSample != null) WaveLoader.rightData	= singleHighSample;

        WaveUtils.updateStepRate(120.0f);

        if (singleLowTrack != null ) {
	        WaveLoader.rpmSlTable = singleLowTrack.firstValues;
	        WaveLoader.accelSlTable  = singleLowTrack.secondValues;
	        WaveLoader.rpmSlCount = singleLowTrack.firstCount;
	        WaveLoader.accelSlCount  = singleLowTrack.secondCount;
        }

        if (singleHighTrack != null) {
	        WaveLoader.rpmShTable	= singleHighTrack.firstValues;
	        WaveLoader.accelShTable = singleHighTrack.secondValues;
	        WaveLoader.rpmShCount = singleHighTrack.firstCount;
	        WaveLoader.accelShCount  = singleHighTrack.secondCount;
        }
        // Every apply method ends like this; the matching play method is needed to hear the sound.
        soundPlayer.disableSound(SoundType.SOUND_TYPE_SINGLE);
        singleRunning = false;

    }

    public void playOrderSounds()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_ORDER);
        orderRunning = true;
    }

	public void applyOrderSettings()

    {
        // Passes the current flag back in, so the mode chosen in applyEngineSettings is kept while
        // the ratio fields and order table are refreshed.
        setEngineMode(WaveLoader.twoStroke);

        if (orderTrack != null) {
		    WaveLoader.rpmCurveO = orderTrack.firstValues;
		    WaveLoader.accelCurveO = orderTrack.secondValues;
		    WaveLoader.rpmCurveOCount = orderTrack.firstCount;
		    WaveLoader.accelCurveOCount  = orderTrack.secondCount;
        }

	    WaveUtils.updateRatio(120.0f);

        soundPlayer.disableSound(SoundType.SOUND_TYPE_ORDER);
        orderRunning = false;
    }

    public void playRandomSounds()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_RANDOM);
        randomRunning = true;
    }

    public void applyRandomSettings()
    {
    	// Each count update uses the same fixed RPM of 120 that resume applies.
    	if (randomSample != null) {
    		WaveLoader.rdmData  = randomSample;
	        WaveUtils.updateRdmCount(120.0f);
        }

        if (randomTrack != null) {
	        WaveLoader.rpmCurveR = randomTrack.firstValues;
	        WaveLoader.accelCurveR = randomTrack.secondValues;
	        WaveLoader.rpmCurveRCount = randomTrack.firstCount;
	        WaveLoader.accelCurveRCount  = randomTrack.secondCount;
        }

        soundPlayer.disableSound(SoundType.SOUND_TYPE_RANDOM);
        randomRunning = false;

    }

    public void playIdlingSounds()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_IDLING);
        idlingRunning = true;
    }

	public void applyIdlingSettings()
    {
	    if (idlingSample != null ) {
	    	WaveLoader.idmData  = idlingSample;
	        WaveUtils.updateIdmCount(120.0f);
        }

        if (idleTrack != null) {
	        WaveLoader.rpmCurveIdling = idleTrack.firstValues;
	        WaveLoader.accelCurveIdling = idleTrack.secondValues;
	        WaveLoader.rpmCurveIdlingCount = idleTrack.firstCount;
	        WaveLoader.accelCurveIdlingCount  = idleTrack.secondCount;
	    }

        soundPlayer.disableSound(SoundType.SOUND_TYPE_IDLING);
        idlingRunning = false;
    }

    public void playRoadNoise()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_ROAD_NOISE);
        roadNoiseRunning = true;
    }

    public void applyRoadNoiseSettings()
    {
        if (roadNoiseSample != null) {
	    	WaveLoader.rndmData  = roadNoiseSample;
	        WaveUtils.updateRndmCount(120.0f);
        }

        // For road noise the first values are the speed curve and the second values are empty.
        if (roadTrack != null) {
        	WaveLoader.rpmCurveI = roadTrack.firstValues;
	        WaveLoader.accelCurveI = roadTrack.secondValues;
	        WaveLoader.rpmCurveICount = roadTrack.firstCount;
	        WaveLoader.accelCurveICount  = roadTrack.secondCount;
        }
        soundPlayer.disableSound(SoundType.SOUND_TYPE_ROAD_NOISE);
        roadNoiseRunning = false;
    }

    public void playGearSounds()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_GEAR);
        gearRunning = true;
    }

    public void applyGearSettings()
    {
	    if (gearSample != null) {
		    WaveLoader.gdmData  = gearSample;
	        WaveUtils.updateGdmCount(120.0f);
	    }
	    if (gearTrack != null) {
		    WaveLoader.rpmCurveGear = gearTrack.firstValues;
		    WaveLoader.accelCurveGear = gearTrack.secondValues;
		    WaveLoader.rpmCurveGearCount = gearTrack.firstCount;
		    WaveLoader.accelCurveGearCount  = gearTrack.secondCount;
	    }

	    soundPlayer.disableSound(SoundType.SOUND_TYPE_GEAR);
	    gearRunning = false;
    }

    public void playShiftSounds()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_SHIFT);
        shiftRunning = true;
    }

    public void applyShiftSettings()
    {
   	    if (shiftSample != null )
        {
    	    WaveLoader.sdmData  = shiftSample;
	        WaveUtils.updateSdmCount(120.0f);
        }

        soundPlayer.disableSound(SoundType.SOUND_TYPE_SHIFT);
        shiftRunning = false;
    }

    public void playRpmLimit()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_RPMLIMIT);
        rpmLimitRunning = true;
    }

    /**
     * The sample and the track are each copied only if they loaded, since both are optional in the
     * config.
     */
    public void applyRpmLimitSettings()
    {
        if (rpmLimitSample != null) {
	    	WaveLoader.orData = rpmLimitSample;
	        WaveUtils.updateOr32Count(120.0f);
	    }

        if (rpmLimitTrack != null) {
	        WaveLoader.rpmCurveRpmLimit = rpmLimitTrack.firstValues;
	        WaveLoader.accelCurveRpmLimit = rpmLimitTrack.secondValues;
	        WaveLoader.rpmCurveRpmLimitCount = rpmLimitTrack.firstCount;
	        WaveLoader.accelCurveRpmLimitCount  = rpmLimitTrack.secondCount;
        }

	    soundPlayer.disableSound(SoundType.SOUND_TYPE_RPMLIMIT);
	    rpmLimitRunning = false;
    }

    public void playTyreSqueal()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_TYRE_SQUEAL);
        tyreSquealRunning = true;
    }

	public void applyTyreSquealSettings()
    {
		if (tyreSample != null) {
			WaveLoader.secondSdmData = tyreSample;
	        WaveUtils.updateOr31Count(120.0f);
        }

    	if(tyreSquealTrack != null) {
		}

		soundPlayer.disableSound(SoundType.SOUND_TYPE_TYRE_SQUEAL);
        tyreSquealRunning = false;
    }

    public void playGravel()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_GRAVEL);
        gravelRunning = true;
    }

    public void applyGravelSettings()
    {

        if (gravelSample != null) {
        	WaveLoader.thirdSdmData = gravelSample;
	        WaveUtils.updateSdmOutCount(120.0f);
        }

        if(gravelTrack != null) {
		}

        soundPlayer.disableSound(SoundType.SOUND_TYPE_GRAVEL);
        gravelRunning = false;
    }

    public void playAirbrake()
    {
        soundPlayer.enableSound(SoundType.SOUND_TYPE_AIRBRAKE);
        airbrakeRunning = true;
    }

    public void applyAirbrakeSettings()
    {
       if (airbrakeSample != null) {
       	WaveLoader.fifthSdmData = airbrakeSample;
           WaveUtils.updateSdmRCount(120.0f);
       }
       soundPlayer.disableSound(SoundType.SOUND_TYPE_AIRBRAKE);
       airbrakeRunning = false;
    }


    /**
     * Called only when startWithDelay plays the starter; the value returned by consumeStarter is
     * then used as the starter length.
     */
    public void applyStarterSettings()
    {
        if (starterSample != null) {
            WaveLoader.fourthSdmData = starterSample;
            WaveUtils.updateSdmQCount(120.0f);
		}
        soundPlayer.disableSound(SoundType.SOUND_TYPE_STARTER);
        starterRunning = false;
    }

}
