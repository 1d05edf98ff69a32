/*
 * Stand-in for the MiPush SDK logger (com.xiaomi.channel.commonutils.logger.b): a(String) writes
 * the line to the Android log and keeps it so tests and runs can read it.
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    public static void a(String msg) {
        Log.i("MiPush", msg);
        lines.add(msg);
    }
}
