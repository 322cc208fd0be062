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

/**
 * 点选某一天：把当前显示的年、月和所点的日记为选中值，再重绘月份网格。
 */
public final class FieldSyncClickListener implements View.OnClickListener {
    public final i1.m_2 selectedYear;
    public final i1.m_2 shownYear;
    public final i1.m_2 selectedMonth;
    public final i1.m_2 shownMonth;
    public final i1.m_2 selectedDay;
    public final TimetableView owner;
    public final GestureLayout grid;
    public final TextView titleView;
    public final Calendar calendar;
    /**
     * Fixed at construction; onClick copies it into selectedDay.b on every tap.
     */
    public final int day;

    public FieldSyncClickListener(int day, TextView titleView, i1.m_2 selectedYear, i1.m_2 shownYear, i1.m_2 selectedMonth, i1.m_2 shownMonth, i1.m_2 selectedDay, Calendar calendar, GestureLayout grid, TimetableView owner) {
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
        this.selectedYear.b = this.shownYear.b;
        this.selectedMonth.b = this.shownMonth.b;
        this.selectedDay.b = this.day;
        TimetableView.fillMonthGrid(this.titleView, this.shownYear, this.shownMonth, this.selectedDay, this.selectedMonth, this.selectedYear, this.calendar, this.grid, this.owner);
    }
}
