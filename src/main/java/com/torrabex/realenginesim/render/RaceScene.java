/*
 * Runs one drag-race round on an OpenGL surface and draws its dashboard. The constructor loads
 * textures, builds the road, scenery, distance boards and on-screen controls, and loadCar must
 * then create the EngineSimulator and VehicleSoundController before step, setupSound or drawHud
 * run, since those use car and sound without checks. Each frame step reads the sliders into
 * hudState, passes hudState to the car through applyGearInput, drives the sound, then tickLogic
 * adds to the distance and moves status from WAIT or PLAY to END or END_PROT, reporting to the
 * GameHost callback. Touch handlers give pointer ids to controls, and a shift tap leaves a
 * gearStep that the next step consumes.
 */
package com.torrabex.realenginesim.render;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.audio.EngineSimulator;
import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.ScreenScale;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.ResultStats;
import com.torrabex.vehicle.VehicleSoundController;
import com.torrabex.vehicle.VehicleResult;

import javax.microedition.khronos.opengles.GL10;

public class RaceScene {
    /**
     * Dial atlas frames picked by getMeterScaleIndex in drawHud; the constructor fills every slot
     * up to and including the 9999 sentinel.
     */
    Frame[] pedalFrames = new RaceScene.Frame[10];
    /**
     * Latch for updateSound: set once the brake has gone above 20 and cleared when the brake
     * returns to 0.
     */
    boolean boostPlayed;
    /**
     * Metres covered this round, summed by tickLogic from the car's speed each frame.
     */
    float distance;
    Vector2 viewport;
    /**
     * Built only when both tile textures load; step and drawAll visit all 200 without null checks.
     */
    Vehicle[] roadTiles = new Vehicle[200];
    /**
     * Stays 1.0 in this class and multiplies every vertical HUD offset; scaleX does the same
     * horizontally.
     */
    float scaleY = 1.0F;
    /**
     * Starts at 0 and grows only in the END_PROT stage of tickLogic; exposed through
     * getEndProgress.
     */
    float endProgress;
    GameStatus status;
    TextureBatch[] tileTextures = new TextureBatch[2];
    /**
     * Holds four frames plus the sentinel at index 4; slots 5 to 9 stay null.
     */
    Frame[] shiftFrames = new RaceScene.Frame[10];
    Button menuButton;
    /**
     * True until the car passes 100 m, so the ready text fades only once per round.
     */
    boolean readyTextShown;
    EngineSimulator car;
    VehicleSoundController sound;
    private Vibrator vibrator;
    Vehicle roadLine;
    TextureBatch gridTexture;
    Trailer horizon;
    /**
     * Metres moved in the last frame, not a road speed; getCarSpeed gives the car's own speed.
     */
    float speed;
    float timer;
    /**
     * Rpm dial frames picked by getRpmIndex; the sentinel sits at index 7, so slots 8 and 9 stay
     * null.
     */
    RaceScene.Frame[] gearFrames = new RaceScene.Frame[10];
    boolean useMph;
    float scaleX = 1.0F;
    TextureBatch bgTexture;
    /**
     * Receives results, HUD updates and menu navigation; its game field is also used directly.
     */
    GameHost callback;
    /**
     * Frame time saved by step and read by tickLogic and applyGearInput in the same frame.
     */
    float frameDelta;
    Background background;
    Meter[] leftBoards = new Meter[7];
    Meter[] rightBoards = new Meter[7];
    /**
     * Shared input record: step writes the pedal percentages, onTouchUp writes gearStep, and
     * car.update reads all of it.
     */
    ResultStats hudState = new ResultStats();
    float uiScale;
    Tractor[] tileSprites = new Tractor[10];
    TextureBatch uiTexture;
    Slider brakeButton;
    Button shiftUpButton;
    Button shiftDownButton;
    Slider clutchButton;
    Slider throttleButton;

