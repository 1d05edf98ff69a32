/*
 * Stand-in for the MiPush connection listener interface (com.xiaomi.smack.m_2) that
 * com.xiaomi.stats.ConnectionStatsListener implements. The push service calls a() when a
 * connection succeeds, a(int, Exception) when it fails or closes with an error code,
 * a(Exception) on a reconnect error, and b() when it (re)starts connecting.
 */
package com.xiaomi.smack;

public interface m_2 {
    void a();

    void a(int i, Exception exc);

    void a(Exception exc);

    void b();
}
