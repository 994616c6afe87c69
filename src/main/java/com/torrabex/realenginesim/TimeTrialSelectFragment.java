/*
 * Time-trial version of the vehicle picker. Its header shows the course held in
 * MainActivity.gameParams, and its back button sends 10 instead of the base 5. Choosing a car and
 * clutch mode stores them, switches RaceRecords to time-trial mode and sends result code 15.
 */
package com.torrabex.realenginesim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.GameMode;

public class TimeTrialSelectFragment extends VehicleSelectFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        TextView textView = (TextView) rootView.findViewById(R.id.textViewSelectVehicleName);
        // The header text is set only if the layout contains that TextView.
        if (textView != null)
            textView.setText("Time Trial :" + ((MainActivity) getActivity()).gameParams.getDisplayName());

        backResultCode = 10;
        resultCode = 12;

        return rootView;
    }
 
    @Override
    protected void startGame(CarModel selectedModel, ClutchMode clutchMode)
    {
        MainActivity mainActivity = ((MainActivity) getActivity());
    	mainActivity.carModel = selectedModel;
    	mainActivity.clutchMode = clutchMode;
        // Replaces any game mode RaceRecords held before, such as the trace mode set by
        // TraceLevelFragment.
        RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_TIMETRIAL;

        finishWithResult(15);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (((MainActivity) getActivity()).currentFragment instanceof TimeTrialSelectFragment)
        {
            vehicleChosen = true;
            SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }
}
