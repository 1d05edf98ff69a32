/*
 * Forwards Application lifecycle events to an optional ChannelApplication subclass that is found
 * by reflection when the class loads. When no implementation loads, every forwarder does nothing.
 */
package com.fenredor.syverio.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

abstract class ApplicationUtils {

    /**
     * Set at most once, by the static initializer; it stays null when no implementation loads.
     */
    private static ChannelApplication channelApp;

    static {
        Class<?> channelClass;
        try {
            // Looks for com.fenredor.syverio.app.ChannelApplicationImpl and needs a no-arg
            // constructor; a loaded class that is not a ChannelApplication is ignored.
            String className = ChannelApplication.class.getName() + "Impl";
            channelClass = Class.forName(className);
            Object instance = channelClass.newInstance();
            if (instance instanceof ChannelApplication) {
                channelApp = (ChannelApplication) instance;
                Log.i("SYVERIO", "data agent init.");
            }
        } catch (ClassNotFoundException e) {
            Log.i("SYVERIO", "is not need application.");
        } catch (java.lang.InstantiationException e) {
            Log.i("SYVERIO", "is not need application.");
        } catch (IllegalAccessException e) {
            Log.i("SYVERIO", "is not need application.");
        }
    }

    static void setApplication(Application application) {
        if (channelApp != null) {
            channelApp.setApplication(application);
        }
    }

    static void attachBaseContext(Context base) {
        if (channelApp != null) {
            channelApp.attachBaseContext(base);
        }
    }

    static void onCreate() {
        if (channelApp != null) {
            channelApp.onCreate();
        }
    }

    static void onTerminate() {
        if (channelApp != null) {
            channelApp.onTerminate();
        }
    }


}
