package com.syverio.plugin.listenses;

/**
 * Android 游戏接收 SDK 结果的监听器，参数为 Callback 封装的 json。
 */
public interface Listener {
    /**
     * Receives each SDK result as one json string, which the listener parses.
     */
    void onListener(String json);
}
