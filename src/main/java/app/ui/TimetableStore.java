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

    static CourseTable fromJson(JSONObject o) throws JSONException {
        JSONArray rowsJson = o.getJSONArray("rows");
        ArrayList<CourseRow> rows = new ArrayList<>();
        for (int i = 0; i < rowsJson.length(); i++) {
            JSONObject r = rowsJson.getJSONObject(i);
            JSONArray cellsJson = r.getJSONArray("cells");
            CourseCell[] cells = new CourseCell[7];
            for (int d = 0; d < 7 && d < cellsJson.length(); d++) {
                cells[d] = cellsJson.isNull(d) ? null : cellFromJson(cellsJson.getJSONObject(d));
            }
            rows.add(new CourseRow(new PeriodSlot(r.getInt("index"), r.optString("label"), r.optString("section")), cells));
        }
        return new CourseTable(o.optString("termCode"), o.optString("termName"), rows, o.optLong("fetchedAt"));
    }

    static CourseCell cellFromJson(JSONObject o) throws JSONException {
        Set<Integer> weeks = new LinkedHashSet<>();
        JSONArray w = o.optJSONArray("weeks");
        for (int i = 0; w != null && i < w.length(); i++) {
            weeks.add(w.getInt(i));
        }
        List<CourseCell> extras = new ArrayList<>();
        JSONArray e = o.optJSONArray("extras");
        for (int i = 0; e != null && i < e.length(); i++) {
            extras.add(cellFromJson(e.getJSONObject(i)));
        }
        return new CourseCell(o.optString("name"), o.optString("className"), new WeekRange(o.optString("weeksText"), weeks),
                o.optString("teacher"), o.optString("room"), o.optString("college"), extras);
    }
}
