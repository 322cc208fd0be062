/*
 * Immutable event record that pairs the raw text with its ParsedEvent, title, place, a date-only
 * flag and an end time. Equality covers all six fields, and the hash folds them in the same order
 * with multiplier 31, so equal events hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

/** 一条日程条目：解析结果与展示所需的字段。 */
public final class CalendarEvent {

    public final String title;
    public final ParsedEvent parsed;
    public final String place;
    public final String raw;
    public final boolean dateOnly;
    public final long endAt;

    public CalendarEvent(String title, ParsedEvent parsed, String place, String raw, boolean dateOnly, long endAt) {
        // Only place and raw go through Intrinsics.checkNotNullParameter; title and parsed are stored as given.
        Intrinsics.checkNotNullParameter(place, "place");
        Intrinsics.checkNotNullParameter(raw, "raw");
        this.title = title;
        this.parsed = parsed;
        this.place = place;
        this.raw = raw;
        this.dateOnly = dateOnly;
        this.endAt = endAt;
    }

    public final long getEndAt() { return this.endAt; }

    public final ParsedEvent getParsed() { return this.parsed; }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarEvent)) {
            return false;
        }
        CalendarEvent other = (CalendarEvent) o;
        // Compares title, parsed, place and raw through Intrinsics.areEqual, then dateOnly and endAt by
        // value. Any mismatch gives false.
        if (!Intrinsics.areEqual(this.title, other.title) || !Intrinsics.areEqual(this.parsed, other.parsed) || !Intrinsics.areEqual(this.place, other.place) || !Intrinsics.areEqual(this.raw, other.raw) || this.dateOnly != other.dateOnly || this.endAt != other.endAt) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // title.hashCode() and parsed.hashCode() are called directly, so both must be non-null
        // when hashing.
        int titleHash = this.title.hashCode() * 31;

        int parsedHash = (this.parsed.hashCode() + titleHash) * 31;
        int placeHash = Strings.hashString(this.place, parsedHash, 31);
        // endAt's hash is added last without a multiply, after raw and dateOnly are folded in.
        return Long.hashCode(this.endAt) + Strings.hashBoolean(Strings.hashString(this.raw, placeHash, 31), 31, this.dateOnly);

    }

    @Override
    public final String toString() {
        // Uses the label Event( rather than the class name, so output reads Event(title=...,
        // endAt=...).
        StringBuilder sb = new StringBuilder("Event(title=");
        sb.append(title);
        sb.append(", parsed=");
        sb.append(parsed);
        sb.append(", place=");
        sb.append(place);
        sb.append(", raw=");
        sb.append(raw);
        sb.append(", dateOnly=");
        sb.append(dateOnly);
        sb.append(", endAt=");
        sb.append(endAt);
        sb.append(")");
        return sb.toString();
    }

}
