/*
 * Record for one network-delay probe against a server host, serialized to JSON through fastjson by
 * toString. Setting the loss rate also derives the pass flag. So a value given to setIsPassed is
 * overwritten by any later setLostPackage call.
 */
package com.fenredor.syverio.data.client.model;

import com.alibaba.fastjson.JSON;

/**
 * 网络延迟监测
 */
public class NetworkDelay extends Basic {

    /**
     * 未通过（丢包率100%）
     */
    public static final String NO_PASSED = "0";
    /**
     * 通过
     */
    public static final String PASSED = "1";
    /**
     * 服务器地址
     */
    private String serverHost;
    /**
     * 延迟
     */
    private String delay;
    /**
     * 丢包率
     */
    private String lostPackage;
    /**
     * 是否通过0 未通过，1 通过
     */
    private String isPassed;

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getLostPackage() {
        return lostPackage;
    }


    public void setLostPackage(String lostPackage) {
        this.lostPackage = lostPackage;
        // Only the exact text "100%" (case ignored, no spaces) marks a failure. "100.0%", " 100%"
        // or null all yield PASSED.
        if ("100%".equalsIgnoreCase(lostPackage)) {
            this.isPassed = NO_PASSED;
        } else {
            this.isPassed = PASSED;
        }
    }

    @Override
    public String toString() {
        // fastjson reads properties through the public getters, so the output includes the four
        // fields declared here.
        return JSON.toJSONString(this);
    }

    public String getIsPassed() {
        return isPassed;
    }

    public void setIsPassed(String isPassed) {
        this.isPassed = isPassed;
    }
}
