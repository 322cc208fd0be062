/*
 * Wraps one CourseTable as a CampusHelper result. Equality, hash code and the Success(table=...)
 * string are all derived only from that table.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class CachedCourseSource extends CampusHelper {
    public final CourseTable table;

    public CachedCourseSource(CourseTable table) {
        this.table = table;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CachedCourseSource)) return false;
        CachedCourseSource o = (CachedCourseSource) obj;
        // areEqual compares with equals and accepts null on either side, but hashCode calls
        // table.hashCode directly, so table must be non-null there.
        if (!Intrinsics.areEqual(table, o.table)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return table.hashCode();
    }

    @Override
    public final String toString() {
        return "Success(table=" + table + ")";
    }
}
