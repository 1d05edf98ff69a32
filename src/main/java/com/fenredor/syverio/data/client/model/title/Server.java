/*
 * Server part of a report record. Each string property becomes a key in the nested server object
 * when a record is serialized by fastjson, and toString gives the same object on its own.
 */
package com.fenredor.syverio.data.client.model.title;

import com.alibaba.fastjson.JSON;

/**
 * 服务器信息
 */
public class Server {
    /**
     * 渠道
     */
    private String channel;
    /**
     * 游戏
     */
    private String game;
    /**
     * 平台
     */
    private String platform;
    /**
     * 密钥
     */
    private String secKey;
    /**
     * 服务器
     */
    private String server;
    /**
     * 服务器版本
     */
    private String serverVersion;
    /**
     * 区
     */
    private String zone;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * secKey is written like every other field; no property here is excluded from the JSON.
     */
    public String getSecKey() {
        return secKey;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    /**
     * This property sits inside the object that Basic also calls server, so its key is nested as
     * server.server.
     */
    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
