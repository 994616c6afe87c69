/*
 * Shows the mode-selection screen, which slides in from the right when its view is created. Each
 * button reports the user's choice to the hosting activity as a result code through
 * returnWithCode: 2 for back, sent once the slide-out ends, and 7, 8 and 9 for the practice, trace
 * and free-run buttons. isSelecting lets only the first accepted release act, so a second tap
 * cannot send another code; onResume clears it again. isTransitioning is set when the screen
 * resumes as the activity's current fragment and is cleared just before a code is sent, so onPause
 * stops the select music only when the screen is left without a code.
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
import android.widget.ImageButton;

import com.torrabex.realenginesim.audio.SoundManager;

public class SelectGameFragment extends android.support.v4.app.Fragment {

	View rootView;
	/**
	 * True while this screen owns the select music; onPause stops the music only while this is
	 * set.
	 */
	boolean isTransitioning = false;
	/**
	 * Set by the first accepted button release; it blocks every later release until onResume
	 * resets it.
	 */
	private boolean isSelecting = false;

	/**
	 * Clears isTransitioning before sending, so the onPause() that follows leaves the background music
	 * playing. The code arrives as the result code of a one-shot pending result with request code
	 * 0. If sending fails, the failure is dropped and the screen stays where it is.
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
	 * Sets isTransitioning, then moves the view from 1920 px right of its place to 0 over 300 ms.
	 * When the move ends, MainActivity.isPaused is cleared.
	 */
	public void slideIn() {
		isTransitioning = true;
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

	/**
	 * Plays the tap sound and slides the view back out to 1920 px. Code 2 is sent only from
	 * onAnimationEnd, so the activity hears of the back press once the screen is off view.
	 */
	public void slideOut() {
		SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
		// Each animate() call returns the view's single ViewPropertyAnimator, so these calls
		// configure one animation.
		rootView.animate().translationX(1920f);
		rootView.animate().setDuration(300);
		rootView.animate().setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				returnWithCode(2);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		rootView.animate().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_game, container,
				false);

		isSelecting = false;

		ImageButton back = (ImageButton) rootView
				.findViewById(R.id.imageButtonSelectGameBack);
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The mask strips the pointer-index bits. Only DOWN, UP and CANCEL change
				// anything, and returning true consumes every event, so the button keeps the whole
				// gesture.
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

		ImageButton practice = (ImageButton) rootView
				.findViewById(R.id.imageButtonPractice);
		// The practice, trace and free-run buttons share one pattern: the image swaps on touch,
		// and the first accepted UP plays the tap sound and sends its code at once, with no
		// slide-out.
		practice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) v)
							.setImageResource(R.drawable.bt_practice_touch);
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton) v)
							.setImageResource(R.drawable.bt_practice_normal);
					if (!isSelecting) {
						isSelecting = true;
						SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
						returnWithCode(7);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageButton) v)
							.setImageResource(R.drawable.bt_practice_normal);
					break;
				}
				return true;
			}
		});

		ImageButton trace = (ImageButton) rootView
				.findViewById(R.id.imageButtonTrace);
		trace.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) v).setImageResource(R.drawable.bt_trace_touch);
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton) v).setImageResource(R.drawable.bt_trace_normal);
					if (!isSelecting) {
						isSelecting = true;
						SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
						returnWithCode(8);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageButton) v).setImageResource(R.drawable.bt_trace_normal);
					break;
				}
				return true;
			}
		});
		
		ImageButton freerun = (ImageButton) rootView
				.findViewById(R.id.imageButtonFreeRun);
		freerun.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) v).setImageResource(R.drawable.bt_freerun_touch);
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton) v).setImageResource(R.drawable.bt_freerun_normal);
					if (!isSelecting) {
						isSelecting = true;
						SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
						returnWithCode(9);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageButton) v).setImageResource(R.drawable.bt_freerun_normal);
					break;
				}
				return true;
			}
		});		
		
		// Started before the view is returned, so the screen first appears 1920 px to the right
		// and then moves into place.
		slideIn();
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity ma = ((MainActivity) getActivity());
		// Takes effect only while the activity's current fragment is of this class. It re-arms the
		// buttons and restarts the select music after the screen comes back.
		if (ma.currentFragment instanceof SelectGameFragment) {
			isTransitioning = true;
			isSelecting = false;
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
