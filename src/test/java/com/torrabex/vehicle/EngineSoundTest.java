/*
 * Each test builds a VehicleSoundController by hand, with one cylinder and a single sawtooth
 * sample, and reads back what reaches the audio output through the PcmCapture listener. setUp
 * registers that listener and removes it again in tearDown. The tests change rpm, throttle or
 * playback, then compare peaks or counts of sawtooth jumps in windows taken with next, take and
 * mark. The last two tests call the mixer and a recording track directly. WaveUtils and WaveLoader
 * keep static state, so setUp resets it before any sample loads.
 */
package com.torrabex.vehicle;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.torrabex.audio.core.BufferSet;
import com.torrabex.audio.core.ChannelState;
import com.torrabex.audio.core.RecordingAudioTrack;
import com.torrabex.audio.core.SoundSynthesizer;
import com.torrabex.audio.core.SoundType;
import com.torrabex.audio.core.WaveLoader;
import com.torrabex.audio.core.WaveUtils;
import com.torrabex.engine.cycle.CycleMixer;
import com.torrabex.sound.fill.BufferFiller;
import com.torrabex.vehicle.config.VehicleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.torrabex.vehicle.PcmCapture.peak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The engine sound of a one-cylinder vehicle whose single and shift sounds are a 50 ms sawtooth,
 * set up as VehicleSoundController sets up a loaded vehicle and played through SoundSynthesizer.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSoundTest {

	/**
	 * The listener sees every AudioTrack write in the process, so sound still fading from an
	 * earlier test would also land here; tearDown waits for that to pass.
	 */
	private final PcmCapture pcm = new PcmCapture();
	private VehicleSoundController sound;

	@Before
	public void setUp() throws Exception {
		ShadowAudioTrack.addAudioDataListener(pcm);
		// saw.wav, rpm.txt and accel.txt are test resources found in the same folder.
		String dir = new File(getClass().getResource("saw.wav").toURI()).getParent();
		VehicleConfig config = new VehicleConfig();
		// Each list has one entry, for the one cylinder at angle 0 set up below.
		config.clankAnglesRandom = new ArrayList<String>(Arrays.asList("0"));
		config.cylinderSwitch = new ArrayList<String>(Arrays.asList("1"));
		config.cylinderVolumeCoefficients = new ArrayList<String>(Arrays.asList("1"));
		config.singleLowVolumeCoefficient = 1.0f;
		config.singleHiVolumeCoefficient = 1.0f;
		config.shiftVolumeCoefficient = 1.0f;

		sound = new VehicleSoundController(RuntimeEnvironment.getApplication());
		sound.vehicleData = config;
		// Both values are static and outlive the previous test, so they are reset before the
		// sample and tables load.
		WaveUtils.resetState();
		WaveLoader.twoStroke = false;
		sound.soundPlayer = new SoundSynthesizer(SoundType.SOUND_TYPE_NONE);
		// The same sample object serves the low, high and shift sounds.
		sound.singleLowSample = sound.singleHighSample = sound.shiftSample = WaveLoader.loadWav(dir + "/saw.wav");
		sound.singleLowTrack = sound.singleHighTrack = WaveLoader.loadIndexTables(dir + "/rpm.txt", dir + "/accel.txt");
		// The interval curve gets only the accelerator table;
		// aTinyAngleRangeAndNoIntervalCurveStillStart also drops it entirely.
		sound.intervalTrack = WaveLoader.loadIndexTables(null, dir + "/accel.txt");
		sound.setCylindersAndAngles(1, new ArrayList<String>(Arrays.asList("0")));
		sound.setVolume(1.0f);
		// Every test starts at full throttle unless it lowers it.
		sound.setThrottle(100);
		sound.resume();
	}

	@After
	public void tearDown() throws InterruptedException {
		sound.stopPlayback();
		// The fade-out lasts ten blocks; the next test is not to hear it.
		Thread.sleep(300);
		ShadowAudioTrack.removeAudioDataListener(pcm);
	}

	// Jumps of the sawtooth: one each time the engine cycle starts over.
	private static int cycles(short[] pcm) {
		int jumps = 0;
		for (int i = 1; i < pcm.length; i++) {
			// A threshold of 1000 counts only the sawtooth's drop back to its start, not its small
			// rising steps.
			if (Math.abs(pcm[i] - pcm[i - 1]) > 1000) {
				jumps++;
			}
		}
		return jumps;
	}

	@Test
	public void singleSoundFollowsRpmAndThrottleUntilDisabled() throws Exception {
		sound.playSingleSounds();
		sound.setRpm(3000);
		// 8820 samples are 0.2 s at 44100 Hz; next skips the 1024 samples already on their way, so
		// the new rpm is in force.
		short[] slow = pcm.next(8820);
		sound.setRpm(9000);
		short[] fast = pcm.next(8820);
		sound.setThrottle(0);
		short[] closed = pcm.next(8820);

		assertTrue(peak(slow) > 4000);
		// 44100 * 120 / rpm samples per cycle: 1764 at 3000 rpm, 588 at 9000 rpm.
		assertTrue(cycles(slow) >= 4 && cycles(slow) <= 6);
		// 8820 / 588 = 15 cycles at 9000 rpm.
		assertTrue(cycles(fast) >= 14);
		// The accelerator curve gives 100 % at full throttle and 20 % when closed.
		assertTrue(peak(fast) > 4 * peak(closed));

		// The test expects applySingleSettings to silence the single sound, giving a peak of 0
		// over the next 4096 samples.
		sound.applySingleSettings();
		assertEquals(0, peak(pcm.next(4096)));
	}

	@Test
	public void shiftSoundPlaysOnce() throws Exception {
		sound.applyShiftSettings();
		sound.playShiftSounds();
		// Before playShift nothing sounds.
		assertEquals(0, peak(pcm.next(2048)));
		// The mark is taken before playShift, so the window counts from the call.
		int from = pcm.mark();
		sound.playShift();
		short[] out = pcm.take(from, 13230);
		int sounding = 0;
		for (short s : out) {
			sounding += s != 0 ? 1 : 0;
		}
		// 2205 samples are the sample's 50 ms at 44100 Hz. Staying below that shows it plays once,
		// not looped. The lower bound leaves room for zero crossings.
		assertTrue(sounding > 2000 && sounding < 2205);
	}

	@Test
	public void fadeOutAndPauseFallSilent() throws Exception {
		sound.playSingleSounds();
		sound.setRpm(3000);
		int playing = peak(pcm.next(4096));
		sound.stopPlayback();
		// 400 ms outlasts the ten-block fade that tearDown allows 300 ms for.
		Thread.sleep(400);
		int end = pcm.mark();
		// The renderer ramps the last block down to the faded level, which is 0.
		assertTrue(peak(pcm.take(end - 512, 512)) < playing / 4);
		assertEquals(0, pcm.take(end - 1, 1)[0]);
		Thread.sleep(200);
		// 200 ms later nothing more is written, so the output stops rather than writing silence.
		assertEquals(end, pcm.mark());
	}

	@Test
	public void aTinyAngleRangeAndNoIntervalCurveStillStart() {
		sound.vehicleData.clankAnglesRandom = new ArrayList<String>(Arrays.asList("0.0005"));
		// A null result means the cylinders and angles were accepted.
		assertNull(sound.setCylindersAndAngles(1, new ArrayList<String>(Arrays.asList("0"))));
		sound.intervalTrack = null;
		assertTrue(sound.resume());
	}

	@Test
	public void oneShotsEndWithTheirSampleAndAMutedOneIsSilent() {
		BufferSet out = new BufferSet();
		out.buffers[0].samples = new short[512];
		ChannelState shot = new ChannelState();
		shot.gain = 1.0f;
		WaveLoader.commitRate(); // as each block does
		// A block that starts on the last sample plays it and ends the shot there.
		shot.position = WaveLoader.sdmLength() - 1;
		assertTrue(CycleMixer.mix(sound.soundPlayer, shot, out, 512));
		WaveLoader.fourthSdmData = WaveLoader.sdmData;
		shot.position = WaveLoader.fourthSdmLength() - 1;
		assertTrue(BufferFiller.fillBlock(sound.soundPlayer, shot, out, 512));
		// Only index 0 may hold the last sample, and the rest of the 512-sample block must be
		// zero.
		assertEquals(0, peak(Arrays.copyOfRange(out.buffers[0].samples, 1, 512)));

		shot.muted = true;
		assertFalse(CycleMixer.mix(sound.soundPlayer, shot, out, 512));
		assertEquals(0, peak(Arrays.copyOfRange(out.buffers[0].samples, 1, 512)));
	}

	@Test
	public void aRecordingKeepsTheWrittenSamplesFromTheirOffset() throws Exception {
		RecordingAudioTrack track = new RecordingAudioTrack(RuntimeEnvironment.getApplication(), AudioManager.STREAM_MUSIC,
				44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
		track.startRecording();
		// Offset 2 and count 2 write only the samples 3 and 4.
		track.write(new short[] {1, 2, 3, 4}, 2, 2);
		track.stopRecording();
		track.release();
		File[] dirs = RuntimeEnvironment.getApplication().getExternalFilesDirs(null);
		byte[] wav = Files.readAllBytes(new File(dirs[dirs.length - 1], "record.txt").toPath());
		// 48 bytes are the 44-byte WAV header plus two 16-bit samples.
		assertEquals(48, wav.length);
		// Little-endian, so each sample's low byte sits at 44 and 46, and its high byte is 0.
		assertEquals(3, wav[44]);
		assertEquals(4, wav[46]);
	}
}
