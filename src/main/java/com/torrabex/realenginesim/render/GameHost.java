/*
 * Links the GL renderer, the RaceScene and the hosting fragment: it forwards touches, steps the
 * race each frame and passes race events back to the UI. Touches are scaled from screen pixels to
 * the scene's viewport and tracked by pointer id, so every finger that is down gets move events.
 * The running flag gates both input and stepping; start sets it and disableTouch clears it.
 * drawAll renders the 3D scene first and then switches to the 2D overlay.
 */
package com.torrabex.realenginesim.render;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.torrabex.realenginesim.ChickenRaceFragment;
import com.torrabex.realenginesim.audio.ScreenScale;

public class GameHost {
    public GameRenderer renderer;
    public ChickenRaceFragment game;
	boolean started = false;
    private ArrayList<Integer> activePointers = new ArrayList<Integer>();
    private final Runnable updateTask = new Runnable() {
        public void run() {
            prepareLogic();
        }
    };
    private final Runnable waitTask = new Runnable() {
        public void run() {
            waitForLoading();
        }

    };
	/**
	 * The scene has to exist before prepareLogic runs, because prepareLogic calls loadCar on
	 * logic.
	 */
	public GameHost(GL10 gl){
        resetFrameTimer();
		started = true;
		logic = new RaceScene(gl, ScreenScale.uiScale == 1,this);
        prepareLogic();
	}
	boolean running= false;
    public void resetFrameTimer() {
        lastTime = System.currentTimeMillis();
    }

    public void onTouchEnd(View v, MotionEvent event) {
        onPointerUp(v, event);
    }

    public void onPointerDown(View v, MotionEvent event) {
        if(running == false)
            return;
        // The touch coordinates are scaled from screen pixels to the logic's size, read from
        // getViewport(). For example, x = 540 on a 1080-wide screen with w = 800 gives 400.
        float w = logic.getViewport().x, h = logic.getViewport().y;
        event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        Point p = new Point();
        // The id is recorded before the down is forwarded, so onPointerMove reports this finger
        // from now on, until onPointerUp removes it.
        activePointers.add(pointerId);
        int index = event.findPointerIndex(pointerId);
        p.x = (int) (w * event.getX(index) / ScreenScale.screenWidth);
        p.y = (int) (event.getY(index) * h / ScreenScale.screenHeight);

        logic.onTouchDown(p.x, p.y, pointerId);
    }
    public void onPointerMove(View v, MotionEvent event) {
        if(!running)
            return;
        float w = logic.getViewport().x, h = logic.getViewport().y;
        Point p = new Point();
            // findPointerIndex gives -1 for an id that is no longer in the event (one left after
            // a cancel); that id is skipped.
            for(int id : activePointers)
            {
                int index = event.findPointerIndex(id);
                if(index < 0) continue;
                p.x = (int)(w * event.getX(index) / ScreenScale.screenWidth);
                p.y = (int)(h * event.getY(index) / ScreenScale.screenHeight);

                logic.onTouchMove(p.x, p.y, id);
            }
    }
    public void onPointerUp(View v, MotionEvent event) {
        if(!running)
            return;
        float w = logic.getViewport().x, h = logic.getViewport().y;
        event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        Point p = new Point();
        int index = event.findPointerIndex(pointerId);
        // Only a pointer that is found in the event is forwarded and removed from activePointers.
        if(index >= 0) {
            p.x = (int) (w * event.getX(index) / ScreenScale.screenWidth);
            p.y = (int) (event.getY(index) * h / ScreenScale.screenHeight);

            logic.onTouchUp(p.x, p.y, pointerId);

                // The cast to Integer makes remove drop the matching id rather than the element at
                // index pointerId.
                activePointers.remove((Integer) pointerId);
        }
    }
    public RaceScene logic;
    /**
     * now and lastTime hold wall-clock milliseconds; deltaTime holds the last step in seconds.
     */
    long now, lastTime;
    float deltaTime;
    public void update() {
        if(running)
        {
            // At GAME_STATUS_END the scene is not stepped and lastTime stops advancing, which is
            // why start and restart reset the frame timer: without that, the first step would
            // cover the whole pause.
            if(logic.getStatus() != GameStatus.GAME_STATUS_END) {
                now = System.currentTimeMillis();
                // A 16 ms gap gives a deltaTime of 0.016.
                deltaTime = (float) (now - lastTime) / 1000.f;
                lastTime = now;
                logic.step(deltaTime);
                setPlayerName("GLU");
            }

        }

    }
    public void prepareLogic() {
        logic.loadCar();
    }
	public void onReady()
	{
		renderer.ready = true;
        game.onIdle();
	}
	public void start()
	{
		// The scene goes into waiting before touches and stepping are enabled.
		logic.setWaiting();
		running = true;
        resetFrameTimer();
	}
	public void restart()
	{
		// Unlike start, this also resets the race timer and leaves running unchanged, so touches
		// stay off after disableTouch.
		logic.setWaiting();
        logic.resetTimer();
        resetFrameTimer();
	}
	public void startPlay()
	{
		logic.startRound();
	}
	public void disableTouch()
	{
		running = false;
	}
	public void resumeGame()
	{
		logic.setupSound();
	}
	public GameStatus getStatus()
	{
		return logic.getStatus();
	}
	public float getCarSpeed()
	{
		return logic.getCarSpeed();
	}
	public float getGear()
	{
		return logic.getGear();
	}
	public float getRemainingDistance()
	{
		// The value is 400 minus logic.getDistance().
		return 400 - logic.getDistance();
	}
	
