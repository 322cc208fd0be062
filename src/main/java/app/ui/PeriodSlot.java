/*
 * Value holder for one period slot, made of an index, a label and a section string, with equality
 * over all three fields and a combined hash.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

public final class PeriodSlot {
    public final int index;
    public final String label;
    public final String section;

    public PeriodSlot(int index, String label, String section) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.index = index;
        this.label = label;
        this.section = section;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeriodSlot)) {
            return false;
        }
        PeriodSlot periodSlot = (PeriodSlot) other;
        if (this.index != periodSlot.index) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, periodSlot.label)) {
            return false;
        }
        // Equal only when index matches and both label and section pass Intrinsics.areEqual.
        return Intrinsics.areEqual(this.section, periodSlot.section);
    }

    @Override
    public final int hashCode() {
        // Starts from index's hash times 31, folds in label through Strings.hashString, then adds section's
        // hash. section must be non-null for this method to return.
        return this.section.hashCode() + Strings.hashString(this.label, Integer.hashCode(this.index) * 31, 31);
    }

    @Override
    public final String toString() {
        return "PeriodSlot(index=" + this.index + ", label=" + this.label + ", section=" + this.section + ")";
    }
}
