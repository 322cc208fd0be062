/*
 * Value holder pairing one period slot with the course cells of that row; equality, hashing and
 * text are all built from both fields.
 */
package app.ui;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/** 一行课 */
public final class CourseRow {
    public final PeriodSlot slot;
    public final CourseCell[] cells;

    public CourseRow(PeriodSlot slot, CourseCell[] cells) {
        this.slot = slot;
        this.cells = cells;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CourseRow)) {
            return false;
        }
        CourseRow other = (CourseRow) o;
        if (!Intrinsics.areEqual(slot, other.slot)) {
            return false;
        }
        return Intrinsics.areEqual(cells, other.cells);
    }

    @Override
    public int hashCode() {
        // Multiplies the slot's hash by 31 and adds a content-based hash of the cells array; slot
        // must be non-null here.
        int h = slot.hashCode() * 31;
        return Arrays.hashCode(cells) + h;
    }

    @Override
    public String toString() {
        String cellsText = Arrays.toString(cells);
        return "CourseRow(slot=" + slot + ", cells=" + cellsText + ")";
    }
}