	public float getElapsed()
	{
		return logic.getTimer();
	}
	public void showResult(boolean success)
	{
		// On success the reward is shown first; the result screen is shown for either outcome.
		if(success)	{
            int reward = computeReward();
            game.showScoreResult( reward);
        }

		game.showResultFor(success);

	}
    public int computeReward()
    {
        // A time of 11 s or less earns 1000. Above that, the reward is (100 - (time-11)^2.5) * 10
        // with a floor of 50, so time = 12 gives 990.
        float time = getElapsed();
        float rewardByTime = 50;

        if (time <= 11)
        {
            rewardByTime = 1000;
        }
        else
        {
            // The floor of 50 applies from about 17.2 s, where (time - 11)^2.5 passes 95.
            rewardByTime = (float) ((100 - Math.pow(time - 11, 2.5)) * 10);
            if(rewardByTime < 50)
                rewardByTime = 50;
        }

        // The multiplier grows as getRemainingDistance falls. At distance 0, t = 2000 and the
        // rate is (100^3)/1000 = 1000; once 20 m remain, the rate is 0.
        float t = 2000 - (getRemainingDistance() * 100);
        float punishmentRate;
        if (t > 0)
        {
            punishmentRate = (float)(Math.pow(t/20, 3) / 1000);
        }
        else
        {
            punishmentRate = 0;
        }
        // For example, time 10 with 5 remaining gives t = 1500, rate 75^3 / 1000 = 421.875, and a
        // reward of 1000 × 421.875 = 421875.
        return (int)(rewardByTime * punishmentRate);
    }
	public void setPlayerName(String str)
	{
		game.setPlayerName(str);
	}
	public void setPlayerTag(String str)
	{
        game.setPlayerTag(str);
	}
	public void resetRaceView()
	{
		game.resetRaceView();
	}
	public void showEngineStall()
	{
		game.showEngineStallMessage();
	}
	public void updateHud()
	{
		game.updateRaceHud();
	}
	public void stopSignal()
	{
        game.stopSignalMessage();
		
	}
	public void fadeReadyText()
	{
        game.fadeReadyText();
	}

	/**
	 * The scene is drawn under the perspective camera with depth testing. setupOverlay then
	 * switches to a 2D projection, so the HUD, controls and UI overlay draw on top.
	 */
	public void drawAll(GL10 gl)
	{
		renderer.clearScreen(gl);
		// The frustum moves with the scene's end progress on every frame.
		renderer.setCameraOffset(logic.getEndProgress());
		renderer.applyCamera(gl);

		logic.drawAll(gl);
		
        logic.drawTiles(gl);
		
		renderer.setupOverlay(gl);
		logic.drawHud(gl);
        logic.drawControls(gl);
        logic.drawUiOverlay(gl);
	}
	

	public void finishGame() {
		logic.forceEnd();
	}


    /**
     * This blocks the calling thread, polling every 300 ms until isReady reports true.
     * Interrupts are swallowed, so the loop keeps going.
     */
    public void waitForLoading() {
        long delay = 300;
        while (!logic.isReady()){
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }

        }
        // forceEnd runs only after loading has finished, and setupSound runs after it.
        logic.forceEnd();
        logic.setupSound();
    }
    public void finishRound(){
        logic.resetControls();
        game.showFlyingMessage();
    }

    /**
     * Drawing waits until logic exists. Like update, this pushes a fixed string to the fragment on
     * every frame.
     */
    public void renderIfReady(GL10 gl) {
        if(logic != null) {

            drawAll(gl);
            setPlayerTag("GLD");
        }
    }
}
