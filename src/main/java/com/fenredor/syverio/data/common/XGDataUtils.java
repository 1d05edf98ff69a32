/*
 * Static helpers shared by the data module: tagged logging, null-skipping JSON puts, and a
 * process-wide Context and DataCollectTask held in static fields. The factories fill Device,
 * Message and Server models from Build fields, ProductConfig and methods inherited from Util. The
 * device, network and IP helpers read the Context through getContext, so until setContext runs
 * they hand null on. loadDumpFileNamesAndSend replays saved dump files through CrashReportHandler
 * and deletes each one once it is handled.
 */
package com.fenredor.syverio.data.common;

import android.content.Context;

import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.syverio.data.client.model.title.Device;
import com.fenredor.syverio.data.client.model.title.Message;
import com.fenredor.syverio.data.client.model.title.Server;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */

public class XGDataUtils extends Util {

	private static final String LOG_TAG = "SYVERIO_DATA";
	private static DataCollectTask dataCollect = null;

	/**
	 * These fields are set from outside this class. MessageBuilder.create reads appID and
	 * channelID, and prop leaves them out while they are still null.
	 */
	public static String appID;
	public static String channelID;

	public static String deviceID;

	public static String appKey;

	/**
	 * 输入日志
	 * 
	 * @param info
	 */
	public static void log(String info) {
		SYVERIOLog.logItag(LOG_TAG, info);
	}

	public static void logE(String msg, Throwable exp) {
		SYVERIOLog.logEtag(LOG_TAG, msg, exp);
	}

	public static void logE(String msg) {
		SYVERIOLog.logEtag(LOG_TAG, msg, null);
	}

	public static void logD(String msg) {
		SYVERIOLog.logDtag(LOG_TAG, msg);
	}

	public static String getDeviceID() {
		return Util.getDeviceID(getContext());
	}

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		XGDataUtils.context = context;
	}

	/**
	 * Reflection keeps this class free of a compile-time dependency on org.syverio.SdkConfig; a
	 * missing class or field, or a non-String value, yields "".
	 */
	public static String getJinshanDiv() {
		String div = "";
		// 从 org.syverio.SdkConfig 的静态字段 advId 读取，读取失败时返回空串
		try {
			Class<?> c = Class.forName("org.syverio.SdkConfig");
			Field dataField = c.getField("advId");
			Object object = dataField.get(null);
			if (object instanceof String) {
				div = object.toString();
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		return div;

	}

	/**
	 * 增加属性<br>
	 * <b>注意：</b>任意一个参数为null都不会增加到json中<br>
	 * 
	 * @param ret
	 *            接受属性key的json
	 * @param key
	 *            属性key
	 * @param value
	 *            属性值
	 * @return 接受属性key的json
	 */
	public static JSONObject prop(JSONObject ret, String key, Object value) {
		// A null key or value is skipped, so the field is left out of the JSON instead of being
		// stored as null. A put failure is only logged, and ret is returned in every case for
		// chaining.
		if (key != null && value != null) {
			try {
				ret.put(key, value);
			} catch (JSONException e) {
				logE("json error", e);
			}
		}

		return ret;

	}

	public static void loadDumpFileNamesAndSend(File dumpFileDir, Context context) {
		if (!dumpFileDir.exists()) {
			return;
		}
		// Only names that start with the dump prefix are sent; other files in the directory are
		// left in place.
		List<String> fileList = new LinkedList<String>();
		for (String s : dumpFileDir.list()) {
			if (s.startsWith(Constrains.DUMP_DATA_PREFIX)) {
				fileList.add(s);
			}
		}

		// Names sort as strings, so a suffix "10" comes before "9", and files are handled in that
		// order.
		Collections.sort(fileList);


		for (String s : fileList) {
			logD("start to load dump file: " + s);
			File f = new File(dumpFileDir, s);
			// An IOException from reading or sending skips the delete, so that file stays on disk
			// and the loop goes on to the next one.
			try {
				new CrashReportHandler(context).afterSaveCrash(CacheFileUtils.readFile(f));
				// 删除已经上传成功的文件
				f.delete();
				logD("end to send dump file: " + s);
			} catch (IOException e) {
				logE("send native dump file fail...", e);
			}

		}
	}

	public static Device getDevice() {
		Device device = new Device();
		device.setCpuFreq(getCpuFreq());
		device.setDeviceBrand(android.os.Build.BRAND);
		device.setDeviceId(getDeviceID());
		device.setDeviceModel(android.os.Build.MODEL);
		// The jailbreak and piracy flags are fixed "false" strings and are not checked on the
		// device.
		device.setIsJailBroken("false");
		device.setIsPirated("false");
		device.setMemTotal(getMemTotal());
		// os and osVersion both take the same getDeviceOSVERSION value.
		device.setOs(getDeviceOSVERSION());
		device.setOsVersion(getDeviceOSVERSION());
		device.setSdkVersion(getSdkVersion());
		return device;
	}

	public static Message getMessage(String msgTimestamp, String sn, String messageType) {
		Message message = new Message();
		// One millisecond timestamp string fills both the session ID and the sequence number.
		String msgID = System.currentTimeMillis() + "";
		message.setMsgSessionId(msgID);
		message.setMsgType(messageType);
		message.setMsgTimestamp(msgTimestamp);
		message.setMsgSn(msgID);
		return message;
	}

	public static Server getServer(String channel, String xgAppId) {
		Server server = new Server();
		// A channel or app ID that strIsEmpty reports as empty falls back to the configured
		// ProductConfig value.
		if (strIsEmpty(channel)) {
			channel = ProductConfig.getChannelId();
		}
		if (strIsEmpty(xgAppId)) {
			xgAppId = ProductConfig.getXgAppId();
		}
		server.setChannel(channel);
		server.setGame(xgAppId);
		server.setPlatform("Android");
		// 密钥字段填当前时间戳
		server.setSecKey(System.currentTimeMillis() + "");
		// 服务器和区都用 xgAppId 填充
		server.setServer(xgAppId);
		server.setServerVersion("1.0");
		server.setZone(xgAppId);
		return server;
	}

	public static String getNetwork() {
		return getNetwork(getContext());
	}

	public static String getIp() {
		return getIp(getContext());
	}

	public static String getTimestamp() {
		return getTimestamp(new Date());
	}

	/**
	 * A new formatter is made on each call. Output has millisecond precision and uses the device's
	 * default time zone.
	 */
	public static String getTimestamp(Date d) {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return fmt.format(d);
	}

	public static DataCollectTask getDataCollect() {
		return dataCollect;
	}

	public static void setDataCollect(DataCollectTask dataCollect) {
		XGDataUtils.dataCollect = dataCollect;
	}

}