    /**
     * Builds the scene in a fixed order: settings and round state first, then the viewport,
     * because every Frame list reads getViewport(), then textures, with each group of objects
     * created only if its textures and all earlier ones loaded.
     */
    public RaceScene(GL10 gl, boolean flag, GameHost host) {
        this.callback = host;
        // The "Smeter" setting defaults to false and also sets the board spacing and the speed
        // needle offset in drawHud.
        this.useMph = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext).getBoolean("Smeter", false);
        this.distance = 0.0F;
        this.timer = 0.0F;
        this.speed = 0.0F;
        this.endProgress = 0.0F;
        this.readyTextShown = true;
        this.car = null;
        this.sound = null;
        this.status = GameStatus.GAME_STATUS_NONE;
        // hudState is reset first, then automaticClutch is copied from RaceRecords, so the reset
        // cannot clear it.
        ResultStats.reset(this.hudState);
        this.hudState.automaticClutch = RaceRecords.getInstance().automaticClutch;
        TextureBatch.setTexelScale(ScreenScale.designWidth * ScreenScale.uiScale, ScreenScale.designHeight * ScreenScale.uiScale);
        this.setViewport(ScreenScale.designWidth * ScreenScale.uiScale, ScreenScale.designHeight * ScreenScale.uiScale);
        // a frame with texX 9999 marks the end of each list
        Frame[] pedalList = {new Frame(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F),
                new Frame(1472.0F, 1136.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1191.0F, 1136.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(910.0F, 1136.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(629.0F, 1136.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1753.0F, 1136.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1196.0F, 1416.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1480.0F, 1416.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1764.0F, 1416.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(9999.0F, 9999.0F, 9999.0F, 9999.0F, 9999.0F, 9999.0F)};
        // Copies entries until the sentinel has been copied; the pedal list has exactly ten, so
        // all ten slots are filled.
        for (int index = 0; index < 10; index++) {
            this.pedalFrames[index] = pedalList[index];
            if (this.pedalFrames[index].texX == 9999.0F) {
                break;
            }
        }
        Frame[] shiftList = {new Frame(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F),
                new Frame(1480.0F, 1416.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1764.0F, 1416.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(1196.0F, 1416.0F, 281.0F, 280.0F, this.getViewport().x / 2.0F - 138.0F, this.getViewport().y - 355.0F * this.scaleY),
                new Frame(9999.0F, 9999.0F, 9999.0F, 9999.0F, 9999.0F, 9999.0F)};
        // Stops after index 4, the sentinel, so the shift list fills slots 0 to 4.
        for (int index = 0; index < 10; index++) {
            this.shiftFrames[index] = shiftList[index];
            if (this.shiftFrames[index].texX == 9999.0F) {
                break;
            }
        }
        // Rpm dial frames are 170 by 170 and are centred 85 to the left of the viewport middle.
        Frame[] gearList = {new Frame(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F),
                new Frame(1878.0F, 0.0F, 170.0F, 170.0F, this.getViewport().x / 2.0F - 85.0F, this.getViewport().y - 300.0F * this.scaleY),
                new Frame(1708.0F, 0.0F, 170.0F, 170.0F, this.getViewport().x / 2.0F - 85.0F, this.getViewport().y - 300.0F * this.scaleY),
                new Frame(1538.0F, 0.0F, 170.0F, 170.0F, this.getViewport().x / 2.0F - 85.0F, this.getViewport().y - 300.0F * this.scaleY),
                new Frame(1198.0F, 0.0F, 170.0F, 170.0F, this.getViewport().x / 2.0F - 85.0F, this.getViewport().y - 300.0F * this.scaleY),
                new Frame(1368.0F, 0.0F, 170.0F, 170.0F, this.getViewport().x / 2.0F - 85.0F, this.getViewport().y - 300.0F * this.scaleY),
                new Frame(1028.0F, 0.0F, 170.0F, 170.0F, this.getViewport().x / 2.0F - 85.0F, this.getViewport().y - 300.0F * this.scaleY),
                new Frame(9999.0F, 9999.0F, 9999.0F, 9999.0F, 9999.0F, 9999.0F)};
        for (int index = 0; index < 10; index++) {
            this.gearFrames[index] = gearList[index];
            if (this.gearFrames[index].texX == 9999.0F) {
                break;
            }
        }
        // loaded carries over from one texture group to the next, so a failure stops every later
        // group from being built.
        boolean loaded = true;
        for (int index = 0; index < 2; index++) {
            // %02d gives tile00.png and tile01.png for indices 0 and 1.
            String fileName = String.format("tile%02d.png", Integer.valueOf(index));
            this.tileTextures[index] = new TextureBatch(gl, fileName, 0);
            if (!this.tileTextures[index].isLoaded()) {
                loaded = false;
            }
        }
        if (loaded) {
            // The static spawn offset and director are set before any Vehicle is constructed.
            Vehicle.resetSpawnOffset();
            Vehicle.setDirector(this);
            this.roadLine = new Vehicle(1.0F, 400.0F, -0.001F);
            for (int index = 0; index < 200; index++) {
                this.roadTiles[index] = new Vehicle();
            }
            loaded = true;
        }
        // A failed grid load clears loaded even when the tiles succeeded, which also blocks the
        // background group.
        this.gridTexture = new TextureBatch(gl, "tile-grid.png", 0);
        if (!this.gridTexture.isLoaded()) {
            loaded = false;
        }
        // All ten tile sprites share the grid texture, but only slots 0 and 1 are activated below.
        if (loaded) {
            Tractor.resetSpawnOffset();
            Tractor.setDirector(this);
            for (int index = 0; index < 10; index++) {
                this.tileSprites[index] = new Tractor();
                this.tileSprites[index].setDrawer(this.gridTexture);
            }
            loaded = true;
        }
        this.bgTexture = new TextureBatch(gl, "BGColor.png", 0);
        // The background, horizon and both board rows need the background texture and every
        // earlier group.
        if (this.bgTexture.isLoaded() && loaded) {
            this.background = new Background(this);
            Trailer.resetSpawnOffset();
            Trailer.setDirector(this);
            this.horizon = new Trailer();
            this.horizon.setDrawer(this.bgTexture);
            Background.setDrawer(this.bgTexture);
            Meter.setDirector(this);
            for (int index = 0; index < 7; index++) {
                // Worked case: index 0 with mph on gives Z = 0.9144 * -53 = -48.46, and index 6
                // gives -322.78.
                this.leftBoards[index] = new Meter(2.84F, 1.0F, 0.0F);
                this.leftBoards[index].setDrawer(this.bgTexture);
                // Z runs from -53 for index 0 to -353 for index 6, 50 apart, and is scaled by
                // 0.9144 (metres per yard) when the mph setting shows yard boards.
                this.leftBoards[index]
                        .activate(VectorFactory.createVector3(-4.0F, 0.8F, (float) ((this.usesMph() ? 0.9144 : 1.0) * -((index + 1) * 50 + 3.0))), PlaneType.TYPE_YZ, 90.0F);
                // The right row mirrors the left at X = 4 with the same Z values, so the two rows
                // of seven boards face each other.
                this.rightBoards[index] = new Meter(2.84F, 1.0F, 0.0F);
                this.rightBoards[index].setDrawer(this.bgTexture);
                this.rightBoards[index]
                        .activate(VectorFactory.createVector3(4.0F, 0.8F, (float) ((this.usesMph() ? 0.9144 : 1.0) * -((index + 1) * 50 + 3.0))), PlaneType.TYPE_YZ, 90.0F);
            }
        }
        this.uiScale = 1.0F;
        // The controls exist only if this atlas loads; touch handlers and drawControls use them
        // without checks.
        this.uiTexture = new TextureBatch(gl, "RealEngineRage.png", 2);
        if (this.uiTexture.isLoaded()) {
            // Sliders sit 131 above the bottom edge: throttle at +353 and brake at +213 from the
            // centre, clutch at -307; the last argument is true for throttle and brake only.
            this.throttleButton = new Slider((float) (this.getViewport().x / 2.0 + 353.0F * this.scaleX), this.getViewport().y - 131.0F * this.scaleY, 0.0F, this.uiScale, true);
            this.brakeButton = new Slider((float) (this.getViewport().x / 2.0 + 213.0F * this.scaleX), this.getViewport().y - 131.0F * this.scaleY, 0.0F, this.uiScale, true);
            this.clutchButton = new Slider((float) (this.getViewport().x / 2.0 - 307.0F * this.scaleX), this.getViewport().y - 131.0F * this.scaleY, 0.0F, this.uiScale, false);
            // In auto mode the clutch slider ignores touch; step feeds it from the car instead.
            if (RaceRecords.getInstance().automaticClutch) {
                this.clutchButton.setEnabled(false);
            }
            // The two shift buttons share X = centre - 450, with up 280 and down 140 above the
            // bottom.
            this.shiftUpButton = new Button((float) (this.getViewport().x / 2.0 - 450.0F * this.scaleX), this.getViewport().y - 280.0F * this.scaleY, 0.0F, this.uiScale, ButtonImageType.BTN_IMAGE_TYPE_NORMAL);
            this.shiftUpButton.setGear(Gear.ShiftUp);
            this.shiftDownButton = new Button((float) (this.getViewport().x / 2.0 - 450.0F * this.scaleX), this.getViewport().y - 140.0F * this.scaleY, 0.0F, this.uiScale, ButtonImageType.BTN_IMAGE_TYPE_NORMAL);
            this.shiftDownButton.setGear(Gear.ShiftDown);
            // The menu button uses Y = -1, the top edge, and a separate menu image type.
            this.menuButton = new Button((float) (this.getViewport().x / 2.0 - 460.0F * this.scaleX), -1.0F, 0.0F, this.uiScale, ButtonImageType.BTN_IMAGE_TYPE_MENU);
        }
        // The ground tile lies flat in the XZ plane 900 units ahead; tile 1 and the horizon stand
        // upright in YZ, rotated 90 degrees.
        this.tileSprites[0].activate(VectorFactory.createVector3(0.0F, 0.0F, -900.0F), PlaneType.TYPE_XZ, 0.0F);
        this.tileSprites[1].activate(VectorFactory.createVector3(0.0F, -200.0F, -599.0F), PlaneType.TYPE_YZ, 90.0F);
        this.horizon.activate(VectorFactory.createVector3(0.0F, 0.0F, -597.0F), PlaneType.TYPE_YZ, 90.0F);
        this.vibrator = (Vibrator) SimUtils.appContext.getSystemService("vibrator");
    }

    /**
     * Any index of 2 or more falls back to the second texture, for example index 5 gives tile01.
     */
    public TextureBatch getTileTexture(int index) {
        return index < 2 ? this.tileTextures[index] : this.tileTextures[1];
    }

    /**
     * Cases fall through on purpose: WAIT runs the PLAY body and PLAY ends at the NONE break.
     * END_PROT moves the car but runs no checks, and END calls stopRound on every tick.
     */
    public void tickLogic() {
        switch(this.currentStatus()) {
            case GAME_STATUS_WAIT:
                // falls through: the timer stays at zero while waiting
                this.timer = -this.frameDelta;
            case GAME_STATUS_PLAY:
                this.timer += this.frameDelta;
                // Dividing by 3.6 turns km/h into m/s; for example 72 km/h over a 0.016 s frame
                // adds 20 * 0.016 = 0.32 m.
                this.speed = this.car.speed / 3.6F * this.frameDelta;
                this.distance += this.speed;
                // Checks are ordered: passing 400 wins over a stop, a stop wins over a false
                // start, and the ready text fades only if none of these ended the round.
                if (this.distance > 400.0D) {
                    this.endProgress = 0.0F;
                    this.status = GameStatus.GAME_STATUS_END_PROT;
                    this.callback.showResult(false);
                    this.callback.resetRaceView();
                } else if (this.getCarSpeed() <= 0.0F && this.distance >= 10.0F) {
                    this.stopRound();
                    this.callback.showResult(true);
                    this.status = GameStatus.GAME_STATUS_END;
                } else if (this.currentStatus() == GameStatus.GAME_STATUS_WAIT && this.getDistance() >= 0.1D) {
                    this.stopRound();
                    this.callback.finishRound();
                    this.callback.stopSignal();
                    this.status = GameStatus.GAME_STATUS_END;
                } else if (this.getDistance() > 100.0F && this.readyTextShown) {
                    this.callback.fadeReadyText();
                    this.readyTextShown = false;
                }
            case GAME_STATUS_NONE:
            default:
                break;
            case GAME_STATUS_END_PROT:
                this.timer += this.frameDelta;
                this.speed = this.car.speed / 3.6F * this.frameDelta;
                this.distance += this.speed;
                // Each frame adds one fifteenth of itself plus 0.0025: 0, then 0.0025, then about
                // 0.00517, growing by 16/15 each time.
                this.endProgress = (float)((double)this.endProgress + ((double)this.endProgress / 15.0D + 0.0025D));
                if (this.endProgress >= 50.0F) {
                }
                break;
            case GAME_STATUS_END:
                // Runs on every tick while the status is END, so stopRound must tolerate repeated
                // calls.
                this.stopRound();
        }

    }

    /**
     * Order matters: inputs are read into hudState, applyGearInput updates the car, and then
     * tickLogic uses the car's new speed in the same frame.
     */
    public void step(float delta) {
        this.frameDelta = delta;
        // After the finish the throttle and brake are forced to 0 whatever the sliders show.
        int value = this.getStatus() == GameStatus.GAME_STATUS_END_PROT ? 0 : this.throttleButton.updatePercent();
        this.hudState.throttle = value;
        value = this.getStatus() == GameStatus.GAME_STATUS_END_PROT ? 0 : this.brakeButton.updatePercent();
        this.hudState.brake = value;
        // The automaticClutch flag holds the auto-mode setting, so the clutch slider follows the
        // car's gaugeLevel instead of the user.
        if (this.hudState.automaticClutch) {
            // gaugeLevel is truncated by the int cast, for example 37.9 becomes 37, and the
            // slider's returned value becomes the clutch input.
            value = this.clutchButton.setPercent((int)this.car.gaugeLevel);
        } else {
            value = this.clutchButton.updatePercent();
        }

        this.hudState.clutch = value;
        this.applyGearInput();
        this.updateSound();
        // showEngineStall runs every frame once the car is ready, except in the post-finish stage.
        if (this.car.isReady() && this.status != GameStatus.GAME_STATUS_END_PROT) {
            this.callback.showEngineStall();
            if (this.status == GameStatus.GAME_STATUS_WAIT) {
                this.status = GameStatus.GAME_STATUS_WAIT;
            } else if (this.status == GameStatus.GAME_STATUS_PLAY) {
                this.status = GameStatus.GAME_STATUS_PLAY;
            }
        }

        this.tickLogic();
        this.callback.updateHud();
        // Scenery updates run after tickLogic, so they see this frame's distance.
        this.roadLine.update();

        // Update and draw both visit all 200 road tiles, so the array must be fully built.
        for(int index = 0; index < 200; ++index) {
            this.roadTiles[index].update();
        }

        this.horizon.update();

        for(int index = 0; index < 10; ++index) {
            this.tileSprites[index].update();
        }

        for(int index = 0; index < 7; ++index) {
            this.leftBoards[index].update();
            this.rightBoards[index].update();
        }

    }

    /**
     * Only the constructor calls this here, before any Frame reads the viewport.
     */
    void setViewport(float width, float height) {
        this.viewport = VectorFactory.createVector2(width, height);
    }

    /**
     * Each control is checked separately with no else, so one touch can start more than one
     * control if their hit areas overlap. Buttons only record the pointer here; their action waits
     * for onTouchUp.
     */
    public void onTouchDown(float x, float y, int pointerId) {
        if(!this.throttleButton.isDragging() && this.throttleButton.isHit(x, y)) {
            this.throttleButton.startDrag(y, pointerId);
        }

        if(!this.brakeButton.isDragging() && this.brakeButton.isHit(x, y)) {
            this.brakeButton.startDrag(y, pointerId);
        }

        if(!this.clutchButton.isTouched() && this.clutchButton.isHit(x, y)) {
            this.clutchButton.startDrag(y, pointerId);
        }

        if(!this.shiftUpButton.isPressed() && this.shiftUpButton.hitTest(x, y)) {
            this.shiftUpButton.setPointerId(pointerId);
        }

        if(!this.shiftDownButton.isPressed() && this.shiftDownButton.hitTest(x, y)) {
            this.shiftDownButton.setPointerId(pointerId);
        }

        if(!this.menuButton.isPressed() && this.menuButton.hitTest(x, y)) {
            this.menuButton.setPointerId(pointerId);
        }

    }

    /**
     * Queued boxes are flushed per texture after their users draw: the two activated tile sprites
     * through the grid texture, the road through tile 0. The background, horizon and boards, which
     * all use bgTexture, are flushed together at the end.
     */
    public void drawAll(GL10 gl) {
        int index;
        for(index = 0; index < 2; ++index) {
            this.tileSprites[index].draw(gl);
        }

        this.gridTexture.flushBoxes(gl);
        this.background.draw(gl);
        this.horizon.draw(gl);
        this.roadLine.draw(gl);

        for(index = 0; index < 200; ++index) {
            this.roadTiles[index].draw(gl);
        }

        this.tileTextures[0].flushBoxes(gl);

        // Each board is drawn with its slot index, so the seven slots on each side match indices 0
        // to 6.
        for(index = 0; index < 7; ++index) {
            this.leftBoards[index].drawSlot(gl, index);
            this.rightBoards[index].drawSlot(gl, index);
        }

        this.bgTexture.flushBoxes(gl);
    }

    /**
     * Flushes both tile textures; drawAll flushes only the first.
     */
    public void drawTiles(GL10 gl) {
        for(int index = 0; index < 2; ++index) {
            this.tileTextures[index].flushBoxes(gl);
        }

    }

    /**
     * The clutch slider is hidden in auto mode, matching drawHud, which leaves out its panel too.
     */
    public void drawControls(GL10 gl) {
        this.throttleButton.draw(gl, this.uiTexture);
        this.brakeButton.draw(gl, this.uiTexture);
        this.shiftUpButton.draw(gl, this.uiTexture);
        this.shiftDownButton.draw(gl, this.uiTexture);
        this.menuButton.draw(gl, this.uiTexture);
        if(!this.hudState.automaticClutch) {
            this.clutchButton.draw(gl, this.uiTexture);
        }

    }

    public float getDistance() {
        return this.distance;
    }

    /**
     * Only a slider whose drag belongs to this pointer follows it; buttons ignore moves, so
     * sliding off a button is judged only on release.
     */
    public void onTouchMove(float x, float y, int pointerId) {
        if(this.throttleButton.isDragging() && this.throttleButton.getPointerId() == pointerId) {
            this.throttleButton.dragTo(x, y);
        }

        if(this.brakeButton.isDragging() && this.brakeButton.getPointerId() == pointerId) {
            this.brakeButton.dragTo(x, y);
        }

        if(this.clutchButton.isDragging() && this.clutchButton.getPointerId() == pointerId) {
            this.clutchButton.dragTo(x, y);
        }

    }

    /**
     * Sends the quads gathered in uiTexture by drawHud's addRect and addRectOffset calls.
     */
    public void drawUiOverlay(GL10 gl) {
        this.uiTexture.flushQuads(gl);
    }

    public float getSpeed() {
        return this.speed;
    }

    public float getTimer() {
        return this.timer;
    }

    /**
     * Unlike the END case of tickLogic, this also turns off touch through the host.
     */
    public void forceEnd() {
        this.stopRound();
        this.callback.disableTouch();
        this.status = GameStatus.GAME_STATUS_END;
    }

    public GameStatus currentStatus() {
        return this.status;
    }

    /**
     * No bounds check; an index from 8 upward returns null for the rpm list, and past 9 throws.
     */
    public Frame getPedalFrame(int index) {
        return this.pedalFrames[index];
    }

    public Frame getGearFrame(int index) {
        return this.gearFrames[index];
    }

    public void startRound() {
        this.status = GameStatus.GAME_STATUS_PLAY;
    }

    public void setWaiting() {
        this.status = GameStatus.GAME_STATUS_WAIT;
    }

    /**
     * Has effect only while waiting, so a running round's timer is never cleared.
     */
    public void resetTimer() {
        if(this.currentStatus() == GameStatus.GAME_STATUS_WAIT) {
            this.timer = 0.0F;
        }

    }

    public int getGear() {
        return this.car.gear;
    }

    public float getCarSpeed() {
        return this.car.speed;
    }

    /**
     * True only after loadCar got past the model load; a failed model load leaves car set but
     * sound null.
     */
    public boolean isReady() {
        return this.sound != null && this.car != null;
    }

    public float getEndProgress() {
        return this.endProgress;
    }

    /**
     * The first control owning the pointer handles the release and the rest are skipped. A shift
     * button acts only if the finger lifts inside it, setting gearStep to +1 or -1 for the next
     * step. The menu button calls onReady and then leaves for the menu.
     */
    public void onTouchUp(float x, float y, int pointerId) {
        if(this.throttleButton.getPointerId() == pointerId) {
            this.throttleButton.clearTouch();
        } else if(this.brakeButton.getPointerId() == pointerId) {
            this.brakeButton.clearTouch();
        } else if(this.clutchButton.getPointerId() == pointerId) {
            this.clutchButton.clearTouch();
        } else if(this.shiftUpButton.getPointerId() == pointerId) {
            this.shiftUpButton.reset();
            if(this.shiftUpButton.hitTest(x, y)) {
                this.hudState.gearStep = 1;
            }
        } else if(this.shiftDownButton.getPointerId() == pointerId) {
            this.shiftDownButton.reset();
            if(this.shiftDownButton.hitTest(x, y)) {
                this.hudState.gearStep = -1;
            }
        } else if(this.menuButton.getPointerId() == pointerId) {
            this.menuButton.reset();
            if(this.menuButton.hitTest(x, y)) {
                this.callback.onReady();
                this.callback.game.goToMenu();
            }
        }

    }

    public Vector2 getViewport() {
        return this.viewport;
    }

    /**
     * Shift buttons use release rather than reset, the call used on touch up.
     */
    public void resetControls() {
        this.throttleButton.reset();
        this.brakeButton.reset();
        this.clutchButton.reset();
        this.shiftUpButton.release();
        this.shiftDownButton.release();
    }

    public boolean usesMph() {
        return this.useMph;
    }

    /**
     * Every element is centred with x = viewport.x/2 - w/2 - (offsetX*w - w)/2; with offsetX 1 the
     * last term is 0, and with offsetX 1.2 and w = 100 it moves the element 10 further left.
     */
    public void drawHud(GL10 gl) {
        RaceRecords records = RaceRecords.getInstance();
        float panelWidth = 1136 * this.scaleX;
        float panelHeight = 392 * this.scaleY;
        float panelX = this.getViewport().x / 2.0F - panelWidth / 2.0F - (ScreenScale.offsetX * panelWidth - panelWidth) / 2.0F;
        float panelY = this.getViewport().y - panelHeight;
        // The 1136 by 392 base panel comes from atlas (0, 632) and sits on the bottom edge.
        this.uiTexture.addRect(gl, 0, 632, 1136, 392, panelX, panelY, panelWidth, panelHeight);
        float barWidth = 1136 * this.scaleX;
        float barHeight = 68 * this.scaleY;
        float barX = this.getViewport().x / 2.0F - barWidth / 2.0F - (ScreenScale.offsetX * barWidth - barWidth) / 2.0F;
        // A 68-high strip from atlas row 551 is drawn at the top, Y = 0.
        this.uiTexture.addRect(gl, 0, 551, 1136, 68, barX, 0.0F, barWidth, barHeight);
        // The dial image depends on the current model; X is recomputed here and only the frame's
        // screenY is used.
        Frame pedalFrame = this.getPedalFrame(records.getMeterScaleIndex(records.carModel));
        int pedalTexWidth = (int) pedalFrame.width;
        int pedalTexHeight = (int) pedalFrame.height;
        int pedalTexX = (int) pedalFrame.texX;
        int pedalTexY = (int) pedalFrame.texY;
        float pedalWidth = pedalTexWidth * this.scaleX;
        float pedalHeight = pedalTexHeight * this.scaleY;
        float pedalX = this.getViewport().x / 2.0F - pedalWidth / 2.0F - (ScreenScale.offsetX * pedalWidth - pedalWidth) / 2.0F;
        float pedalY = pedalFrame.screenY;
        this.uiTexture.addRect(gl, pedalTexX, pedalTexY, pedalTexWidth, pedalTexHeight, pedalX, pedalY, pedalWidth, pedalHeight);
        float speedNeedleWidth = 18 * this.scaleX;
        float speedNeedleHeight = 139 * this.scaleY;
        float speedNeedleX = this.getViewport().x / 2.0F - 8.0F * this.scaleX - (ScreenScale.offsetX * speedNeedleWidth - speedNeedleWidth) / 2.0F;
        float speedNeedleY = this.getViewport().y - 215.0F * this.scaleY;
        // Needle turns clockwise (y down) with the ratio, as in the time trial's dial; the
        // mph setting rescales it by the car scale.
        float speedAngle = this.car.getSpeedRatio() * this.car.speedGaugeDegrees;
        // With the mph setting the angle is multiplied by SimUtils.getCarScale(), so the dial
        // reads in the other unit.
        if(this.usesMph()) {
            speedAngle *= SimUtils.getCarScale();
        }

        // With mph on, every model but the Aventador gets an extra 59 degree start
        // offset.
        float speedRotation = records.carModel != CarModel.CAR_MODEL_AVENTADOR ? speedAngle + (this.usesMph() ? 59.0F : 0.0F) : speedAngle;
        // Pivot 9, 1 is the middle of the 18-wide needle at its hub end (0 would mean its centre).
        this.uiTexture.addRectOffset(gl, 1212, 884, 18, 139, speedNeedleX, speedNeedleY, speedNeedleWidth, speedNeedleHeight, 9.0F, 1.0F, speedRotation, 1.0F);
        RaceScene.Frame gearFrame = this.getGearFrame(records.getRpmIndex(records.carModel));
        int gearTexWidth = (int) gearFrame.width;
        int gearTexHeight = (int) gearFrame.height;
        int gearTexX = (int) gearFrame.texX;
        int gearTexY = (int) gearFrame.texY;
        float gearWidth = gearTexWidth * this.scaleX;
        float gearHeight = gearTexHeight * this.scaleY;
        float gearX = this.getViewport().x / 2.0F - gearWidth / 2.0F - (ScreenScale.offsetX * gearWidth - gearWidth) / 2.0F;
        float gearY = gearFrame.screenY;
        this.uiTexture.addRect(gl, gearTexX, gearTexY, gearTexWidth, gearTexHeight, gearX, gearY, gearWidth, gearHeight);
        float rpmNeedleWidth = 42 * this.scaleX;
        float rpmNeedleHeight = 96 * this.scaleY;
        float rpmNeedleX = (float) (this.getViewport().x / 2.0F - 20.0 * this.scaleX) - (ScreenScale.offsetX * rpmNeedleWidth - rpmNeedleWidth) / 2.0F;
        float rpmNeedleY = this.getViewport().y - 237.0F * this.scaleY;
        // The rpm needle never turns below its rest position; negative ratios are clamped to 0.
        float rpmAngle = this.car.getRpmRatio() * this.car.rpmGaugeDegrees;
        if(rpmAngle < 0.0F) {
            rpmAngle = 0.0F;
        }

        // Two models get a fixed 48 degree offset on top of the rpm angle.
        float rpmRotation = records.carModel != CarModel.CAR_MODEL_MUSTANG
                && records.carModel != CarModel.CAR_MODEL_SOFTAILFLS ? rpmAngle : rpmAngle + 48.0F;
        // Pivot 21, 21 is scaled, unlike the speed needle's fixed 9, 1.
        this.uiTexture.addRectOffset(gl, 1170, 868, 42, 96, rpmNeedleX, rpmNeedleY, rpmNeedleWidth, rpmNeedleHeight, this.scaleX * 21.0F, this.scaleY * 21.0F, rpmRotation, 1.0F);
        // The 297 by 296 dial face comes from atlas (482, 82) and is centred above the needles.
        float dialWidth = 297 * this.scaleX;
        float dialHeight = 296 * this.scaleY;
        float dialX = this.getViewport().x / 2.0F - dialWidth / 2.0F - (ScreenScale.offsetX * dialWidth - dialWidth) / 2.0F;
        float dialY = this.getViewport().y - 368.0F * this.scaleY;
        this.uiTexture.addRect(gl, 482, 82, 297, 296, dialX, dialY, dialWidth, dialHeight);
        // Panels behind throttle, brake and shift sit 13 to 10 units left of their controls' X so
        // the 120-wide frames surround them.
        float throttlePanelWidth = 120 * this.scaleX;
        float throttlePanelHeight = 322 * this.scaleY;
        float throttlePanelX = (float) (this.getViewport().x / 2.0 + 340.0F * this.scaleX) - (ScreenScale.offsetX * throttlePanelWidth - throttlePanelWidth) / 2.0F;
        float throttlePanelY = this.getViewport().y - 340.0F * this.scaleY;
        this.uiTexture.addRect(gl, 0, 0, 120, 322, throttlePanelX, throttlePanelY, throttlePanelWidth, throttlePanelHeight);
        float brakePanelWidth = 120 * this.scaleX;
        float brakePanelHeight = 322 * this.scaleY;
        float brakePanelX = (float) (this.getViewport().x / 2.0 + 200.0F * this.scaleX) - (ScreenScale.offsetX * brakePanelWidth - brakePanelWidth) / 2.0F;
        float brakePanelY = this.getViewport().y - 340.0F * this.scaleY;
        this.uiTexture.addRect(gl, 120, 0, 120, 322, brakePanelX, brakePanelY, brakePanelWidth, brakePanelHeight);
        float shiftPanelWidth = 120 * this.scaleX;
        float shiftPanelHeight = 322 * this.scaleY;
        float shiftPanelX = (float) (this.getViewport().x / 2.0 - 460.0F * this.scaleX) - (ScreenScale.offsetX * shiftPanelWidth - shiftPanelWidth) / 2.0F;
        float shiftPanelY = this.getViewport().y - 340.0F * this.scaleY;
        this.uiTexture.addRect(gl, 360, 0, 120, 322, shiftPanelX, shiftPanelY, shiftPanelWidth, shiftPanelHeight);
        // The clutch slider panel and its label are drawn only in manual mode, matching
        // drawControls.
        if(!this.hudState.automaticClutch) {
            float width = 120 * this.scaleX;
            float height = 322 * this.scaleY;
            float x = (float) (this.getViewport().x / 2.0 - 320.0F * this.scaleX) - (ScreenScale.offsetX * width - width) / 2.0F;
            float y = this.getViewport().y - 340.0F * this.scaleY;
            this.uiTexture.addRect(gl, 240, 0, 120, 322, x, y, width, height);
            if(this.clutchButton.isTouched()) {
                float labelWidth = 100 * this.scaleX;
                float labelHeight = 30 * this.scaleY;
                float labelX = (float) (this.getViewport().x / 2.0 - 310.0F * this.scaleX) - (ScreenScale.offsetX * labelWidth - labelWidth) / 2.0F;
                float labelY = this.getViewport().y - 331.0F * this.scaleY;
                this.uiTexture.addRect(gl, 784, 60, 100, 30, labelX, labelY, labelWidth, labelHeight);
            }
        }

        // Each pressed pedal lights its own 100 by 30 label from atlas column 784, on rows 0, 30
        // and 60.
        if(this.throttleButton.isTouched()) {
            float width = 100 * this.scaleX;
            float height = 30 * this.scaleY;
            float x = (float) (this.getViewport().x / 2.0 + 350.0F * this.scaleX) - (ScreenScale.offsetX * width - width) / 2.0F;
            float y = this.getViewport().y - 330.0F * this.scaleY;
            this.uiTexture.addRect(gl, 784, 0, 100, 30, x, y, width, height);
        }

        if(this.brakeButton.isTouched()) {
            float width = 100 * this.scaleX;
            float height = 30 * this.scaleY;
            float x = (float) (this.getViewport().x / 2.0 + 210.0F * this.scaleX) - (ScreenScale.offsetX * width - width) / 2.0F;
            float y = this.getViewport().y - 330.0F * this.scaleY;
            this.uiTexture.addRect(gl, 784, 30, 100, 30, x, y, width, height);
        }

        // Both shift buttons share one label at row 90 of the atlas.
        if(this.shiftUpButton.isPressed() || this.shiftDownButton.isPressed()) {
            float width = 100 * this.scaleX;
            float height = 30 * this.scaleY;
            float x = (float) (this.getViewport().x / 2.0 - 450.0F * this.scaleX) - (ScreenScale.offsetX * width - width) / 2.0F;
            float y = this.getViewport().y - 330.0F * this.scaleY;
            this.uiTexture.addRect(gl, 784, 90, 100, 30, x, y, width, height);
        }

        // Draws maxGear + 1 cells, gear 0 included; the current gear uses the lower atlas row at Y
        // 40.
        for(int gearIndex = 0; gearIndex <= this.car.maxGear; ++gearIndex) {
            int texX = 38 * gearIndex + 480;
            int texY = 0;
            if(gearIndex == this.car.gear) {
                texY = 40;
            }

            float width = 38 * this.scaleX;
            float height = 40 * this.scaleY;
            // Cells are 40 apart (38 wide plus a 2 gap); with maxGear 6, scale 1 and offsetX 1
            // they start at W/2 - 138 and the last at W/2 + 102.
            float x = (float) (this.getViewport().x / 2.0F - 2.0 * ((this.car.maxGear - 1.0) / 2.0) - width * ((float) this.car.maxGear / 2.0) + gearIndex * width
                    + gearIndex * 2 - width / 2.0F) - (ScreenScale.offsetX * width - width) / 2.0F;
            float y = this.getViewport().y - 40.0F * this.scaleY;
            this.uiTexture.addRect(gl, texX, texY, 38, 40, x, y, width, height);
        }

        // Hands the gear and speed to the game on every HUD draw.
        this.callback.game.setStallGearSpeed(this.car.gear, this.car.speed);
    }

    /**
     * The model's load code decides the next step: above 0 shows an error dialog and creates no
     * sound, leaving isReady false; otherwise the sound controller is made and given the vehicle
     * code from RaceRecords.
     */
    public void loadCar() {
        this.car = new EngineSimulator();
        RaceRecords records = RaceRecords.getInstance();
        int result = this.car.loadCarModel(records.carModel);
        boolean carLoaded;
        if(result > 0) {
            String message = String.format("error! at set car model - %d", Integer.valueOf(result));
            AlertDialog.Builder builder = new AlertDialog.Builder(SimUtils.appContext);
            builder.setTitle("");
            builder.setMessage(message);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            carLoaded = false;
        } else {
            carLoaded = true;
        }

        if(carLoaded) {
            this.sound = new VehicleSoundController(SimUtils.appContext);
            String vehicleCode = records.getVehicleCode(records.carModel);
            VehicleResult soundResult = this.sound.selectVehicle(vehicleCode);
            // A non-null result means the sound could not be selected; sound stays set, so isReady
            // still reports true.
            if(soundResult != null) {
                String soundMessage = String.format("error! at set car sound - %d", Integer.valueOf(soundResult.code));
                AlertDialog.Builder soundBuilder = new AlertDialog.Builder(SimUtils.appContext);
                soundBuilder.setTitle("");
                soundBuilder.setMessage(soundMessage);
                soundBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                soundBuilder.show();
            }
        }

    }

    /**
     * Requires a successful loadCar. The start delay depends on the model: 0.5, 1.0 or 2.0 s
     * through startWithDelay, and for any model not listed the sound is not started here and the
     * delay stays 0. The value returned is then passed to scheduleShift.
     */
    public void setupSound() {
        PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        this.sound.setVolume(0.8F);
        this.sound.setAutoRestart(true);
        float startDelay = 0.0F;
        switch(this.car.getCarModel()) {
            case CAR_MODEL_MINI:
            case CAR_MODEL_YZFR1:
            case CAR_MODEL_F1:
            case CAR_MODEL_RX8:
            case CAR_MODEL_SOFTAILFLS:
            case CAR_MODEL_MUSTANG:
            case CAR_MODEL_YZ250F:
                // This group runs its start and then falls into the default break.
                startDelay = this.sound.startWithDelay(true, 0.5F);
            default:
                break;
            case CAR_MODEL_GTR:
            case CAR_MODEL_LFA:
            case CAR_MODEL_F430:
            case CAR_MODEL_AVENTADOR:
                startDelay = this.sound.startWithDelay(true, 1.0F);
                break;
            case CAR_MODEL_R580:
                startDelay = this.sound.startWithDelay(true, 2.0F);
        }

        this.car.scheduleShift(startDelay);
    }

    public void saveGame() {
    }

    public void loadGame() {
    }

    /**
     * Stops the engine sound and disengages the car; tickLogic and forceEnd both rely on it.
     */
    public void stopRound() {
        this.sound.stopPlayback();
        this.car.disengage();
    }

    /**
     * An upshift below the top gear plays the shift sound for every model but one and starts the
     * shift timer; a downshift above gear 0 only plays the sound. car.update then sees gearStep,
     * which is cleared afterwards so one tap acts for one frame only.
     */
    public void applyGearInput() {
        if(this.hudState.gearStep > 0 && this.car.getGear() < this.car.getMaxGear()) {
            if(this.car.getCarModel() != CarModel.CAR_MODEL_F1) {
                this.sound.playShift();
            }

            this.car.startShiftTimer();
        } else if(this.hudState.gearStep < 0 && this.car.getGear() > 0) {
            this.sound.playShift();
        }

        // car.update gets gearStep even when the checks above skipped the sound, for example at
        // top gear.
        this.car.update(this.frameDelta, this.hudState);
        this.hudState.gearStep = 0;
    }

    /**
     * Sends throttle, the traction-loss setting and the display rpm to the sound every frame.
     */
    public void updateSound() {
        this.sound.setThrottle(this.hudState.throttle);
        // Latches once the brake passes 20; when it later drops to exactly 0 the power-on sound
        // fires and the latch resets.
        if(!this.boostPlayed && this.hudState.brake > 20) {
            this.boostPlayed = true;
        }

        if(this.boostPlayed && this.hudState.brake == 0) {
            this.sound.setPowerOn(true);
            this.boostPlayed = false;
        }

        new SoundManager();
        this.sound.setSoundEnabled(SoundManager.getInstance().tractionLoss);
        this.sound.setRpm(this.car.getDisplayRpm());
    }

    public GameStatus getStatus() {
        return this.status;
    }

    /**
     * One atlas rectangle with its screen placement; drawHud reads the texture fields and screenY,
     * and screenX is only stored.
     */
    class Frame {
        float texX;
        float texY;
        float width;
        float height;
        float screenX;
        float screenY;

        public Frame(float texX, float texY, float width, float height, float screenX, float screenY) {
            this.texX = texX;
            this.texY = texY;
            this.width = width;
            this.height = height;
            this.screenX = screenX;
            this.screenY = screenY;
        }
    }
}
