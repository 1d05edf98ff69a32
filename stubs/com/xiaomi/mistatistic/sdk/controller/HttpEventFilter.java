/*
 * Stand-in for MiStat's HTTP event filter (com.xiaomi.mistatistic.sdk.controller.HttpEventFilter):
 * onEvent sees each recorded HTTP event and returns the event to keep (possibly changed) or null
 * to drop it.
 */
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {
    HttpEvent onEvent(HttpEvent event);
}
