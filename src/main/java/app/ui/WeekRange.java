/*
 * Value holder that pairs the week text as written with its set of weeks. Equality, hashing and
 * toString all use both fields, so two ranges match only when both the text and the set match.
 */
package app.ui;

import java.util.Set;

public final class WeekRange {
    public final String raw;
    public final Object weeks;

    public WeekRange(String raw, Set weeks) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(raw, "raw");
        this.raw = raw;
        this.weeks = weeks;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeekRange)) {
            return false;
        }
        WeekRange other = (WeekRange) o;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.raw, other.raw) && this.weeks.equals(other.weeks);
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the text hash plus the weeks hash.
        int result = this.raw.hashCode() * 31;
        return this.weeks.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "WeekRange(raw=" + this.raw + ", weeks=" + this.weeks + ")";
    }
}
