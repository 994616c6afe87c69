/*
 * Sets up TimeTrialFragment for free run. It marks the RaceRecords instance as free mode with no
 * course, picks result codes 9 and 19, and turns off showChain and showScoreFlag before the parent
 * builds the view.
 */
package com.torrabex.realenginesim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.realenginesim.audio.RaceRecords;

public class FreeRunFragment extends TimeTrialFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_FREE;
		// Free run has no course, so a course set earlier is cleared.
		RaceRecords.getInstance().course = null;
		menuResultCode = 9;
		retryResultCode = 19;
		
		showChain = false;
		showScoreFlag = false;
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
} // FreeRunFragment
