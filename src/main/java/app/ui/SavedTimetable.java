/*
 * A timetable kept on the device together with the time it was saved (TimetableStore).
 */
package app.ui;

public final class SavedTimetable {
    public final CourseTable table;
    public final long savedAt;

    public SavedTimetable(CourseTable table, long savedAt) {
        this.table = table;
        this.savedAt = savedAt;
    }
}
