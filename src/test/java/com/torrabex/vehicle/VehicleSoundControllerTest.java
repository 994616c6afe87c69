/*
 * Vehicles are loaded by name through selectVehicle, either from the app's assets or from a folder
 * whose path is put in decryptKey. A null result means the vehicle loaded, and any other result is
 * a refusal. The first test captures the output with PcmCapture. It times the starter and the
 * delayed start, which runs when the main looper is idled, then checks the response to throttle
 * and rpm. The last test writes small WAV files into the app's files folder and feeds them to
 * WaveLoader directly.
 */
package com.torrabex.vehicle;

import android.app.Application;

import com.torrabex.audio.core.SoundBank;
import com.torrabex.audio.core.WaveLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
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
		// Null means the vehicle loaded from the assets.
		assertNull(sound.selectVehicle("Vehicle_Type_01"));
		sound.setVolume(0.5f);
		sound.setAutoRestart(true);
		int from = pcm.mark();
		float delay = sound.startWithDelay(true, 0.5f);

		// The starter plays alone for its length (the delay plus the 0.5 s already elapsed), then
		// nothing until the delayed start.
		assertTrue(delay > 0.0f);
		// For example, a delay of 1.5 s gives (1.5 + 0.5) × 44100 = 88200 starter samples.
		int starter = (int) ((delay + 0.5f) * 44100);
		short[] out = pcm.take(from, starter + 8192);
		// 2048 samples of margin on each side of the starter's end allow for block boundaries.
		assertTrue(peak(java.util.Arrays.copyOfRange(out, 0, starter - 2048)) > 1000);
		assertEquals(0, peak(java.util.Arrays.copyOfRange(out, starter + 2048, out.length)));

		// The delayed start is posted to the main looper, which Robolectric runs only when idled
		// past the delay.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (delay * 1000)));
		sound.setThrottle(0);
		sound.setRpm(3000);
		short[] closed = pcm.next(8820);
		sound.setThrottle(100);
		short[] open = pcm.next(8820);
		sound.setRpm(6000);
		short[] revving = pcm.next(8820);
		assertTrue(peak(closed) > 0);
		// Opening the throttle at 3000 rpm must raise the RMS level by more than half.
		assertTrue(rms(open) > 1.5 * rms(closed));
		assertTrue(rms(revving) != rms(open));

		// This is the same cleanup as EngineSoundTest.tearDown: the fade must end before the
		// listener is removed.
		sound.stopPlayback();
		Thread.sleep(300);
		ShadowAudioTrack.removeAudioDataListener(pcm);
	}

	@Test
	public void loadsTheFourCarsAndRefusesABundleMissingAFile() throws Exception {
		for (String vehicle : new String[] {"Vehicle_Type_01", "Vehicle_Type_02", "Vehicle_Type_03", "Vehicle_Type_04"}) {
			VehicleSoundController sound = new VehicleSoundController(app);
			assertNull(vehicle, sound.selectVehicle(vehicle));
			// A loaded vehicle has its synthesizer set.
			assertNotNull(vehicle, sound.soundPlayer);
		}

		// A bundle in a folder, whose index names a file that is nowhere.
		File bundle = new File(app.getFilesDir(), "bundles/Vehicle_Type_01");
		bundle.mkdirs();
		FileWriter index = new FileWriter(new File(bundle, "Vehicle_Type_01_FN.txt"));
		index.write("Vehicle_Type_01_GONE\n");
		index.close();
		VehicleSoundController sound = new VehicleSoundController(app);
		// The loader looks in the bundle's parent folder, so it finds only the broken index.
		sound.decryptKey = bundle.getParent();
		assertNotNull(sound.selectVehicle("Vehicle_Type_01"));
		// The refusal must also be logged under the loader's tag with code:18.
		assertTrue(ShadowLog.getLogsForTag("com.torrabex.bundle.BundleLoader").stream()
				.anyMatch(log -> log.msg.contains("code:18")));

		// A bundle whose starter sample is not a WAV file is refused, not waited on.
		File broken = new File(app.getFilesDir(), "broken/Vehicle_Type_01");
		broken.mkdirs();
		// Every asset of the vehicle is copied unchanged, except files ending in _STARTER.txt,
		// which get plain text.
		for (String name : app.getAssets().list("Vehicle_Type_01")) {
			Files.write(new File(broken, name).toPath(), name.endsWith("_STARTER.txt") ? "no wave".getBytes()
					: app.getAssets().open("Vehicle_Type_01/" + name).readAllBytes());
		}
		sound = new VehicleSoundController(app);
		sound.decryptKey = broken.getParent();
		assertNotNull(sound.selectVehicle("Vehicle_Type_01"));
	}

	/** A WAV file of that layout holding the PCM bytes. */
	private String wav(String name, int channels, int bits, byte... pcm) throws Exception {
		// The header is 44 bytes: a RIFF size of 36 plus the data length, a 16-byte fmt chunk with
		// format 1 (PCM), then the data chunk. For stereo 16-bit the byte rate is 176400 and the
		// block align is 4.
		ByteBuffer bytes = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
		bytes.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(44100).putInt(44100 * channels * bits / 8)
				.putShort((short) (channels * bits / 8)).putShort((short) bits).put("data".getBytes())
				.putInt(pcm.length).put(pcm);
		File file = new File(app.getFilesDir(), name);
		Files.write(file.toPath(), bytes.array());
		return file.getPath();
	}

	@Test
	public void loadsStereoAndEmptyWavesAndRefusesAMissingCurve() throws Exception {
		SoundBank stereo16 = WaveLoader.loadWav(wav("s16.wav", 2, 16, (byte) 0x34, (byte) 0x12, (byte) 0xFE, (byte) 0xFF));
		// The bytes 0x34 0x12 read little-endian give 0x1234, and 0xFE 0xFF give -2.
		assertEquals(0x1234, stereo16.stereo16[0].left);
		assertEquals(-2, stereo16.stereo16[0].right);
		SoundBank stereo8 = WaveLoader.loadWav(wav("s8.wav", 2, 8, (byte) 7, (byte) 9));
		assertEquals(9, stereo8.stereo8[0].right);

		// No samples: silence, whatever the index.
		WaveLoader.gdmData = WaveLoader.loadWav(wav("empty.wav", 1, 16));
		assertEquals(0, WaveLoader.gdmData.frameCount);
		assertEquals(0.0f, WaveLoader.sampleGdm(3), 0.0f);
		// gdmData is static, so it is cleared for the tests that follow.
		WaveLoader.gdmData = null;

		String rpm = new File(getClass().getResource("rpm.txt").toURI()).getPath();
		// A missing rpm file gives null, while a null accelerator path is accepted.
		assertNull(WaveLoader.loadIndexTables(rpm + ".gone", rpm));
		assertNotNull(WaveLoader.loadIndexTables(rpm, null));
	}
}
