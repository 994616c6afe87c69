/*
 * Runs a chicken race inside a real MainActivity, drawing frames by calling the GLSurfaceView's
 * renderer directly with a stub GL and working the scene's controls by touch events on the GL
 * view. open reaches the race through result codes and presses start; frames then steps game time
 * 100 ms per draw while keeping the main looper in step, so panels and timers posted there appear.
 * The tests cover scoring and the next start panel's high score, a false start, stalling and
 * restart, a cancelled two-finger touch, and TextureBatch corner maths.
 */
package com.torrabex.realenginesim.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrabex.realenginesim.ChickenRaceFragment;
import com.torrabex.realenginesim.ClutchMode;
import com.torrabex.realenginesim.MainActivity;
import com.torrabex.realenginesim.R;
import com.torrabex.realenginesim.SimUtils;
import com.torrabex.stubs.StubGL;
import com.torrabex.vehicle.config.CarModel;

import java.time.Duration;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChickenRaceSceneTest {

	/**
	 * The activity receives a result code, as the screens send it. Robolectric's looping
	 * MediaPlayer doubles its pending completions each time a track ends, so tracks last an hour.
	 */
	static void send(MainActivity activity, int code) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// createPendingResult ties a PendingIntent to the activity; send(code) delivers code to
		// its onActivityResult as the result code, and the idle runs that delivery.
		activity.createPendingResult(0, new Intent(), PendingIntent.FLAG_ONE_SHOT).send(code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GLSurfaceView.Renderer rendererOf(View view) {
		// mRenderer is GLSurfaceView's private field holding the renderer set on it.
		return ReflectionHelpers.getField(glViewOf(view), "mRenderer");
	}

	static GLSurfaceView glViewOf(View view) {
		// Depth-first: the view itself, then each child in order; the first GLSurfaceView found is
		// returned, null if none.
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		// The instanceof check in the condition ends the loop at once for a leaf view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GLSurfaceView glView = glViewOf(((ViewGroup) view).getChildAt(i));
			if (glView != null) {
				return glView;
			}
		}
		return null;
	}

	MainActivity activity;
	ChickenRaceFragment race;
	RaceScene scene;
	GLSurfaceView.Renderer renderer;
	/**
	 * One stub GL serves every draw and batch call in a test.
	 */
	final GL10 gl = StubGL.create();
	/**
	 * Counts frames across all frames calls, so the looper runs on every tenth frame overall, not
	 * per call.
	 */
	int drawn;

	/** The race as the picker opens it (code 6, then the car and clutch with code 13), at its start panel. */
	void open(ClutchMode clutch) throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		send(activity, 2);
		send(activity, 6);
		// The car and clutch are set on the activity before code 13 starts the race with them.
		activity.carModel = CarModel.CAR_MODEL_MINI;
		activity.clutchMode = clutch;
		send(activity, 13);
		race = (ChickenRaceFragment) activity.getSupportFragmentManager().findFragmentByTag("chickenracegame");
		renderer = rendererOf(race.getView());
		// No GL thread calls this, so the surface size is given by hand.
		renderer.onSurfaceChanged(gl, 1136, 640);
		scene = race.gameEngine.logic;
		// 1100 ms lets the start panel appear before its start button is tapped.
		idle(1100);
		tap(R.id.imageButtonChickenStartResultStart);
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Frames 100 ms apart, as the GL thread draws them; the main looper keeps pace. */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Moving lastTime 100 ms back before each draw makes every draw see 100 ms elapsed,
			// whatever the wall clock did.
			race.gameEngine.lastTime = System.currentTimeMillis() - 100;
			renderer.onDrawFrame(gl);
			// Ten frames make a second of game time, so the looper is run 1000 ms to match.
			if (++drawn % 10 == 0) {
				idle(1000);
			}
		}
	}

	void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int id) {
		View button = race.getView().findViewById(id);
		touch(button, MotionEvent.ACTION_DOWN, 1, 1);
		touch(button, MotionEvent.ACTION_UP, 1, 1);
		// idle(0) runs the click the UP posts, without advancing the clock.
		idle(0);
	}

	boolean shown(int id) {
		// Pending looper work runs first, so visibility changes posted by the race have applied.
		idle(0);
		return race.getView().findViewById(id).isShown();
	}

	/** A finger on the GL view (its pixels are the scene's) pushes a slider to the top. */
	void slide(Slider slider) {
		touch(glViewOf(race.getView()), MotionEvent.ACTION_DOWN, slider.knob.x + 10, slider.knob.y + 10);
		// No UP follows, so the slider is still held until lift.
		touch(glViewOf(race.getView()), MotionEvent.ACTION_MOVE, slider.knob.x + 10, slider.knob.y - 200);
	}

	void lift() {
		touch(glViewOf(race.getView()), MotionEvent.ACTION_UP, 0, 0);
	}

	void press(Button button) {
		// The +10 offset puts both events inside the button rather than on its corner.
		touch(glViewOf(race.getView()), MotionEvent.ACTION_DOWN, button.position.x + 10, button.position.y + 10);
		touch(glViewOf(race.getView()), MotionEvent.ACTION_UP, button.position.x + 10, button.position.y + 10);
	}

	@Test
	public void aRaceStoppedShortOfTheLineIsScoredAndItsHighScoreShowsOnTheNextStartPanel() throws Exception {
		open(ClutchMode.AUTOMATIC_CLUTCH);
		press(scene.shiftUpButton);
		// At most 250 waits of 20 ms, five seconds of real time, since the signal does not run on
		// the looper.
		for (int i = 0; i < 250 && scene.getStatus() != GameStatus.GAME_STATUS_PLAY; i++) {
			Thread.sleep(20); // the signal's Timer turns green after 3 s
		}
		slide(scene.throttleButton);
		// Throttle until 360, or 600 frames, a minute of game time at 100 ms a frame.
		for (int i = 0; i < 600 && scene.getDistance() < 360; i++) {
			frames(1);
		}
		lift();
		// Braking from 360 is meant to stop short of the 400 line.
		slide(scene.brakeButton);
		for (int i = 0; i < 100 && scene.getStatus() != GameStatus.GAME_STATUS_END; i++) {
			frames(1);
		}
		// 2100 ms lets the result panel come up.
		idle(2100);

		float remaining = 400 - scene.getDistance();
		String score = ((TextView) race.getView().findViewById(R.id.textViewChickenResultYourScore)).getText().toString();
		// Less than 20 short, with the again button and the new-record mark both showing.
		assertTrue(remaining < 20 && shown(R.id.imageButtonChickenResultAgain) && shown(R.id.imageViewChickenResultNewRecord));
		assertTrue(Integer.parseInt(score) > 0);
		tap(R.id.imageButtonChickenResultAgain);
		// Fetched again by tag, as the again button may have put another fragment there.
		race = (ChickenRaceFragment) activity.getSupportFragmentManager().findFragmentByTag("chickenracegame");
		idle(1100);
		assertTrue(shown(R.id.imageButtonChickenStartResultStart));
		assertEquals(score, ((TextView) race.getView().findViewById(R.id.textViewStartChickenResultHighScore)).getText().toString());
		// Remaining is shown in hundredths: 3.456 left becomes round(345.6) = 346, shown as
		// "346.00cm"; Locale.US fixes the format.
		assertEquals(String.format(Locale.US, "%d.00cm", Math.round(remaining * 100)),
				((TextView) race.getView().findViewById(R.id.textViewChickenStartResultRemaining)).getText().toString());
	}

	@Test
	public void aStartBeforeTheGreenLightEndsTheRoundWithItsMessage() throws Exception {
		open(ClutchMode.AUTOMATIC_CLUTCH);
		// Up to a second of real time waiting for the signal's first step, so the start falls in
		// the countdown, before green.
		for (int i = 0; i < 100 && (int) ReflectionHelpers.getField(race, "signalStep") < 1; i++) {
			Thread.sleep(10);
		}
		press(scene.shiftUpButton);
		slide(scene.throttleButton);
		// 30 frames are three seconds of game time.
		frames(30);

		assertEquals(GameStatus.GAME_STATUS_END, scene.getStatus());
		assertTrue(shown(R.id.imageButtonChickenFlyingAgain));
		// The signal's timer field is null once the round has ended early.
		assertNull(ReflectionHelpers.getField(race, "signalTimer"));
	}

	@Test
	public void aStalledEngineShowsItsPanelAndRestartsFromItWithTheClutchLeftDown() throws Exception {
		open(ClutchMode.MANUAL_CLUTCH);
		press(scene.shiftUpButton); // in gear with the clutch up, the idling engine stalls
		frames(3);
		assertTrue(scene.car.isReady() && shown(R.id.imageButtonChickenEngineStallStart));

		slide(scene.clutchButton); // the clutch pushed down stays down when the finger lifts
		lift();
		tap(R.id.imageButtonChickenEngineStallStart);
		idle(2000);
		// 2000 ms then five frames give the restart time to run.
		frames(5);
		assertFalse(scene.car.isReady() || shown(R.id.imageButtonChickenEngineStallStart));
	}

	@Test
	public void aFingerLeftOverFromACancelledTwoFingerTouchIsSkippedWhenTheNextFingerMoves() throws Exception {
		open(ClutchMode.AUTOMATIC_CLUTCH);
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[1].id = 1;
		at[0].x = scene.throttleButton.knob.x + 10;
		// Both fingers share one y, one on each knob.
		at[0].y = at[1].y = scene.throttleButton.knob.y + 10;
		at[1].x = scene.brakeButton.knob.x + 10;
		touch(glViewOf(race.getView()), MotionEvent.ACTION_DOWN, at[0].x, at[0].y);
		// Pointer index 1 goes down on the brake, then CANCEL ends the gesture; no UP is sent for
		// either finger.
		for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_CANCEL}) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
			glViewOf(race.getView()).dispatchTouchEvent(event);
		}
		// A fresh single-finger slide on the throttle follows the cancelled gesture.
		slide(scene.throttleButton);
		// 100 means the slide was handled in spite of the pointer left from the cancelled touch.
		assertEquals(100, scene.throttleButton.updatePercent());
	}

	@Test
	public void aTurnedRectangleKeepsItsFractionalCornersAndABoxStandsAtItsPosition() {
		SimUtils.appContext = RuntimeEnvironment.getApplication();
		TextureBatch batch = new TextureBatch(gl, "RealEngineRage.png", 0);
		// A square from (0.5, 0.5) to (1.5, 1.5) turned a quarter about its centre: corners on corners.
		batch.addRectOffset(gl, 0, 0, 8, 8, 0.5f, 0.5f, 1, 1, 0, 0, 90, 1);
		for (Vector2 corner : batch.positions[0].vertices) {
			assertEquals(0.5f, Math.abs(corner.x - 1), 0.001f);
			assertEquals(0.5f, Math.abs(corner.y - 1), 0.001f);
		}
		// A side board, 4 deep, on the YZ plane at (2, 0, -10), unturned and turned as the scene's are.
		for (float angle : new float[] {0, 90}) {
			batch.addBox(gl, VectorFactory.createVector3(2, 0, -10), 0, 1, 4, 0, 0, 8, 8, PlaneType.TYPE_YZ, angle);
			// quadCount - 1 is the quad the last addBox added, so each angle checks its own box.
			for (Vertex3 corner : batch.positions3D[batch.quadCount - 1].vertices) {
				// Unturned, x stays at 2 and z spans -10 ± 2, half the 4 depth; turned 90, x spans
				// 2 ± 2 and z stays at -10.
				assertEquals(angle == 0 ? 0 : 2, Math.abs(corner.x - 2), 0.001f);
				assertEquals(angle == 0 ? 2 : 0, Math.abs(corner.z + 10), 0.001f);
			}
		}
	}
}
