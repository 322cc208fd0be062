/*
 * Network constraint controller that relies on callbacks rather than polling. A work spec counts
 * as constrained when it names a required network. Tracking yields a Flow built on a
 * ConstraintFlow over this controller, and the polling check is refused for such specs.
 */
package app.network;

import android.net.ConnectivityManager;

import contexts.Dispatchers;
import controllers.ConstraintController;
import flow.Flow;
import model.RequestBuilder;
import runtime.Intrinsics;
import work.ConstraintFlow;
import work.WorkConstraints;

public final class NetworkConstraintController implements ConstraintController {
    public final ConnectivityManager connectivityManager;

    public NetworkConstraintController(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final boolean hasConstraint(RequestBuilder requestBuilder) {
        Intrinsics.checkNotNullParameter(requestBuilder, "workSpec");
        return requestBuilder.constraints.getRequiredNetwork() != null;
    }

    @Override
    public final Flow track(WorkConstraints workConstraints) {
        Intrinsics.checkNotNullParameter(workConstraints, "constraints");
        ConstraintFlow constraintFlow = new ConstraintFlow(workConstraints, this, null, 2);
        // Dispatchers.EMPTY, -2 and 1 are passed through to the Flow as given.
        return new Flow(constraintFlow, Dispatchers.EMPTY, -2, 1);
    }

    @Override
    public final boolean isConstrained(RequestBuilder requestBuilder) {
        // A spec with a required network makes this throw, and one without is always reported
        // unconstrained, so this method never returns true.
        if (hasConstraint(requestBuilder)) {
            throw new IllegalStateException("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
        }
        return false;
    }
}
