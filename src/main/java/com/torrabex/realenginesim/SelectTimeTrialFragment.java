/*
 * Shows the time-trial course list, reusing the practice level layout with its heading text
 * replaced by "Time Trial". On creation it sets RaceRecords to time-trial mode, loads the records
 * and fills the list with an "Expert" heading plus eight course rows taken from stages 1 to 8 of
 * mode 3. These rows use the time-trial row layout. Tapping a course stores its course parameters
 * and stage, then sends result code 12 at once; back slides the screen out and sends 5.
 * isTransitioning decides in onPause whether the select music stops.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.GameMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectTimeTrialFragment extends android.support.v4.app.Fragment {

	View rootView;
	boolean isTransitioning = false;
	List<LevelItem> trials;

	/**
	 * Clears isTransitioning so onPause keeps the music. It then sends the code as the result code
	 * of a one-shot pending result with request code 0, ignoring cancellation.
	 */
	private void returnWithCode(int code) {
		isTransitioning = false;

		Intent i = new Intent();
		PendingIntent pintent = getActivity()
				.createPendingResult(0, i, PendingIntent.FLAG_ONE_SHOT);
		try {
			pintent.send(code);
		} catch (PendingIntent.CanceledException e) {
			// The Intent could not be sent
		}
	}

	/**
	 * After the heading at position 0, each course sits at the position equal to its stage index.
	 * For example, TIMETRIAL_MONZA is stage 5 at position 5, which the click handler stores as
	 * stageIndex.
	 */
	public void populateTimeTrials() {
		trials.clear();
		trials.add(new LevelItem("Expert", "", "", "", ""));
		addTrialRow(trials, GameCourse.TIMETRIAL_SUZUKA, 3, 1);
		addTrialRow(trials, GameCourse.TIMETRIAL_MONACO, 3, 2);
		addTrialRow(trials, GameCourse.TIMETRIAL_ABUDHABI, 3, 3);
		addTrialRow(trials, GameCourse.TIMETRIAL_HOCKENHEIM, 3, 4);
		addTrialRow(trials, GameCourse.TIMETRIAL_MONZA, 3, 5);
		addTrialRow(trials, GameCourse.TIMETRIAL_INTERLAGOS, 3, 6);
		addTrialRow(trials, GameCourse.TIMETRIAL_SILVERSTONE, 3, 7);
		addTrialRow(trials, GameCourse.TIMETRIAL_VALENCIA, 3, 8);
		CustomListView listViewRecord = (CustomListView) rootView
				.findViewById(R.id.listViewRecord);
		// Passes the time-trial row layout; the adapter fills completion and score only if that
		// layout has views with those ids.
		listViewRecord.setAdapter(new LevelListAdapter(getActivity(), trials,
				R.layout.list_row_select_level_time_trial));
	}

	/**
	 * Moves the view in from 1920 px over 300 ms and clears MainActivity.isPaused when done.
	 * isTransitioning is not touched here; onResume sets it.
	 */
	public void slideIn() {
		ObjectAnimator moveIn = ObjectAnimator.ofFloat(rootView,
				"translationX", 1920f, 0f);
		moveIn.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				((MainActivity) getActivity()).isPaused = false;
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		moveIn.setDuration(300);
		moveIn.start();
	}

	public void slideOut() {
		SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
		rootView.animate().translationX(1920f);
		rootView.animate().setDuration(300);
		rootView.animate().setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				returnWithCode(5);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}

		});
		rootView.animate().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the practice level layout; only its heading text is changed below.
		rootView = inflater.inflate(R.layout.fragment_select_level_practice,
				container, false);

		TextView textViewSelectLevelName = (TextView) rootView
				.findViewById(R.id.textViewSelectLevelName);
		textViewSelectLevelName.setText("Time Trial");

		ImageButton back = (ImageButton) rootView
				.findViewById(R.id.imageButtonSelectLevelBack);
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) v).setImageResource(R.drawable.btback02);
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton) v).setImageResource(R.drawable.btback01);
					slideOut();
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageButton) v).setImageResource(R.drawable.btback01);
					break;
				}
				return true;
			}
		});

		CustomListView listViewRecord = (CustomListView) rootView
				.findViewById(R.id.listViewRecord);

		// Sets the mode and resets both indexes before loadRecords, so the records match
		// time-trial mode.
		RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_TIMETRIAL;
		RaceRecords.getInstance().modeIndex = 0;
		RaceRecords.getInstance().stageIndex = 0;
		RaceRecords.getInstance().loadRecords();

		trials = new ArrayList<LevelItem>();
		this.populateTimeTrials();
		listViewRecord
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						TextView textViewListTitle = (TextView) view
								.findViewById(R.id.textViewListTitle);
						String name = (String) textViewListTitle.getText();

						((MainActivity) getActivity()).gameParams = GameCourse
								.fromTimeTrialName(name);
						// Mode 3 and stageIndex = position match the loadStage(3, stage) used to
						// build the tapped row.
						RaceRecords.getInstance().modeIndex = 3;
						RaceRecords.getInstance().stageIndex = position;
						
						// Row taps skip the slide-out, so the tap sound plays here before code 12
						// is sent.
						SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
						
						returnWithCode(12);
					}
				});

		this.slideIn();

		return rootView;
	}

	/**
	 * The row title is the course's display name, and the record fields are read from RaceRecords
	 * right after loadStage. The Japanese default locale is set only around the record formatting,
	 * so the completion uses a "." decimal point: 87.5 becomes "87.5%". The previous default is
	 * restored afterward.
	 */
	public void addTrialRow(List<LevelItem> levels, GameCourse game,
			int modeIndex, int stageIndex) {
		RaceRecords.getInstance().loadStage(modeIndex, stageIndex);
		if (RaceRecords.getInstance().selectedCar == CarModel.CAR_MODEL_NOTHING) {
			levels.add(new LevelItem(game.getDisplayName(), "-", "--:--.--", "-%", "     -"));
		} else {
			Locale current = Locale.getDefault();
			Locale.setDefault(Locale.JAPAN);

			levels.add(new LevelItem(game.getDisplayName(), RaceRecords.getInstance()
					.getCarName(RaceRecords.getInstance().selectedCar),
					RaceRecords.getInstance().bestTime, String.format("%.1f",
							RaceRecords.getInstance().completion)
							+ "%", String.format("%d",
							RaceRecords.getInstance().bestScore)));
			Locale.setDefault(current);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity ma = ((MainActivity) getActivity());
		// Takes effect only while this class is the activity's current fragment; it marks the
		// music as owned and restarts it.
		if (ma.currentFragment instanceof SelectTimeTrialFragment) {
			isTransitioning = true;
			SoundManager.getInstance().playBgm("select", R.raw.select);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (isTransitioning) {
			SoundManager.getInstance().stopBgm();
		}
	}
}
