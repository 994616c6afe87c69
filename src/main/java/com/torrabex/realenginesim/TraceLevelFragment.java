/*
 * Trace course list. On creation it puts RaceRecords in trace mode and builds fourteen rows: a
 * Beginner header, four short courses, an Expert header and eight circuits, each course row filled
 * from its stored best record. It then slides the screen in from the right. Tapping a row stores
 * the matching GameCourse on MainActivity, sets RaceRecords' mode and stage indexes from the row
 * position, and sends result 11. The back button slides the screen out and sends 5. The navigating
 * flag blocks double taps, and musicPlaying decides whether onPause stops the select music.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.GameMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TraceLevelFragment extends android.support.v4.app.Fragment
{
    /**
     * Rows behind the list adapter; a row's position in this list decides modeIndex and stageIndex
     * when it is tapped.
     */
    List<LevelItem> records;
    
    View rootView;

    /**
     * True while this fragment has started the select music. finishWithResult clears it, so
     * pausing after a result has been sent does not call stopBgm.
     */
    boolean musicPlaying = false;
    
    /**
     * Sends resultCode to the host activity through a one-shot PendingIntent from
     * createPendingResult with request code 0. A CanceledException is swallowed, in which case
     * nothing is delivered.
     */
    private void finishWithResult(int resultCode)
    {
    	musicPlaying = false;
        // Prepare data intent
        Intent data = new Intent();
        PendingIntent intent ;

        intent = getActivity().createPendingResult(0, data, PendingIntent.FLAG_ONE_SHOT);
        // Send the result code back to the activity
        try
		{
			intent.send(resultCode);
		}
		catch (PendingIntent.CanceledException e)
		{
		}
    }
    
    public void populateRecords()
    {
		records.clear();
		
		records.add(new LevelItem("Beginner","","","",""));
		
		// The last two arguments are the mode and race index loaded from RaceRecords. They match
		// the indexes onItemClick derives from the row position.
		addRecord(records, GameCourse.TRACE_SHORT_A,2,1);
		addRecord(records, GameCourse.TRACE_SHORT_B,2,2);
		addRecord(records, GameCourse.TRACE_SHORT_C,2,3);
		addRecord(records, GameCourse.TRACE_SHORT_D,2,4);

		records.add(new LevelItem("Expert","","","",""));
		
		// Expert rows start at position 6, so position minus 5 gives 1 for Suzuka through 8 for
		// Valencia, matching the race indexes passed here.
		addRecord(records, GameCourse.TRACE_SUZUKA,3,1);
		addRecord(records, GameCourse.TRACE_MONACO,3,2);
		addRecord(records, GameCourse.TRACE_ABUDHABI,3,3);
		addRecord(records, GameCourse.TRACE_HOCKENHEIM,3,4);
		addRecord(records, GameCourse.TRACE_MONZA,3,5);
		addRecord(records, GameCourse.TRACE_INTERLAGOS,3,6);
		addRecord(records, GameCourse.TRACE_SILVERSTONE,3,7);
		addRecord(records, GameCourse.TRACE_VALENCIA,3,8);
		
		LevelListAdapter levelListAdapter = new LevelListAdapter(getActivity(), records);
		final CustomListView listViewRecord = (CustomListView) rootView.findViewById(R.id.listViewRecord);
        listViewRecord.setAdapter(levelListAdapter);
    }

    public void slideIn()
    {
		// Animates the view in from 1920 px to the right to its resting place. isPaused is
		// cleared only when the animation ends.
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

    private boolean navigating = false;
        
    /**
     * The three animate() calls configure the same ViewPropertyAnimator of rootView, so the slide
     * to 1920 px, the 300 ms duration and the listener all apply to one animation.
     */
    public void playTapAndExit()
    {
        SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);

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
				// The result is sent only after the slide-out finishes, so the screen is fully off
				// to the right first.
				finishWithResult(5);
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
        rootView = inflater.inflate(R.layout.fragment_select_level_practice, container, false);

        navigating = false;

        // header
        TextView textViewSelectLevelName = (TextView) rootView.findViewById(R.id.textViewSelectLevelName);
        textViewSelectLevelName.setText("Trace");

        ImageButton imageButtonSelectLevelBack = (ImageButton) rootView.findViewById(R.id.imageButtonSelectLevelBack);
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
                    if (!navigating)
                    {
                        navigating = true;
                        playTapAndExit();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ImageButton) v).setImageResource(R.drawable.btback01);
                    break;
                }
                return true;
            }
        });

        // record list
        final CustomListView listViewRecord = (CustomListView) rootView.findViewById(R.id.listViewRecord);
        
        // Trace mode, zeroed indexes and the full record load are set up before populateRecords,
        // whose addRecord calls then load single stages.
        RaceRecords.getInstance().gameMode = GameMode.GAME_MODE_TRACE;
        RaceRecords.getInstance().modeIndex = 0;
        RaceRecords.getInstance().stageIndex = 0;
        RaceRecords.getInstance().loadRecords();
        
        records = new ArrayList<LevelItem>();
        populateRecords();

        listViewRecord.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Blocks a second tap while one is handled; the flag is cleared again once the
                // result is sent.
                if (!navigating)
                {
                    navigating = true;
                    // The row title is the course display name, which fromTraceName turns back
                    // into a GameCourse.
                    String trackName = (String) ((TextView) view.findViewById(R.id.textViewListTitle)).getText();
                    
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    mainActivity.gameParams = GameCourse.fromTraceName(trackName);

                    // the first five rows belong to the beginner section
                    if (position < 5)
                    {
                        // Positions 0 to 4 cover the Beginner header and the four short courses.
                        // For example, TRACE_SHORT_C at position 3 gets modeIndex 2 and stageIndex
                        // 3. The header rows at positions 0 and 5 also reach this code and get
                        // stageIndex 0.
                        RaceRecords.getInstance().modeIndex = 2;
                        RaceRecords.getInstance().stageIndex = position;
                    }
                    else
                    {
                        RaceRecords.getInstance().modeIndex = 3;
                        RaceRecords.getInstance().stageIndex = position - 5;
                    }
                    
                    SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);

                    finishWithResult(11);
                    
                    navigating = false;
                }
            }
        });
        
        slideIn();
        
        return rootView;
    }

    /**
     * Loads one stage's record into the RaceRecords singleton and appends a row built from it. If
     * the stored car is CAR_MODEL_NOTHING, the row shows placeholders for car, time, completion
     * and score instead.
     */
    public void addRecord(List<LevelItem> records, GameCourse trackName, int modeIndex, int raceIndex)
    {
        RaceRecords.getInstance().loadStage(modeIndex, raceIndex);
        if (RaceRecords.getInstance().selectedCar == CarModel.CAR_MODEL_NOTHING)
        {
        	records.add(new LevelItem(trackName.getDisplayName(), "-", "--:--.--",
                "-%", "     -"));
        }
        else
        {
        	// format the numbers with the Japanese locale, then restore the previous one
        	Locale l = Locale.getDefault();
        	// String.format without a Locale argument uses the default locale. %.1f rounds
        	// completion to one decimal, so 87.24 is shown as 87.2%.
        	Locale.setDefault(Locale.JAPAN);
        		
            records.add(new LevelItem(trackName.getDisplayName(), 
                    RaceRecords.getInstance().getCarName(RaceRecords.getInstance().selectedCar),
                    RaceRecords.getInstance().bestTime, 
                    String.format("%.1f", RaceRecords.getInstance().completion) + "%",
                    String.format("%d", RaceRecords.getInstance().bestScore)
                    ));
            
        	Locale.setDefault(l);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        if (((MainActivity) getActivity()).currentFragment instanceof TraceLevelFragment)
        {
	        musicPlaying = true;
	        
	        navigating = false;
	        
	        SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // The music is stopped only if onResume started it and no result has been sent since.
        if (musicPlaying)
        {
        	SoundManager.getInstance().stopBgm();
        }
    }
}
