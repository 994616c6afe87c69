/*
 * Runs EngineSimulator directly, one 1/60 s update at a time, with a ResultStats holding the
 * driver's inputs; each test loads and starts its car through startCar. It checks that four car
 * models pull away and shift up to top gear, that engaging first without the automatic clutch
 * stalls the engine, and that a car whose data fails to load stays at 0 rpm. isReady turns true on
 * a stall, as the stall test shows.
 */
package com.torrabex.realenginesim.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.model.ResultStats;
import com.torrabex.vehicle.config.CarModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineSimulatorTest {

	private static final float FRAME = 1 / 60f;

	@Before
	public void setUp() {
		SimUtils.appContext = RuntimeEnvironment.getApplication();
		// Nulled so getInstance does not hand back an earlier test's records.
		RaceRecords.instance = null;
	}

	/** As RaceScene.loadCar and RaceScreen.loadCar build the car, then start it as configureSound does. */
	private EngineSimulator startCar(CarModel model) {
		RaceRecords.getInstance().carModel = model;
		EngineSimulator car = new EngineSimulator();
		// loadCarModel returns 0 on success; the model name labels any failure.
		assertEquals(model.name(), 0, car.loadCarModel(RaceRecords.getInstance().carModel));
		car.scheduleShift(0.5f);
		assertFalse(car.isReady());
		// The car is used only after 500 ms of main-looper tasks have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return car;
	}

	@Test
	public void eachCarStartsPullsAwayAndShiftsUpToItsTopGear() {
		for (CarModel model : new CarModel[] {CarModel.CAR_MODEL_MINI, CarModel.CAR_MODEL_YZFR1,
				CarModel.CAR_MODEL_F430, CarModel.CAR_MODEL_F1}) {
			EngineSimulator car = startCar(model);
			ResultStats input = new ResultStats();
			input.automaticClutch = true; // the automatic clutch
			input.gearStep = 1; // the shift-up button, into first
			input.throttle = 100; // full throttle
			int idle = car.rpm;
			float speedAtFirstShift = -1;
			// 60 × 40 = 2400 frames, forty simulated seconds at full throttle.
			for (int frame = 0; frame < 60 * 40; frame++) {
				car.update(FRAME, input);
				// Cleared after each frame so a shift request lasts exactly one update.
				input.gearStep = 0;
				if (car.getGear() > 1 && speedAtFirstShift < 0) {
					speedAtFirstShift = car.speed;
				}
				// up a gear near the limit, once the clutch has taken up
				if (car.rpm > car.maxRpm * 0.9f && car.gaugeLevel < 30 && car.getGear() < car.getMaxGear()) {
					input.gearStep = 1;
				}
			}
			// A car that stalled or never left idle fails here.
			assertTrue(model.name(), car.getRpmRatio() > 0.5f && car.rpm > idle);
			assertEquals(model.name(), car.getMaxGear(), car.getGear());
			assertTrue(model.name(), speedAtFirstShift > 30 && car.speed > speedAtFirstShift * 2);
			assertTrue(model.name(), car.getSpeedRatio() > 0.6f);
		}
	}

	@Test
	public void droppingTheClutchAtStandstillStallsTheEngine() {
		EngineSimulator car = startCar(CarModel.CAR_MODEL_MINI);
		ResultStats input = new ResultStats();
		input.gearStep = 1;
		for (int frame = 0; frame < 30 && !car.isReady(); frame++) {
			car.update(FRAME, input);
			input.gearStep = 0;
		}
		assertTrue(car.isReady());
		// The stall comes before the car has moved, within 30 frames, half a second.
		assertEquals(0, car.speed, 0.5f);
	}

	@Test
	public void aCarWithoutDataIsRefusedAndStaysOff() {
		EngineSimulator car = startCar(CarModel.CAR_MODEL_MINI);
		assertEquals(1, car.loadCarModel(CarModel.CAR_MODEL_NOTHING));
		// no CarModel/LFA files: the first curve has 0 of its 101 rows
		assertEquals(4000, car.loadCarModel(CarModel.CAR_MODEL_LFA));
		// After both failed loads the model is NOTHING, not the Mini loaded first.
		assertEquals(CarModel.CAR_MODEL_NOTHING, car.getCarModel());
		car.engage();
		ResultStats input = new ResultStats();
		input.throttle = 100;
		car.update(FRAME, input);
		car.update(FRAME, input);
		// Even engaged at full throttle for two frames, a car with no data keeps 0 rpm.
		assertEquals(0, car.rpm);
	}
}
