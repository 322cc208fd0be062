/*
 * Handles a tap on one day of a month grid: the grid's shown year and month plus this cell's day
 * are written into the selected-date objects, then the grid is rebuilt through
 * TimetableView.fillMonthGrid. The year, month and day objects are shared with the code that built
 * the grid, so the redraw works from the new selection.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import kotlin.jvm.internal.Ref;

/**
 * 点选某一天：把当前显示的年、月和所点的日记为选中值，再重绘月份网格。
 */
public final class FieldSyncClickListener implements View.OnClickListener {
    public final Ref.IntRef selectedYear;
    public final Ref.IntRef shownYear;
    public final Ref.IntRef selectedMonth;
    public final Ref.IntRef shownMonth;
    public final Ref.IntRef selectedDay;
    public final TimetableView owner;
    public final GestureLayout grid;
    public final TextView titleView;
    public final Calendar calendar;
    /**
     * Fixed at construction; onClick copies it into selectedDay.element on every tap.
     */
    public final int day;

    public FieldSyncClickListener(int day, TextView titleView, Ref.IntRef selectedYear, Ref.IntRef shownYear, Ref.IntRef selectedMonth, Ref.IntRef shownMonth, Ref.IntRef selectedDay, Calendar calendar, GestureLayout grid, TimetableView owner) {
        this.selectedYear = selectedYear;
        this.shownYear = shownYear;
        this.selectedMonth = selectedMonth;
        this.shownMonth = shownMonth;
        this.selectedDay = selectedDay;
        this.day = day;
        this.titleView = titleView;
        this.grid = grid;
        this.owner = owner;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(View view) {
        // The selection is written before the redraw so fillMonthGrid is called with the updated
        // objects.
        this.selectedYear.element = this.shownYear.element;
        this.selectedMonth.element = this.shownMonth.element;
        this.selectedDay.element = this.day;
        TimetableView.fillMonthGrid(this.titleView, this.shownYear, this.shownMonth, this.selectedDay, this.selectedMonth, this.selectedYear, this.calendar, this.grid, this.owner);
    }
}
