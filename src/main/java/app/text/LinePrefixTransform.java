/*
 * One Function1 for several small transforms, picked by the kind given at construction: kinds 1
 * and 2 are sort keys of todos, 4 a login progress sink, 15 the per-line clean-up of a notice and
 * 17 the per-title text of a joined reminder.
 */
package app.text;

import kotlin.jvm.functions.Function1;
import app.ui.KeywordPatterns;
import app.ui.UserTodo;
import kotlin.Unit;

public final class LinePrefixTransform implements Function1 {
    public final int kind;

    public LinePrefixTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 1: // todo sort key: TodoWidgetUpdater 
                // first by due time
                return Long.valueOf(((UserTodo) value).dueAt);

            case 2: // todo sort key: TodoWidgetUpdater 
                // then by the time it was written down
                return Long.valueOf(((UserTodo) value).createdAt);

            case 4: // login progress (String) -> Unit: SyncRunnable 
                return Unit.INSTANCE;

            case 15: // per-line transform: CampusTextFormatter.normalize 
                // runs of blanks inside a line become one space, the line is trimmed
                return KeywordPatterns.normalizeSpaces((String) value);

            default: // 17, per-title transform of a joined reminder: TodoReminderReceiver 
                // one bullet per todo in the joined body
                return "· " + value;
        }
    }
}
