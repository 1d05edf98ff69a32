package com.fenredor.powerking.sdkclient.callback;

/**
 * 回调常量接口（Callback 和 CallbackUnity3DImpl 实现它；目前没有成员被读取）。
 */
public interface IConstant {
}
