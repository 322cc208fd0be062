/*
 * Immutable time point record with getters for most fields and value-based equals, hashCode and
 * toString. The short constructor derives estimated from bit 0x40 of a mask and fills choices with
 * CollectionsKt.emptyList(). The full constructor takes every field.
 */
package app.ui;

import java.util.List;

/** 一条时间点：时刻、角色、文本、标题、地点及附带的选项。 */
public final class TimePoint {

    /**
     * Compared and hashed as a raw long. ThresholdFunction passes it to
     * DateTextFormatter.formatDayTime.
     */
    public final long at;
    public final String role;
    public final String text;
    public final String title;
    public final String place;
    public final boolean dateOnly;
    public final boolean estimated;
    /**
     * Part of equality and hashing, so two points with different choice lists are never equal.
     */
    public final List choices;

    public TimePoint(
            long at,
            String role,
            String text,
            String title,
            String place,
            boolean dateOnly,
            int mask) {
        // estimated is true unless mask has 0x40 set. Example: mask 0 gives true and mask 0x40
        // gives false; other bits are ignored.
        this(at, role, text, title, place, dateOnly,
                (mask & 0x40) == 0, kotlin.collections.CollectionsKt.emptyList());
    }

    public final long getAt() {
        return at;
    }

    public final List getChoices() {
        return choices;
    }

    public final boolean isDateOnly() {
        return dateOnly;
    }

    public final String getRole() {
        return role;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TimePoint) {
                TimePoint point = (TimePoint) o;
                // All eight fields must match. The strings and the list are compared through
                // Intrinsics.areEqual, and the longs and flags by value.
                if (this.at == point.at
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.role, point.role)
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.text, point.text)
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.title, point.title)
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.place, point.place)
                        && this.dateOnly == point.dateOnly
                        && this.estimated == point.estimated
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.choices, point.choices)) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // choices.hashCode() is called directly at the end, so choices must be non-null when
        // hashing.
        int atHash = Long.hashCode(this.at) * 31;
        int withRole = util.Strings.hashString(this.role, atHash, 31);
        int withText = util.Strings.hashString(this.text, withRole, 31);
        int withTitle = util.Strings.hashString(this.title, withText, 31);
        int withPlace = util.Strings.hashString(this.place, withTitle, 31);
        return this.choices.hashCode() + util.Strings.hashBoolean(util.Strings.hashBoolean(withPlace, 31, this.dateOnly), 31, this.estimated);
    }

    @Override
    public final String toString() {
        // Uses the label Point( rather than the class name.
        StringBuilder sb = new StringBuilder("Point(at=");
        sb.append(this.at);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", place=");
        sb.append(this.place);
        sb.append(", dateOnly=");
        sb.append(this.dateOnly);
        sb.append(", estimated=");
        sb.append(this.estimated);
        sb.append(", choices=");
        sb.append(this.choices);
        sb.append(")");
        return sb.toString();
    }

    public TimePoint(
            long at,
            String role,
            String text,
            String title,
            String place,
            boolean dateOnly,
            boolean estimated,
            List choices) {

        // Only title and place go through Intrinsics.checkNotNullParameter; role, text and choices are stored as given.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(place, "place");
        this.at = at;
        this.role = role;
        this.text = text;
        this.title = title;
        this.place = place;
        this.dateOnly = dateOnly;
        this.estimated = estimated;
        this.choices = choices;
    }


}
