package com.torrabex.vehicle;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.torrabex.vehicle.PcmCapture.peak;
import static com.torrabex.vehicle.PcmCapture.rms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vehicles loaded from their sound bundles, and started, as the race screens do it.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleSoundControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startsWithTheStarterThenPlaysTheEngineFollowingRpmAndThrottle() throws Exception {
		PcmCapture pcm = new PcmCapture();
		ShadowAudioTrack.addAudioDataListener(pcm);
		VehicleSoundController sound = new VehicleSoundController(app);
		assertNull(sound.selectVehicle("Vehicle_Type_01"));
		sound.setPitch(0.5f);
		sound.setAutoRestart(true);
		int from = pcm.mark();
		float delay = sound.startWithDelay(true, 0.5f);

		// The starter plays alone for its length (the delay plus the 0.5 s already elapsed), then
		// nothing until the delayed start.
		assertTrue(delay > 0.0f);
		int starter = (int) ((delay + 0.5f) * 44100);
		short[] out = pcm.take(from, starter + 8192);
		assertTrue(peak(java.util.Arrays.copyOfRange(out, 0, starter - 2048)) > 1000);
		assertEquals(0, peak(java.util.Arrays.copyOfRange(out, starter + 2048, out.length)));

		shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (delay * 1000)));
		sound.setSoundLevel(0);
		sound.setGainLevel(3000);
		short[] closed = pcm.next(8820);
		sound.setSoundLevel(100);
		short[] open = pcm.next(8820);
		sound.setGainLevel(6000);
		short[] revving = pcm.next(8820);
		assertTrue(peak(closed) > 0);
		assertTrue(rms(open) > 1.5 * rms(closed));
		assertTrue(rms(revving) != rms(open));

		sound.startPlayback();
		Thread.sleep(300);
		ShadowAudioTrack.removeAudioDataListener(pcm);
	}

	@Test
	public void loadsTheFourCarsAndRefusesABundleMissingAFile() throws Exception {
		for (String vehicle : new String[] {"Vehicle_Type_01", "Vehicle_Type_02", "Vehicle_Type_03", "Vehicle_Type_04"}) {
			VehicleSoundController sound = new VehicleSoundController(app);
			assertNull(vehicle, sound.selectVehicle(vehicle));
			assertNotNull(vehicle, sound.soundPlayer);
		}

		// A bundle in a folder, whose index names a file that is nowhere.
		File bundle = new File(app.getFilesDir(), "bundles/Vehicle_Type_01");
		bundle.mkdirs();
		FileWriter index = new FileWriter(new File(bundle, "Vehicle_Type_01_FN.txt"));
		index.write("Vehicle_Type_01_GONE\n");
		index.close();
		VehicleSoundController sound = new VehicleSoundController(app);
		sound.decryptKey = bundle.getParent();
		assertNotNull(sound.selectVehicle("Vehicle_Type_01"));
		assertTrue(ShadowLog.getLogsForTag("com.torrabex.bundle.BundleLoader").stream()
				.anyMatch(log -> log.msg.contains("code:18")));
	}
}
