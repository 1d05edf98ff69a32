/*
 * Hands the app's files directory to a native handler installer through JNI. This is the same
 * directory CrasheyeCore scans for ".dmp" files. init resolves the directory, creates it if
 * missing, and passes its absolute path to nativeInstallHandler; deinit calls nativeRelease.
 */
package com.zaldenex;

import android.content.Context;

import com.zaldenex.log.Logger;

import java.io.File;

public class NativeExceptionHandler
{
    private File reportDirectory;

    private void setReportsDirectory(File file)
    {
        this.reportDirectory = file;

        // mkdirs result is not checked; the path is passed to native code whether or not creation
        // succeeded.
        if (!file.exists())
        {
            file.mkdirs();
        }

        Logger.logInfo(Crasheye.LOG_TAG, "setReportsDirectory path :" + reportDirectory.getAbsolutePath());

        nativeInstallHandler(reportDirectory.getAbsolutePath());
    }

    public boolean init(Context context)
    {
        File filedir = context.getApplicationContext().getFilesDir();

        Logger.logInfo(Crasheye.LOG_TAG, "Get context App File dir:" + filedir.getPath());

        setReportsDirectory(filedir);

        return true;
    }

    public void deinit()
    {
        nativeRelease();
    }

    private native void nativeInstallHandler(String dumpPath);

    private native void nativeRelease();
}
