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
    public final int p1;
    public final int p2;
    public final boolean ghost;
    public final List extras;

    public EventSlot(CourseCell cell, int p1, int p2, boolean ghost, List extras) {
        this.cell = cell;
        this.p1 = p1;
        this.p2 = p2;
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
        if (this.p1 != eventSlot.p1) {
            return false;
        }
        if (this.p2 != eventSlot.p2) {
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
        // The hash builds a 31-based polynomial from cell, p1 and p2, folds in ghost through
        // Strings.hashBoolean, and then adds the extras list's hash.
        return this.extras.hashCode() + Strings.hashBoolean(((Integer.hashCode(this.p2) + ((Integer.hashCode(this.p1) + (this.cell.hashCode() * 31)) * 31)) * 31), 31, this.ghost);
    }

    public final String toString() {
        return "Slot(cell=" + this.cell + ", p1=" + this.p1 + ", p2=" + this.p2 + ", ghost=" + this.ghost + ", extras=" + this.extras + ")";
    }
}
