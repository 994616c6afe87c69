/*
 * Shows the chicken race info screen and closes it when its close button is released. onCreateView
 * inflates the layout into rootView and installs a touch listener that swaps the button between
 * its pressed and normal images and calls dismiss on release. dismiss plays the tap sound and
 * fades rootView out over 300 ms. Only when that fade ends does it send result code 13 to the host
 * activity through finishWithResult.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torrabex.realenginesim.audio.SoundManager;

public class ChickenRaceInfoFragment extends Fragment {
	/**
	 * Set by onCreateView; dismiss animates it, so onCreateView must have run before dismiss is
	 * called.
	 */
	View rootView;
	
	/**
	 * The result goes back through a one-shot pending result on the host activity; a cancelled
	 * PendingIntent is ignored, so no result is delivered. A fade that ends after the screen was
	 * removed, as a second tap's does, sends nothing.
	 */
	private void finishWithResult(int resultCode) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent();
		PendingIntent pendingIntent = getActivity().createPendingResult(0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try {
			pendingIntent.send(resultCode);
		} catch (PendingIntent.CanceledException e) {
		}
	}
	
	public void dismiss() {
		// Play tap sound
		SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
		
		// animate() returns the same animator for this view each time, so these calls build one
		// fade: alpha, duration and listener are set, then start() runs it.
		rootView.animate().alpha(0.0f);
		rootView.animate().setDuration(300);
		rootView.animate().setListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator arg0) {}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Code 13 marks this screen's close; the time trial info screen sends 15 through
				// the same path.
				finishWithResult(13);		
			}
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		rootView.animate().start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_game_info_view_chicken_race, container, false);
		
		ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.imageButtonGameInfoChickenRaceClose);
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Masking drops the pointer index bits, so the action type compares correctly even
				// for multi-touch events.
				switch(event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) view).setImageResource(R.drawable.bt_close_02);
					break;
				// A cancelled gesture only restores the normal image and leaves the screen open;
				// only a release dismisses.
				case MotionEvent.ACTION_CANCEL:
					((ImageButton) view).setImageResource(R.drawable.bt_close_01);
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton) view).setImageResource(R.drawable.bt_close_01);
					dismiss();
					break;
				default:
					break;
				}
				// Returning true for every event, ACTION_DOWN included, keeps the later events of
				// the gesture, such as ACTION_UP, coming to this listener.
				return true;
			}
		});
		
		return rootView;
	}
}
