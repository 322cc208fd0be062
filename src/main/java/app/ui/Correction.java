/*
 * An immutable title and place pair with value equality: two instances are equal when both fields
 * match, with null equal to null.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Correction {
    public final String title;
    public final String place;

    public Correction(String title, String place) {
        this.title = title;
        this.place = place;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Correction)) {
            return false;
        }
        Correction that = (Correction) other;
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.place, that.place)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String title = this.title;
        // Null fields hash as 0, and the result is 31 times the title hash plus the place hash, so
        // (null, null) hashes to 0.
        int result = (title == null ? 0 : title.hashCode()) * 31;
        String place = this.place;
        return result + (place != null ? place.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Correction(title=" + this.title + ", place=" + this.place + ")";
    }
}
