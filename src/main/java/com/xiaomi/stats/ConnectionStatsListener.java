/*
 * Receives connection lifecycle callbacks through the m_2 interface and passes connection results
 * to f, forwarding only the first error of each attempt. a(int, Exception) records its error code
 * and exception only while both fields are empty, and b() clears them so the next failure is
 * forwarded again. a() and a(int, Exception) read the service's current connection through h() and
 * log a message instead of calling f when it is null.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.smack.j;
import com.xiaomi.smack.m_2;

public class ConnectionStatsListener implements m_2 {
    private int errorCode;
    private Exception exception;
    XMPushService xmPushService;

    ConnectionStatsListener(XMPushService xmPushService) {
        this.xmPushService = xmPushService;
    }

    @Override // com.xiaomi.smack.m_2
    public void a() {
        j connection = this.xmPushService.h();
        if (connection != null) {
            f.a(0, com.xiaomi.xmpush.thrift.b.CONN_SUCCESS.a(), connection.e());
        } else {
            com.xiaomi.channel.commonutils.logger.b.a("STATS: current connection should not be null");
        }
    }

    @Override // com.xiaomi.smack.m_2
    public void a(int errorCode, Exception exc) {
        // Repeated failures are ignored until b() resets both fields: a(5, x) followed by a(7, y)
        // passes only x to f.b.
        if (this.errorCode == 0 && this.exception == null) {
            this.errorCode = errorCode;
            this.exception = exc;
            j connection = this.xmPushService.h();
            if (connection != null) {
                f.b(connection.e(), exc);
            } else {
                com.xiaomi.channel.commonutils.logger.b.a("STATS: current connection should not be null");
            }
        }
    }

    @Override // com.xiaomi.smack.m_2
    public void a(Exception exc) {
    }

    @Override // com.xiaomi.smack.m_2
    public void b() {
        this.errorCode = 0;
        this.exception = null;
        f.a(0, com.xiaomi.xmpush.thrift.b.CONN_SUCCESS.a());
    }

    Exception getException() {
        return this.exception;
    }
}
