/*
 * Lazily created singleton that holds the crash-reporting state: context, app key, channel, start
 * time, the ErrorReporter and the native handler. Crasheye.init drives it in order: context and
 * key, channel, Java reporter, native handler, then two background threads. m_nInitDump moves to
 * INIT_DUMP once the ErrorReporter is built and to INIT_EXCEPT once the native handler is
 * installed. The report thread first passes leftover ".unitycrash" and ".dmp" files to the
 * ErrorReporter, then sends each ".stacktrace" file; the session thread sends each ".xml" file
 * from the same directory.
 */
package com.zaldenex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zaldenex.exception.ErrorReporter;
import com.zaldenex.log.Logger;
import com.zaldenex.sender.SendCrashReport;
import com.zaldenex.sender.SendSessionReport;
import com.zaldenex.writerdump.ReportsCrashes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrasheyeCore
{
    /**
     * Static and shared by every caller. It stays null until initErrorReporter succeeds, and the
     * static handler methods below dereference it directly, so they depend on init having run.
     */
    private static ErrorReporter errorReporter;
    private static NativeExceptionHandler exceptionHandler = new NativeExceptionHandler();
    /**
     * Static, and also used by Crasheye.init as its already-initialized check.
     */
    private static Context mContext = null;
    private static CrasheyeCore instance;
    private static CrasheyeConfiguration configProxy;

    private boolean bInited = false;
    private boolean bAppKeyIsValid = true;
    private boolean bGetGameLastInfo = false;

    private String dumpType = "";
    private String appKey;
    private String userID;
    private long appStartTime;
    private String channelID = "";
    private List<String> breadcrumbList;

    /**
     * Progress values for m_nInitDump: 0 before any reporter exists, 1 after the Java
     * ErrorReporter is built, 2 after the native handler is installed.
     */
    public static int INIT_NULL = 0;
    public static int INIT_DUMP = 1;
    public static int INIT_EXCEPT = 2;
    private int m_nInitDump = INIT_NULL;

    private CrasheyeCore()
    {
        if (!bInited)
        {
            if (breadcrumbList == null)
            {
                breadcrumbList = new ArrayList<String>();
            }
            bInited = true;
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CrasheyeCore getInstance()
    {
        if (instance == null)
        {
            instance = new CrasheyeCore();
        }
        return instance;
    }

    public void initNdkErrorReporter(boolean isInitNdk)
    {
        Logger.logInfo(Crasheye.LOG_TAG, "Crasheye NDK init：" + String.valueOf(isInitNdk));
        Logger.logInfo(Crasheye.LOG_TAG,
                "Crasheye NDK m_nInitDump = " + String.valueOf(m_nInitDump));
        // Needs both the caller's flag and INIT_DUMP. If ErrorReporter construction failed, the
        // state is still INIT_NULL and this step is skipped. A second call finds INIT_EXCEPT, so
        // the native handler is installed at most once per instance.
        if (isInitNdk && m_nInitDump == INIT_DUMP)
        {
            Logger.logInfo(Crasheye.LOG_TAG, "Start Init Crasheye NDK");
            exceptionHandler.init(mContext);
            //Update m_nInitDump state
            m_nInitDump = INIT_EXCEPT;
            Logger.logInfo(Crasheye.LOG_TAG, "Start Init Crasheye NDK success!");
        }
    }

    public void initErrorReporter()
    {
        // Only the first successful call builds the reporter. A constructor exception is logged
        // and leaves the field null and the state unchanged, so a later call would try again.
        if (errorReporter == null)
        {
            try
            {
                Logger.logInfo(Crasheye.LOG_TAG, "Init Crasheye By Java start!");
                errorReporter = new ErrorReporter();
                //Update m_nInitDump state
                m_nInitDump = INIT_DUMP;
                Logger.logInfo(Crasheye.LOG_TAG, "Init Crasheye By Java success!");
            } catch (Exception e)
            {
                Logger.logWarning(Crasheye.LOG_TAG, "Init Crasheye By Java Error", e);
            }
        }
    }

    public void StartProjectToSendReport()
    {
        runSendReportThread();
    }

    public void StartProjectToSendSession()
    {
        runSendSessionThread();
    }

    public boolean getAppKeyValid()
    {
        return bAppKeyIsValid;
    }

    public void setAppKeyValid(boolean apiKeyValid)
    {
        this.bAppKeyIsValid = apiKeyValid;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setChannelID(String channelID)
    {
        // A null context is only logged. The metadata lookup below then throws, the catch logs it,
        // and channelID keeps its previous value.
        if (mContext == null)
        {
            Logger.logError(Crasheye.LOG_TAG, "Context is null!!!");
        }

        // A null or empty argument falls back to the CRASHEYE_CHANNEL manifest meta-data entry. If
        // the bundle exists but lacks that key, getString returns null, so channelID becomes null
        // rather than "".
        if (channelID == null || channelID.length() == 0)
        {
            try
            {
                ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                this.channelID = appinfo.metaData.getString("CRASHEYE_CHANNEL");
            } catch (Exception e)
            {
                Logger.logError(Crasheye.LOG_TAG, "AndroidManifest.xml KGDUMP_CHANNEL param is not on!!");
            }
        } else
        {
            this.channelID = channelID;
        }
    }

    public String getChannelID()
    {
        return channelID;
    }

    public String versionForSDK()
    {
        return "1.0.5";
    }

    public String getHostPath()
    {
        return "rp.crasheye.cn";
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }

    public void setAppStartTime(long appStartTime)
    {
        this.appStartTime = appStartTime;
    }

    public long getAppStartTime()
    {
        return appStartTime;
    }

    public String getDumpType()
    {
        // Lower-cased on every read, so "NDK" is returned as "ndk"; a null set through setDumpType
        // would throw here.
        return dumpType.toLowerCase();
    }

    public void setDumpType(String dumpType)
    {
        this.dumpType = dumpType;
    }

    private void runSendReportThread()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Scanning runs off the caller's thread and reads the static context when it
                // starts, so setContext must already have been called.
                enumDir(mContext.getApplicationContext().getFilesDir().getAbsolutePath());
            }
        }.start();
    }

    private void runSendSessionThread()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                new SendSessionReport();
                ArrayList<File> sessionFiles = new ArrayList<File>();
                File[] files = mContext.getApplicationContext().getFilesDir().listFiles();
                if (files != null)
                {
                    for (File f : files)
                    {
                        if (!f.isDirectory())
                        {
                            String fileName = f.getName();
                            // Only regular files directly inside the files directory are
                            // considered; subdirectories are not searched.
                            if (fileName.endsWith(CrasheyeConstants.REPORTFILE_SESSION))
                            {
                                sessionFiles.add(f);
                            }
                        }
                    }
                }
                Logger.logInfo(Crasheye.LOG_TAG, "Session Files Count: " + sessionFiles.size());
                for (int i = 0; i < sessionFiles.size(); i++)
                {
                    // Each file goes to the SendSessionReport constructor, which posts it.
                    new SendSessionReport(sessionFiles.get(i));

                }
            }
        }.start();
    }


    private void enumDir(String dirPath)
    {
        // Leftover native and ".unitycrash" files go to the ErrorReporter first, and the
        // ".stacktrace" listing is taken only after that step finishes.
        enumForNotCompleteCrash(dirPath);

        ArrayList<File> fileList = getAllFiles(new File(dirPath));
        Logger.logInfo(Crasheye.LOG_TAG, "Dump Files Count:" + fileList.size());
        for (int i = 0; i < fileList.size(); i++)
        {
            String path = fileList.get(i).getName();

            // Only the file name is passed, not the absolute path.
            new SendCrashReport(path);
        }
    }

    private void enumForNotCompleteCrash(String dirPath)
    {
        File file = new File(dirPath);
        ArrayList<File> unityCrash = new ArrayList<File>();
        ArrayList<File> ndkCrash = new ArrayList<File>();

        File[] filelist = file.listFiles();
        if (filelist != null)
        {
            for (File f : filelist)
            {
                if (!f.isDirectory())
                {
                    String fileName = f.getName();
                    if (fileName.endsWith(CrasheyeConstants.UNITY_CRASH_EXTENSION))
                    {
                        unityCrash.add(f);
                    }
                    if (fileName.endsWith(CrasheyeConstants.NDK_CRASH_EXTENSION))
                    {
                        ndkCrash.add(f);
                    }
                }
            }
        }
        for (File crashFile : unityCrash)
        {
            try (FileInputStream fs = new FileInputStream(crashFile))
            {
                // The whole file is read into one buffer sized from its length and decoded as
                // UTF-8.
                byte[] data = new byte[(int) crashFile.length()];
                fs.read(data);
                String content = new String(data, "UTF-8");

                // The first line is the error type and the rest is the stack: "Type\nf1\nf2" gives
                // "Type" and "f1\nf2". A file with no newline is skipped but still deleted below.
                int index = content.indexOf("\n");
                if (index != -1)
                {
                    String errType = content.substring(0, index);
                    String errStack = content.substring(index + 1);
                    errorReporter.handleUnityNDKException(errType, errStack, false);
                }

            } catch (FileNotFoundException e1)
            {
                e1.printStackTrace();
            } catch (IOException e)
            {
                Logger.logError(Crasheye.LOG_TAG, "Crash to Json IOException :", e);
            }
        }

        // Deletion runs after every file has been processed, whether it was read successfully or
        // not, so a ".unitycrash" file is not found again on the next start unless delete fails.
        for (File crashFile : unityCrash)
        {
            if (crashFile.exists())
            {
                crashFile.delete();
            }
        }

        for (File dumpFile : ndkCrash)
        {
            // ".dmp" files are passed by absolute path with false and are not deleted here.
            errorReporter.handleNDKException(dumpFile.getAbsolutePath(), false);
        }
    }

    /**
     * Non-recursive. Returns an empty list when listFiles gives null, for example when the path is
     * not a directory.
     */
    private ArrayList<File> getAllFiles(File file)
    {
        ArrayList<File> fileList = new ArrayList<File>();

        File[] filelist = file.listFiles();
        if (filelist != null)
        {
            for (File f : filelist)
            {
                if (!f.isDirectory())
                {
                    String fileName = f.getName();
                    if (fileName.endsWith(CrasheyeConstants.REPORTFILE_EXTENSION))
                    {
                        fileList.add(f);
                    }
                }
            }
            return fileList;
        } else
            return fileList;
    }

    public void setUserID(String userID)
    {
        // A null or empty ID is ignored and the previous value is kept.
        if (userID != null && userID.length() > 0)
        {
            this.userID = userID;
        }
    }

    public CrasheyeConfiguration getConfig()
    {
        // Built once and cached. If the first call happens before setContext, the wrapped
        // annotation is null, and that instance keeps being returned after init.
        if (configProxy == null)
        {
            if (mContext == null)
            {
                Logger.logWarning(
                        Crasheye.LOG_TAG,
                        "Calling KGDump.getConfig() before KGDump.init() gives you an empty configuration instance. You might prefer calling KGDump.getNewDefaultConfig(Context) to get an instance with default values taken from a @ReportsCrashes annotation.");
            }
            configProxy = getNewDefaultConfig(mContext);
        }
        return configProxy;
    }

    public static ErrorReporter getErrorReporter()
    {
        if (errorReporter == null)
        {
            throw new IllegalStateException("Cannot access ErrorReporter before KGDump#init");
        }
        return errorReporter;
    }


    private CrasheyeConfiguration getNewDefaultConfig(Context context)
    {
        if (context != null)
        {
            // Looks for @ReportsCrashes on the runtime class of the Context passed to init; when
            // it is absent, only setter values and empty defaults apply.
            return new CrasheyeConfiguration(context.getClass().getAnnotation(ReportsCrashes.class));
        } else
        {
            return new CrasheyeConfiguration(null);
        }
    }

    public static void hanleNDKException(String DumpPath)
    {
        // These static entry points pass true, while the startup scan in enumForNotCompleteCrash
        // passes false to the same ErrorReporter handlers.
        errorReporter.handleNDKException(DumpPath, true);
    }

    public static void handleUnityNDKException(String errException, String errStack)
    {
        Logger.logWarning(Crasheye.LOG_TAG, "handleUnityNDKException errstack" + errStack);

        // The newline count is used only for the log line below; the stack is forwarded unchanged.
        int counter = 0;
        for (int i = 0; i < errStack.length(); i++)
        {
            if (errStack.charAt(i) == '\n')
            {
                counter++;
            }
        }
        Logger.logWarning(Crasheye.LOG_TAG, "handleUnityNDKException errstack newline " + counter);
        errorReporter.handleUnityNDKException(errException, errStack, true);
    }

    public static void handleScriptException(String errException, String errStack)
    {
        errorReporter.handleScriptException(errException, errStack);
    }

    public static void DeleteLastUnityCrashFile()
    {
        // Needs a context to have been set, otherwise it throws NullPointerException. The target
        // is the file named by ErrorReporter.unityCrashFile directly inside the files directory.
        File crashFile = new File(mContext.getApplicationContext().getFilesDir().getAbsolutePath()
                + "/" + ErrorReporter.unityCrashFile);

        if (crashFile.exists() && crashFile.isFile())
        {
            crashFile.delete();
        }
    }
}
