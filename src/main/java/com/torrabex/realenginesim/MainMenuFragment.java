/*
 * Main menu screen with three image buttons. Each button shows a pressed image on touch-down and
 * restores it on release or cancel. On release it stops the menu music, plays a tap sound and
 * sends a result code to the host activity. The navigating flag lets only the first release
 * through, so repeated taps send one result; it is cleared when the view is created and when the
 * menu resumes as the current fragment. Menu music starts in onResume and stops in onPause, in
 * both cases only when MainActivity reports this menu as current.
 */
package com.torrabex.realenginesim;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torrabex.realenginesim.audio.SoundManager;

public class MainMenuFragment extends android.support.v4.app.Fragment
{    
    View rootView;
    
    /**
     * Set by the first button release and checked by all three buttons, so only one of them can
     * send a result until onResume or onCreateView clears it.
     */
    private boolean navigating = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_select_menu, container, false);
        
        navigating = false;

        ImageButton imageButtonAbout = (ImageButton) rootView.findViewById(R.id.imageButtonAbout);
        imageButtonAbout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Masking removes the pointer-index bits before the action is compared with the
                // plain DOWN, UP and CANCEL values.
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton) view).setImageResource(R.drawable.btabout02);
                        break;
                    // UP is delivered to the view that received DOWN, so releasing anywhere after
                    // pressing this button takes this path.
                    case MotionEvent.ACTION_UP:
                        ((ImageButton) view).setImageResource(R.drawable.btabout01);
                        if (!navigating)
                        {
                            navigating = true;
                            SoundManager.getInstance().stopBgm();
                            SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
                            // Result code 3 goes to the activity through finishWithResult; the
                            // engine-sim and setting buttons send 5 and 4 instead.
                            finishWithResult(3);
                        }
                        
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton) view).setImageResource(R.drawable.btabout01);
                        break;
                }
                // Returning true consumes every event, so after DOWN this button keeps receiving
                // the rest of the gesture.
                return true;
            }
        });
                
        ImageButton imageButtonEngineSim = (ImageButton) rootView.findViewById(R.id.imageButtonEngineSim);
        imageButtonEngineSim.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setImageResource(R.drawable.btenginesim02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) view).setImageResource(R.drawable.btenginesim01);
                    if (!navigating)
                    {
                        navigating = true;
                        SoundManager.getInstance().stopBgm();
                        SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
                        finishWithResult(5);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) view).setImageResource(R.drawable.btenginesim01);
                    break;
                }
                return true;
            }
        });

        ImageButton imageButtonSetting = (ImageButton) rootView.findViewById(R.id.imageButtonSetting);
        imageButtonSetting.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setImageResource(R.drawable.btsetting02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) view).setImageResource(R.drawable.btsetting01);
                    if (!navigating)
                    {
                        navigating = true;
                        SoundManager.getInstance().stopBgm();
                        SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
                        finishWithResult(4);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) view).setImageResource(R.drawable.btsetting01);
                    break;
                }
                return true;
            }
        });

        return rootView;
    }
    
    /**
     * Builds a one-shot PendingIntent with Activity.createPendingResult and request code 0, then
     * sends it with resultCode as its result code, which the activity receives in
     * onActivityResult. If the PendingIntent was cancelled, CanceledException is caught and
     * ignored, so no result arrives.
     */
    protected void finishWithResult(int resultCode)
    {
        // Prepare data intent
        Intent data = new Intent();
        // Send the result code back to the activity
        PendingIntent intent = getActivity().createPendingResult(0, data, PendingIntent.FLAG_ONE_SHOT);
        try
        {
            intent.send(resultCode);
        }
        catch (PendingIntent.CanceledException e)
        {
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        // Runs each time the menu starts and sets SoundManager's soundEnabled flag to false.
        SoundManager.getInstance().soundEnabled = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The currentFragment check limits music changes to times when this menu is the fragment
        // the activity treats as active.
        if (((MainActivity) getActivity()).currentFragment instanceof MainMenuFragment)
        {
        	SoundManager.getInstance().playBgm("menu", R.raw.menu);  
        	// Clearing the flag here makes the buttons respond again when the user returns to the
        	// menu.
        	navigating = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (((MainActivity) getActivity()).currentFragment instanceof MainMenuFragment)
        {
            SoundManager.getInstance().stopBgm();
        }
    }
}
