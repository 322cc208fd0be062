/*
 * A row of the term picker (graduate timetable): picking a term stores it as the one to import
 * ("course_term" code and name), closes the picker and, for another term than before, syncs the
 * timetable of that term (CourseActionRunnable 1, which signs in first when there is no session).
 */
package app.ui;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TermPickAction implements Function0 {
    public final TimetableView view;
    public final TermInfo term;

    public TermPickAction(TimetableView view, TermInfo term) {
        this.view = view;
        this.term = term;
    }

    @Override
    public Object invoke() {
        SharedPreferences prefs = view.getContext().getSharedPreferences("course_term", 0);
        boolean changed = !term.code.equals(prefs.getString("code", ""));
        prefs.edit().putString("code", term.code).putString("name", term.name).apply();
        view.dismissSheet();
        if (changed) {
            view.postDelayed(new CourseActionRunnable(1, view), 260L);
        }
        return Unit.INSTANCE;
    }
}
