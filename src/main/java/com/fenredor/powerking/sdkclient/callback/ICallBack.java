package com.fenredor.powerking.sdkclient.callback;

/**
 * 结果回调接口：Callback 把结果封装成 json 后交给当前实现（Unity3D、Cocos2d-x 或 Android）。
 */
public interface ICallBack {

	/**
	 * @param json
	 *            封装后的结果
	 * @param retCode
	 *            结果码（0 为成功）
	 * @param callbackType
	 *            回调类型
	 * @param data
	 *            原始结果数据
	 */
	void callback(String json, int retCode, String callbackType, String data);

	/**
	 * 设置接收结果的对象名（只有 Unity3D 使用）
	 */
	void setMessageObjName(String messageObjName);
}
