/*
 * Comparator over `CourseSlot` items built as a chain. Mode 0 wraps a `RecordComparator` and
 * breaks ties on field `keywordLength`. Any other mode wraps another `CompositeComparator` and breaks ties on
 * field `keywordEnd`. Each tie-break passes the second item first, which reverses the order the helper
 * would give.
 */
package app.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CompositeComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;

    public CompositeComparator(Comparator delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0:
                {
                    // The delegate is cast according to the mode, so a mismatched pair throws
                    // `ClassCastException` when the first comparison runs.
                    int result = ((RecordComparator) this.delegate).compare(o1, o2);
                    if (result == 0) {
                        // Reached only when the delegate reports a tie. Arguments are swapped, so
                        // larger `keywordLength` values come first relative to the helper's order.
                        return ComparisonsKt.compareValues(Integer.valueOf(((CourseSlot) o2).keywordLength), Integer.valueOf(((CourseSlot) o1).keywordLength));
                    }
                    return result;
                }
            default:
                {
                    int result = ((CompositeComparator) this.delegate).compare(o1, o2);
                    if (result == 0) {
                        return ComparisonsKt.compareValues(Integer.valueOf(((CourseSlot) o2).keywordEnd), Integer.valueOf(((CourseSlot) o1).keywordEnd));
                    }
                    return result;
                }
        }
    }
}
