/*
 * Serialises a ReportData to a private app file and parses it back into a new ReportData. store
 * writes an escaped line for each entry, and load splits each line at its first '=' and reverses
 * the escaping. A report written by store loads back with the same non-null fields and values. Any
 * malformed line or escape makes load throw an IOException rather than return part of a report.
 */
package com.zaldenex;

import android.content.Context;

import com.zaldenex.collector.ReportData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stores a report in the app's files folder and reads it back. One "field=value" line per field;
 * in the value a backslash is written as "\\", a newline as "\n" and a carriage return as "\r", so
 * values holding line breaks come back unchanged. Fields without a value are not written.
 */
public final class CrashReportPersister
{
    private final Context context;

    public CrashReportPersister(Context context)
    {
        this.context = context;
    }

    public void store(ReportData crashData, String fileName) throws IOException
    {
        // MODE_PRIVATE replaces any earlier file of the same name, so storing twice under one name
        // keeps only the second report.
        final FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        final Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        try
        {
            for (Map.Entry<ReportField, String> entry : crashData.entrySet())
            {
                if (entry.getValue() != null)
                {
                    writer.write(entry.getKey().name());
                    writer.write('=');
                    writer.write(escape(entry.getValue()));
                    writer.write('\n');
                }
            }
            writer.flush();
        } finally
        {
            // Closing the outermost writer also closes the FileOutputStream beneath it, so the
            // file handle is released even when a write throws.
            writer.close();
        }
    }

    public ReportData load(String fileName) throws IOException
    {
        // A file that does not exist fails here with FileNotFoundException, which is an
        // IOException.
        final FileInputStream in = context.openFileInput(fileName);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        final ReportData crashData = new ReportData();
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Only the first '=' separates name from value, and escape leaves '=' alone. So
                // "extradata=a=b" loads extradata as "a=b". An empty line has no '=' and is
                // rejected.
                final int eq = line.indexOf('=');
                final ReportField field = eq < 0 ? null : fieldOf(line.substring(0, eq));
                if (field == null)
                {
                    throw new IOException("Malformed report line in " + fileName + ": " + line);
                }
                // ReportData is an EnumMap, so if a name appears on two lines the later value
                // replaces the earlier one.
                crashData.put(field, unescape(line.substring(eq + 1)));
            }
        } finally
        {
            reader.close();
        }
        return crashData;
    }

    /**
     * A linear scan instead of valueOf, so an unknown or differently cased name yields null and
     * becomes a malformed-line IOException in load rather than an IllegalArgumentException.
     */
    private static ReportField fieldOf(String name)
    {
        for (ReportField field : ReportField.values())
        {
            if (field.name().equals(name))
            {
                return field;
            }
        }
        return null;
    }

    /**
     * Backslash is escaped as well as the line breaks, so the two characters backslash and 'n'
     * already in a value become three characters. They load back as backslash and 'n', not as a
     * newline. Example: "a" newline "b" is written as "a\nb".
     */
    private static String escape(String value)
    {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            final char c = value.charAt(i);
            if (c == '\\')
            {
                sb.append("\\\\");
            } else if (c == '\n')
            {
                sb.append("\\n");
            } else if (c == '\r')
            {
                sb.append("\\r");
            } else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String unescape(String value) throws IOException
    {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            final char c = value.charAt(i);
            if (c != '\\')
            {
                sb.append(c);
                continue;
            }
            // Steps past the backslash to the code letter. A value that ends in a lone backslash
            // has nothing to decode and is rejected.
            if (++i == value.length())
            {
                throw new IOException("Malformed escape at end of report value");
            }
            final char next = value.charAt(i);
            if (next == 'n')
            {
                sb.append('\n');
            } else if (next == 'r')
            {
                sb.append('\r');
            } else if (next == '\\')
            {
                sb.append('\\');
            } else
            {
                // Only the three codes that escape produces are accepted. Any other letter after a
                // backslash means the line was not written by store.
                throw new IOException("Malformed escape \\" + next + " in report value");
            }
        }
        return sb.toString();
    }
}
