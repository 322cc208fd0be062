/*
 * Draws a month date picker: a weekday header over a fixed 6 by 7 grid of dates, with the selected
 * day and today marked, and reports taps through onDatePicked. The days list is rebuilt from
 * shownMonth whenever the month changes. Drawing and hit testing both index it as row * 7 +
 * column, so it must always hold 42 dates starting on a Monday. Colors, today's date and dp sizes
 * come from the owning ClipboardPanel, which also supplies the context at construction.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CalendarView extends View {
    /**
     * The callback may be null, in which case a tap still updates the selection and redraws.
     */
    public DialogActionHandler onDatePicked;
    public final ClipboardPanel panel;
    /**
     * Both the shown month and the selected date start from the date at construction time.
     */
    public YearMonth shownMonth;
    public LocalDate selectedDate;
    public final float headerHeight;
    public final float rowHeight;
    /**
     * The capacity of 42 is six weeks of seven days, the most any month needs.
     */
    public final ArrayList days;
    public final TextPaint textPaint;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public CalendarView(ClipboardPanel k) {
        super(k.getContext());
        this.panel = k;
        YearMonth month = YearMonth.from(LocalDate.now());
        Intrinsics.checkNotNullExpressionValue(month, "from(...)");
        this.shownMonth = month;
        LocalDate today = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(today, "now(...)");
        this.selectedDate = today;
        this.headerHeight = k.dpFloat(26.0f);
        this.rowHeight = k.dpFloat(42.0f);
        this.days = new ArrayList(42);
        TextPaint paint = new TextPaint(1);
        paint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint;
        this.fillPaint = new Paint(1);
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint2;
        setClickable(true);
        rebuildDays();
        setOnTouchListener(new TouchForwarder(this));
    }

    /**
     * Acts only on action 1, MotionEvent.ACTION_UP. The column comes from x divided by the cell
     * width and is passed through RangesKt.coerceIn with the bounds 0 and 6. The row is taken with floor, so
     * taps in the header give a negative row and are ignored. Example: a 700 px wide view has 100
     * px cells; with a 78 px header and 126 px rows, a tap at (250, 300) gives column 2 and row
     * floor(222 / 126) = 1, so index 9.
     */
    public static void handleTouch(CalendarView calendarView, MotionEvent motionEvent) {
        LocalDate localDate = null;
        if (motionEvent.getAction() == 1) {
            float width = calendarView.getWidth() / 7.0f;
            int column = RangesKt.coerceIn((int) (motionEvent.getX() / width), 0, 6);
            int row = (int) Math.floor((motionEvent.getY() - calendarView.headerHeight) / calendarView.rowHeight);
            if (row >= 0 && row < 6) {
                localDate = (LocalDate) CollectionsKt.getOrNull(calendarView.days, (row * 7) + column);
            }
            if (localDate != null) {
                calendarView.selectedDate = localDate;
                // Tapping a greyed day from the previous or next month switches shownMonth to that
                // month and rebuilds the grid, so the new selection stays in view.
                if (localDate.getYear() != calendarView.shownMonth.getYear() || localDate.getMonthValue() != calendarView.shownMonth.getMonthValue()) {
                    YearMonth month = YearMonth.from(localDate);
                    Intrinsics.checkNotNullExpressionValue(month, "from(...)");
                    calendarView.shownMonth = month;
                    calendarView.rebuildDays();
                }
                calendarView.invalidate();
                calendarView.performHapticFeedback(3);
                DialogActionHandler callback = calendarView.onDatePicked;
                if (callback != null) {
                    callback.invoke(localDate);
                }
            }
            // performClick runs on every ACTION_UP, even when the tap missed the grid.
            calendarView.performClick();
        }
    }

    // Fills the six-week grid starting from the Monday on or before the first day of the month
    public final void rebuildDays() {
        ArrayList arrayList = this.days;
        arrayList.clear();
        LocalDate firstOfMonth = this.shownMonth.atDay(1);
        // getValue runs from 1 for Monday to 7 for Sunday. A month starting on a Wednesday steps
        // back 2 days, and one starting on a Monday steps back none. With at most 6 leading days
        // plus 31 days, the 42 cells always cover the whole month.
        LocalDate gridStart = firstOfMonth.minusDays(firstOfMonth.getDayOfWeek().getValue() - 1);
        for (int i = 0; i < 42; i++) {
            arrayList.add(gridStart.plusDays(i));
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas c3) {
        Intrinsics.checkNotNullParameter(c3, "c");
        super.onDraw(c3);
        float width = getWidth() / 7.0f;
        String[] strArr = {"一", "二", "三", "四", "五", "六", "日"};
        ClipboardPanel k = this.panel;
        int hintColor = k.hintColor;
        int accentColor = k.highlightColor;
        TextPaint textPaint = this.textPaint;
        textPaint.setColor(hintColor);
        textPaint.setTextSize(k.dpFloat(11.0f));
        textPaint.setTypeface(Typeface.DEFAULT);
        float headerHeight = this.headerHeight;
        for (int i = 0; i < 7; i++) {
            float descent = textPaint.descent();
            // Subtracting half of ascent plus descent, where ascent is negative, centers the
            // glyphs vertically in the header band.
            c3.drawText(strArr[i], (width / 2.0f) + (i * width), (headerHeight / 2.0f) - ((textPaint.ascent() + descent) / 2.0f), textPaint);
        }
        ArrayList arrayList = this.days;
        int size = arrayList.size();
        for (int i6 = 0; i6 < size; i6++) {
            Object obj = arrayList.get(i6);
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            LocalDate localDate = (LocalDate) obj;
            // Integer division puts index i6 in column i6 % 7 and row i6 / 7; for example, index 9
            // lands in column 2, row 1.
            float centerX = (width / 2.0f) + ((i6 % 7) * width);
            float row = i6 / 7;
            float rowHeight = this.rowHeight;
            float centerY = (rowHeight / 2.0f) + ((row * rowHeight) + headerHeight);
            // The circle fits the smaller of the cell width and the row height, less a 2.5dp gap
            // so that neighbouring circles don't touch.
            float radius = (Math.min(width, rowHeight) / 2.0f) - k.dpFloat(2.5f);
            boolean isSelected = localDate.equals(this.selectedDate);
            boolean isToday = localDate.equals(k.today);
            boolean inMonth = localDate.getYear() == this.shownMonth.getYear() && localDate.getMonthValue() == this.shownMonth.getMonthValue();
            Paint paint = this.fillPaint;
            // Selection wins over today: a selected today gets only the solid accent circle. An
            // unselected today gets a soft fill plus a ring at alpha 70, and the alpha is set back
            // to 255 afterwards because the stroke paint is reused.
            if (isSelected) {
                paint.setColor(accentColor);
                c3.drawCircle(centerX, centerY, radius, paint);
            } else if (isToday) {
                paint.setColor(k.accentSoftColor);
                c3.drawCircle(centerX, centerY, radius, paint);
                Paint paint2 = this.strokePaint;
                paint2.setColor(accentColor);
                paint2.setAlpha(70);
                paint2.setStrokeWidth(k.dpFloat(1.2f));
                c3.drawCircle(centerX, centerY, radius, paint2);
                paint2.setAlpha(255);
            }
            // Text color follows the same order: white when selected, the accent color for today,
            // a faded gray for days outside the shown month, and the primary color otherwise.
            textPaint.setColor(isSelected ? -1 : isToday ? accentColor : !inMonth ? Color.argb(85, 107, 114, 128) : k.primaryTextColor);
            textPaint.setTextSize(k.dpFloat(14.5f));
            textPaint.setTypeface((!isSelected && !isToday) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            String dayText = String.valueOf(localDate.getDayOfMonth());
            float descent = textPaint.descent();
            c3.drawText(dayText, centerX, centerY - ((textPaint.ascent() + descent) / 2.0f), textPaint);
        }
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // The height is always six rows plus the header, whatever the spec says; only the width
        // follows the parent's measure spec size.
        setMeasuredDimension(View.MeasureSpec.getSize(i), (int) ((this.rowHeight * 6.0f) + this.headerHeight));
    }

    @Override // android.view.View
    public final boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }
}
