package com.torrabex.realenginesim.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrabex.realenginesim.ClutchMode;
import com.torrabex.realenginesim.GameCourse;
import com.torrabex.realenginesim.MainActivity;
import com.torrabex.realenginesim.PracticeFragment;
import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.render.ChickenRaceSceneTest;
import com.torrabex.realenginesim.render.GameStatus;
import com.torrabex.vehicle.config.CarModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeSceneTest {

	@Test
	public void thePracticeLevelDrawsFramesOnTheStandInWithItsCarAndCourseLoaded() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChickenRaceSceneTest.send(activity, 2);
		ChickenRaceSceneTest.send(activity, 7);
		activity.settings = CarModel.CAR_MODEL_F430;
		activity.gameState = ClutchMode.AUTOMATIC_CLUTCH;
		activity.gameParams = GameCourse.PRACTICE_ACCEL;
		ChickenRaceSceneTest.send(activity, 17);
		PracticeFragment practice = (PracticeFragment) activity.getSupportFragmentManager().findFragmentByTag("practicegame");

		ChickenRaceSceneTest.drawFrames(practice.getView(), 3);

		RaceScreen scene = practice.raceEngine.engine;
		assertTrue(scene.isReady());
		assertEquals(GameStatus.GAME_STATUS_NONE, practice.raceEngine.getStatus());
		// Every line of the level's data is a point, 2 px a metre ahead; the end is 50 px past the last.
		int points = scene.checkpoints.size();
		assertTrue(points > 1);
		assertEquals(points, RaceRecords.getInstance().extraCount);
		assertEquals(scene.checkpoints.get(points - 1).offset + 50, scene.raceLength, 0f);
		assertTrue(scene.atlas.getTextureWidth() > 0 && scene.checkpoints.get(0).sprite.getTextureWidth() > 0);
	}
}
