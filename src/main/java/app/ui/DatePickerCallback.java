/*
 * Builds content for two different pickers, chosen by mode, and the seven constructor slots hold
 * different objects in each mode. In mode 0 it lays out a month calendar in the sheet body: a
 * title, a row with previous and next arrow buttons around the month label, a Monday-first weekday
 * header, and a GestureLayout that holds the day grid. The arrow buttons, a swipe listener and the
 * first grid fill all receive the same five Ref.IntRef holders and Calendar, so they share one piece
 * of month state. In any other mode it merges a chosen LocalDate into a NumberPicker's date list
 * and refreshes the time text.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

public final class DatePickerCallback implements Function1 {
    /**
     * Selects the branch in invoke: 0 builds the calendar, and any other value treats the argument
     * as a chosen date. The slot casts fail with ClassCastException if the stored objects do not
     * match the mode.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Serializable fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;

    public DatePickerCallback(Object first, Object second, Object third, Serializable fourth, Object fifth, Object sixth, Object seventh, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0: {
                TimetableView timetableView = (TimetableView) this.first;
                Ref.IntRef shownMonth = (Ref.IntRef) this.second;
                Ref.IntRef shownYear = (Ref.IntRef) this.third;
                Ref.IntRef selectedDay = (Ref.IntRef) this.fourth;
                Ref.IntRef selectedMonth = (Ref.IntRef) this.fifth;
                Ref.IntRef selectedYear = (Ref.IntRef) this.sixth;
                Calendar calendar = (Calendar) this.seventh;
                // invoke receives the sheet body as a LinearLayout in mode 0 and a LocalDate
                // otherwise, so callers must pass the type that matches mode.
                ViewGroup sheetBody = (LinearLayout) arg;
                Intrinsics.checkNotNullParameter(sheetBody, "body");
                sheetBody.addView(TimetableView.createLegendItem(7, 4, "设置开学日期", timetableView), new LinearLayout.LayoutParams(-1, -2));
                Context context = timetableView.getContext();
                LinearLayout arrowRow = new LinearLayout(context);
                // The two 36 dp arrow buttons and the title sit in one vertically centred row.
                arrowRow.setOrientation(LinearLayout.HORIZONTAL);
                arrowRow.setGravity(Gravity.CENTER_VERTICAL);
                FrameLayout prevButton = new FrameLayout(context);
                IconView prevArrow = new IconView(context, 6, -7697778);
                int prevWidth = timetableView.dp(13.0f);
                int prevHeight = timetableView.dp(13.0f);
                prevButton.addView(prevArrow, new FrameLayout.LayoutParams(prevWidth, prevHeight, 17));
                TimetableView.applyPressScale(prevButton, 0.9f);
                FrameLayout nextButton = new FrameLayout(context);
                IconView nextArrow = new IconView(context, 5, -7697778);
                int nextWidth = timetableView.dp(13.0f);
                int nextHeight = timetableView.dp(13.0f);
                nextButton.addView(nextArrow, new FrameLayout.LayoutParams(nextWidth, nextHeight, 17));
                TimetableView.applyPressScale(nextButton, 0.9f);
                TextView monthTitle = timetableView.createText("", 16.0f, -14935010, true);
                monthTitle.setGravity(17);
                int prevButtonWidth = timetableView.dp(36.0f);
                int prevButtonHeight = timetableView.dp(36.0f);
                arrowRow.addView(prevButton, new LinearLayout.LayoutParams(prevButtonWidth, prevButtonHeight));
                // The title gets width 0 with weight 1, so it takes all the space left between the
                // two fixed 36 dp buttons.
                arrowRow.addView(monthTitle, new LinearLayout.LayoutParams(0, -2, 1.0f));
                int nextButtonWidth = timetableView.dp(36.0f);
                int nextButtonHeight = timetableView.dp(36.0f);
                arrowRow.addView(nextButton, new LinearLayout.LayoutParams(nextButtonWidth, nextButtonHeight));
                sheetBody.addView(arrowRow, new LinearLayout.LayoutParams(-1, -2));
                LinearLayout weekdayRow = new LinearLayout(context);
                weekdayRow.setOrientation(0);
                // Seven equal-weight cells, each 28 dp tall and labelled Monday through Sunday,
                // split the row into equal-width columns.
                for (int i = 0; i < 7; i = i + 1) {
                    final TextView weekdayLabel = timetableView.createText(new String[]{"一", "二", "三", "四", "五", "六", "日"}[i], 11.5f, -5329230, true);
                    weekdayLabel.setGravity(17);
                    int cellHeight = timetableView.dp(28.0f);
                    weekdayRow.addView(weekdayLabel, new LinearLayout.LayoutParams(0, cellHeight, 1.0f));
                }
                LinearLayout.LayoutParams weekdayRowParams = new LinearLayout.LayoutParams(-1, -2);
                weekdayRowParams.topMargin = timetableView.dp(4.0f);
                sheetBody.addView(weekdayRow, weekdayRowParams);
                // detectorRef is created empty and handed to the GestureLayout first, because the
                // swipe listener needs that layout as an argument. The GestureDetector is stored
                // in detectorRef.element only after the listener exists.
                Ref.ObjectRef detectorRef = new Ref.ObjectRef();
                GestureLayout gestureLayout = new GestureLayout(detectorRef, context);
                gestureLayout.setOrientation(1);
                sheetBody.addView(gestureLayout, new LinearLayout.LayoutParams(-1, -2));
                SwipeGestureListener swipeGestureListener = new SwipeGestureListener(monthTitle, shownMonth, shownYear, selectedDay, selectedMonth, selectedYear, calendar, gestureLayout, timetableView);
                detectorRef.element = new GestureDetector(context, swipeGestureListener);
                // Both buttons use MonthNavListener, with 0 for previous and 1 for next. They get
                // the same title, holders, calendar and layout as the swipe listener, so a tap and
                // a swipe update the same state.
                prevButton.setOnClickListener(new MonthNavListener(0, monthTitle, shownMonth, shownYear, selectedDay, selectedMonth, selectedYear, calendar, gestureLayout, timetableView));
                nextButton.setOnClickListener(new MonthNavListener(1, monthTitle, shownMonth, shownYear, selectedDay, selectedMonth, selectedYear, calendar, gestureLayout, timetableView));
                // Fills the grid once at build time, so the title and grid have content before any
                // tap or swipe.
                TimetableView.fillMonthGrid(monthTitle, shownYear, shownMonth, selectedDay, selectedMonth, selectedYear, calendar, gestureLayout, timetableView);
                return Unit.INSTANCE;
            }
            default: {
                ArrayList dates = (ArrayList) this.first;
                NumberPicker dayPicker = (NumberPicker) this.second;
                ClipboardPanel panel = (ClipboardPanel) this.third;
                Ref.ObjectRef selectedDate = (Ref.ObjectRef) this.fourth;
                TextView timeText = (TextView) this.fifth;
                NumberPicker hourPicker = (NumberPicker) this.sixth;
                NumberPicker minutePicker = (NumberPicker) this.seventh;
                LocalDate chosen = (LocalDate) arg;
                Intrinsics.checkNotNullParameter(chosen, "chosen");
                // A date already in the list only moves the selection. A new date is added, and
                // the picker's range and labels are rebuilt.
                if (!dates.contains(chosen)) {
                    dates.add(chosen);
                    CollectionsKt.sort(dates);
                    // The displayed values are cleared before the new maximum is set, so the
                    // picker never holds the old, shorter label array alongside the larger range.
                    // The full array is set again once the labels are built.
                    dayPicker.setDisplayedValues(null);
                    dayPicker.setMaxValue(CollectionsKt.getLastIndex(dates));
                    int capacity = CollectionsKt.collectionSizeOrDefault(dates, 10);
                    // One label per date, in list order, comes from panel.formatRelativeDay, so
                    // picker position k shows dates[k].
                    ArrayList labels = new ArrayList<>(capacity);
                    int size = dates.size();
                    int index = 0;
                    while (index < size) {
                        Object item = dates.get(index);
                        index++;
                        LocalDate day = (LocalDate) item;
                        Intrinsics.checkNotNull(day);
                        labels.add(panel.formatRelativeDay(day));
                    }
                    dayPicker.setDisplayedValues((String[]) labels.toArray(new String[0]));
                }
                // indexOf runs after any insert, so it finds the date's position whether or not
                // the date was new. For example, with two dates and a new third one, the picker is
                // set to the index the new date holds after CollectionsKt.sort has run on the list.
                dayPicker.setValue(dates.indexOf(chosen));
                // updateTimeText then gets the updated list and date picker, along with selectedDate,
                // the time text and the hour and minute pickers.
                ClipboardPanel.updateTimeText(selectedDate, dates, dayPicker, timeText, panel, hourPicker, minutePicker);
                return Unit.INSTANCE;
            }
        }
    }
}
