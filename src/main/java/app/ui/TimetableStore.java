/*
 * Keeps the last synced timetable of each identity on the device, in the "course_table_cache"
 * (graduate, stage 0) and "ug_course_table_cache" (undergraduate, stage 1) preferences, as JSON
 * with the time it was saved. ClearCourseDialog wipes those preferences to forget a table.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TimetableStore {
    private TimetableStore() {
    }

    /** The graduate table, or null when none was saved or it can't be read. */
    public static SavedTimetable load(Context context) {
        return read(context.getSharedPreferences("course_table_cache", 0));
    }

    /** The undergraduate table, or null. */
    public static SavedTimetable loadAlternate(Context context) {
        return read(context.getSharedPreferences("ug_course_table_cache", 0));
    }

    public static void save(Context context, CourseTable table, boolean undergraduate) {
        SharedPreferences prefs = context.getSharedPreferences(undergraduate ? "ug_course_table_cache" : "course_table_cache", 0);
        try {
            prefs.edit().putString("table", toJson(table).toString()).putLong("saved_at", System.currentTimeMillis()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static SavedTimetable read(SharedPreferences prefs) {
        String json = prefs.getString("table", null);
        if (json == null) {
            return null;
        }
        try {
            return new SavedTimetable(fromJson(new JSONObject(json)), prefs.getLong("saved_at", 0L));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    static JSONObject toJson(CourseTable table) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Object item : table.rows) {
            CourseRow row = (CourseRow) item;
            JSONArray cells = new JSONArray();
            for (CourseCell cell : row.cells) {
                cells.put(cell == null ? JSONObject.NULL : cellJson(cell));
            }
            rows.put(new JSONObject()
                    .put("index", row.slot.index).put("label", row.slot.label).put("section", row.slot.section)
                    .put("cells", cells));
        }
        return new JSONObject().put("termCode", table.termCode).put("termName", table.termName == null ? "" : table.termName)
                .put("fetchedAt", table.fetchedAt).put("rows", rows);
    }

    static JSONObject cellJson(CourseCell cell) throws JSONException {
        JSONArray weeks = new JSONArray();
        for (Object w : (Set) cell.weeks.weeks) {
            weeks.put(w);
        }
        JSONArray extras = new JSONArray();
        for (Object extra : cell.extras) {
            extras.put(cellJson((CourseCell) extra));
        }
        return new JSONObject().put("name", cell.name).put("className", cell.className)
                .put("weeksText", cell.weeks.raw).put("weeks", weeks).put("teacher", cell.teacher).put("room", cell.room)
                .put("college", cell.college).put("extras", extras);
    }

    static CourseTable fromJson(JSONObject json) throws JSONException {
        JSONArray rowsJson = json.getJSONArray("rows");
        ArrayList<CourseRow> rows = new ArrayList<>();
        for (int i = 0; i < rowsJson.length(); i++) {
            JSONObject rowJson = rowsJson.getJSONObject(i);
            JSONArray cellsJson = rowJson.getJSONArray("cells");
            CourseCell[] cells = new CourseCell[7];
            for (int day = 0; day < 7 && day < cellsJson.length(); day++) {
                cells[day] = cellsJson.isNull(day) ? null : cellFromJson(cellsJson.getJSONObject(day));
            }
            rows.add(new CourseRow(new PeriodSlot(rowJson.getInt("index"), rowJson.optString("label"), rowJson.optString("section")), cells));
        }
        return new CourseTable(json.optString("termCode"), json.optString("termName"), rows, json.optLong("fetchedAt"));
    }

    static CourseCell cellFromJson(JSONObject json) throws JSONException {
        Set<Integer> weeks = new LinkedHashSet<>();
        JSONArray weeksJson = json.optJSONArray("weeks");
        for (int i = 0; weeksJson != null && i < weeksJson.length(); i++) {
            weeks.add(weeksJson.getInt(i));
        }
        List<CourseCell> extras = new ArrayList<>();
        JSONArray extrasJson = json.optJSONArray("extras");
        for (int i = 0; extrasJson != null && i < extrasJson.length(); i++) {
            extras.add(cellFromJson(extrasJson.getJSONObject(i)));
        }
        return new CourseCell(json.optString("name"), json.optString("className"), new WeekRange(json.optString("weeksText"), weeks),
                json.optString("teacher"), json.optString("room"), json.optString("college"), extras);
    }
}
