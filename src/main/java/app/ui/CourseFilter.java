/*
 * Predicate over `UserTodo` items that keeps only those whose resolved date is earlier than
 * `owner.today`. The flag picks unfinished items when true and finished items when false.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CourseFilter implements Function1 {
    public final boolean upcoming;
    public final ClipboardPanel owner;

    public CourseFilter(ClipboardPanel owner, boolean upcoming) {
        this.upcoming = upcoming;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object todo) {
        UserTodo item = (UserTodo) todo;
        Intrinsics.checkNotNullParameter(item, "it");
        if (upcoming) {
            return !item.isDone() && owner.resolveDate(item).compareTo(owner.today) < 0;
        }
        return item.isDone() && owner.resolveDate(item).compareTo(owner.today) < 0;
    }
}
