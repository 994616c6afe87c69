package com.torrabex.realenginesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.EngineSimulator;
import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.realenginesim.render.GameStatus;
import com.torrabex.stubs.StubGL;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each time trial screen played through MainActivity as the player plays it: the start button,
 * the signal, the controls on the GL view (touches in the scene's 1136x640 space, as the surface
 * is given that size), frames drawn on the GL stand-in, and the panel at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

	/**
	 * 50 ms of looper time a frame, 20 frames a second.
	 */
	private static final int FRAME_MS = 50;
	/** Where RaceScreen puts its controls: the sliders' x (knobs at rest from y 509 to 623), the shift buttons'. */
	private static final float THROTTLE = 1050, BRAKE = 910, CLUTCH = 220, SHIFT = 80, SHIFT_UP = 410;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Device device;
	private TimeTrialFragment game;
	private View glView;
	private GLSurfaceView.Renderer renderer;
	private final GL10 gl = StubGL.create();

	@Before
	public void setUp() {
		// Every media file is one second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Singletons are cleared so that records and sounds from an earlier test do not carry
		// over.
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
		ReflectionHelpers.setStaticField(RaceRecords.class, "instance", null);
		// Animations off, as a device can be set: Robolectric runs a fade to its end in one step,
		// and the game's frame clock would leap past the engine's start with it.
		ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		device = new Device(activity);
		// imageButtonEngineSim has to be shown after these 6.5 s of looper time, or find throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		device.tap("imageButtonEngineSim");
	}

	private Fragment fragment(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The shown game's GL view gets its surface, its start panel shows, and its start is tapped. */
	private void start(String tag, String button) {
		game = (TimeTrialFragment) fragment(tag);
		glView = glView(game.getView());
		// Read by reflection, so the test drives the same renderer the view holds.
		renderer = ReflectionHelpers.getField(glView, "mRenderer");
		// The surface gets the scene's 1136x640 size, so touch coordinates map one to one.
		renderer.onSurfaceChanged(gl, 1136, 640);
		frames(2);
		device.tap(button);
	}

	private View glView(View view) {
		View found = view instanceof GLSurfaceView ? view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = glView(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Only looper time moves here; untilGreen adds a real sleep for timers that read the
			// wall clock.
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		}
	}

	private GameStatus status() {
		return game.raceEngine.getStatus();
	}

	private EngineSimulator car() {
		return game.raceEngine.screen.car;
	}

	/** The signal's timer runs in real time: frames are drawn until its green light. */
	private void untilGreen() throws InterruptedException {
		// At most 200 frames, about 10 s of real and looper time; if the light is not green by
		// then, the assert fails.
		for (int frame = 0; frame < 200 && status() == GameStatus.GAME_STATUS_WAIT; frame++) {
			Thread.sleep(FRAME_MS);
			frames(1);
		}
		assertEquals(GameStatus.GAME_STATUS_PLAY, status());
	}

	private void finger(int action, float x, float y) {
		device.touch(glView, action, x, y);
	}

	private void tap(float x, float y) {
		finger(MotionEvent.ACTION_DOWN, x, y);
		finger(MotionEvent.ACTION_UP, x, y);
	}

	/** A slider's knob at rest is pushed to its top: 100 percent. */
	private void push(float x) {
		// 560 lies within the knob's rest range of 509 to 623; 300 is above the slider's top.
		finger(MotionEvent.ACTION_DOWN, x, 560);
		finger(MotionEvent.ACTION_MOVE, x, 300);
	}

	/**
	 * Full throttle, shifting up near the limit, until the round ends. One finger, as the console's:
	 * the throttle is let go for a shift and taken again at its knob, still at the top.
	 */
	private void driveToTheEnd() {
		// At most 2000 frames, 100 s of looper time. It shifts at 85% of maxRpm, and only below
		// the top gear.
		for (int frame = 0; frame < 2000 && status() == GameStatus.GAME_STATUS_PLAY; frame++) {
			frames(1);
			if (car().rpm > car().maxRpm * 0.85f && car().gear < car().maxGear) {
				// The throttle finger is lifted so that the shift tap is a single pointer, then
				// pressed again and moved back to the top.
				finger(MotionEvent.ACTION_UP, THROTTLE, 300);
				tap(SHIFT, SHIFT_UP);
				finger(MotionEvent.ACTION_DOWN, THROTTLE, 400);
				finger(MotionEvent.ACTION_MOVE, THROTTLE, 300);
			}
		}
		// The finger is lifted and two more frames let the end panel come up.
		finger(MotionEvent.ACTION_UP, THROTTLE, 300);
		frames(2);
	}

	private String text(String name) {
		return ((TextView) device.find(name)).getText().toString();
	}

	private String text(View view, int id) {
		// Trimmed, as the list's texts may carry padding spaces.
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void aPracticeLevelPlaysToItsResultAndTheListShowsItsRecord() throws Exception {
		AtomicInteger pcm = new AtomicInteger();
		// Audio bytes are counted so the test can compare before and after the throttle.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
		device.tap("imageButtonPractice");
		device.item(1);
		device.item(1); // the automatic clutch
		start("practicegame", "imageButtonTraceStartStart");
		assertEquals(GameStatus.GAME_STATUS_WAIT, status());
		tap(SHIFT, SHIFT_UP); // into first before the green light; the clutch holds the car
		untilGreen();
		assertEquals(1, car().gear);
		// The count at the green light; it must grow once the engine is driven.
		int silent = pcm.get();

		push(THROTTLE);
		driveToTheEnd();

		assertEquals(GameStatus.GAME_STATUS_END, status());
		assertTrue(pcm.get() > silent);
		RaceRecords records = RaceRecords.getInstance();
		assertTrue(records.sessionCount > 0);
		// 100 per hit, as in Marker.checkHit.
		assertEquals(records.sessionCount * 100, records.distance);
		String score = String.valueOf(records.distance);
		String time = text("textViewTimeTrialResultYourScoreTime");
		// Integer division: sessionCount 30 with extraCount 40 gives 3000 / 40 = 75, shown as
		// "75%".
		String complete = records.sessionCount * 100 / records.extraCount + "%";
		assertEquals(score, text("textViewTimeTrialResultYourScore"));
		assertEquals(complete, text("textViewTimeTrialResultYourScoreComplite"));
		assertEquals(score, text("textViewTimeTrialResultHighScore"));
		device.find("imageViewTimeTrialResultNewRecord");

		device.tap("imageButtonTimeTrialResultMenu");
		assertNull(fragment("practicegame"));
		ListView list = device.list();
		// Row 1 is the level picked with item 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(score, text(row, R.id.textViewListScore));
		assertEquals(time, text(row, R.id.textViewListTime));
	}

	@Test
	public void aTraceCourseIsDrivenWithTheClutchToItsResultAndRetried() throws Exception {
		device.tap("imageButtonTrace");
		device.item(1);
		device.tap("imageButtonF430");
		device.item(0); // the manual clutch
		start("tracegame", "imageButtonTraceStartStart");
		// The clutch is pushed in and let go; its knob stays at the top.
		push(CLUTCH); // pressed in; the knob stays where it is let go
		finger(MotionEvent.ACTION_UP, CLUTCH, 300);
		tap(SHIFT, SHIFT_UP);
		untilGreen();
		// Full throttle with one finger while the other lets the clutch out over a second.
		push(THROTTLE);
		// Pointer index 1 goes down while pointer 0 stays on the throttle.
		clutch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400);
		// From 400 to 560 in 6 px steps is 27 frames, 1.35 s of looper time, and the car must not
		// be ready at any of them.
		for (int y = 400; y < 560; y += 6) {
			clutch(MotionEvent.ACTION_MOVE, y);
			frames(1);
			assertFalse(car().isReady());
		}
		clutch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 560);
		// The car must already be moving once the clutch is fully out.
		assertTrue(car().speed > 10);
		driveToTheEnd();

		assertEquals(GameStatus.GAME_STATUS_END, status());
		String score = text("textViewTimeTrialResultYourScore");
		assertEquals(String.valueOf(RaceRecords.getInstance().distance), score);
		// Again: a new round of the course, whose start panel shows the record.
		device.tap("imageButtonTimeTrialResultAgain");
		View again = fragment("tracegame").getView();
		// Again builds a new fragment, not the old one reset.
		assertTrue(fragment("tracegame") != game);
		assertEquals("short A (Record)", text(again, R.id.textViewTraceStartTitle));
		assertEquals(score, text(again, R.id.textViewTraceStartScore));
	}

	@Test
	public void aTimeTrialTrackPlaysToItsResultAndItsNextTrackFollows() throws Exception {
		// The time trial list is reached by sending result code 10, not by a button.
		device.code(10);
		device.item(1);
		device.tap("imageButtonF430");
		device.item(1);
		start("timetrialgame", "imageButtonTimeTrialStartStart");
		tap(SHIFT, SHIFT_UP);
		untilGreen();
		push(THROTTLE);
		driveToTheEnd();

		assertEquals(GameStatus.GAME_STATUS_END, status());
		assertEquals("Suzuka (Record)", text("textViewTimeTrialResultTitle"));
		device.find("imageViewTimeTrialResultNewRecord");
		device.tap("imageButtonTimeTrialResultNext");
		// Monaco follows Suzuka in the time trial order.
		assertSame(GameCourse.TIMETRIAL_MONACO, activity.gameParams);
		assertTrue(fragment("timetrialgame") != game);
		assertEquals("Monaco (Record)", text(fragment("timetrialgame").getView(), R.id.textViewTimeTrialStartTitle));
	}

	@Test
	public void aFreeRunDrivesAndBrakesUntilItsMenuButton() throws Exception {
		device.tap("imageButtonFreeRun");
		device.tap("imageButtonMini");
		device.item(1);
		start("freerungame", "imageButtonTraceStartStart");
		tap(SHIFT, SHIFT_UP);
		untilGreen();
		push(THROTTLE);
		frames(80);
		finger(MotionEvent.ACTION_UP, THROTTLE, 300);
		assertTrue(car().speed > 30);
		// Leaving the app and coming back: the run goes on.
		controller.pause().stop().start().resume();
		assertEquals(GameStatus.GAME_STATUS_PLAY, status());
		push(BRAKE);
		// Brakes until the car stops, at most 200 frames, 10 s of looper time.
		for (int frame = 0; frame < 200 && car().speed > 0; frame++) {
			frames(1);
		}
		finger(MotionEvent.ACTION_UP, BRAKE, 300);
		assertEquals(0, car().speed, 0);
		assertEquals(GameStatus.GAME_STATUS_PLAY, status());
		assertEquals("free run", game.timeText.getText());

		// Scene coordinates of the menu button drawn on the GL view.
		tap(100, 25); // the menu button on the GL view
		device.idle();
		assertTrue(car().isReady()); // the engine is off
		assertNull(fragment("freerungame"));
		assertSame(fragment("freerunvehicle"), activity.currentFragment);
	}

	@Test
	public void aStartBeforeTheGreenLightEndsTheRoundWithItsMessage() throws Exception {
		device.tap("imageButtonPractice");
		device.item(1);
		device.item(1);
		start("practicegame", "imageButtonTraceStartStart");
		tap(SHIFT, SHIFT_UP);
		push(THROTTLE);
		for (int frame = 0; frame < 100 && status() == GameStatus.GAME_STATUS_WAIT; frame++) {
			frames(1);
		}
		assertEquals(GameStatus.GAME_STATUS_END, status());
		assertEquals(View.INVISIBLE, game.signalImage.getVisibility());
		device.find("imageButtonChickenFlyingAgain");
		device.tap("imageButtonChickenFlyingMenu");
		assertNull(fragment("practicegame"));
	}

	@Test
	public void aRestartAfterTheActivityIsRecreatedReplacesTheGameScreen() throws Exception {
		device.tap("imageButtonPractice");
		device.item(1);
		device.item(1);
		int screens = ((ViewGroup) activity.findViewById(R.id.container)).getChildCount();
		controller.recreate();
		activity = controller.get();
		device = new Device(activity);
		device.code(17); // the game's again button
		// An equal count means the restart replaced the game screen instead of adding another.
		assertEquals(screens, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
	}

	/** A second finger on the clutch while the first holds the throttle at its top. */
	private void clutch(int action, float y) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		// Both pointers go in every event; pointer 0 is always held at the throttle's top.
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? THROTTLE : CLUTCH;
			at[i].y = i == 0 ? 300 : y;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, with meta state, button state, device, edge flags, source and flags all 0
		// and x and y precision 1.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
		glView.dispatchTouchEvent(event);
		event.recycle();
	}
}
