/*
 * Immutable value made of a due time, a text, a hit flag and a human-readable string, with value
 * equality over all four fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

public final class ParsedEvent {
    public final long dueAt;
    public final String text;
    public final boolean hit;
    public final String human;

    public ParsedEvent(long dueAt, String text, boolean hit, String human) {
        this.dueAt = dueAt;
        this.text = text;
        this.hit = hit;
        this.human = human;
    }

    /**
     * Copies every field except the text, which is replaced. The original object is not modified.
     */
    public static ParsedEvent withText(ParsedEvent parsedEvent, String text) {
        return new ParsedEvent(parsedEvent.dueAt, text, parsedEvent.hit, parsedEvent.human);
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ParsedEvent) {
                ParsedEvent that = (ParsedEvent) other;
                // The long and boolean fields are compared with ==. The two strings use null-aware
                // equality.
                if (this.dueAt == that.dueAt && Intrinsics.areEqual(this.text, that.text) && this.hit == that.hit && Intrinsics.areEqual(this.human, that.human)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash starts from the due time's Long hash times 31. The text and the hit flag are
        // then folded in through the Strings helpers, and the human string's hash is added last.
        // All four fields that equals compares go into it.
        return this.human.hashCode() + Strings.hashBoolean(Strings.hashString(this.text, Long.hashCode(this.dueAt) * 31, 31), 31, this.hit);
    }

    public final String toString() {
        return "Parsed(dueAt=" + this.dueAt + ", text=" + this.text + ", hit=" + this.hit + ", human=" + this.human + ")";
    }
}
