/*
 * Builds parts of a course timetable UI on behalf of a TimetableView, with the constructor's kind
 * choosing one of several unrelated jobs for invoke. The sync sheet's retry and close are
 * forwarded to the view. The week-picker and sync sections are appended to a LinearLayout passed in by the caller.
 * Week and day pages are built as new ScrollViews and returned. Every case reads or writes state
 * on the shared TimetableView (selectedWeek, selectedDay, syncRetryCount, schedule). The
 * ghost-course visibility flag is written in case 5 and read back in case 6 through the same
 * SharedPreferences key.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import util.Strings;

public final class TimetableBuilder implements Function1 {
    /**
     * Fixed at construction and used as the switch key in invoke. Values above 8 all fall into the
     * default case.
     */
    public final int kind;
    /**
     * The view whose fields, helpers and listeners every case uses. It is never replaced after
     * construction.
     */
    public final TimetableView timetableView;

    public TimetableBuilder(int kind, TimetableView timetableView) {
        this.kind = kind;
        this.timetableView = timetableView;
    }

    /**
     * The type of o depends on kind. It is an Integer for 0, 2, 6 and 7, a Boolean for 1, 3 and 5,
     * and a LinearLayout for 4, 8 and the default, so a mismatched argument throws
     * ClassCastException at the cast. Cases 6 and 7 return the page they build, and every other
     * case returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        TimetableView tv = this.timetableView;
        switch (kind) {
            case 0:
                {
                    // Cases 0 and 2 do the same thing. They clear programmaticPage, then count the
                    // retry, and only then hand the failed step to onSyncRetry, so that method
                    // already sees the updated fields.
                    int failedStep = (Integer) o;
                    tv.programmaticPage = false;
                    tv.syncRetryCount++;
                    tv.onSyncRetry(failedStep);
                    return unit;
                }
            case 1:
                // Cases 1 and 3 do the same thing: they pass the done flag straight to
                // onSyncSheetClosed.
                tv.onSyncSheetClosed((Boolean) o);
                return unit;
            case 2:
                {
                    int failedStep = (Integer) o;
                    tv.programmaticPage = false;
                    tv.syncRetryCount++;
                    tv.onSyncRetry(failedStep);
                    return unit;
                }
            case 3:
                tv.onSyncSheetClosed((Boolean) o);
                return unit;
            case 4:
                {
                    // Week picker: 25 weeks laid out in rows of five
                    ViewGroup body = (LinearLayout) o;
                    body.addView(TimetableView.sectionTitle(10, 12, "\u9009\u62e9\u5468\u6b21", tv));
                    LinearLayout row = null;
                    // Weeks run from 1 to 25, and a new row starts whenever (week - 1) % 5 is 0,
                    // which happens at weeks 1, 6, 11, 16 and 21. For example, week 7 has column
                    // 1, so it joins the row started by week 6.
                    for (int week = 1; week < 26; week++) {
                        int column = (week - 1) % 5;
                        if (column == 0) {
                            row = new LinearLayout(tv.getContext());
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                            // The first row gets no top margin, so the 8 dp gap appears only
                            // between rows.
                            if (week > 1) {
                                rowParams.topMargin = tv.dp(8.0F);
                            }
                            body.addView(row, rowParams);
                        }
                        // The cell matching tv.selectedWeek switches both its background and its
                        // two text colours to the selected variants.
                        boolean selected = week == tv.selectedWeek;
                        LinearLayout cell = new LinearLayout(tv.getContext());
                        cell.setOrientation(LinearLayout.VERTICAL);
                        cell.setGravity(Gravity.CENTER);
                        cell.setBackground(tv.roundRect(selected ? TimetableView.BLUE : TimetableView.CHIP, 13.0F));
                        cell.setMinimumHeight(tv.dp(52.0F));
                        TimetableView.attachPressFeedback(cell, 0.93F);
                        // The listener gets the 1-based week number, not the 0-based column.
                        cell.setOnClickListener(new ViewClickListener(tv, week, 0));
                        TextView number = tv.createText(String.valueOf(week), 15.0F, selected ? -1 : TimetableView.INK, true);
                        number.setGravity(Gravity.CENTER);
                        cell.addView(number);
                        TextView label = tv.createText("\u7b2c" + week + "\u5468", 10.0F, selected ? -855638017 : TimetableView.MUTED, false);
                        label.setGravity(Gravity.CENTER);
                        cell.addView(label);
                        // Width 0 with weight 1 splits each row into five equal cells. The start
                        // margin is added only from the second column on, so the row edges stay
                        // flush.
                        ViewGroup.MarginLayoutParams cellParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        if (column > 0) {
                            cellParams.setMarginStart(tv.dp(8.0F));
                        }
                        row.addView(cell, cellParams);
                    }
                    return unit;
                }
            case 5:
                {
                    boolean show = (Boolean) o;
                    Context context = tv.getContext();
                    // The choice is saved under the "show" key of the "course_ghost" preferences.
                    // Case 6 reads the same key with a default of true before drawing other-week
                    // blocks. refresh is called after the apply, so the rebuild already sees the
                    // new value in memory.
                    context.getSharedPreferences("course_ghost", 0).edit().putBoolean("show", show).apply();
                    tv.refresh();
                    return unit;
                }
            case 6:
                {
                    // Week page
                    int week = ((Integer) o).intValue() + 1;
                    ScrollView scrollView = new ScrollView(tv.getContext());
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    LinearLayout content = new LinearLayout(tv.getContext());
                    content.setOrientation(LinearLayout.VERTICAL);
                    // The extra bottom padding of 70 dp plus tv.bottomInset lets the last row
                    // scroll clear of whatever covers the bottom edge.
                    content.setPadding(tv.dp(8.0F), tv.dp(6.0F), tv.dp(8.0F), tv.dp(70.0F) + tv.bottomInset);
                    LinearLayout header = new LinearLayout(tv.getContext());
                    header.setOrientation(LinearLayout.HORIZONTAL);
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout titleRow = new LinearLayout(tv.getContext());
                    titleRow.setOrientation(LinearLayout.HORIZONTAL);
                    titleRow.setGravity(Gravity.CENTER_VERTICAL);
                    titleRow.addView(tv.createText("\u7b2c " + week + " \u5468", 14.0F, TimetableView.INK, true));
                    DateFormat format = new SimpleDateFormat("M\u6708d\u65e5", Locale.CHINA);
                    // The header range runs from day index 0 to day index 6 of this week,
                    // formatted with the month-day pattern above.
                    TextView range = tv.createText(Strings.concat(format.format(tv.dateOf(week, 0).getTime()), " \u2013 ",
                            format.format(tv.dateOf(week, 6).getTime())), 12.5F, TimetableView.MUTED, false);
                    range.setPadding(tv.dp(6.0F), 0, 0, 0);
                    titleRow.addView(range);
                    header.addView(titleRow, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    LinearLayout buttons = new LinearLayout(tv.getContext());
                    buttons.setOrientation(LinearLayout.HORIZONTAL);
                    // The two header buttons run TimetableAction codes 5 and 6.
                    buttons.addView(tv.pillButton("\u2039 \u4e0a\u5468", new TimetableAction(5, tv)));
                    TextView nextButton = tv.pillButton("\u4e0b\u5468 \u203a", new TimetableAction(6, tv));
                    ViewGroup.MarginLayoutParams nextParams = new LinearLayout.LayoutParams(-2, -2);
                    nextParams.setMarginStart(tv.dp(6.0F));
                    buttons.addView(nextButton, nextParams);
                    header.addView(buttons);
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
                    headerParams.bottomMargin = tv.dp(10.0F);
                    header.setLayoutParams(headerParams);
                    content.addView(header);
                    LinearLayout dayRow = new LinearLayout(tv.getContext());
                    dayRow.setOrientation(LinearLayout.HORIZONTAL);
                    // This 30 dp blank spacer has the same width as the period column built below.
                    // Together with the 3 dp start margin on each day cell and each day column, it
                    // keeps the day headers above their grid columns.
                    dayRow.addView(new View(tv.getContext()), new LinearLayout.LayoutParams(tv.dp(30.0F), 1));
                    for (int day = 0; day < 7; day++) {
                        // isToday needs both the current week and todayIndex to match. isSelected
                        // needs both selectedWeek and selectedDay to match, so only one header
                        // cell in the whole pager can show the selection stroke.
                        boolean isToday = week == tv.currentWeek() && day == TimetableView.todayIndex();
                        boolean isSelected = week == tv.selectedWeek && day == tv.selectedDay;
                        LinearLayout dayCell = new LinearLayout(tv.getContext());
                        dayCell.setOrientation(LinearLayout.VERTICAL);
                        dayCell.setGravity(Gravity.CENTER);
                        dayCell.setBackground(isSelected ? tv.roundRectWithStroke(0, 8.0F, -1942987014, 1.5F) : null);
                        dayCell.setPadding(0, tv.dp(3.0F), 0, tv.dp(3.0F));
                        int nameColor = isToday ? TimetableView.BLUE : TimetableView.MUTED;
                        TextView dayName = tv.createText(Strings.concat("\u5468", tv.dayNames[day]), 11.0F, nameColor, false);
                        dayName.setGravity(Gravity.CENTER);
                        dayCell.addView(dayName);
                        TextView dayDate = tv.createText(String.valueOf(tv.dateOf(week, day).get(Calendar.DAY_OF_MONTH)), 13.5F,
                                isToday ? TimetableView.BLUE : TimetableView.INK, true);
                        dayDate.setGravity(Gravity.CENTER);
                        dayCell.addView(dayDate, new LinearLayout.LayoutParams(-2, -2));
                        TimetableView.attachPressFeedback(dayCell, 0.92F);
                        // A tap passes both the day index and the 1-based week to the listener.
                        dayCell.setOnClickListener(new SelectItemClickListener(tv, day, week));
                        ViewGroup.MarginLayoutParams dayParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        dayParams.setMarginStart(tv.dp(3.0F));
                        dayRow.addView(dayCell, dayParams);
                    }
                    LinearLayout.LayoutParams dayRowParams = new LinearLayout.LayoutParams(-1, -2);
                    dayRowParams.bottomMargin = tv.dp(6.0F);
                    dayRow.setLayoutParams(dayRowParams);
                    content.addView(dayRow);
                    LinearLayout grid;
                    // Without a schedule, the period column and day columns are skipped entirely,
                    // and tv.emptyView takes the grid's place in the content.
                    if (tv.schedule != null) {
                        grid = new LinearLayout(tv.getContext());
                        grid.setOrientation(LinearLayout.HORIZONTAL);
                        List<PeriodTime> slots = PeriodTimes.periodTimes;
                        int size = slots.size();
                        // Each period is 56 dp tall. For example, 12 slots give 672 dp, and both
                        // the period column and every day column use this height.
                        int gridHeight = tv.dp(size * 56);
                        LinearLayout periodColumn = new LinearLayout(tv.getContext());
                        periodColumn.setOrientation(LinearLayout.VERTICAL);
                        for (PeriodTime slot : slots) {
                            LinearLayout periodCell = new LinearLayout(tv.getContext());
                            periodCell.setOrientation(LinearLayout.VERTICAL);
                            periodCell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            periodCell.setPadding(0, tv.dp(3.0F), 0, 0);
                            TextView periodNumber = tv.createText(String.valueOf(slot.index), 12.0F, TimetableView.MUTED, true);
                            periodNumber.setGravity(Gravity.CENTER);
                            periodCell.addView(periodNumber);
                            TextView periodTime = tv.createText(Strings.concat(tv.usesScheduleA() ? slot.startA : slot.startB, "\n",
                                    tv.usesScheduleA() ? slot.endA : slot.endB), 9.5F, -5329230, false);
                            periodTime.setGravity(Gravity.CENTER);
                            periodTime.setLineSpacing(0.0F, 1.02F);
                            periodCell.addView(periodTime);
                            periodColumn.addView(periodCell, new LinearLayout.LayoutParams(tv.dp(30.0F), tv.dp(56.0F)));
                        }
                        grid.addView(periodColumn, new LinearLayout.LayoutParams(tv.dp(30.0F), gridHeight));
                        for (int day = 0; day < 7; day++) {
                            ViewGroup dayColumn = new FrameLayout(tv.getContext());
                            // Clipping keeps cards and dividers from drawing outside their day
                            // column.
                            dayColumn.setClipChildren(true);
                            ViewGroup.MarginLayoutParams columnParams = new LinearLayout.LayoutParams(0, gridHeight, 1.0F);
                            columnParams.setMarginStart(tv.dp(3.0F));
                            grid.addView(dayColumn, columnParams);
                            // Dashed separators between periods
                            for (int line = 1; line < size; line++) {
                                View divider = new View(tv.getContext());
                                GradientDrawable dash = new GradientDrawable();
                                dash.setShape(GradientDrawable.LINE);
                                int strokeWidth = tv.dp(1.0F);
                                // The width is held to at least one pixel in case dp(1.0F) comes
                                // out as 0, which would hide the dashed stroke.
                                if (strokeWidth < 1) {
                                    strokeWidth = 1;
                                }
                                dash.setStroke(strokeWidth, 524041283, tv.dp(3.0F), tv.dp(3.0F));
                                divider.setBackground(dash);
                                FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(-1, tv.dp(1.0F));
                                // Divider k sits at k periods down. With 12 slots there are 11
                                // dividers, at 56 through 616 dp, and none at the top or bottom
                                // edge.
                                dividerParams.topMargin = tv.dp(56.0F) * line;
                                dayColumn.addView(divider, dividerParams);
                            }
                            for (EventSlot block : (List<EventSlot>) tv.coursesOn(day, week)) {
                                boolean ghost = block.ghost;
                                int endPeriod = block.endPeriod;
                                int startPeriod = block.startPeriod;
                                // Other-week blocks are dropped when the "show" preference set by
                                // case 5 is false. When the preference was never written, the
                                // default of true keeps them visible.
                                if (ghost) {
                                    Context context = tv.getContext();
                                    if (!context.getSharedPreferences("course_ghost", 0).getBoolean("show", true)) {
                                        continue;
                                    }
                                }
                                // A block spanning periods 3 to 4 starts at dp(2*56+2) = dp(114)
                                // and is 2*56-5 = 107 dp tall. The 2 dp offset and the 5 dp
                                // shortfall leave a gap against the dividers and the next card.
                                int top = tv.dp((startPeriod - 1) * 56 + 2);
                                float height = (endPeriod - startPeriod + 1) * 56 - 5;
                                int heightPx = tv.dp(height);
                                CourseInfo info = tv.courseInfo(block, day, week);
                                List overlaps = block.extras;
                                boolean otherWeek = block.ghost;
                                int color = TimetableView.colorFor(info.name);
                                boolean isToday = week == tv.currentWeek() && day == TimetableView.todayIndex();
                                int now = TimetableView.nowMinutes();
                                // Both states apply only to today's column and never to other-week
                                // blocks. The block is ongoing from its start minute until just
                                // before its end minute, and finished from the end minute onward.
                                // Other days in the current week get neither state, so they are
                                // never dimmed.
                                boolean ongoing = isToday && !otherWeek && now >= TimetableView.toMinutes(tv.startTimeOf(startPeriod))
                                        && now < tv.endMinuteOf(endPeriod);
                                boolean finished = isToday && !otherWeek && now >= tv.endMinuteOf(endPeriod);
                                FrameLayout card = new FrameLayout(tv.getContext());
                                card.setClipChildren(true);
                                GradientDrawable background;
                                // Other-week cards get a light fill with a dashed outline, with
                                // the same one-pixel minimum as the dividers. Regular cards get a
                                // solid outline, which is full colour at 1.5 for ongoing blocks
                                // and blended at 1.0 otherwise.
                                if (otherWeek) {
                                    int fill = TimetableView.blend(color, 0.07F, -1);
                                    int stroke = TimetableView.blend(color, 0.3F, -1);
                                    background = new GradientDrawable();
                                    background.setShape(GradientDrawable.RECTANGLE);
                                    background.setCornerRadius(tv.dp(12.0F));
                                    background.setColor(fill);
                                    int strokeWidth = tv.dp(1.0F);
                                    if (strokeWidth < 1) {
                                        strokeWidth = 1;
                                    }
                                    background.setStroke(strokeWidth, stroke, tv.dp(3.0F), tv.dp(3.0F));
                                } else {
                                    background = ongoing ? tv.roundRectWithStroke(TimetableView.blend(color, 0.17F, -1), 12.0F, color, 1.5F)
                                            : tv.roundRectWithStroke(TimetableView.blend(color, 0.17F, -1), 12.0F,
                                                    TimetableView.blend(color, 0.26F, -1), 1.0F);
                                }
                                card.setBackground(background);
                                // Other-week dimming (0.42) takes priority over finished dimming
                                // (0.45). An ongoing card is never finished, so it keeps full
                                // opacity and also gets the 3 dp elevation.
                                if (otherWeek) {
                                    card.setAlpha(0.42F);
                                } else if (finished) {
                                    card.setAlpha(0.45F);
                                }
                                if (ongoing) {
                                    card.setElevation(tv.dp(3.0F));
                                }
                                LinearLayout texts = new LinearLayout(tv.getContext());
                                texts.setOrientation(LinearLayout.VERTICAL);
                                texts.setPadding(tv.dp(3.0F), tv.dp(6.0F), tv.dp(3.0F), tv.dp(6.0F));
                                // Subtracting 12 accounts for the 6 dp top and bottom padding set
                                // on texts just above. For example, a 107 dp card leaves 95 dp for
                                // text.
                                float textSpace = height - 12.0F;
                                String room = StringsKt.trim(info.room).toString();
                                // Split the room into up to two lines: at '_' or before the first digit
                                List parts;
                                // There are three branches. When StringsKt.isBlank holds for the room, a
                                // fixed list is used. A room without '_' is searched for its first
                                // digit. Any other room is split at '_'.
                                if (StringsKt.isBlank(room)) {
                                    parts = CollectionsKt.emptyList();
                                } else if (!StringsKt.contains(room, '_', false)) {
                                    int length = room.length();
                                    int digitAt = 0;
                                    while (true) {
                                        if (digitAt >= length) {
                                            digitAt = -1;
                                            break;
                                        }
                                        if (Character.isDigit(room.charAt(digitAt))) {
                                            break;
                                        }
                                        digitAt++;
                                    }
                                    // A split needs a digit after at least one leading character.
                                    // For example, "A305" has its digit at index 1 and becomes "A"
                                    // and "305". A room starting with a digit (index 0) or
                                    // containing none (index -1) goes to CollectionsKt.listOf as a whole.
                                    if (1 <= digitAt && digitAt < room.length()) {
                                        String[] halves = new String[2];
                                        halves[0] = room.substring(0, digitAt);
                                        halves[1] = room.substring(digitAt);
                                        parts = ArraysKt.asList(halves);
                                    } else {
                                        parts = CollectionsKt.listOf(room);
                                    }
                                } else {
                                    // The limit of 2 means only the first '_' splits, so "a_b_c"
                                    // gives "a" and "b_c". Pieces for which StringsKt.isBlank holds are
                                    // dropped, so the list can end up with fewer than two entries.
                                    Iterable pieces = StringsKt.split(room, new char[]{'_'}, false, 2);
                                    ArrayList list = new ArrayList<>();
                                    parts = list;
                                    for (Object piece : pieces) {
                                        if (!StringsKt.isBlank((String) piece)) {
                                            list.add(piece);
                                        }
                                    }
                                }
                                // The threshold is 2*13 + 2*19 + 4 = 68 dp. A two-period card has
                                // 95 dp of text space and passes. A one-period card has 51 - 12 =
                                // 39 dp and fails, so its room always gets one line.
                                boolean roomy = textSpace >= 2 * 13.0F + 2 * 19.0F + 4.0F;
                                int roomLines;
                                // Two lines need a current-week block, a non-empty part list and a
                                // roomy card. They also need either two or more parts or a single
                                // room longer than 4 characters. A single long part keeps its full
                                // text and may wrap.
                                if (otherWeek || parts.isEmpty() || !roomy || parts.size() < 2 && room.length() <= 4) {
                                    roomLines = 1;
                                } else {
                                    roomLines = 2;
                                }
                                float roomHeight = roomLines * 13.0F;
                                // The title gets whatever whole 19 dp lines fit after the room
                                // block and a 2 dp gap, with at least one. For example, 95 dp with
                                // two room lines gives (95-26-2)/19 = 3 lines, and 39 dp with one
                                // room line gives 1 line.
                                int titleLines = (int) ((textSpace - roomHeight - 2.0F) / 19.0F);
                                if (titleLines < 1) {
                                    titleLines = 1;
                                }
                                TextView title = tv.createText(Strings.concat("\u300a",
                                        StringsKt.removeSuffix(StringsKt.removePrefix(StringsKt.trim(info.name).toString(), "\u300a"), "\u300b"), "\u300b"),
                                        13.0F, TimetableView.blend(color, 0.82F, TimetableView.INK), false);
                                title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                title.setLineSpacing(title.getResources().getDisplayMetrics().scaledDensity * 3.0F,
                                        1.0F);
                                title.setMaxLines(titleLines);
                                title.setEllipsize(TextUtils.TruncateAt.END);
                                texts.addView(title, new LinearLayout.LayoutParams(-1, -2));
                                // Other-week blocks always show a fixed label instead of the room.
                                // With two room lines and at least two parts, the parts are joined
                                // with a newline. With one line and at least two parts, the CJK
                                // check below picks a single part. Otherwise the room text is left
                                // unchanged.
                                if (otherWeek) {
                                    room = "\u975e\u672c\u5468";
                                } else if (StringsKt.isBlank(room)) {
                                    room = "";
                                } else if (roomLines == 2 && parts.size() >= 2) {
                                    room = CollectionsKt.joinToString(parts, "\n", "", "", -1, "...", null);
                                } else if (roomLines != 2 && parts.size() >= 2) {
                                    // One line only: keep the first part if it contains CJK text, else the last part
                                    CharSequence first = (CharSequence) parts.get(0);
                                    int index = 0;
                                    while (true) {
                                        if (index >= first.length()) {
                                            room = (String) CollectionsKt.last(parts);
                                            break;
                                        }
                                        if (first.charAt(index) > '\u2e80') {
                                            room = (String) parts.get(0);
                                            break;
                                        }
                                        index++;
                                    }
                                }
                                TextView roomText = tv.createText(room, 9.5F, otherWeek ? -5329230 : TimetableView.MUTED, false);
                                roomText.setLineSpacing(roomText.getResources().getDisplayMetrics().scaledDensity * 0.5F,
                                        1.0F);
                                roomText.setMaxLines(roomLines);
                                roomText.setEllipsize(TextUtils.TruncateAt.END);
                                // The room text has a fixed height of roomLines * 13 dp, so it
                                // takes exactly the space the title budget reserved for it.
                                LinearLayout.LayoutParams roomParams = new LinearLayout.LayoutParams(-1, tv.dp(roomHeight));
                                roomParams.topMargin = tv.dp(1.0F);
                                texts.addView(roomText, roomParams);
                                card.addView(texts, new FrameLayout.LayoutParams(-1, -1));
                                // Only a block with overlapping courses gets the badge, which
                                // shows a plus sign followed by the overlap count.
                                if (!overlaps.isEmpty()) {
                                    TextView badge = tv.createText("+" + overlaps.size(), 10.5F, -855305, true);
                                    badge.setGravity(Gravity.CENTER);
                                    badge.setBackground(tv.roundRect(TimetableView.INK, 999.0F));
                                    badge.setMinWidth(tv.dp(17.0F));
                                    badge.setPadding(tv.dp(4.0F), 0, tv.dp(4.0F), 0);
                                    FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, tv.dp(17.0F));
                                    badgeParams.gravity = Gravity.BOTTOM | Gravity.END;
                                    badgeParams.bottomMargin = tv.dp(3.0F);
                                    badgeParams.setMarginEnd(tv.dp(3.0F));
                                    card.addView(badge, badgeParams);
                                }
                                // Card taps go to TimetableItemClickListener with the block, the day and
                                // 0. This happens for other-week cards as well.
                                card.setOnClickListener(new TimetableItemClickListener(tv, block, day, 0));
                                TimetableView.attachPressFeedback(card, 0.96F);
                                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, heightPx);
                                cardParams.topMargin = top;
                                // The 0.5 dp side margins keep a card from touching the column
                                // edges.
                                cardParams.setMarginStart(tv.dp(0.5F));
                                cardParams.setMarginEnd(tv.dp(0.5F));
                                dayColumn.addView(card, cardParams);
                            }
                        }
                    } else {
                        grid = tv.emptyView();
                    }
                    content.addView(grid);
                    scrollView.addView(content, new ViewGroup.LayoutParams(-1, -2));
                    // The listeners take the week with mode 0, while day pages in case 7 use mode
                    // 1. The restore is posted so that it runs after the content has been attached
                    // and laid out.
                    scrollView.setOnScrollChangeListener(new ScrollPositionSaver(tv, week, 0));
                    scrollView.post(new ScrollRestoreTask(tv, week, scrollView, 0));
                    return scrollView;
                }
            case 7:
                {
                    // Day page: build with the given day selected, then restore the previous selection
                    int day = (Integer) o;
                    // The swap of selectedDay lasts only for the buildDayContent call. The user's
                    // real selection is untouched once the page is built.
                    int previousDay = tv.selectedDay;
                    tv.selectedDay = day;
                    ScrollView scrollView = new ScrollView(tv.getContext());
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    LinearLayout content = new LinearLayout(tv.getContext());
                    content.setOrientation(LinearLayout.VERTICAL);
                    // Day pages use 18 dp side padding, wider than the 8 dp of the week grid, and
                    // the same bottom clearance.
                    content.setPadding(tv.dp(18.0F), tv.dp(6.0F), tv.dp(18.0F), tv.dp(70.0F) + tv.bottomInset);
                    // The finally block puts selectedDay back even if building throws, so a failed
                    // page cannot leave the view on the wrong day.
                    try {
                        tv.buildDayContent(content);
                    } finally {
                        tv.selectedDay = previousDay;
                    }
                    scrollView.addView(content, new ViewGroup.LayoutParams(-1, -2));
                    scrollView.setOnScrollChangeListener(new ScrollPositionSaver(tv, day, 1));
                    scrollView.post(new ScrollRestoreTask(tv, day, scrollView, 1));
                    return scrollView;
                }
            case 8:
                {
                    LinearLayout body = (LinearLayout) o;
                    body.addView(TimetableView.sectionTitle(14, 12, "\u8bfe\u8868\u540c\u6b65", tv));
                    SavedTimetable saved;
                    // Stage 1 reads the alternate saved timetable, and every other stage reads the
                    // main one.
                    if (tv.stage == 1) {
                        saved = TimetableStore.loadAlternate(tv.getContext());
                    } else {
                        saved = TimetableStore.load(tv.getContext());
                    }
                    String lastSync = saved != null
                            ? new SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5 HH:mm", Locale.CHINA)
                            .format(new Date(saved.savedAt)) : "\u4ece\u672a\u540c\u6b65";
                    long days;
                    // Whole days since the save, rounded down. For example, 45.5 days ago gives
                    // 45. A save time in the future, or no save at all, counts as 0, so neither
                    // can trigger the notice.
                    if (saved == null || (days = (System.currentTimeMillis() - saved.savedAt) / 86400000L) < 0L) {
                        days = 0L;
                    }
                    // The status has two lines: whether a local timetable exists and when it was
                    // last synced. A third line is added only when a saved timetable is 30 or more
                    // days old.
                    TextView status = tv.createText("\u672c\u5730\u8bfe\u8868\uff1a"
                            + (saved != null ? "\u5df2\u4fdd\u5b58" : "\u6ca1\u6709") + "\n\u4e0a\u6b21\u540c\u6b65\uff1a"
                            + lastSync + (saved != null && days >= 30L
                            ? "\n\u5df2 " + days
                            + " \u5929\u6ca1\u66f4\u65b0\uff0c\u9700\u8981\u65f6\u70b9\u4e0b\u9762\u300c\u7acb\u5373\u66f4\u65b0\u300d"
                            : ""), 13.0F, TimetableView.MUTED, false);
                    status.setPadding(0, tv.dp(6.0F), 0, tv.dp(14.0F));
                    status.setLineSpacing(tv.dp(3.0F), 1.0F);
                    body.addView(status);
                    Strings.addRowWithParams(-1, -2, body,
                            tv.actionRow("\u7acb\u5373\u66f4\u65b0",
                            "\u91cd\u65b0\u62c9\u4e00\u6b21\u672c\u5b66\u671f\u8bfe\u8868", false, new TimetableAction(15, tv)));
                    return unit;
                }
            default:
                {
                    // Any other kind adds just a section title to the body and no content under
                    // it.
                    ViewGroup body = (LinearLayout) o;
                    body.addView(TimetableView.sectionTitle(14, 12, "\u5207\u6362\u5b66\u671f", tv));
                    return unit;
                }
        }
    }
}
