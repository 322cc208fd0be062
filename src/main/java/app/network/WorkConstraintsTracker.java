/*
 * Holds the shared log tag and starts constraint tracking for one work spec. trackConstraints
 * launches, through the library's listen, a coroutine on the given dispatcher that collects the
 * tracker's flow for the spec, reporting events to the listener.
 */
package app.network;

import androidx.work.Logger;
import androidx.work.impl.constraints.WorkConstraintsTrackerKt;
import androidx.work.impl.model.WorkSpec;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Job;

public abstract class WorkConstraintsTracker {
    public static final String TAG;

    static {
        String tag = Logger.tagWithPrefix("WorkConstraintsTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
        TAG = tag;
    }

    public static final Job trackConstraints(androidx.work.impl.constraints.WorkConstraintsTracker tracker, WorkSpec workSpec, CoroutineDispatcher dispatcher, ConstraintListener constraintListener) {
        Intrinsics.checkNotNullParameter(tracker, "<this>");
        Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
        Intrinsics.checkNotNullParameter(constraintListener, "listener");
        // A new scope is built from the dispatcher on each call, and the returned Job is the only
        // handle for cancelling that spec's tracking; the spec itself is not null-checked.
        return WorkConstraintsTrackerKt.listen(tracker, workSpec, dispatcher, constraintListener);
    }
}
