/*
 * Keeps the session cookie the SSO screen captured: kind 0 for the undergraduate system (stage 1),
 * kind 1 for the graduate system (stage 0). It becomes the run's session (CampusHelper.ugSession
 * or CampusHelper.session) and is stored in "ug_course_session" or "course_session", which
 * ClearCourseDialog and a fresh sync clear.
 */
package app.ui;

import com.solvizo.autologin.SsoLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CourseSessionSaver implements Function1 {
    public final SsoLoginActivity activity;
    public final int kind;

    public CourseSessionSaver(SsoLoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        String cookie = (String) value;
        String prefsName;
        if (kind == 0) {
            CampusHelper.ugSession = cookie;
            prefsName = "ug_course_session";
        } else {
            CampusHelper.session = cookie;
            prefsName = "course_session";
        }
        activity.getApplicationContext().getSharedPreferences(prefsName, 0).edit()
                .putString("cookie", cookie).putLong("saved_at", System.currentTimeMillis()).apply();
        return Unit.INSTANCE;
    }
}
