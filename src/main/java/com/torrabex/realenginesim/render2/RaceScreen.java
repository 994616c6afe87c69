/*
 * Runs one driving screen: it loads the HUD and course textures, builds the on-screen throttle,
 * brake, clutch, shift and menu controls, and reads checkpoint and course-map data for the
 * selected course. Each frame, advance reads the controls into input, passes them to the car
 * through applyInput, feeds the sound controller, then update moves distance, elapsed time, the
 * speed trail and the checkpoints and decides when the run ends. drawTrack, drawHud and
 * drawControls draw the scene from that state, and drawHud only queues quads that drawAtlas later
 * flushes. car and sound stay null until loadCar succeeds, so loadCar, and then configureSound,
 * must run before advance, the draw methods, stopCar or forceEnd. The touch handlers give each
 * pointer id to a control, and release actions such as a gear step or menu exit happen only on
 * touch up.
 */
package com.torrabex.realenginesim.render2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torrabex.realenginesim.GameCourse;
import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.audio.EngineSimulator;
import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.ScreenScale;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.realenginesim.model.AssetLoader;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.realenginesim.model.ResultStats;
import com.torrabex.realenginesim.render.Button;
import com.torrabex.realenginesim.render.ButtonImageType;
import com.torrabex.realenginesim.render.GameStatus;
import com.torrabex.realenginesim.render.Gear;
import com.torrabex.realenginesim.render.Slider;
import com.torrabex.realenginesim.render.TextureBatch;
import com.torrabex.realenginesim.render.Vector2;
import com.torrabex.realenginesim.render.VectorFactory;
import com.torrabex.vehicle.VehicleSoundController;
import com.torrabex.vehicle.VehicleResult;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class RaceScreen {

	/**
	 * Engine model built by loadCar. It is null until then, and advance, update, the draw methods
	 * and the getters all dereference it without a check.
	 */
	public  EngineSimulator            car;
	/**
	 * Created only when loadCar reads the car model without error, so isReady stays false if that
	 * load fails.
	 */
	VehicleSoundController      sound;
	/**
	 * loadCourse calls getInstance through this reference, so its extraCount updates go to the
	 * same shared singleton that settings holds, not to this instance.
	 */
	RaceRecords                 localSettings;
	/**
	 * Shared singleton that drawHud reads for the car model and the gauge layout indices.
	 */
	RaceRecords                 settings;
	TextureBatch                atlas;
	TextureBatch                background;   // 背景テクスチャ
	TextureBatch                fogOverlay;	  // FOGテクスチャ
	TextureBatch                speedMeter;   // スピードメーター
	TextureBatch                speedMeterMi; // スピードメーター(Mi表示)
	TextureBatch                currentLine;  // 現在地を示す縦線
	TextureBatch                horizontalLine;  // 現在地を示す横線
	/**
	 * The A20 and A50 variants of each navigation point texture are handed to every Marker in
	 * loadCourse alongside the plain one.
	 */
	TextureBatch                naviPoint;    // ナビゲートポイント
	TextureBatch                naviPointA20; // ナビゲートポイント
	TextureBatch                naviPointA50; // ナビゲートポイント
	TextureBatch                naviPoint01;    // ナビゲートポイント
	TextureBatch                naviPoint01A20; // ナビゲートポイント
	TextureBatch                naviPoint01A50; // ナビゲートポイント
	TextureBatch                naviPoint02;    // ナビゲートポイント
	TextureBatch                naviPoint02A20; // ナビゲートポイント
	TextureBatch                naviPoint02A50; // ナビゲートポイント
	TextureBatch                naviPoint03;    // ナビゲートポイント


	private Vibrator vibrator;
	
	// コース情報
	TextureBatch                courseMap; // コースマップ
	TextureBatch                courseMarker;
	/**
	 * Course passed to loadCourse. Its data and CSV paths come from GameCourse.
	 */
	GameCourse                  track;
	
	/**
	 * drawHud reuses srcX..drawHeight as scratch for every quad it queues, so their values only
	 * mean anything within one block there.
	 */
	float                       scale;
	int                         srcX,srcY,srcWidth,srcHeight;
	float                       drawX,drawY,drawWidth,drawHeight;
	/**
	 * Set at the start of each advance and read by update and applyInput in the same frame.
	 */
	float                       deltaTime;
  	/**
  	 * Latch for updateSound: set when the brake goes past 20, cleared when the brake returns to 0,
  	 * and the clear switches the sound power on.
  	 */
  	boolean                     revving;
	
	// テクスチャの配置サイズ情報を保持
	Rect[]                      layoutsMain;
	/**
	 * Each layout table has 10 slots, filled up to and including a sentinel whose sheetX is 9999.
	 * Slots after the sentinel stay null.
	 */
	Rect[]                      layoutsPit;
	Rect[]                      layoutsBars;
	
	// スクリーンサイズ
	Vector2                     screenSize;

	
	/**
	 * These controls are created only when the atlas loads. The touch, draw and reset methods use
	 * them without null checks, so they depend on that load.
	 */
	Slider                      throttleButton;
	Slider                      brakeButton;
	Slider                      clutchButton;
	Button                      shiftUpButton;
	Button                      shiftDownButton;
	Button                      menuButton;
	
	/**
	 * Control state handed to car.update each frame. Throttle, brake and clutch are rewritten
	 * every advance, and gearStep is a one-shot that applyInput clears.
	 */
	ResultStats                 input;
	public GameStatus           state;
	float                       elapsed;
	/**
	 * Raw metres moved in the last frame. distance, the trail and the checkpoints move by twice
	 * this value.
	 */
	float                       stepDistance;
	float                       distance;
	/**
	 * End point in the same doubled units as distance. loadCourse sets it, and it stays 0 if no
	 * course rows are read.
	 */
	float                       raceLength;
	float                       margin;
	/**
	 * Only grows while the state is GAME_STATUS_END_PROT.
	 */
	float                       fadeAmount;
	float                       angle;	
	float                       uiScale;
	boolean                     active;
	/**
	 * Read once from the Smeter preference. It picks the mi speed-meter texture and changes the
	 * speed needle angle in drawHud.
	 */
	boolean                     sMeterEnabled;
	
	// コースラップ表示のためのトレイル情報
	TrailRenderer               speedTrace;
	/**
	 * Markers in course-file order. checkpointIndex is where the per-frame hit scan starts, and
	 * coursePointIndex picks the map marker position and wraps to 0 after the last course point.
	 */
	ArrayList <Marker>          checkpoints;
	int                         coursePointIndex;
	int                         checkpointIndex;
	ArrayList <Vector2>         coursePoints;
	/**
	 * Scratch point refilled each frame before it is handed to speedTrace.addPoint.
	 */
	Vector2                     tmpPoint;
	
	/**
	 * Receives game events: end, result, stall, HUD refresh and menu exit.
	 */
	GameScene listener;


    /**
     * コンストラクタ
     */
	public RaceScreen(GL10 gl, boolean soft, GameScene listener)
	{
		// The controls below are placed relative to this margin, so changing it moves the
		// throttle, brake, clutch and shift controls.
		margin = 20; // パディング
		raceLength = 0;
		coursePointIndex = 0;
		checkpointIndex = 0;
		scale = 1.0f;
		tmpPoint = new Vector2();
		
		layoutsMain = new Rect[10];
		layoutsPit = new Rect[10];
		layoutsBars = new Rect[10];
		
		speedTrace = new TrailRenderer();
		checkpoints = new ArrayList <Marker>();
		coursePoints = new ArrayList <Vector2>();
		input = new ResultStats();
		localSettings = new RaceRecords();
		// settings and RaceRecords.getInstance() are the same object, and both spellings are used
		// below.
		settings = RaceRecords.getInstance();
		
	    this.listener = listener;
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
	    // Missing key defaults to false, which keeps the km speed meter.
	    sMeterEnabled = prefs.getBoolean("Smeter", false);
		
		// 初期化
		distance = elapsed = stepDistance = fadeAmount = 0;
		active = true;
		car = null;
		sound = null;
		state = GameStatus.GAME_STATUS_NONE;
		// Resets input before automaticClutch is copied in, so that flag survives the reset.
		ResultStats.reset(input);
		// When this flag is set, the clutch slider follows car.gaugeLevel instead of touch, and it
		// is neither drawn nor given a clutch panel.
		input.automaticClutch = RaceRecords.getInstance().automaticClutch;

		// Screen size must be set before the layout tables below, because every table entry
		// computes its screen position from getScreenSize.
		TextureBatch.setTexelScale(ScreenScale.designWidth*ScreenScale.uiScale ,ScreenScale.designHeight*ScreenScale.uiScale);
		this.setScreenSize(ScreenScale.designWidth*ScreenScale.uiScale,ScreenScale.designHeight*ScreenScale.uiScale);
		// Entry 0 is a blank placeholder and entries 1 to 8 are 281x280 gauge faces that all share
		// one spot, x centred (half of 281 is about 138) and 355 up from the bottom. drawHud picks
		// one with getMeterScaleIndex.
		Rect[] mainRects = new Rect[]{
			new Rect(0,     0  ,0  ,0  ,0,0),  // 0: NONE
			new Rect(1472,  1136,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(1191,  1136,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(910,   1136,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(629,   1136,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(1753,  1136,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(1196,  1416,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(1480,  1416,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(1764,  1416,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
			new Rect(9999,9999  ,9999,9999,9999,9999)         // end : 終端
		};
		
		// Copies entries until the sentinel, so every source array must reach its 9999 entry
		// within 10 entries or the loop reads past its end.
		for(int i=0; i<10; i++)
		{
			layoutsMain[i] = mainRects[i];
			// 終端に達したら処理終了
			if(layoutsMain[i].sheetX == 9999) break;
		}

		// PIT画面レイアウト
		Rect[] pitRects = new Rect[]{
				new Rect(0,     0  ,0  ,0  ,0,0),  // 0: NONE
				new Rect(1480,  1416,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
				new Rect(1764,  1416,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
				new Rect(1196,  1416,281,280,getScreenSize().x/2 - 138, getScreenSize().y-355),
				new Rect(9999,  9999,9999,9999,9999,9999), // end : 終端
		};
		for(int i=0; i<10; i++)
		{
			layoutsPit[i] = pitRects[i];
			// 終端に達したら処理終了
			if(layoutsPit[i].sheetX == 9999) break;
		}
		
		// 横線シート情報 及び GaugeBar座標情報
		Rect[] barRects = new Rect[]{
				new Rect(0,     0  ,0  ,0  ,0,0),
				new Rect(1878,  0  ,170,170, getScreenSize().x/2 - 170/2, getScreenSize().y-300),
				new Rect(1708,	0  ,170,170, getScreenSize().x/2 - 170/2, getScreenSize().y-300),
				new Rect(1538,	0  ,170,170, getScreenSize().x/2 - 170/2, getScreenSize().y-300),
				new Rect(1198,	0  ,170,170, getScreenSize().x/2 - 170/2, getScreenSize().y-300),
				new Rect(1368,	0  ,170,170, getScreenSize().x/2 - 170/2, getScreenSize().y-300),
				new Rect(1028,	0  ,170,170, getScreenSize().x/2 - 170/2, getScreenSize().y-300),
				new Rect(9999,  9999,9999,9999,9999,9999), // end : 終端
		};
		for(int i=0; i<10; i++)
		{
			layoutsBars[i] = barRects[i];
			// 終端に達したら処理終了
			if(layoutsBars[i].sheetX == 9999) break;
		}

		uiScale = 1.0f;
		atlas = new TextureBatch(gl,"RealEngineRage.png",2);
		if(atlas.isLoaded())
		{
			// Throttle sits 14+margin+space left of the right edge and brake a further
			// 14*2+margin+space left. With margin 20 and offsetX 1 that gives width-128 and
			// width-270.
			float space = 94.0f*ScreenScale.offsetX;
			throttleButton   = new Slider(getScreenSize().x-14-margin-space,                getScreenSize().y-118-13,0,uiScale,true);
			brakeButton      = new Slider(getScreenSize().x-14-margin-space-14*2-margin-space,  getScreenSize().y-118-13,0,uiScale,true);
			float btnW = 100.0f*ScreenScale.offsetX;
			// Shift up and shift down are stacked in the left column at 280 and 140 above the
			// bottom.
			shiftUpButton    = new Button(margin+10,                                        getScreenSize().y-280,0,uiScale,ButtonImageType.BTN_IMAGE_TYPE_NORMAL);
			shiftUpButton.setGear(Gear.ShiftUp);
			shiftDownButton  = new Button(margin+10,                                        getScreenSize().y-140,0,uiScale,ButtonImageType.BTN_IMAGE_TYPE_NORMAL);
			shiftDownButton.setGear(Gear.ShiftDown);
			// Placed right of the shift column. With offsetX 1 the x is 20+10+100+10+14+20 = 174.
			clutchButton       = new Slider(   margin+10+btnW+10+14+margin,                   getScreenSize().y-118-13,0,uiScale,false);
			// When this flag is set, the clutch slider is disabled for touch, and advance drives it
			// from the car instead.
			if (RaceRecords.getInstance().automaticClutch) {
				clutchButton.setEnabled(false);
			}
			menuButton       = new Button(     30,                                            -1,0,uiScale,ButtonImageType.BTN_IMAGE_TYPE_MENU);
		}
		
		// 背景テクスチャの生成
		background = new TextureBatch(gl,"TimeTrial/bg-568h_2x.png",0);
		if(!background.isLoaded())
		{
			Log.i("Res","BASEテクスチャの生成に失敗！\n");
		}
		
		// FOGテクスチャの生成
		fogOverlay = new TextureBatch(gl,"TimeTrial/naviCoverFade2x.png",0);
		if(!fogOverlay.isLoaded())
		{
			Log.i("Res","FOGテクスチャの生成に失敗！\n");
		}
		
		// スピードメーター
		speedMeter = new TextureBatch(gl,"TimeTrial/naviCoverSpeed.png",0);
		if(!speedMeter.isLoaded())
		{
			Log.i("Res","スピードメーターテクスチャの生成に失敗！\n");
		}
		
		// スピードメーター(Mi表示)
		speedMeterMi = new TextureBatch(gl,"TimeTrial/naviCoverSpeed-mi.png",0);
		if(!speedMeterMi.isLoaded())
		{
			Log.i("Res","スピードメーターMiテクスチャの生成に失敗！\n");
		}
		
		// 縦線テクスチャ
		currentLine = new TextureBatch(gl,"TimeTrial/naviCoverCurrLine.png",0);
		if(!currentLine.isLoaded())
		{
			Log.i("Res","縦線テクスチャの生成に失敗！\n");
		}

		// 横線テクスチャ
		horizontalLine = new TextureBatch(gl,"TimeTrial/naviCoverLineCurr.png",0);
		if(!horizontalLine.isLoaded())
		{
			Log.i("Res","横線テクスチャの生成に失敗！\n");
		}

		// ナビゲートポイントテクスチャ
		naviPoint = new TextureBatch(gl,"TimeTrial/naviPoint_2x.png",0);
		if(!naviPoint.isLoaded())
		{
			Log.i("Res","ナビゲートポイントテクスチャの生成に失敗！\n");
		}
		naviPointA20 = new TextureBatch(gl,"TimeTrial/naviPoint_A20_2x.png",0);
		if(!naviPointA20.isLoaded())
		{
			Log.i("Res","ナビゲートポイントＡ２０テクスチャの生成に失敗！\n");
		}
		naviPointA50 = new TextureBatch(gl,"TimeTrial/naviPoint_A50_2x.png",0);
		if(!naviPointA50.isLoaded())
		{
			Log.i("Res","ナビゲートポイントＡ５０テクスチャの生成に失敗！\n");
		}
		// ナビゲートポイントテクスチャ -> Type01
		naviPoint01 = new TextureBatch(gl,"TimeTrial/naviPoint01_2x.png",0);
		if(!naviPoint01.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０１テクスチャの生成に失敗！\n");
		}
		naviPoint01A20 = new TextureBatch(gl,"TimeTrial/naviPoint01_A20_2x.png",0);
		if(!naviPoint01A20.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０１Ａ２０テクスチャの生成に失敗！\n");
		}
		naviPoint01A50 = new TextureBatch(gl,"TimeTrial/naviPoint01_A50_2x.png",0);
		if(!naviPoint01A50.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０１Ａ５０テクスチャの生成に失敗！\n");
		}
		// ナビゲートポイントテクスチャ -> Type02
		naviPoint02 = new TextureBatch(gl,"TimeTrial/naviPoint02_2x.png",0);
		if(!naviPoint02.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０２テクスチャの生成に失敗！\n");
		}
		naviPoint02A20 = new TextureBatch(gl,"TimeTrial/naviPoint02_A20_2x.png",0);
		if(!naviPoint02A20.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０２Ａ２０テクスチャの生成に失敗！\n");
		}
		naviPoint02A50 = new TextureBatch(gl,"TimeTrial/naviPoint02_A50_2x.png",0);
		if(!naviPoint02A50.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０２Ａ５０テクスチャの生成に失敗！\n");
		}
		// ナビゲートポイントテクスチャ -> Type03
		naviPoint03 = new TextureBatch(gl,"TimeTrial/naviPoint03_2x.png",0);
		if(!naviPoint03.isLoaded())
		{
			Log.i("Res","ナビゲートポイント０３テクスチャの生成に失敗！\n");
		}
		
		// Must come after the navigation point textures above, because loadCourse hands those
		// batches to every Marker it creates. It also resets both course indices.
		loadCourseImages(gl);
		
		// システムサービスからバイブレータを取得する
        vibrator = (Vibrator)SimUtils.appContext.getSystemService(Context.VIBRATOR_SERVICE);

	}
	
	/**
	 * Returns the slot as stored, with no bounds check. Indices after the sentinel give null.
	 */
	public Rect getLayout(int index)
	{
		return layoutsMain[index];
	}
	
	/**
	 * State machine for the frame, run by advance after the car has been updated, so it uses this
	 * frame's speed.
	 */
	public void update()
	{
		switch(getGameStatus())
		{
			case GAME_STATUS_WAIT: // 結果画面表示までの待ち
				// WAIT falls through into PLAY. Setting -deltaTime here and adding deltaTime below
				// keeps elapsed at 0 while waiting, but distance still accumulates.
				elapsed = -deltaTime; // 下のPLAY処理で0に戻る
			case GAME_STATUS_PLAY: // プレイ時
				elapsed += deltaTime;
				// Dividing by 3.6 turns a km/h speed into metres per second. At 36 km/h and dt
				// 0.016 this gives 0.16 m, and distance grows by 0.32.
				stepDistance = (car.speed/3.6f)*deltaTime;
				distance += stepDistance*2; // 表示倍率2をかける
				// The trail and every checkpoint move by the same doubled step as distance, so
				// markers stay lined up with the distance counter.
				speedTrace.scrollPoints(stepDistance*2); // ラップ履歴もズらす
				// ナビゲートポイントもずらす
				for(int i=0; i<checkpoints.size(); i++)
				{
					checkpoints.get(i).scroll(stepDistance*2);
				}
				
				// 待ち状態で距離が0.1以上になったら終了させる
				if(getGameStatus() == GameStatus.GAME_STATUS_WAIT && getDistance() >= 0.1)
				{
					// エンジン停止
					stopCar();
					listener.endGame();
					listener.stopSignal();
					state = GameStatus.GAME_STATUS_END;
				}
				// フリーモード以外ではコースの終点を超えたら終了
				if(RaceRecords.getInstance().gameMode != GameMode.GAME_MODE_FREE && distance > raceLength)
				{
					stopCar();
					listener.showResult(true);
					state = GameStatus.GAME_STATUS_END;
				}
			break;
			// Distance still counts here, but the trail and checkpoints stay still and no end
			// check runs.
			case GAME_STATUS_END_PROT: // ゲームオーバー処理中
				elapsed += deltaTime;
				stepDistance = (car.speed/3.6f)*deltaTime;
				distance += stepDistance*2; // 表示倍率2をかける
				// The step grows with the value. From 0 it goes to 0.0025, then to about 0.0052,
				// rising faster each frame.
				fadeAmount += 0.0025 + fadeAmount/15.0;
				if(fadeAmount >= 50)
				{
				} 
 		 	break;
			case GAME_STATUS_END: // ゲームの終了後
				// Runs every frame while ended, so stopCar is called repeatedly and needs car and
				// sound to stay non-null.
				stopCar();
			break;
			default: break;
		}
	}
	
	
	public void advance(float dt)
	{
		deltaTime = dt; // deltaTimeを更新
		
		// In END_PROT, throttle and brake are forced to 0 and the sliders are not read at all.
		input.throttle = (getState()==GameStatus.GAME_STATUS_END_PROT)?0:                                  throttleButton.updatePercent();
		input.brake  = (getState()==GameStatus.GAME_STATUS_END_PROT)?0:                                  brakeButton.updatePercent();
		if (input.automaticClutch) {
			// With automatic clutch, the slider is set from car.gaugeLevel, truncated to int, and
			// input.clutch takes the percent it returns, so touch never sets the clutch.
			input.clutch  = clutchButton.setPercent((int)car.gaugeLevel);
		}
		else{
			input.clutch  = clutchButton.updatePercent();
		}
		
        // Must follow the input reads and the deltaTime update, because it passes both to
        // car.update in this frame.
        applyInput(); // 入力に基づいて車両状態を更新する

		// サウンド更新
        updateSound();
        
        // showEngineStall is called on every frame in which car.isReady is true, except in
        // END_PROT.
        if(car.isReady() && state!=GameStatus.GAME_STATUS_END_PROT)
        {
        	listener.showEngineStall();
        	if(state == GameStatus.GAME_STATUS_WAIT)
        	{
                state = GameStatus.GAME_STATUS_WAIT;
        	}
        	else if(state == GameStatus.GAME_STATUS_PLAY)
        	{
                state = GameStatus.GAME_STATUS_PLAY;
        	}
        }
        
        
		// 内部カウンタ他を更新
		this.update(); // これで距離と時間が求まる
		
		listener.updateHud();
	}

	void setScreenSize(float width, float height)
	{
		screenSize = VectorFactory.createVector2(width, height);
	}
	
	
	//------------------------------------------------------------------+
	// onTouchDownイベントの処理
	//------------------------------------------------------------------+
	public void onTouchDown(float x,float y, int pointerId)
	{
		// A control claims a pointer only when it is free. One touch can claim several controls if
		// their hit areas overlap.
		if(!throttleButton.isDragging() && throttleButton.isHit(x, y)) {throttleButton.startDrag(y,pointerId);}
		if(!brakeButton.isDragging() && brakeButton.isHit(x, y)) {brakeButton.startDrag(y,pointerId);}
		if(!clutchButton.isTouched() && clutchButton.isHit(x, y)) {clutchButton.startDrag(y,pointerId);}
		
		if(!shiftUpButton.isPressed() && shiftUpButton.hitTest(x, y)) {shiftUpButton.setPointerId(pointerId);}
		if(!shiftDownButton.isPressed() && shiftDownButton.hitTest(x, y)) {shiftDownButton.setPointerId(pointerId);}
		
		if(!menuButton.isPressed() && menuButton.hitTest(x, y)) {menuButton.setPointerId(pointerId);}
	}
	
	//------------------------------------------------------------------+
	// onTouchMoveイベントの処理
	//------------------------------------------------------------------+
	public void onTouchMove(float x,float y, int pointerId)
	{
		// Only the slider that owns this pointer id follows the move.
		if(throttleButton.isDragging() && throttleButton.getPointerId()==pointerId) {throttleButton.dragTo(x, y);} 
		if(brakeButton.isDragging()    && brakeButton.getPointerId()==pointerId) {brakeButton.dragTo(x, y);} 
		if(clutchButton.isDragging()     && clutchButton.getPointerId()==pointerId) {clutchButton.dragTo(x, y);} 
	}
	

	//------------------------------------------------------------------+
	// onTouchUpイベントの処理
	//------------------------------------------------------------------+
	public void onTouchUp(float x,float y, int pointerId)
	{
		// The else-if chain releases only the first control whose stored pointer id matches.
		if(throttleButton.getPointerId() == pointerId) 
		{
			throttleButton.clearTouch();
		}
		else if(brakeButton.getPointerId() == pointerId) 
		{
			brakeButton.clearTouch();
		}
		else if(clutchButton.getPointerId() == pointerId) 
		{
			clutchButton.clearTouch();
		}
		else if(shiftUpButton.getPointerId() == pointerId) 
		{
			shiftUpButton.reset();
			// A shift counts only if the finger is still on the button when it lifts. gearStep is
			// used once by the next applyInput.
			if(shiftUpButton.hitTest(x, y)) input.gearStep = 1;
		}
		else if(shiftDownButton.getPointerId() == pointerId) 
		{
			shiftDownButton.reset();
			if(shiftDownButton.hitTest(x, y)) input.gearStep = -1;
		}
		else if(menuButton.getPointerId() == pointerId) 
		{
			menuButton.reset();
			if(menuButton.hitTest(x, y)) 
			{
				// Menu exit, like the shifts, fires only on a release inside the button.
				listener.onReady();
				listener.game.exitToMenu();
			}
		}
		
	}
	
	public void drawControls(GL10 gl)
	{
		throttleButton.draw(gl,atlas);
		brakeButton.draw(gl,atlas);
		shiftUpButton.draw(gl,atlas);
		shiftDownButton.draw(gl,atlas);
		menuButton.draw(gl,atlas);
		// The clutch slider is hidden when input.automaticClutch is set, which matches drawHud leaving out
		// the clutch panel.
		if (!input.automaticClutch) {
			clutchButton.draw(gl,atlas);
		}
	}
	
	/**
	 * Clears the slider and shift states, for example when touches are lost. The menu button is
	 * not reset here.
	 */
	public void releaseButtons()
	{
		throttleButton.reset();
		brakeButton.reset();
		clutchButton.reset();
		shiftUpButton.release();
		shiftDownButton.release();
	}
	
	public void resume()
	{
	}
	
	public void pause()
	{
	}

	public GameStatus getState()
	{
		return state;
	}
	
	/**
	 * Draws the track view: background, checkpoint hits and sprites, gauge line, speed trail, fog,
	 * side meters, centre line and course map. Each batch is flushed right after its rect is
	 * added.
	 */
	public void drawTrack(GL10 gl)
	{
		RaceRecords.getInstance();

		// Screen y for the current speed, shared by the gauge line and the new trail point.
		float gaugeHeight = SimUtils.getGaugeY(car.speed);
		// 背景画像を描画する
		int x = 1136;
		int y = 640;
		// The 1136x640 background is centred horizontally, 6 down from the top.
		float xx = (getScreenSize().x/2-x/2);
		float yy = 6.0f;
		background.addRect(gl, 0, 0, x, y, xx, yy, x, y);
		background.flushQuads(gl);
		
		// チェックポイントのヒット判定
		if(checkpoints!=null)
		{
			// Scans every marker from checkpointIndex onward, without stopping at the first miss,
			// so several markers can register in one frame. Each hit moves both indices on by one.
			for(int i=checkpointIndex; i<checkpoints.size(); i++)
			{
				if(checkpoints.get(i).checkHit(car.speed))
				{
					if(checkpoints.get(i).type == MarkerType.NAVI03) // 第三ナビポイントの場合には車の制御を掛ける
					{
						// A hit on a NAVI03 marker also starts a 2-second brake timer on the car.
						car.setBrakeTimer(2.0f);
					}
					coursePointIndex++;
					checkpointIndex++;
					// Wraps the map marker. With 5 course points, the fifth hit brings the index
					// back to 0.
					if(coursePointIndex == coursePoints.size())
					{
						coursePointIndex = 0;
					}
				}
			}
			
			// 全部描画
			for(Marker m: checkpoints)
			{
				m.draw(gl);
				m.initSprites(gl);
			}
		}

		// 横線
		float lineWidth = 960*ScreenScale.designWidth/960.0f;
		xx = (getScreenSize().x/2-lineWidth/2); yy = gaugeHeight;
		horizontalLine.addRect(gl, 0, 0, 960, 2, xx, yy, lineWidth, 4);
		horizontalLine.flushQuads(gl);
		
		
		//速度表示を追加する
		tmpPoint.x = getScreenSize().x/2;
		tmpPoint.y = gaugeHeight;
		speedTrace.addPoint(tmpPoint);
		speedTrace.draw(gl);

		
		// FOGを処理する
		
		x = 1136;
		y = 280;
		xx = (getScreenSize().x/2-x/2);
		yy = 0;
		fogOverlay.addRect(gl, 0, 0, x, y, xx, yy, x, y);
		fogOverlay.flushQuads(gl);
		
		// スピードメータ
		x = 39;
		y = 172;
		xx = 0;
		yy = 72;
		if (sMeterEnabled) {
			speedMeterMi.addRect(gl, 0, 0, x, y, xx, yy, x, y);
			speedMeterMi.flushQuads(gl);
		} else {
			speedMeter.addRect(gl, 0, 0, x, y, xx, yy, x, y);
			speedMeter.flushQuads(gl);
		}
		
		x = 39;
		y = 172;
		xx = getScreenSize().x-39;
		yy = 72;
		if (sMeterEnabled) {
			speedMeterMi.addRect(gl, 985, 0, x, y, xx, yy, x, y);
			speedMeterMi.flushQuads(gl);
		} else {
			speedMeter.addRect(gl, 985, 0, x, y, xx, yy, x, y);
			speedMeter.flushQuads(gl);
		}

		// 縦線を処理する
		x = 22;
		y = 180;
		xx = (getScreenSize().x/2-x/2);
		yy = 68;
		currentLine.addRect(gl, 0, 0, x, y, xx, yy, x, y);
		currentLine.flushQuads(gl);
		
		// コースマップを処理する
		if(courseMap != null)
		{
			float mapX = 60;
			float basey;
			float sizey;
			// コース毎の配置と縦倍率
			switch(RaceRecords.getInstance().course)
			{
				case TRACE_SUZUKA       : basey = 90; sizey = 0.9f;break;
				case TIMETRIAL_SUZUKA   : basey = 90; sizey = 0.9f;break;
				case TRACE_MONACO       : basey = 70; sizey = 0.8f;break;
				case TIMETRIAL_MONACO   : basey = 70; sizey = 0.8f;break;
				case TRACE_ABUDHABI     : basey = 70; sizey = 0.8f;break;
				case TIMETRIAL_ABUDHABI : basey = 70; sizey = 0.8f;break;
				case TRACE_HOCKENHEIM   : basey = 90; sizey = 0.9f;break;
				case TIMETRIAL_HOCKENHEIM : basey = 90; sizey = 0.9f;break;
				case TRACE_MONZA        : basey = 70; sizey = 0.7f;break;
				case TIMETRIAL_MONZA    : basey = 70; sizey = 0.7f;break;
				case TRACE_INTERLAGOS   : basey = 70; sizey = 0.8f;break;
				case TIMETRIAL_INTERLAGOS : basey = 70; sizey = 0.8f;break;
				case TRACE_SILVERSTONE  : basey = 70; sizey = 0.7f;break;
				case TIMETRIAL_SILVERSTONE : basey = 70; sizey = 0.7f;break;
				case TRACE_VALENCIA     : basey = 80; sizey = 0.9f;break;
				case TIMETRIAL_VALENCIA : basey = 80; sizey = 0.9f;break;
				default                 : basey = 70; sizey = 0.9f;break;
			}
			x = courseMap.getTextureWidth();  
			y = courseMap.getTextureHeight();
			xx = mapX; yy = basey; 
			courseMap.addRect(gl, 0, 0, x, y, xx, yy, x, y*sizey);
			courseMap.flushQuads(gl);
			
			// マーカーを表示する
			if(coursePoints.size() > 0)
			{
				x = courseMarker.getTextureWidth(); y = courseMarker.getTextureHeight();
				float dx = mapX + (coursePoints.get(coursePointIndex).x - x/2.0f);
				float dy = basey +  (coursePoints.get(coursePointIndex).y*sizey - y*sizey/2);
				courseMarker.addRect(gl, 0, 0, x, y, dx, dy ,x, y*sizey);
				courseMarker.flushQuads(gl);
			}
		}
		
	}
	
	// タイマのリセット
	public void resetTimer()
	{
		switch(getGameStatus())
		{
			case GAME_STATUS_NONE: break;
			case GAME_STATUS_WAIT: elapsed = 0.0f;
				break;
			case GAME_STATUS_PLAY: break;
			case GAME_STATUS_END: break;
		}		
	}
	
	
	/**
	 * Submits every quad that drawHud queued into the atlas, so it has to run after drawHud.
	 */
	public void drawAtlas(GL10 gl)
	{
		atlas.flushQuads(gl);
	}
	
	
	/**
	 * Only queues quads into atlas, without flushing. Widths are scaled by ScreenScale.offsetX
	 * while heights stay at source size, and most elements are centred using the scaled width.
	 */
	public void drawHud(GL10 gl)
	{
		
		srcX = 0;   srcY = 632; srcWidth = 1136;  srcHeight = 392; // 背景
		drawWidth = srcWidth * ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = getScreenSize().x/2-drawWidth/2;
		    drawY =                        getScreenSize().y-drawHeight;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        
        srcX = 0;   srcY = 551; srcWidth = 1136;  srcHeight = 68; // スクリーンのカバー
		drawWidth = srcWidth * ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = getScreenSize().x/2-drawWidth/2;
		drawY =                        0;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);

        // ゲージを一番下に描画
        Rect re = getLayout(settings.getMeterScaleIndex(settings.carModel));
        srcWidth  = (int)re.sheetWidth;              srcHeight = (int)re.sheetHeight;
        srcX      = (int)re.sheetX;                  srcY      = (int)re.sheetY;
		drawWidth = srcWidth * ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = getScreenSize().x/2-drawWidth/2;
        drawY = re.screenY;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);

		// 速度針（円錐型を回転させる）
        // --- 車タイプによって表示角度が異なるので調整する
        srcX = 1212; srcY = 884; srcWidth = 18;  srcHeight = 139; // 速度針
		drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = (getScreenSize().x/2-drawWidth/2);
        drawY =                        getScreenSize().y-215;
        // Speed needle angle is the speed ratio times the car's gauge sweep. Ratio 0.5 with 240
        // gives 120, and with the S-meter on, a scale of 0.8 and a model other than Aventador it
        // becomes 96+59 = 155.
        angle = car.getSpeedRatio()*car.speedGaugeDegrees;
        if (isSMeter()) {
        	angle = angle * SimUtils.getCarScale();
        }
        if (settings.carModel != CarModel.CAR_MODEL_AVENTADOR) {
        	angle = angle + (isSMeter() ? 59 : 0);
        }
        atlas.addRectOffset(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight , drawWidth/2, 1.0f, angle, 1.0f);

		// タコメーター文字
		re = getSecondaryLayout(settings.getRpmIndex(settings.carModel));
        srcWidth  = (int)re.sheetWidth;              srcHeight = (int)re.sheetHeight;
        srcX      = (int)re.sheetX;                  srcY      = (int)re.sheetY;
		drawWidth = srcWidth * ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = getScreenSize().x/2-drawWidth/2;
        drawY = re.screenY;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);

		// タコ針（円錐型を回転させる）
        // --- 車タイプによって表示角度が異なるので調整する
        srcX = 1170; srcY = 868; srcWidth = 42;  srcHeight = 96;
		drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = (getScreenSize().x/2-drawWidth/2);
        drawY =                        getScreenSize().y-237;
        // Clamped at 0, then models Mustang and Softail FLS add 48 degrees.
        angle = car.getRpmRatio()*car.rpmGaugeDegrees;
        if(angle < 0) angle = 0;
        if(settings.carModel == CarModel.CAR_MODEL_MUSTANG ||
           settings.carModel == CarModel.CAR_MODEL_SOFTAILFLS) angle += 48;
        atlas.addRectOffset(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight, drawWidth/2, drawWidth/2, angle, 1.0f);
        
        srcX = 482;  srcY = 82; srcWidth = 297;  srcHeight = 296;
		drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
        drawX = (getScreenSize().x/2-drawWidth/2);
        drawY =                        getScreenSize().y-368;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        
        // 情報パネル
        srcX = 0;  srcY = 0; srcWidth = 120;  srcHeight = 322;
		drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
        // The throttle panel is placed 20 in from the right edge. Its x is saved for the pressed
        // label.
        drawX = getScreenSize().x-drawWidth-20;
        drawY = getScreenSize().y-340;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        float throttlePanelX = drawX;
        
        // 情報パネル
        srcX = 120;  srcY = 0; srcWidth = 120;  srcHeight = 322;
		drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
        // The brake panel is placed 20 to the left of the throttle panel at throttlePanelX.
        // The pressed labels below are centred on these saved x values.
        drawX = throttlePanelX-20-drawWidth;
        drawY = getScreenSize().y-340;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        float brakePanelX = drawX;
        
        // 情報パネル
        srcX = 360;  srcY = 0; srcWidth = 120;  srcHeight = 322;
        // The shift panel is fixed at x 20, and the clutch panel is placed relative to it.
        drawX = 20;
        drawY = getScreenSize().y-340;
		drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        float shiftPanelX = drawX;
        
        if (!input.automaticClutch) {
	        // 情報パネル(クラッチ)
	        srcX = 240;  srcY = 0; srcWidth = 120;  srcHeight = 322;
	        // Uses drawWidth still set from the shift panel, so the clutch panel starts 20 past
	        // that panel's right edge.
	        drawX = drawX+drawWidth+20;
			drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
	        drawY = getScreenSize().y-340;
	        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
	        float clutchPanelX = drawX;
	        if(clutchButton.isTouched())
	        {
		        srcX = 784;  srcY = 60; srcWidth = 100;  srcHeight = 30;
		        // Centres the 100-wide label on a 120-wide panel. With offsetX 1 the label starts
		        // 60-50 = 10 in from the panel's left edge.
		        drawX = clutchPanelX+(120*ScreenScale.offsetX/2)-((srcWidth*ScreenScale.offsetX)/2);
				drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
		        drawY = getScreenSize().y-331;
		        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
	        }
        }
        
        // ボタン押下中の表示
        if(throttleButton.isTouched())
        {
	        srcX = 784;  srcY = 0; srcWidth = 100;  srcHeight = 30;
			drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
	        drawX = throttlePanelX+(120*ScreenScale.offsetX/2)-((srcWidth*ScreenScale.offsetX)/2);
	        drawY = getScreenSize().y-330;
	        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        }
        if(brakeButton.isTouched())
        {
	        srcX = 784;  srcY = 30; srcWidth = 100;  srcHeight = 30;
			drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
	        drawX = brakePanelX+(120*ScreenScale.offsetX/2)-((srcWidth*ScreenScale.offsetX)/2);
	        drawY = getScreenSize().y-330;
	        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        }
        if(shiftUpButton.isPressed() || shiftDownButton.isPressed())
        {
	        srcX = 784;  srcY = 90; srcWidth = 100;  srcHeight = 30;
			drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
	        drawX = shiftPanelX+(120*ScreenScale.offsetX/2)-((srcWidth*ScreenScale.offsetX)/2);
	        drawY = getScreenSize().y-330;
	        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        }

        // ギアの段数を表示
        for(int i=0; i<=car.maxGear; i++)
        {
	        srcWidth  = 38;  srcHeight = 40;
	        
	        srcX      = 480+i*srcWidth;  srcY = 0;
	        // 現在のギアは別の段を使う
	        if(i==car.gear)
	        {
	        	srcY = srcHeight;
	        }
			drawWidth = srcWidth*ScreenScale.offsetX; drawHeight = srcHeight;
	        // Centres the row with 2-pixel gaps. With maxGear 6 and offsetX 1, drawX is
	        // width/2-138+40*i, so the row spans from width/2-138 to width/2+140.
	        drawX = (float) (getScreenSize().x / 2 - ((car.maxGear - 1) / 2.0) * 2 - (car.maxGear / 2.0) * drawWidth + i * drawWidth + i * 2 - drawWidth / 2);
	        drawY = getScreenSize().y-40;
	        atlas.addRect(gl, srcX, srcY, srcWidth, srcHeight, drawX, drawY, drawWidth, drawHeight);
        }
        // Pushes gear and speed to the game every time the HUD is drawn.
        listener.game.setStallReadout(car.gear,car.speed);
	}
	
	// 移動距離を取得する
	public float getDistance()
	{
		return distance;
	}
	
	// 経過時間を取得する
	public float getElapsed()
	{
		return elapsed;
	}

	public GameStatus getGameStatus() {
		return state;
	}

	// ゲーム状態をPLAYに移行する
	public void startPlay()
	{
		state = GameStatus.GAME_STATUS_PLAY;
	}
	
	// ゲーム状態をWAITに移行する
	public void startWait()
	{
		state = GameStatus.GAME_STATUS_WAIT;
	}

    public int getGear()
    {
    	return car.gear;
    }

    public float getSpeed()
    {
    	return car.speed;
    }

    /**
     * True only after loadCar has built both the car and its sound.
     */
    public boolean isReady() {
    	return (sound != null && car != null);
    }

    public Vector2 getScreenSize() {
        return screenSize;
    }

    public boolean isSMeter() {
    	return sMeterEnabled;
    }

    /**
     * 車両モデルの読み込み
     */
    public void loadCar()
    {
        // 車両モデルを構築する
        boolean result = true;
        // Replaces any earlier car. A positive error code shows a dialog and skips sound loading,
        // leaving sound null.
        car = new EngineSimulator();
        int error = car.loadCarModel(RaceRecords.getInstance().carModel);
        if(error > 0) 
        {
        	result = false;
            String errorMessage = String.format("error! at set car model - %d", error);
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(SimUtils.appContext);
            alertDlg.setTitle("");
            alertDlg.setMessage(errorMessage);
            alertDlg.setPositiveButton("ok",
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton){
            		}
            	}
            );
            alertDlg.show();
        }
        if(result)
        {
        	// サウンド読み込み処理を実行する
            sound = new VehicleSoundController(SimUtils.appContext);
            // 車両に応じたサウンドコードを割り出し、エンジンサウンドを読み込む
            String code = RaceRecords.getInstance().getVehicleCode(RaceRecords.getInstance().carModel);
            // A non-null result shows a dialog with its code, but sound keeps the controller that
            // was created.
            VehicleResult soundError = sound.selectVehicle(code);        
            
            if(soundError != null) 
            {
                String errorMessage = String.format("error! at set car sound - %d", soundError.code);
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(SimUtils.appContext);
                alertDlg.setTitle("");
                alertDlg.setMessage(errorMessage);
                alertDlg.setPositiveButton("ok",
                	new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int whichButton){
                		}
                	}
                );
                alertDlg.show();
            }
        }

    }
    
    /**
     * Requires a successful loadCar, because it uses both sound and car.
     */
    public void configureSound()
    {
        PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        
        float engineSoundVolume = 0.5f;
    	sound.setVolume(engineSoundVolume);
    	sound.setAutoRestart(true);
    	
        // 車種ごとの遅延で始動し、その結果をシフト予約に使う
        float startDelay;
        // Start delay depends on the model: 0.5, 1.0 or 2.0. Models with no case never start the
        // sound here and pass 0.
        switch(car.getCarModel())
        {
	    	case CAR_MODEL_MINI:
	    	case CAR_MODEL_YZFR1:
	    	case CAR_MODEL_F1:
	    	case CAR_MODEL_RX8:
	    	case CAR_MODEL_SOFTAILFLS:
	    	case CAR_MODEL_MUSTANG:
	    	case CAR_MODEL_YZ250F:
	    		startDelay = sound.startWithDelay(true,0.5f);
	    	break;
	    	
	    	case CAR_MODEL_GTR:
	    	case CAR_MODEL_LFA:
	    	case CAR_MODEL_F430:
	    	case CAR_MODEL_AVENTADOR:
	    		startDelay = sound.startWithDelay(true,1.0f);
	    	break;
	    	
	    	case CAR_MODEL_R580:
	    		startDelay = sound.startWithDelay(true,2.0f);
	    	break;
	    	
	    	default:
	    		startDelay = 0;
	    	break;
        }
        // The value returned by startWithDelay, or 0, is handed to the car to time its scheduled
        // shift.
        car.scheduleShift(startDelay);
    }
    
    // 車を停止させる処理
    public void stopCar()
    {
        // Requires both car and sound to be non-null.
        sound.stopPlayback(); 
        car.disengage();
    }
    
    public void applyInput()
    {
    	// Shift up acts only below the top gear, and the F1 model gets no shift sound.
    	if(input.gearStep > 0 && car.getGear() < car.getMaxGear())  // シフトアップ処理
    	{
			if(car.getCarModel() != CarModel.CAR_MODEL_F1)
			{
				sound.playShift();
			}
			car.startShiftTimer();
    	}
    	else if(input.gearStep < 0 && car.getGear() > 0) // シフトダウン処理
    	{
			sound.playShift();
    	}
    	
    	// 車両状態を更新する
        car.update(deltaTime, input);
        // Cleared after car.update, so one tap is applied once. A blocked shift is also dropped
        // here rather than kept.
        input.gearStep = 0;        // シフト入力設定は消す・クリア
    }
    
    public void updateSound()
    {
        sound.setThrottle(input.throttle);
        // ブレーキを一度踏み込んで離したら電源を入れる
        if(!revving && input.brake > 20) { revving = true; }
        if(revving && input.brake == 0)
        {
            sound.setPowerOn(true);
        	revving = false;
        }
        new SoundManager();
        // Engine sound is turned on or off from the shared SoundManager's tractionLoss flag.
        sound.setSoundEnabled(SoundManager.getInstance().tractionLoss);
        sound.setRpm(car.getDisplayRpm());
    }
    
    public void loadCourse(GameCourse id)
    {
    	// コースが有効な場合は読み込み処理を設定する
    	if(id != null)
    	{
    		// 入力ストリーム取得
            new AssetLoader();
            AssetLoader.init(SimUtils.appContext);
    		
            // ナビポイントのテキストデータを読み込む
            this.track = id;
            String filename = GameCourse.getDataPath(this.track);

        	checkpoints.clear();
        	// All line endings become \r so the split works for both CRLF and LF files. Blank rows
        	// are skipped.
        	String checkData = AssetLoader.readText(filename).replace("\r\n", "\r").replace("\n", "\r");
        	String[] strPoints = checkData.split("\r");
        	localSettings.getInstance().extraCount = 0;
        	for(int i=0; i<strPoints.length; i++)
        	{
        		if(strPoints[i].length() == 0) continue;
        		String[] columns = strPoints[i].split(",");
        		// Rows are length,speed with an optional type. A row with fewer than 2 columns
        		// ends the whole load, so later rows and the course-map points are not read.
        		if(columns.length < 2) return;
        		String lengthValue   = columns[0];
        		String speedValue    = columns[1];
        		String typeValue     = "";
        		// The type is read only when there are exactly 3 columns.
        		if(columns.length == 3) typeValue = columns[2];
        		
        		// ヒットしたら点灯するスプライトを設定する
        		Marker m = new Marker();
        		m.orangeSprite = naviPoint;
        		m.orangeA2Sprite = naviPointA20;
        		m.orangeA5Sprite = naviPointA50;
        		m.blueSprite   = naviPoint01;
        		m.blueA2Sprite = naviPoint01A20;
        		m.blueA5Sprite = naviPoint01A50;
        		m.naviSprite   = naviPoint02;
        		m.naviA2Sprite = naviPoint02A20;
        		m.naviA5Sprite = naviPoint02A50;
        		m.navi03Sprite = naviPoint03;
        		
        		// タイムトライアルで種別指定のある行はナビポイント
        		if(!"".equals(typeValue) && RaceRecords.getInstance().gameMode == GameMode.GAME_MODE_TIMETRIAL)
        		{
        			m.type = MarkerType.NAVI;
        		}
        		else
        		{
        			localSettings.getInstance().extraCount++;
        			if(RaceRecords.getInstance().gameMode == GameMode.GAME_MODE_TIMETRIAL)
        			{
        				m.type = MarkerType.POINTBLUE;
        			}
        			else
        			{
        				m.type = MarkerType.POINTORAGE;
        			}
        		}
        		m.setSpeed(Float.valueOf(speedValue)); 
        		m.setOffset(Float.valueOf(lengthValue)*2); // ２倍オフセットをかける
        		float dist = Float.valueOf(lengthValue);
        		// Markers whose raw length is under 300 start visible.
        		if(dist < 300)
        		{
        			m.visible = true;
        		}
        		checkpoints.add(m);
        		// Overwritten on every row, so the last row decides the end. A last length of 1500
        		// gives 3050.
        		raceLength = Float.valueOf(lengthValue)*2 + 50; // ２倍オフセットをかける 終点
        	}
        	
        	// コースマップのマーカー座標
        	if(GameCourse.isRaceCourse(RaceRecords.getInstance().course))
        	{
                filename = GameCourse.getCourseCsvPath(this.track);
            	coursePoints.clear();
            	checkData = AssetLoader.readText(filename).replace("\r\n", "\r").replace("\n", "\r");
            	strPoints = checkData.split("\r");
            	// Starts at 1, skipping the first row. Rows are index,x,y, and a row under 3
            	// columns stops the load.
            	for(int i=1; i< strPoints.length; i++)
            	{
            		if(strPoints[i].length() == 0) continue;
            		String[] columns = strPoints[i].split(",");
            		if(columns.length < 3) return;
            		String indexValue = columns[0];
            		String xValue     = columns[1];
            		String yValue     = columns[2];
            		
            		// A new vector per row, so each list entry is a separate object.
            		Vector2 tmpPoint = new Vector2();
            		tmpPoint.x = Float.valueOf(xValue);
            		tmpPoint.y = Float.valueOf(yValue);
            		coursePoints.add(tmpPoint);
            	} 
        	}
    	}

    }

    public void loadCourseImages(GL10 gl)
    {
        // コースマップのテクスチャを生成する
        final GameCourse initialCourse = GameCourse.TIMETRIAL_SUZUKA;
        // Map and marker textures are loaded only for race courses. Otherwise both are cleared so
        // drawTrack skips the map.
        if(GameCourse.isRaceCourse(RaceRecords.getInstance().course))
        {
            String filename = GameCourse.getCourseImagePath(RaceRecords.getInstance().course);
        	courseMap= new TextureBatch(gl,filename,0);
        	if(!courseMap.isLoaded())
        	{
        		Log.i("Res","コースイメージテクスチャの生成に失敗！\n");
        	}
        	GameCourse.nextTimeTrial(initialCourse);
        	
        	// コースマーカーのテクスチャ
            courseMarker= new TextureBatch(gl,"Course/coursePoint.png",0);
        	if(!courseMarker.isLoaded())
        	{
        		Log.i("Res","コースマーカーテクスチャの生成に失敗！\n");
        	}
        }
        else
        {
        	// コースの設定が無いので削除
        	courseMap = null;
        	courseMarker = null;
        }
        
		// ナビポイント情報を読み直す
        loadCourse(RaceRecords.getInstance().course);
        
        // インデックスリセット
        coursePointIndex = 0;
        checkpointIndex = 0;
    }
	
    /**
     * Same shape as getLayout, but for the bars table: no bounds check, and null after the
     * sentinel.
     */
    public Rect getSecondaryLayout(int index)
	{
		return layoutsBars[index];
	}

    /**
     * Ends at once without showing results. It needs car and sound to be loaded.
     */
    public void forceEnd()
    {
    	stopCar();
    	listener.stopGame();
    	state = GameStatus.GAME_STATUS_END;
    }
    
    // 矩形情報 (テクスチャの切り抜きとスクリーン配置)
    class Rect
    {
        /**
         * The sheet fields give the source rectangle in the atlas. drawHud reads only screenY of
         * the screen position.
         */
        float sheetX;
        float sheetY;
        float sheetWidth;
        float sheetHeight;
        float screenX;
        float screenY;
        public Rect(float x,float y,float w, float h, float sx, float sy)
        {
            sheetX      = x;
            sheetY      = y;
            sheetWidth  = w;
            sheetHeight = h;
            screenX     = sx;
            screenY     = sy;
        }
    }
}
