/*
 * Stand-in for the MiPush statistics event types (com.xiaomi.xmpush.thrift.b), as far as
 * com.xiaomi.stats.ConnectionStatsListener uses them: CONN_SUCCESS and a(), its numeric value.
 */
package com.xiaomi.xmpush.thrift;

public enum b {
    CONN_SUCCESS(1);

    private final int value;

    b(int value) {
        this.value = value;
    }

    /** The event type's numeric value, as stats records carry it. */
    public int a() {
        return value;
    }
}
