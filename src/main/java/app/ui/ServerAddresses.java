/*
 * Holds one shared static List of two fixed address strings, built with ArraysKt.asList.
 */
package app.ui;

import java.util.List;
import kotlin.collections.ArraysKt;

public abstract class ServerAddresses {
    public static final List serverAddresses = ArraysKt.asList(new String[]{"10.245.2.19", "10.130.127.254"});
}
