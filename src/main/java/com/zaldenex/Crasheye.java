/*
 * Static entry point that checks its arguments, sets up the CrasheyeCore singleton once, and
 * forwards extra-data and breadcrumb calls to that core's error reporter. The three shorter init
 * overloads fill in a null channel and false for the native flag, then call the four-argument
 * version. Setup runs only while the core has no context, so later init calls do nothing. The
 * extra-data and breadcrumb methods go through CrasheyeCore.getErrorReporter, which throws
 * IllegalStateException if no reporter has been created.
 */
package com.zaldenex;

import android.content.Context;

import com.zaldenex.log.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class Crasheye
{
    public static boolean DEBUG = true;
    public static final String LOG_TAG = Crasheye.class.getSimpleName();

    public static void init(Context context, String appKey)
    {
        init(context, appKey, null, false);
    }

    public static void init(Context context, String appKey, String channID)
    {
        init(context, appKey, channID, false);
    }

    public static void init(Context context, String appKey, boolean isInitNdkDump)
    {
        init(context, appKey, null, isInitNdkDump);
    }

    public static void init(Context context, String appKey, String channID,
            boolean isInitNdkDump)
    {
        // A null context only logs and returns, while a bad key throws, so the key is validated
        // only after a usable context is seen.
        if (context == null)
        {
            Logger.logWarning(LOG_TAG, "Context is null!");
            return;
        }

        // The key must be 8 to 14 characters inclusive: a 7-character key throws, and a
        // 14-character key passes.
        if (appKey == null || appKey.length() < 8 || appKey.length() > 14)
        {
            throw new IllegalArgumentException("Your KGDump API Key is invalid!");
        }

        // The core's context doubles as the initialized flag. The order matters: the context is
        // set before setChannelID, which reads it for manifest metadata. initErrorReporter must
        // also run before initNdkErrorReporter, which acts only after the Java reporter has moved
        // the state to INIT_DUMP.
        if (CrasheyeCore.getInstance().getContext() == null)
        {
            CrasheyeCore.getInstance().setAppStartTime(Calendar.getInstance().getTimeInMillis());
            CrasheyeCore.getInstance().setContext(context);
            CrasheyeCore.getInstance().setAppKey(appKey);
            CrasheyeCore.getInstance().setChannelID(channID);
            CrasheyeCore.getInstance().initErrorReporter();
            CrasheyeCore.getInstance().initNdkErrorReporter(isInitNdkDump);
            CrasheyeCore.getInstance().StartProjectToSendReport();
            CrasheyeCore.getInstance().StartProjectToSendSession();
        }
    }

    public static void addExtraData(String key, String value)
    {
        CrasheyeCore.getErrorReporter().putExtraData(key, value);
    }

    public static void addExtraData(HashMap<String, String> extraData)
    {
        // A null map throws NullPointerException here; each entry is forwarded one at a time
        // through the same putExtraData call as the single-pair overload.
        Set<Map.Entry<String, String>> kvSet = extraData.entrySet();
        for (Iterator<Map.Entry<String, String>> i = kvSet.iterator(); i.hasNext();)
        {
            Map.Entry<String, String> me = i.next();
            CrasheyeCore.getErrorReporter().putExtraData(me.getKey(), me.getValue());
        }
    }

    public static void removeExtraData(String key)
    {
        CrasheyeCore.getErrorReporter().removeCustomData(key);
    }

    public static void clearExtraData()
    {
        CrasheyeCore.getErrorReporter().cleanCustonData();
    }

    public static String getExtraData(String key)
    {
        return CrasheyeCore.getErrorReporter().getCustomData(key);
    }

    public static void leaveBreadcrumb(String breadcrumb)
    {
        CrasheyeCore.getErrorReporter().leaveBreadcrumb(breadcrumb);
    }

    public static String getVersionForSDK()
    {
        return CrasheyeCore.getInstance().versionForSDK();
    }
}
