/*
 * Holds the report fields shared by record types. toString serializes the runtime object with
 * fastjson, so subclasses such as SysCrash add their own fields to the same JSON.
 */
package com.fenredor.syverio.data.client.model;

import com.alibaba.fastjson.JSON;
import com.fenredor.syverio.data.client.model.title.Device;
import com.fenredor.syverio.data.client.model.title.Message;
import com.fenredor.syverio.data.client.model.title.Server;

/**
 * 上报记录的公共部分：消息头、设备、服务器、时间、应用id、网络和客户端ip
 */
public class Basic {
    /**
     * 消息头
     */
    private Message message;
    /**
     * 设备信息
     */
    private Device device;
    /**
     * 服务器信息
     */
    private Server server;
    /**
     * 时间戳
     */
    private String timestamp;
    /**
     * 应用id
     */
    private String appId;
    /**
     * 网络类型
     */
    private String network;
    /**
     * 客户端ip
     */
    private String clientIp;

    /**
     * fastjson builds the JSON from these getters, so a field without a getter is not sent, and
     * renaming a getter changes its key.
     */
    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @Override
    public String toString() {
        // Null fields are left out, as fastjson skips nulls by default; e.g. a record with only
        // appId set gives just an appId key.
        return JSON.toJSONString(this);
    }
}
