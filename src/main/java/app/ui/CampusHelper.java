/*
 * The app's shared static helpers, one section per part of the app: campus-network login, status
 * widgets and alerts; the timetable store and WebVPN addresses; todo alarms; the app backend.
 * It is also the base of the timetable load results (CachedCourseSource, FailedResult, AppState).
 */
package app.ui;

import android.content.SharedPreferences;

public class CampusHelper {
    /** The "yzu_server" preferences, opened by MainActivity and LoginMonitorService. */
    public static SharedPreferences prefs;

    // ==== campus-network login, status widgets and alerts ====

    // ==== timetable and WebVPN ====

    // ==== todo alarms ====

    // ==== app backend ====

}
