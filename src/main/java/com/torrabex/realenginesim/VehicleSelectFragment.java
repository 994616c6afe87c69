/*
 * Base vehicle picker screen. It slides in from the right, offers four car buttons and a back
 * button, and relies on subclasses to act on the choice through startGame. A car tap opens a
 * clutch-mode dialog: picking manual or automatic calls startGame and pauses the music, while
 * Cancel or dismissing the dialog re-enables the buttons. One dialogShowing flag guards both the
 * dialog and the back button, so only one of them can run at a time; onCreateView and onResume
 * clear it. The back button slides the screen out and then sends backResultCode to the activity.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;

public class VehicleSelectFragment extends android.support.v4.app.Fragment
{
    View rootView;
    float density;

    /**
     * Cleared when a result is sent; subclasses set it again in onResume.
     */
    boolean vehicleChosen = false;
    /**
     * Shared guard for the clutch dialog and the back button. After a manual or automatic choice
     * it stays true until onResume or onCreateView resets it, so extra taps in the meantime do
     * nothing.
     */
    private boolean dialogShowing = false;
    /**
     * Sent by slideOut when the back button is used. Subclasses may change it in onCreateView;
     * TimeTrialSelectFragment sets 10.
     */
    int backResultCode = 5;
    int resultCode = 5;
    
    private void setState(int state)
    {
    }

    /**
     * Empty here; subclasses override it to store the chosen car and clutch mode and send their
     * own result code.
     */
    protected void startGame(CarModel selectedModel, ClutchMode clutchMode)
	{
	}

	private void showClutchDialog(final CarModel selectedModel)
    {
        if (!dialogShowing)
        {
            dialogShowing = true;

            // Each item's index is the which value received in onClick: 0 manual, 1 automatic, 2
            // Cancel.
            final String[] items = { "Manual Clutch", "Automatic Clutch", "Cancel" };

            // The dialog uses the hosting activity as its context, so a car tap needs the fragment
            // to be attached.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Select Clutch Mode").setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    switch(which)
                    {
                    case 0:
                        startGame(selectedModel, ClutchMode.MANUAL_CLUTCH);
                        SoundManager.getInstance().pauseBgm();
                        break;
                    case 1:
                        startGame(selectedModel, ClutchMode.AUTOMATIC_CLUTCH);
                        SoundManager.getInstance().pauseBgm();
                        break;
                    case 2:
                        // Choosing the Cancel item closes the dialog without firing
                        // OnCancelListener, so the flag is reset here as well.
                        dialogShowing = false;
                        break;
                    default:
                        break;
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Runs when the dialog is cancelled by back or by a touch outside it, which
                    // re-enables the car and back buttons.
                    dialogShowing = false;
                }
            }).show();
        }
    }
	
    /**
     * Animates translationX from 1920 to 0 px over 300 ms and clears MainActivity.isPaused only
     * once the animation ends.
     */
    public void slideIn()
    {
		ObjectAnimator slideIn = ObjectAnimator.ofFloat(rootView, "translationX", 1920f, 0f);

		slideIn.addListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
			}
			
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			public void onAnimationEnd(Animator animation)
			{
				((MainActivity) getActivity()).isPaused = false;
			}
			
			public void onAnimationCancel(Animator animation)
			{
			}
		});
		slideIn.setDuration(300);
		slideIn.start();
    }

    public void slideOut()
    {
        // The tap sound plays at once, while the result waits for the animation to end.
        SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);

		// All three calls configure rootView's single ViewPropertyAnimator, so one 300 ms slide to
		// 1920 px carries the listener that sends backResultCode when it ends.
		rootView.animate().translationX(1920f);
		rootView.animate().setDuration(300);
		rootView.animate().setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
			}
			
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			public void onAnimationEnd(Animator animation)
			{
				finishWithResult(backResultCode);
			}
			
			public void onAnimationCancel(Animator animation)
			{
			}
		});

		rootView.animate().start();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_select_vehicle, container, false);
        density = getResources().getDisplayMetrics().density;
        
        dialogShowing = false;
        
        // The back button follows the same touch pattern as the car buttons: pressed image on
        // DOWN, normal image on UP or CANCEL, and action only on UP.
        ImageButton imageButtonSelectLevelBack = (ImageButton) rootView.findViewById(R.id.imageButtonSelectVehicleBack);
        imageButtonSelectLevelBack.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) v).setImageResource(R.drawable.btback02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) v).setImageResource(R.drawable.btback01);
                    // This uses the dialog's flag, so the back slide cannot start while a clutch
                    // dialog is open, and a second back tap during the slide is ignored.
                    if (!dialogShowing)
                    {
                        dialogShowing = true;
                        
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
        
        // Consuming every touch on the root keeps taps on empty areas of this screen from reaching
        // views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        
        CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) rootView.findViewById(R.id.horizontalScrollViewVehicle);
        scrollView.setOnCustomHorizontalScrollViewListener(new CustomHorizontalScrollView.ScrollListener()
        {
            @Override
            public void onScrolled(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy)
            {
            }
        });
        
        ImageButton imageButtonMini = (ImageButton) rootView.findViewById(R.id.imageButtonMini);
        imageButtonMini.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton) view).setImageResource(R.drawable.btselect02);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageButton) view).setImageResource(R.drawable.btselect01);
                        // Each car button passes its CarModel constant to showClutchDialog on
                        // release; the other three buttons do the same with YZFR1, F430 and F1.
                        showClutchDialog(CarModel.CAR_MODEL_MINI);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton) view).setImageResource(R.drawable.btselect01);
                        break;
                }
                return true;
            }
        });

        ImageButton imageButtonYzr = (ImageButton) rootView.findViewById(R.id.imageButtonYzr);
        imageButtonYzr.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setImageResource(R.drawable.btselect02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) view).setImageResource(R.drawable.btselect01);
                    showClutchDialog(CarModel.CAR_MODEL_YZFR1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) view).setImageResource(R.drawable.btselect01);
                    break;
                }
                return true;
            }
        });

        ImageButton imageButtonF430 = (ImageButton) rootView.findViewById(R.id.imageButtonF430);
        imageButtonF430.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setImageResource(R.drawable.btselect02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) view).setImageResource(R.drawable.btselect01);
                    showClutchDialog(CarModel.CAR_MODEL_F430);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) view).setImageResource(R.drawable.btselect01);
                    break;
                }
                return true;
            }
        });

        ImageButton imageButtonF1 = (ImageButton) rootView.findViewById(R.id.imageButtonF1);
        imageButtonF1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override 
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setImageResource(R.drawable.btselect02);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) view).setImageResource(R.drawable.btselect01);
                    showClutchDialog(CarModel.CAR_MODEL_F1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) view).setImageResource(R.drawable.btselect01);
                    break;
                }
                return true;
            }
        });
        
        rootView.setOnTouchListener(new View.OnTouchListener()
        {   
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
                
        // The slide-in starts as soon as the view is created, before the view is returned.
        slideIn();
        return rootView;
    }
    
    /**
     * Clears vehicleChosen, then delivers resultCode to the activity as the result of a one-shot
     * PendingIntent from createPendingResult with request code 0. A cancelled PendingIntent is
     * ignored.
     */
    protected void finishWithResult(int resultCode)
    {
		vehicleChosen = false;
        // Prepare data intent
        Intent data = new Intent();
        PendingIntent intent = getActivity().createPendingResult(0, data, PendingIntent.FLAG_ONE_SHOT);
        try
        {
            // Send the result code back to the activity
            intent.send(resultCode);
        }
        catch (PendingIntent.CanceledException e)
        {
        }
    }
    
    private final Runnable scrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            HorizontalScrollView hsv = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollViewVehicle);
            int maxx = hsv.getWidth() + hsv.getMaxScrollAmount();
            int currentx = hsv.getScrollX();
            int deltaInMax = hsv.getMaxScrollAmount() - currentx;
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // instanceof also matches each subclass, so this reset runs for the chicken-race, free-run
        // and time-trial pickers when they are current.
        if (((MainActivity) getActivity()).currentFragment instanceof VehicleSelectFragment)
        {
        	setState(0);
        	// Re-enables the car and back buttons when the user returns to this screen, since a
        	// clutch-mode choice leaves the flag set.
        	dialogShowing = false;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
		setState(4);
        // The music is stopped only when the activity's current fragment is a vehicle picker of
        // any kind.
        if (((MainActivity) getActivity()).currentFragment instanceof VehicleSelectFragment)
        {
            SoundManager.getInstance().stopBgm();
        }
    }
}
