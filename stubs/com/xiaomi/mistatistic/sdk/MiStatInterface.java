/*
 * Stand-in for the MiStat analytics entry point (com.xiaomi.mistatistic.sdk.MiStatInterface).
 * It records what it is given (app id/key, channel, upload policy and interval, page starts and
 * ends with their durations, uncaught exceptions once the catcher is on) in public static fields
 * so tests and runs can read them; nothing is uploaded. getDeviceID gives a random id that is
 * kept in the app's shared preferences "mistat_standin".
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiStatInterface {
    private static final String TAG = "MI_STAT";

    public static volatile Context context;
    public static volatile String appId;
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile int uploadPolicy = -1;
    public static volatile long uploadInterval = -1;
    public static volatile boolean exceptionCatcherEnabled;
    /** "start <page>" and "end <page> <ms>" lines, in order. */
    public static final List<String> pageRecords = Collections.synchronizedList(new ArrayList<String>());
    /** Uncaught exceptions seen while the catcher is enabled. */
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    private static String currentPage;
    private static long pageStartedAt;
    private static boolean catcherInstalled;

    public static void initialize(Context ctx, String id, String key, String channelName) {
        context = ctx;
        appId = id;
        appKey = key;
        channel = channelName;
        Log.d(TAG, "initialize " + id + " channel " + channelName);
    }

    public static void setUploadPolicy(int policy, long interval) {
        uploadPolicy = policy;
        uploadInterval = interval;
    }

    public static synchronized void enableExceptionCatcher(boolean enable) {
        exceptionCatcherEnabled = enable;
        if (enable && !catcherInstalled) {
            catcherInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (exceptionCatcherEnabled) {
                        exceptions.add(e);
                    }
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
    }

    public static String getDeviceID(Context ctx) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences("mistat_standin", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", id).commit();
        }
        return id;
    }

    public static synchronized void recordPageStart(Context ctx, String pageName) {
        currentPage = pageName;
        pageStartedAt = SystemClock.elapsedRealtime();
        pageRecords.add("start " + pageName);
    }

    /** Ends the page last started; ignored when none is open. */
    public static synchronized void recordPageEnd() {
        if (currentPage != null) {
            pageRecords.add("end " + currentPage + " " + (SystemClock.elapsedRealtime() - pageStartedAt));
            currentPage = null;
        }
    }
}
