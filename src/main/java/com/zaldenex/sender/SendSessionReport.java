/*
 * Sends session data, either freshly collected or from a file saved by an earlier failed send. The
 * no-argument constructor copies the default session fields from a new ReportDataFactory snapshot
 * and posts the JSON as "session". On a nonzero result it writes that JSON to a private file named
 * from the app start time. The File constructor reads such a file back, posts its content and
 * deletes the file once the post returns 0.
 */
package com.zaldenex.sender;

import android.content.Context;

import com.zaldenex.Crasheye;
import com.zaldenex.CrasheyeConstants;
import com.zaldenex.CrasheyeCore;
import com.zaldenex.ReportField;
import com.zaldenex.collector.ReportData;
import com.zaldenex.collector.ReportDataFactory;
import com.zaldenex.log.Logger;
import com.zaldenex.util.JSONReportBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SendSessionReport {
	
	public SendSessionReport(){
		String postJsonData = getPostJsonData();
		int ret = HttpSenderEx.SendDumpHttpPost("session", postJsonData);
		if(ret==0){
			Logger.logInfo(Crasheye.LOG_TAG, "Send Session Success!");
		}else if(postJsonData.length() > 0){
			// With an app start time of 12345 the name is "12345" followed by
			// CrasheyeConstants.REPORTFILE_SESSION; MODE_PRIVATE replaces any earlier file of that
			// name.
			String fileName = String.valueOf(CrasheyeCore.getInstance().getAppStartTime())+CrasheyeConstants.REPORTFILE_SESSION;
			try (FileOutputStream fos = CrasheyeCore.getInstance().getContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
				fos.write(postJsonData.getBytes());
				fos.flush();
				Logger.logInfo(Crasheye.LOG_TAG, "Save Session File success:" + fileName);
			} catch (FileNotFoundException e) {
				Logger.logError(Crasheye.LOG_TAG, "Save Session File err:", e);
			} catch (IOException e) {
				Logger.logError(Crasheye.LOG_TAG, "Save Session File err:", e);
			}
		}
	}
	
	public SendSessionReport(File sessionFile){
		String postJsonData = "";
		try (BufferedReader cbfReader = new BufferedReader(new InputStreamReader(new FileInputStream(sessionFile)))) {
			String cstrRead;
			while((cstrRead = cbfReader.readLine()) != null){
				// Lines are joined without separators; the other constructor writes
				// JSONObject.toString output, which has no line breaks.
				postJsonData = postJsonData+cstrRead;
			}
		} catch (IOException e) {
			Logger.logError(Crasheye.LOG_TAG, "Reader session file is Error:",e);
			// Nothing partial is posted; the file stays for the next start.
			return;
		}
		int ret = HttpSenderEx.SendDumpHttpPost("session", postJsonData);
		if(ret == 0){
			if (!sessionFile.delete()) {
	            Logger.logError(Crasheye.LOG_TAG, "Could not delete session report : " + sessionFile);
	        }
		}
	}
	
	private String getPostJsonData() {
		ReportData crashReportData = getSessionInfo();
		String crashToString = "";
		try {
			crashToString = crashReportData.toJSON().toString();
			Logger.logInfo(Crasheye.LOG_TAG,  "Send Session Info :" + crashToString);
		} catch (JSONReportBuilder.JSONReportException e) {
			Logger.logError(Crasheye.LOG_TAG, "Send Session Report Crash toJSON error!",e);
		}
		return crashToString;
	}

	private ReportData getSessionInfo() {
		ReportDataFactory reportDataFactory = new ReportDataFactory();
		ReportData crashReportData = reportDataFactory.getReportData();
		// Only the fields listed in DEFAULT_SESSION_REPORT_FIELDS are copied into a fresh
		// ReportData, so the session post carries no other fields.
		ReportField[] fields = CrasheyeConstants.DEFAULT_SESSION_REPORT_FIELDS;
		ReportData buildCrashReportData = new ReportData();
		for (ReportField field : fields) {
			buildCrashReportData.put(field, crashReportData.get(field));
		}
		return buildCrashReportData;
	}

}
