/*
 * Lists every playable course in three groups: practice, trace and time trial. Each course maps to
 * its display name, its asset paths and the course that follows it in its mode. Trace and time
 * trial each have a constant for the same eight circuits, and each pair shares a display name and
 * a data file. Turning a name back into a course therefore needs the mode, so each group has its
 * own lookup. The next-course methods cycle within a group and wrap to its first course; a course
 * from another group also yields that first course.
 */
package com.torrabex.realenginesim;

import com.torrabex.realenginesim.model.GameMode;

public enum GameCourse {
	
	// チュートリアル
	PRACTICE_ACCEL,
	PRACTICE_SHIFT,
	PRACTICE_HIGHSPEED,
	PRACTICE_STOP,
	
	// トレースモード用コース
	TRACE_SHORT_A,
	TRACE_SHORT_B,
	TRACE_SHORT_C,
	TRACE_SHORT_D,
	TRACE_SUZUKA,
	TRACE_MONACO,
	TRACE_ABUDHABI,
	TRACE_HOCKENHEIM,
	TRACE_MONZA,
	TRACE_INTERLAGOS,
	TRACE_SILVERSTONE,
	TRACE_VALENCIA,
	
	// タイムアタック用コース
	TIMETRIAL_SUZUKA,
	TIMETRIAL_MONACO,
	TIMETRIAL_ABUDHABI,
	TIMETRIAL_HOCKENHEIM,
	TIMETRIAL_MONZA,
	TIMETRIAL_INTERLAGOS,
	TIMETRIAL_SILVERSTONE,
	TIMETRIAL_VALENCIA,
	/**
	 * The semicolon closes the constant list so that methods can follow.
	 */
	;
	
	/**
	 * Get next course in mode
	 * @param mode A game mode
	 * @param course A game course
	 * @return next course
	 */
	public static GameCourse nextInMode(GameMode mode, GameCourse course) {
		// Switching on a null mode throws NullPointerException; any mode without a case, such as
		// free run, gets PRACTICE_ACCEL.
		switch (mode) {
		case GAME_MODE_PRACTICE: return nextPractice(course);
		case GAME_MODE_TRACE: return nextTrace(course);
		case GAME_MODE_TIMETRIAL: return nextTimeTrial(course);
		default: return PRACTICE_ACCEL;
		}
	} // nextInMode()
	
	public String getDisplayName() {
		// Practice names are Japanese, and the trace and time-trial constants of one circuit
		// return the same string, e.g. TRACE_MONZA and TIMETRIAL_MONZA both give "Monza". Every
		// constant has a case, so the null default is not reached for any current constant.
		switch (this) {
		case PRACTICE_ACCEL: return "1 加速";
		case PRACTICE_SHIFT: return "2 変速";
		case PRACTICE_HIGHSPEED: return "3 高速走行";
		case PRACTICE_STOP: return "4 急停止";
		case TRACE_SHORT_A: return "short A";
		case TRACE_SHORT_B: return "short B";
		case TRACE_SHORT_C: return "short C";
		case TRACE_SHORT_D: return "short D";
		case TRACE_SUZUKA: return "Suzuka";
		case TRACE_MONACO: return "Monaco";
		case TRACE_ABUDHABI: return "AbuDhabi";
		case TRACE_HOCKENHEIM: return "Hockenheim";
		case TRACE_MONZA: return "Monza";
		case TRACE_INTERLAGOS: return "Interlagos";
		case TRACE_SILVERSTONE: return "Silverstone";
		case TRACE_VALENCIA: return "Valencia";
		case TIMETRIAL_SUZUKA: return "Suzuka";
		case TIMETRIAL_MONACO: return "Monaco";
		case TIMETRIAL_ABUDHABI: return "AbuDhabi";
		case TIMETRIAL_HOCKENHEIM: return "Hockenheim";
		case TIMETRIAL_MONZA: return "Monza";
		case TIMETRIAL_INTERLAGOS: return "Interlagos";
		case TIMETRIAL_SILVERSTONE: return "Silverstone";
		case TIMETRIAL_VALENCIA: return "Valencia";
		default: return null;
		}
	}
	
