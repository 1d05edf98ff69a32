/*
 * ICallBack for Unity that sends the JSON envelope to a named GameObject.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.unity3d.player.UnityPlayer;

/**
 * Delivers results to Unity through UnitySendMessage on the method "SyverioCallback".
 */
public class CallbackUnity3DImpl implements ICallBack, IConstant {
	/**
	 * Defaults to "GameController". The field is public, so it can also be assigned directly,
	 * bypassing the empty-name check below.
	 */
	public String messageObjName = "GameController";
	@Override
	public void callback(String json, int retCode, String callbackType, String data) {
		SYVERIOLog.logD("unity3d callback:messageObjName=" + messageObjName + ",json=" + json);
		UnityPlayer.UnitySendMessage(messageObjName, "SyverioCallback", json);
	}

	@Override
	public void setMessageObjName(String messageObjName) {
		// Null or empty keeps the previous name, yet the log line below still prints the rejected
		// value.
		if(messageObjName != null && messageObjName.length() > 0) {
			this.messageObjName = messageObjName;
		}
		SYVERIOLog.logI("set messageObjName to " + messageObjName);
	}

}
