package com.torrabex.realenginesim;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Caution screen that closes two seconds after onStart() runs, or sooner on the first touch, and then
 * sends result 2.
 */
public class CautionFragment extends android.support.v4.app.Fragment {

    View rootView;
    private boolean touched = false;
    private boolean timerStarted = false;

    /**
     * Fades the view to transparent over one second and sends the result when the fade ends.
     */
    private void fadeOutAndClose() {

        rootView.animate().alpha(0);
        rootView.animate().setDuration(1000);
        rootView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishWithResult(2);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rootView.animate().start();
    }

    // Closes the caution screen automatically unless a touch already did
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // A touch clears the flag, so the delayed close does nothing if the screen is already
            // closing.
            if(timerStarted) {
                touched = true;
                fadeOutAndClose();
            }
        }
    };

    private void finishWithResult(int result) {
        try {
            Intent intent = new Intent();
            PendingIntent pendingIntent = getActivity().createPendingResult(0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            pendingIntent.send(result);
        } catch(PendingIntent.CanceledException e) {

        } catch(NullPointerException nullPointerException) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_caution, container, false);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the first touch closes the screen, unless the timer already did; later
                // touches are ignored.
                if(!touched) {
                    touched = true;
                    timerStarted = false;
                    fadeOutAndClose();
                }
                // Returns false, so the view gets no further events from this gesture after the
                // down.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        // The timer is posted only once, so a repeated onStart() does not schedule a second close.
        if (timerStarted) {
            super.onStart();
        } else {
            timerStarted = true;
            Handler handler = new Handler();
            handler.postDelayed(fadeRunnable, 2000);
            super.onStart();
        }
    }
}