	/**
	 * Find a practice course by its display name or English name
	 * @param courseName course name to look up
	 * @return the matching practice course, or null if none matches
	 */
	public static GameCourse fromDisplayName(String courseName) {
		// Matches either the Japanese display name or the English label of each practice course,
		// e.g. "2 Shift transmission" gives PRACTICE_SHIFT. Trace and time-trial names give null,
		// and a null argument throws NullPointerException because equals is called on it.
		if (courseName.equals(PRACTICE_ACCEL.getDisplayName()) || courseName.equals("1 Acceleration")) {
			return PRACTICE_ACCEL;
		} else if (courseName.equals(PRACTICE_SHIFT.getDisplayName()) || courseName.equals("2 Shift transmission")) {
			return PRACTICE_SHIFT;
		} else if (courseName.equals(PRACTICE_HIGHSPEED.getDisplayName()) || courseName.equals("3 High-speed running")) {
			return PRACTICE_HIGHSPEED;
		} else if (courseName.equals(PRACTICE_STOP.getDisplayName()) || courseName.equals("4 Deceleration")) {
			return PRACTICE_STOP;
		} else {
			return null;
		}
	}
	
	/**
	 * Get path to data file for given course
	 * @param course game course
	 * @return path to data file
	 */
	public static String getDataPath(GameCourse course) {
		// A course with no case would keep this initial empty path; a null course throws on the
		// switch.
		String path = "";
		switch (course) {
		case PRACTICE_ACCEL:
			path = "TimeTrial/tutorial/1-01.csv";
			break;
		case PRACTICE_SHIFT:
			path = "TimeTrial/tutorial/1-02.csv";
			break;
		case PRACTICE_HIGHSPEED:
			path = "TimeTrial/tutorial/1-03.csv";
			break;
		case PRACTICE_STOP:
			path = "TimeTrial/tutorial/1-04.csv";
			break;
		// Short trace courses read from the beginner folder and get no image or course CSV from
		// the methods below.
		case TRACE_SHORT_A:
			path = "TimeTrial/beginner/2-01-3.csv";
			break;
		case TRACE_SHORT_B:
			path = "TimeTrial/beginner/2-02-3.csv";
			break;
		case TRACE_SHORT_C:
			path = "TimeTrial/beginner/2-03-3.csv";
			break;
		case TRACE_SHORT_D:
			path = "TimeTrial/beginner/2-04-3.csv";
			break;
		// The trace and time-trial versions of a circuit read the same file, e.g. both Suzuka
		// constants load 3-01_time.csv.
		case TRACE_SUZUKA:
		case TIMETRIAL_SUZUKA:
			path = "TimeTrial/advanced/3-01_time.csv";
			break;
		case TRACE_MONACO:
		case TIMETRIAL_MONACO:
			path = "TimeTrial/advanced/3-02_time.csv";
			break;
		case TRACE_ABUDHABI:
		case TIMETRIAL_ABUDHABI:
			path = "TimeTrial/advanced/3-03_time.csv";
			break;
		case TRACE_HOCKENHEIM:
		case TIMETRIAL_HOCKENHEIM:
			path = "TimeTrial/advanced/3-04_time.csv";
			break;
		case TRACE_MONZA:
		case TIMETRIAL_MONZA:
			path = "TimeTrial/advanced/3-05_time.csv";
			break;
		case TRACE_INTERLAGOS:
		case TIMETRIAL_INTERLAGOS:
			path = "TimeTrial/advanced/3-06_time.csv";
			break;
		case TRACE_SILVERSTONE:
		case TIMETRIAL_SILVERSTONE:
			path = "TimeTrial/advanced/3-07_time.csv";
			break;
		case TRACE_VALENCIA:
		case TIMETRIAL_VALENCIA:
			path = "TimeTrial/advanced/3-08_time.csv";
			break;
		default:
			break;
		}
		return path;
	} // getDataPath()
	
	public static String getCourseImagePath(GameCourse course) {
		String path = "";
		switch (course) {
		case TRACE_SUZUKA:
		case TRACE_MONACO:
		case TRACE_ABUDHABI:
		case TRACE_HOCKENHEIM:
		case TRACE_MONZA:
		case TRACE_INTERLAGOS:
		case TRACE_SILVERSTONE:
		case TRACE_VALENCIA:
		case TIMETRIAL_SUZUKA:
		case TIMETRIAL_MONACO:
		case TIMETRIAL_ABUDHABI:
		case TIMETRIAL_HOCKENHEIM:
		case TIMETRIAL_MONZA:
		case TIMETRIAL_INTERLAGOS:
		case TIMETRIAL_SILVERSTONE:
		case TIMETRIAL_VALENCIA:
			// Built from the display name, e.g. TIMETRIAL_MONACO gives "Course/Monaco.png", so
			// changing a display name changes which asset is looked up. Practice and short trace
			// courses keep the empty path.
			path = "Course/" + course.getDisplayName() + ".png";
			break;
		default:
			break;
		}
		return path;
	} // getCourseImagePath()
	
