/*
 * Immutable value holding an event's title, due and end times, place, preparation minutes, raw
 * text, a date-only flag and reminder settings. Equality, hashing and toString cover all nine
 * fields in declaration order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

public final class EventDraft {
    public final String title;
    public final long dueAt;
    public final String place;
    public final int prepMin;
    public final String raw;
    public final long endAt;
    public final boolean dateOnly;
    /**
     * May be null; null counts as its own value in equals and adds 0 to the hash.
     */
    public final Integer reminderOverride;
    public final boolean reminderMuted;

    public EventDraft(String title, long dueAt, String place, int prepMin, String raw, long endAt, boolean dateOnly, Integer reminderOverride, boolean reminderMuted) {
        // Only place and raw are required to be non-null here; title and reminderOverride are not
        // checked.
        Intrinsics.checkNotNullParameter(place, "place");
        Intrinsics.checkNotNullParameter(raw, "raw");
        this.title = title;
        this.dueAt = dueAt;
        this.place = place;
        this.prepMin = prepMin;
        this.raw = raw;
        this.endAt = endAt;
        this.dateOnly = dateOnly;
        this.reminderOverride = reminderOverride;
        this.reminderMuted = reminderMuted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventDraft)) {
            return false;
        }
        EventDraft eventDraft = (EventDraft) obj;
        // Fields are compared in declaration order and the first difference returns false. Object
        // fields are compared by value, primitives directly.
        if (!Intrinsics.areEqual(this.title, eventDraft.title)) {
            return false;
        }
        if (this.dueAt != eventDraft.dueAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.place, eventDraft.place)) {
            return false;
        }
        if (this.prepMin != eventDraft.prepMin) {
            return false;
        }
        if (!Intrinsics.areEqual(this.raw, eventDraft.raw)) {
            return false;
        }
        if (this.endAt != eventDraft.endAt) {
            return false;
        }
        if (this.dateOnly != eventDraft.dateOnly) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reminderOverride, eventDraft.reminderOverride)) {
            return false;
        }
        if (this.reminderMuted == eventDraft.reminderMuted) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the fields in declaration order, so equal drafts give equal
        // hashes. Each helper folds one field into the running value.
        int hashCode = Strings.hashString(this.title, 0, 31);
        int withDue = Strings.hashLong(this.dueAt, hashCode, 31);
        int withPlace = Strings.hashString(this.place, withDue, 31);
        int withPrep = (Integer.hashCode(this.prepMin) + withPlace) * 31;
        int withRaw = Strings.hashString(this.raw, withPrep, 31);
        // endAt is folded in first, then dateOnly is added to that result.
        int withDateOnly = Strings.hashBoolean(Strings.hashLong(this.endAt, withRaw, 31), 31, this.dateOnly);
        Integer override = this.reminderOverride;
        int withOverride = (withDateOnly + (override == null ? 0 : override.hashCode())) * 31;
        return Boolean.hashCode(this.reminderMuted) + withOverride;
    }

    @Override
    public final String toString() {
        // Prints "Draft(" rather than the class name, followed by every field.
        return "Draft(title=" + this.title + ", dueAt=" + this.dueAt + ", place=" + this.place + ", prepMin=" + this.prepMin + ", raw=" + this.raw + ", endAt=" + this.endAt + ", dateOnly=" + this.dateOnly + ", reminderOverride=" + this.reminderOverride + ", reminderMuted=" + this.reminderMuted + ')';
    }
}
