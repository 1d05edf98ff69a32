/*
 * Static logging helpers that write to android.util.Log, in pairs: a short form that uses the
 * shared TAG and a *tag form that takes the caller's tag. When any args are passed, the message is
 * treated as a java.text.MessageFormat pattern and {0}, {1} and so on are filled from args. With
 * no args, the text is logged verbatim.
 */
package com.fenredor.powerking.sdkclient;

import android.util.Log;

import java.text.MessageFormat;

public abstract class SYVERIOLog {
	public static final String TAG = "SYVERIO";
	private static Boolean tmpModel;

	// Reads the "onsiteMode" channel param; only a configured value is cached
	private static Boolean init() {
		Boolean model;
		if (tmpModel != null) {
			model = tmpModel;
		} else {
			String metaData = Util.getChannelParam("onsiteMode", "defalut", false);
			if ("defalut".equalsIgnoreCase(metaData)) {
				model = false;
			} else {
				model = !"1".equals(metaData);
				tmpModel = model;
			}
		}
		return model;
	}

	public static void logD(String msg, String... args) {
		logDtag(TAG, msg, args);
	}

	/**
	 * Writes through Log.i, so debug output lands at the same info level as logItag.
	 */
	public static void logDtag(final String TAG, final String msg, final String... args) {
		if (args != null && args.length > 0) {
			// Example: msg "role {0} lv {1}" with args "a" and "7" logs "role a lv 7". In
			// MessageFormat, single quotes escape text, so a quote in msg changes the output when
			// args are present, while the no-args branch leaves it untouched.
			MessageFormat format = new MessageFormat(msg);
			String formatMsg = format.format(args);
			Log.i(TAG, formatMsg);
		} else {
			Log.i(TAG, msg);
		}
	}

	public static void logI(String msg, String... args) {
		logItag(TAG, msg, args);
	}

	public static void logItag(final String TAG, final String msg, final String... args) {
		if (args != null && args.length > 0) {
			MessageFormat format = new MessageFormat(msg);
			String formatMsg = format.format(args);
			Log.i(TAG, formatMsg);
		} else {
			Log.i(TAG, msg);
		}
	}

	public static void logW(String msg, String... args) {
		logWtag(TAG, msg, args);
	}

	public static void logWtag(final String TAG, final String msg, final String... args) {
		if (args != null && args.length > 0) {
			MessageFormat format = new MessageFormat(msg);
			String formatMsg = format.format(args);
			Log.w(TAG, formatMsg);
		} else {
			Log.w(TAG, msg);
		}
	}

	public static void logE(String msg, Throwable e, String... args) {
		logEtag(TAG, msg, e, args);
	}

	/**
	 * The Throwable goes to Log.e, which appends its stack trace to the message.
	 */
	public static void logEtag(final String TAG, final String msg, Throwable e, final String... args) {
		if (args != null && args.length > 0) {
			MessageFormat format = new MessageFormat(msg);
			String formatMsg = format.format(args);
			Log.e(TAG, formatMsg, e);
		} else {
			Log.e(TAG, msg, e);
		}
	}

	public static void logE(String msg, String... args) {
		// The null literal selects the Throwable overload, so these messages are formatted the
		// same way but carry no stack trace.
		logE(msg, null, args);
	}
}
