/*
 * Static wrappers over android.util.Log that skip null messages; info lines are also dropped
 * unless Crasheye.DEBUG is set, while warnings and errors are logged whenever a message is given.
 */
package com.zaldenex.log;

import android.util.Log;

import com.zaldenex.Crasheye;

public class Logger {
	
	public static void logInfo(String tag, String msg){
        if ((Crasheye.DEBUG) && (msg != null) ) {
            Log.i(tag, msg);
        }
    }
	
	public static void logWarning(String tag, String msg) {
		if (msg != null) {
			Log.w(tag, msg);
		}
	}
	
	public static void logWarning(String tag, String msg, Throwable tr) {
		if (msg != null) {
			Log.w(tag, msg, tr);
		}
	}
	
	public static void logError(String tag, String msg) {
		if (msg != null) {
			Log.e(tag, msg);
		}
	}
	
	public static void logError(String tag, String msg, Throwable tr) {
		if (msg != null) {
			Log.e(tag, msg, tr);
		}
	}
}
