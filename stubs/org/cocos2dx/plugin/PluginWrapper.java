/*
 * Stand-in for the Cocos2d-x plugin framework's org.cocos2dx.plugin.PluginWrapper (plugin-x): the
 * two thread hops the SYVERIO plugin uses. runOnMainThread posts to the app's main looper;
 * runOnGLThread runs the task on the game's "GL thread", here one plain thread. Loads the native
 * stand-in library (stubs/native/standin.c), whose half of SYVERIOWrapper.nativeOnResult keeps what
 * the game's C++ side received; received() reads it back.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginWrapper {
    static {
        System.loadLibrary("standin");
    }

    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnGLThread(final Runnable r) {
        glThread.execute(() -> {
            // Held while the native side records a result, so received() never reads a half-written list.
            synchronized (PluginWrapper.class) {
                r.run();
            }
        });
    }

    /** All results the native side got, one line each: "plugin callbackType retCode data". */
    public static native synchronized String received();
}
