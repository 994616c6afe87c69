/*
 * Runs the chicken race screen: a GLSurfaceView drawn by GameRenderer, with overlay panels for
 * start, signal lights, time, engine stall, result, failure, flying and a blackout layer, all
 * stacked in one RelativeLayout. onCreateView builds every view and calls resetView, whose
 * blackout fade ends in showBeginView, which shows the start panel with the stored best record.
 * The start button calls startRace, which waits for gameEngine and then runs a one-second Timer
 * through advanceSignal: the first tick restarts the engine and the fourth starts play and music.
 * Methods such as updateRaceHud, showEngineStall, showFlying, showResultFor and showScoreResult
 * post their view work to the main looper, so they can be called from other threads. Leaving the
 * screen goes through sendPendingResult with codes 6, 13 or 14, which also sets inputLocked so no
 * further touches reach the engine; the RaceRecords singleton and useMph are shared by all the
 * display code.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.realenginesim.render.GameHost;
import com.torrabex.realenginesim.render.GameRenderer;
import com.torrabex.realenginesim.render.GameStatus;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are package-visible so that the anonymous listeners and posted runnables can reach them.
 * carModel and clutchMode are public and are read in onCreateView, so they must be set before the
 * view is created.
 */
public class ChickenRaceFragment extends android.support.v4.app.Fragment {
    private GLSurfaceView glSurfaceView;
    TextView stallMeterText;
    TextView stallSpeedText;
    TextView stallGearText;
    public CarModel carModel;
    public ClutchMode clutchMode;

    ImageView resultMachineImage;
    /**
     * Read from the "Vibration" preference in onCreateView, defaulting to false; startRace
     * vibrates for 500 ms only when it is true.
     */
    private boolean vibrationEnabled = false;
    /**
     * Read from the "Smeter" preference. When true, speeds are divided by 1.6093 and shown as mph
     * and remaining distances are shown in yards; otherwise km/h and cm are used.
     */
    private boolean useMph = false;
    /**
     * Used only for the unit label on the engine stall panel.
     */
    private String speedUnit() {
        return useMph ? "mph" : "km/h";
    }

    /**
     * Position in the signal light sequence. showBeginView and startRace reset it to 0,
     * advanceSignal moves it through 0 to 3, and any value of 4 or more stops the timer.
     */
    int signalStep;
    String playerName;
    String playerTag;
    View flyingView;
    /**
     * While true, the GL touch listener swallows every event instead of passing it to gameEngine.
     * sendPendingResult and the failed panel's start button set it; onCreateView and onResume
     * clear it.
     */
    private boolean inputLocked = false;

    /**
     * Locks input first so that race touches stop while the host reacts. createPendingResult
     * builds a one-shot PendingIntent with request code 0, and send(code) delivers the code as the
     * result code to the hosting activity's onActivityResult. This class sends 6 from goToMenu, 13
     * from the again and retry buttons and 14 from the info button. If the intent was cancelled
     * the exception is ignored, and input stays locked.
     */
    private void sendPendingResult(int code) {
        inputLocked = true;
        Intent returnIntent = new Intent();
        PendingIntent pending = getActivity().createPendingResult(
            0,
            returnIntent,
            PendingIntent.FLAG_ONE_SHOT
        );
        try {
            pending.send(code);
        } catch (PendingIntent.CanceledException e) {
        }
    }

    /**
     * Reached from the end listener in fadeBlackout when its param is "showViewBegin". It resets
     * the signal sequence, shows the time labels, fills the start panel from the reloaded records
     * and plays the begin sound.
     */
    public void showBeginView(){
        signalStep = 0;
        timeText.setVisibility(View.VISIBLE);
        timeLabelText.setVisibility(View.VISIBLE);
        updateStartResult();
        startMachineImage.setImageBitmap(RaceRecords.getInstance().getCarImage(RaceRecords.getInstance().selectedCar));
        // Adding CENTER_IN_PARENT and setting the params back centres the inflated panel inside
        // the RelativeLayout; the same step is repeated for each overlay before it is shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)startView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        startView.setLayoutParams(params);
        float startX = startView.getX();
        float endX = rootView.getWidth();
        startView.setVisibility(View.VISIBLE);
        SoundManager.getInstance().playTrack("game_begin", "mp3", R.raw.game_begin);
    }

