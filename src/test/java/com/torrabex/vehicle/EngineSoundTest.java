package com.torrabex.vehicle;

import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.SoundType;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;
import com.torrabex.vehicle.config.VehicleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.torrabex.vehicle.PcmCapture.peak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The engine sound of a one-cylinder vehicle whose single and shift sounds are a 50 ms sawtooth,
 * set up as VehicleSoundController sets up a loaded vehicle and played through SoundSynthesizer.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSoundTest {

	private final PcmCapture pcm = new PcmCapture();
	private VehicleSoundController sound;

	@Before
	public void setUp() throws Exception {
		ShadowAudioTrack.addAudioDataListener(pcm);
		String dir = new File(getClass().getResource("saw.wav").toURI()).getParent();
		VehicleConfig config = new VehicleConfig();
		config.clankAnglesRandom = new ArrayList<String>(Arrays.asList("0"));
		config.cylinderSwitch = new ArrayList<String>(Arrays.asList("1"));
		config.cylinderVolumeCoefficients = new ArrayList<String>(Arrays.asList("1"));
		config.singleLowVolumeCoefficient = 1.0f;
		config.singleHiVolumeCoefficient = 1.0f;
		config.shiftVolumeCoefficient = 1.0f;

		sound = new VehicleSoundController(RuntimeEnvironment.getApplication());
		sound.vehicleData = config;
		WaveUtils.resetState();
		WaveLoader.twoStroke = false;
		sound.soundPlayer = new SoundSynthesizer(SoundType.SOUND_TYPE_NONE);
		sound.engineStartSample = sound.engineStopSample = sound.brakeSample = WaveLoader.loadWav(dir + "/saw.wav");
		sound.engineTrack = sound.throttleTrack = WaveLoader.loadIndexTables(dir + "/rpm.txt", dir + "/accel.txt");
		sound.mainTrack = WaveLoader.loadIndexTables(null, dir + "/accel.txt");
		sound.setCylindersAndAngles(1, new ArrayList<String>(Arrays.asList("0")));
		sound.setPitch(1.0f);
		sound.setSoundLevel(100);
		sound.resume();
	}

	@After
	public void tearDown() throws InterruptedException {
		sound.startPlayback();
		// The fade-out lasts ten blocks; the next test is not to hear it.
		Thread.sleep(300);
		ShadowAudioTrack.removeAudioDataListener(pcm);
	}

	// Jumps of the sawtooth: one each time the engine cycle starts over.
	private static int cycles(short[] pcm) {
		int jumps = 0;
		for (int i = 1; i < pcm.length; i++) {
			if (Math.abs(pcm[i] - pcm[i - 1]) > 1000) {
				jumps++;
			}
		}
		return jumps;
	}

	@Test
	public void singleSoundFollowsRpmAndThrottleUntilDisabled() throws Exception {
		sound.playSingleSounds();
		sound.setGainLevel(3000);
		short[] slow = pcm.next(8820);
		sound.setGainLevel(9000);
		short[] fast = pcm.next(8820);
		sound.setSoundLevel(0);
		short[] closed = pcm.next(8820);

		assertTrue(peak(slow) > 4000);
		// 44100 * 120 / rpm samples per cycle: 1764 at 3000 rpm, 588 at 9000 rpm.
		assertTrue(cycles(slow) >= 4 && cycles(slow) <= 6);
		assertTrue(cycles(fast) >= 14);
		// The accelerator curve gives 100 % at full throttle and 20 % when closed.
		assertTrue(peak(fast) > 4 * peak(closed));

		sound.applySingleSettings();
		assertEquals(0, peak(pcm.next(4096)));
	}

	@Test
	public void shiftSoundPlaysOnce() throws Exception {
		sound.applyShiftSettings();
		sound.playShiftSounds();
		assertEquals(0, peak(pcm.next(2048)));
		int from = pcm.mark();
		sound.stopSounds();
		short[] out = pcm.take(from, 13230);
		int sounding = 0;
		for (short s : out) {
			sounding += s != 0 ? 1 : 0;
		}
		assertTrue(sounding > 2000 && sounding < 2205);
	}

	@Test
	public void fadeOutAndPauseFallSilent() throws Exception {
		sound.playSingleSounds();
		sound.setGainLevel(3000);
		int playing = peak(pcm.next(4096));
		sound.startPlayback();
		Thread.sleep(400);
		int end = pcm.mark();
		// The renderer ramps the last block down to the faded level, which is 0.
		assertTrue(peak(pcm.take(end - 512, 512)) < playing / 4);
		assertEquals(0, pcm.take(end - 1, 1)[0]);
		Thread.sleep(200);
		assertEquals(end, pcm.mark());
	}
}
