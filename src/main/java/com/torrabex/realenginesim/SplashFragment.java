package com.torrabex.realenginesim;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start screen of a fresh launch. Two seconds after it is created it fades out over one second
 * and then sends result 1, which brings up the caution screen.
 */
public class SplashFragment extends android.support.v4.app.Fragment {

    View rootView;

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Fades to alpha 0 over 1000 ms.
            rootView.animate().alpha(0).setDuration(1000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Sent from the end action, so it follows the full fade.
                    finishWithResult(1);
                }
            });
        }
    };

    private void finishWithResult(int result) {
        try {
            PendingIntent pendingIntent = getActivity().createPendingResult(0, new Intent(),
                    PendingIntent.FLAG_ONE_SHOT);
            pendingIntent.send(result);
        } catch(PendingIntent.CanceledException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        // new Handler() binds to this thread's Looper, the UI thread here, so the fade starts
        // there after 2000 ms.
        new Handler().postDelayed(fadeRunnable, 2000);
        return rootView;
    }
}
