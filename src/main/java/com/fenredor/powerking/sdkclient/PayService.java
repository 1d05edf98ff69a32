/*
 * Wraps the SDK server's order endpoints. Each public method fills an insertion-ordered map, signs
 * it with appKey where the endpoint needs it, and sends it through postInThread, which runs post
 * on a new thread and joins it. post reads the server base URL from the channel parameters,
 * form-encodes the non-null values and returns the body only for HTTP 200, null otherwise. sign
 * must run after every field is put and before posting, because it appends the sign entry to the
 * same map that becomes the body.
 */
package com.fenredor.powerking.sdkclient;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK服务器的订单接口（创建、更新、取消订单，支付验证）。
 * 请求在单独的线程里执行，调用方等待结果，所以可以在UI线程调用。
 */
public class PayService {
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 在SDK服务器创建订单
	 * 
	 * @return 订单号，创建失败时为 null
	 */
	public static String createOrderInThread(String appId, String appKey, String channelId, String uid,
			String productId, String productName, String productDec, String amount, String price,
			String serverId, String roleId, String roleName, String currencyName, String ext) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", appId);
		params.put("channelId", channelId);
		params.put("uid", uid);
		params.put("productId", productId);
		params.put("productName", productName);
		params.put("productDec", productDec);
		params.put("amount", amount);
		params.put("price", price);
		params.put("serverId", serverId);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("currencyName", currencyName);
		params.put("ext", ext);
		sign(params, appKey);
		// An answer that yields no JSON object, or a code other than 0, is logged and gives null
		// instead of an order id.
		JSONObject ret = NetworkUtils.parseJson(postInThread("/sdk/order/create", params));
		if (ret == null || ret.getIntValue("code") != 0) {
			SYVERIOLog.logE("create order fail:" + ret);
			return null;
		}
		return ret.getString("orderId");
	}

	/**
	 * 支付成功后更新订单；为 null 的字段不发送
	 */
	public static void updateOrderInThread(String appId, String appKey, String channelId, String orderId,
			String uid, String productId, String productName, String productDec, String amount, String price,
			String serverId, String roleId, String roleName, String currencyName, String ext) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", appId);
		params.put("channelId", channelId);
		params.put("orderId", orderId);
		params.put("uid", uid);
		params.put("productId", productId);
		params.put("productName", productName);
		params.put("productDec", productDec);
		params.put("amount", amount);
		params.put("price", price);
		params.put("serverId", serverId);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("currencyName", currencyName);
		params.put("ext", ext);
		// Null fields stay in the map, but sign skips them and post leaves them out of the body,
		// so the hashed values and the sent fields line up.
		sign(params, appKey);
		// The answer is only logged; a failed request (null) is not reported to the caller.
		SYVERIOLog.logD("update order " + orderId + ":" + postInThread("/sdk/order/update", params));
	}

	public static void cancelOrderInThread(String appId, String appKey, String orderId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", appId);
		params.put("orderId", orderId);
		sign(params, appKey);
		SYVERIOLog.logD("cancel order " + orderId + ":" + postInThread("/sdk/order/cancel", params));
	}

	/**
	 * @return SDK服务器的验证结果（原样返回），请求失败时为 null
	 */
	public static String verifyPay(String orderId) {
		// Sent without a sign entry; orderId is the only field.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderId", orderId);
		return postInThread("/sdk/pay/verify", params);
	}

	/**
	 * 按参数顺序拼接非空的值再加上 appKey，取 md5 作为签名，appKey 本身不发送
	 */
	static void sign(Map<String, String> params, String appKey) {
		// Example: appId=a, orderId=7 and appKey k give md5("a7k"), stored under sign. Because
		// sign is put last, its own value is not part of the hashed string.
		StringBuilder sb = new StringBuilder();
		for (String value : params.values()) {
			if (value != null) {
				sb.append(value);
			}
		}
		sb.append(appKey);
		params.put("sign", md5(sb.toString()));
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, two digits per byte; masking with 0xff
	 * turns a byte of -1 into ff rather than a negative number. Checked exceptions are rethrown
	 * unchecked.
	 */
	static String md5(String text) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 在新线程里向SDK服务器 POST（表单编码），等待并返回应答；失败时返回 null
	 */
	static String postInThread(final String path, final Map<String, String> params) {
		// A one-element array lets the anonymous thread hand its result back; join makes that
		// write visible before it is read.
		final String[] result = new String[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = post(path, params);
			}
		}, "syverio-sdk-http");
		thread.start();
		try {
			// Joining blocks the caller for the whole request; only the network call itself runs
			// on the other thread.
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers further up; the worker keeps running and its
			// result is dropped.
			Thread.currentThread().interrupt();
			SYVERIOLog.logE("request interrupted:" + path, e);
			return null;
		}
		return result[0];
	}

	private static String post(String path, Map<String, String> params) {
		// An absent sdkServerUrl leaves only the path, which new URL rejects, so the request ends
		// in the catch and returns null.
		String url = Util.getChannelParam("sdkServerUrl", "", true) + path;
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Nulls are skipped to match what sign hashed; e.g. {appId=a, ext=null, sign=s}
				// gives appId=a&sign=s.
				if (entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			SYVERIOLog.logD("post " + url + " " + body);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request and reads the status; any code but 200 returns
			// null without reading the body.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				SYVERIOLog.logE("post " + url + " http code:" + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			String ret = bytes.toString("UTF-8");
			SYVERIOLog.logD("post " + url + " answer:" + ret);
			return ret;
		} catch (Exception e) {
			SYVERIOLog.logE("post " + url + " error:" + e.getMessage(), e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
