package com.torrabex.realenginesim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;

/**
 * Vehicle picker for trace. The header shows the course chosen in the trace list; a confirmed
 * choice is reported with result 18, and back with 8, which returns to that list.
 */
public class SelectVehicleFragment extends VehicleSelectFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates rootView, so the header lookup must come after this call.
        super.onCreateView(inflater, container, savedInstanceState);

        ((TextView) rootView.findViewById(R.id.textViewSelectVehicleName)).setText("Trace :" + ((MainActivity) getActivity()).gameParams.getDisplayName());
        // Set after the base class's onCreateView has returned, so these values apply to later
        // taps.
        backResultCode = 8;
        resultCode = 11;

        return rootView;
    }

    @Override
    protected void startGame(CarModel selectedModel, ClutchMode clutchMode)
    {
        MainActivity mainActivity = ((MainActivity) getActivity());
        // The car and clutch are stored on the activity before result 18 is sent.
        mainActivity.carModel = selectedModel;
        mainActivity.clutchMode = clutchMode;
        finishWithResult(18);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // vehicleChosen is set and the music started only when this picker is the activity's
        // current fragment.
        if (((MainActivity) getActivity()).currentFragment instanceof SelectVehicleFragment)
        {
            vehicleChosen = true;
            SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }
}
