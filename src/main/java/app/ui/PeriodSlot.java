/*
 * Value holder for one period slot, made of an index, a label and a section string, with equality
 * over all three fields and a combined hash.
 */
package app.ui;

public final class PeriodSlot {
    public final int index;
    public final String label;
    public final String section;

    public PeriodSlot(int index, String str, String str2) {
        i1.h_2.e(str, "label");
        this.index = index;
        this.label = str;
        this.section = str2;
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
        if (!i1.h_2.a(this.label, periodSlot.label)) {
            return false;
        }
        // Equal only when index matches and both label and section pass i1.h_2.a.
        return i1.h_2.a(this.section, periodSlot.section);
    }

    @Override
    public final int hashCode() {
        // Starts from index's hash times 31, folds in label through g.a_2.d, then adds section's
        // hash. section must be non-null for this method to return.
        return this.section.hashCode() + g.a_2.d(this.label, Integer.hashCode(this.index) * 31, 31);
    }

    @Override
    public final String toString() {
        return "PeriodSlot(index=" + this.index + ", label=" + this.label + ", section=" + this.section + ")";
    }
}
