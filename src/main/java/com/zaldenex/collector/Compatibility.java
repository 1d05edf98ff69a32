/*
 * Reads the device API level and the drop-box service name by looking up static framework fields
 * through reflection.
 */
package com.zaldenex.collector;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

public final class Compatibility {
	public static int getAPILevel() {
		int apiLevel;
		try {
			Class<?> buildClass = Build.VERSION.class;
			Field sdkIntField = buildClass.getField("SDK_INT");
			// Passing null works because SDK_INT is static, and any reflection failure falls back
			// to reading the field directly.
			apiLevel = sdkIntField.getInt(null);
		} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			apiLevel = Build.VERSION.SDK_INT;
		}
		return apiLevel;
	}

	/**
	 * Lookup failures are not caught here and reach the caller as NoSuchFieldException or
	 * IllegalAccessException.
	 */
	public static String getDropBoxServiceName() throws NoSuchFieldException, IllegalAccessException {
		Class<Context> contextClass = Context.class;
		final Field dropBoxServiceField = contextClass.getField("DROPBOX_SERVICE");

		if (dropBoxServiceField != null) {
			return (String) dropBoxServiceField.get(null);
		}

		return null;
	}
}
