/*
 * Runs one timed race screen: a GL surface shows the game scene, and HUD labels and overlay panels
 * for the start, the countdown signal, an engine stall, the result, a failure and flying out sit
 * on top of it. onCreateView copies the car, course and clutch choice into the RaceRecords
 * singleton, builds the views and calls resetViews, whose blackout fade ends by showing the start
 * panel. The start button runs a one-second Timer countdown that restarts the scene and then
 * starts it. After that the scene is driven through methods such as updateHud, showStallView and
 * showResult, which post their view work to the main looper. The retry, next, menu and info
 * buttons all end by sending a result code to the host activity through a one-shot pending result,
 * which locks scene touches until the screen is resumed.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.realenginesim.render.GameStatus;
import com.torrabex.realenginesim.render2.GameRenderer;
import com.torrabex.realenginesim.render2.GameScene;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimeTrialFragment extends android.support.v4.app.Fragment {
    View rootView;
    GameRenderer renderer;
    View startView;
    View stallView;
    View flyingView;
    View failedView;
    View resultView;
    View blackoutView;
    ImageView signalImage;
    ImageView resultMachineImage;
    ImageView newRecordImage;
    TextView resultTitle;
    TextView resultScoreText;
    TextView resultTimeText;
    TextView resultCompleteText;
    TextView resultHighScoreText;
    TextView resultHighScoreTimeText;
    TextView resultHighScoreCompleteText;
    TextView startTitleText;
    TextView startHighScoreText;
    TextView startRecordTimeText;
    TextView startRemainingText;
    ImageView startMachineImage;
    TextView startNoteText;
    TextView speedText;
    TextView rpmText;
    TextView timeText;
    TextView chainText;
    TextView scoreText;
    TextView unitText;
    TextView gearText;
    TextView stallGearText;
    TextView stallSpeedText;
    TextView stallMeterText;
    ImageView countImage;
    TextView placeholderText;
    TextView courseOutText;
    String subtitle;
    String label;
    private Timer signalTimer;
    /**
     * Only SceneTouchListener reads this flag; the overlay buttons still respond while it is set.
     */
    private boolean inputLocked = false;
    TextView startInfoText;
    /**
     * carModel, clutchMode and gameParams are copied into the RaceRecords singleton at the start
     * of onCreateView, so the host must assign them before the view is created; later changes are
     * not seen there.
     */
    public CarModel carModel;
    public ClutchMode clutchMode;
    public GameCourse gameParams;
    public GameScene raceEngine;
    RaceRecords gameSession;
    private Vibrator vibrator;
    private boolean vibrationEnabled = false;
    boolean useMph;
    /**
     * Created in onCreateView on the main thread, so runnables posted through it run there; the
     * timer-thread signal code uses it for every image change. It is null until onCreateView runs.
     */
    Handler uiHandler;
    /**
     * Index of the next start-signal step, from 0 to 4. showStartView and beginSignalSequence
     * reset it to 0, and only advanceSignal moves it on.
     */
    int signalStep;
    /**
     * When true, beginSignalSequence runs the timed signal countdown; when false it starts the
     * course at once.
     */
    public boolean autoStart = true;
    float speedLimit;
    public int baseCount = 0;
    /**
     * Lets updateStartInfo and updateHud show the chain label; when false, the label keeps
     * whatever visibility it already had.
     */
    public boolean showChain = true;
    public boolean started = true;
    /**
     * Read once in onCreateView to decide whether the score label starts visible.
     */
    public boolean showScoreFlag = true;
    /**
     * Result codes sent to the host activity through finishWithResult; the info button sends 16
     * directly instead of using a field.
     */
    public int menuResultCode = 12;
    public int retryResultCode = 15;
    private GLSurfaceView glView;

    // Forwards touches on the GL surface to the game scene.
    class SceneTouchListener implements OnTouchListener {
        final TimeTrialFragment fragment;

        SceneTouchListener(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            // Set by finishWithResult, so taps made while the screen is closing never reach the
            // scene; cleared again by onResume() and onCreateView().
            if (this.fragment.inputLocked) {
                return true;
            }

            // Before raceEngine is set, the touch is left unconsumed instead of being swallowed.
            if (this.fragment.raceEngine == null) {
                return false;
            } else {
                // Masking strips the pointer index, so second-finger events arrive as
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP. They map to the same down and up
                // handlers as the first finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        this.fragment.raceEngine.onTouchDown(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        this.fragment.raceEngine.onTouchUp(v, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.fragment.raceEngine.onTouchMove(v, event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        this.fragment.raceEngine.onTouchCancel(v, event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        this.fragment.raceEngine.onTouchDown(v, event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        this.fragment.raceEngine.onTouchUp(v, event);
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Start button. It swaps the pressed and normal images, and only a release starts the
     * race; a cancel just restores the image.
     */
    class StartTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        StartTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart01);
                    // Fades the blackout from 0.5 to 0 alpha over one second while it stays
                    // invisible, and the end listener then hides it. Nothing follows because no
                    // scene key is passed.
                    this.fragment.animateBlackout(0.5f, 1.0f, 0.0f, true, false, null);
                    // Runs on the touch thread, which is the main thread, so this call waits here
                    // until raceEngine exists and the engine reports ready.
                    this.fragment.beginSignalSequence();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart01);
                    break;
            }
            return true;
        }
    }

    /**
     * Start button on the stall panel: a release hides the panel and resumes the scene.
     */
    class BeginEngineTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        BeginEngineTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart01);
                    // The status is read after resumeGame, so startPlay runs only when the scene
                    // is in GAME_STATUS_PLAY once that call has returned.
                    this.fragment.hideStallView();
                    this.fragment.raceEngine.resumeGame();
                    if (this.fragment.raceEngine.getStatus() == GameStatus.GAME_STATUS_PLAY) {
                        this.fragment.raceEngine.startPlay();
                    } else if (this.fragment.raceEngine.getStatus() == GameStatus.GAME_STATUS_WAIT) {
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart01);
                    break;
            }
            return true;
        }
    }

    class PlayAgainTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        PlayAgainTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.btagain02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.btagain01);
                    // finishWithResult only sends the code and touches no sound, so the music is
                    // stopped here first.
                    SoundManager.getInstance().stopBgm();
                    this.fragment.finishWithResult(this.fragment.retryResultCode);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.btagain01);
                    break;
            }
            return true;
        }
    }

    class MenuTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        MenuTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.btmenu02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.btmenu01);
                    SoundManager.getInstance().stopBgm();
                    // exitToMenu repeats the stopBgm call, so the music also stops through
                    // FailedMenuTap and FlyingMenuTap, which do not call it themselves.
                    this.fragment.exitToMenu();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.btmenu01);
                    break;
            }
            return true;
        }
    }

    /**
     * Next button on the result panel: it moves the stage on, picks the next course and then posts
     * the retry code.
     */
    class AdvanceTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        AdvanceTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.btnext02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.btnext01);
                    SoundManager.getInstance().stopBgm();
                    // The stage advances only in the practice, trace and time-trial modes, and
                    // wraps back to 1: practice after 4, time trial after 8, and trace after 4
                    // when modeIndex is 2 or after 8 when it is 3, with modeIndex switching
                    // between 2 and 3. For example, trace modeIndex 2 at stage 4 becomes stage 5,
                    // which is over 4, so it turns into stage 1 of modeIndex 3. Other modes keep
                    // their stage.
                    switch (RaceRecords.getInstance().gameMode) {
                        case GAME_MODE_PRACTICE:
                        case GAME_MODE_TRACE:
                        case GAME_MODE_TIMETRIAL:
                            RaceRecords.getInstance().stageIndex++;
                            switch (RaceRecords.getInstance().gameMode) {
                                case GAME_MODE_PRACTICE:
                                    if (RaceRecords.getInstance().stageIndex > 4) {
                                        RaceRecords.getInstance().stageIndex = 1;
                                        break;
                                    }
                                    break;
                                case GAME_MODE_TRACE:
                                    if (RaceRecords.getInstance().modeIndex == 2 && RaceRecords.getInstance().stageIndex > 4) {
                                        RaceRecords.getInstance().stageIndex = 1;
                                        RaceRecords.getInstance().modeIndex = 3;
                                        break;
                                    } else if (RaceRecords.getInstance().modeIndex == 3 && RaceRecords.getInstance().stageIndex > 8) {
                                        RaceRecords.getInstance().stageIndex = 1;
                                        RaceRecords.getInstance().modeIndex = 2;
                                        break;
                                    }
                                    break;
                                case GAME_MODE_TIMETRIAL:
                                    if (RaceRecords.getInstance().stageIndex > 8) {
                                        RaceRecords.getInstance().stageIndex = 1;
                                        break;
                                    }
                                    break;
                            }
                            break;
                    }
                    ((MainActivity) this.fragment.getActivity()).gameParams = GameCourse.nextInMode(RaceRecords.getInstance().gameMode, RaceRecords.getInstance().course);
                    this.fragment.finishWithResult(this.fragment.retryResultCode);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.btnext01);
                    break;
            }
            return true;
        }
    }

    class RetryTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        RetryTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart01);
                    SoundManager.getInstance().stopBgm();
                    // Failed-panel counterpart of PlayAgainTap: it stops the music and posts the
                    // same retry code.
                    this.fragment.finishWithResult(this.fragment.retryResultCode);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.bttouchtostart01);
                    break;
            }
            return true;
        }
    }

    class FailedMenuTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        FailedMenuTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.bt_menu_touch);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.bt_menu_normal);
                    // No stopBgm call here; exitToMenu stops the music itself.
                    this.fragment.exitToMenu();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.bt_menu_normal);
                    break;
            }
            return true;
        }
    }

    class FlyingRetryTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        FlyingRetryTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.btagain02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.btagain01);
                    SoundManager.getInstance().stopBgm();
                    // Flying-panel counterpart of PlayAgainTap, with the same music stop and retry
                    // code.
                    this.fragment.finishWithResult(this.fragment.retryResultCode);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.btagain01);
                    break;
            }
            return true;
        }
    }

    class FlyingMenuTap implements OnTouchListener {
        final TimeTrialFragment fragment;

        FlyingMenuTap(TimeTrialFragment timeTrialFragment) {
            this.fragment = timeTrialFragment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.btmenu02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.btmenu01);
                    // Like FailedMenuTap, this leaves stopping the music to exitToMenu.
                    this.fragment.exitToMenu();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.btmenu01);
                    break;
            }
            return true;
        }
    }

    // Steps the start signal forward once per timer tick.
    private class SignalTask extends TimerTask {
        private SignalTask() {
        }

        public void run() {
            // Runs on the Timer's background thread, so advanceSignal has to post its image
            // changes through uiHandler.
            TimeTrialFragment.this.advanceSignal();
        }
    }

    private String getSpeedUnit() {
        return this.useMph ? "mph" : "km/h";
    }

    private void finishWithResult(int result) {
        // Scene touches are locked before the result goes out, and they stay locked until onResume
        // or onCreateView clears the flag.
        this.inputLocked = true;
        Intent intent = new Intent();
        // createPendingResult builds a PendingIntent that delivers to this activity's
        // onActivityResult with request code 0, and send(result) passes result as the result code.
        // FLAG_ONE_SHOT lets it fire only once. A cancelled intent is ignored, which leaves the
        // screen open with input still locked.
        PendingIntent pendingIntent = getActivity().createPendingResult(0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pendingIntent.send(result);
        } catch (CanceledException e) {
        }
    }

    public void updateStartInfo() {
        // The stored records are reloaded before they are read, so the start panel shows fresh
        // values each time it is filled.
        RaceRecords.getInstance().loadRecords();
        if (this.useMph) {
        }
        this.startRecordTimeText.setText(RaceRecords.getInstance().bestTime);
        // Only modes other than time trial fill in the best score and completion; the best time is
        // set in every mode.
        if (RaceRecords.getInstance().gameMode != GameMode.GAME_MODE_TIMETRIAL) {
            this.startHighScoreText.setText(String.format("%d", new Object[]{RaceRecords.getInstance().bestScore}));
            // The default locale is switched to Japan only around the %.1f formatting, so the
            // decimal separator is a period, and is then restored. For example, a completion of
            // 87.24 gives "87.2%".
            Locale defaultLocale = Locale.getDefault();
            Locale.setDefault(Locale.JAPAN);
            String completionText = String.format("%.1f", new Object[]{RaceRecords.getInstance().completion}) + "%";
            Locale.setDefault(defaultLocale);
            this.startRemainingText.setText(completionText);
        }
        this.startMachineImage.setImageBitmap(RaceRecords.getInstance().getCarImage(RaceRecords.getInstance().selectedCar));
        // The chain label appears from lapCount 2 upward, so lapCount 3 gives "Chain 3". Below 2
        // it is hidden, whatever showChain says.
        if (RaceRecords.getInstance().lapCount >= 2) {
            if (this.showChain) {
                this.chainText.setText(String.format("Chain %d", new Object[]{RaceRecords.getInstance().lapCount}));
                this.chainText.setVisibility(View.VISIBLE);
            }
        } else {
            this.chainText.setVisibility(View.INVISIBLE);
        }
        String scoreValue = String.format("%d", new Object[]{Integer.valueOf(RaceRecords.getInstance().distance)});
        String paddedFormat = "      " + scoreValue;
        // The padded string is cut back to the number's own length, so the label holds the plain
        // number: 1234 becomes "      1234", and substring(6, 10) gives "1234".
        this.scoreText.setText(paddedFormat.substring(paddedFormat.length() - scoreValue.length(), paddedFormat.length()));
    }

    public void updateResult(final int type) {
        // Posts to the main looper, so the game thread may call it. The engine and the records are
        // read when the runnable runs, not at the time of the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Progress is elapsed seconds. For example, 83.47 gives totalSeconds=83 and
                // hundredths=47 (truncated, so float error can yield 46); minutes=1 and seconds=23
                // then give "01:23.47".
                float progress = TimeTrialFragment.this.raceEngine.getElapsed();
                int totalSeconds = (int) progress;
                int hundredths = (int) ((progress - totalSeconds) * 100.0d);
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                // Copied from the HUD first, then overwritten by the formatted elapsed time in
                // both branches below.
                TimeTrialFragment.this.resultTimeText.setText(TimeTrialFragment.this.timeText.getText());
                if (TimeTrialFragment.this.useMph) {
                }
                // Only a strictly higher distance counts as a record; an equal distance takes the
                // plain branch and saves nothing.
                if (RaceRecords.getInstance().distance > RaceRecords.getInstance().bestScore) {
                    TimeTrialFragment.this.resultMachineImage.setImageBitmap(RaceRecords.getInstance().getCarImage(RaceRecords.getInstance().carModel));
                    TextView textView = TimeTrialFragment.this.resultHighScoreText;
                    Object[] objArr = new Object[1];
                    objArr[0] = Integer.valueOf(RaceRecords.getInstance().distance);
                    textView.setText(String.format("%d", objArr));
                    textView = TimeTrialFragment.this.resultScoreText;
                    objArr = new Object[1];
                    objArr[0] = Integer.valueOf(RaceRecords.getInstance().distance);
                    textView.setText(String.format("%d", objArr));
                    TimeTrialFragment.this.resultHighScoreTimeText.setText(String.format("%02d:%02d.%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(hundredths)}));
                    TimeTrialFragment.this.resultTimeText.setText(String.format("%02d:%02d.%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(hundredths)}));
                    TextView completeText = TimeTrialFragment.this.resultHighScoreCompleteText;
                    objArr = new Object[1];
                    // Completion is an integer percentage: sessionCount 7 and extraCount 9 give
                    // 700 / 9 = 77. extraCount must be nonzero, or the division throws
                    // ArithmeticException inside the posted runnable.
                    objArr[0] = (RaceRecords.getInstance().sessionCount * 100) / RaceRecords.getInstance().extraCount;
                    completeText.setText(String.format("%d", objArr) + "%");
                    completeText = TimeTrialFragment.this.resultCompleteText;
                    objArr = new Object[1];
                    objArr[0] = (RaceRecords.getInstance().sessionCount * 100) / RaceRecords.getInstance().extraCount;
                    completeText.setText(String.format("%d", objArr) + "%");
                    TimeTrialFragment.this.gameSession.carModel = TimeTrialFragment.this.gameSession.carModel;
                    // saveRecord receives the distance, the formatted time and the same
                    // completion, and updateTime receives the caller's type widened to long; both
                    // happen only on a new record.
                    RaceRecords.getInstance().saveRecord(RaceRecords.getInstance().distance, String.format("%02d:%02d.%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(hundredths)}), (RaceRecords.getInstance().sessionCount * 100) / RaceRecords.getInstance().extraCount);
                    TimeTrialFragment.this.newRecordImage.setVisibility(View.VISIBLE);
                    RaceRecords.getInstance().updateTime((long) type);
                    return;
                }
                // In the plain branch, the best columns show the stored best score, the stored
                // time string and the stored completion cast to int (87.9 shows as 87%), while the
                // current columns show this run.
                ImageView imageView = TimeTrialFragment.this.resultMachineImage;
                imageView.setImageBitmap(RaceRecords.getInstance().getCarImage(RaceRecords.getInstance().selectedCar));
                TextView textView = TimeTrialFragment.this.resultHighScoreText;
                Object[] objArr = new Object[1];
                objArr[0] = RaceRecords.getInstance().bestScore;
                textView.setText(String.format("%d", objArr));
                textView = TimeTrialFragment.this.resultScoreText;
                objArr = new Object[1];
                objArr[0] = Integer.valueOf(RaceRecords.getInstance().distance);
                textView.setText(String.format("%d", objArr));
                textView = TimeTrialFragment.this.resultHighScoreTimeText;
                objArr = new Object[1];
                objArr[0] = RaceRecords.getInstance().bestTime;
                textView.setText(String.format("%s", objArr));
                TimeTrialFragment.this.resultTimeText.setText(String.format("%02d:%02d.%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(hundredths)}));
                textView = TimeTrialFragment.this.resultHighScoreCompleteText;
                objArr = new Object[1];
                objArr[0] = Integer.valueOf((int) RaceRecords.getInstance().completion);
                textView.setText(String.format("%d", objArr) + "%");
                textView = TimeTrialFragment.this.resultCompleteText;
                objArr = new Object[1];
                objArr[0] = (RaceRecords.getInstance().sessionCount * 100) / RaceRecords.getInstance().extraCount;
                textView.setText(String.format("%d", objArr) + "%");
                // The record image is set explicitly in both branches, so it never keeps its state
                // from an earlier result.
                TimeTrialFragment.this.newRecordImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setSubtitle(String text) {
        this.subtitle = text;
    }

    public void setLabel(String midName) {
        this.label = midName;
    }

    @Override
    public void onResume() {
        // Cleared on every resume, so a screen that is shown again after finishWithResult accepts
        // touches once more.
        this.inputLocked = false;
        // Only a scene in GAME_STATUS_PLAY has its screen resumed, which matches onPause, since
        // that pauses only in the same status.
        if (this.raceEngine != null && this.raceEngine.getStatus() == GameStatus.GAME_STATUS_PLAY) {
            this.raceEngine.screen.resume();
        }

        super.onResume();
    }

    public void updateHud() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // gearText shows the remaining distance truncated to an int, so 152.8 gives "152";
                // rpmText below shows the gear.
                TimeTrialFragment.this.gearText.setText(String.format("%d", new Object[]{Integer.valueOf((int) TimeTrialFragment.this.raceEngine.getRemainingDistance())}));
                // Progress is converted to whole milliseconds before splitting. For example,
                // 83.475 s gives 83475 ms, then hundredths=47, minutes=1 and seconds=23, shown as
                // "01:23.47".
                int duration = (int) (TimeTrialFragment.this.raceEngine.getElapsed() * 1000.0f);
                int hundredths = (duration % 1000) / 10;
                int minutes = (duration / 1000) / 60;
                int seconds = (duration / 1000) % 60;
                String unitStr = TimeTrialFragment.this.useMph ? "mph" : "km/h";
                // In free mode the label reads "free run" instead of a time.
                if (RaceRecords.getInstance().gameMode != GameMode.GAME_MODE_FREE) {
                    TimeTrialFragment.this.timeText.setText(String.format("%02d:%02d.%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(hundredths)}));
                } else {
                    TimeTrialFragment.this.timeText.setText("free run");
                }
                TimeTrialFragment.this.rpmText.setText(String.format("%d", new Object[]{Integer.valueOf((int) TimeTrialFragment.this.raceEngine.getGear())}));
                // Speed arrives in km/h and is divided by 1.6093 for mph, then truncated: 100 km/h
                // gives 62.14, which is shown as "62".
                float currentSpeed = (float) (TimeTrialFragment.this.useMph ? TimeTrialFragment.this.raceEngine.getCarSpeed() / 1.6093d : TimeTrialFragment.this.raceEngine.getCarSpeed());
                TimeTrialFragment.this.speedText.setText(String.format("%d", new Object[]{Integer.valueOf((int) currentSpeed)}));
                TimeTrialFragment.this.unitText.setText(unitStr);
                if (RaceRecords.getInstance().lapCount >= 2) {
                    if (TimeTrialFragment.this.showChain) {
                        TimeTrialFragment.this.chainText.setText(String.format("Chain %d", new Object[]{RaceRecords.getInstance().lapCount}));
                        TimeTrialFragment.this.chainText.setVisibility(View.VISIBLE);
                    }
                } else {
                    TimeTrialFragment.this.chainText.setVisibility(View.INVISIBLE);
                }
                String scoreValue = String.format("%d", new Object[]{Integer.valueOf(RaceRecords.getInstance().distance)});
                String paddedFormat = "      " + scoreValue;
                TimeTrialFragment.this.scoreText.setText(paddedFormat.substring(paddedFormat.length() - scoreValue.length(), paddedFormat.length()));
                // The course-out warning shows while screen.state.courseOut is above zero and is
                // hidden at zero or below.
                if (TimeTrialFragment.this.raceEngine.screen.state.courseOut <= 0.0f) {
                    TimeTrialFragment.this.courseOutText.setVisibility(View.INVISIBLE);
                } else {
                    TimeTrialFragment.this.courseOutText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void startCourse() {
        // Called by advanceSignal at the last signal step, or directly from beginSignalSequence
        // when autoStart is false.
        this.raceEngine.startPlay();
    }

    public void beginRace() {
        // advanceSignal calls this at the first signal step, three one-second ticks before
        // startCourse.
        this.raceEngine.restartGame();
    }

    public void beginSignalSequence() {
        // Polls every 100 ms until raceEngine is set, ignoring any interrupt and looping on. It
        // then waits for the engine's own readiness before any view is changed.
        while (this.raceEngine == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        this.raceEngine.waitUntilReady();

        // Vibrates for 500 ms, and only when the "Vibration" preference read in onCreateView is
        // on.
        if (this.vibrationEnabled) {
            this.vibrator.vibrate(500);
        }
        // hideStartView also calls raceEngine.begin(), so with autoStart the begin call runs here
        // and again at signal step 3.
        hideStartView();

        this.startView.setVisibility(View.INVISIBLE);
        // The first image is shown at once, and SignalTask is then scheduled with no delay and a
        // 1000 ms period. advanceSignal therefore runs at 0, 1, 2, 3 and 4 seconds: steps 0 to 3
        // change the image and start play at 3 s, and the fifth run hides the signal and cancels
        // the timer.
        if (this.autoStart) {
            showSignalImage(R.drawable.img_signal_01);
            this.signalStep = 0;
            this.signalTimer = new Timer();
            this.signalTimer.schedule(new SignalTask(), 0, 1000);
            return;
        }
        hideStartView();
        startCourse();
    }

    public void showStartView() {
        this.signalStep = 0;
        this.timeText.setVisibility(View.VISIBLE);
        this.chainText.setVisibility(View.INVISIBLE);
        this.timeText.setVisibility(View.VISIBLE);
        // Refreshes the panel from the stored records before the panel is centred and shown.
        updateStartInfo();
        float dens = getResources().getDisplayMetrics().density;
        LayoutParams startParams = (LayoutParams) this.startView.getLayoutParams();
        // The panel is centred in the root layout.
        startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.startView.setLayoutParams(startParams);
        this.startView.setVisibility(View.VISIBLE);
    }

    public void hideStartView() {
        // raceEngine.begin() runs before the panel is hidden, and raceEngine must be set here.
        // This method is called from the Timer thread at signal step 3 as well as from the main
        // thread.
        this.raceEngine.begin();

        this.startView.setVisibility(View.INVISIBLE);
    }

    public void advanceSignal() {
        // Runs on the Timer thread. Each step shows an image through uiHandler and moves
        // signalStep on; step 0 also plays the signal sound and restarts the scene, step 3 starts
        // play, and any later step hides the signal and stops the timer.
        switch (this.signalStep) {
            case 0:
                SoundManager.getInstance().playTrack("game_signal", "wav", R.raw.game_signal);
                showSignalImageOnUi(R.drawable.img_signal_02);
                this.signalStep++;
                beginRace();
                break;
            case 1:
                showSignalImageOnUi(R.drawable.img_signal_03);
                this.signalStep++;
                break;
            case 2:
                showSignalImageOnUi(R.drawable.img_signal_04);
                this.signalStep++;
                break;
            case 3:
                showSignalImageOnUi(R.drawable.img_signal_01);
                this.signalStep++;
                hideStartView();
                startCourse();
                break;
            default:
                // postHideSignal posts hideSignal, which posts once more, so the image hides after
                // two passes through the main thread's queue.
                postHideSignal();
                // Timer allows cancel from inside its own task. Clearing the field tells
                // exitToMenu that no countdown is running.
                this.signalTimer.cancel();
                this.signalTimer = null;
                break;
        }
    }

    public void stopSignal() {
        // signalTimer must be non-null here, so this works only while the countdown runs; after
        // the timer has ended or if it never started, the cancel call throws NullPointerException.
        hideSignal();
        this.signalTimer.cancel();
        this.signalTimer = null;
    }

    public void showResult(final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Alpha starts at 0, so the fade begins from clear. On success it fades to half
                // black in 2 s with the result music; on failure it fades to full black in 5 s
                // with the failure track.
                TimeTrialFragment.this.blackoutView.setAlpha(0.0f);
                float duration = 5.0f;
                if (success) {
                    duration = 2.0f;
                }

                if (!success) {
                    SoundManager.getInstance().playTrack("game_end_failed", "mp3", R.raw.game_end_failed);
                }else {
                    SoundManager.getInstance().playBgm("result", R.raw.result);
                }

                TimeTrialFragment.this.hideStallView();
                TimeTrialFragment.this.blackoutView.bringToFront();
                TimeTrialFragment.this.blackoutView.setVisibility(View.VISIBLE);
                // animate() returns the view's single ViewPropertyAnimator, so the duration,
                // target alpha and listener set here replace those from animateBlackout. The
                // animation starts by itself on the next frame.
                TimeTrialFragment.this.blackoutView.animate().setDuration((long) (1000.0f * duration));
                if (success) {
                    TimeTrialFragment.this.blackoutView.animate().alpha(0.5f);
                } else {
                    TimeTrialFragment.this.blackoutView.animate().alpha(1.0f);
                }
                // This listener stays on the animator for later blackout animations until
                // animateBlackout sets another one.
                TimeTrialFragment.this.blackoutView.animate().setListener(new AnimatorListener() {
                    public void onAnimationCancel(Animator arg0) {
                    }

                    // Both outcomes finish the game only after the fade ends, then centre their
                    // panel and raise it above the blackout: resultView on success and failedView
                    // on failure.
                    public void onAnimationEnd(Animator arg0) {
                        if (success) {
                            TimeTrialFragment.this.raceEngine.finishGame();

                            LayoutParams p = (LayoutParams) TimeTrialFragment.this.resultView.getLayoutParams();
                            p.addRule(RelativeLayout.CENTER_IN_PARENT);
                            TimeTrialFragment.this.resultView.setLayoutParams(p);
                            TimeTrialFragment.this.resultView.bringToFront();
                            TimeTrialFragment.this.resultView.setVisibility(View.VISIBLE);
                        } else {
                            TimeTrialFragment.this.raceEngine.finishGame();

                            LayoutParams p = (LayoutParams) TimeTrialFragment.this.failedView.getLayoutParams();
                            p.addRule(RelativeLayout.CENTER_IN_PARENT);
                            TimeTrialFragment.this.failedView.setLayoutParams(p);
                            TimeTrialFragment.this.failedView.bringToFront();
                            TimeTrialFragment.this.failedView.setVisibility(View.VISIBLE);
                        }
                    }

                    public void onAnimationRepeat(Animator arg0) {
                    }

                    public void onAnimationStart(Animator arg0) {
                    }
                });
            }
        });
    }

    public void showFlyingView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Stops the music and all sounds, puts a transparent blackout on top, hides the
                // stall panel and centres flyingView. Unlike showResult, there is no fade, and
                // finishGame is not called.
                SoundManager.getInstance().stopBgm();
                SoundManager.getInstance().stopAll();

                TimeTrialFragment.this.blackoutView.setAlpha(0.0f);

                TimeTrialFragment.this.blackoutView.bringToFront();
                TimeTrialFragment.this.blackoutView.setVisibility(View.VISIBLE);

                TimeTrialFragment.this.hideStallView();
                LayoutParams p = (LayoutParams) TimeTrialFragment.this.flyingView.getLayoutParams();
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                TimeTrialFragment.this.flyingView.setLayoutParams(p);
                TimeTrialFragment.this.flyingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Lets timer-thread code change the signal image through the handler created in onCreateView().
     */
    public void showSignalImageOnUi(final int imageRes) {
        this.uiHandler.post(new Runnable() {
            public void run() {
                TimeTrialFragment.this.showSignalImage(imageRes);
            }
        });
    }

    public void showSignalImage(int signalImageRes) {
        this.signalImage.setVisibility(View.VISIBLE);
        this.signalImage.setImageResource(signalImageRes);
    }

    public void postHideSignal() {
        this.uiHandler.post(new Runnable() {
            public void run() {
                TimeTrialFragment.this.hideSignal();
            }
        });
    }

    public void exitToMenu() {
        // The timer exists only during the countdown, and when it is cancelled here all sounds are
        // stopped too, so a signal sound that is still playing ends.
        if (this.signalTimer != null) {
            this.signalTimer.cancel();
            this.signalTimer = null;
            SoundManager.getInstance().stopAll();
        }
        // finishGame, stopBgm and onReady run on the scene in this order before the menu code is
        // sent, and raceEngine must be set.
        this.raceEngine.finishGame();
        SoundManager.getInstance().stopBgm();
        raceEngine.onReady();
        finishWithResult(this.menuResultCode);
    }

    @Override
    public void onPause() {
        // Pauses the scene's screen only during play; other states are left as they are.
        if (this.raceEngine != null && this.raceEngine.getStatus() == GameStatus.GAME_STATUS_PLAY) {
            this.raceEngine.screen.pause();
        }

        super.onPause();
    }

    public void resetViews() {
        // Hides every overlay panel, then fades the blackout from fully black to half over one
        // second while it is visible. When the fade ends, the blackout hides and the
        // "showViewBegin" key makes showStartView open the start panel.
        this.startView.setVisibility(View.INVISIBLE);
        this.failedView.setVisibility(View.INVISIBLE);
        this.flyingView.setVisibility(View.INVISIBLE);
        this.resultView.setVisibility(View.INVISIBLE);
        this.stallView.setVisibility(View.INVISIBLE);
        animateBlackout(1.0f, 1.0f, 0.5f, false, false, "showViewBegin");
        this.speedLimit = 60.0f;
        SoundManager.getInstance().stopBgm();
        if (RaceRecords.getInstance().gameMode == GameMode.GAME_MODE_CHIKENRACE) {
        }
    }

    /**
     * The duration is in seconds. hidden sets the initial visibility, and the view is always
     * hidden at the end.
     */
    public void animateBlackout(float startAlpha, float duration, float endAlpha, boolean hidden, boolean flashes, final String showNextScene) {
        // Each call replaces the listener on the view's shared animator, so the end action of the
        // last caller is the one that runs.
        this.blackoutView.setAlpha(startAlpha);
        this.blackoutView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        this.blackoutView.animate().setDuration((long) (1000.0f * duration));
        this.blackoutView.animate().alpha(endAlpha);
        this.blackoutView.animate().setListener(new AnimatorListener() {
            public void onAnimationCancel(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                TimeTrialFragment.this.blackoutView.setVisibility(View.INVISIBLE);
                // Only the exact key "showViewBegin" leads to the start panel; null or any other
                // text just hides the blackout.
                if (showNextScene != null && "showViewBegin".equals(showNextScene)) {
                    TimeTrialFragment.this.showStartView();
                }
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationStart(Animator arg0) {
            }
        });
        // start() begins the animation right away instead of waiting for the next frame.
        this.blackoutView.animate().start();
    }

    public void showStallView() {
        // Posted to the main looper so the engine may call it from its own thread; the panel is
        // centred before it is shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                LayoutParams p = (LayoutParams) TimeTrialFragment.this.stallView.getLayoutParams();
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                TimeTrialFragment.this.stallView.setLayoutParams(p);
                TimeTrialFragment.this.stallView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideStallView() {
        // Also posted to the main looper, so a hide called from the same thread after a show runs
        // after it, in queue order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                TimeTrialFragment.this.stallView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void hideSignal() {
        // Goes through uiHandler, so onCreateView must have run first.
        this.uiHandler.post(new Runnable() {
            public void run() {
                TimeTrialFragment.this.signalImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the gear and speed as whole numbers on the stall overlay. The speed is truncated, and
     * converted to mph when the unit label says so.
     */
    public void setStallReadout(final int gear, final float kmh) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                TimeTrialFragment.this.stallGearText.setText(String.format("%d", new Object[]{Integer.valueOf(gear)}));
                TimeTrialFragment.this.stallSpeedText.setText(String.format("%d", new Object[]{Integer.valueOf((int) (TimeTrialFragment.this.useMph ? kmh / 1.6093d : kmh))}));
            }
        });
    }

    public void onIdle() {
    }

    /**
     * These event methods only forward to the matching view method, so each keeps that method's
     * thread handling.
     */
    public void showFlyingEvent() {
        showFlyingView();
    }

    public void showStallEvent() {
        showStallView();
    }


    public void stopSignalEvent() {
        stopSignal();
    }

    public void showResultAsync(final boolean winSuccess) {
       showResult(winSuccess);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Input is unlocked and the preferences are read first: "Vibration" decides the start
        // buzz, and "Smeter" switches every speed shown by this screen to mph.
        this.inputLocked = false;
        float dens = getResources().getDisplayMetrics().density;
        this.vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        this.vibrationEnabled = sharedPreferences.getBoolean("Vibration", false);
        this.useMph = sharedPreferences.getBoolean("Smeter", false);

        // The three public fields are published to the RaceRecords singleton before any view or
        // the renderer is built; automaticClutch is true only for ClutchMode.AUTOMATIC_CLUTCH.
        RaceRecords.getInstance().carModel = this.carModel;
        RaceRecords.getInstance().course = this.gameParams;
        RaceRecords.getInstance().automaticClutch = this.clutchMode == ClutchMode.AUTOMATIC_CLUTCH;

        // Handler() binds to the looper of the calling thread, which for onCreateView is the main
        // thread.
        this.uiHandler = new Handler();
        this.rootView = inflater.inflate(R.layout.fragment_game_time_trial, container, false);
        // The GL surface is added before every overlay. RelativeLayout draws later children on
        // top, so the HUD and the panels cover the scene.
        this.glView = new GLSurfaceView(getActivity());
        this.glView.setOnTouchListener(new SceneTouchListener(this));

        RelativeLayout layout = (RelativeLayout) this.rootView.findViewById(R.id.relativeLayoutTimeTrial);
        layout.addView(this.glView);

        // The application context is stored statically on GameRenderer before the renderer is
        // constructed with this fragment.
        GameRenderer.appContext = getActivity().getApplicationContext();
        this.renderer = new GameRenderer(this);

        this.glView.setRenderer(this.renderer);

        // Sizes are in dp scaled by the screen density: at density 2.0, 80 by 52 dp becomes 160 by
        // 104 px.
        int HUD_TEXT_WIDTH = (int) (80.0f * dens);
        int HUD_TEXT_HEIGHT = (int) (52.0f * dens);

        this.timeText = new TextView(getActivity());
        LayoutParams params = (LayoutParams) this.timeText.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(HUD_TEXT_WIDTH, HUD_TEXT_HEIGHT);
        }
        params.width = HUD_TEXT_WIDTH;
        params.height = HUD_TEXT_HEIGHT;
        // Centred horizontally; the chain text and the score text are placed to the left and
        // right of this view.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A generated id is needed so the chain and score labels can anchor LEFT_OF and RIGHT_OF
        // this label.
        this.timeText.setId(View.generateViewId());
        this.timeText.setLayoutParams(params);
        this.timeText.setY(2.5f * dens);
        // The starting label is a zero time in timed modes and "free run" in free mode. It stays
        // invisible until showStartView.
        if (RaceRecords.getInstance().gameMode != GameMode.GAME_MODE_FREE) {
            this.timeText.setText("00:00.00");
        } else {
            this.timeText.setText("free run");
        }
        this.timeText.setTextColor(-15728886);
        this.timeText.setVisibility(View.INVISIBLE);
        this.timeText.setGravity(49);
        layout.addView(this.timeText);

        this.chainText = new TextView(getActivity());
        params = (LayoutParams) this.chainText.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(HUD_TEXT_WIDTH, HUD_TEXT_HEIGHT);
        }
        params.width = HUD_TEXT_WIDTH;
        params.height = HUD_TEXT_HEIGHT;
        params.addRule(RelativeLayout.LEFT_OF, this.timeText.getId());
        this.chainText.setId(View.generateViewId());
        this.chainText.setText("Chain 0");
        this.chainText.setTextColor(-15728886);
        this.chainText.setY(2.5f * dens);
        this.chainText.setVisibility(View.INVISIBLE);
        this.chainText.setGravity(49);
        layout.addView(this.chainText, params);

        this.scoreText = new TextView(getActivity());
        params = (LayoutParams) this.scoreText.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(HUD_TEXT_WIDTH, HUD_TEXT_HEIGHT);
        }
        params.width = HUD_TEXT_WIDTH;
        params.height = HUD_TEXT_HEIGHT;
        params.addRule(RelativeLayout.RIGHT_OF, this.timeText.getId());
        this.scoreText.setId(View.generateViewId());
        this.scoreText.setText("0");
        this.scoreText.setGravity(49);
        this.scoreText.setTextColor(-15728886);
        this.scoreText.setY(2.5f * dens);
        this.scoreText.setVisibility(View.INVISIBLE);
        if (this.showScoreFlag) {
            this.scoreText.setVisibility(View.VISIBLE);
        }
        layout.addView(this.scoreText, params);

        // The course-out label reuses the size variables at 120 by 60 dp and sits 40 dp down,
        // centred.
        HUD_TEXT_WIDTH = (int) (120.0f * dens);
        HUD_TEXT_HEIGHT = (int) (60.0f * dens);
        this.courseOutText = new TextView(getActivity());
        params = (LayoutParams) this.courseOutText.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(HUD_TEXT_WIDTH, HUD_TEXT_HEIGHT);
        }
        params.width = HUD_TEXT_WIDTH;
        params.height = HUD_TEXT_HEIGHT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.courseOutText.setLayoutParams(params);
        this.courseOutText.setY(40.0f * dens);
        this.courseOutText.setText("Course Out");
        this.courseOutText.setTextSize(20.0f);
        this.courseOutText.setVisibility(View.INVISIBLE);
        layout.addView(this.courseOutText);

        this.countImage = (ImageView) this.rootView.findViewById(R.id.imageViewCount);
        this.placeholderText = new TextView(getActivity());
        this.gearText = new TextView(getActivity());
        this.rpmText = new TextView(getActivity());
        this.speedText = new TextView(getActivity());
        this.unitText = new TextView(getActivity());

        // The signal image is 243 by 52 dp, centred 33 dp from the top, and hidden until
        // beginSignalSequence shows it.
        this.signalImage = new ImageView(getActivity());
        this.signalImage.setImageResource(R.drawable.img_signal_01);
        this.signalImage.setScaleType(ScaleType.FIT_CENTER);
        params = (LayoutParams) this.signalImage.getLayoutParams();
        HUD_TEXT_WIDTH = (int) (243.0f * dens);
        HUD_TEXT_HEIGHT = (int) (52.0f * dens);
        if (params == null) {
            params = new LayoutParams(HUD_TEXT_WIDTH, HUD_TEXT_HEIGHT);
        }
        params.width = HUD_TEXT_WIDTH;
        params.height = HUD_TEXT_HEIGHT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.signalImage.setLayoutParams(params);
        this.signalImage.setY(33.0f * dens);
        layout.addView(this.signalImage);
        this.signalImage.setVisibility(View.INVISIBLE);

        // Panels are inflated without a parent and added in this order: blackout, start, stall,
        // result, failed, flying. Later ones sit above earlier ones until bringToFront changes
        // that.
        this.blackoutView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_blackout, null);
        layout.addView(this.blackoutView);
        ImageButton startButton;
        ImageButton pageButton;
        // Time-trial mode uses its own start layout with an info button, and every other mode uses
        // the trace layout with no info button. Buttons are looked up from the root layout, so
        // each panel must be added before its lookup.
        if (RaceRecords.getInstance().gameMode == GameMode.GAME_MODE_TIMETRIAL) {
            this.startView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_timetrial_startbg, null);
            layout.addView(this.startView);
            this.startTitleText = (TextView) this.startView.findViewById(R.id.textViewTimeTrialStartTitle);
            this.startHighScoreText = (TextView) this.startView.findViewById(R.id.textViewStartChickenResultHighScore);
            this.startRecordTimeText = (TextView) this.startView.findViewById(R.id.textViewTimeTrialStartRecordTime);
            this.startRemainingText = (TextView) this.startView.findViewById(R.id.textViewChickenStartResultRemaining);
            this.startMachineImage = (ImageView) this.startView.findViewById(R.id.imageViewTimeTrialStartMachine);
            this.startInfoText = (TextView) this.startView.findViewById(R.id.textViewStartChickenResultHighScore);
            this.startNoteText = (TextView) this.startView.findViewById(R.id.textViewStartChickenResultHighScore);

            startButton = (ImageButton) layout.findViewById(R.id.imageButtonTimeTrialStartStart);
            pageButton = (ImageButton) layout.findViewById(R.id.imageButtonTimeTrialStartInfo);
        } else {
            this.startView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_trace_startbg, null);
            layout.addView(this.startView);
            this.startTitleText = (TextView) this.startView.findViewById(R.id.textViewTraceStartTitle);
            this.startHighScoreText = (TextView) this.startView.findViewById(R.id.textViewTraceStartScore);
            this.startRecordTimeText = (TextView) this.startView.findViewById(R.id.textViewTraceStartTime);
            this.startRemainingText = (TextView) this.startView.findViewById(R.id.textViewTraceStartComplete);
            this.startMachineImage = (ImageView) this.startView.findViewById(R.id.imageViewTraceStartMachine);
            startButton = (ImageButton) layout.findViewById(R.id.imageButtonTraceStartStart);
            pageButton = null;
        }

        if (startButton != null) {
            startButton.setOnTouchListener(new StartTap(this));
        }
        if (pageButton != null) {
            pageButton.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageButton) v).setImageResource(R.drawable.btinfo02);
                            break;
                        case MotionEvent.ACTION_UP:
                            ((ImageButton) v).setImageResource(R.drawable.btinfo01);
                            // The info button posts code 16 straight to the host, with no sound or
                            // engine change.
                            TimeTrialFragment.this.finishWithResult(16);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageButton) v).setImageResource(R.drawable.btinfo01);
                            break;
                    }
                    return true;
                }
            });
        }
        this.stallView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_enginestall, null);
        layout.addView(this.stallView);
        // The stall panel's start button resumes the scene through BeginEngineTap. Its unit label
        // is fixed at creation from the "Smeter" setting.
        ImageButton restartButton = (ImageButton) layout.findViewById(R.id.imageButtonChickenEngineStallStart);
        restartButton.setOnTouchListener(new BeginEngineTap(this));
        this.stallGearText = (TextView) layout.findViewById(R.id.textViewChickenEngineStallGear);
        this.stallSpeedText = (TextView) layout.findViewById(R.id.textViewChickenEngineStallSpeed);
        this.stallMeterText = (TextView) layout.findViewById(R.id.textViewChickenEngineStallMeter);
        this.stallMeterText.setText(getSpeedUnit());
        this.resultView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_timetrial_resultbg, null);
        layout.addView(this.resultView);
        ImageButton retryButton = (ImageButton) layout.findViewById(R.id.imageButtonTimeTrialResultAgain);
        retryButton.setOnTouchListener(new PlayAgainTap(this));
        this.resultScoreText = (TextView) layout.findViewById(R.id.textViewTimeTrialResultYourScore);
        this.resultTimeText = (TextView) layout.findViewById(R.id.textViewTimeTrialResultYourScoreTime);
        this.resultCompleteText = (TextView) layout.findViewById(R.id.textViewTimeTrialResultYourScoreComplite);
        this.resultHighScoreText = (TextView) layout.findViewById(R.id.textViewTimeTrialResultHighScore);
        this.resultHighScoreTimeText = (TextView) layout.findViewById(R.id.textViewTimeTrialResultHighScoreTime);
        this.resultHighScoreCompleteText = (TextView) layout.findViewById(R.id.textViewTimeTrialResultHighScoreComplite);
        this.newRecordImage = (ImageView) layout.findViewById(R.id.imageViewTimeTrialResultNewRecord);
        this.resultMachineImage = (ImageView) layout.findViewById(R.id.imageViewTimeTrialResultMachine);
        this.resultTitle = (TextView) layout.findViewById(R.id.textViewTimeTrialResultTitle);
        ImageButton menuButton = (ImageButton) layout.findViewById(R.id.imageButtonTimeTrialResultMenu);
        menuButton.setOnTouchListener(new MenuTap(this));
        ImageButton nextButton = (ImageButton) layout.findViewById(R.id.imageButtonTimeTrialResultNext);
        nextButton.setOnTouchListener(new AdvanceTap(this));
        this.failedView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_messagefailed, null);
        layout.addView(this.failedView);
        ImageButton failedRetry = (ImageButton) layout.findViewById(R.id.imageButtonChickenFailedStart);
        failedRetry.setOnTouchListener(new RetryTap(this));
        ImageButton failedMenu = (ImageButton) layout.findViewById(R.id.imageButtonChickenFailedMenu);
        failedMenu.setOnTouchListener(new FailedMenuTap(this));
        this.flyingView = LayoutInflater.from(getActivity()).inflate(R.layout.subview_chicken_messageflying, null);
        layout.addView(this.flyingView);
        ImageButton flyingRetry = (ImageButton) layout.findViewById(R.id.imageButtonChickenFlyingAgain);
        flyingRetry.setOnTouchListener(new FlyingRetryTap(this));
        ImageButton flyingMenu = (ImageButton) layout.findViewById(R.id.imageButtonChickenFlyingMenu);
        flyingMenu.setOnTouchListener(new FlyingMenuTap(this));
        // A fresh RaceRecords object held by this fragment, separate from the instance returned by
        // getInstance().
        this.gameSession = new RaceRecords();
        // The title follows the mode. Free mode keeps "Free Run". Practice uses the tutorial
        // string for stages 1 to 4, or an empty name for any other stage, followed by " (Record)".
        // Other modes use the course's display name followed by " (Record)". For example, practice
        // stage 2 gives the Tutorial2 string followed by " (Record)".
        String subtitle = "Free Run";
        if (RaceRecords.getInstance().gameMode == GameMode.GAME_MODE_FREE) {
        } else if (RaceRecords.getInstance().gameMode ==GameMode.GAME_MODE_PRACTICE) {
            Locale defaultLocale = Locale.getDefault();
            Locale.setDefault(Locale.JAPAN);
            subtitle = "";
            switch (RaceRecords.getInstance().stageIndex) {
                case 1:
                    subtitle = getString(R.string.Tutorial1);
                    break;
                case 2:
                    subtitle = getString(R.string.Tutorial2);
                    break;
                case 3:
                    subtitle = getString(R.string.Tutorial3);
                    break;
                case 4:
                    subtitle = getString(R.string.Tutorial4);
                    break;
            }
            Locale.setDefault(defaultLocale);
            subtitle += " (Record)";
        } else {
            // course is the gameParams copied into RaceRecords above, so it must be non-null
            // outside free and practice modes.
            subtitle = RaceRecords.getInstance().course.getDisplayName() + " (Record)";
        }
        this.startTitleText.setText(subtitle);
        this.resultTitle.setText(subtitle);
        // All panels start hidden; resetViews then begins the blackout fade that ends by showing
        // the start panel.
        this.resultView.setVisibility(View.INVISIBLE);
        this.failedView.setVisibility(View.INVISIBLE);
        this.flyingView.setVisibility(View.INVISIBLE);
        this.blackoutView.setVisibility(View.INVISIBLE);
        this.stallView.setVisibility(View.INVISIBLE);
        resetViews();
        return this.rootView;
    }
}
