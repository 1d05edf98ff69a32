/*
 * Builds the signed login record handed to the game and asks the SDK server to check a record.
 * Both use PayService: sign adds an md5 of the values plus appKey, and postInThread blocks until
 * the server answers.
 */
package com.fenredor.powerking.sdkclient;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录认证：生成交给游戏的认证信息，并到SDK服务器验证会话。
 */
public class AuthService {

	/**
	 * 生成认证信息（json），签名用 appKey 计算，appKey 本身不放进去
	 */
	public static String genAuthInfo(String appId, String appKey, String channelId, String session, String uid,
			String uname) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", appId);
		params.put("channelId", channelId);
		params.put("uid", uid);
		params.put("uname", uname);
		params.put("session", session);
		// Map insertion order fixes the signed string: appId, channelId, uid, uname, session, then
		// appKey.
		PayService.sign(params, appKey);
		return new JSONObject(new LinkedHashMap<String, Object>(params)).toJSONString();
	}

	/**
	 * @return SDK服务器的验证结果（原样返回），请求失败时为 null
	 */
	public static String verifySession(Activity activity, String authInfo) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("authInfo", authInfo);
		return PayService.postInThread("/sdk/session/verify", params);
	}
}
