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
 * on to the fragment. The renderer sets game and renderer right after the constructor.
 */
public class GameScene {
    public TimeTrialFragment game;
    public GameRenderer renderer;
    public RaceScreen screen;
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
        screen = new RaceScreen(gl, ScreenScale.uiScale == 1, this);
        screen.loadCar();
    }

    public void resetFrameTimer() {
        lastTime = SystemClock.uptimeMillis();
    }

    /**
     * Screen pixels are scaled to the scene's size, so x = 540 on a 1080-wide view with a 1136-wide
     * scene gives 568.
     */
    float toSceneX(MotionEvent event, int index) {
        return screen.getScreenSize().x * event.getX(index) / ScreenScale.screenWidth;
    }

    /**
     * Same scaling for y: 960 on a 1920-tall view with a 640-tall scene gives 320.
     */
    float toSceneY(MotionEvent event, int index) {
        return screen.getScreenSize().y * event.getY(index) / ScreenScale.screenHeight;
    }

    public void onTouchDown(View v, MotionEvent event) {
        if (!running)
            return;
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        // getActionIndex names the pointer that changed, so a second finger going down is tracked
        // as itself, not as pointer 0.
        activePointers.add(pointerId);
        screen.onTouchDown(toSceneX(event, index), toSceneY(event, index), pointerId);
    }

    public void onTouchMove(View v, MotionEvent event) {
        if (!running)
            return;
        // Indices shift as fingers lift, so each id is mapped to its index in this event.
        for (int id : activePointers) {
            int index = event.findPointerIndex(id);
            // A pointer that is no longer in the event is skipped.
            if (index >= 0) {
                screen.onTouchMove(toSceneX(event, index), toSceneY(event, index), id);
            }
        }
    }

    public void onTouchUp(View v, MotionEvent event) {
        if (!running)
            return;
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        // The cast to Integer makes remove take the id as an object, not as a list index.
        activePointers.remove((Integer) pointerId);
        screen.onTouchUp(toSceneX(event, index), toSceneY(event, index), pointerId);
    }

    /**
     * A cancelled gesture lets go of every control without a shift or menu tap.
     */
    public void onTouchCancel(View v, MotionEvent event) {
        // Not gated by running, so a cancel always releases the controls.
        activePointers.clear();
        screen.releaseButtons();
    }

    /**
     * Steps the scene by the uptime clock's time since the last frame; the clock stops in END.
     */
    public void update() {
        // lastTime is left as is while stopped or in END, and begin resets it.
        if (running && screen.getGameStatus() != GameStatus.GAME_STATUS_END) {
            now = SystemClock.uptimeMillis();
            // Milliseconds to seconds: a 16 ms frame gives 0.016.
            deltaTime = (float) (now - lastTime) / 1000.f;
            lastTime = now;
            screen.advance(deltaTime);
        }
    }

    /**
     * Frames before the start only draw the scene.
     */
    public void initGl(GL10 gl) {
        drawFrame(gl);
    }

    public void drawFrame(GL10 gl) {
        renderer.clearScreen(gl);
        renderer.setup2D(gl);
        screen.drawTrack(gl);
        screen.drawHud(gl);
        screen.drawControls(gl);
        screen.drawAtlas(gl);
    }

    public GameStatus getStatus() {
        return screen.getGameStatus();
    }

    /**
     * Blocks the calling thread, polling every 300 ms until the car and its sound are loaded, then
     * starts the engine. Its start posts to the calling thread's Looper, so this runs on the UI
     * thread.
     */
    public void waitUntilReady() {
        while (!screen.isReady()) {
            try {
                // An interrupt is ignored, and the loop keeps waiting until the screen is ready.
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
        screen.configureSound();
    }

    /**
     * Enters the wait before the start; the clock is reset so the first step does not count the
     * time spent before.
     */
    public void begin() {
        screen.startWait();
        running = true;
        resetFrameTimer();
    }

    /**
     * Called from the signal's Timer thread at the first light, so nothing here creates a Handler.
     */
    public void restartGame() {
        screen.startWait();
        screen.resetTimer();
    }

    public void startPlay() {
        screen.startPlay();
    }

    /**
     * Starts the stalled engine again.
     */
    public void resumeGame() {
        screen.configureSound();
    }

    public void finishGame() {
        screen.forceEnd();
    }

    public void onReady() {
        game.onIdle();
    }

    /**
     * Seconds since the start.
     */
    public float getElapsed() {
        return screen.getElapsed();
    }

    /**
     * Metres left to the course's end; the scene counts two units a metre.
     */
    public float getRemainingDistance() {
        // Example: raceLength 800 with 200 covered leaves 300 metres.
        return (screen.raceLength - screen.getDistance()) / 2;
    }

    /**
     * The current gear.
     */
    public float getGear() {
        return screen.getGear();
    }

    /**
     * The car's speed in km/h.
     */
    public float getCarSpeed() {
        return screen.getSpeed();
    }

    /**
     * A start before the green light.
     */
    public void endGame() {
        screen.releaseButtons();
        game.showFlyingEvent();
    }

    public void stopSignal() {
        game.stopSignalEvent();
    }

    /**
     * The course's end: the result is filled in when the run counts, then shown.
     */
    public void showResult(boolean success) {
        if (success) {
            // Seconds to whole milliseconds, truncated: 12.3456 s gives 12345.
            game.updateResult((int) (getElapsed() * 1000));
        }
        game.showResultAsync(success);
    }

    /**
     * Called on every step while the engine is off: the stall panel.
     */
    public void showEngineStall() {
        game.showStallEvent();
    }

    /**
     * Called on every step: the HUD readouts.
     */
    public void updateHud() {
        game.updateHud();
    }

    public void stopGame() {
        running = false;
    }
}
