/*
 * Holds process-wide SDK state: channel parameters from a properties resource on the class path,
 * the activity, and an init flag. getChannelParam loads the file lazily on first use, while
 * initChannelParam forces a reload. getGameSDK loads the channel implementation by name, falls
 * back to GameSDKNull, and binds whichever it gets to the given activity.
 */
package com.fenredor.powerking.sdkclient;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenredor.syverio.GameSDK;
import com.fenredor.syverio.GameSDKNull;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * SDK工具类：渠道参数（classpath 上的 syverio_config.properties）、渠道SDK加载和初始化状态。
 */
public abstract class Util extends AndroidUtils {
	/** 渠道参数文件，随主代码打包在 classpath 上 */
	public static final String CONFIG_FILE = "syverio_config.properties";
	/** 渠道SDK实现类，按名字加载，找不到时使用 GameSDKNull */
	private static final String GAME_SDK_CLASS = "com.fenredor.syverio.SYVERIOImpl";

	private static Activity activity;
	private static Properties channelParams;
	/** 只有 doSuccessInitState 之后 checkInitState 才为 true */
	private static volatile boolean initSuccess = false;

	public static void setActivity(Activity activity) {
		Util.activity = activity;
	}

	public static GameSDK getGameSDK(Activity activity) {
		GameSDK gameSDK = null;
		try {
			Class<?> clazz = Class.forName(GAME_SDK_CLASS);
			// newInstance needs a public no-argument constructor; a loaded class that is not a
			// GameSDK is dropped without logging and replaced by GameSDKNull.
			Object object = clazz.newInstance();
			if (object instanceof GameSDK) {
				gameSDK = (GameSDK) object;
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			SYVERIOLog.logE("channel sdk can not be loaded:" + GAME_SDK_CLASS, e);
		}
		if (gameSDK == null) {
			gameSDK = new GameSDKNull();
		}
		gameSDK.setActivity(activity);
		return gameSDK;
	}

	/**
	 * 重新读取渠道参数文件，读不到时返回 false
	 */
	public static synchronized boolean initChannelParam() {
		// Loads into a new Properties before swapping, so a failed read keeps the previous
		// parameters.
		Properties props = loadParams();
		if (props == null) {
			return false;
		}
		channelParams = props;
		return true;
	}

	private static Properties loadParams() {
		InputStream in = Util.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			SYVERIOLog.logE(CONFIG_FILE + " not found.");
			return null;
		}
		try {
			Properties props = new Properties();
			// Read as UTF-8 through a Reader, so non-ASCII values need no escapes in the file.
			props.load(new InputStreamReader(in, "UTF-8"));
			return props;
		} catch (Exception e) {
			SYVERIOLog.logE("load " + CONFIG_FILE + " error.", e);
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static void doSuccessInitState() {
		initSuccess = true;
		SYVERIOLog.logI("init state: success");
	}

	public static void doFailInitState() {
		initSuccess = false;
		SYVERIOLog.logI("init state: fail");
	}

	public static boolean checkInitState() {
		if (!initSuccess) {
			SYVERIOLog.logW("sdk is not initialized.");
		}
		return initSuccess;
	}

	public static boolean strIsEmpty(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * 读取渠道参数；没读过参数文件时先读一次（静态桥没有 init 也能取到）。
	 * 
	 * @param isLog
	 *            是否记录这次查询（SYVERIOLog 自己查询时传 false）
	 */
	public static String getChannelParam(String key, String defaultValue, boolean isLog) {
		Properties props;
		// Guarded by the class lock that initChannelParam also holds. While the file is missing,
		// channelParams stays null and each call tries to load it again.
		synchronized (Util.class) {
			if (channelParams == null) {
				channelParams = loadParams();
			}
			props = channelParams;
		}
		String value = props == null ? null : props.getProperty(key);
		// An empty value counts as absent; e.g. a line key= gives defaultValue.
		if (strIsEmpty(value)) {
			value = defaultValue;
		}
		if (isLog) {
			SYVERIOLog.logD("channel param " + key + "=" + value);
		}
		return value;
	}

	public static String getUpdateConfig(String key, String defaultValue) {
		return getChannelParam(key, defaultValue, true);
	}

	public static JSONObject map2Json(Hashtable<String, String> map) {
		JSONObject json = new JSONObject();
		if (map != null) {
			json.putAll(map);
		}
		return json;
	}
}
