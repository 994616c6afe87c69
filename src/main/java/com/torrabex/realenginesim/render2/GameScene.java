package com.torrabex.realenginesim.render2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.torrabex.realenginesim.TimeTrialFragment;
import com.torrabex.realenginesim.audio.ScreenScale;
import com.torrabex.realenginesim.render.GameStatus;

/**
 * Hosts a RaceScreen for the time trial screens, as render.GameHost hosts the chicken race's
 * scene: it keeps the frame clock, scales touches into the scene, and passes the scene's events
 * on to the fragment. The renderer sets cursor and hud right after the constructor.
 */
public class GameScene {
    public TimeTrialFragment cursor;
    public GameRenderer hud;
    public RaceScreen engine;
    boolean running = false;
    /**
     * Ids of the pointers currently down; move events go through them.
     */
    private ArrayList<Integer> activePointers = new ArrayList<Integer>();
    long now, lastTime;
    float deltaTime;

    /**
     * Runs on the GL thread, as the scene loads its textures here.
     */
    public GameScene(GL10 gl) {
        resetFrameTimer();
        engine = new RaceScreen(gl, ScreenScale.uiScale == 1, this);
        engine.loadCar();
    }

    public void resetFrameTimer() {
        lastTime = SystemClock.uptimeMillis();
    }

    /**
     * Screen pixels are scaled to the scene's size, so x = 540 on a 1080-wide view with a 1136-wide
     * scene gives 568.
     */
    float toSceneX(MotionEvent event, int index) {
        return engine.getScreenSize().x * event.getX(index) / ScreenScale.screenWidth;
    }

    float toSceneY(MotionEvent event, int index) {
        return engine.getScreenSize().y * event.getY(index) / ScreenScale.screenHeight;
    }

    public void onTouchDown(View v, MotionEvent event) {
        if (!running)
            return;
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        activePointers.add(pointerId);
        engine.onTouchDown(toSceneX(event, index), toSceneY(event, index), pointerId);
    }

    public void onTouchMove(View v, MotionEvent event) {
        if (!running)
            return;
        for (int id : activePointers) {
            int index = event.findPointerIndex(id);
            // A pointer that is no longer in the event is skipped.
            if (index >= 0) {
                engine.onTouchMove(toSceneX(event, index), toSceneY(event, index), id);
            }
        }
    }

    public void onTouchUp(View v, MotionEvent event) {
        if (!running)
            return;
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        activePointers.remove((Integer) pointerId);
        engine.onTouchUp(toSceneX(event, index), toSceneY(event, index), pointerId);
    }

    /**
     * A cancelled gesture lets go of every control without a shift or menu tap.
     */
    public void onTouchCancel(View v, MotionEvent event) {
        activePointers.clear();
        engine.releaseButtons();
    }

    /**
     * Steps the scene by the uptime clock's time since the last frame; the clock stops in END.
     */
    public void update() {
        if (running && engine.getGameStatus() != GameStatus.GAME_STATUS_END) {
            now = SystemClock.uptimeMillis();
            deltaTime = (float) (now - lastTime) / 1000.f;
            lastTime = now;
            engine.advance(deltaTime);
        }
    }

    /**
     * Frames before the start only draw the scene.
     */
    public void initGl(GL10 gl) {
        drawFrame(gl);
    }

    public void drawFrame(GL10 gl) {
        hud.clearScreen(gl);
        hud.setup2D(gl);
        engine.drawTrack(gl);
        engine.drawHud(gl);
        engine.drawControls(gl);
        engine.drawAtlas(gl);
    }

    public GameStatus getStatus() {
        return engine.getGameStatus();
    }

    /**
     * Blocks the calling thread, polling every 300 ms until the car and its sound are loaded, then
     * starts the engine. Its start posts to the calling thread's Looper, so this runs on the UI
     * thread.
     */
    public void waitUntilReady() {
        while (!engine.isReady()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
        engine.configureSound();
    }

    /**
     * Enters the wait before the start; the clock is reset so the first step does not count the
     * time spent before.
     */
    public void begin() {
        engine.startWait();
        running = true;
        resetFrameTimer();
    }

    /**
     * Called from the signal's Timer thread at the first light, so nothing here creates a Handler.
     */
    public void restartGame() {
        engine.startWait();
        engine.resetTimer();
    }

    public void resetGame() {
        engine.startPlay();
    }

    /**
     * Starts the stalled engine again.
     */
    public void resumeGame() {
        engine.configureSound();
    }

    public void finishGame() {
        engine.forceEnd();
    }

    public void showResult() {
        cursor.onIdle();
    }

    /**
     * Seconds since the start.
     */
    public float getProgress() {
        return engine.getElapsed();
    }

    /**
     * Metres left to the course's end; the scene counts two units a metre.
     */
    public float getTimeLeft() {
        return (engine.raceLength - engine.getDistance()) / 2;
    }

    /**
     * The current gear.
     */
    public float getSpeed() {
        return engine.getPosition();
    }

    /**
     * The car's speed in km/h.
     */
    public float getAccuracy() {
        return engine.getSpeed();
    }

    /**
     * A start before the green light.
     */
    public void endGame() {
        engine.releaseButtons();
        cursor.showFlyingEvent();
    }

    public void showTutorial() {
        cursor.stopSignalEvent();
    }

    /**
     * The course's end: the result is filled in when the run counts, then shown.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            cursor.updateResult((int) (getProgress() * 1000));
        }
        cursor.showResultAsync(paused);
    }

    /**
     * Called on every step while the engine is off: the stall panel.
     */
    public void showMenu() {
        cursor.showStallEvent();
    }

    /**
     * Called on every step: the HUD readouts.
     */
    public void showRanking() {
        cursor.updateHud();
    }

    public void stopGame() {
        running = false;
    }
}
