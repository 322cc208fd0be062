/*
 * Sends every touch on the view to CalendarView.handleTouch and returns true, which consumes the
 * event so the view's own onTouchEvent does not run.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener {
    public final CalendarView owner;

    public TouchForwarder(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        CalendarView.handleTouch(owner, event);
        return true;
    }
}
