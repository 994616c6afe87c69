/*
 * Saves and reloads RaceRecords entries by game mode, car and stage, checking that a lower score
 * leaves a stored best in place, that an unrecorded stage reads empty, and that a chicken-race
 * save keeps the practice records. The records singleton is rebuilt before each test.
 */
package com.torrabex.realenginesim.audio;

import static org.junit.Assert.assertEquals;

import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.vehicle.config.CarModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaceRecordsTest {

	private RaceRecords records;

	@Before
	public void setUp() {
		SimUtils.appContext = RuntimeEnvironment.getApplication();
		RaceRecords.instance = null;
		records = RaceRecords.getInstance();
	}

	private void savePractice(int stage, int score, CarModel car) {
		records.gameMode = GameMode.GAME_MODE_PRACTICE;
		records.carModel = car;
		records.loadRecords();
		records.loadStage(1, stage);
		// Completion is saved as 0.75 here and read back below as 0.8.
		records.saveRecord(score, "00:12.34", 0.75f);
	}

	@Test
	public void recordIsLoadedBackForItsStageOnlyAndOnlyWhenBeaten() {
		savePractice(2, 120, CarModel.CAR_MODEL_F430);
		// The Mini's 100 is below the 120 already kept, so the F430 record stays.
		savePractice(2, 100, CarModel.CAR_MODEL_MINI);

		records.loadRecords();
		records.loadStage(1, 2);
		assertEquals(120, records.bestScore);
		assertEquals("00:12.34", records.bestTime);
		assertEquals(0.8f, records.completion, 0.0001f);
		assertEquals(CarModel.CAR_MODEL_F430, records.selectedCar);

		records.loadStage(1, 3);
		// Stage 3 was never saved, so it reads a score of 0 and no car.
		assertEquals(0, records.bestScore);
		assertEquals(CarModel.CAR_MODEL_NOTHING, records.selectedCar);
	}

	@Test
	public void chickenRaceRecordKeepsTheOtherModesRecords() {
		savePractice(2, 120, CarModel.CAR_MODEL_F430);

		records.gameMode = GameMode.GAME_MODE_CHIKENRACE;
		records.carModel = CarModel.CAR_MODEL_F1;
		// The chicken race uses reloadRecords where practice calls loadRecords and loadStage.
		records.reloadRecords();
		records.saveChikenRaceResult(300, "00:05.00", 12.5f);
		records.reloadRecords();
		assertEquals(300, records.bestScore);
		assertEquals(12.5f, records.remainingRange, 0.001f);
		assertEquals(CarModel.CAR_MODEL_F1, records.selectedCar);

		records.gameMode = GameMode.GAME_MODE_PRACTICE;
		records.loadRecords();
		records.loadStage(1, 2);
		// The practice best on stage 2 is still 120 after the chicken-race save.
		assertEquals(120, records.bestScore);
	}
}
