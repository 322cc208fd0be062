/*
 * Opens date selection for a form. With a preset date it only moves the day picker to that date
 * and refreshes the time text. Otherwise it builds a sheet dialog with a month calendar, previous
 * and next month buttons, and today, tomorrow and day-after chips. Every pick from the calendar or
 * a chip goes through one DatePickerBuilder2 callback together with the dialog. The month on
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
        String str = "选日期";
        LocalDate localDate = this.presetDate;
        NumberPicker numberPicker = this.dayPicker;
        ArrayList arrayList = this.dates;
        ClipboardPanel clipboardPanel = this.panel;
        Ref.ObjectRef objectRef = this.selectedDate;
        TextView textView = this.timeText;
        NumberPicker numberPicker2 = this.hourPicker;
        NumberPicker numberPicker3 = this.minutePicker;
        // A preset date must be in dates; otherwise indexOf returns -1 and that value goes to the
        // picker.
        if (localDate != null) {
            numberPicker.setValue(arrayList.indexOf(localDate));
            ClipboardPanel.updateTimeText(objectRef, arrayList, numberPicker, textView, clipboardPanel, numberPicker2, numberPicker3);
        } else {
            // The current selection seeds both the highlighted calendar day and the first month
            // shown.
            Object obj = objectRef.element;
            Intrinsics.checkNotNullExpressionValue(obj, "element");
            localDate = (LocalDate) obj;
            // One callback instance serves the calendar and all three chips, so every pick path
            // updates the form the same way.
            DatePickerBuilder2 datePickerBuilder2 = new DatePickerBuilder2(arrayList, numberPicker, clipboardPanel, objectRef, textView, numberPicker2, numberPicker3, 1);
            // createSheetDialog yields the dialog in b and the content layout in c, as the casts
            // below show.
            Pair createSheetDialog = clipboardPanel.createSheetDialog(str, "clock");
            Dialog dialog = (Dialog) createSheetDialog.getFirst();
            LinearLayout linearLayout = (LinearLayout) createSheetDialog.getSecond();
            // Holds the month on display, apart from the selected date; MonthChangeAction gets
            // this object and not selectedDate, so paging months leaves the selection alone.
            Ref.ObjectRef objectRef2 = new Ref.ObjectRef();
            Object from = YearMonth.from(localDate);
            objectRef2.element = from;
            TextView createTextView = ClipboardPanel.createTextView(clipboardPanel, "", 15.0f, clipboardPanel.primaryTextColor, 0, 16);
            createTextView.setGravity(17);
            CalendarView calendarView = new CalendarView(clipboardPanel);
            calendarView.selectedDate = localDate;
            // Tapping a calendar day goes to DialogActionHandler in mode 3, with the shared
            // callback and this dialog.
            calendarView.onDatePicked = new DialogActionHandler(3, datePickerBuilder2, dialog);
            ViewGroup newRow = clipboardPanel.newRow();
            // Both arrow buttons share objectRef2, the title view and the calendar; mode 0 is the
            // left arrow and mode 1 the right one.
            newRow.addView(clipboardPanel.makeActionButton("\u2039", new MonthChangeAction(objectRef2, createTextView, calendarView, 0)), new LinearLayout.LayoutParams(clipboardPanel.dp(36), clipboardPanel.dp(36)));
            newRow.addView(createTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            newRow.addView(clipboardPanel.makeActionButton("\u203a", new MonthChangeAction(objectRef2, createTextView, calendarView, 1)), new LinearLayout.LayoutParams(clipboardPanel.dp(36), clipboardPanel.dp(36)));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = clipboardPanel.dp(2);
            linearLayout.addView(newRow, layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = clipboardPanel.dp(2);
            linearLayout.addView(calendarView, layoutParams2);
            // Called after the views are added, so the title and the calendar both start on the
            // month of the current selection.
            ClipboardPanel.showMonthTitle(createTextView, objectRef2, calendarView);
            ViewGroup newRow2 = clipboardPanel.newRow();
            Pair[] pairArr = new Pair[3];
            pairArr[0] = new Pair("今天", clipboardPanel.today);
            LocalDate plusDays = clipboardPanel.today.plusDays(1);
            pairArr[1] = new Pair("明天", plusDays);
            LocalDate plusDays2 = clipboardPanel.today.plusDays(2);
            pairArr[2] = new Pair("后天", plusDays2);
            Iterator it = ArraysKt.asList(pairArr).iterator();
            int i = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int i2 = i + 1;
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Pair pair = (Pair) next;
                String str3 = (String) pair.getFirst();
                LocalDate localDate2 = (LocalDate) pair.getSecond();
                // A chip whose date matches the current selection, as tested by Intrinsics.areEqual, uses
                // highlightColor text on accentSoftColor; the others use secondaryTextColor on chipColor.
                TextView createTextView2 = ClipboardPanel.createTextView(clipboardPanel, str3, 12.5f, Intrinsics.areEqual(localDate2, localDate) ? clipboardPanel.highlightColor : clipboardPanel.secondaryTextColor, 0, 16);
                createTextView2.setGravity(17);
                createTextView2.setPadding(clipboardPanel.dp(15), 0, clipboardPanel.dp(15), 0);
                createTextView2.setBackground(clipboardPanel.roundedBackground(Intrinsics.areEqual(localDate2, localDate) ? clipboardPanel.accentSoftColor : clipboardPanel.chipColor, 11, null));
                createTextView2.setClickable(true);
                createTextView2.setFocusable(true);
                // A chip tap passes its date and the dialog to DialogClickListener2 in mode 7.
                createTextView2.setOnClickListener(new DialogClickListener2(datePickerBuilder2, localDate2, dialog, 7));
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, clipboardPanel.dp(36));
                // Only chips after the first get an 8dp left gap, so the row starts flush.
                if (i > 0) {
                    layoutParams3.leftMargin = clipboardPanel.dp(8);
                }
                newRow2.addView(createTextView2, layoutParams3);
                i = i2;
            }
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams4.topMargin = clipboardPanel.dp(12);
            linearLayout.addView(newRow2, layoutParams4);
            // Shown last, after every row is attached to the content layout.
            clipboardPanel.showDialog(dialog);
        }
        return Unit.INSTANCE;
    }
}
