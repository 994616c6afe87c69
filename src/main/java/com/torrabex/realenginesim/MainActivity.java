/*
 * Hosts every screen of the simulator as a fragment in one container and drives all navigation
 * through a single result-code switch. A screen change is requested by delivering a code through a
 * one-shot pending result, and onActivityResult then adds, removes or rebuilds tagged fragments
 * for that code. Screens are added on top of each other rather than replaced, so leaving a screen
 * means removing the fragments that sit above the one that should show. The public car, clutch and
 * course fields are shared state that the game cases copy into a game fragment just before
 * attaching it; nothing shown here sets them.
 */
package com.torrabex.realenginesim;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.vehicle.config.CarModel;

public class MainActivity extends FragmentActivity {

	/**
	 * Copied into the game fragment by cases 13 to 19; the chicken race takes only carModel and
	 * clutchMode, and a fresh free run is given a null course instead of gameParams.
	 */
	public CarModel carModel;
	public GameCourse gameParams;

	public ClutchMode clutchMode;
	/**
	 * Handed to the addon vehicle info screen as its resultCode in case 20.
	 */
	public int selectedVehicle;
	public String selectedName;

	public boolean isPaused = false;

	/**
	 * Screen most recently shown; the begin-game cases test its type to tell a restart of a
	 * running game from a first start or a return from an info overlay.
	 */
	public Fragment currentFragment = null;

	/**
	 * Cached screen instances reused across visits. After the activity is recreated they start out
	 * null while the fragment manager still holds the restored fragments, which is why each case
	 * checks by tag before adding.
	 */
	private SplashFragment splashFragment = null;
	private CautionFragment cautionFragment = null;
	private MainMenuFragment mainMenuFragment = null;
	private AboutFragment aboutFragment = null;
	private SettingFragment settingFragment = null;
	private SelectGameFragment gameMenuFragment = null;
	private ChickenRaceSelectFragment chickenVehicleFragment = null;
	private ChickenRaceFragment chickenRaceGameFragment = null;
	private ChickenRaceInfoFragment chickenRaceInfoFragment = null;
	private TimeTrialFragment timeTrialGameFragment = null;
	private TimeTrialInfoFragment timeTrialInfoFragment = null;
	private VehicleSelectFragment freeRunVehicleFragment = null;
	private SelectPracticeLevelFragment practiceLevelFragment = null;
	private TraceLevelFragment traceLevelFragment = null;
	private VehicleSelectFragment practiceVehicleFragment = null;
	private SelectTimeTrialFragment timeTrialLevelFragment = null;
	private SelectVehicleFragment traceVehicleFragment = null;
	private TimeTrialSelectFragment timeTrialVehicleFragment = null;
	private PracticeFragment practiceGameFragment = null;
	private TraceFragment traceGameFragment = null;
	private FreeRunFragment freeRunGameFragment = null;
	private AddonSoundInfoFragment addonVehicleFragment = null;
	private AddonInfoFragment addonGameFragment = null;

