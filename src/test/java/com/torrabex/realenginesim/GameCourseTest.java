/*
 * Checks GameCourse's lookups against the app's strings and assets under Robolectric: display
 * names map back to their courses, each course's data files are non-empty, and nextInMode cycles
 * through one mode's courses.
 */
package com.torrabex.realenginesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.torrabex.realenginesim.model.AssetLoader;
import com.torrabex.realenginesim.model.GameMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCourseTest {

	@Test
	public void displayNamesMapBackToTheirCourseInEachMode() {
		Context context = RuntimeEnvironment.getApplication();
		int[] tutorials = { R.string.Tutorial1, R.string.Tutorial2, R.string.Tutorial3, R.string.Tutorial4 };
		GameCourse[] practice = { GameCourse.PRACTICE_ACCEL, GameCourse.PRACTICE_SHIFT,
				GameCourse.PRACTICE_HIGHSPEED, GameCourse.PRACTICE_STOP };
		for (int i = 0; i < 4; i++) {
			// Tutorial string i must map to the practice course at the same index.
			assertEquals(practice[i], GameCourse.fromDisplayName(context.getString(tutorials[i])));
		}
		for (GameCourse course : GameCourse.values()) {
			// Courses with neither prefix have no name lookup checked here.
			if (course.name().startsWith("TRACE_")) {
				assertEquals(course, GameCourse.fromTraceName(course.getDisplayName()));
			} else if (course.name().startsWith("TIMETRIAL_")) {
				assertEquals(course, GameCourse.fromTimeTrialName(course.getDisplayName()));
			}
		}
	}

	@Test
	public void everyCourseReadsShippedData() {
		AssetLoader.init(RuntimeEnvironment.getApplication());
		for (GameCourse course : GameCourse.values()) {
			assertFalse(course.name(), AssetLoader.readText(GameCourse.getDataPath(course)).isEmpty());
			// A course is a race course exactly when its name has no SHORT and does not start with
			// PRACTICE; only race courses must also have a course CSV and an image.
			assertEquals(course.name().contains("SHORT") || course.name().startsWith("PRACTICE"),
					!GameCourse.isRaceCourse(course));
			if (GameCourse.isRaceCourse(course)) {
				assertFalse(AssetLoader.readText(GameCourse.getCourseCsvPath(course)).isEmpty());
				assertFalse(AssetLoader.readText(GameCourse.getCourseImagePath(course)).isEmpty());
			}
		}
	}

	@Test
	public void nextCourseCyclesThroughItsOwnModeOnly() {
		assertCycle(GameMode.GAME_MODE_PRACTICE, GameCourse.PRACTICE_ACCEL, "PRACTICE_", 4);
		assertCycle(GameMode.GAME_MODE_TRACE, GameCourse.TRACE_SHORT_A, "TRACE_", 12);
		assertCycle(GameMode.GAME_MODE_TIMETRIAL, GameCourse.TIMETRIAL_SUZUKA, "TIMETRIAL_", 8);
	}

	private void assertCycle(GameMode mode, GameCourse course, String prefix, int size) {
		List<GameCourse> seen = new ArrayList<>();
		// Follows nextInMode until a course repeats, and each course on the way must keep the
		// prefix.
		while (!seen.contains(course)) {
			assertEquals(prefix, course.name().substring(0, prefix.length()));
			seen.add(course);
			course = GameCourse.nextInMode(mode, course);
		}
		assertEquals(size, seen.size());
		// The repeat must be the starting course, so the start lies on the cycle: A→B→C→D→A gives
		// 4 courses and ends at A.
		assertEquals(seen.get(0), course);
	}
}
