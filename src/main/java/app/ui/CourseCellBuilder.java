/*
 * Fills a given vertical body layout with the detail view of one course on one weekday, then
 * returns Unit. In order, it adds a header with an icon bubble, the course name and a week/day
 * summary. Next come an info card with time, room, teacher and week rows, and a list of other
 * courses in the same slot when there are any. Last come the day's course rows, with the matching
 * row marked, and a 20-week grid that highlights the weeks the course meets. Layout helpers and
 * the current week come from the owning TimetableView, and row taps go to CourseTask and
 * SheetTapAction objects.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import util.Strings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CourseCellBuilder implements Function1 {
    public final TimetableView owner;
    /**
     * entries holds the EventSlot items of the day being shown. Its size becomes the course count,
     * and each item becomes one row in the day list.
     */
    public final List entries;
    /**
     * timeSlot is the tapped slot. Its p1 is the first period, its p2 the last period, and
     * its extras the other CourseCell entries in the same span.
     */
    public final EventSlot timeSlot;
    /**
     * hue is the course's base color, passed to blendColor for the icon bubble, the highlighted
     * week text and the highlighted week backgrounds.
     */
    public final int hue;
    public final CourseCell course;
    public final int dayIndex;
    /**
     * expanded picks the wording of the day-list heading: a count built by Strings.wrapInt
     * when true, a named-weekday count when false.
     */
    public final boolean expanded;

    public CourseCellBuilder(TimetableView owner, int hue, CourseCell course, List entries, EventSlot timeSlot, int dayIndex, boolean expanded) {
        this.owner = owner;
        this.hue = hue;
        this.course = course;
        this.entries = entries;
        this.timeSlot = timeSlot;
        this.dayIndex = dayIndex;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object obj) {
        LinearLayout body = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(body, "body");
        TimetableView owner = this.owner;
        Context context = owner.getContext();
        String[] weekdayNames = owner.weekdayNames;
        int hue = this.hue;
        final CourseCell cell = this.course;
        List<EventSlot> dayCourses = this.entries;
        EventSlot slot = this.timeSlot;
        int dayIndex = this.dayIndex;
        boolean expanded = this.expanded;
        LinearLayout header = new LinearLayout(context);
        // Orientation 0 is horizontal and gravity 16 is Gravity.CENTER_VERTICAL, so the bubble and
        // the title column line up on their middles.
        header.setOrientation(0);
        header.setGravity(16);
        header.setPadding(0, owner.dp(8.0f), 0, owner.dp(14.0f));
        FrameLayout iconBubble = new FrameLayout(context);
        iconBubble.setBackground(owner.roundRect(TimetableView.blendColor(hue , .16f , -1), 15.0f));
        IconView icon = new IconView(context, 11, hue);
        int iconSizePx = owner.dp(26.0f);
        // Gravity 17 is Gravity.CENTER, which centers the 26 dp icon inside the 52 dp bubble.
        iconBubble.addView(icon, new FrameLayout.LayoutParams(iconSizePx, owner.dp(26.0f), 17));
        header.addView(iconBubble, new LinearLayout.LayoutParams(owner.dp(52.0f), owner.dp(52.0f)));
        LinearLayout title = new LinearLayout(context);
        title.setOrientation(1);
        String courseName = cell.name;
        WeekRange weeksRange = cell.weeks;
        TextView nameView = owner.createText(courseName, 20.0f, -14935010, true);
        nameView.setMaxLines(2);
        title.addView(nameView);
        // Collects every entry of the day whose course name equals this course's name, as the
        // source of the weekday part of the summary.
        ArrayList matchingSlots = new ArrayList();
        Iterator iterator = dayCourses.iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            Object item = iterator.next();
            if (Intrinsics.areEqual(((EventSlot) item).cell.name, courseName)) {
                matchingSlots.add(item);
            }
        }
        ArrayList dayLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(matchingSlots, 10));
        Iterator iterator2 = matchingSlots.iterator();
        while (iterator2.hasNext()) {
            Object item2 = iterator2.next();
            // dayIndex is fixed for the whole call, so each matching entry adds the same weekday
            // label rather than one taken from the entry.
            dayLabels.add("周" + weekdayNames [dayIndex]);
        }
        String daysLabel = CollectionsKt.joinToString(CollectionsKt.distinct(dayLabels), "、", "", "", -1, "...", null);
        // When StringsKt.isBlank returns true for the joined label, the single weekday label is used
        // instead.
        String daysText = StringsKt.isBlank(daysLabel) ? Strings.concat("周",weekdayNames [dayIndex]) : daysLabel;
        String summary = TimetableView.formatWeeks(weeksRange) + " · " + daysText + " 上课";
        TextView summaryView = owner.createText(summary,12.5f,-7697778,false);
        summaryView.setPadding(0, owner.dp(3.0f), 0, 0);
        title.addView(summaryView);
        // Zero width with weight 1 lets the title column take all the width the 52 dp bubble
        // leaves.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        titleParams.setMarginStart(owner.dp(13.0f));
        header.addView(title, titleParams);
        body.addView(header, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout infoCard = new LinearLayout(context);
        infoCard.setOrientation(1);
        infoCard.setBackground(owner.roundRect(527988864, 16.0f));
        infoCard.setPadding(owner.dp(15.0f), owner.dp(4.0f), owner.dp(15.0f), owner.dp(4.0f));
        int startPeriod = slot.startPeriod;
        List sameTime = slot.extras;
        int endPeriod = slot.endPeriod;
        // When isSplitPeriod holds, only the period numbers are shown with a lunch-break note.
        // Otherwise the clock start of startPeriod and the clock end of endPeriod come first, so
        // periods 3–4 read as start – end（第 3–4 节）.
        String timeText = TimetableView.isSplitPeriod(startPeriod, endPeriod) ? "周" + weekdayNames[dayIndex] + " 第 " + startPeriod + "–" + endPeriod + " 节（中间午休）" : "周" + weekdayNames[dayIndex] + " " + owner.periodStart(startPeriod) + " – " + owner.periodEnd(endPeriod) + "（第 " + startPeriod + "–" + endPeriod + " 节）";
        // Each row gets its own number, 7 to 10. Only the room row passes an action label and a
        // CourseTask to run on tap.
        TimetableView.addInfoRow(owner, infoCard, 7, "时间", timeText, null, null);
        String room = cell.room;
        boolean isRoomEmpty = StringsKt.isBlank(room);
        // A room for which StringsKt.isBlank returns true shows the unassigned label instead. The
        // teacher row below follows the same rule.
        String roomText = isRoomEmpty ? "未安排" : room;
        CourseTask action = new CourseTask(
                owner, cell, slot, dayIndex, 0
        );
        TimetableView.addInfoRow(owner, infoCard, 8, "教室", roomText, "修改", action);
        String teacher = cell.teacher;
        boolean isTeacherEmpty = StringsKt.isBlank(teacher);
        String teacherText = isTeacherEmpty ? "未安排" : teacher;
        TimetableView.addInfoRow(owner, infoCard, 9, "老师", teacherText, null, null);
        TimetableView.addInfoRow(owner, infoCard, 10, "周次", TimetableView.formatWeeks(weeksRange), null, null);
        body.addView(infoCard, new LinearLayout.LayoutParams(-1, -2));
        // The overlap heading and container are added only when the tapped slot has extras, so a
        // slot with a single course skips both.
        if (!sameTime.isEmpty()) {
            String heading = "这个时间段还有课";
            TextView overlapHeading = owner.createHeading(heading);
            body.addView(overlapHeading);
            LinearLayout overlapContainer = new LinearLayout(context);
            overlapContainer.setOrientation(1);
            Iterator overlapIterator = sameTime.iterator();
            int itemIndex = 0;
            while (overlapIterator.hasNext()) {
                Object next = overlapIterator.next();
                int nextIndex = itemIndex + 1;
                // itemIndex starts at 0 and only grows, so this branch is reached only if the
                // counter overflows past Integer.MAX_VALUE.
                if (itemIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                CourseCell other = (CourseCell) next;
                String name = other.name;
                String roomLabel = other.room;
                // Overlapping courses share the tapped slot, so their rows reuse startPeriod and
                // endPeriod and differ only in name and room.
                String timeSuffix = TimetableView.isSplitPeriod(startPeriod, endPeriod) ? "第 " + startPeriod + "–" + endPeriod + " 节（中间午休） · " + (StringsKt.isBlank(roomLabel) ? "未安排教室" : roomLabel) : "第 " + startPeriod + "–" + endPeriod + " 节 · " + owner.periodStart(startPeriod) + "–" + owner.periodEnd(endPeriod) + " · " + (StringsKt.isBlank(roomLabel) ? "未安排教室" : roomLabel);
                CourseTask tapAction = new CourseTask(
                        other, slot, owner, dayIndex
                );
                LinearLayout targetRow = owner.createCourseRow(name, timeSuffix, false, tapAction);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                // Only rows after the first get the 8 dp top margin, so the gap falls between rows
                // and never above the first.
                if (itemIndex > 0) {
                    rowParams.topMargin = owner.dp(8.0f);
                }
                overlapContainer.addView(targetRow, rowParams);
                itemIndex = nextIndex;
            }
            Strings.addRowWithParams(-1, -2, body, overlapContainer);
        }
        int courseCount = dayCourses.size();
        // When expanded is false, the heading names the weekday, so 3 entries give "周" + the
        // weekday name + "共 3 节课".
        String headingText = expanded ? Strings.wrapInt(courseCount, "今天共 ", " 节课") : "周" + weekdayNames [dayIndex] + "共 " + courseCount + " 节课";
        TextView dayHeader = owner.createHeading(headingText);
        body.addView(dayHeader);
        LinearLayout planContainer = new LinearLayout(context);
        planContainer.setOrientation(1);
        Iterator slotIterator = dayCourses.iterator();
        int itemIndex = 0;
        while (slotIterator.hasNext()) {
            Object item = slotIterator.next();
            int nextIndex = itemIndex + 1;
            if (itemIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            EventSlot eventSlot = (EventSlot) item;
            CourseCell courseCellCurrent = eventSlot.cell;
            String name  = courseCellCurrent.name;
            // eventSlot.endPeriod = course end
            // eventSlot.startPeriod = course start
            boolean isSameEndedCourse = Intrinsics.areEqual(name, courseName) && eventSlot.startPeriod == startPeriod;
            String courseRoom = courseCellCurrent.room;
            // Unlike the overlap rows, each day row formats its own periods and room, with the
            // clock range first when the span is not split.
            String timeLine = TimetableView.isSplitPeriod(eventSlot.startPeriod, eventSlot.endPeriod) ? "第 " + eventSlot.startPeriod + "–" + eventSlot.endPeriod + " 节（中间午休） · " + (StringsKt.isBlank(courseRoom) ? "未安排教室" : courseRoom) : owner.periodStart(eventSlot.startPeriod) + "–" + owner.periodEnd(eventSlot.endPeriod) + " · 第 " + eventSlot.startPeriod + "–" + eventSlot.endPeriod + " 节 · " + (StringsKt.isBlank(courseRoom) ? "未安排教室" : courseRoom);
            // A tap on a day row passes that row's own slot to SheetTapAction, not the
            // tapped slot.
            LinearLayout planRow = owner.createCourseRow(name, timeLine, isSameEndedCourse, new SheetTapAction(
                    owner, eventSlot, dayIndex, 0
            ));
            LinearLayout.LayoutParams planParams = new LinearLayout.LayoutParams(-1, -2);
            if (itemIndex > 0) {
                planParams.topMargin = owner.dp(8.0f);
            }
            planContainer.addView(planRow, planParams);
            itemIndex = nextIndex;
        }
        Strings.addRowWithParams(-1, -2, body, planContainer);
        String weeksHeading = "上课周次（高亮 = 有课）";
        TextView weeksHeadingView = owner.createHeading(weeksHeading);
        body.addView(weeksHeadingView);
        LinearLayout weekCard = new LinearLayout(context);
        weekCard.setOrientation(1);
        LinearLayout currentRow = null;
        // Weeks 1–20, ten per row
        for (int weekNumber = 1; weekNumber < 21; weekNumber++) {
            // col is the position within a row of ten. Weeks 1 and 11 give 0 and open a new row,
            // and week 10 gives 9 and fills the first row.
            int col = (weekNumber + -1) % 10;
            if (col == 0) {
                LinearLayout rowGroup = new LinearLayout(context);
                rowGroup.setOrientation(0);
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, -2);
                // Only the row opened at week 11 gets the 6 dp top margin, which separates it from
                // the first row.
                if (weekNumber > 1) {
                    gridParams.topMargin = owner.dp(6.0f);
                }
                weekCard.addView(rowGroup, gridParams);
                currentRow = rowGroup;
            }
            // weeksRange.weeks is cast to Set and queried with the boxed week number. Weeks not in
            // it get the plain text and background colors.
            boolean hasClass = ((Set) weeksRange.weeks).contains(weekNumber);
            String weekText = String.valueOf(weekNumber);
            int textColor = hasClass ? TimetableView.blendColor(hue, 0.8f, -14935010) : -5329230;
            TextView weekTextView = owner.createText(weekText, 11.5f, textColor, true);
            weekTextView.setGravity(17);
            int weekBGColor = hasClass ? TimetableView.blendColor(hue, 0.2f, -1) : 527988864;
            // Only the cell whose number equals the owner's week field gets the outline color with
            // a 1.8 stroke. Every other cell passes 0 as the stroke color.
            weekTextView.setBackground(owner.roundRectWithStroke(weekBGColor, 9.0f, weekNumber == owner.week ? -13607174 : 0, 1.8f));
            // currentRow is always set by this point, because week 1 has col 0 and creates the
            // first row before any cell is added.
            Intrinsics.checkNotNull(currentRow);
            // Each cell has zero width and weight 1, so the ten cells in a row share its width
            // equally, with a 6 dp gap before every cell but the first.
            LinearLayout.LayoutParams weekParams = new LinearLayout.LayoutParams(0, owner.dp(30.0f), 1.0f);
            if (col > 0) {
                weekParams.setMarginStart(owner.dp(6.0f));
            }
            currentRow.addView(weekTextView, weekParams);
        }
        Strings.addRowWithParams(-1, -2, body, weekCard);
        return Unit.INSTANCE;
    }
}