	public static String getCourseCsvPath(GameCourse course) {
		String path = "";
		switch (course) {
		case TRACE_SUZUKA:
		case TRACE_MONACO:
		case TRACE_ABUDHABI:
		case TRACE_HOCKENHEIM:
		case TRACE_MONZA:
		case TRACE_INTERLAGOS:
		case TRACE_SILVERSTONE:
		case TRACE_VALENCIA:
		case TIMETRIAL_SUZUKA:
		case TIMETRIAL_MONACO:
		case TIMETRIAL_ABUDHABI:
		case TIMETRIAL_HOCKENHEIM:
		case TIMETRIAL_MONZA:
		case TIMETRIAL_INTERLAGOS:
		case TIMETRIAL_SILVERSTONE:
		case TIMETRIAL_VALENCIA:
			// Same naming rule as the image path with a .csv extension, e.g. TRACE_VALENCIA gives
			// "Course/Valencia.csv". This is a different file from the one getDataPath returns.
			path = "Course/" + course.getDisplayName() + ".csv";
			break;
		default:
			break;
		}
		return path;
	}
	
	/**
	 * Check if course is a race course
	 * @param course GameCourse to check
	 * @return true if course is a race course otherwise false
	 */
	public static boolean isRaceCourse(GameCourse course) {
		boolean result = false;
		// Unlike the other lookups this checks for null first, so a null course gives false
		// instead of throwing; the sixteen circuit constants give true.
		if (course != null) {
			switch (course) {
			case TRACE_SUZUKA:
			case TRACE_MONACO:
			case TRACE_ABUDHABI:
			case TRACE_HOCKENHEIM:
			case TRACE_MONZA:
			case TRACE_INTERLAGOS:
			case TRACE_SILVERSTONE:
			case TRACE_VALENCIA:
			case TIMETRIAL_SUZUKA:
			case TIMETRIAL_MONACO:
			case TIMETRIAL_ABUDHABI:
			case TIMETRIAL_HOCKENHEIM:
			case TIMETRIAL_MONZA:
			case TIMETRIAL_INTERLAGOS:
			case TIMETRIAL_SILVERSTONE:
			case TIMETRIAL_VALENCIA:
				result = true;
				break;
			default:
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Get next course in practice mode
	 * @param course A practice course
	 * @return next course
	 */
	public static GameCourse nextPractice(GameCourse course) {
		// Cycles ACCEL, SHIFT, HIGHSPEED, STOP and wraps from STOP to ACCEL; a non-practice course
		// also yields ACCEL, while null throws.
		switch (course) {
		case PRACTICE_ACCEL: return PRACTICE_SHIFT;
		case PRACTICE_SHIFT: return PRACTICE_HIGHSPEED;
		case PRACTICE_HIGHSPEED: return PRACTICE_STOP;
		case PRACTICE_STOP: return PRACTICE_ACCEL;
		default: return PRACTICE_ACCEL;
		}
	}
	
	/**
	 * Get next course in trace mode
	 * @param course A trace course
	 * @return next course
	 */
	public static GameCourse nextTrace(GameCourse course) {
		// Runs the four short courses, then the eight circuits in declaration order, and wraps
		// from VALENCIA to SHORT_A; e.g. SHORT_D leads to SUZUKA.
		switch (course) {
		case TRACE_SHORT_A: return TRACE_SHORT_B;		
		case TRACE_SHORT_B: return TRACE_SHORT_C;	
		case TRACE_SHORT_C: return TRACE_SHORT_D;	
		case TRACE_SHORT_D: return TRACE_SUZUKA;	
		case TRACE_SUZUKA: return TRACE_MONACO;
		case TRACE_MONACO: return TRACE_ABUDHABI;		
		case TRACE_ABUDHABI: return TRACE_HOCKENHEIM;
		case TRACE_HOCKENHEIM: return TRACE_MONZA;
		case TRACE_MONZA: return TRACE_INTERLAGOS;
		case TRACE_INTERLAGOS: return TRACE_SILVERSTONE;
		case TRACE_SILVERSTONE: return TRACE_VALENCIA;
		case TRACE_VALENCIA: return TRACE_SHORT_A;
		default: return TRACE_SHORT_A;
		}
	}
	
	/**
	 * Get next course in time trial mode
	 * @param course A time trial course
	 * @return next course
	 */
	public static GameCourse nextTimeTrial(GameCourse course) {
		// Cycles the eight circuits from SUZUKA to VALENCIA and back; any course from another
		// group restarts at TIMETRIAL_SUZUKA.
		switch (course) {
		case TIMETRIAL_SUZUKA: return TIMETRIAL_MONACO;		
		case TIMETRIAL_MONACO: return TIMETRIAL_ABUDHABI;
		case TIMETRIAL_ABUDHABI: return TIMETRIAL_HOCKENHEIM;
		case TIMETRIAL_HOCKENHEIM: return TIMETRIAL_MONZA;
		case TIMETRIAL_MONZA: return TIMETRIAL_INTERLAGOS;
		case TIMETRIAL_INTERLAGOS: return TIMETRIAL_SILVERSTONE;
		case TIMETRIAL_SILVERSTONE: return TIMETRIAL_VALENCIA;
		case TIMETRIAL_VALENCIA: return TIMETRIAL_SUZUKA;
		default: return TIMETRIAL_SUZUKA;
		}
	}
	
	public static GameCourse fromTraceName(String name) {
		// Compares only against trace display names, so "Monza" always maps to TRACE_MONZA, never
		// the time-trial constant. An unknown name gives null, and a null name throws
		// NullPointerException.
		if (name.equals(TRACE_SHORT_A.getDisplayName())) {
			return TRACE_SHORT_A;
		} else if (name.equals(TRACE_SHORT_B.getDisplayName())) {
			return TRACE_SHORT_B;
		} else if (name.equals(TRACE_SHORT_C.getDisplayName())) {
			return TRACE_SHORT_C;
		} else if (name.equals(TRACE_SHORT_D.getDisplayName())) {
			return TRACE_SHORT_D;
		} else if (name.equals(TRACE_SUZUKA.getDisplayName())) {
			return TRACE_SUZUKA;
		} else if (name.equals(TRACE_MONACO.getDisplayName())) {
			return TRACE_MONACO;
		} else if (name.equals(TRACE_ABUDHABI.getDisplayName())) {
			return TRACE_ABUDHABI;
		} else if (name.equals(TRACE_HOCKENHEIM.getDisplayName())) {
			return TRACE_HOCKENHEIM;
		} else if (name.equals(TRACE_MONZA.getDisplayName())) {
			return TRACE_MONZA;
		} else if (name.equals(TRACE_INTERLAGOS.getDisplayName())) {
			return TRACE_INTERLAGOS;
		} else if (name.equals(TRACE_SILVERSTONE.getDisplayName())) {
			return TRACE_SILVERSTONE;
		} else if (name.equals(TRACE_VALENCIA.getDisplayName())) {
			return TRACE_VALENCIA;
		} else {
			return null;
		}
	}
	
	public static GameCourse fromTimeTrialName(String name) {
		// Mirrors fromTraceName for time trial: "Monza" gives TIMETRIAL_MONZA, while short trace
		// names such as "short A" and practice names give null.
		if (name.equals(TIMETRIAL_SUZUKA.getDisplayName())) {
			return TIMETRIAL_SUZUKA;
		} else if (name.equals(TIMETRIAL_MONACO.getDisplayName())) {
			return TIMETRIAL_MONACO;
		} else if (name.equals(TIMETRIAL_ABUDHABI.getDisplayName())) {
			return TIMETRIAL_ABUDHABI;
		} else if (name.equals(TIMETRIAL_HOCKENHEIM.getDisplayName())) {
			return TIMETRIAL_HOCKENHEIM;
		} else if (name.equals(TIMETRIAL_MONZA.getDisplayName())) {
			return TIMETRIAL_MONZA;
		} else if (name.equals(TIMETRIAL_INTERLAGOS.getDisplayName())) {
			return TIMETRIAL_INTERLAGOS;
		} else if (name.equals(TIMETRIAL_SILVERSTONE.getDisplayName())) {
			return TIMETRIAL_SILVERSTONE;
		} else if (name.equals(TIMETRIAL_VALENCIA.getDisplayName())) {
			return TIMETRIAL_VALENCIA;
		} else {
			return null;
		}
	}
	
} // GameCourse
