/*
 * Routes network callbacks to one of four targets chosen by kind, with the target object cast per
 * kind. Kind 0 feeds a constraint tracker, and kind 1 recomputes a NetworkState for a
 * NetworkStateTracker24.
 * Kind 2 throttles login checks in the monitor service, and the main-activity kind updates the UI
 * and, when auto login is on, starts the monitor or schedules one login. Callbacks a kind does not
 * handle go to the platform base class.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.NetworkStateTracker24;
import app.ui.CampusHelper;
import app.ui.DelayedLogin;
import com.solvizo.autologin.LoginMonitorService;
import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ProducerScope;

public final class ConstraintNetworkCallback extends ConnectivityManager.NetworkCallback {
    public static final int DEFAULT_KIND = 0;
    // 0: constraint tracker, 1: network state tracker, 2: login monitor service, otherwise main activity
    public final int kind;
    public final Object target;

    /**
     * The target must be of the type that kind expects, because every callback casts it without a
     * check.
     */
    public ConstraintNetworkCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAvailable(Network network) {
        switch (kind) {
            // The service kind reacts to any newly available network, whatever its transport.
            case 2:
                Intrinsics.checkNotNullParameter(network, "network");
                LoginMonitorService.throttleCheck((LoginMonitorService) target);
                break;
            // Only kind 3 handles availability for the activity; any other kind not listed here
            // falls through to the base implementation.
            case 3:
                Intrinsics.checkNotNullParameter(network, "network");
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.runOnUiThread(new DelayedLogin(mainActivity, 18));
                if (mainActivity.isAutoEnabled()) {
                    String string = mainActivity.getSharedPreferences("settings", 0).getString("auto_mode", "eco");
                    // Guards against a stored null value, so a missing mode always behaves as
                    // "eco".
                    if (string == null) {
                        string = "eco";
                    }
                    // Only the exact value "fast" starts the continuous monitor; any other mode,
                    // including "eco", goes on to the one-off login below.
                    if (string.equals("fast")) {
                        CampusHelper.startLoginMonitor(mainActivity, false);
                        break;
                    }
                }
                // Reached when auto login is off or the mode is not "fast": auto on schedules a
                // single login, auto off posts the other UI update instead.
                if (mainActivity.isAutoEnabled()) {
                    CampusHelper.scheduleOnceLogin(mainActivity);
                    break;
                } else {
                    mainActivity.runOnUiThread(new DelayedLogin(mainActivity, 19));
                    break;
                }
            default:
                super.onAvailable(network);
                break;
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        boolean isConnected;
        boolean isValidated;
        boolean isMetered;
        boolean isNotRoaming;
        NetworkState networkState;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(networkCapabilities, "networkCapabilities");
                Logger.get().debug(WorkConstraintsTracker.TAG, "NetworkRequestConstraintController onCapabilitiesChanged callback");
                ChannelsKt.trySendBlocking((ProducerScope) target, ConstraintsState.ConstraintsMet.INSTANCE);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(networkCapabilities, "capabilities");
                Logger logger = Logger.get();
                String tag = Logger.tagWithPrefix("NetworkStateTracker");
                logger.debug(tag, "Network capabilities changed: " + networkCapabilities);
                NetworkStateTracker24 tracker = (NetworkStateTracker24) target;
                // From API 28 the state is read from the callback's own capabilities: 12 is
                // internet, 16 validated, 11 not-metered (negated into isMetered) and 18
                // not-roaming.
                if (Build.VERSION.SDK_INT >= 28) {
                    isConnected = networkCapabilities.hasCapability(12);
                    isValidated = networkCapabilities.hasCapability(16);
                    isMetered = !networkCapabilities.hasCapability(11);
                    isNotRoaming = networkCapabilities.hasCapability(18);
                    networkState = new NetworkState(isConnected, isValidated, isMetered, isNotRoaming);
                } else {
                    // Older levels query the ConnectivityManager for the current default state
                    // instead.
                    networkState = tracker.readSystemState();
                }
                tracker.setState(networkState);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
                // Transport 1 is Wi-Fi; capability changes on other transports are ignored by the
                // service.
                if (networkCapabilities.hasTransport(1)) {
                    LoginMonitorService.throttleCheck((LoginMonitorService) target);
                    break;
                }
                break;
            default:
                MainActivity mainActivity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
                // Only a Wi-Fi change drives the activity path, which mirrors onAvailable but
                // posts UI actions 20 and 21.
                if (networkCapabilities.hasTransport(1)) {
                    mainActivity.runOnUiThread(new DelayedLogin(mainActivity, 20));
                    if (mainActivity.isAutoEnabled()) {
                        String string = mainActivity.getSharedPreferences("settings", 0).getString("auto_mode", "eco");
                        if (string == null) {
                            string = "eco";
                        }
                        if (string.equals("fast")) {
                            CampusHelper.startLoginMonitor(mainActivity, false);
                            break;
                        }
                    }
                    if (mainActivity.isAutoEnabled()) {
                        CampusHelper.scheduleOnceLogin(mainActivity);
                        break;
                    } else {
                        mainActivity.runOnUiThread(new DelayedLogin(mainActivity, 21));
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onLost(Network network) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(network, "network");
                Logger.get().debug(WorkConstraintsTracker.TAG, "NetworkRequestConstraintController onLost callback");
                ChannelsKt.trySendBlocking((ProducerScope) target, new ConstraintsState.ConstraintsNotMet(WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY));
                return;
            case 1:
                Intrinsics.checkNotNullParameter(network, "network");
                Logger.get().debug(Logger.tagWithPrefix("NetworkStateTracker"), "Network connection lost");
                NetworkStateTracker24 tracker = (NetworkStateTracker24) target;
                // A lost network has no capabilities to read, so the state is always re-queried
                // from the ConnectivityManager.
                tracker.setState(tracker.readSystemState());
                return;
            // The service and activity kinds take no action of their own when a network is lost.
            default:
                super.onLost(network);
                return;
        }
    }

    public ConstraintNetworkCallback(ProducerScope scope) {
        this.kind = 0;
        this.target = scope;
    }
}
