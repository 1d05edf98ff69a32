/*
 * Message header with protocol version, type, serial number, session ID and timestamp, all held as
 * strings. The constructor presets the version, the other fields stay null until set, and toString
 * renders the current values as JSON through fastjson.
 */
package com.fenredor.syverio.data.client.model.title;

import com.alibaba.fastjson.JSON;

/**
 * header
 */
public class Message {
    /**
     * 协议版本号
     */
    private String msgVersion;
    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 消息序列号
     */
    private String msgSn;
    /**
     * 消息sessionId
     */
    private String msgSessionId;
    /**
     * 消息时间戳
     */
    private String msgTimestamp;

    /**
     * Presets the version so that a header nobody sets a version on still carries "1.0";
     * setMsgVersion can replace it.
     */
    public Message() {
        this.msgVersion = "1.0";
    }

    public String getMsgVersion() {
        return msgVersion;
    }

    public void setMsgVersion(String msgVersion) {
        this.msgVersion = msgVersion;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgSn() {
        return msgSn;
    }

    public void setMsgSn(String msgSn) {
        this.msgSn = msgSn;
    }

    public String getMsgSessionId() {
        return msgSessionId;
    }

    public void setMsgSessionId(String msgSessionId) {
        this.msgSessionId = msgSessionId;
    }

    public String getMsgTimestamp() {
        return msgTimestamp;
    }

    public void setMsgTimestamp(String msgTimestamp) {
        this.msgTimestamp = msgTimestamp;
    }

    @Override
    public String toString() {
        // fastjson leaves out null properties by default and sorts keys. A new Message with only
        // msgType "x" set renders as {"msgType":"x","msgVersion":"1.0"}.
        return JSON.toJSONString(this);
    }
}
