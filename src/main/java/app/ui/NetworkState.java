/*
 * Pairs an Android Network with a boolean validated flag, both fixed at construction.
 */
package app.ui;

import android.net.Network;

public final class NetworkState {
    public final Network network;
    public final boolean validated;

    public NetworkState(Network network, boolean validated) {
        this.network = network;
        this.validated = validated;
    }
}
