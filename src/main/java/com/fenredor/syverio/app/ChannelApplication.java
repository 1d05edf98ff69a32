/*
 * Base class for channel-specific application hooks: each lifecycle method is a no-op for
 * subclasses to override, and the application field is filled by setApplication.
 */
package com.fenredor.syverio.app;

import android.app.Application;
import android.content.Context;

public class ChannelApplication {

    protected Application application;

    public void attachBaseContext(Context base) {
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
