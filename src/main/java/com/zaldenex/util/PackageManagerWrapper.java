/*
 * Wraps the app's Context to ask PackageManager about the app's own package. It offers a
 * permission check that yields a boolean and a PackageInfo lookup that yields null on failure.
 * Both methods treat a null PackageManager or a RuntimeException as a negative result rather than
 * throwing.
 */
package com.zaldenex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaldenex.Crasheye;
import com.zaldenex.log.Logger;

public final class PackageManagerWrapper {
    private final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    /**
     * Checks the permission against this app's own package name. Only an exact PERMISSION_GRANTED
     * result gives true.
     */
    public boolean hasPermission(String permission) {
        boolean hasPermission = false;
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager != null) {
            try {
                // Any RuntimeException from the binder call leaves the result false.
                if (packageManager.checkPermission(permission, this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                }
            } catch (RuntimeException e) {
            }
        }
        return hasPermission;
    }

    /**
     * Passes flags 0, so no optional PackageInfo sections are requested. An unknown package name
     * is logged as a warning; other runtime failures return null without logging.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logWarning(Crasheye.LOG_TAG, "Failed to find PackageInfo for current App : " + this.context.getPackageName());
            } catch (RuntimeException e2) {
            }
        }
        return packageInfo;
    }
}
