/*
 * Shows the practice level list. On creation it sets RaceRecords to practice mode, loads the
 * records and fills the list with a "Practice" heading plus four tutorial rows, each built from
 * the stored record of stage 1 to 4 in mode 1. Tapping a row stores the chosen course, the car and
 * the stage in MainActivity and RaceRecords, then asks for a clutch mode in a dialog. Picking a
 * clutch mode sends result code 17 to the activity, while back slides the screen out and sends 5.
 * isSelecting blocks further taps from the first tap until the dialog closes or the screen
 * resumes.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class SelectPracticeLevelFragment extends android.support.v4.app.Fragment {

	View rootView;
	boolean isTransitioning = false;
	private boolean isSelecting = false;
	List<LevelItem> levels;

	/**
	 * Offers three choices whose indexes reach onClick as which. Choices 0 and 1 set the clutch
	 * mode, reset the game mode to practice and send code 17. Choice 2, Cancel, matches no case
	 * and only releases isSelecting.
	 */
	private void showClutchDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					((MainActivity) getActivity()).clutchMode = ClutchMode.MANUAL_CLUTCH;
					RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_PRACTICE;
					returnWithCode(17);
					break;

				case 1:
					((MainActivity) getActivity()).clutchMode = ClutchMode.AUTOMATIC_CLUTCH;
					RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_PRACTICE;
					returnWithCode(17);
					break;

				}

				// Reached after any choice, so the list can be tapped again once the dialog
				// closes.
				isSelecting = false;
			}
		};

		// Set up choices
		String[] items = new String[3];
		items[0] = "Manual Clutch";
		items[1] = "Automatic Clutch";
		items[2] = "Cancel";

		// Show Alert to the user
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Select Clutch Mode").setItems(items,
				dialogClickListener);
		
		// Dismissing the dialog with back or an outside touch does not call onClick, so this
		// listener must release isSelecting instead.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isSelecting = false;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setListVisibility(int visible) {
		CustomListView listViewRecord = (CustomListView) rootView
				.findViewById(R.id.listViewRecord);
		listViewRecord.setVisibility(visible);
	}

	/**
	 * Clears isTransitioning first so that the following onPause leaves the music playing. It then
	 * sends the code as the result code of a one-shot pending result with request code 0. If
	 * sending is cancelled, the exception is swallowed and the screen stays.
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
	 * Clearing first keeps repeated calls from stacking rows. The heading takes position 0, so
	 * stages 1 to 4 land at positions 1 to 4, the same numbers the click handler stores as
	 * stageIndex. A new adapter is set on each call.
	 */
	public void populateLevels() {
		levels.clear();
		levels.add(new LevelItem("Practice", "", "", "", ""));
		addLevelRow(levels, GameCourse.PRACTICE_ACCEL, 1, 1);
		addLevelRow(levels, GameCourse.PRACTICE_SHIFT, 1, 2);
		addLevelRow(levels, GameCourse.PRACTICE_HIGHSPEED, 1, 3);
		addLevelRow(levels, GameCourse.PRACTICE_STOP, 1, 4);
		CustomListView listViewRecord = (CustomListView) rootView
				.findViewById(R.id.listViewRecord);
		listViewRecord.setAdapter(new LevelListAdapter(getActivity(), levels));
	}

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
		rootView = inflater.inflate(R.layout.fragment_select_level_practice,
				container, false);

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
					if (!isSelecting) {
						isSelecting = true;
						slideOut();
					}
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

		levels = new ArrayList<LevelItem>();
		// The mode is set and both indexes are reset before loadRecords, so records are loaded for
		// practice mode.
		RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_PRACTICE;
		RaceRecords.getInstance().modeIndex = 0;
		RaceRecords.getInstance().stageIndex = 0;
		RaceRecords.getInstance().loadRecords();
		this.populateLevels();

		listViewRecord
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isSelecting) {
							isSelecting = true;
							TextView textViewListTitle = (TextView) view
									.findViewById(R.id.textViewListTitle);
							String name = (String) textViewListTitle.getText();

							((MainActivity) getActivity()).selectedName = name;
							((MainActivity) getActivity()).gameParams = GameCourse
									.fromDisplayName(((MainActivity) getActivity()).selectedName);
							((MainActivity) getActivity()).carModel = CarModel.CAR_MODEL_MINI;
							// Mode 1 and stageIndex = position match the loadStage(1, stage) used
							// to build the row; for example, the row at position 3 was built from
							// stage 3.
							RaceRecords.getInstance().modeIndex = 1;
							RaceRecords.getInstance().stageIndex = position;
							Log.i("Res", "position = " + position);
	
							showClutchDialog();
						}

	
					}
				});

		this.slideIn();

		return rootView;
	}

	public void addLevelRow(List<LevelItem> levels, GameCourse game,
			int modeIndex, int stageIndex) {
		// Reads selectedCar, bestTime, completion and bestScore from RaceRecords right after
		// loading this mode and stage.
		RaceRecords.getInstance().loadStage(modeIndex, stageIndex);
		Locale current = Locale.getDefault();
		// The default locale is switched only around the title lookup. It is restored before the
		// completion value is formatted, so that number follows the device's default locale.
		Locale.setDefault(Locale.JAPAN);
		String title = "";
		// A stage outside 1 to 4 leaves the title empty.
		switch (stageIndex) {
		case 1:
			title = getString(R.string.Tutorial1);
			break;
		case 2:
			title = getString(R.string.Tutorial2);
			break;
		case 3:
			title = getString(R.string.Tutorial3);
			break;
		case 4:
			title = getString(R.string.Tutorial4);
			break;
		}
		Locale.setDefault(current);

		// A stage with no stored car shows placeholder text in every column.
		if (RaceRecords.getInstance().selectedCar == CarModel.CAR_MODEL_NOTHING) {
			levels.add(new LevelItem(title, "-", "--:--.--", "-%", "     -"));
		} else {
			levels.add(new LevelItem(title, RaceRecords.getInstance()
					.getCarName(RaceRecords.getInstance().selectedCar),
					RaceRecords.getInstance().bestTime, String.format("%.1f",
							RaceRecords.getInstance().completion)
							+ "%", String.format("%d",
							RaceRecords.getInstance().bestScore)));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity ma = ((MainActivity) getActivity());
		// Takes effect only while this class is the activity's current fragment. It re-arms taps,
		// restarts the select music and shows the list that onPause hid.
		if (ma.currentFragment instanceof SelectPracticeLevelFragment) {
			isTransitioning = true;
			isSelecting = false;
			SoundManager.getInstance().playBgm("select", R.raw.select);
			setListVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the list whenever the fragment pauses. onResume() shows it again only when this fragment
		// is the current one.
		setListVisibility(View.INVISIBLE);

		if (isTransitioning) {
			SoundManager.getInstance().stopBgm();
		}
	}
}
