/*
 * An app state that carries a reason text. Two states are equal exactly when their reasons are
 * equal.
 */
package app.ui;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class NeedLogin extends AppState {
    public final String reason;

    public NeedLogin(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NeedLogin)) return false;
        NeedLogin o = (NeedLogin) other;
        return Intrinsics.areEqual(this.reason, o.reason);
    }

    @Override
    public int hashCode() {
        // This matches equals, which compares only reason, so equal states always get equal
        // hashes.
        return this.reason.hashCode();
    }

    public String toString() {
        return Strings.concat("NeedLogin(reason=", this.reason, ")");
    }
}
