/*
 * Device part of a report record. Its string properties become the keys of a nested object when a
 * Basic is serialized, or of a standalone JSON string through toString.
 */
package com.fenredor.syverio.data.client.model.title;

import com.alibaba.fastjson.JSON;

/**
 * 设备信息
 */
public class Device {
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 品牌
     */
    private String deviceBrand;
    /**
     * 型号
     */
    private String deviceModel;
    /**
     * 操作系统
     */
    private String os;
    /**
     * 系统版本
     */
    private String osVersion;
    /**
     * sdk版本
     */
    private String sdkVersion;
    /**
     * cpu频率
     */
    private String cpuFreq;
    /**
     * 内存总数
     */
    private String memTotal;
    /**
     * 是否越狱
     */
    private String isJailBroken;
    /**
     * 是否盗版
     */
    private String isPirated;

    /**
     * Every value is a string, so numbers such as memTotal and flags such as isJailBroken are sent
     * as text.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getCpuFreq() {
        return cpuFreq;
    }

    public void setCpuFreq(String cpuFreq) {
        this.cpuFreq = cpuFreq;
    }

    public String getMemTotal() {
        return memTotal;
    }

    public void setMemTotal(String memTotal) {
        this.memTotal = memTotal;
    }

    /**
     * fastjson names this property from getIsJailBroken, so the key is isJailBroken; a boolean
     * getter named isJailBroken would turn the key into jailBroken.
     */
    public String getIsJailBroken() {
        return isJailBroken;
    }

    public void setIsJailBroken(String isJailBroken) {
        this.isJailBroken = isJailBroken;
    }

    public String getIsPirated() {
        return isPirated;
    }

    public void setIsPirated(String isPirated) {
        this.isPirated = isPirated;
    }

    /**
     * Unset properties are null and so do not appear in the output at all.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
