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

    public CalendarView(ClipboardPanel panel) {
        super(panel.getContext());
        this.panel = panel;
        YearMonth month = YearMonth.from(LocalDate.now());
        Intrinsics.checkNotNullExpressionValue(month, "from(...)");
        this.shownMonth = month;
        LocalDate today = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(today, "now(...)");
        this.selectedDate = today;
        this.headerHeight = panel.dpFloat(26.0f);
        this.rowHeight = panel.dpFloat(42.0f);
        this.days = new ArrayList(42);
        TextPaint text = new TextPaint(1);
        text.setTextAlign(Paint.Align.CENTER);
        this.textPaint = text;
        this.fillPaint = new Paint(1);
        Paint stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        this.strokePaint = stroke;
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
    public static void handleTouch(CalendarView view, MotionEvent event) {
        LocalDate date = null;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = view.getWidth() / 7.0f;
            int column = RangesKt.coerceIn((int) (event.getX() / width), 0, 6);
            int row = (int) Math.floor((event.getY() - view.headerHeight) / view.rowHeight);
            if (row >= 0 && row < 6) {
                date = (LocalDate) CollectionsKt.getOrNull(view.days, (row * 7) + column);
            }
            if (date != null) {
                view.selectedDate = date;
                // Tapping a greyed day from the previous or next month switches shownMonth to that
                // month and rebuilds the grid, so the new selection stays in view.
                if (date.getYear() != view.shownMonth.getYear() || date.getMonthValue() != view.shownMonth.getMonthValue()) {
                    YearMonth month = YearMonth.from(date);
                    Intrinsics.checkNotNullExpressionValue(month, "from(...)");
                    view.shownMonth = month;
                    view.rebuildDays();
                }
                view.invalidate();
                view.performHapticFeedback(3);
                DialogActionHandler callback = view.onDatePicked;
                if (callback != null) {
                    callback.invoke(date);
                }
            }
            // performClick runs on every ACTION_UP, even when the tap missed the grid.
            view.performClick();
        }
    }

    // Fills the six-week grid starting from the Monday on or before the first day of the month
    public final void rebuildDays() {
        ArrayList days = this.days;
        days.clear();
        LocalDate firstOfMonth = this.shownMonth.atDay(1);
        // getValue runs from 1 for Monday to 7 for Sunday. A month starting on a Wednesday steps
        // back 2 days, and one starting on a Monday steps back none. With at most 6 leading days
        // plus 31 days, the 42 cells always cover the whole month.
        LocalDate gridStart = firstOfMonth.minusDays(firstOfMonth.getDayOfWeek().getValue() - 1);
        for (int i = 0; i < 42; i++) {
            days.add(gridStart.plusDays(i));
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        super.onDraw(canvas);
        float width = getWidth() / 7.0f;
        String[] weekdays = {"一", "二", "三", "四", "五", "六", "日"};
        ClipboardPanel panel = this.panel;
        int hintColor = panel.hintColor;
        int highlightColor = panel.highlightColor;
        TextPaint textPaint = this.textPaint;
        textPaint.setColor(hintColor);
        textPaint.setTextSize(panel.dpFloat(11.0f));
        textPaint.setTypeface(Typeface.DEFAULT);
        float headerHeight = this.headerHeight;
        for (int i = 0; i < 7; i++) {
            float descent = textPaint.descent();
            // Subtracting half of ascent plus descent, where ascent is negative, centers the
            // glyphs vertically in the header band.
            canvas.drawText(weekdays[i], (width / 2.0f) + (i * width), (headerHeight / 2.0f) - ((textPaint.ascent() + descent) / 2.0f), textPaint);
        }
        ArrayList days = this.days;
        int size = days.size();
        for (int i = 0; i < size; i++) {
            Object obj = days.get(i);
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            LocalDate date = (LocalDate) obj;
            // Integer division puts index i in column i % 7 and row i / 7; for example, index 9
            // lands in column 2, row 1.
            float centerX = (width / 2.0f) + ((i % 7) * width);
            float row = i / 7;
            float rowHeight = this.rowHeight;
            float centerY = (rowHeight / 2.0f) + ((row * rowHeight) + headerHeight);
            // The circle fits the smaller of the cell width and the row height, less a 2.5dp gap
            // so that neighbouring circles don't touch.
            float radius = (Math.min(width, rowHeight) / 2.0f) - panel.dpFloat(2.5f);
            boolean isSelected = date.equals(this.selectedDate);
            boolean isToday = date.equals(panel.today);
            boolean inMonth = date.getYear() == this.shownMonth.getYear() && date.getMonthValue() == this.shownMonth.getMonthValue();
            Paint fill = this.fillPaint;
            // Selection wins over today: a selected today gets only the solid accent circle. An
            // unselected today gets a soft fill plus a ring at alpha 70, and the alpha is set back
            // to 255 afterwards because the stroke paint is reused.
            if (isSelected) {
                fill.setColor(highlightColor);
                canvas.drawCircle(centerX, centerY, radius, fill);
            } else if (isToday) {
                fill.setColor(panel.accentSoftColor);
                canvas.drawCircle(centerX, centerY, radius, fill);
                Paint ring = this.strokePaint;
                ring.setColor(highlightColor);
                ring.setAlpha(70);
                ring.setStrokeWidth(panel.dpFloat(1.2f));
                canvas.drawCircle(centerX, centerY, radius, ring);
                ring.setAlpha(255);
            }
            // Text color follows the same order: white when selected, the accent color for today,
            // a faded gray for days outside the shown month, and the primary color otherwise.
            textPaint.setColor(isSelected ? -1 : isToday ? highlightColor : !inMonth ? Color.argb(85, 107, 114, 128) : panel.primaryTextColor);
            textPaint.setTextSize(panel.dpFloat(14.5f));
            textPaint.setTypeface((!isSelected && !isToday) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            String dayText = String.valueOf(date.getDayOfMonth());
            float descent = textPaint.descent();
            canvas.drawText(dayText, centerX, centerY - ((textPaint.ascent() + descent) / 2.0f), textPaint);
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthSpec, int heightSpec) {
        // The height is always six rows plus the header, whatever the spec says; only the width
        // follows the parent's measure spec size.
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), (int) ((this.rowHeight * 6.0f) + this.headerHeight));
    }

    @Override // android.view.View
    public final boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }
}
