/*
 * Compares records in one of three ways, fixed by the mode chosen at construction. Each branch
 * casts both arguments to the type its mode expects, derives a Long key from each, and passes the
 * pair to ComparisonsKt.compareValues. Passing the wrong element type for the mode fails with a cast
 * error.
 */
package app.ui;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

import kotlin.comparisons.ComparisonsKt;
import kotlin.ResultKt;
import kotlin.Result;

// Mode 0 orders todos by due time, mode 1 orders map entries by the "at" value of their JSON, other modes order slots by descending sort key.
public final class RecordComparator implements Comparator {
    public final int mode;

    public RecordComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0:
                Long noDueTime = Long.MAX_VALUE;
                UserTodo todo1 = (UserTodo) o1;
                Long dueKey1 = todo1.hasDueTime() ? Long.valueOf(todo1.dueAt) : noDueTime;
                UserTodo todo2 = (UserTodo) o2;
                return ComparisonsKt.compareValues(dueKey1, todo2.hasDueTime() ? Long.valueOf(todo2.dueAt) : noDueTime);
            case 1:
                // Fallback key for a value whose text is not valid JSON. For example, the value
                // "abc" fails to parse and gets 0, the same key optLong gives when "at" is absent.
                Object fallbackKey = 0L;
                Object value1 = ((Map.Entry) o1).getValue();
                Object parsedKey;
                try {
                    JSONObject json = new JSONObject(String.valueOf(value1));
                    parsedKey = json.optLong("at");
                } catch (Throwable error) {
                    parsedKey = ResultKt.createFailure(error);
                }
                Long atKey1 = (Long) (parsedKey instanceof Result.Failure ? fallbackKey : parsedKey);
                Object value2 = ((Map.Entry) o2).getValue();
                try {
                    JSONObject json = new JSONObject(String.valueOf(value2));
                    parsedKey = json.optLong("at");
                } catch (Throwable error) {
                    parsedKey = ResultKt.createFailure(error);
                }
                if (parsedKey instanceof Result.Failure) {
                    parsedKey = fallbackKey;
                }
                return ComparisonsKt.compareValues(atKey1, (Long) parsedKey);
            default:
                // The arguments are swapped, o2 before o1, so larger sort keys come first.
                return ComparisonsKt.compareValues(((CourseSlot) o2).sortKey, ((CourseSlot) o1).sortKey);
        }
    }

    /**
     * This constructor always selects mode 1.
     */
    public RecordComparator(ClipboardPanel store) {
        this.mode = 1;
    }
}
