/*
 * Sends one saved crash report: the constructor loads the file through CrashReportPersister,
 * serializes it to JSON and posts it as "crash" through HttpSenderEx. It deletes the file only
 * when the post returns 0, so failed reports stay on disk.
 */
package com.zaldenex.sender;

import com.zaldenex.CrashReportPersister;
import com.zaldenex.Crasheye;
import com.zaldenex.CrasheyeCore;
import com.zaldenex.collector.ReportData;
import com.zaldenex.log.Logger;
import com.zaldenex.util.JSONReportBuilder;

import java.io.File;
import java.io.IOException;

public class SendCrashReport {
	
	private String crashFilePath;
	
	public SendCrashReport(String crashFilePath){
		this.crashFilePath = crashFilePath;
		String postJsonData = getPostJsonData();
		int ret = HttpSenderEx.SendDumpHttpPost("crash", postJsonData);
		if(ret==0){
			deleteFile();
			Logger.logInfo(Crasheye.LOG_TAG, "Send Crash File and delete success! delete file~");
		}else{
			Logger.logError(Crasheye.LOG_TAG, "Send execute Http Post error!! err:" + ret);
		}
	}
	
	private String getPostJsonData(){
		String SendContent ="";
		CrashReportPersister persister = new CrashReportPersister(CrasheyeCore.getInstance().getContext());
		try{
			Logger.logInfo(Crasheye.LOG_TAG, "Crasheye fileName:" + this.crashFilePath);
	    	ReportData crashReportData = persister.load(this.crashFilePath);
	    	SendContent = crashReportData.toJSON().toString();
	    } catch (IOException e) {
	    	Logger.logError(Crasheye.LOG_TAG, "Crash to Json IOException :",e);
	    } catch (JSONReportBuilder.JSONReportException e) {
	    	Logger.logError(Crasheye.LOG_TAG, "Crash to Json JSONReportException:",e);
	    }
		// If loading or conversion fails this is the empty string; HttpSenderEx then sends nothing
		// and yields -1, so the file is kept.
		return SendContent;
	}
	
	/**
     * Tries to delete the report file.
     */
    public void deleteFile() {
        // crashFilePath is resolved as a name under the app's private files directory.
        File fileToDelete = new File(CrasheyeCore.getInstance().getContext().getFilesDir(), crashFilePath);
        if (!fileToDelete.delete()) {
            Logger.logError(Crasheye.LOG_TAG, "Could not delete report : " + fileToDelete);
        }
    }
	
}