    /**
     * Called from startRace and again from case 3 of advanceSignal, so gameEngine.start() runs
     * twice in each race.
     */
    public void hideStartView() {
        gameEngine.start();
        startView.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the engine into play and starts the looping game music; advanceSignal calls it on
     * the fourth tick.
     */
    public void startBgm() {
        this.gameEngine.startPlay();
        SoundManager.getInstance().playBgm("game_bgm", R.raw.game_bgm);
    }

    /**
     * Called on the first signal tick so the engine is running while the lights count down.
     */
    public void startEngine() {
        this.gameEngine.restart();
    }

    /**
     * Runs on the UI thread from the start button's ACTION_UP. The loop checks every 100 ms until
     * gameEngine is non-null and blocks the calling thread meanwhile; an interrupt only ends the
     * current sleep, not the wait.
     */
    public void startRace() {
        while(this.gameEngine == null) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {}
        }
        // Blocks further until the engine reports its loading is done, so the light sequence never
        // starts before the scene is ready.
        this.gameEngine.waitForLoading();
        if (vibrationEnabled) vibrator.vibrate(500);
        hideStartView();
        startView.setVisibility(View.INVISIBLE);
        // Called directly rather than posted because this method already runs on the UI thread;
        // the first light shows before the timer fires.
        setSignalImage(R.drawable.img_signal_01);
        signalStep = 0;
        // The first tick comes at once and the rest follow every 1000 ms. At 0 s light 02 shows
        // and the engine restarts, at 1 s light 03, at 2 s light 04, at 3 s light 01 appears and
        // play and music begin, and at 4 s the lights hide and the timer ends. Play therefore
        // begins about 3 s after the press.
        signalTimer = new Timer();
        signalTimer.schedule(new SignalTimerTask(), 0, 1000);
    }
    /**
     * Runs on the Timer's background thread, so advanceSignal has to post its image changes
     * through handler instead of touching views itself.
     */
    private class SignalTimerTask extends TimerTask{
        @Override
        public void run() {
            advanceSignal();
        }
    }

    /**
     * Each tick shows the next light image through postSignalImage and moves signalStep on by one.
     * Cases 0 and 3 also drive the engine; for example, with signalStep 3 the lights return to 01,
     * the start panel hides and startBgm runs, and the next tick reaches the default branch.
     */
    public void advanceSignal() {
        switch (signalStep) {
            case 0:
                SoundManager.getInstance().playTrack("game_signal", "wav", R.raw.game_signal);
                postSignalImage(R.drawable.img_signal_02);
                ++signalStep;
                startEngine();
                break;
            case 1:
                postSignalImage(R.drawable.img_signal_03);
                ++signalStep;
                break;
            case 2:
                postSignalImage(R.drawable.img_signal_04);
                ++signalStep;
                break;
            case 3:
                postSignalImage(R.drawable.img_signal_01);
                ++signalStep;
                hideStartView();
                startBgm();
                break;
            default:
                // stop the timer
                postHideSignal();
                // Timer allows cancel from inside its own task. Setting the field to null lets
                // goToMenu tell that no sequence is still running.
                signalTimer.cancel();
                signalTimer = null;
                break;
        }
    }

