/*
 * Application subclass that forwards its construction, attachBaseContext, onCreate and onTerminate
 * to ApplicationUtils, which passes them on to a channel hook when one exists.
 */
package com.fenredor.syverio.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class SYVERIOApplication extends Application {

    public SYVERIOApplication() {
        // Runs in the constructor, so the hook receives the Application before attachBaseContext
        // is called.
        ApplicationUtils.setApplication(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so that the base context is attached before the hook sees it.
        super.attachBaseContext(base);
        ApplicationUtils.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationUtils.onCreate();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationUtils.onTerminate();
    }
}
