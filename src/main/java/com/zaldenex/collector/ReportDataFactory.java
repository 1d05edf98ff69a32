/*
 * Builds the single report map that the crash handlers fill and save. The constructor fills app,
 * device, network and screen fields once through InitInfo, reading everything from the
 * CrasheyeCore singleton, so that singleton must already hold a context. Callers then store user
 * extras and breadcrumbs. At crash time they call InitCrashDataInfo to stamp crash time,
 * breadcrumbs, extras and dump type, and then one getCrashDataInfo overload to set the crash
 * field. The same ReportData instance is handed out every time, so each report overwrites the
 * crash fields of the one before.
 */
package com.zaldenex.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.zaldenex.Crasheye;
import com.zaldenex.CrasheyeCore;
import com.zaldenex.ReportField;
import com.zaldenex.log.Logger;
import com.zaldenex.util.PackageManagerWrapper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReportDataFactory {
	/**
	 * Created once per factory, and getReportData returns this same object, so later writes show
	 * up for anyone still holding it.
	 */
	private final ReportData reportData = new ReportData(); 
	
	/**
	 * User key/value pairs, flattened into the extradata field only when InitCrashDataInfo runs,
	 * so changes made after that call miss the current report.
	 */
	private final Map<String, String> extraDatas = new HashMap<String, String>();
	
	/**
	 * Oldest-first list of "text=millis" entries, kept at no more than 10 by leaveBreadcrumb.
	 */
	private final List<String> breadcrumbList = new ArrayList<String>();
	
	 
	public ReportDataFactory() {
		super();
		// Static fields are collected only here, so values such as network status or locale stay
		// as they were at construction unless InitInfo is called again.
		InitInfo();
	} 
	
	/**
	 * Add a custom user data element to the crash report.
	 * 
	 * @param key
	 *            A String value holding the name of the property.
	 * @param value
	 *            A String value holding the contents of the property.
	 * @return The previous value of the property if any, or <code>null</code>.
	 */
	public String putExtraData(String key, String value) {
		return extraDatas.put(key, value);
	}
	
	/**
	 * Remove a given key from the application data list.
	 * 
	 * @param key
	 *            A String value holding the name of the property to remove.
	 * @return The value of the deleted property if any, or <code>null</code>.
	 */
	public String removeExtraData(String key) {
		return extraDatas.remove(key);
	}
	
	/**
	 * Clean the application data list.
	 */
	public void cleanExtraData() {
		extraDatas.clear();
	}
	
	/**
	 * Get the value of a given property from the custom user data elements.
	 * 
	 * @param key
	 *            A String value holding the name of the property from which you
	 *            want the value.
	 * @return A String value holding the contents of the property, or
	 *         <code>null</code> if there is no such key.
	 */
	public String getExtraData(String key) {
		return extraDatas.get(key);
	}
	
	/**
	 * Save breadcrumb
	 * 
	 * @param breadcrumb
	 *            A string key for record breadcrumb
	 */
	public void leaveBreadcrumb(String breadcrumb) {
		// Null or empty text is ignored.
		if (breadcrumb != null && breadcrumb.length() > 0 && breadcrumbList != null) {
			// Drops the oldest entry first so the list never exceeds 10; for example, the 11th
			// call removes entry 0 and appends the new text as the tenth entry.
			if (breadcrumbList.size() >= 10) {
				breadcrumbList.remove(0);
			}
			long timeStamp = Calendar.getInstance().getTimeInMillis();
			
			// For example, "login" is stored as "login=" followed by the current epoch
			// milliseconds.
			breadcrumb += "=" + String.valueOf(timeStamp);
			breadcrumbList.add(breadcrumb);
		}
	} 
	
	public void InitInfo(){ 	
		PackageInfo pi = getPackageInfo();	
		
		reportData.put(ReportField.appstarttime, String.valueOf(CrasheyeCore.getInstance()
				.getAppStartTime()));
		reportData.put(ReportField.channel, String.valueOf(CrasheyeCore.getInstance()
				.getChannelID()));
		
		// versionName can be null, and the fixed "not set" keeps the field present in that case.
		reportData.put(ReportField.appversionname, pi.versionName != null ? pi.versionName : "not set");
		reportData.put(ReportField.appversioncode, String.valueOf(pi.versionCode));
		reportData.put(ReportField.packagename,
				CrasheyeCore.getInstance().getContext().getPackageName());
		// loadLabel resolves the readable application label through the package manager.
		reportData.put(ReportField.appname, pi.applicationInfo.loadLabel(CrasheyeCore.getInstance().getContext().getPackageManager())
				.toString());
		reportData.put(ReportField.netstatus, getNetStatus(CrasheyeCore.getInstance().getContext()));
		reportData.put(ReportField.connection,
				String.valueOf(isNetworkConnected(CrasheyeCore.getInstance().getContext())));
		reportData.put(ReportField.device, Build.MODEL);
		reportData.put(ReportField.devicename, Build.BRAND);
		reportData.put(ReportField.osversion, Build.VERSION.RELEASE);
		reportData.put(ReportField.rooted, String.valueOf(isRooted()));
	     
		
		final String androidId = Settings.Secure.getString(CrasheyeCore.getInstance().getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// String.valueOf turns a null ANDROID_ID into the text "null" rather than leaving the
		// field null.
		reportData.put(ReportField.uuid, String.valueOf(androidId));

		final Point outSize = getScreenSize();
		// For example, a 1080 by 1920 display gives "1080 * 1920", and a failed read in
		// getScreenSize gives "0 * 0".
		reportData.put(ReportField.screensize,
				String.format("%d * %d", outSize.x, outSize.y));
		reportData.put(ReportField.useridentifier,"");
		reportData.put(ReportField.platform,"android");
		reportData.put(ReportField.locale, Locale.getDefault().getLanguage());
		reportData.put(ReportField.handled,"");
		reportData.put(ReportField.sdkversion, CrasheyeCore.getInstance().versionForSDK());
		reportData.put(ReportField.sessionid, "1");
		
	}
	
	public void InitCrashDataInfo(){  		
		// Stamped when this method is called, in epoch milliseconds, so it reflects the moment the
		// handler runs and not construction time.
		reportData.put(ReportField.crashtime, String.valueOf(Calendar.getInstance().getTimeInMillis()));
		reportData.put(ReportField.operator, createBreadCrumbList());
		reportData.put(ReportField.extradata, createExtraDataString());		
		// Handlers that need a different dump type overwrite this field after this call, so the
		// order of those two steps matters.
		reportData.put(ReportField.dumptype, CrasheyeCore.getInstance().getDumpType());  		
	}
	
	/**
	 * Writes the crash field as two lines, "stack=..." and "file=...". The file value is the
	 * Base64 dump at the path configured in CrasheyeCore, or empty if there is none.
	 */
	public void getCrashDataInfo(final Throwable th){ 
		StringBuilder crashBuilder = new StringBuilder();		
		
		// Each newline becomes the two characters backslash and n, so the trace stays on one
		// "key=value" line. The doubled escaping is needed because replaceAll treats a backslash
		// in the replacement as an escape.
		crashBuilder.append(ReportField.stack).append("=").append(getStackTrace(th).replaceAll("\n", "\\\\n")).append("\n");
		// StreamDmpFile deletes the dump after reading it, so a dump can be embedded only once.
		final String streamDmp =StreamDmpFile(CrasheyeCore.getInstance().getConfig().crashDumpFile());
		if(streamDmp.isEmpty()){
			crashBuilder.append(ReportField.file).append("=").append("").append("\n");
		}else{
			crashBuilder.append(ReportField.file).append("=").append(streamDmp).append("\n");
		}
		
		
		
		reportData.put(ReportField.crash, crashBuilder.toString());
	}
	
	
	/**
	 * Uses the same layout with an "error=" line before "stack=" and writes no file line. A null
	 * argument throws NullPointerException at replaceAll.
	 */
	public void getCrashDataInfo(final String  errString,final String  errStack){ 
		StringBuilder crashBuilder = new StringBuilder();		
		
		crashBuilder.append(ReportField.error).append("=").append(errString.replaceAll("\n", "\\\\n")).append("\n");
		crashBuilder.append(ReportField.stack).append("=").append(errStack.replaceAll("\n", "\\\\n")).append("\n");
		reportData.put(ReportField.crash, crashBuilder.toString());
	}
	
	public ReportData getReportData(){
		return reportData;
	}	
	
	/**
	 * Returns the text printStackTrace would print, line breaks included, which getCrashDataInfo
	 * then escapes.
	 */
	private String getStackTrace(final Throwable th) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		// printStackTrace already includes the whole cause chain.
		th.printStackTrace(printWriter);
		String stacktraceAsString = result.toString();
		printWriter.close();
		return stacktraceAsString;
	}

	/**
	 * InitInfo needs a non-null result, since it reads versionName and applicationInfo from it.
	 */
	private PackageInfo getPackageInfo() {
		final PackageManagerWrapper pm = new PackageManagerWrapper(CrasheyeCore.getInstance()
				.getContext());
		return pm.getPackageInfo();
	}

	/**
	 * @return Size of the default display, or 0 * 0 if it cannot be read
	 */
	@SuppressLint("NewApi")
	private Point getScreenSize() { 
			// A new Point starts at 0,0, and the caller gets that if any step below throws.
			Point outSize = new Point();
			try { 
					WindowManager wm = (WindowManager) CrasheyeCore.getInstance().getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay(); 
					display.getSize(outSize);
			
			} catch (Exception ignored) {
				
			}
			return outSize; 
	}

	/**
	 * @return true if an su binary is present
	 */
	private static boolean isRooted() {
		boolean bRooted = false;
		try {
			// Only these two fixed paths are checked; a missing file and an exception both give
			// false.
			if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
				bRooted = true;
			}
		} catch (Exception ignored) {
		}
		return bRooted;
	}

	/**
	 * @param mContext
	 *            Context
	 * @return true if network is ok
	 */
	private static boolean isNetworkConnected(Context mContext) {
		boolean bIsConnected = false;
		try {
			// A null NetworkInfo means there is no active network, which gives false.
			final NetworkInfo networkInfo = getNetworkInfo(mContext);
			if (networkInfo != null && networkInfo.isConnected()) {
				bIsConnected = true;
			}
		} catch (Exception ignored) {
		}
		return bIsConnected;
	}

	/**
	 * @param mContext
	 *            Context
	 * @return NetworkInfo
	 */
	private static NetworkInfo getNetworkInfo(Context mContext) {
		NetworkInfo networkInfo = null;
		try {
			ConnectivityManager conMan = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any exception, such as a null ConnectivityManager, leaves the result null.
			networkInfo = conMan.getActiveNetworkInfo();
		} catch (Exception ignored) {
		}
		return networkInfo;
	}

	/**
	 * @param mContext
	 *            Context
	 * @return Network status
	 */
	private static String getNetStatus(Context mContext) {
		// Stays "NotNetwork" when there is no active network, when the type is neither WIFI nor
		// MOBILE, and when an exception occurs.
		String netStatus = "NotNetwork";
		try {
			NetworkInfo networkInfo = getNetworkInfo(mContext);
			if (networkInfo != null) {
				String type = networkInfo.getTypeName();
				if (type.equalsIgnoreCase("WIFI")) {
					netStatus = "WIFI";
				} else if (type.equalsIgnoreCase("MOBILE")) {
					// On mobile, a non-empty default proxy host is reported as "WAP"; otherwise
					// the radio type picks "3G" or "2G".
					final String proxyHost = Proxy.getDefaultHost();
					if (TextUtils.isEmpty(proxyHost)) {
						netStatus = (isFastMobileNetwork(mContext)) ? "3G" : "2G";
					} else {
						netStatus = "WAP";
					}
				}
			}
		} catch (Exception ignored) {
		}
		return netStatus;
	}

	/**
	 * @param mContext
	 *            Context
	 * @return true if network is 3G, false if network is 2G
	 */
	private static boolean isFastMobileNetwork(Context mContext) {
		final TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Types not listed, including NETWORK_TYPE_UNKNOWN, fall to default, and getNetStatus then
		// reports them as 2G.
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return false;
		}
	}
 
	/**
	 * Produces one "key = value" line per entry, in HashMap order, which is unspecified; for
	 * example, level mapped to "3" gives "level = 3" and a newline. A null value is written as
	 * "null".
	 */
	private String createExtraDataString() {
		final StringBuilder customInfo = new StringBuilder();
		for (String currentKey : extraDatas.keySet()) {
			String currentVal = extraDatas.get(currentKey);
			customInfo.append(currentKey);
			customInfo.append(" = ");
			if (currentVal != null) {
				// Escaped like the stack trace, so a multi-line value cannot start a new line in
				// the report.
				currentVal = currentVal.replaceAll("\n", "\\\\n");
			}
			customInfo.append(currentVal);
			customInfo.append("\n");
		}
		return customInfo.toString();
	}

	/**
	 * Writes one breadcrumb per line, oldest first, with newlines inside an entry escaped; an
	 * empty list gives an empty string.
	 */
	private String createBreadCrumbList() {
		final StringBuilder breadCrumbInfo = new StringBuilder();
		for (String currentKey : breadcrumbList) {
			if (currentKey != null) {
				currentKey = currentKey.replaceAll("\n", "\\\\n");
			}
			breadCrumbInfo.append(currentKey);
			breadCrumbInfo.append("\n");
		}
		return breadCrumbInfo.toString();
	}
	
	/**
	 * @return Dmp file contents as a Base64 string, empty if unavailable
	 */
	public static String StreamDmpFile(final String dmpFilePath)
	{
		// A missing file logs and returns "", which callers treat as having no dump.
		final File file = new File(dmpFilePath);  
		if (!file.exists()) {
			Logger.logError(Crasheye.LOG_TAG, "File Not Exists!");
			return "";
		}
		String fileRet="";
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(in); // 获得数据输入流对象，DataInputStream可以直接读取些Java语言的数据类型，如：float，boolean
			byte[] itemBuf;
			// Closing dis also closes the FileInputStream beneath it.
			try (dis) {
				// The buffer is sized from available(), the stream's estimate of its remaining
				// bytes, so the file is read into one array.
				itemBuf = new byte[in.available()];
				dis.read(itemBuf); // 将文件中的内容读入到数组中
				// NO_WRAP keeps the Base64 text on one line, which the single "file=" line in the
				// crash field needs.
				fileRet=Base64.encodeToString(itemBuf, Base64.NO_WRAP);
				// delete the dump file once it has been read
				if (!file.delete()) {
					Logger.logError(Crasheye.LOG_TAG,
							"Could not delete report : " + file.getName());
				}
							
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logError(Crasheye.LOG_TAG, "Byte encode to string error");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			 
		}
		// Stays "" if opening or reading fails, and in that case the file is not deleted; callers
		// cannot tell a failed read from a missing file.
		return fileRet;
	}
}
