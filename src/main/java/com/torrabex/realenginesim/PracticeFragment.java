/*
 * Sets up TimeTrialFragment for practice. It stores practice mode on the RaceRecords instance and
 * chooses result codes 7 and 17 before the parent builds the view; the current course is left as
 * it is.
 */
package com.torrabex.realenginesim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.realenginesim.audio.RaceRecords;

public class PracticeFragment extends TimeTrialFragment {	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_PRACTICE;
		
		menuResultCode = 7;
		retryResultCode = 17;
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
} // PracticeFragment
