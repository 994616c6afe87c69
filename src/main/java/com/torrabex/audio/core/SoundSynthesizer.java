/*
 * Plays the engine sound as a stream of 512-sample blocks. Callers configure it with loadSounds
 * and switch parts on and off with enableSound and disableSound. consumeStarter, resetShift and
 * applyAirbrake rewind the one-shot sounds. start creates one track and one render thread, and
 * fadeOut and pause end playback. Every control call and the loop's per-block work hold the
 * object's monitor, so changes take effect between blocks. The loop ends itself and clears thread,
 * so the next start launches a fresh thread on the same track.
 */
package com.torrabex.audio.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.torrabex.audio.accel.ToneMath;
import com.torrabex.audio.pulse.PulseRenderer;
import com.torrabex.audio.wave.SampleRenderer;
import com.torrabex.engine.cycle.CycleMixer;
import com.torrabex.engine.rpmi.IMixer;
import com.torrabex.engine.rpmo.OutputMixer;
import com.torrabex.engine.rpmr.RMixer;
import com.torrabex.sound.fill.BufferFiller;
import com.torrabex.sound.gain.GainAdvancer;
import com.torrabex.sound.pitch.PitchAdvancer;
import com.torrabex.sound.ramp.RampAdvancer;
import com.torrabex.sound.sensor.SampleAdvancer;
import com.torrabex.vehicle.VehicleSoundController;
import com.torrabex.vehicle.config.VehicleConfig;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * The engine-sound player. Its render thread, block after block, commits what was staged in
 * WaveLoader (rpm, throttle, pitch), lets the renderer of each enabled sound type mix its channels
 * into the BufferSet and writes the block to a RecordingAudioTrack (44100 Hz, mono, 16-bit,
 * streaming), whose blocking write paces the thread.
 */
public class SoundSynthesizer implements Runnable {

    /**
     * Each pass renders and writes exactly this many samples, so at 44100 Hz one block lasts about
     * 11.6 ms.
     */
    private static final int BLOCK_SIZE = 512;
    // fadeOut lowers targetVolume by this step per block, so a fade takes ten blocks.
    private static final float FADE_STEP = 0.1f;

    public float volume = 1.0f;
    public float targetVolume = 1.0f;
    public int sampleRate = 44100;
    public boolean stopped;

    /**
     * EnumSet iterates in declaration order, so renderBlock handles SINGLE before ORDER and the
     * rest in SoundType's order, whatever order they were enabled in.
     */
    private final EnumSet<SoundType> enabledTypes = EnumSet.noneOf(SoundType.class);
    // The one-shots (starter, shift, air brake) that are to play their sample once more.
    private final EnumSet<SoundType> armedTypes = EnumSet.noneOf(SoundType.class);
    /**
     * Filled for every SoundType in the constructor, so the lookups in setLevel, arm and
     * renderBlock find a channel for each type.
     */
    private final EnumMap<SoundType, ChannelState> channels = new EnumMap<SoundType, ChannelState>(SoundType.class);
    /**
     * Empty until loadSounds runs, so the cylinder loops in renderBlock draw nothing before a
     * vehicle is loaded.
     */
    private ChannelState[] singleChannels = new ChannelState[0];
    private ChannelState[] orderChannels = new ChannelState[0];
    private final BufferSet bufferSet = new BufferSet();
    private RecordingAudioTrack track;
    private Thread thread;
    /**
     * Says whether playback is wanted. False alone does not end the loop while a fade is still
     * above silence.
     */
    private boolean running;
    private boolean fading;

    public SoundSynthesizer(SoundType type) {
        enabledTypes.add(type);
        for (SoundType soundType : SoundType.values()) {
            channels.put(soundType, new ChannelState());
        }
        bufferSet.buffers[0].samples = new short[BLOCK_SIZE];
    }

