package com.zaldenex.util;

import com.zaldenex.ReportField;
import com.zaldenex.collector.ReportData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns a report into the JSON object that is posted: each field under its name, in the report's
 * order. A field without a value is left out.
 */
public final class JSONReportBuilder
{
    /**
     * A null report fails with a NullPointerException.
     */
    public static JSONObject buildJSONReport(ReportData errorContent) throws JSONReportException
    {
        final JSONObject jsonReport = new JSONObject();
        for (Map.Entry<ReportField, String> entry : errorContent.entrySet())
        {
            try
            {
                // With a null value, org.json's put removes the key, and this is how fields
                // without a value are left out.
                jsonReport.put(entry.getKey().name(), entry.getValue());
            } catch (JSONException e)
            {
                throw new JSONReportException("Could not create JSON object for key " + entry.getKey(), e);
            }
        }
        return jsonReport;
    }

    public static class JSONReportException extends Exception
    {
        private static final long serialVersionUID = -694684023635442219L;

        public JSONReportException(String message, Throwable e)
        {
            super(message, e);
        }
    }
}
