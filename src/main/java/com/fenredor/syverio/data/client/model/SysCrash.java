/*
 * Crash record: the Basic fields plus content, all serialized through getters into one JSON
 * object.
 */
package com.fenredor.syverio.data.client.model;

import com.alibaba.fastjson.JSON;

/**
 * 崩溃日志
 */
public class SysCrash extends Basic {
    /**
     * 崩溃内容（URL编码后的json）
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
