/*
 * Shows the time trial info screen and closes it when its close button is released. onCreateView
 * inflates the layout into rootView and installs a touch listener that shows the pressed image
 * while the button is held; on release it restores the normal image and calls dismiss. dismiss
 * plays the tap sound and fades rootView to transparent over 300 ms. The end of that fade sends
 * result code 15 to the host activity through finishWithResult.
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

public class TimeTrialInfoFragment extends Fragment {
	/**
	 * Holds the inflated layout; dismiss animates it, so onCreateView must have run before dismiss
	 * is called.
	 */
	View rootView; 
	
	/**
	 * Hands the result to the host activity through a one-shot pending result; a cancelled send is
	 * silently ignored. A fade that ends after the screen was removed, as a second tap's does,
	 * sends nothing.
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
		
		// Each animate() call returns the view's same animator, so these calls set up one fade
		// together before start() launches it.
		rootView.animate().alpha(0.0f);
		rootView.animate().setDuration(300);
		rootView.animate().setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Code 15 marks this screen's close; the chicken race info screen sends 13 through
				// the same path.
				finishWithResult(15);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		rootView.animate().start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_game_info_view_time_trial, container, false);
		
		ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.imageButtonGameInfoTimeTrialClose);
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// ACTION_MASK strips the pointer index, so only the action type is compared.
				switch(event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) view).setImageResource(R.drawable.bt_close_02);
					break;
				// A cancelled gesture restores the normal image without dismissing.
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
				// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture,
				// including ACTION_UP, delivered here.
				return true;
			}
		});
		
		return rootView;
	}
}
