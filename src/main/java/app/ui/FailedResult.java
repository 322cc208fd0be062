/*
 * Holds the reason for a failed outcome as a value: equality compares reasons through Intrinsics.areEqual,
 * the hash comes from the reason, and toString prints Failed(reason=...).
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

public final class FailedResult extends CampusHelper {
    public final String reason;

    public FailedResult(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FailedResult)) return false;
        FailedResult failedResult = (FailedResult) other;
        return Intrinsics.areEqual(this.reason, failedResult.reason);
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on reason directly, so reason must not be null here.
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return Strings.concat("Failed(reason=", this.reason, ")");
    }
}
