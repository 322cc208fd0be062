/*
 * Immutable value holder for one user-defined course entry with an id, name, day, period, span,
 * weeks text, room and teacher. equals compares every field, hashCode folds them in the same order
 * with multiplier 31, and toString lists them all, so two instances with equal fields act as one
 * key in hash-based collections.
 */
package app.ui;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class CustomCourse {
    public final long id;
    public final String name;
    public final int day;
    public final int period;
    public final int span;
    public final String weeks;
    public final String room;
    public final String teacher;

    public CustomCourse(long id, String name, int day, int period, int span, String weeks, String room, String teacher) {
        // Only weeks is passed to Intrinsics.checkNotNullParameter; name, room and teacher get no such call here.
        Intrinsics.checkNotNullParameter(weeks, "weeks");
        this.id = id;
        this.name = name;
        this.day = day;
        this.period = period;
        this.span = span;
        this.weeks = weeks;
        this.room = room;
        this.teacher = teacher;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomCourse)) return false;
        CustomCourse other = (CustomCourse) o;
        // Fields are compared in declaration order, and the first mismatch returns false; the
        // strings are compared through Intrinsics.areEqual.
        if (this.id != other.id) return false;
        if (!Intrinsics.areEqual(name, other.name)) return false;
        if (day != other.day) return false;
        if (period != other.period) return false;
        if (span != other.span) return false;
        if (!Intrinsics.areEqual(weeks, other.weeks)) return false;
        if (!Intrinsics.areEqual(room, other.room)) return false;
        if (!Intrinsics.areEqual(teacher, other.teacher)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The int fields each follow (fieldHash + running) * 31, the strings pass the running
        // value through Strings.hashString with 31, and teacher's hash is added last without a
        // further multiply; a null teacher adds 0.
        int hash = Long.hashCode(id) * 31;
        int nameHash = Strings.hashString(name, hash, 31);
        int dayHash = (Integer.hashCode(day) + nameHash) * 31;
        int periodHash = (Integer.hashCode(this.period) + dayHash) * 31;
        int spanHash = (Integer.hashCode(span) + periodHash) * 31;
        int weeksHash = Strings.hashString(weeks, spanHash, 31);
        int roomHash = Strings.hashString(room, weeksHash, 31);
        return (teacher == null ? 0 : teacher.hashCode()) + roomHash;
    }

    @Override
    public final String toString() {
        return "CustomCourse(id=" + id + ", name=" + name + ", day=" + day + ", period=" + period + ", span=" + span + ", weeks=" + weeks + ", room=" + room + ", teacher=" + teacher + ")";
    }
}
