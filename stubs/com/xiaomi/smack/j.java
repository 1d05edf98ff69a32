/*
 * Stand-in for a MiPush XMPP connection (com.xiaomi.smack.j). ConnectionStatsListener only reads
 * e(): the connection's host, the name its statistics are recorded under.
 */
package com.xiaomi.smack;

public class j {
    private final String host;

    public j(String host) {
        this.host = host;
    }

    /** The host this connection is made to. */
    public String e() {
        return host;
    }
}
