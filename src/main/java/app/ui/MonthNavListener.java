/*
 * The arrow buttons of the start-date calendar (DatePickerCallback): direction 0 shows the
 * previous month and 1 the next, through TimetableView.shiftMonth with the calendar's shared
 * month state, as a swipe does.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import kotlin.jvm.internal.Ref;

/**
 * Each click hands a one-month step and all of the calendar's state to TimetableView.shiftMonth,
 * so the listener holds no state of its own beyond what it is constructed with. The same boxes,
 * calendar and grid are passed on every click.
 */
public final class MonthNavListener implements View.OnClickListener {
    public final int direction;
    public final TextView title;
    /**
     * These are mutable boxes rather than ints, so each click passes the values current at that
     * moment, not those captured at construction.
     */
    public final Ref.IntRef shownMonth;
    public final Ref.IntRef shownYear;
    public final Ref.IntRef selectedDay;
    public final Ref.IntRef selectedMonth;
    public final Ref.IntRef selectedYear;
    public final Calendar calendar;
    public final GestureLayout grid;
    public final TimetableView owner;

    public MonthNavListener(int direction, TextView title, Ref.IntRef shownMonth, Ref.IntRef shownYear, Ref.IntRef selectedDay,
                            Ref.IntRef selectedMonth, Ref.IntRef selectedYear, Calendar calendar, GestureLayout grid, TimetableView owner) {
        this.direction = direction;
        this.title = title;
        this.shownMonth = shownMonth;
        this.shownYear = shownYear;
        this.selectedDay = selectedDay;
        this.selectedMonth = selectedMonth;
        this.selectedYear = selectedYear;
        this.calendar = calendar;
        this.grid = grid;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Only 0 goes back a month; any other value, such as 2, steps forward by one.
        TimetableView.shiftMonth(direction == 0 ? -1 : 1, title, shownMonth, shownYear, selectedDay, selectedMonth, selectedYear,
                calendar, grid, owner);
    }
}
