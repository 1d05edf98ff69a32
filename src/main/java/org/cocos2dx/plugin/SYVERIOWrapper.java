package org.cocos2dx.plugin;

/**
 * Hands SDK results to the game's native (C++) side, as Cocos2d-x plugins deliver results: the
 * native call runs on the GL thread.
 */
public class SYVERIOWrapper {

    /**
     * @param plugin       the plugin the result belongs to; its class name tells the native side
     *                     which plugin answered
     * @param callbackType e.g. SyverioInitResult, SyverioLoginResult
     * @param retCode      0 is success, other codes as Callback defines them
     * @param data         the SDK's raw result data
     */
    public static void onResult(InterfaceSYVERIO plugin, final String callbackType, final int retCode,
                                final String data) {
        // The class name is read on the calling thread, so only strings cross to the GL thread. A
        // null plugin gives a null name.
        final String pluginName = plugin == null ? null : plugin.getClass().getName();
        PluginWrapper.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                nativeOnResult(pluginName, callbackType, retCode, data);
            }
        });
    }

    /**
     * Implemented in the game's native library. If that library is not loaded, calling it throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeOnResult(String plugin, String callbackType, int retCode, String data);
}
