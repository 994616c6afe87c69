/*
 * Lazily created singleton that plays sound effects and one looping background track through
 * SoundPlayer wrappers. Effects and tracks are held in activeTracks until their MediaPlayer
 * completion callback, or stopAll, stops, releases and drops them. Background volume is ramped by
 * a java.util.Timer task every 100 ms. onFadeTick runs on the Timer's own thread and handles "in"
 * and "out" modes. Any running fade timer is cancelled before a new fade starts or the track
 * stops. EngineSimulator writes brakeActive and tractionLoss here each step.
 */
package com.torrabex.realenginesim.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.torrabex.realenginesim.SimUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SoundManager implements MediaPlayer.OnCompletionListener {
    /**
     * Refreshed from SimUtils.appContext on every getInstance call.
     */
    static Context context;
    static SoundManager instance = null;
    static boolean isInitialized = false;
    SoundPlayer track;
    String currentBgmName;
    int currentBgmId;
    public boolean brakeActive;
    public boolean tractionLoss;
    Timer fadeTimer;
    private final Runnable removeTask;
    SoundPlayer bgmTrack;
    /**
     * Background volume on a 0..100 scale, stored as one fifth of what setBgmVolume receives.
     */
    int volume;
    ArrayList<SoundPlayer> activeTracks;
    /**
     * Effect volume percent. playTrack and playEffect return null when it falls outside 0..100.
     */
    int globalVolume;
    public boolean soundEnabled;

    private class FadeTask extends TimerTask {
        private SoundManager owner;
        private String fadeMode;

        public FadeTask(SoundManager soundMgr, String mode) {
            this.owner = soundMgr;
            this.fadeMode = mode;
        }

        @Override
        public void run() {
            this.owner.onFadeTick(this, this.fadeMode);
        }
    }

    public SoundManager() {
        this.fadeTimer = null;
        // Drops the current track from activeTracks unless it is the background track.
        this.removeTask = new Runnable() {
            @Override
            public void run() {
                if (!SoundManager.this.track.equals(SoundManager.this.bgmTrack)) {
                    SoundManager.this.activeTracks.remove(SoundManager.this.track);
                }
            }
        };
        this.bgmTrack = null;
        this.volume = 0;
        this.activeTracks = new ArrayList<>();
        this.globalVolume = 100;
        this.soundEnabled = true;
    }

    /**
     * Ends the timer once there is no background track or it has stopped playing.
     */
    private void onFadeTick(TimerTask task, String fadeMode) {
        if (this.bgmTrack == null) {
            task.cancel();
            if (this.fadeTimer != null) {
                this.fadeTimer.cancel();
                this.fadeTimer.purge();
                this.fadeTimer = null;
            }
        } else if (!this.bgmTrack.isPlaying()) {
            task.cancel();
            if (this.fadeTimer != null) {
                this.fadeTimer.cancel();
                this.fadeTimer.purge();
                this.fadeTimer = null;
            }
        } else if ("in".equals(fadeMode)) {
            // Fade-in adds volume·0.002 to rightVolume per tick. Once rightVolume exceeds
            // volume·0.009, the exact volume/100 is applied and the timer ends; with volume 20,
            // steps of 0.04 run until above 0.18, then 0.2 is set.
            if (((double) this.bgmTrack.rightVolume) > ((double) this.volume) * 0.009d) {
                this.bgmTrack.setVolume(((float) this.volume) / 100.0f, ((float) this.volume) / 100.0f);
                if (this.fadeTimer != null) {
                    this.fadeTimer.cancel();
                    this.fadeTimer.purge();
                    this.fadeTimer = null;
                }
                return;
            }
            SoundPlayer soundPlayer = this.bgmTrack;
            soundPlayer.rightVolume = (float) (((double) soundPlayer.rightVolume) + (((double) this.volume) * 0.002d));
            this.bgmTrack.setVolume(this.bgmTrack.rightVolume);
        } else if ("out".equals(fadeMode)) {
            // Fade-out lowers volume by volume·0.02 per tick. Below volume·0.001 the track is
            // silenced, rewound, stopped and released.
            if (((double) this.bgmTrack.rightVolume) < ((double) this.volume) * 0.001d) {
                this.bgmTrack.setVolume(0.0f, 0.0f);
                this.bgmTrack.seekTo(0);
                this.bgmTrack.stop();
                Log.i("Res", "mediaplayer release onTimer out");
                this.bgmTrack.release();
                if (this.fadeTimer != null) {
                    this.fadeTimer.cancel();
                    this.fadeTimer.purge();
                    this.fadeTimer = null;
                    return;
                }
                return;
            }
            this.bgmTrack.setVolume((float) (((double) this.bgmTrack.rightVolume) - (((double) this.volume) * 0.02d)));
        }
    }

    public static SoundManager getInstance() {
        context = SimUtils.appContext;
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundPlayer playTrack(String filePath, String fileName, int resId) {
        if (this.globalVolume < 0 || this.globalVolume > 100) {
            return null;
        }
        // globalVolume 50 plays at 0.5.
        return createTrack(filePath, fileName, resId, ((float) this.globalVolume) / 100.0f);
    }

    public void setBgmVolume(int volume) {
        // 100 becomes 20, applied to the player as 0.2.
        this.volume = (int) (((float) volume) * 0.2f);
        if (this.bgmTrack != null) {
            this.bgmTrack.setVolume(((float) this.volume) / 100.0f, ((float) this.volume) / 100.0f);
        }
    }

    public void playBgm(String filePath, int resId) {
        // filePath is only a name compared with currentBgmName. The sound itself comes from resId.
        if (this.volume >= 0 && this.volume <= 100 && !this.soundEnabled && (!filePath.equals(this.currentBgmName) || !this.bgmTrack.isPlaying())) {
            // The old player is stopped and released, and its fade is cancelled first so the timer
            // never touches a released player.
            if (this.bgmTrack != null) {
                if (this.fadeTimer != null) {
                    this.fadeTimer.cancel();
                    this.fadeTimer.purge();
                    this.fadeTimer = null;
                }
                this.bgmTrack.stop();
                Log.i("Res", "mediaplayer release playBGM");
                this.bgmTrack.release();
            }
            this.currentBgmName = filePath;
            this.currentBgmId = resId;
            this.bgmTrack = SoundPlayer.create(context, resId);
            // Starts silent and looping so that fadeIn ramps it up from zero.
            this.bgmTrack.setVolume(0.0f, 0.0f);
            this.bgmTrack.seekTo(0);
            this.bgmTrack.setLooping(true);
            fadeIn(this.bgmTrack);
        }
    }

    public void pauseBgm() {
        // Requires a background track to exist.
        this.bgmTrack.pause();
    }

    public void stopBgm() {
        // Cancels the fade so the timer stops adjusting the track. The track is stopped but kept,
        // not released.
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
            this.fadeTimer.purge();
            this.fadeTimer = null;
        }
        this.bgmTrack.stop();
    }

    public void setGlobalVolume(int volume) {
        // Scales by one tenth, so 1000 gives 100, and any input above 1010 makes playTrack and
        // playEffect refuse to play.
        this.globalVolume = (int) (volume * 0.1);
    }

    public SoundPlayer createTrack(String filePath, String fileName, int resId, float volume) {
        // Registers this manager as the completion listener, so the finished track is released and
        // removed by onCompletion. The onTrackCreated hook runs before playback starts.
        SoundPlayer player = SoundPlayer.create(SimUtils.appContext, resId);
        player.setOnCompletionListener(this);
        player.setVolume(volume, volume);
        this.activeTracks.add(player);
        onTrackCreated(player);
        player.play();
        return player;
    }

    /**
     * Empty hook that runs on each new track before it plays.
     */
    public void onTrackCreated(SoundPlayer track) {
    }

    public SoundPlayer playEffect(String filePath, String fileName, int resId) {
        if (this.globalVolume < 0 || this.globalVolume > 100) {
            return null;
        }
        // Unlike createTrack, which is given a volume by its caller, this always plays at
        // globalVolume percent.
        float volumeLevel = ((float) this.globalVolume) / 100.0f;
        SoundPlayer effect = SoundPlayer.create(SimUtils.appContext, resId);
        // This effect's completion releases it, as any track's, and restarts or stops background
        // music.
        effect.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                SoundManager.getInstance().onCompletion(player);
                SoundManager.getInstance().onBgmEnded();
            }
        });
        effect.setVolume(volumeLevel, volumeLevel);
        this.activeTracks.add(effect);
        onTrackCreated(effect);
        effect.play();
        return effect;
    }

    public void fadeIn(SoundPlayer track) {
        // Any running fade timer is replaced, and the first "in" tick runs immediately, then every
        // 100 ms.
        track.play();
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
            this.fadeTimer.purge();
            this.fadeTimer = null;
        }
        this.fadeTimer = new Timer();
        this.fadeTimer.schedule(new FadeTask(this, "in"), 0, 100);
    }

    public void onBgmEnded() {
        // The track named "result" is stopped. Any other is requested again, and playBgm itself
        // decides whether to restart it.
        if ("result".equals(this.currentBgmName)) {
            stopBgm();
        } else {
            playBgm(this.currentBgmName, this.currentBgmId);
        }
    }

    @Override
    public void onCompletion(MediaPlayer complete) {
        // Walks backwards so removing an entry does not skip the next one. Tracks are matched by
        // MediaPlayer identity.
        for (int i = this.activeTracks.size() - 1; i >= 0; i--) {
            SoundPlayer track = this.activeTracks.get(i);
            if (complete == track.player) {
                track.stop();
                Log.i("Res", "mediaplayer release onCompletion");
                track.release();
                this.activeTracks.remove(track);
            }
        }
    }

    /**
     * Stops, releases and forgets every track.
     */
    public void stopAll() {
        // Backward walk so each removal leaves the remaining indices valid.
        for (int i = this.activeTracks.size() - 1; i >= 0; i--) {
            SoundPlayer player = this.activeTracks.get(i);
            player.stop();
            player.release();
            this.activeTracks.remove(player);
        }
    }

}
