/*
 * Stand-in for MiStat's HTTP statistics recorder (com.xiaomi.mistatistic.sdk.URLStatsRecorder).
 * enableAutoRecord switches recording on and setEventFilter sets the filter every event passes
 * through; addHttpEvent is where an HTTP request's event arrives (the real one hooks the app's
 * HTTP connections): with recording on it goes through the filter and is kept in `events` unless
 * the filter returns null.
 */
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class URLStatsRecorder {
    public static volatile boolean autoRecord;
    public static volatile HttpEventFilter eventFilter;
    public static final List<HttpEvent> events = Collections.synchronizedList(new ArrayList<HttpEvent>());

    public static void enableAutoRecord() {
        autoRecord = true;
    }

    public static void setEventFilter(HttpEventFilter filter) {
        eventFilter = filter;
    }

    /** Records an HTTP event; returns whether it was kept. */
    public static boolean addHttpEvent(HttpEvent event) {
        if (!autoRecord) {
            return false;
        }
        HttpEventFilter filter = eventFilter;
        HttpEvent kept = filter == null ? event : filter.onEvent(event);
        if (kept == null) {
            return false;
        }
        events.add(kept);
        return true;
    }
}
