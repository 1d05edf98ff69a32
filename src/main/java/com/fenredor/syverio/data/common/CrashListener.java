package com.fenredor.syverio.data.common;

/**
 * 崩溃信息保存后的回调
 */
public interface CrashListener {

    /**
     * @param crash 崩溃的堆栈信息
     */
    void afterSaveCrash(String crash);
}