    /**
     * Builds a channel per cylinder for the single and order sounds, from the crank angles,
     * cylinder switches and levels, and sets the level of each other sound type's channel.
     */
    public synchronized void loadSounds(VehicleConfig config) {
        // The arrays are rebuilt for each config, so a vehicle with fewer cylinders keeps no old
        // channels. The lock keeps the render loop from seeing half-built arrays.
        singleChannels = new ChannelState[config.cylinderNum];
        orderChannels = new ChannelState[config.cylinderNum];
        for (int i = 0; i < config.cylinderNum; i++) {
            float level = Float.valueOf((String) config.cylinderVolumeCoefficients.get(i));
            // Single and order sounds get separate ChannelState objects per cylinder, so each
            // keeps its own position and ramp. The same parsed level becomes baseLevel here and
            // gain for the order channel.
            singleChannels[i] = cylinderChannel(config, i);
            singleChannels[i].baseLevel = level;
            singleChannels[i].slLevel = config.singleLowVolumeCoefficient;
            singleChannels[i].shLevel = config.singleHiVolumeCoefficient;
            orderChannels[i] = cylinderChannel(config, i);
            orderChannels[i].gain = level;
            orderChannels[i].scale = config.orderVolumeCoefficient;
        }
        setLevel(SoundType.SOUND_TYPE_RANDOM, config.randomVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_IDLING, config.idlingVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_ROAD_NOISE, config.roadNoiseVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_GEAR, config.gearVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_SHIFT, config.shiftVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_RPMLIMIT, config.rpmLimitVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_TYRE_SQUEAL, config.squealVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_GRAVEL, config.gravelVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_AIRBRAKE, config.airBrakeVolumeCoefficient);
        setLevel(SoundType.SOUND_TYPE_STARTER, config.starterVolumeCoefficient);
    }

    private static ChannelState cylinderChannel(VehicleConfig config, int index) {
        ChannelState channel = new ChannelState();
        channel.channelIndex = index;
        channel.ratioBase = Float.valueOf(config.clankAnglesBackup.get(index));
        // A switch that parses to zero, such as "0" or "0.0", mutes the cylinder. Any other
        // number, such as "1", leaves it audible.
        channel.muted = Float.valueOf((String) config.cylinderSwitch.get(index)) == 0.0f;
        return channel;
    }

    // PulseRenderer reads its level as scale, the others as gain.
    private void setLevel(SoundType type, float level) {
        channels.get(type).gain = level;
        channels.get(type).scale = level;
    }

    public synchronized void enableSound(SoundType type) {
        enabledTypes.add(type);
    }

    public synchronized void disableSound(SoundType type) {
        enabledTypes.remove(type);
    }

    /**
     * Rewinds to the first sample and ramps from zero, so a one-shot restarts cleanly even
     * mid-play. It does not enable the type, so shift and air brake play only if already enabled.
     */
    private void arm(SoundType type) {
        channels.get(type).position = 0.0f;
        channels.get(type).lastSample = 0.0f;
        armedTypes.add(type);
    }

    /**
     * Plays the starter once and returns its length in seconds.
     */
    public synchronized float consumeStarter() {
        arm(SoundType.SOUND_TYPE_STARTER);
        enabledTypes.add(SoundType.SOUND_TYPE_STARTER);
        // The int length is cast to float before dividing, so the fraction is kept: 66150 over
        // 44100 gives 1.5 s, not 1.
        return (float) WaveLoader.fourthSdmLength() / sampleRate;
    }

    // Plays the shift sound once more.
    public synchronized void resetShift() {
        arm(SoundType.SOUND_TYPE_SHIFT);
    }

    public synchronized void applyAirbrake() {
        arm(SoundType.SOUND_TYPE_AIRBRAKE);
    }

    public synchronized void releaseAirbrake() {
        // Disarming stops renderBlock from calling the air brake renderer from the next block on,
        // even mid-sample.
        armedTypes.remove(SoundType.SOUND_TYPE_AIRBRAKE);
    }

