/*
 * Stand-in for the MiPush push service (com.xiaomi.push.service.XMPushService), as far as
 * com.xiaomi.stats.ConnectionStatsListener uses it: h() gives the service's current connection,
 * or null while it has none. The service sets its connection as it connects and drops it as it
 * disconnects (setCurrentConnection).
 */
package com.xiaomi.push.service;

import com.xiaomi.smack.j;

public class XMPushService {
    private volatile j currentConnection;

    /** The current connection, or null when there is none. */
    public j h() {
        return currentConnection;
    }

    /** Sets (or with null drops) the current connection, as the service does on connect/disconnect. */
    public void setCurrentConnection(j connection) {
        currentConnection = connection;
    }
}
