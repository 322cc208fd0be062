/*
 * Holds the course rows for one term with its code, name and fetch time. The short constructor
 * stamps the current time. copy builds a new table that always keeps the term code and fetch time,
 * and takes the name and rows either from the old table or from its arguments, depending on mask
 * bits.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CourseTable {
    public final String termCode;
    public final String termName;
    public final List rows;
    /**
     * Milliseconds from System.currentTimeMillis when built through the short constructor.
     */
    public final long fetchedAt;


    public CourseTable(String termCode, String termName, List rows, long fetchedAt) {
        // Only termCode is checked here; termName and rows may be null when this constructor is
        // called directly.
        Intrinsics.checkNotNullParameter(termCode, "termCode");
        this.termCode = termCode;
        this.termName = termName;
        this.rows = rows;
        this.fetchedAt = fetchedAt;
    }

    public CourseTable(String termCode, String termName, ArrayList rows) {
        this(termCode, termName, rows, System.currentTimeMillis());
    }

    // Bit 2 keeps the current term name, bit 4 keeps the current rows
    public static CourseTable copy(CourseTable table, String termName, ArrayList rows, int mask) {
        // The term code and fetch time are never replaced, so a copy keeps the original fetch
        // time.
        String newTermCode = table.termCode;
        String newTermName = (mask & 2) != 0 ? table.termName : termName;
        // Example: mask 6 keeps both the old name and the old rows, while mask 2 keeps the name
        // and takes the rows argument.
        List newRows = (mask & 4) != 0 ? table.rows : rows;
        long newFetchedAt = table.fetchedAt;
        // The checks run on the chosen values, so a null argument whose bit is clear throws here.
        Intrinsics.checkNotNullParameter(newTermCode, "termCode");
        Intrinsics.checkNotNullParameter(newTermName, "termName");
        Intrinsics.checkNotNullParameter(newRows, "rows");
        return new CourseTable(newTermCode, newTermName, newRows, newFetchedAt);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CourseTable)) {
            return false;
        }
        CourseTable other = (CourseTable) o;
        if (!Intrinsics.areEqual(termCode, other.termCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(termName, other.termName)) {
            return false;
        }
        // Rows compare through List.equals, element by element.
        if (!Intrinsics.areEqual(rows, other.rows)) {
            return false;
        }
        return fetchedAt == other.fetchedAt;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on termName and rows, so both must be non-null.
        return ((termCode.hashCode() * 31 + termName.hashCode()) * 31 + rows.hashCode()) * 31 + Long.hashCode(fetchedAt);
    }

    @Override
    public String toString() {
        return "CourseTable(termCode=" + termCode + ", termName=" + termName + ", rows=" + rows + ", fetchedAt=" + fetchedAt + ")";
    }


}
