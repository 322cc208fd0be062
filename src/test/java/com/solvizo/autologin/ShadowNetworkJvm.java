/*
 * A Robolectric shadow of android.net.Network for the tests and the start launcher: under
 * Robolectric the real Network.openConnection fails (it resolves through
 * InetAddress.getAllByNameOnNet, which the JVM lacks), so the app's PortalClient could not reach
 * the gateway stand-in. This shadow opens connections and resolves names through the JVM, as a
 * device does on the bound network; socket binding stays Robolectric's (it only records the
 * socket). src/test/resources/robolectric.properties installs it for every test and the start.
 */
package com.solvizo.autologin;

import android.net.Network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class ShadowNetworkJvm extends ShadowNetwork {
    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }

    @Implementation
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return url.openConnection(proxy);
    }

    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }

    @Implementation
    protected InetAddress getByName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
