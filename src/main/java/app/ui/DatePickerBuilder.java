/*
 * Opens date selection for a form. With a preset date it only moves the day picker to that date
 * and refreshes the time text. Otherwise it builds a sheet dialog with a month calendar, previous
 * and next month buttons, and today, tomorrow and day-after chips. Every pick from the calendar or
 * a chip goes through one DatePickerCallback together with the dialog. The month on
 * display lives in its own object, shared by the arrows and the title.
 */
package app.ui;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DatePickerBuilder implements Function0 {
    /**
     * Dates backing the day picker; the picker's value is an index into this list.
     */
    public final ArrayList dates;
    public final ClipboardPanel panel;
    public final NumberPicker dayPicker;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final TextView timeText;
    /**
     * When non-null, invoke() skips the dialog entirely.
     */
    public final LocalDate presetDate;
    /**
     * Its element field holds the currently selected LocalDate, read when no preset is given.
     */
    public final Ref.ObjectRef selectedDate;

    public DatePickerBuilder(LocalDate presetDate, NumberPicker dayPicker, ArrayList dates, ClipboardPanel panel, Ref.ObjectRef selectedDate, TextView timeText, NumberPicker hourPicker, NumberPicker minutePicker) {
        this.presetDate = presetDate;
        this.dayPicker = dayPicker;
        this.dates = dates;
        this.panel = panel;
        this.selectedDate = selectedDate;
        this.timeText = timeText;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
    }

    @Override
    public final Object invoke() {
        LocalDate localDate = this.presetDate;
        // A preset date must be in dates; otherwise indexOf returns -1 and that value goes to the
        // picker.
        if (localDate != null) {
            dayPicker.setValue(dates.indexOf(localDate));
            ClipboardPanel.updateTimeText(selectedDate, dates, dayPicker, timeText, panel, hourPicker, minutePicker);
        } else {
            // The current selection seeds both the highlighted calendar day and the first month
            // shown.
            Object selected = selectedDate.element;
            Intrinsics.checkNotNullExpressionValue(selected, "element");
            localDate = (LocalDate) selected;
            // One callback instance serves the calendar and all three chips, so every pick path
            // updates the form the same way.
            DatePickerCallback onDatePicked = new DatePickerCallback(dates, dayPicker, panel, selectedDate, timeText, hourPicker, minutePicker, 1);
            // createSheetDialog yields the dialog first and the content layout second, as the casts
            // below show.
            Pair sheet = panel.createSheetDialog("选日期", "clock");
            Dialog dialog = (Dialog) sheet.getFirst();
            LinearLayout content = (LinearLayout) sheet.getSecond();
            // Holds the month on display, apart from the selected date; MonthChangeAction gets
            // this object and not selectedDate, so paging months leaves the selection alone.
            Ref.ObjectRef shownMonth = new Ref.ObjectRef();
            shownMonth.element = YearMonth.from(localDate);
            TextView monthTitle = ClipboardPanel.createTextView(panel, "", 15.0f, panel.primaryTextColor, 0, 16);
            monthTitle.setGravity(17);
            CalendarView calendarView = new CalendarView(panel);
            calendarView.selectedDate = localDate;
            // Tapping a calendar day goes to DialogActionHandler in mode 3, with the shared
            // callback and this dialog.
            calendarView.onDatePicked = new DialogActionHandler(3, onDatePicked, dialog);
            ViewGroup arrowRow = panel.newRow();
            // Both arrow buttons share shownMonth, the title view and the calendar; mode 0 is the
            // left arrow and mode 1 the right one.
            arrowRow.addView(panel.makeActionButton("\u2039", new MonthChangeAction(shownMonth, monthTitle, calendarView, 0)), new LinearLayout.LayoutParams(panel.dp(36), panel.dp(36)));
            arrowRow.addView(monthTitle, new LinearLayout.LayoutParams(0, -2, 1.0f));
            arrowRow.addView(panel.makeActionButton("\u203a", new MonthChangeAction(shownMonth, monthTitle, calendarView, 1)), new LinearLayout.LayoutParams(panel.dp(36), panel.dp(36)));
            LinearLayout.LayoutParams arrowRowParams = new LinearLayout.LayoutParams(-1, -2);
            arrowRowParams.topMargin = panel.dp(2);
            content.addView(arrowRow, arrowRowParams);
            LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams(-1, -2);
            calendarParams.topMargin = panel.dp(2);
            content.addView(calendarView, calendarParams);
            // Called after the views are added, so the title and the calendar both start on the
            // month of the current selection.
            ClipboardPanel.showMonthTitle(monthTitle, shownMonth, calendarView);
            ViewGroup chipRow = panel.newRow();
            Pair[] chips = new Pair[3];
            chips[0] = new Pair("今天", panel.today);
            LocalDate tomorrow = panel.today.plusDays(1);
            chips[1] = new Pair("明天", tomorrow);
            LocalDate dayAfter = panel.today.plusDays(2);
            chips[2] = new Pair("后天", dayAfter);
            Iterator it = ArraysKt.asList(chips).iterator();
            int index = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Pair pair = (Pair) next;
                String label = (String) pair.getFirst();
                LocalDate chipDate = (LocalDate) pair.getSecond();
                // A chip whose date matches the current selection, as tested by Intrinsics.areEqual, uses
                // highlightColor text on accentSoftColor; the others use secondaryTextColor on chipColor.
                TextView chip = ClipboardPanel.createTextView(panel, label, 12.5f, Intrinsics.areEqual(chipDate, localDate) ? panel.highlightColor : panel.secondaryTextColor, 0, 16);
                chip.setGravity(17);
                chip.setPadding(panel.dp(15), 0, panel.dp(15), 0);
                chip.setBackground(panel.roundedBackground(Intrinsics.areEqual(chipDate, localDate) ? panel.accentSoftColor : panel.chipColor, 11, null));
                chip.setClickable(true);
                chip.setFocusable(true);
                // A chip tap passes its date and the dialog to DialogChoiceListener in mode 7.
                chip.setOnClickListener(new DialogChoiceListener(onDatePicked, chipDate, dialog, 7));
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, panel.dp(36));
                // Only chips after the first get an 8dp left gap, so the row starts flush.
                if (index > 0) {
                    chipParams.leftMargin = panel.dp(8);
                }
                chipRow.addView(chip, chipParams);
                index = nextIndex;
            }
            LinearLayout.LayoutParams chipRowParams = new LinearLayout.LayoutParams(-1, -2);
            chipRowParams.topMargin = panel.dp(12);
            content.addView(chipRow, chipRowParams);
            // Shown last, after every row is attached to the content layout.
            panel.showDialog(dialog);
        }
        return Unit.INSTANCE;
    }
}
