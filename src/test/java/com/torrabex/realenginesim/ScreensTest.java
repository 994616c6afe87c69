/*
 * Drives MainActivity under Robolectric from launch through each menu, picker and game screen,
 * checking by fragment tag that the expected screen is attached and is the activity's
 * currentFragment. Main-looper time moves only when pass or the device lets it, so splash delays,
 * slide-outs and start panels complete only once a test lets the clock run. The helpers chain in
 * order: toMenu and toGameMenu reach a starting screen, course and drive walk a picker into a
 * game, and menu, info and back leave it again. The media player is faked and the audio and
 * records singletons are cleared before each test.
 */
package com.torrabex.realenginesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.SoundManager;
import com.torrabex.realenginesim.audio.SoundPlayer;
import com.torrabex.realenginesim.model.GameMode;
import com.torrabex.vehicle.config.CarModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each screen job through MainActivity, as the app joins it: taps, list and dialog items, and the
 * result codes the store flow sends, with the back buttons landing where MainActivity says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
public class ScreensTest {

	/**
	 * Rebuilt by launch in each test; the helpers read its currentFragment, carModel, clutchMode
	 * and gameParams directly.
	 */
	private MainActivity activity;
	/**
	 * Built over the current activity in launch; every tap, list item, dialog item and result code
	 * a test sends goes through it.
	 */
	private Device device;

	@Before
	public void setUp() {
		// Every data source reports a 1000 ms track with no preparation delay, so a track's length
		// is known and playback needs no wait.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Nulling the static instances keeps SoundManager and RaceRecords state from an earlier
		// test out of this one.
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
		ReflectionHelpers.setStaticField(RaceRecords.class, "instance", null);
	}

	private void launch() {
		// setup() takes the activity through create, start and resume to visible, so its first
		// screen is already attached when launch returns.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		device = new Device(activity);
	}

	/**
	 * Runs every main-looper task due within the next millis of simulated time; anything scheduled
	 * later stays queued, so each wait must cover the screen's own delay.
	 */
	private void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** From the launch, past the splash and the caution, to the main menu. */
	private void toMenu() {
		launch();
		// 6500 ms is the splash's 3500 plus the caution's 3000, the two steps the start test takes
		// one at a time.
		pass(6500);
		assertShown("mainmenu", MainMenuFragment.class);
	}

	/**
	 * The engine-sim button on the main menu opens the game menu, where each game-mode test below
	 * begins.
	 */
	private void toGameMenu() {
		toMenu();
		device.tap("imageButtonEngineSim");
		assertShown("gamemenu", SelectGameFragment.class);
	}

