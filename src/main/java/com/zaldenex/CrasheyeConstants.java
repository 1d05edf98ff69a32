/*
 * File-name suffixes that CrasheyeCore uses to sort files in the app's files directory, plus
 * shared defaults and the session field list. Files ending in ".stacktrace" are sent as crash
 * reports and files ending in ".xml" are sent as sessions. Files ending in ".dmp" and
 * ".unitycrash" are handed to the error reporter as unfinished crashes first.
 */
package com.zaldenex;

public final class CrasheyeConstants
{
    public static final String REPORTFILE_EXTENSION = ".stacktrace";
    public static final String REPORTFILE_SESSION = ".xml";
    public static final String NDK_CRASH_EXTENSION = ".dmp";
    public static final String UNITY_CRASH_EXTENSION = ".unitycrash";
    public static final int DEFAULT_BUFFER_SIZE_IN_BYTES = 8192;
    public static final String DEFAULT_CRASH_DUMP_FILE = "";
    public static final boolean DEFAULT_FORCE_CLOSE_DIALOG_AFTER_TOAST = false;
    public static final ReportField[] DEFAULT_SESSION_REPORT_FIELDS = {
            ReportField.appversionname,
            ReportField.packagename,
            ReportField.appname,
            ReportField.appversioncode,
            ReportField.netstatus,
            ReportField.device,
            ReportField.devicename,
            ReportField.osversion,
            ReportField.rooted,
            ReportField.sessionid,
            ReportField.platform,
            ReportField.sdkversion
    };
}
