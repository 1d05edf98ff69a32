/*
 * Reads product settings from the channel parameter file through Util, each missing or empty one
 * as an empty string; the game engine setting is only stored and logged.
 */
package com.fenredor.powerking.sdkclient;

/**
 * 产品配置：渠道号、SYVERIO 的 appId/appKey 和数据服务地址，取自渠道参数文件。
 */
public class ProductConfig {

	public enum GAME_ENGINE {
		ANDROID, UNITY3D, COCOS2DX
	}

	private static GAME_ENGINE gameEngine = GAME_ENGINE.ANDROID;

	public static void setGameEngine(GAME_ENGINE engine) {
		gameEngine = engine;
		SYVERIOLog.logI("game engine:" + engine);
	}

	public static String getChannelId() {
		return Util.getChannelParam("channelId", "", true);
	}

	public static String getXgAppId() {
		return Util.getChannelParam("xgAppId", "", true);
	}

	public static String getXgAppKey() {
		return Util.getChannelParam("xgAppKey", "", true);
	}

	public static String getDataUrl() {
		return Util.getChannelParam("dataUrl", "", true);
	}
}
