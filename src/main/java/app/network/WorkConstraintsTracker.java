/*
 * Holds the shared log tag and starts constraint tracking for one work spec. trackConstraints
 * launches a coroutine on the given dispatcher that runs a ConstraintFlow over the tracker scope
 * and spec, reporting events to the listener.
 */
package app.network;

import coroutines.CoroutineDispatcher;
import coroutines.Coroutines;
import coroutines.Job;
import model.RequestBuilder;
import runtime.Intrinsics;
import scope.TrackerScope;
import work.ConstraintFlow;
import work.DelayedAction;

public abstract class WorkConstraintsTracker {
    public static final String TAG;

    static {
        String tag = DelayedAction.tagWithPrefix("WorkConstraintsTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
        TAG = tag;
    }

    public static final Job trackConstraints(TrackerScope trackerScope, RequestBuilder requestBuilder, CoroutineDispatcher dispatcher, ConstraintListener constraintListener) {
        Intrinsics.checkNotNullParameter(trackerScope, "<this>");
        Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
        Intrinsics.checkNotNullParameter(constraintListener, "listener");
        // A new scope is built from the dispatcher on each call, and the returned Job is the only
        // handle for cancelling that spec's tracking; the spec itself is not null-checked.
        return Coroutines.launch(Coroutines.scopeOf(dispatcher), null, 0, new ConstraintFlow(trackerScope, requestBuilder, constraintListener, null, 3), 3);
    }
}
