/*
 * Free-run version of the vehicle picker. It relabels the shared screen, and on a car and clutch
 * choice it stores both on MainActivity and sends result code 19.
 */
package com.torrabex.realenginesim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;

public class FreeRunSelectFragment extends VehicleSelectFragment
{
	/**
	 * This flag is separate from the base class's private dialogShowing, so setting it here does
	 * not change the clutch-dialog guard there.
	 */
	private boolean dialogShowing = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        ((TextView) rootView.findViewById(R.id.textViewSelectVehicleName)).setText("Free Run");
        resultCode = 9;

        this.dialogShowing = false;        
        return rootView;
    }

    
    @Override
    protected void startGame(CarModel selectedModel, ClutchMode clutchMode)
    {
    	MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.carModel = selectedModel;
        mainActivity.clutchMode = clutchMode;
        finishWithResult(19);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs only while this fragment is the activity's current one: it marks a vehicle as
        // chosen and restarts the select music.
        if (((MainActivity) getActivity()).currentFragment instanceof FreeRunSelectFragment)
        {
            vehicleChosen = true;
            this.dialogShowing = false;        
            SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }
}
