/*
 * Sets up TimeTrialFragment for trace mode. It stores trace mode on the RaceRecords instance,
 * chooses result codes 11 and 18, and logs view creation before the parent builds the view.
 */
package com.torrabex.realenginesim;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.realenginesim.audio.RaceRecords;

public class TraceFragment extends TimeTrialFragment {	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_TRACE;
		
		menuResultCode = 11;
		retryResultCode = 18;
				
		Log.i("Res", "GameTraceFragment onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
} // TraceFragment
