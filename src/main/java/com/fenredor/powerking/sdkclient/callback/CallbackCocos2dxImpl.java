/*
 * ICallBack for Cocos2d-x that logs the JSON envelope but passes the raw retCode, callbackType and
 * data to SYVERIOWrapper.onResult, together with the stored InterfaceSYVERIO target. setCurObj
 * should run before any results arrive; otherwise a null target is passed on.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.fenredor.powerking.sdkclient.SYVERIOLog;

import org.cocos2dx.plugin.InterfaceSYVERIO;
import org.cocos2dx.plugin.SYVERIOWrapper;

public class CallbackCocos2dxImpl implements ICallBack {
	private InterfaceSYVERIO curObj;
	@Override
	public void callback(String json, int retCode, String callbackType, String data) {
		SYVERIOLog.logI("cocos2dx callback:[callbackType:" + callbackType + ",msg:" + json + "]");
		SYVERIOWrapper.onResult(curObj, callbackType, retCode, data);
	}

	/**
	 * Message object names play no part in this delivery path.
	 */
	@Override
	public void setMessageObjName(String messageObjName) {
		
	}

	public InterfaceSYVERIO getCurObj() {
		return curObj;
	}

	public void setCurObj(InterfaceSYVERIO curObj) {
		this.curObj = curObj;
	}

}
