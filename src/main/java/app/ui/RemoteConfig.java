package app.ui;

import java.util.Map;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable settings value with a minimum version, a force flag, a notice, a jitter in
 * milliseconds and a feature map. It uses field-by-field equality and a 31-based hash.
 */
public final class RemoteConfig {
    public final int minVersion;
    public final boolean forceUpdate;
    public final String notice;
    public final int jitterMs;
    public final Map features;

    public RemoteConfig() {
        // Defaults are minVersion 0, no forced update, an empty notice, 1200 ms of jitter and the
        // shared default feature map.
        this(0, false, "", 1200, RemoteConfigStore.INSTANCE.getDefaultFeatures());
    }

    public RemoteConfig(int minVersion, boolean forceUpdate, String notice, int jitterMs, Map features) {
        // The feature map is checked against null, because `hashCode` and `equals` call into it
        // directly.
        Intrinsics.checkNotNullParameter(features, "features");
        this.minVersion = minVersion;
        this.forceUpdate = forceUpdate;
        this.notice = notice;
        this.jitterMs = jitterMs;
        this.features = features;
    }

    public final boolean equals(Object other) {
        // Fields are compared in declaration order and the method returns on the first mismatch.
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteConfig)) {
            return false;
        }
        RemoteConfig config = (RemoteConfig) other;
        if (this.minVersion != config.minVersion) {
            return false;
        }
        if (this.forceUpdate != config.forceUpdate) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notice, config.notice)) {
            return false;
        }
        if (this.jitterMs != config.jitterMs) {
            return false;
        }
        return Intrinsics.areEqual(this.features, config.features);
    }

    public final int hashCode() {
        // The hash starts from `minVersion` times 31, then the force flag and notice are mixed in
        // through helpers, and `jitterMs` and `features` are added last.
        int result = Strings.hashBoolean(Integer.hashCode(this.minVersion) * 31, 31, this.forceUpdate);
        result = Strings.hashString(this.notice, result, 31);
        result = (Integer.hashCode(this.jitterMs) + result) * 31;
        return this.features.hashCode() + result;
    }

    public final String toString() {
        return "Config(minVersion=" + this.minVersion + ", forceUpdate=" + this.forceUpdate
                + ", notice=" + this.notice + ", jitterMs=" + this.jitterMs
                + ", features=" + this.features + ")";
    }
}
