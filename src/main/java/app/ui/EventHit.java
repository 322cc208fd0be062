/*
 * Immutable record of one detected event: title, place, end time, all-day and deadline flags,
 * reminder lead time and a confidence score. The no-argument constructor gives empty strings, a
 * zero end time, false flags and zero counts. equals, hashCode and toString each cover the same
 * seven fields in the same order.
 */
package app.ui;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

/** 识别结果：标题、地点、时间与提醒设置 */
public final class EventHit {
    public final String title;
    public final String place;
    public final long endAt;
    public final boolean allDay;
    public final boolean deadline;
    /** 开始前多久提醒（分钟） */
    public final int prepMin;
    public final int confidence;

    public EventHit() {
        this("", "", 0L, false, false, 0, 0);
    }

    public EventHit(String title, String place, long endAt, boolean allDay,
                    boolean deadline, int prepMin, int confidence) {
        this.title = title;
        this.place = place;
        this.endAt = endAt;
        this.allDay = allDay;
        this.deadline = deadline;
        this.prepMin = prepMin;
        this.confidence = confidence;
    }

    public int getPrepMin() {
        return prepMin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventHit)) {
            return false;
        }
        // title and place are compared through Intrinsics.areEqual; the five primitive fields are
        // compared with ==.
        EventHit other = (EventHit) o;
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(place, other.place)) {
            return false;
        }
        if (endAt != other.endAt) {
            return false;
        }
        if (allDay != other.allDay) {
            return false;
        }
        if (deadline != other.deadline) {
            return false;
        }
        if (prepMin != other.prepMin) {
            return false;
        }
        return confidence == other.confidence;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order, passing the running h and 31 to each helper;
        // title must be non-null here.
        int h = title.hashCode() * 31;
        h = Strings.hashString(place, h, 31);
        h = Strings.hashBoolean(Strings.hashBoolean(Strings.hashLong(endAt, h, 31), 31, allDay), 31, deadline);
        h = (Integer.hashCode(prepMin) + h) * 31;
        return Integer.hashCode(confidence) + h;
    }

    @Override
    public String toString() {
        // The printed type name is Hit, not EventHit.
        return "Hit(title=" + title + ", place=" + place + ", endAt=" + endAt + ", allDay=" + allDay + ", deadline="
                + deadline + ", prepMin=" + prepMin + ", confidence=" + confidence + ")";
    }
}