	/** The screen under that tag is attached and is the activity's current one. */
	private void assertShown(String tag, Class<? extends Fragment> type) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		assertTrue(type.isInstance(fragment));
		// Identity with currentFragment fails when the tagged screen is still attached but the
		// activity's current screen has moved elsewhere.
		assertSame(fragment, activity.currentFragment);
	}

	/**
	 * Passes only when no fragment under the tag is left in the manager, so a screen that is
	 * merely hidden fails.
	 */
	private void assertGone(String tag) {
		assertNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
	}

	/** The back button slides its screen out, then the activity shows the one below. */
	private void back(String button, String gone, String tag, Class<? extends Fragment> type) {
		device.tap(button);
		// 400 ms covers the slide-out; the old screen is checked gone before the one below is
		// checked current.
		pass(400);
		assertGone(gone);
		assertShown(tag, type);
	}

	/** A course row opens its vehicle picker, whose back returns to the list; the row opens it again. */
	private void course(int row, String picker, Class<? extends Fragment> type, String title, String list,
			Class<? extends Fragment> listType) {
		device.item(row);
		assertShown(picker, type);
		assertEquals(title, text("textViewSelectVehicleName"));
		back("imageButtonSelectVehicleBack", picker, list, listType);
		// The second open leaves the picker showing, so drive can follow straight after.
		device.item(row);
	}

	/** A car, then a clutch mode in the picker's dialog, start the game, whose start panel shows. */
	private void drive(String car, int clutch, String game, Class<? extends Fragment> type) {
		device.tap(car);
		device.item(clutch);
		assertShown(game, type);
		// 2500 ms lets the game screen bring up its start panel before a test reads it.
		pass(2500);
	}

	/** The game screen sends its menu code, as its menu buttons do, and the screen below shows. */
	private void menu(String game, String tag, Class<? extends Fragment> type) throws Exception {
		// The cast requires the current game screen to be a TimeTrialFragment or a subclass, so
		// the practice, trace and free-run screens sent here must be one too.
		device.code(((TimeTrialFragment) activity.currentFragment).menuResultCode);
		assertGone(game);
		assertShown(tag, type);
	}

	/** The start panel's info button opens the info screen; its close, tapped twice, returns to the race. */
	private void info(String button, String tag, Class<? extends Fragment> type, String close, String game)
			throws Exception {
		// Kept so the race after the info screen can be shown to be the same instance, not a
		// rebuilt one.
		Fragment race = activity.currentFragment;
		device.tap(button);
		assertShown(tag, type);
		// Tapped twice as it fades: the second fade ends after the screen is gone.
		View closing = device.find(close);
		for (int tap = 0; tap < 2; tap++) {
			device.touch(closing, MotionEvent.ACTION_DOWN, 1, 1);
			device.touch(closing, MotionEvent.ACTION_UP, 1, 1);
		}
		// device.idle runs what the taps left pending, then 400 ms more let the fade finish.
		device.idle();
		pass(400);
		assertGone(tag);
		assertSame(race, activity.currentFragment);
		device.find(button);
		// The race is still registered under its game tag as well as being current.
		assertSame(race, activity.getSupportFragmentManager().findFragmentByTag(game));
	}

	private String text(String name) {
		// The device looks the view up by its id name; the view must be a TextView.
		return ((TextView) device.find(name)).getText().toString();
	}

	/**
	 * For rows built straight from an adapter, which are not attached, so the lookup is by id on
	 * the row itself.
	 */
	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private SoundPlayer music() {
		// bgmTrack is private to SoundManager, hence reflection; this returns whatever track it
		// holds at the moment.
		return ReflectionHelpers.getField(SoundManager.getInstance(), "bgmTrack");
	}

	private void assertMusic(String name) {
		// Both the stored track name and the playing state are checked, so the right name on a
		// paused track fails.
		assertEquals(name, ReflectionHelpers.getField(SoundManager.getInstance(), "currentBgmName"));
		assertTrue(music().isPlaying());
	}

	@Test
	public void startGoesFromSplashThroughCautionToTheMenuWithItsMusic() {
		launch();
		assertShown("splash", SplashFragment.class);
		// 3500 ms ends the splash; the caution then needs 3000 more.
		pass(3500);
		assertShown("caution", CautionFragment.class);
		assertGone("splash");
		pass(3000);
		assertShown("mainmenu", MainMenuFragment.class);
		assertGone("caution");
		assertMusic("menu");
	}

	@Test
	public void aboutOpensFromTheMenuAndItsBackReturnsToTheMenuMusic() {
		toMenu();
		device.tap("imageButtonAbout");
		assertShown("about", AboutFragment.class);
		// The about screen stops the menu track; its back button starts it again under the same
		// name.
		assertFalse(music().isPlaying());
		device.tap("imageButtonAboutBack");
		assertGone("about");
		assertShown("mainmenu", MainMenuFragment.class);
		assertMusic("menu");
	}

	@Test
	public void settingsAreSavedAppliedAtOnceAndShownAgain() {
		toMenu();
		device.tap("imageButtonSetting");
		assertShown("setting", SettingFragment.class);
		((SeekBar) device.find("seekBarSettingBgmVolume")).setProgress(80);
		((SeekBar) device.find("seekBarSettingSeVolume")).setProgress(300);
		device.tap("switchSettingVibration");
		// Preferences are written as the controls change, before the setting screen is left.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(80, preferences.getInt("BgmVolume", 50));
		// The default false in this read means true here can only come from the tap.
		assertTrue(preferences.getBoolean("Vibration", false));
		// SoundManager keeps a fifth of the music volume and a tenth of the effects'.
		assertEquals(16, (int) ReflectionHelpers.getField(SoundManager.getInstance(), "volume"));
		assertEquals(30, (int) ReflectionHelpers.getField(SoundManager.getInstance(), "globalVolume"));

		device.tap("imageButtonSettingBack");
		assertGone("setting");
		assertShown("mainmenu", MainMenuFragment.class);
		// Reopened, the controls must show the values set before, while the untouched Smeter
		// switch stays off.
		device.tap("imageButtonSetting");
		assertEquals(80, ((SeekBar) device.find("seekBarSettingBgmVolume")).getProgress());
		// 300 reads back unclamped, so the effects bar's range reaches at least 300.
		assertEquals(300, ((SeekBar) device.find("seekBarSettingSeVolume")).getProgress());
		assertTrue(((CompoundButton) device.find("switchSettingVibration")).isChecked());
		assertFalse(((CompoundButton) device.find("switchSettingSmeter")).isChecked());
	}

	@Test
	public void practiceListsItsRecordsAndStartsTheChosenLevel() throws Exception {
		// A practice run on the second level saves its record, as the game does at its end.
		SimUtils.appContext = RuntimeEnvironment.getApplication();
		// SimUtils.appContext is given the application first, as RaceRecords is used here before
		// any activity exists.
		RaceRecords records = RaceRecords.getInstance();
		records.gameMode = GameMode.GAME_MODE_PRACTICE;
		records.carModel = CarModel.CAR_MODEL_F430;
		// modeIndex 1 with stageIndex 2 puts this record on row 2 of the practice list below.
		records.modeIndex = 1;
		records.stageIndex = 2;
		records.loadRecords();
		// Completion is passed as 75 and shown in the row as "75.0%".
		records.saveRecord(120, "00:12.34", 75);

		toGameMenu();
		device.tap("imageButtonPractice");
		assertShown("practicelevel", SelectPracticeLevelFragment.class);
		ListView list = device.list();
		// The adapter builds row 2 directly, so no scrolling is needed to read it.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("2 Shift transmission", text(row, R.id.textViewListTitle));
		assertEquals("Sports Car", text(row, R.id.textViewListCar));
		assertEquals("00:12.34", text(row, R.id.textViewListTime));
		assertEquals("75.0%", text(row, R.id.textViewListComplete));
		assertEquals("120", text(row, R.id.textViewListScore).trim());
		// Row 1 has no saved record, so its car column shows "-".
		assertEquals("-", text(list.getAdapter().getView(1, null, list), R.id.textViewListCar));

		// Row 2 opens a dialog first; its item 1 starts the shift-practice course with the
		// automatic clutch.
		device.item(2);
		assertNotNull(device.dialog());
		device.item(1);
		assertShown("practicegame", PracticeFragment.class);
		assertSame(GameCourse.PRACTICE_SHIFT, activity.gameParams);
		assertSame(ClutchMode.AUTOMATIC_CLUTCH, activity.clutchMode);
		// 1500 ms lets the start panel fill in from the record saved above.
		pass(1500);
		assertEquals("2 Shift transmission (Record)", text("textViewTraceStartTitle"));
		assertEquals("120", text("textViewTraceStartScore"));
		assertEquals("00:12.34", text("textViewTraceStartTime"));
		device.find("imageButtonTraceStartStart");

		// The screen's menu code returns to the level list, whose back leads to the game menu.
		menu("practicegame", "practicelevel", SelectPracticeLevelFragment.class);
		back("imageButtonSelectLevelBack", "practicelevel", "gamemenu", SelectGameFragment.class);
		// The game menu's own back finishes the walk at the main menu.
		back("imageButtonSelectGameBack", "gamemenu", "mainmenu", MainMenuFragment.class);
	}

	@Test
	public void traceGoesFromCourseThroughPickerToItsScreen() throws Exception {
		toGameMenu();
		device.tap("imageButtonTrace");
		assertShown("tracelevel", TraceLevelFragment.class);
		// Row 7 of the trace list is Monaco.
		course(7, "tracevehicle", SelectVehicleFragment.class, "Trace :Monaco", "tracelevel", TraceLevelFragment.class);
		// Clutch item 0 gives the manual clutch asserted two lines below.
		drive("imageButtonF430", 0, "tracegame", TraceFragment.class);
		assertSame(CarModel.CAR_MODEL_F430, activity.carModel);
		assertSame(ClutchMode.MANUAL_CLUTCH, activity.clutchMode);
		assertEquals("Monaco (Record)", text("textViewTraceStartTitle"));
		// Trace's menu code goes back to its vehicle picker, one step above the level list, unlike
		// practice.
		menu("tracegame", "tracevehicle", SelectVehicleFragment.class);
		back("imageButtonSelectVehicleBack", "tracevehicle", "tracelevel", TraceLevelFragment.class);
		back("imageButtonSelectLevelBack", "tracelevel", "gamemenu", SelectGameFragment.class);
	}

	@Test
	public void freeRunGoesFromItsPickerToItsScreen() throws Exception {
		toGameMenu();
		device.tap("imageButtonFreeRun");
		// Free run has no level list and opens its vehicle picker straight from the game menu.
		assertShown("freerunvehicle", FreeRunSelectFragment.class);
		assertEquals("Free Run", text("textViewSelectVehicleName"));
		drive("imageButtonMini", 0, "freerungame", FreeRunFragment.class);
		assertSame(CarModel.CAR_MODEL_MINI, activity.carModel);
		assertEquals("Free Run", text("textViewTraceStartTitle"));
		menu("freerungame", "freerunvehicle", FreeRunSelectFragment.class);
		back("imageButtonSelectVehicleBack", "freerunvehicle", "gamemenu", SelectGameFragment.class);
	}

	@Test
	public void chickenRaceOpensByItsCodeAndShowsItsInfo() throws Exception {
		toGameMenu();
		// Result code 6, sent while the game menu shows, opens the chicken-race picker without a
		// button tap.
		device.code(6);
		assertShown("chickenvehicle", ChickenRaceSelectFragment.class);
		back("imageButtonSelectVehicleBack", "chickenvehicle", "gamemenu", SelectGameFragment.class);
		// The back closed the picker, so code 6 is sent again to reopen it.
		device.code(6);
		drive("imageButtonF1", 0, "chickenracegame", ChickenRaceFragment.class);
		device.find("imageButtonChickenStartResultStart");
		info("imageButtonChickenStartResultInfo", "chickenraceinfogame", ChickenRaceInfoFragment.class,
				"imageButtonGameInfoChickenRaceClose", "chickenracegame");
	}

	@Test
	public void timeTrialOpensByItsCodeAndShowsItsInfo() throws Exception {
		toGameMenu();
		// Code 10 opens the time-trial level list.
		device.code(10);
		assertShown("timetriallevel", SelectTimeTrialFragment.class);
		back("imageButtonSelectLevelBack", "timetriallevel", "gamemenu", SelectGameFragment.class);
		device.code(10);
		// Row 2 of the time-trial list is Monaco, where trace used row 7.
		course(2, "timetrialvehicle", TimeTrialSelectFragment.class, "Time Trial :Monaco", "timetriallevel",
				SelectTimeTrialFragment.class);
		drive("imageButtonYzr", 1, "timetrialgame", TimeTrialFragment.class);
		assertEquals("Monaco (Record)", text("textViewTimeTrialStartTitle"));
		device.find("imageButtonTimeTrialStartStart");
		info("imageButtonTimeTrialStartInfo", "timetrialinfogame", TimeTrialInfoFragment.class,
				"imageButtonGameInfoTimeTrialClose", "timetrialgame");
	}

	/** A swipe from right to left across the shown pager turns it one page on. */
	private void swipe(ViewPager pager) {
		// The finger starts at 80% of the width and each of five moves takes 12% off, so the last
		// move lands at 0.8 - 5 × 0.12 = 20%, where it lifts.
		float y = pager.getHeight() / 2f;
		device.touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y);
		for (int step = 1; step <= 5; step++) {
			// Moves are about one 60 Hz frame apart in looper time.
			pass(16);
			device.touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.8f - step * 0.12f), y);
		}
		device.touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f, y);
		// A full second lets the page settle before getCurrentItem is read.
		pass(1000);
	}

	@Test
	public void addOnPagesPageAndCloseWhereTheyWereOpened() throws Exception {
		toGameMenu();
		device.tap("imageButtonFreeRun");
		// The picker's selection is set directly before code 20 opens the add-on sound pages over
		// the free-run picker.
		activity.selectedVehicle = 9;
		device.code(20);
		assertShown("addonvehicle", AddonSoundInfoFragment.class);
		ViewPager pager = (ViewPager) device.find("pager");
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
		device.tap("imageButtonAddonCancel");
		// 1200 ms covers the closing; cancel lands on the screen the pages were opened from.
		pass(1200);
		assertGone("addonvehicle");
		assertShown("freerunvehicle", FreeRunSelectFragment.class);

		back("imageButtonSelectVehicleBack", "freerunvehicle", "gamemenu", SelectGameFragment.class);
		// Code 21 from the game menu opens the other add-on pages, four in all.
		device.code(21);
		assertShown("addongame", AddonInfoFragment.class);
		pager = (ViewPager) device.find("pager");
		assertEquals(4, pager.getAdapter().getCount());
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
		device.tap("imageButtonAddonCancel");
		pass(1200);
		assertGone("addongame");
		assertShown("gamemenu", SelectGameFragment.class);
	}
}