    /**
     * Starts playback, or takes it back from a fade-out; the render thread is made once.
     */
    public synchronized void start() {
        running = true;
        fading = false;
        targetVolume = 1.0f;
        // thread is null before the first start and after the loop has exited. Otherwise the live
        // thread simply carries on with running set again.
        if (thread == null) {
            if (track == null) {
                track = new RecordingAudioTrack(VehicleSoundController.appContext, AudioManager.STREAM_MUSIC, sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                        AudioTrack.MODE_STREAM);
            }
            track.play();
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void fadeOut() {
        fading = true;
    }

    /**
     * Pauses the track once a running fade-out has reached silence.
     */
    public synchronized void pause() {
        running = false;
    }

    @Override
    public void run() {
        short[] samples = bufferSet.buffers[0].samples;
        for (;;) {
            synchronized (this) {
                // With pause during a fade, rendering continues until targetVolume reaches 0.
                // pause with no fade exits on the next block. fadeOut alone lowers the volume but
                // keeps looping.
                if (!running && !(fading && targetVolume > 0.0f)) {
                    // Clearing thread under the lock lets a later start create a new thread and
                    // play the same track again.
                    track.pause();
                    thread = null;
                    return;
                }
                if (fading) {
                    targetVolume = WaveLoader.stepClamped(targetVolume, false, FADE_STEP);
                }
                WaveLoader.updateTempo();
                WaveLoader.commitValue();
                WaveLoader.commitRate();
                WaveUtils.syncState();
                // Renderers mix into the buffer, so it is cleared first; otherwise the previous
                // block's samples would add in.
                WaveUtils.clearSamples(bufferSet, BLOCK_SIZE);
                renderBlock(BLOCK_SIZE);
            }
            // Kept outside the lock because the write blocks until the track takes the block.
            // Holding the lock meanwhile would stall every synchronized control method.
            track.write(samples, 0, BLOCK_SIZE);
        }
    }

    // Cylinder channels render in order, so channel 0 updates the shared cycle state first.
    private void renderBlock(int count) {
        // A type with no case, such as SOUND_TYPE_NONE, is skipped. The cylinder cases render
        // their own per-cylinder channels.
        for (SoundType type : enabledTypes) {
            ChannelState channel = channels.get(type);
            switch (type) {
                case SOUND_TYPE_SINGLE:
                    for (ChannelState cylinder : singleChannels) {
                        ToneMath.renderTone(this, cylinder, bufferSet, count);
                    }
                    break;
                case SOUND_TYPE_ORDER:
                    for (ChannelState cylinder : orderChannels) {
                        OutputMixer.mix(this, cylinder, bufferSet, count);
                    }
                    break;
                case SOUND_TYPE_RANDOM:
                    RMixer.mix(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_ROAD_NOISE:
                    IMixer.mix(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_IDLING:
                    PitchAdvancer.advance(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_GEAR:
                    SampleAdvancer.advance(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_RPMLIMIT:
                    GainAdvancer.advance(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_TYRE_SQUEAL:
                    PulseRenderer.renderPulses(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_GRAVEL:
                    RampAdvancer.advance(this, channel, bufferSet, count);
                    break;
                case SOUND_TYPE_SHIFT:
                    // The && means the renderer runs only while armed. A true return disarms the
                    // one-shot, so later blocks skip it until it is armed again. Starter and air
                    // brake follow the same rule.
                    if (armedTypes.contains(type) && CycleMixer.mix(this, channel, bufferSet, count)) {
                        armedTypes.remove(type);
                    }
                    break;
                case SOUND_TYPE_STARTER:
                    if (armedTypes.contains(type) && BufferFiller.fillBlock(this, channel, bufferSet, count)) {
                        armedTypes.remove(type);
                    }
                    break;
                case SOUND_TYPE_AIRBRAKE:
                    if (armedTypes.contains(type) && SampleRenderer.renderSamples(this, channel, bufferSet, count)) {
                        armedTypes.remove(type);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
