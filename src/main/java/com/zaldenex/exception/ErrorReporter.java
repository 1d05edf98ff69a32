/*
 * Installs itself as the process-wide uncaught-exception handler. It turns Java crashes, native
 * dumps, Unity native errors and script errors into reports built by one shared ReportDataFactory.
 * Each handler calls InitCrashDataInfo, fills the crash field and sets dumptype. It then either
 * saves the report through CrashReportPersister or, for script errors, posts it as JSON on a new
 * thread. Java crashes end by passing the throwable to the previously installed handler and
 * killing the process.
 */
package com.zaldenex.exception;

import android.app.Activity;
import android.util.LruCache;

import com.zaldenex.CrashReportPersister;
import com.zaldenex.Crasheye;
import com.zaldenex.CrasheyeConstants;
import com.zaldenex.CrasheyeCore;
import com.zaldenex.ReportField;
import com.zaldenex.collector.ReportData;
import com.zaldenex.collector.ReportDataFactory;
import com.zaldenex.log.Logger;
import com.zaldenex.sender.HttpSenderEx;
import com.zaldenex.util.JSONReportBuilder;

import java.io.File;
import java.util.Calendar;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Computed once at class load, so every report saved with useFixName reuses this same file
	 * name.
	 */
	public static final String unityCrashFile=Calendar.getInstance().getTimeInMillis()+CrasheyeConstants.REPORTFILE_EXTENSION;
	/**
	 * Remembers the error-plus-stack texts already posted by handleScriptException. Once 1024
	 * entries are held, the least recently used one is evicted, and that error can then be posted
	 * again.
	 */
	private static LruCache<String, Boolean> errstackCache = new LruCache<String, Boolean>(1024)
    {
        @Override
        protected int sizeOf(String key, Boolean value)
        {
            // The cache limit of 1024 counts entries, so a long error text plus stack still fits.
            return 1;
        }
    };
	/**
	 * Start of the current 10-second rate window for script reports, set first at construction.
	 */
	private long lastPostTime = Calendar.getInstance().getTimeInMillis();
	private int  scriptPostCount=0;
	
	private transient Activity lastActivityCreated;

	/**
	 * Built together with this reporter, so CrasheyeCore must already have its context when the
	 * reporter is created.
	 */
	private final ReportDataFactory reportDataFactory = new ReportDataFactory();
	
	/**
	 * The handler that was installed before this one, used as the fallback and at the end of a
	 * Java crash.
	 */
	private final Thread.UncaughtExceptionHandler mDfltExceptionHandler;

	/**
	 * Kept from uncaughtException so endApplication can forward the thread and throwable to the
	 * previous handler.
	 */
	private Thread brokenThread;

	private Throwable unhandledThrowable;
	/**
	 * Constructor.
	 */
	public ErrorReporter() {
		// The old handler must be captured before it is replaced, otherwise it is lost; each new
		// instance chains to whatever was installed last.
		mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * called by uncaughtException, do not call directly.
	 * @param t
	 *            Thread
	 * @param e
	 *            Throwable
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			final String appName = CrasheyeCore.getInstance().getContext().getPackageName();
			// Set before handleException so that InitCrashDataInfo copies "java" into dumptype.
			CrasheyeCore.getInstance().setDumpType("java");

			brokenThread = t;
			unhandledThrowable = e;

			Logger.logInfo(Crasheye.LOG_TAG, "KGDump caught a " + e.getClass().getSimpleName()
					+ " exception for " + appName + ". Building report.");
			
			// If building, saving or ending throws, the catch below hands the crash to the
			// previous handler.
			handleException(e);
		} catch (Throwable fatality) {
			// Reporting failed; hand the exception over to the previous default handler.
			if (mDfltExceptionHandler != null) {
				mDfltExceptionHandler.uncaughtException(t, e);
			}
		}
	}
	
	/**
	 * Directly call the crash report.
	 * @param e
	 *            Throwable, can be null to report on the current execution
	 *            thread.
	 */
	private void handleException(Throwable e) {
		Logger.logInfo(Crasheye.LOG_TAG, "handleException int....");
		if (e == null) {
			e = new Exception("Report requested by developer");
		}
			
			
		Logger.logInfo(Crasheye.LOG_TAG, "crashReportData start....");
		
		// Extras and breadcrumbs are captured into the report at this moment.
		reportDataFactory.InitCrashDataInfo();		
		reportDataFactory.getCrashDataInfo(e);	
		
		final ReportData crashReportData = reportDataFactory.getReportData(); 	
		
		Logger.logInfo(Crasheye.LOG_TAG, "crashReportData end....");
 
		
		// Only write the report file when the app key is valid
		if (CrasheyeCore.getInstance().getAppKeyValid()) {
			Logger.logInfo(Crasheye.LOG_TAG, "saveCrashReportFile start....");
			
			final String reportFileName = getReportFileName();
			
			saveCrashReportFile(reportFileName, crashReportData);

			Logger.logInfo(Crasheye.LOG_TAG, "saveCrashReportFile end....");
		}else{
			Logger.logError(Crasheye.LOG_TAG, "this app key Invalid, so not save the dump file!!! AppKeyValue:"+String.valueOf(CrasheyeCore.getInstance().getAppKeyValid()));
		}
		
		// Runs whether or not the file was saved.
		endApplication();
	}
	
	public void handleNDKException(String dumpPath, Boolean useFixName) {
		final File file = new File(dumpPath); 

		// A missing dump returns without touching the report.
		if (!file.exists()) {
			Logger.logError(Crasheye.LOG_TAG, "File Not Exists!");
			return;
		}
		
		reportDataFactory.InitCrashDataInfo();		
		 
		final ReportData crashReportData = reportDataFactory.getReportData(); 
		
		// Set after InitCrashDataInfo, which would otherwise overwrite it with the dump type from
		// CrasheyeCore.
		crashReportData.put(ReportField.dumptype, "ndk");
		
		StringBuilder crashBuilder=new StringBuilder("");
		// The stack line is empty for native dumps; the dump goes Base64-encoded into the file
		// line, and StreamDmpFile deletes the dump file.
		crashBuilder.append(ReportField.stack).append("=").append("").append("\n");
		final String streamDmp =ReportDataFactory.StreamDmpFile(dumpPath);
		
		if(streamDmp.isEmpty()){
			crashBuilder.append("file").append("=").append("").append("\n");
		}else{
			crashBuilder.append("file").append("=").append(streamDmp).append("\n");
		}
		
		
		crashReportData.put(ReportField.crash, crashBuilder.toString());
		
		// Always write the report file
		if (useFixName) {
			saveCrashReportFile(unityCrashFile, crashReportData);
		} else {
			saveCrashReportFile(getReportFileName(), crashReportData);
		}
	}
	
	public void handleUnityNDKException(String errException, String errStack, Boolean useFixName){
		Logger.logInfo(Crasheye.LOG_TAG, "handleException(String errString, String errStack) int....");
		
		Logger.logInfo(Crasheye.LOG_TAG, "crashReportData start....");
		
		reportDataFactory.InitCrashDataInfo();		
		reportDataFactory.getCrashDataInfo(errException, errStack);	
		
		final ReportData crashReportData = reportDataFactory.getReportData(); 			
		
		
		// Set last for the same reason as in handleNDKException.
		crashReportData.put(ReportField.dumptype, "unityndk"); 
		
		// Always write the report file
		if (useFixName) {
			saveCrashReportFile(unityCrashFile, crashReportData);
		} else {
			saveCrashReportFile(getReportFileName(), crashReportData);
		}
	}
	
	
	public void handleScriptException(String errException, String errStack) {
		// Send at most 10 further reports within a 10 second window
		long now =  Calendar.getInstance().getTimeInMillis();
		// Calls inside the window count up, and the first call after the window expires opens a
		// new one at count 0. For example, call 1 opens the window, calls 2 to 11 reach counts 1
		// to 10 and are sent, and call 12 reaches 11 and is dropped until 10 seconds have passed.
		if ((now  - lastPostTime) < 10000) {
			scriptPostCount++;
			if (scriptPostCount > 10) {
				return;
			}
		}
		else {
			lastPostTime = now;
			scriptPostCount = 0;
		}
		
		// Skip errors that were already reported
		String Mark = errException + errStack;
		// Rate-limited calls return before this check and are never recorded; a repeat of a
		// recorded error returns here without posting.
		if (errstackCache.get(Mark) == null) {
			errstackCache.put(Mark, true);
		}
		else {
			return;
		}
		
		Logger.logInfo(Crasheye.LOG_TAG, "crashReportData start....");
		reportDataFactory.InitCrashDataInfo();		
		reportDataFactory.getCrashDataInfo(errException, errStack);	
		final ReportData crashReportData = reportDataFactory.getReportData(); 	
	 
		crashReportData.put(ReportField.dumptype, "script"); 
		
		String scriptJsonData = "";
		try {
			// A conversion failure is logged and skips the post; script reports are never written
			// to a file.
			scriptJsonData = crashReportData.toJSON().toString();
		} catch (JSONReportBuilder.JSONReportException e) {
			Logger.logInfo(Crasheye.LOG_TAG, "crash report to json is fail " + e.toString());
			return;
		} 
 
		Thread t = new Thread(new HttpPostRunnable(scriptJsonData)); 
		// The post runs off the caller's thread, and the caller does not wait for it.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start(); 
	}
	 
	/**
	 * The value reaches a report only at the next InitCrashDataInfo call.
	 */
	public String putExtraData(String key, String value){
		return reportDataFactory.putExtraData(key, value);
	}
	
	public String removeCustomData(String key){
		return reportDataFactory.removeExtraData(key);		
	}
	
	public void cleanCustonData(){
		reportDataFactory.cleanExtraData();
	}
 
	public String getCustomData(String key){
		return reportDataFactory.getExtraData(key);
	}
	 
	public void leaveBreadcrumb(String breadcrumb){
		reportDataFactory.leaveBreadcrumb(breadcrumb); 
	}
	
	/**
	 * The name is the current epoch milliseconds plus the report extension, so two reports in the
	 * same millisecond get the same name.
	 */
	private String getReportFileName() {
		Calendar cal = Calendar.getInstance();
		  long timestamp = cal.getTimeInMillis();
		return timestamp + CrasheyeConstants.REPORTFILE_EXTENSION;
	}
 	
	/**
	 * Write errors are logged and swallowed so the caller carries on; for a Java crash that means
	 * going on to endApplication.
	 */
	private void saveCrashReportFile(final String fileName, final ReportData crashData) {
		try {
			Logger.logInfo(Crasheye.LOG_TAG, "Writing crash report file " + fileName + ".");
			final CrashReportPersister persister = new CrashReportPersister(
					CrasheyeCore.getInstance().getContext());
			persister.store(crashData, fileName);
		} catch (Exception e) {
			Logger.logError(Crasheye.LOG_TAG, "An error occurred while writing the report file...", e);
		}
	}
	 
	private void endApplication() {
		// The previous handler runs first, then the process is killed, and System.exit(10) follows
		// if execution is still going.
		mDfltExceptionHandler.uncaughtException(brokenThread, unhandledThrowable);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	
	class HttpPostRunnable implements Runnable
	{
		public String postData = null;
		public HttpPostRunnable(String data)
		{
			this.postData = data;
		}
		
		@Override
		public void run()
		{
			// A null payload posts nothing; otherwise the payload is sent under the "crash" type.
			if (this.postData != null) {
				HttpSenderEx.SendDumpHttpPost("crash", this.postData);
			}
		}
	} 
}