	// Navigates by delivering the given result code to onActivityResult
	private void sendResult(int result) {
		try {
			// Request code 0 is the only one onActivityResult handles; sending the one-shot
			// pending result delivers the given value there as resultCode.
			PendingIntent sender = MainActivity.this.createPendingResult(0,
					new Intent(), PendingIntent.FLAG_ONE_SHOT);
			try {
				sender.send(result);
			} catch (PendingIntent.CanceledException e) {
			}
		} catch (NullPointerException ne) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment removeFragment = null;
			FragmentTransaction trans;
			// Each case shows one screen under a fixed tag, adding it only when no fragment with
			// that tag is attached so a repeated code never stacks duplicates, then removes the
			// screens it supersedes.
			switch (resultCode) {
			case 0: // start
				if (splashFragment == null) {
					splashFragment = new SplashFragment();
				}
				currentFragment = splashFragment;
				if (fm.findFragmentByTag("splash") == null) {
					fm.beginTransaction().add(R.id.container, splashFragment, "splash").commit();
				}
				break;
			case 1: // caution
				if (cautionFragment == null) {
					cautionFragment = new CautionFragment();
				}
				currentFragment = cautionFragment;
				if (fm.findFragmentByTag("caution") == null) {
					fm.beginTransaction().add(R.id.container, cautionFragment, "caution")
							.commit();
				}
				// The splash is removed only after the caution screen is queued on top of it.
				removeFragment = fm.findFragmentByTag("splash");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}

				break;
			case 2: // menu
				if (mainMenuFragment == null) {
					mainMenuFragment = new MainMenuFragment();
				}
				currentFragment = mainMenuFragment;
				if (fm.findFragmentByTag("mainmenu") == null) {
					fm.beginTransaction().add(R.id.container, mainMenuFragment, "mainmenu").commit();
				}
				// Returning to the main menu clears every screen that can sit above or beside it:
				// about, settings, splash, caution and the game menu.
				removeFragment = fm.findFragmentByTag("about");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				removeFragment = fm.findFragmentByTag("setting");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				removeFragment = fm.findFragmentByTag("splash");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				removeFragment = fm.findFragmentByTag("caution");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				removeFragment = fm.findFragmentByTag("gamemenu");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				break;
			case 3: // about
				if (aboutFragment == null) {
					aboutFragment = new AboutFragment();
				}
				currentFragment = aboutFragment;
				// About and settings are laid over the menu without removing it, and case 2
				// removes them again.
				if (fm.findFragmentByTag("about") == null) {
					fm.beginTransaction().add(R.id.container, aboutFragment, "about").commit();
				}
				break;
			case 4: // settings
				if (settingFragment == null) {
					settingFragment = new SettingFragment();
				}
				currentFragment = settingFragment;
				if (fm.findFragmentByTag("setting") == null) {
					fm.beginTransaction().add(R.id.container, settingFragment, "setting")
							.commit();
				}

				break;
			case 5: // game menu
				if (gameMenuFragment == null) {
					gameMenuFragment = new SelectGameFragment();
				}
				currentFragment = gameMenuFragment;
				if (fm.findFragmentByTag("gamemenu") == null) {
					fm.beginTransaction().add(R.id.container, gameMenuFragment, "gamemenu")
							.commit();
				}

				// Coming back from the addon game info only drops that overlay and stops, leaving
				// the game menu under it untouched; otherwise every mode screen opened from the
				// game menu is cleared.
				removeFragment = fm.findFragmentByTag("addongame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					addonGameFragment = null;
					break;
				}
				removeFragment = fm.findFragmentByTag("chickenvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				removeFragment = fm.findFragmentByTag("chickenracegame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}

				removeFragment = fm.findFragmentByTag("practicelevel");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}

