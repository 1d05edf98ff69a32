package com.zaldenex;

/**
 * Fields of a crash or session report. ReportData is an EnumMap over this enum, so the order
 * below is the order of the fields in a report.
 */
public enum ReportField
{
    /**
     * Constant names are written into stored reports and used as JSON keys. Renaming one breaks
     * reading older files.
     */
    appstarttime,
    channel,
    appversionname,
    appversioncode,
    packagename,
    appname,
    netstatus,
    connection,
    device,
    devicename,
    osversion,
    rooted,
    uuid,
    screensize,
    useridentifier,
    platform,
    locale,
    handled,
    sdkversion,
    sessionid,
    crashtime,
    operator,
    extradata,
    dumptype,
    crash,
    stack,
    file,
    error
}
