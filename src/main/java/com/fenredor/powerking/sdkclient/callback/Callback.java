/*
 * Static hub that turns each SDK outcome into a JSON message and hands it to the single ICallBack
 * installed with setCallBack. Each do*Callback method fixes a callbackType and a retCode, then
 * funnels into callback, which builds the envelope. The installed ICallBack decides how the
 * message reaches the game: a listener, a Unity message or the Cocos wrapper. setCallBack must run
 * before any result or setMessageObjName call, because both dereference the static callBack.
 * hasInit records that an init success has been reported.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.fenredor.powerking.sdkclient.SYVERIOLog;

import org.json.JSONObject;

public class Callback implements IConstant {
	/**
	 * Shared by all callers; replacing it redirects every later result to the new receiver.
	 */
	private static ICallBack callBack;
	private static boolean hasInit = false;

	public static ICallBack getCallBack() {
		return callBack;
	}

	public static void setCallBack(ICallBack callBack) {
		Callback.callBack = callBack;
	}

	/**
	 * Null or empty names are ignored. Otherwise the call is forwarded with no catch, so a missing
	 * callBack raises a NullPointerException to the caller.
	 */
	public static void setMessageObjName(String messageObjName) {
		if(messageObjName != null && messageObjName.length() > 0) {
			callBack.setMessageObjName(messageObjName);
		}
	}

	/**
	 * 将结果封装为json后交给当前回调实现
	 * 
	 * @param retCode
	 *            (0代表成功，其他值代表失败等)
	 * @param callbackType
	 *            回调类型
	 * @param data
	 *            (Sdk返回的原始结果数据)
	 */
	public static void callback(int retCode, String callbackType, String data) {
		try {
			JSONObject jobj = new JSONObject();
			String successFlagStr = "YES";
			// Only 0 yields YES; every other code, such as login cancel 2 or pay query 5, yields
			// NO.
			if (retCode != 0) {
				successFlagStr = "NO";
			}
			jobj.put("successFlag", successFlagStr);
			jobj.put("callbackType", callbackType);
			JSONObject dataJson = new JSONObject();
			dataJson.put("retCode", String.valueOf(retCode));
			dataJson.put("retMsg", data);
			// "data" is put as a string holding JSON, not as a nested object, so receivers must
			// parse it twice. Example:
			// {"successFlag":"YES","callbackType":"SyverioInitResult","data":"{\"retCode\":\"0\",\"retMsg\":\"ok\"}"}.
			jobj.put("data", dataJson.toString());

			String jsonMsg = jobj.toString();
			// The receiver gets both the JSON envelope and the raw fields, so each implementation
			// can use either one.
			callBack.callback(jsonMsg, retCode, callbackType, data);
		} catch (Throwable e) {
			// Any failure here, including a null callBack, is only logged, and the game receives
			// nothing for that result.
			SYVERIOLog.logE(e.getMessage(), e);
		}
	}

	public static void doInitSuccessCallback(String msg) {
		// Set before dispatch and never cleared, so isHasInit stays true even after later
		// failures.
		hasInit = true;
		callback(0, "SyverioInitResult", msg);
	}

	public static void doInitFailCallback(String msg) {
		callback(1, "SyverioInitResult", msg);
	}

	public static void doLoginSuccessCallback(String msg) {
		callback(0, "SyverioLoginResult", msg);
	}

	public static void doLoginFailCallback(String msg) {
		callback(1, "SyverioLoginResult", msg);
	}

	/**
	 * Login codes are 0 success, 1 fail, 2 cancel and 3 in progress.
	 */
	public static void doLoginCancelCallback(String msg) {
		callback(2, "SyverioLoginResult", msg);
	}

	public static void doLoginonProcessCallback(String msg) {
		callback(3, "SyverioLoginResult", msg);
	}

	public static void doPaySuccessCallback(String msg) {
		callback(0, "SyverioRechargeResult", msg);
	}

	/**
	 * Pay uses its own numbering: 0 success, 1 cancel, 2 fail, 3 unknown, 4 in progress and 5
	 * query. Fail and cancel therefore sit in the opposite order to login's codes.
	 */
	public static void doPayFailCallback(String msg) {
		callback(2, "SyverioRechargeResult", msg);
	}

	public static void doPayCancelCallback(String msg) {
		callback(1, "SyverioRechargeResult", msg);
	}

	public static void doPayUnknowCallback(String msg) {
		callback(3, "SyverioRechargeResult", msg);
	}

	public static void doPayonProcessCallback(String msg) {
		callback(4, "SyverioRechargeResult", msg);
	}

	public static void doPayonQueryCallback(String msg) {
		callback(5, "SyverioRechargeResult", msg);
	}

	public static void doLogoutSuccessCallback(String msg) {
		callback(0, "SyverioLogoutResult", msg);
	}

	public static void doLogoutFailCallback(String msg) {
		callback(1, "SyverioLogoutResult", msg);
	}

	public static void doExitSuccessCallback(String msg) {
		callback(0, "SyverioExitResult", msg);
	}

	public static void doExitFailCallback(String msg) {
		callback(1, "SyverioExitResult", msg);
	}

	// 渠道不支持退出框
	public static void doExitSupport(String msg) {
		callback(2, "SyverioExitResult", msg);
	}

	public static void doShareCompleteCallback(String msg) {
		callback(0, "SyverioShareResult", msg);
	}

	/**
	 * Share results use 0 for complete and 1 for success.
	 */
	public static void doShareSuccessCallback(String msg) {
		callback(1, "SyverioShareResult", msg);
	}

	public static void doPlatformLoginSuccessCallback(String msg) {
		callback(0, "SyverioPlatformLoginResult", msg);
	}

	public static void doPlatformLoginFailCallback(String msg) {
		callback(1, "SyverioPlatformLoginResult", msg);
	}

	public static void doPlatformLoginCancelCallback(String msg) {
		callback(2, "SyverioPlatformLoginResult", msg);
	}

	public static void doPlatformLogoutSuccessCallback(String msg) {
		callback(0, "SyverioPlatformLogoutResult", msg);
	}

	public static void doPlatformLogoutFailCallback(String msg) {
		callback(1, "SyverioPlatformLogoutResult", msg);
	}

	/**
	 * True once doInitSuccessCallback has run in this process.
	 */
	public static boolean isHasInit() {
		return hasInit;
	}
}
