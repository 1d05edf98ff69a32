/*
 * Drives ConnectionStatsListener with an XMPushService and compares the entries collected in
 * f.records, and the logger's lines, with exact expected lists. One test sets a current connection
 * and another leaves it unset.
 */
package com.xiaomi.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.smack.j;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listener driven as the push service drives it (connect, fail, reset). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatsListenerTest {

    @Test
    public void recordsSuccessAndOnlyFirstFailureUntilReset() {
        XMPushService service = new XMPushService();
        service.setCurrentConnection(new j("push.example.test"));
        ConnectionStatsListener listener = new ConnectionStatsListener(service);
        IOException first = new IOException("first");
        // ok is built from CONN_SUCCESS the same way the expected entries use it, with a leading
        // space.
        String ok = " " + com.xiaomi.xmpush.thrift.b.CONN_SUCCESS.a();
        // f.records is reached through the class, so it keeps entries across tests; it is cleared
        // first so only this test's entries are compared.
        f.records.clear();

        listener.b();
        listener.a();
        listener.a(3, first);
        listener.a(4, new IOException("second"));
        // After two failing calls, the listener still holds the first exception.
        assertSame(first, listener.getException());
        listener.b();
        listener.a(5, new IOException("third"));

        // Five entries are expected. The "second" failure has none, and the failure after the
        // later b() call gets one again.
        assertEquals(Arrays.asList(
                "a 0" + ok,
                "a 0" + ok + " push.example.test",
                "b push.example.test java.io.IOException: first",
                "a 0" + ok,
                "b push.example.test java.io.IOException: third"), f.records);
    }

    @Test
    public void missingConnectionIsOnlyLogged() {
        ConnectionStatsListener listener = new ConnectionStatsListener(new XMPushService());
        // Both lists are reached through their classes and are cleared so that counts start at
        // zero.
        f.records.clear();
        com.xiaomi.channel.commonutils.logger.b.lines.clear();

        listener.a();
        listener.a(2, new IOException("down"));

        assertTrue(f.records.isEmpty());
        assertEquals(2, com.xiaomi.channel.commonutils.logger.b.lines.size());
        assertEquals("STATS: current connection should not be null", com.xiaomi.channel.commonutils.logger.b.lines.get(0));
        // The failure is latched even without a connection to record it under.
        listener.a(3, new IOException("again"));
        // The count stays at 2, so the third failing call writes no log line.
        assertEquals(2, com.xiaomi.channel.commonutils.logger.b.lines.size());
    }
}
