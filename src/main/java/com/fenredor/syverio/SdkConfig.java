/*
 * Reads the channel SDK's appId and appKey from the channel parameter file, each empty when
 * absent.
 */
package com.fenredor.syverio;

import com.fenredor.powerking.sdkclient.Util;

/**
 * 小米游戏中心的 appId / appKey，取自渠道参数文件。
 */
public class SdkConfig {

    public static String getAppId() {
        return Util.getChannelParam("appId", "", true);
    }

    public static String getAppKey() {
        return Util.getChannelParam("appKey", "", true);
    }
}
