/*
 * The app's notifier, picked by the kind given at construction. Kind 4 reports campus-network
 * login outcomes (status preferences, login records, the drop alert); kind 3 fetches the
 * timetable for the course page.
 */
package app.notify;

import android.content.Context;

public final class Notifier {
    public final Context context;
    public final int kind;

    public Notifier(Context context, int kind) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.kind = kind;
    }

    // ---- kind 4: login outcomes ----

    // ---- kind 3: timetable ----

    /**
     * Kind 3: the graduate timetable for the course page (stage 0), the saved one or, with force
     * (or none saved), a fresh one from the graduate system with the session kept from the last
     * sign-in and the stored term. No session, or one the system no longer accepts, gives
     * NeedLogin; an answer without courses gives FailedResult. A saved table stands in when the
     * fresh one can't be had.
     */
    public app.ui.CampusHelper fetch(boolean force) {
        app.ui.SavedTimetable saved = app.ui.TimetableStore.load(context);
        if (saved != null && !force) {
            return new app.ui.CachedCourseSource(saved.table);
        }
        String cookie = app.ui.CampusHelper.session != null ? app.ui.CampusHelper.session
                : context.getSharedPreferences("course_session", 0).getString("cookie", null);
        if (cookie == null || cookie.trim().isEmpty()) {
            return saved != null ? new app.ui.CachedCourseSource(saved.table) : new app.ui.NeedLogin("还没有登录研究生教务");
        }
        try {
            app.ui.SchoolTimetableClient client = new app.ui.SchoolTimetableClient();
            client.setCookie(cookie);
            if (!client.isSessionValid()) {
                return saved != null ? new app.ui.CachedCourseSource(saved.table) : new app.ui.NeedLogin("研究生教务的登录已过期");
            }
            android.content.SharedPreferences termPrefs = context.getSharedPreferences("course_term", 0);
            String term = termPrefs.getString("code", "");
            String termName = termPrefs.getString("name", "");
            if (term == null || term.trim().isEmpty()) {
                app.ui.TermInfo picked = null;
                for (app.ui.TermInfo t : client.fetchTerms()) {
                    if (picked == null || t.selected && !picked.selected) {
                        picked = t;
                    }
                }
                if (picked == null) {
                    return saved != null ? new app.ui.CachedCourseSource(saved.table) : new app.ui.FailedResult("教务系统没返回学期列表");
                }
                term = picked.code;
                termName = picked.name;
                termPrefs.edit().putString("code", term).putString("name", termName).apply();
            }
            app.ui.CourseTable table = app.ui.SchoolTimetableClient.Companion.parseCourses(client.fetchTimetable(term), term,
                    termName == null ? "" : termName);
            if (table == null || table.rows.isEmpty()) {
                return saved != null ? new app.ui.CachedCourseSource(saved.table) : new app.ui.FailedResult("教务系统没返回课表数据");
            }
            app.ui.CampusHelper.saveCourseTable(context, table);
            return new app.ui.CachedCourseSource(table);
        } catch (Exception e) {
            // The client's network failures arrive unchecked (Kotlin).
            if (saved != null) {
                return new app.ui.CachedCourseSource(saved.table);
            }
            return new app.ui.FailedResult(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

}
