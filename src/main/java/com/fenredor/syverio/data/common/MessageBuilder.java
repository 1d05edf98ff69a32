/*
 * Builds one JSON message through chained prop and addMap calls on a single JSONObject. create
 * seeds it with app ID, device ID, channel and the time in seconds, and get returns that same
 * object, not a copy.
 */
package com.fenredor.syverio.data.common;

import java.util.Map;

import org.json.JSONObject;

/**
 * 通信消息构造者
 */
public class MessageBuilder {
	private JSONObject msg = new JSONObject();

	private MessageBuilder(JSONObject msg) {
		this.msg = msg;
	}

	public MessageBuilder prop(String key, Object value) {
		XGDataUtils.prop(this.msg, key, value);
		return this;
	}

	public MessageBuilder addMap(Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> iter : params.entrySet()) {
				// Each entry goes through XGDataUtils.prop, so an entry whose key or value is null
				// is left out.
				prop(iter.getKey(), iter.getValue());
			}
		} else {
			return this;
		}
		return this;
	}

	public JSONObject get() {
		return this.msg;
	}

	public static MessageBuilder create() {
		MessageBuilder ret = new MessageBuilder(new JSONObject());
		ret.prop("appId", XGDataUtils.appID);
		ret.prop("dev", XGDataUtils.getDeviceID());
		ret.prop("channel", XGDataUtils.channelID);
		// Integer division turns milliseconds into whole seconds, e.g. 5999 ms gives 5.
		ret.prop("time", System.currentTimeMillis() / 1000);

		return ret;
	}
}