				removeFragment = fm.findFragmentByTag("tracelevel");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}

				removeFragment = fm.findFragmentByTag("freerunvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}

				removeFragment = fm.findFragmentByTag("timetriallevel");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}

				break;
			case 6: // chicken race

				// A finished race is removed and its field cleared so the next race is built as a
				// new fragment.
				removeFragment = fm.findFragmentByTag("chickenracegame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					chickenRaceGameFragment = null;
				}

				// When the addon vehicle info sits over the vehicle list, only that overlay is
				// removed and the list underneath stays as it was.
				removeFragment = fm.findFragmentByTag("addonvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					addonVehicleFragment = null;
					break;
				}

				if (chickenVehicleFragment == null) {
					chickenVehicleFragment = new ChickenRaceSelectFragment();
				}
				currentFragment = chickenVehicleFragment;
				if (fm.findFragmentByTag("chickenvehicle") == null) {
					fm.beginTransaction()
							.add(R.id.container, chickenVehicleFragment,
									"chickenvehicle")
							.commit();
				}
				break;
			case 7: // practice

				removeFragment = fm.findFragmentByTag("practicegame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					practiceGameFragment = null;
				}

				if (practiceLevelFragment == null) {
					practiceLevelFragment = new SelectPracticeLevelFragment();
				}
				currentFragment = practiceLevelFragment;
				// An already attached level list is refreshed with populateLevels instead of being
				// added again, so returning from a practice game reloads its levels in place.
				Fragment level = fm.findFragmentByTag("practicelevel");
				if (level == null) {
					fm.beginTransaction()
							.add(R.id.container, practiceLevelFragment,
									"practicelevel")
							.commit();
				} else {
					((SelectPracticeLevelFragment) level).populateLevels();
				}
				break;
			case 8: // trace

				if (traceLevelFragment == null) {
					traceLevelFragment = new TraceLevelFragment();
				}
				currentFragment = traceLevelFragment;
				// Same refresh-or-add rule as practice, using populateRecords; the trace vehicle
				// list opened from this screen is then removed.
				Fragment traceLevel = fm.findFragmentByTag("tracelevel");
				if (traceLevel == null) {
					fm.beginTransaction()
							.add(R.id.container, traceLevelFragment, "tracelevel")
							.commit();
				} else {
					((TraceLevelFragment) traceLevel).populateRecords();
				}

				removeFragment = fm.findFragmentByTag("tracevehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				break;
			case 9: // free run

				removeFragment = fm.findFragmentByTag("freerungame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					freeRunGameFragment = null;
				}

				removeFragment = fm.findFragmentByTag("addonvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					addonVehicleFragment = null;
					// currentFragment goes back to the cached vehicle list, the screen left
					// visible once the overlay is gone; cases 11 and 12 do the same for their own
					// lists.
					currentFragment = freeRunVehicleFragment;
					break;
				}

				if (freeRunVehicleFragment == null) {
					// The field is declared as VehicleSelectFragment, so the free run list is held
					// through that type.
					freeRunVehicleFragment = new FreeRunSelectFragment();
				}
				currentFragment = freeRunVehicleFragment;
				if (fm.findFragmentByTag("freerunvehicle") == null) {
					fm.beginTransaction()
							.add(R.id.container, freeRunVehicleFragment,
									"freerunvehicle")
							.commit();
				}
				break;
			case 10: // time trial

				if (timeTrialLevelFragment == null) {
					timeTrialLevelFragment = new SelectTimeTrialFragment();
				}
				currentFragment = timeTrialLevelFragment;
				// Refreshed with populateTimeTrials when already attached; the time trial vehicle
				// list opened from it is then removed.
				Fragment timeTrialLevel = fm.findFragmentByTag("timetriallevel");
				if (timeTrialLevel == null) {
					fm.beginTransaction()
							.add(R.id.container, timeTrialLevelFragment,
									"timetriallevel")
							.commit();
				} else {
					((SelectTimeTrialFragment) timeTrialLevel).populateTimeTrials();
				}

				removeFragment = fm.findFragmentByTag("timetrialvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
				}
				break;
			case 11: // trace

				removeFragment = fm.findFragmentByTag("tracegame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					traceGameFragment = null;
				}

				removeFragment = fm.findFragmentByTag("addonvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					addonVehicleFragment = null;
					currentFragment = traceVehicleFragment;
					break;
				}

				if (traceVehicleFragment == null) {
					traceVehicleFragment = new SelectVehicleFragment();
				}
				currentFragment = traceVehicleFragment;
				if (fm.findFragmentByTag("tracevehicle") == null) {
					fm.beginTransaction()
							.add(R.id.container, traceVehicleFragment,
									"tracevehicle")
							.commit();
				}

				break;
			case 12: // time trial

				removeFragment = fm.findFragmentByTag("timetrialgame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					timeTrialGameFragment = null;
				}

				removeFragment = fm.findFragmentByTag("addonvehicle");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					addonVehicleFragment = null;
					currentFragment = timeTrialVehicleFragment;
					break;
				}

				if (timeTrialVehicleFragment == null) {
					timeTrialVehicleFragment = new TimeTrialSelectFragment();
				}
				currentFragment = timeTrialVehicleFragment;
				if (fm.findFragmentByTag("timetrialvehicle") == null) {
					fm.beginTransaction()
							.add(R.id.container, timeTrialVehicleFragment,
									"timetrialvehicle")
							.commit();
				}

				break;
			case 13: // begin chicken race

				// When the race is the current screen, code 13 means restart: the old fragment is
				// swapped for a new one in a single transaction, so race state starts over instead
				// of being reused.
				if (currentFragment instanceof ChickenRaceFragment) {
					trans = fm.beginTransaction();
					removeFragment = fm.findFragmentByTag("chickenracegame");
					if (removeFragment != null) {
						trans.remove(removeFragment);
						chickenRaceGameFragment = new ChickenRaceFragment();
						chickenRaceGameFragment.carModel = carModel;
						chickenRaceGameFragment.clutchMode = clutchMode;
						currentFragment = chickenRaceGameFragment;
						trans.add(R.id.container,
										chickenRaceGameFragment, "chickenracegame");
						trans.commit();

						break;
					}
				}

				// Example: code 14 lays the info screen over the race and makes it current; a
				// following code 13 fails the instanceof test, finds this tag, removes only the
				// overlay and points currentFragment back at the untouched race.
				removeFragment = fm.findFragmentByTag("chickenraceinfogame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					chickenRaceInfoFragment = null;
					currentFragment = chickenRaceGameFragment;
					break;
				}

				// First start: the cached or new race receives the current vehicle and clutch mode
				// just before it is attached.
				if (chickenRaceGameFragment == null) {
					chickenRaceGameFragment = new ChickenRaceFragment();
				}
				chickenRaceGameFragment.carModel = carModel;
				chickenRaceGameFragment.clutchMode = clutchMode;
				currentFragment = chickenRaceGameFragment;
				// A race still attached under the tag, as after a recreation, is replaced in the same
				// transaction, so two race screens never stack.
				removeFragment = fm.findFragmentByTag("chickenracegame");
				trans = fm.beginTransaction();
				if (removeFragment != null) {
					trans.remove(removeFragment);
				}
				trans.add(R.id.container,
								chickenRaceGameFragment, "chickenracegame")
						.commit();
				break;
			case 14: // show info for cr
				// The info screen is added over the running race rather than replacing it, which
				// is what lets code 13 resume that race.
				if (chickenRaceInfoFragment == null) {
					chickenRaceInfoFragment = new ChickenRaceInfoFragment();
				}
				currentFragment = chickenRaceInfoFragment;
				if (fm.findFragmentByTag("chickenraceinfogame") == null) {
					fm.beginTransaction()
							.add(R.id.container, chickenRaceInfoFragment,
									"chickenraceinfogame")
							.commit();
				}
				break;
			case 15: // begin time trial

				// Same restart, resume and start order as the chicken race, with gameParams also
				// passed to the time trial.
				if (currentFragment instanceof TimeTrialFragment) {
					trans = fm.beginTransaction();
					removeFragment = fm.findFragmentByTag("timetrialgame");
					if (removeFragment != null) {
						trans.remove(removeFragment);
						timeTrialGameFragment = new TimeTrialFragment();
						timeTrialGameFragment.carModel = carModel;
						timeTrialGameFragment.clutchMode = clutchMode;
						timeTrialGameFragment.gameParams = gameParams;
						currentFragment = timeTrialGameFragment;
						trans.add(R.id.container,
										timeTrialGameFragment, "timetrialgame");
						trans.commit();

						break;
					}
				}

				removeFragment = fm.findFragmentByTag("timetrialinfogame");
				if (removeFragment != null) {
					fm.beginTransaction().remove(removeFragment).commit();
					timeTrialInfoFragment = null;
					currentFragment = timeTrialGameFragment;
					break;
				}

				if (timeTrialGameFragment == null) {
					timeTrialGameFragment = new TimeTrialFragment();
				}
				timeTrialGameFragment.carModel = carModel;
				timeTrialGameFragment.clutchMode = clutchMode;
				timeTrialGameFragment.gameParams = gameParams;
				currentFragment = timeTrialGameFragment;
				removeFragment = fm.findFragmentByTag("timetrialgame");
				trans = fm.beginTransaction();
				if (removeFragment != null) {
					trans.remove(removeFragment);
				}
				trans.add(R.id.container,
								timeTrialGameFragment, "timetrialgame")
						.commit();
				break;
			case 16: // show info for tt
				if (timeTrialInfoFragment == null) {
					timeTrialInfoFragment = new TimeTrialInfoFragment();
				}
				currentFragment = timeTrialInfoFragment;
				if (fm.findFragmentByTag("timetrialinfogame") == null) {
					fm.beginTransaction()
							.add(R.id.container, timeTrialInfoFragment,
									"timetrialinfogame")
							.commit();
				}
				break;
			case 17: // begin practice

				// Practice has no info overlay, so code 17 either restarts a running practice or
				// starts one; started is reset to false on both paths before the fragment is
				// attached.
				if (currentFragment instanceof PracticeFragment) {
					trans = fm.beginTransaction();
					removeFragment = fm.findFragmentByTag("practicegame");
					if (removeFragment != null) {
						trans.remove(removeFragment);
						practiceGameFragment = new PracticeFragment();
						practiceGameFragment.carModel = carModel;
						practiceGameFragment.clutchMode = clutchMode;
						practiceGameFragment.gameParams = gameParams;
						practiceGameFragment.started = false;
						currentFragment = practiceGameFragment;
						trans.add(R.id.container,
										practiceGameFragment, "practicegame");
						trans.commit();
						break;
					}
				}

				if (practiceGameFragment == null) {
					practiceGameFragment = new PracticeFragment();
				}
				practiceGameFragment.carModel = carModel;
				practiceGameFragment.clutchMode = clutchMode;
				practiceGameFragment.gameParams = gameParams;
				practiceGameFragment.started = false;
				currentFragment = practiceGameFragment;
				removeFragment = fm.findFragmentByTag("practicegame");
				trans = fm.beginTransaction();
				if (removeFragment != null) {
					trans.remove(removeFragment);
				}
				trans.add(R.id.container,
								practiceGameFragment, "practicegame")
						.commit();
				break;
			case 18: // begin trace

				// Trace follows the practice pattern under its own tag.
				if (currentFragment instanceof TraceFragment) {
					trans = fm.beginTransaction();
					removeFragment = fm.findFragmentByTag("tracegame");
					if (removeFragment != null) {
						trans.remove(removeFragment);
						traceGameFragment = new TraceFragment();
						traceGameFragment.carModel = carModel;
						traceGameFragment.clutchMode = clutchMode;
						traceGameFragment.gameParams = gameParams;
						traceGameFragment.started = false;
						currentFragment = traceGameFragment;
						trans.add(R.id.container,
										traceGameFragment, "tracegame");
						trans.commit();
						break;
					}
				}

				if (traceGameFragment == null) {
					traceGameFragment = new TraceFragment();
				}
				traceGameFragment.carModel = carModel;
				traceGameFragment.clutchMode = clutchMode;
				traceGameFragment.gameParams = gameParams;
				traceGameFragment.started = false;
				currentFragment = traceGameFragment;
				removeFragment = fm.findFragmentByTag("tracegame");
				trans = fm.beginTransaction();
				if (removeFragment != null) {
					trans.remove(removeFragment);
				}
				trans.add(R.id.container,
								traceGameFragment, "tracegame")
						.commit();

				break;
			case 19: // freerun

				if (currentFragment instanceof FreeRunFragment) {
					trans = fm.beginTransaction();
					removeFragment = fm.findFragmentByTag("freerungame");
					if (removeFragment != null) {
						trans.remove(removeFragment);
						freeRunGameFragment = new FreeRunFragment();
						freeRunGameFragment.carModel = carModel;
						freeRunGameFragment.clutchMode = clutchMode;
						freeRunGameFragment.gameParams = gameParams;
						freeRunGameFragment.started = false;
						currentFragment = freeRunGameFragment;
						trans.add(R.id.container,
										freeRunGameFragment, "freerungame");
						trans.commit();
						break;
					}
				}
				if (freeRunGameFragment == null) {
					freeRunGameFragment = new FreeRunFragment();
				}
				freeRunGameFragment.carModel = carModel;
				freeRunGameFragment.clutchMode = clutchMode;
				// A fresh free run is attached with no course.
				freeRunGameFragment.gameParams = null;
				freeRunGameFragment.started = false;
				currentFragment = freeRunGameFragment;
				removeFragment = fm.findFragmentByTag("freerungame");
				trans = fm.beginTransaction();
				if (removeFragment != null) {
					trans.remove(removeFragment);
				}
				trans.add(R.id.container,
								freeRunGameFragment, "freerungame")
						.commit();
				break;
			case 20: // show addon vehicle info
				if (addonVehicleFragment == null) {
					addonVehicleFragment = new AddonSoundInfoFragment();
				}
				// The selected vehicle index is written before the overlay is shown, including on
				// a reused instance.
				addonVehicleFragment.resultCode = selectedVehicle;
				currentFragment = addonVehicleFragment;
				if (fm.findFragmentByTag("addonvehicle") == null) {
					fm.beginTransaction()
							.add(R.id.container, addonVehicleFragment,
									"addonvehicle")
							.commit();
				}
				break;
			case 21: // show addon game info
				// Addon game info overlays the game menu; case 5 removes it again.
				if (addonGameFragment == null) {
					addonGameFragment = new AddonInfoFragment();
				}
				currentFragment = addonGameFragment;
				if (fm.findFragmentByTag("addongame") == null) {
					fm.beginTransaction()
							.add(R.id.container, addonGameFragment, "addongame")
							.commit();
				}
				break;

			// Any other code changes nothing.
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only a fresh start posts the splash code; after recreation the fragment manager restores
		// the attached screens itself, so the splash is not shown again.
		if (savedInstanceState == null) {
			sendResult(0);
		}

		// onStart reads preferences through this context, and it always runs after onCreate, so
		// the value is set in time.
		SimUtils.appContext = getApplicationContext();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without action; other items fall through to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Volumes are reapplied from the default shared preferences each time the activity starts,
		// falling back to 50 when a key has never been stored.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SimUtils.appContext);
		SoundManager.getInstance().setBgmVolume(
				sharedPreferences.getInt("BgmVolume", 50));
		SoundManager.getInstance().setGlobalVolume(
				sharedPreferences.getInt("SeVolume", 50));

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
