/*
 * Wraps a ReportsCrashes annotation instance and lets setter values override it.
 * additionalSharedPreferences, excludeMatchingSharedPreferencesKeys and crashDumpFile each return
 * the set value if it is non-null. Otherwise they return the wrapped object's value, and if there
 * is no wrapped object, an empty array or empty string. HTTP headers are stored separately and
 * have no fallback.
 */
package com.zaldenex;

import com.zaldenex.writerdump.ReportsCrashes;

import java.lang.annotation.Annotation;
import java.util.Map;

public class CrasheyeConfiguration implements ReportsCrashes
{
    /**
     * getHttpHeaders returns null until setHttpHeaders is called, because this field has no
     * annotation fallback.
     */
    private Map<String, String> mHttpHeaders;
    private String[] mAdditionalSharedPreferences = null;
    private ReportsCrashes mReportsCrashes = null;
    private String[] mExcludeMatchingSharedPreferencesKeys = null;
    private String mCrashDumpFile = null;

    public CrasheyeConfiguration(ReportsCrashes reportCrashes)
    {
        mReportsCrashes = reportCrashes;
    }

    public void setHttpHeaders(Map<String, String> mHttpHeaders)
    {
        this.mHttpHeaders = mHttpHeaders;
    }

    public Map<String, String> getHttpHeaders()
    {
        return mHttpHeaders;
    }

    public void setExcludeMatchingSharedPreferencesKeys(
            String[] excludeMatchingSharedPreferencesKeys)
    {
        mExcludeMatchingSharedPreferencesKeys = excludeMatchingSharedPreferencesKeys;
    }

    public void setCrashDumpFile(String crashDumpFile)
    {
        mCrashDumpFile = crashDumpFile;
    }

    public void setAdditionalSharedPreferences(String[] additionalSharedPreferences)
    {
        mAdditionalSharedPreferences = additionalSharedPreferences;
    }

    @Override
    public String[] additionalSharedPreferences()
    {
        // Only null falls through, so setting an empty array still counts as an override and hides
        // the wrapped annotation's value.
        if (mAdditionalSharedPreferences != null)
        {
            return mAdditionalSharedPreferences;
        } else if (mReportsCrashes != null)
        {
            return mReportsCrashes.additionalSharedPreferences();
        } else
        {
            return new String[] {};
        }
    }

    @Override
    public Class<? extends Annotation> annotationType()
    {
        // Unlike the other overrides, this one has no null branch, so it needs a wrapped instance;
        // with none, it throws NullPointerException.
        return mReportsCrashes.annotationType();
    }

    @Override
    public String[] excludeMatchingSharedPreferencesKeys()
    {
        if (mExcludeMatchingSharedPreferencesKeys != null)
        {
            return mExcludeMatchingSharedPreferencesKeys;
        } else if (mReportsCrashes != null)
        {
            return mReportsCrashes.excludeMatchingSharedPreferencesKeys();
        } else
        {
            return new String[] {};
        }
    }

    @Override
    public String crashDumpFile()
    {
        // Same precedence as the array getters: an explicitly set "" wins over the annotation's
        // value.
        if (mCrashDumpFile != null)
        {
            return mCrashDumpFile;
        } else if (mReportsCrashes != null)
        {
            return mReportsCrashes.crashDumpFile();
        } else
        {
            return "";
        }
    }
}
