/*
 * Chicken-race version of the vehicle picker. It reuses the base screen and relabels its header.
 * When a car and clutch mode are picked, it stores them on MainActivity and sends result code 13
 * to the activity.
 */
package com.torrabex.realenginesim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;

public class ChickenRaceSelectFragment extends VehicleSelectFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        ((TextView) rootView.findViewById(R.id.textViewSelectVehicleName)).setText("Chicken Race");
        resultCode = 6;

        return rootView;
    }

    @Override
    protected void startGame(CarModel selectedModel, ClutchMode clutchMode)
    {
        // Both choices are set on the shared MainActivity before the result is sent, so they are
        // already in place when the result is delivered.
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.carModel = selectedModel;
    	mainActivity.clutchMode = clutchMode;
        finishWithResult(13);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // super.onResume has already cleared the base dialog guard. This block runs only when this
        // fragment is the activity's current one, so a hidden instance does not restart the select
        // music.
        if (((MainActivity) getActivity()).currentFragment instanceof ChickenRaceSelectFragment)
        {
            vehicleChosen = true;
            SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }
}
