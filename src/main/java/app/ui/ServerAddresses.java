/*
 * Holds one shared static List of two fixed address strings, built with h_2.N.
 */
package app.ui;

import java.util.List;
import w0.h_2;

public abstract class ServerAddresses {
    public static final List serverAddresses = h_2.N(new String[]{"10.245.2.19", "10.130.127.254"});
}
