/*
 * Builds the body of the manual course-entry form inside the layout it receives. It adds a text
 * card whose three fields are stored in the `Ref.ObjectRef` holders, a weekday row, a grid of section
 * chips, a grid of week chips from 1 to 20, and a row of colour swatches. Each chip gets a click
 * listener that shares the `Ref.IntRef` selections and the list of its sibling chips, so a click
 * can update the value and restyle the whole group. After all chips exist, the current holder
 * values are painted as highlights, so reopening the form shows the earlier choice.
 */
package app.ui;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import util.Strings;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ScheduleDialogBuilder implements Function1 {
    public final TimetableView timetable;
    public final Ref.ObjectRef nameInput;
    public final Ref.ObjectRef teacherInput;
    public final Ref.ObjectRef roomInput;
    public final Ref.IntRef weekdays;
    public final Ref.IntRef startSection;
    public final Ref.IntRef endSection;
    public final Ref.IntRef startWeek;
    public final Ref.IntRef endWeek;
    public final Ref.IntRef colorHolder;
    public final Ref.IntRef sectionHolder;
    public final Ref.IntRef weekHolder;

    public ScheduleDialogBuilder(TimetableView timetable, Ref.ObjectRef nameInput, Ref.ObjectRef teacherInput, Ref.ObjectRef roomInput, Ref.IntRef weekdays, Ref.IntRef startSection, Ref.IntRef endSection, Ref.IntRef startWeek, Ref.IntRef endWeek, Ref.IntRef colorHolder, Ref.IntRef sectionHolder, Ref.IntRef weekHolder) {
        this.timetable = timetable;
        this.nameInput = nameInput;
        this.teacherInput = teacherInput;
        this.roomInput = roomInput;
        this.weekdays = weekdays;
        this.startSection = startSection;
        this.endSection = endSection;
        this.startWeek = startWeek;
        this.endWeek = endWeek;
        this.colorHolder = colorHolder;
        this.sectionHolder = sectionHolder;
        this.weekHolder = weekHolder;
    }

    @Override
    public final Object invoke(Object bodyObj) {
        LinearLayout body = (LinearLayout) bodyObj;
        Intrinsics.checkNotNullParameter(body, "body");
        body.addView(TimetableView.createLegendItem(1, 12, "\u624b\u52a8\u6dfb\u8bfe", timetable));
        LinearLayout inputCard = new LinearLayout(timetable.getContext());
        inputCard.setOrientation(LinearLayout.VERTICAL);
        inputCard.setBackground(timetable.roundRect(527988864, 16.0f));
        inputCard.setPadding(timetable.dp(15.0f), timetable.dp(2.0f), timetable.dp(15.0f), timetable.dp(2.0f));
        EditText nameField = TimetableView.createInputRow(timetable, inputCard, "\u8bfe\u7a0b\u540d", "\u6bd4\u5982\uff1a\u7fbd\u6bdb\u7403\u793e\u56e2\u8bfe");
        // Storing the field in the shared holder lets whoever owns the holder read the typed text
        // later.
        this.nameInput.element = nameField;
        EditText teacherField = TimetableView.createInputRow(timetable, inputCard, "\u8001\u5e08", "\u9009\u586b");
        this.teacherInput.element = teacherField;
        EditText roomField = TimetableView.createInputRow(timetable, inputCard, "\u6559\u5ba4", "\u9009\u586b");
        this.roomInput.element = roomField;
        // -1 and -2 are the platform's `MATCH_PARENT` and `WRAP_CONTENT` values, passed to the
        // helper together with the parent body and the card.
        Strings.addRowWithParams(-1, -2, body, inputCard);
        body.addView(timetable.createHeading("\u661f\u671f"));
        LinearLayout weekdayRow = new LinearLayout(timetable.getContext());
        weekdayRow.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList weekdayChips = new ArrayList();
        // `weekdayChars` is read at indexes 0 to 6, so it must hold at least seven entries.
        for (int i = 0; i < 7; i++) {
            TextView weekdayChip = timetable.createText(Strings.concat("\u5468", timetable.weekdayChars[i]), 13.0f, -14935010, true);
            weekdayChip.setGravity(Gravity.CENTER);
            weekdayChip.setBackground(timetable.roundRect(527988864, 999.0f));
            weekdayChip.setPadding(timetable.dp(6.0f), timetable.dp(7.0f), timetable.dp(6.0f), timetable.dp(7.0f));
            weekdayChip.setMinimumHeight(timetable.dp(34.0f));
            TimetableView.attachPressFeedback(weekdayChip, 0.92f);
            weekdayChips.add(weekdayChip);
            // Zero width with weight 1 makes every chip in the row share the width equally. The
            // start margin is skipped on the first chip, so the row stays flush.
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            if (i > 0) {
                chipParams.setMarginStart(timetable.dp(5.0f));
            }
            weekdayRow.addView(weekdayChip, chipParams);
            // The listener receives the list while it is still being filled. By the time a click
            // can happen all seven chips are in it.
            weekdayChip.setOnClickListener(new PositionClickListener(this.weekdays, i, timetable, weekdayChips, 0));
        }
        Strings.addRowWithParams(-1, -2, body, weekdayRow);
        body.addView(timetable.createHeading("\u8282\u6b21\uff08\u5148\u70b9\u5f00\u59cb\u8282\uff0c\u518d\u70b9\u7ed3\u675f\u8282\uff09"));
        LinearLayout sectionGrid = new LinearLayout(timetable.getContext());
        sectionGrid.setOrientation(LinearLayout.VERTICAL);
        ArrayList sectionChips = new ArrayList();
        int size = PeriodTimes.periodTimes.size();
        // Row references survive across loop passes, so each chip is added to the row opened most
        // recently.
        LinearLayout sectionRow = null;
        LinearLayout weekRow = null;
        // Four section buttons per row.
        for (int section = 1; section <= size; section++) {
            // A new row opens every fourth chip. For example, 10 periods give rows of 4, 4 and 2,
            // and the two chips in the last row each take half the width because of their weights.
            if ((section - 1) % 4 == 0) {
                LinearLayout newSectionRow = new LinearLayout(timetable.getContext());
                newSectionRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                if (section > 1) {
                    rowParams.topMargin = timetable.dp(7.0f);
                }
                sectionGrid.addView(newSectionRow, rowParams);
                sectionRow = newSectionRow;
            }
            TextView sectionChip = timetable.createText(Strings.wrapInt(section, "\u7b2c ", " \u8282"), 12.5f, -14935010, true);
            sectionChip.setGravity(Gravity.CENTER);
            sectionChip.setBackground(timetable.roundRect(527988864, 999.0f));
            sectionChip.setPadding(timetable.dp(4.0f), timetable.dp(7.0f), timetable.dp(4.0f), timetable.dp(7.0f));
            sectionChip.setMinimumHeight(timetable.dp(34.0f));
            TimetableView.attachPressFeedback(sectionChip, 0.92f);
            sectionChips.add(sectionChip);
            // This assertion always holds, because the first pass (section = 1) opens a row.
            Intrinsics.checkNotNull(sectionRow);
            LinearLayout.LayoutParams sectionChipParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            if (sectionRow.getChildCount() > 0) {
                sectionChipParams.setMarginStart(timetable.dp(6.0f));
            }
            sectionRow.addView(sectionChip, sectionChipParams);
            // Section chips use mode 0 with `sectionHolder` and the start and end holders. The
            // listener receives the 1-based section number.
            sectionChip.setOnClickListener(new MultiActionClickListener(this.sectionHolder, this.startSection, section, this.endSection, timetable, sectionChips, 0));
        }
        Strings.addRowWithParams(-1, -2, body, sectionGrid);
        body.addView(timetable.createHeading("\u4e0a\u8bfe\u5468\u6b21\uff08\u5148\u70b9\u8d77\u59cb\u5468\uff0c\u518d\u70b9\u7ed3\u675f\u5468\uff09"));
        LinearLayout weekGrid = new LinearLayout(timetable.getContext());
        weekGrid.setOrientation(LinearLayout.VERTICAL);
        ArrayList weekChips = new ArrayList();
        // Weeks 1 to 20, ten buttons per row.
        for (int week = 1; week < 21; week++) {
            if ((week - 1) % 10 == 0) {
                LinearLayout newWeekRow = new LinearLayout(timetable.getContext());
                newWeekRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams weekRowParams = new LinearLayout.LayoutParams(-1, -2);
                if (week > 1) {
                    weekRowParams.topMargin = timetable.dp(7.0f);
                }
                weekGrid.addView(newWeekRow, weekRowParams);
                weekRow = newWeekRow;
            }
            TextView weekChip = timetable.createText(String.valueOf(week), 12.5f, -14935010, true);
            weekChip.setGravity(Gravity.CENTER);
            weekChip.setBackground(timetable.roundRect(527988864, 999.0f));
            weekChip.setPadding(timetable.dp(2.0f), timetable.dp(7.0f), timetable.dp(2.0f), timetable.dp(7.0f));
            weekChip.setMinimumHeight(timetable.dp(34.0f));
            TimetableView.attachPressFeedback(weekChip, 0.92f);
            weekChips.add(weekChip);
            Intrinsics.checkNotNull(weekRow);
            LinearLayout.LayoutParams weekChipParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            if (weekRow.getChildCount() > 0) {
                weekChipParams.setMarginStart(timetable.dp(5.0f));
            }
            weekRow.addView(weekChip, weekChipParams);
            // Mode 1 tells the shared listener class that these chips set the week range.
            weekChip.setOnClickListener(new MultiActionClickListener(this.weekHolder, this.startWeek, week, this.endWeek, timetable, weekChips, 1));
        }
        Strings.addRowWithParams(-1, -2, body, weekGrid);
        body.addView(timetable.createHeading("\u989c\u8272"));
        LinearLayout colorRow = new LinearLayout(timetable.getContext());
        colorRow.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList swatches = new ArrayList();
        int[] colors = CampusHelper.courseColors;
        // The loop reads the first ten entries of `courseColors`, so the array must hold at least
        // ten.
        for (int colorIndex = 0; colorIndex < 10; colorIndex++) {
            int color = colors[colorIndex];
            FrameLayout swatch = new FrameLayout(timetable.getContext());
            swatch.setBackground(TimetableView.circleDrawable(color));
            TimetableView.attachPressFeedback(swatch, 0.88f);
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(timetable.dp(34.0f), timetable.dp(34.0f));
            swatchParams.setMarginEnd(timetable.dp(10.0f));
            colorRow.addView(swatch, swatchParams);
            swatches.add(swatch);
            // The swatch passes the colour value itself, not its index, so the holder stores a
            // colour.
            swatch.setOnClickListener(new PositionClickListener(this.colorHolder, color, timetable, swatches, 1));
        }
        Strings.addRowWithParams(-1, -2, body, colorRow);
        // Runs after every list is complete, so each highlight call can restyle its whole group
        // from the starting holder values.
        timetable.highlightTab(weekdayChips, this.weekdays.element);
        timetable.highlightRange(sectionChips, this.startSection.element, this.endSection.element);
        timetable.highlightRange(weekChips, this.startWeek.element, this.endWeek.element);
        timetable.highlightSwatch(swatches, this.colorHolder.element);
        return Unit.INSTANCE;
    }
}
