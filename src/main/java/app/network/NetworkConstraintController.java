/*
 * Network constraint controller that relies on callbacks rather than polling. A work spec counts
 * as constrained when it names a required network. Tracking yields the callback Flow of the
 * library's NetworkRequestConstraintController, and the polling check is refused for such specs.
 */
package app.network;

import android.net.ConnectivityManager;

import androidx.work.Constraints;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.NetworkRequestConstraintController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;

public final class NetworkConstraintController implements ConstraintController {
    public final ConnectivityManager connectivityManager;

    public NetworkConstraintController(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final boolean hasConstraint(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.constraints.getRequiredNetworkRequest() != null;
    }

    @Override
    public final Flow<ConstraintsState> track(Constraints constraints) {
        Intrinsics.checkNotNullParameter(constraints, "constraints");
        // The library's controller builds the callbackFlow; 1000 ms is its default network request timeout.
        return new NetworkRequestConstraintController(this.connectivityManager, 1000L).track(constraints);
    }

    @Override
    public final boolean isCurrentlyConstrained(WorkSpec workSpec) {
        // A spec with a required network makes this throw, and one without is always reported
        // unconstrained, so this method never returns true.
        if (hasConstraint(workSpec)) {
            throw new IllegalStateException("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
        }
        return false;
    }
}
