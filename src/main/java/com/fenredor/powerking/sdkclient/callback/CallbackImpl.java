/*
 * ICallBack that forwards the whole JSON envelope, not the raw fields, to the Listener given at
 * construction.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.syverio.plugin.listenses.Listener;

public class CallbackImpl implements ICallBack {
	private Listener listener;
	public CallbackImpl(Listener listener) {
		this.listener = listener;
	}
	@Override
	public void callback(String json, int retCode, String callbackType, String data) {
		// With no listener, the result is dropped and only a warning is logged.
		if(listener != null) {
			SYVERIOLog.logI("android callback:[callbackType:" + callbackType + ",msg:" + json + "]");
			listener.onListener(json);
		}
		else {
			SYVERIOLog.logW("listener is null.");
		}
	}

	@Override
	public void setMessageObjName(String messageObjName) {
		
	}

}
