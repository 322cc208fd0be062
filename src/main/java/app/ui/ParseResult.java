/*
 * Immutable result of parsing event text. It holds the parsed event, whether only a date was
 * found, an explanation, a list of choices, an optional recommended lead, a list of events, an
 * estimated-time flag and an end time. Equality, hashing and the text form cover all eight fields,
 * so two results built from the same parse compare equal and can serve as keys.
 */
package app.ui;

import java.util.List;

import util.Strings;

import kotlin.jvm.internal.Intrinsics;

public final class ParseResult {
    public final ParsedEvent parsed;

    public final boolean dateOnly;

    public final String explanation;

    public final List choices;

    public final Integer recommendedLead;

    public final List events;

    public final boolean estimatedTime;

    public final long endAt;

    public ParseResult(ParsedEvent parsed, boolean dateOnly, String explanation, List choices, Integer recommendedLead, List events, boolean estimatedTime,
                       long endAt) {
        // Only recommendedLead may be null. The other reference fields are checked here and throw
        // on null, which lets hashCode call their methods directly.
        Intrinsics.checkNotNullParameter(parsed, "parsed");
        Intrinsics.checkNotNullParameter(explanation, "explanation");
        Intrinsics.checkNotNullParameter(choices, "choices");
        Intrinsics.checkNotNullParameter(events, "events");
        this.parsed = parsed;
        this.dateOnly = dateOnly;
        this.explanation = explanation;
        this.choices = choices;
        this.recommendedLead = recommendedLead;
        this.events = events;
        this.estimatedTime = estimatedTime;
        this.endAt = endAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ParseResult)) {
            return false;
        } else {
            ParseResult that = (ParseResult)other;
            // Fields are compared in declaration order, and the comparison stops at the first
            // difference.
            if (!Intrinsics.areEqual(this.parsed, that.parsed)) {
                return false;
            } else if (this.dateOnly != that.dateOnly) {
                return false;
            } else if (!Intrinsics.areEqual(this.explanation, that.explanation)) {
                return false;
            } else if (!Intrinsics.areEqual(this.choices, that.choices)) {
                return false;
            } else if (!Intrinsics.areEqual(this.recommendedLead, that.recommendedLead)) {
                return false;
            } else if (!Intrinsics.areEqual(this.events, that.events)) {
                return false;
            } else if (this.estimatedTime != that.estimatedTime) {
                return false;
            } else {
                return this.endAt == that.endAt;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Fields fold into the hash in declaration order with a multiplier of 31. The booleans go
        // through mixBoolean and the explanation through mixString.
        int result = Strings.hashBoolean(this.parsed.hashCode() * 31, 31, this.dateOnly);
        result = Strings.hashString(this.explanation, result, 31);
        result = (this.choices.hashCode() + result) * 31;
        Integer lead = this.recommendedLead;
        // A null lead contributes 0 before the next multiply.
        result = (result + (lead == null ? 0 : lead.hashCode())) * 31;
        result = Strings.hashBoolean((this.events.hashCode() + result) * 31, 31, this.estimatedTime);
        // endAt is added last, without a final multiply.
        return Long.hashCode(this.endAt) + result;
    }

    @Override
    public final String toString() {
        // The label reads Result rather than the class name, and lists print through their own
        // toString.
        return "Result(parsed=" + this.parsed + ", dateOnly=" + this.dateOnly + ", explanation="
                + this.explanation + ", choices=" + this.choices + ", recommendedLead=" + this.recommendedLead
                + ", events=" + this.events + ", estimatedTime=" + this.estimatedTime + ", endAt=" + this.endAt
                + ")";
    }
}