    /**
     * Requires signalTimer to be non-null, meaning the light sequence must still be running when
     * this is called.
     */
    public void stopSignal() {
        hideSignal();
        signalTimer.cancel();
        signalTimer = null;
    }
    public void stopSignalMessage(){
        stopSignal();
    }
    public void showFlyingMessage(){
        showFlying();
    }
    public void showEngineStallMessage(){
        showEngineStall();
    }
    /**
     * handler is created in onCreateView without a Looper, so it is bound to the thread that
     * created the view, and the visibility change runs there.
     */
    public void hideSignal() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                signalImage.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * Posts a runnable that itself calls hideSignal, which posts again, so the lights disappear
     * two turns of the message queue later.
     */
    public void postHideSignal() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideSignal();

            }
        });
    }

    /**
     * Uses a new Handler on the main looper, so the renderer or any other thread can call it. The
     * panel stays visible until its start button is pressed or showResultFor hides it.
     */
    public void showEngineStall() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)engineStallView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                engineStallView.setLayoutParams(params);
                engineStallView.setVisibility(View.VISIBLE);
            }
        });
    }
    public void hideEngineStall() {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                engineStallView.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * Stops the music and every other sound before showing the flying panel; that panel leaves the
     * screen through code 13 or goToMenu.
     */
    public void showFlying() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().stopBgm();
                SoundManager.getInstance().stopAll();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)flyingView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                flyingView.setLayoutParams(params);
                flyingView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * The timer is cancelled, and all sounds stopped, only if the light sequence is still running.
     * The engine is then finished and put back to ready before result 6 is sent to the host.
     */
    public void goToMenu() {
        if (null != signalTimer) {
            signalTimer.cancel();
            signalTimer = null;
            SoundManager.getInstance().stopAll();
        }
        this.gameEngine.finishGame();
        SoundManager.getInstance().stopBgm();
        this.gameEngine.onReady();
        sendPendingResult(6);
    }

    /**
     * Created in onCreateView with this fragment passed in, and set as the renderer of the GL
     * surface.
     */
    GameRenderer renderer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Screen density converts the dp sizes below into pixels; at density 2.0, for example, 70
        // dp becomes 140 px.
        float d = getResources().getDisplayMetrics().density;
        inputLocked = false;
        vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(SimUtils.appContext);
        vibrationEnabled = prefs.getBoolean("Vibration", false);
        useMph = prefs.getBoolean("Smeter", false);
        // The shared records are told the mode, car and clutch type before the renderer is
        // created, so the scene sees them from its first frame.
        RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_CHIKENRACE;
        RaceRecords.getInstance().carModel = carModel;
        // Set only for ClutchMode.AUTOMATIC_CLUTCH; any other transmission type
        // stores false.
        RaceRecords.getInstance().automaticClutch = (clutchMode == ClutchMode.AUTOMATIC_CLUTCH);

        handler = new Handler();
        rootView = inflater.inflate(R.layout.fragment_game_chicken_race, container, false);
        // The GL surface is the first view added to the layout, so every overlay added later is
        // drawn above it.
        glSurfaceView = new GLSurfaceView(getActivity());
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the touch while input is locked, so nothing reaches the
                // engine or the views below.
                if (inputLocked) {
                    return true;
                }
                // Returns false while the engine is missing, leaving the touch unhandled.
                if (gameEngine == null)
                    return false;
                // ACTION_MASK strips the pointer index, so secondary fingers going down or up
                // reach the same engine callbacks as the first finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        gameEngine.onPointerDown(v, event);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        gameEngine.onPointerUp(v, event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        gameEngine.onPointerMove(v, event);
                        break;

                    // A cancelled gesture is reported as onTouchEnd, so the engine can release any
                    // control still held.
                    case MotionEvent.ACTION_CANCEL:
                        gameEngine.onTouchEnd(v, event);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        RelativeLayout gfxLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutChickenRace);
        gfxLayout.addView(glSurfaceView);
        // The static context has to be set before the GameRenderer constructor runs.
        GameRenderer.appContext = getActivity().getApplicationContext();
        renderer = new GameRenderer(this);
        // setRenderer starts the GL rendering thread; calls from that thread into this fragment
        // must post their view work to the main thread.
        glSurfaceView.setRenderer(renderer);

        // The "Time" label is 70 by 52 dp, centred horizontally and placed 5 dp from the top. setX
        // on a view that has not been laid out yet moves it 50 dp left of the centred time text.
        timeLabelText = new TextView(getActivity());
        RelativeLayout.LayoutParams layoutparamstextview = (RelativeLayout.LayoutParams)timeLabelText.getLayoutParams();
        int tw, th;
        tw = (int)(d*70f);
        th = (int)(d*52f);
        // A TextView that has not been added to a parent has no layout params yet, so fresh
        // RelativeLayout params are built.
        if(null == layoutparamstextview) {
            layoutparamstextview = new RelativeLayout.LayoutParams(tw, th);
        }
        layoutparamstextview.width = tw;
        layoutparamstextview.height = th;
        layoutparamstextview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeLabelText.setLayoutParams(layoutparamstextview);
        timeLabelText.setY(5*d);
        timeLabelText.setX(timeLabelText.getX() - 50*d);
        timeLabelText.setText("Time");
        timeLabelText.setTextColor(0xFF0FFF0A);
        timeLabelText.setVisibility(View.INVISIBLE);
        gfxLayout.addView(timeLabelText);
        timeText = new TextView(getActivity());
        RelativeLayout.LayoutParams layoutparamstextview2 = (RelativeLayout.LayoutParams)timeText.getLayoutParams();
        if(null == layoutparamstextview2) {
            layoutparamstextview2 = new RelativeLayout.LayoutParams(tw, th);
        }
        layoutparamstextview2.width = tw;
        layoutparamstextview2.height = th;
        layoutparamstextview2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeText.setLayoutParams(layoutparamstextview2);
        timeText.setY(5*d);
        // Uses the same mm:ss.hh layout that updateRaceHud writes on every update.
        timeText.setText("00:00.00");
        timeText.setTextColor(0xFF0FFF0A);
        timeText.setVisibility(View.INVISIBLE);
        gfxLayout.addView(timeText);

        countImage = (ImageView) rootView.findViewById(R.id.imageViewCount);
        fadeText = new TextView(getActivity());
        distanceText = new TextView(getActivity());
        rpmText = new TextView(getActivity());
        speedText = new TextView(getActivity());
        unitText = new TextView(getActivity());

        // The signal lights are 243 by 52 dp, centred horizontally and 33 dp from the top, and
        // stay hidden until setSignalImage makes them visible.
        signalImage = new ImageView(getActivity());
        signalImage.setImageResource(R.drawable.img_signal_01);
        signalImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)signalImage.getLayoutParams();
        int sw, sh;
        sw = (int)(d*243);
        sh = (int)(d*52);
        if(null == layoutparams) {
            layoutparams = new RelativeLayout.LayoutParams(sw, sh);
        }
        layoutparams.width = sw;
        layoutparams.height = sh;
        layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        signalImage.setLayoutParams(layoutparams);
        signalImage.setY(33*d);
        gfxLayout.addView(signalImage);
        signalImage.setVisibility(View.INVISIBLE);

        // Panels are inflated with no parent and then added. The order of addView sets the drawing
        // order, blackout first and flying last, and showResultFor uses bringToFront to lift the
        // blackout and its panel above the rest.
        blackoutView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_blackout, null);
        gfxLayout.addView(blackoutView);
        startView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_startbg, null);
        gfxLayout.addView(startView);
        startHighScoreText = (TextView)startView.findViewById(R.id.textViewStartChickenResultHighScore);
        startTimeText = (TextView)startView.findViewById(R.id.textViewChickenStartResultTime);
        startRemainingText = (TextView)startView.findViewById(R.id.textViewChickenStartResultRemaining);
        startMachineImage = (ImageView)startView.findViewById(R.id.imageViewChickenStartMachine);
        final ChickenRaceFragment activity = this;
        // Buttons are looked up through gfxLayout after their panel has been added to it, so
        // findViewById finds them inside the child panel.
        ImageButton button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenStartResultStart);
        // Each button listener shows the pressed image on ACTION_DOWN, restores it on ACTION_UP or
        // ACTION_CANCEL, and acts only on ACTION_UP, wherever the finger lifts. Returning true
        // keeps the later events of the gesture coming to it.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart01);
                        // Starts a 1 s fade of the blackout from alpha 0.5 to 0 with the view
                        // hidden and no follow-up step, then startRace blocks until the engine has
                        // loaded.
                        activity.fadeBlackout(0.5f, 1f, 0f, true, false, null);
                        activity.startRace();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart01);
                        break;
                }
                return true;
            }
        });
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenStartResultInfo);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.btinfo02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.btinfo01);
                        // Sends result code 14 to the host and locks input.
                        activity.sendPendingResult(14);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.btinfo01);
                        break;
                }
                return true;
            }
        });
        // The stall panel's texts are filled by setStallGearSpeed, and the panel is shown by
        // showEngineStall.
        engineStallView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_enginestall, null);
        gfxLayout.addView(engineStallView);
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenEngineStallStart);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart01);
                        // The stall overlay is hidden and the engine started again; the round is
                        // set to play again only when the status is GAME_STATUS_PLAY, and in
                        // GAME_STATUS_WAIT it stays waiting.
                        activity.hideEngineStall();
                        // The status is read after resumeGame, so the play-or-wait choice reflects
                        // the state the engine is left in by resuming.
                        activity.gameEngine.resumeGame();
                        if(activity.gameEngine.getStatus() == GameStatus.GAME_STATUS_PLAY) {
                            activity.gameEngine.startPlay();
                        } else if(activity.gameEngine.getStatus() == GameStatus.GAME_STATUS_WAIT) {
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart01);
                        break;
                }
                return true;
            }
        });
        // The meter text holds only the speed unit, fixed here from useMph when the view is
        // created.
        stallGearText = (TextView)gfxLayout.findViewById(R.id.textViewChickenEngineStallGear);
        stallSpeedText = (TextView)gfxLayout.findViewById(R.id.textViewChickenEngineStallSpeed);
        stallMeterText = (TextView)gfxLayout.findViewById(R.id.textViewChickenEngineStallMeter);
        stallMeterText.setText(speedUnit());
        resultView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_resultbg, null);
        gfxLayout.addView(resultView);
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenResultAgain);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.btagain02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.btagain01);
                        SoundManager.getInstance().stopBgm();
                        // Music stops before result 13 is sent, so it does not carry on while the
                        // host reacts.
                        activity.sendPendingResult(13);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.btagain01);
                        break;
                }
                return true;
            }
        });
        {
            // Result labels filled by showScoreResult; the new-record image is shown only when the
            // score beats the stored best.
            resultScoreText = (TextView)gfxLayout.findViewById(R.id.textViewChickenResultYourScore);
            resultTimeText = (TextView)gfxLayout.findViewById(R.id.textViewChickenResultYourScoreTime);
            highScoreText = (TextView)gfxLayout.findViewById(R.id.textViewChickenResultHighScore);
            highScoreTimeText = (TextView)gfxLayout.findViewById(R.id.textViewChickenResultHighScoreTime);
            newRecordImage = (ImageView) gfxLayout.findViewById(R.id.imageViewChickenResultNewRecord);
            resultMachineImage = (ImageView)gfxLayout.findViewById(R.id.imageViewChickenResultMachine);
        }
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenResultMenu);
        button.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()&MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.btmenu02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.btmenu01);
                        SoundManager.getInstance().stopBgm();
                        activity.goToMenu();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.btmenu01);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Shown by showResultFor after a failed run; its buttons retry with code 13 or return
        // through goToMenu.
        failedView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_messagefailed, null);
        gfxLayout.addView(failedView);
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenFailedStart);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart02);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Input is locked here and again inside sendPendingResult, so no touch
                        // reaches the engine after the release.
                        inputLocked = true;
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart01);
                        SoundManager.getInstance().stopBgm();
                        activity.sendPendingResult(13);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.bttouchtostart01);
                        break;
                }
                return true;
            }
        });
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenFailedMenu);
        button.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch(event.getAction() & MotionEvent.ACTION_MASK) {
                   case MotionEvent.ACTION_DOWN:
                       ((ImageButton)v).setImageResource(R.drawable.bt_menu_touch);
                       break;
                   case MotionEvent.ACTION_UP:
                       ((ImageButton)v).setImageResource(R.drawable.bt_menu_normal);
                       activity.goToMenu();
                       break;
                   case MotionEvent.ACTION_CANCEL:
                       ((ImageButton)v).setImageResource(R.drawable.bt_menu_normal);
                       break;
               }
               return true;
           }
        });

        flyingView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_messageflying, null);
        gfxLayout.addView(flyingView);
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenFlyingAgain);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.btagain02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.btagain01);
                        SoundManager.getInstance().stopBgm();
                        activity.sendPendingResult(13);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.btagain01);
                        break;
                }
                return true;
            }
        });
        button = (ImageButton)gfxLayout.findViewById(R.id.imageButtonChickenFlyingMenu);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).setImageResource(R.drawable.btmenu02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton)v).setImageResource(R.drawable.btmenu01);
                        activity.goToMenu();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).setImageResource(R.drawable.btmenu01);
                        break;
                }
                return true;
            }
        });

        // A separate RaceRecords object; every record read and save in this class goes through
        // RaceRecords.getInstance() instead.
        this.gameData = new RaceRecords();

        // All overlays start hidden; resetView then starts the blackout fade that leads to the
        // start panel.
        resultView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        flyingView.setVisibility(View.INVISIBLE);
        blackoutView.setVisibility(View.INVISIBLE);
        engineStallView.setVisibility(View.INVISIBLE);
        resetView();
        return rootView;
    }

    /**
     * Touches views directly, so it must run on the main thread; postSignalImage is the form for
     * the timer thread.
     */
    public void setSignalImage(int image) {
        signalImage.setVisibility(View.VISIBLE);
        signalImage.setImageResource(image);
    }
    /**
     * Used by advanceSignal so that image changes requested from the Timer thread run through
     * handler.
     */
    public void postSignalImage(final int image) {
        final ChickenRaceFragment activity = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.setSignalImage(image);
            }
        });
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerTag(String playerTag) {
        this.playerTag = playerTag;
    }

    View rootView;
    View startView;
    View engineStallView;
    View resultView;
    View failedView;
    View blackoutView;
    TextView fadeText;
    TextView speedText;
    TextView rpmText;
    TextView timeText;
    TextView timeLabelText;
    TextView unitText;
    TextView distanceText;
    TextView resultScoreText;
    TextView resultTimeText;
    TextView highScoreText;
    TextView highScoreTimeText;
    ImageView newRecordImage;
    ImageView countImage;
    TextView startRemainingText;
    TextView startHighScoreText;
    TextView startTimeText;
    ImageView startMachineImage;
    ImageView signalImage;
    RaceRecords gameData;
    Handler handler;
    /**
     * Non-null only while the light sequence runs; advanceSignal, stopSignal and goToMenu cancel
     * it and clear it.
     */
    Timer signalTimer;
    private Vibrator vibrator;
    float timeLimit;
    /**
     * Public and read without a null check by almost every race method; startRace is the one place
     * that waits for it to be set.
     */
    public GameHost gameEngine;


    public void onIdle() {

    }

    // Called by the scene on the GL thread after the 400 m line; showResultFor has already posted
    // the failed panel, so no view is touched here.
    public void resetRaceView() {

    }

    /**
     * Posts to the main thread and stops the music. Success fades the blackout to alpha 0.5 over 2
     * s; failure plays the failed sound and fades to full black over 5 s. When the fade ends the
     * engine is finished and the result or failed panel is centred and brought above the blackout.
     */
    public void showResultFor(boolean success) {
        final ChickenRaceFragment activity = this;
        final boolean s = success;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().stopBgm();

                // Alpha goes back to 0 so the fade always starts from a clear screen, whatever
                // fadeBlackout left behind.
                activity.blackoutView.setAlpha(0.0f);
                float duration = 5.0f;
                if (s) duration = 2.0f;
                if (!s) {
                    SoundManager.getInstance().playTrack("game_end_failed", "mp3", R.raw.game_end_failed);
                }
                // Hides any stall panel still showing so it does not remain on screen next to the
                // result.
                hideEngineStall();
                activity.blackoutView.bringToFront();
                activity.blackoutView.setVisibility(View.VISIBLE);
                activity.blackoutView.animate().setDuration((long) (1000 * duration));
                if (s) activity.blackoutView.animate().alpha(0.5f);
                else activity.blackoutView.animate().alpha(1.0f);
                // ViewPropertyAnimator holds one listener, so setting it here replaces the one
                // installed by fadeBlackout on the same view.
                activity.blackoutView.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        if (s) {
                            activity.gameEngine.finishGame();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.resultView.getLayoutParams();
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            activity.resultView.setLayoutParams(params);
                            activity.resultView.bringToFront();
                            activity.resultView.setVisibility(View.VISIBLE);
                        } else {
                            activity.gameEngine.finishGame();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.failedView.getLayoutParams();
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            activity.failedView.setLayoutParams(params);
                            activity.failedView.bringToFront();
                            activity.failedView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });
            }
        });
    }

    public void showResult(boolean success) {
        showResultFor(success);
    }

    /**
     * Posts to the main thread. A distance strictly greater than the stored bestScore counts as a
     * new record: it is saved, the new-record image shows, and both score labels show the new
     * distance. An equal or lower distance shows the stored best beside this run.
     */
    public void showScoreResult(int distanceInMillimeters) {
        final ChickenRaceFragment activity = this;
        final int distance = distanceInMillimeters;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                // getElapsed is treated as seconds with a fraction. For example, 75.43 gives whole
                // = 75, hundredths = 43, minutes = 1 and seconds = 15, shown as 01:15.43. Despite
                // its name, remainingMilliseconds holds whole seconds.
                float ftime = gameEngine.getElapsed();
                int remainingMilliseconds = (int)(ftime);
                int remainingMillisecondsMilli = (int)((ftime - remainingMilliseconds)*100.0);
                int remainingMinutes = remainingMilliseconds/60;
                int remainingSeconds = remainingMilliseconds%60;
                String remainingUnit = "";
                float remainingScale = 1.0f;
                activity.resultTimeText.setText(activity.timeText.getText());
                // getRemainingDistance is scaled from metres: 1.09361 yards or 100 cm a metre. For
                // example, 0.5 becomes 0.55 yard or 50.00 cm.
                if (useMph) {
                    remainingUnit = "yard";
                    remainingScale = 1.09361f;
                } else {
                    remainingUnit = "cm";
                    remainingScale = 100.0f;
                }
                if (distance > RaceRecords.getInstance().bestScore) {
                    activity.resultMachineImage.setImageBitmap(RaceRecords.getInstance().getCarImage(RaceRecords.getInstance().carModel));
                    activity.highScoreText.setText(String.format("%d", distance));
                    activity.resultScoreText.setText(String.format("%d", distance));
                    {
                        Locale l = Locale.getDefault();
                        // The default locale is switched to Locale.JAPAN only while formatting, so
                        // %.2f prints a dot decimal separator, and the previous locale is restored
                        // afterwards.
                        Locale.setDefault(Locale.JAPAN);
                        // For example, an elapsed 75.43 s with 0.5 remaining in cm mode gives
                        // "(01:15.43, 50.00cm)".
                        activity.highScoreTimeText.setText(String.format("(%02d:%02d.%02d, %.2f%s)", remainingMinutes, remainingSeconds, remainingMillisecondsMilli, activity.gameEngine.getRemainingDistance() * remainingScale, remainingUnit));
                        activity.resultTimeText.setText(String.format("(%02d:%02d.%02d, %.2f%s)", remainingMinutes, remainingSeconds, remainingMillisecondsMilli, remainingScale * activity.gameEngine.getRemainingDistance(), remainingUnit));
                        Locale.setDefault(l);
                    }
                    activity.gameData.carModel = activity.gameData.carModel;
                    // The stored time string uses the same mm:ss.hh layout as the on-screen text,
                    // and the unscaled getRemainingDistance value is stored with it.
                    RaceRecords.getInstance().saveChikenRaceResult(distance, String.format("%02d:%02d.%02d", remainingMinutes, remainingSeconds, remainingMillisecondsMilli), activity.gameEngine.getRemainingDistance());
                    activity.newRecordImage.setVisibility(View.VISIBLE);
                    // Called after saveChikenRaceResult with the distance widened to long.
                    RaceRecords.getInstance().updateTime((long) distance);
                } else {
                    // The non-record branch takes its machine image from selectedCar, whereas the
                    // record branch uses carModel.
                    activity.resultMachineImage.setImageBitmap(RaceRecords.getInstance().getCarImage(RaceRecords.getInstance().selectedCar));
                    activity.highScoreText.setText(String.format("%d", RaceRecords.getInstance().bestScore));
                    activity.resultScoreText.setText(String.format("%d", distance));
                    {
                        Locale l = Locale.getDefault();
                        Locale.setDefault(Locale.JAPAN);
                        // The best-time line uses the stored bestTime string as it is, and the
                        // stored remainingRange scaled the same way as this run's distance.
                        activity.highScoreTimeText.setText(String.format("(%s, %.2f%s)", RaceRecords.getInstance().bestTime, RaceRecords.getInstance().remainingRange * remainingScale, remainingUnit));
                        activity.resultTimeText.setText(String.format("(%02d:%02d.%02d, %.2f%s)", remainingMinutes, remainingSeconds, remainingMillisecondsMilli, remainingScale * activity.gameEngine.getRemainingDistance(), remainingUnit));
                        Locale.setDefault(l);
                    }
                    activity.newRecordImage.setVisibility(View.INVISIBLE);
                }
                // A distance of 500000 or more plays the success sound and 0 or less plays the boo
                // sound; anything in between plays no end sound.
                if (distance >= 500000) {
                    SoundManager.getInstance().playTrack("game_end_success", "mp3", R.raw.game_end_success);
                } else if (distance <= 0) {
                    SoundManager.getInstance().playTrack("game_end_boo", "mp3", R.raw.game_end_boo);
                }
            }
        });
    }

    /**
     * Posted to the main thread; fades fadeText to alpha 0 over 500 ms.
     */
    public void fadeReadyText() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fadeText.animate().alpha(0);
                fadeText.animate().setDuration(500);
                fadeText.animate().start();
            }
        });
    }

    /**
     * Posted to the main thread so it can be called from the renderer. Unlike showScoreResult,
     * which also uses getElapsed, this truncates through milliseconds first. For example, 75.437 s
     * gives 75437, then hundredths = 437 / 10 = 43 and seconds = 75, shown as 01:15.43.
     */
    public void updateRaceHud() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int remainingMilliseconds, remainingMillisecondsMilli, remainingSeconds, remainingMinutes;
                String remainingUnit;
                // The remaining distance is cast to int, dropping any fraction, so 12.9 shows as
                // 12.
                distanceText.setText(String.format("%d", (int)gameEngine.getRemainingDistance()));
                int health = (int)(gameEngine.getElapsed()*1000.0f);
                remainingMillisecondsMilli = (health%1000)/10;
                remainingMilliseconds = (health/1000);
                remainingSeconds = remainingMilliseconds;
                remainingMinutes = remainingMilliseconds/60;
                remainingSeconds = remainingMilliseconds%60;
                remainingUnit = useMph ? "mph":"km/h";
                timeText.setText(String.format("%02d:%02d.%02d", remainingMinutes, remainingSeconds, remainingMillisecondsMilli));
                // rpmText shows the gear number, not engine revolutions.
                rpmText.setText(String.format("%d", (int)gameEngine.getGear()));
                float speed = gameEngine.getCarSpeed();
                if(useMph) {
                    // For example, 100 km/h divided by 1.6093 gives 62.14, which is shown as 62.
                    speed = (float)(speed/1.6093);
                }
                speedText.setText(String.format("%d", (int)speed));
                unitText.setText(remainingUnit);
            }
        });
    }

    /**
     * Posted to the main thread so the renderer can call it. In mph mode a speed of 50 becomes 50
     * / 1.6093 = 31.07 and is shown as 31.
     */
    public void setStallGearSpeed(final int gear, final float speed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stallGearText.setText(String.format("%d", gear));
                stallSpeedText.setText(String.format("%d", (int)(useMph ? speed / 1.6093d : speed)));
            }
        });
    }

    /**
     * Reloads the records and then fills the start panel; it runs on the main thread from
     * showBeginView. A remainingRange of 0.25 shows as 25.00cm, or as 0.27yard in mph mode.
     */
    public void updateStartResult() {
        RaceRecords.getInstance().reloadRecords();
        String remainingUnit;
        float remainingScale;
        if (useMph) {
            remainingUnit = "yard";
            remainingScale = 1.09361f;
        } else {
            remainingUnit = "cm";
            remainingScale = 100.0f;
        }
        startHighScoreText.setText(String.format("%d", RaceRecords.getInstance().bestScore));
        startTimeText.setText(RaceRecords.getInstance().bestTime);
        Locale l = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        startRemainingText.setText(String.format("%.2f%s", remainingScale * RaceRecords.getInstance().remainingRange, remainingUnit));
        Locale.setDefault(l);
    }

    /**
     * Hides every overlay, stops the music and starts a 1 s blackout fade from alpha 1.0 to 0.5.
     * When that fade ends, fadeBlackout hides the blackout and calls showBeginView, so the start
     * panel appears about one second after this call.
     */
    public void resetView() {
        final ChickenRaceFragment activity = this;

        RaceRecords.getInstance().reloadRecords();
        startView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        flyingView.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.INVISIBLE);
        engineStallView.setVisibility(View.INVISIBLE);
        activity.fadeBlackout(1.0f, 1.0f, 0.5f, false, false, "showViewBegin");

        // timeLimit is reset to 60 each time the view is reset.
        timeLimit = 60.0f;
        SoundManager.getInstance().stopBgm();
        if (RaceRecords.getInstance().gameMode == GameMode.GAME_MODE_CHIKENRACE) {
        }
    }

    /**
     * start and end are alpha values, duration is in seconds (1.0 becomes 1000 ms) and hidden sets
     * the view INVISIBLE for the whole fade. The end listener always hides the blackout and then
     * acts on param, where only "showViewBegin" has an effect. A later call replaces this listener
     * on the view's shared animator.
     */
    public void fadeBlackout(float start, float duration, float end, boolean hidden, boolean notify, final String param) {
        final ChickenRaceFragment activity = this;
        activity.blackoutView.setAlpha(start);
        activity.blackoutView.setVisibility(hidden ? View.INVISIBLE:View.VISIBLE);
        activity.blackoutView.animate().setDuration( (long) (1000 * duration) );
        activity.blackoutView.animate().alpha(end);
        activity.blackoutView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The blackout is hidden at the end whatever alpha it reached, so resetView's fade
                // to 0.5 finishes with no overlay left on screen.
                activity.blackoutView.setVisibility(View.INVISIBLE);
                if(null != param) {

                    if("showViewBegin".equals(param)) {
                        activity.showBeginView();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        // Starts the animation at once instead of waiting for the next frame.
        activity.blackoutView.animate().start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Clearing inputLocked lets touches through again when the screen comes back after a result
     * was sent. Only while the engine is in GAME_STATUS_PLAY does it also call onBgmEnded and
     * logic.saveGame.
     */
    @Override
    public void onResume() {
        Log.i("Res", "onSend Set false");
        inputLocked = false;
        if(null!=gameEngine) {
            if(gameEngine.getStatus() == GameStatus.GAME_STATUS_PLAY) {
                SoundManager.getInstance().onBgmEnded();
                gameEngine.logic.saveGame();
            }
        }
        super.onResume();
    }
    /**
     * Only while the engine is in GAME_STATUS_PLAY does this stop the music and call
     * logic.loadGame before the fragment pauses.
     */
    @Override
    public void onPause() {
        if(null!=gameEngine) {
            if(gameEngine.getStatus() == GameStatus.GAME_STATUS_PLAY) {
                SoundManager.getInstance().stopBgm();
                gameEngine.logic.loadGame();
            }
        }
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
