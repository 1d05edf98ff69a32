/*
 * Stand-in for the MiPush connection statistics store (com.xiaomi.stats.f). It records every stat
 * it is given, one line each, in the order received, so tests and runs can read them:
 *   a(type, event, host) -> "a type event host"
 *   a(type, event)       -> "a type event"
 *   b(host, exception)   -> "b host exception"
 */
package com.xiaomi.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class f {
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    /** Records an event of a connection to the given host. */
    public static void a(int type, int event, String host) {
        records.add("a " + type + " " + event + " " + host);
    }

    /** Records an event that concerns no connection in particular. */
    public static void a(int type, int event) {
        records.add("a " + type + " " + event);
    }

    /** Records a failure of the connection to the given host. */
    public static void b(String host, Exception exc) {
        records.add("b " + host + " " + exc);
    }
}
