/*
 * Value object that places a course cell with two int positions, a ghost flag and a list of
 * extras. Equality and hashing both cover all five fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

import java.util.List;

public final class EventSlot {
    public final CourseCell cell;
    public final int startPeriod;
    public final int endPeriod;
    public final boolean ghost;
    public final List extras;

    public EventSlot(CourseCell cell, int startPeriod, int endPeriod, boolean ghost, List extras) {
        this.cell = cell;
        this.startPeriod = startPeriod;
        this.endPeriod = endPeriod;
        this.ghost = ghost;
        this.extras = extras;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventSlot)) {
            return false;
        }
        EventSlot eventSlot = (EventSlot) obj;
        if (!Intrinsics.areEqual(this.cell, eventSlot.cell)) {
            return false;
        }
        if (this.startPeriod != eventSlot.startPeriod) {
            return false;
        }
        if (this.endPeriod != eventSlot.endPeriod) {
            return false;
        }
        if (this.ghost != eventSlot.ghost) {
            return false;
        }
        // Lists compare with their own equals, so two slots match only when their extras are equal
        // element by element and in the same order.
        if (!Intrinsics.areEqual(this.extras, eventSlot.extras)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash builds a 31-based polynomial from cell, startPeriod and endPeriod, folds in ghost
        // through Strings.hashBoolean, and then adds the extras list's hash.
        return this.extras.hashCode() + Strings.hashBoolean(((Integer.hashCode(this.endPeriod) + ((Integer.hashCode(this.startPeriod) + (this.cell.hashCode() * 31)) * 31)) * 31), 31, this.ghost);
    }

    public final String toString() {
        return "Slot(cell=" + this.cell + ", startPeriod=" + this.startPeriod + ", endPeriod=" + this.endPeriod + ", ghost=" + this.ghost + ", extras=" + this.extras + ")";
    }
}
