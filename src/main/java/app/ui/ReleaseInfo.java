/*
 * Immutable value describing a release: version code, version name, notes and minimum version
 * code. Equality, hashing and text form are all built from these four fields, so two instances
 * with the same contents are interchangeable as map keys or in sets.
 */
package app.ui;

import util.Strings;

import kotlin.jvm.internal.Intrinsics;

public final class ReleaseInfo {
    public final long versionCode;

    public final String versionName;

    public final String notes;

    public final long minimumVersionCode;

    public ReleaseInfo(long versionCode, String versionName, String notes, long minimumVersionCode) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.notes = notes;
        this.minimumVersionCode = minimumVersionCode;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ReleaseInfo)) {
            return false;
        } else {
            ReleaseInfo that = (ReleaseInfo)other;
            // Fields are compared in declaration order. The longs are compared by value and the
            // strings through Intrinsics.areEqual, so a null name or null notes on both sides
            // counts as equal.
            if (this.versionCode != that.versionCode) {
                return false;
            } else if (!Intrinsics.areEqual(this.versionName, that.versionName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.notes, that.notes)) {
                return false;
            } else {
                return this.minimumVersionCode == that.minimumVersionCode;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a multiplier of 31, starting from versionCode. The last
        // field, minimumVersionCode, is added without a further multiply. Because equals and
        // hashCode use the same four fields, equal instances always hash alike.
        int result = Long.hashCode(this.versionCode) * 31;
        result = Strings.hashString(this.versionName, result, 31);
        result = Strings.hashString(this.notes, result, 31);
        return Long.hashCode(this.minimumVersionCode) + result;
    }

    @Override
    public final String toString() {
        // The label reads Release rather than the class name, and null strings print as null.
        return "Release(versionCode=" + this.versionCode + ", versionName=" + this.versionName
                + ", notes=" + this.notes + ", minimumVersionCode=" + this.minimumVersionCode + ")";
    }
}
