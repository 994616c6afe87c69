/*
 * Shows a screen whose back button, when released, plays a tap sound and reports result 2 to the
 * hosting activity through a one-shot pending result. Subclasses swap the layout and the button by
 * setting layoutResId and backButtonId before calling onCreateView. They reach the inflated view
 * through rootView.
 */
package com.torrabex.realenginesim;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torrabex.realenginesim.audio.SoundManager;

/**
 * About screen, opened from the main menu with result 3. Its back button sends 2, which closes it
 * and shows the menu again. The settings screen extends it with its own layout and back button.
 */
public class AboutFragment extends android.support.v4.app.Fragment {

    View rootView;
    private boolean navigating = false;
    int layoutResId = R.layout.fragment_about;
    int backButtonId = R.id.imageButtonAboutBack;

    private void finishWithResult(int result) {
        try {
            // createPendingResult routes the sent code back to the activity's onActivityResult
            // with request code 0. If the intent was cancelled, nothing is delivered.
            PendingIntent pendingIntent = getActivity().createPendingResult(0, new Intent(),
                    PendingIntent.FLAG_ONE_SHOT);
            pendingIntent.send(result);
        } catch(PendingIntent.CanceledException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutResId, container, false);
        // Reset for every new view, so a recreated screen's button works again.
        navigating = false;

        ImageButton back = (ImageButton) rootView.findViewById(backButtonId);
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits that multi-touch actions carry before
                // the comparison.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton) v).setImageResource(R.drawable.btback02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton) v).setImageResource(R.drawable.btback01);
                        // Only the first release sends the result.
                        if (!navigating) {
                            navigating = true;
                            SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
                            finishWithResult(2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton) v).setImageResource(R.drawable.btback01);
                        break;
                }
                // Consuming every event, DOWN included, is what keeps UP and CANCEL coming to this
                // listener.
                return true;
            }
        });
        return rootView;
    }
}
