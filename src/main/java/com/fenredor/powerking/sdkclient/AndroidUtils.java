/*
 * Static helpers that read facts about the device and the running app: screen size, external
 * storage space, package metadata, a device identifier, IP addresses, CPU and memory figures,
 * build strings and network type. Methods query system services, the PackageManager, Build fields,
 * a /proc file or a shell command each time they are called, and keep no state between calls
 * except the UUID that getDeviceID stores in the "syverio" preferences. The package getters go
 * through the private getPackageInfo, getApplicationInfo and getPackageManager helpers, catch
 * NameNotFoundException, log it and return 0 or null. Most methods need a Context, but the
 * storage, build and interface readers do not.
 */
package com.fenredor.powerking.sdkclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Silences lint's API-level check for calls such as StatFs.getBlockSizeLong and Display.getSize.
 */
@SuppressLint({"NewApi"})
public abstract class AndroidUtils
{
  public static int getWidth(Context context)
  {
    // Width in pixels of the default display, as Display.getSize reports it.
    return getPoint(context).x;
  }
  
  private static Point getPoint(Context context)
  {
    // "window" is the value of Context.WINDOW_SERVICE, so the cast to WindowManager matches what
    // getSystemService returns for it.
    WindowManager wm = (WindowManager)context.getSystemService("window");
    Point outSize = new Point();
    wm.getDefaultDisplay().getSize(outSize);
    return outSize;
  }
  
  public static int getHeight(Context context)
  {
    return getPoint(context).y;
  }
  
  public static boolean isSDCardReady()
  {
    // Only the exact state "mounted" counts, so a read-only mount ("mounted_ro") or a removed card
    // returns false.
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  public static File getSDCard()
  {
    return Environment.getExternalStorageDirectory();
  }
  
  public static String getSdDirectory()
  {
    return Environment.getExternalStorageDirectory().getPath();
  }
  
  public static long getSDFreeSize()
  {
    File path = Environment.getExternalStorageDirectory();
    StatFs sf = new StatFs(path.getPath());
    // Free bytes are available blocks times block size, e.g. 1,000 blocks of 4,096 bytes give
    // 4,096,000; both values are longs, so large cards do not overflow int.
    long blockSize = sf.getBlockSizeLong();
    
    // Counts blocks usable by apps, which can be fewer than the blocks the file system reports as
    // free.
    long freeBlocks = sf.getAvailableBlocksLong();
    return freeBlocks * blockSize;
  }
  
  public static long getSDAllSize()
  {
    File path = Environment.getExternalStorageDirectory();
    StatFs sf = new StatFs(path.getPath());
    long blockSize = sf.getBlockSizeLong();
    
    // Total capacity is computed the same way, from the full block count instead of the available
    // one.
    long allBlocks = sf.getBlockCountLong();
    return allBlocks * blockSize;
  }
  
  public static int getIcon(Context context)
  {
    // Stays 0 when the package lookup fails, so callers cannot tell a missing icon from a failed
    // lookup.
    int icon = 0;
    try
    {
      icon = getPackageInfo(context).applicationInfo.icon;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      SYVERIOLog.logE("fail to get current version code", e);
    }
    return icon;
  }
  
  public static int getVersionCode(Context context)
  {
    int versionCode = 0;
    try
    {
      versionCode = getPackageInfo(context).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      SYVERIOLog.logE("fail to get current version code", e);
    }
    return versionCode;
  }
  
  public static String getVersionName(Context context)
  {
    String versionName = null;
    try
    {
      versionName = getPackageInfo(context).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      SYVERIOLog.logE("fail to get current version code", e);
    }
    return versionName;
  }
  
  public static String getAppName(Context context)
  {
    String appName = null;
    try
    {
      // The label is resolved from the ApplicationInfo and may be a CharSequence with styling,
      // hence toString.
      appName = getPackageManager(context).getApplicationLabel(getApplicationInfo(context)).toString();
    }
    catch (PackageManager.NameNotFoundException e)
    {
      SYVERIOLog.logE("fail to get app name", e);
    }
    return appName;
  }
  
  public static String getMainActivity(Context context)
  {
    String mainActivity = null;
    try
    {
      // Taken from the package's activity list, which only GET_ACTIVITIES fills in.
      ActivityInfo[] activities = getPackageManager(context).getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
      // Returns null when the package declares no activities; otherwise whichever activity the
      // array lists first, with no check for a launcher intent filter.
      if ((activities != null) && (activities.length > 0)) {
        mainActivity = activities[0].name;
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      SYVERIOLog.logE("fail to get current version code", e);
    }
    return mainActivity;
  }
  
  public static String getApkFilePath(Context context)
  {
    String apkFilePath = null;
    try
    {
      apkFilePath = getPackageInfo(context).applicationInfo.sourceDir;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      SYVERIOLog.logE("fail to get current APK path", e);
    }
    return apkFilePath;
  }
  
  private static PackageInfo getPackageInfo(Context context)
    throws PackageManager.NameNotFoundException
  {
    // Flags 0 fill only the basic fields, which is why getMainActivity makes its own call with
    // GET_ACTIVITIES.
    return getPackageManager(context).getPackageInfo(context.getPackageName(), 0);
  }
  
  private static ApplicationInfo getApplicationInfo(Context context)
    throws PackageManager.NameNotFoundException
  {
    return getPackageManager(context).getApplicationInfo(getPackageName(context), 0);
  }
  
  private static PackageManager getPackageManager(Context context)
  {
    return context.getPackageManager();
  }
  
  public static String getPackageName(Context context)
  {
    return context.getPackageName();
  }
  
  public static int getResourceId(Context context, String fieldName, String className)
  {
    Resources res = context.getResources();
    // className is the resource type, so getResourceId(ctx, "app_name", "string") looks up
    // R.string.app_name in this package; getIdentifier returns 0 when nothing matches.
    return res.getIdentifier(fieldName, className, getPackageName(context));
  }
  
  // Picks an ID in this order: IMEI with an "imei_" prefix, then Wi-Fi MAC with a "mac_" prefix
  // (unless the OS hides it behind its placeholder), then a random UUID kept in the "syverio"
  // preferences file. Without permission a SecurityException skips to the next step.
  public static String getDeviceID(Context context)
  {
    SYVERIOLog.logD("getDeviceID....");
    try
    {
      TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService("phone");
      if (mTelephonyMgr != null)
      {
        // getDeviceId can return null, for example on a device without telephony, and then the
        // Wi-Fi step is tried.
        String imei = mTelephonyMgr.getDeviceId();
        if (imei != null) {
          return "imei_" + imei;
        }
      }
    }
    catch (SecurityException e)
    {
      SYVERIOLog.logE(e.getMessage());
    }
    try
    {
      WifiManager wifi = (WifiManager)context.getSystemService("wifi");
      if (wifi != null)
      {
        WifiInfo info = wifi.getConnectionInfo();
        if ((info != null) && (info.getMacAddress() != null) && !"02:00:00:00:00:00".equals(info.getMacAddress())) {
          return "mac_" + info.getMacAddress();
        }
      }
    }
    catch (SecurityException e)
    {
      SYVERIOLog.logE(e.getMessage());
    }
    SharedPreferences preference = context.getSharedPreferences("syverio", Context.MODE_PRIVATE);
    String uuid = preference.getString("UUID", null);
    // The UUID is made only on the first call that reaches this step; commit writes it
    // synchronously, so later calls return the same value until app data is cleared.
    if (uuid == null)
    {
      uuid = UUID.randomUUID().toString();
      SharedPreferences.Editor editor = preference.edit();
      editor.putString("UUID", uuid);
      editor.commit();
    }
    return uuid;
  }
  
  public static String getLocalIpAddress()
  {
    String ipAddress = null;
    try
    {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface iface : interfaces) {
        // Only interfaces named eth0 or wlan0 are read, both the same way: each IPv4 address
        // overwrites ipAddress, so the last one of the last matching interface wins, and null is
        // returned if neither has one.
        if (iface.getDisplayName().equals("eth0"))
        {
          List<InetAddress> addresses = Collections.list(iface.getInetAddresses());
          for (InetAddress address : addresses) {
            if ((address instanceof Inet4Address)) {
              ipAddress = address.getHostAddress();
            }
          }
        }
        else if (iface.getDisplayName().equals("wlan0"))
        {
          List<InetAddress> addresses = Collections.list(iface.getInetAddresses());
          for (InetAddress address : addresses) {
            if ((address instanceof Inet4Address)) {
              ipAddress = address.getHostAddress();
            }
          }
        }
      }
    }
    catch (SocketException e)
    {
      e.printStackTrace();
    }
    return ipAddress;
  }
  
  public static String getCpuFreq()
  {
    String result = "";
    try
    {
      // Runs cat on cpu0's cpufreq maximum, a value the kernel gives in kHz, and reads its output
      // into result.
      String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
      ProcessBuilder cmd = new ProcessBuilder(args);
      Process process = cmd.start();
      byte[] buffer = new byte[24];
      try (InputStream in = process.getInputStream())
      {
        while (in.read(buffer) != -1) {
          result = result + new String(buffer);
        }
      }
      finally
      {
        // Ends the child process whether or not reading threw.
        process.destroy();
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      // With "N/A" the method still returns the board name, as BOARD + " N/A".
      result = "N/A";
    }
    SYVERIOLog.logD("getcpuFreq :" + result.trim());
    // The board name, a space and the trimmed reading, e.g. a file holding "1804800" gives BOARD +
    // " 1804800".
    String CPU = Build.BOARD + " " + result.trim();
    return CPU;
  }
  
  public static String getMemTotal()
  {
    long mTotal = 0L;
    String path = "/proc/meminfo";
    String content = "";
    BufferedReader br = null;
    try
    {
      // The reader's buffer is 8 chars; only the first line of /proc/meminfo is read.
      br = new BufferedReader(new FileReader(path), 8);
      // only the first line (MemTotal) is needed
      String str = br.readLine();
      if (str != null) {
        content = str;
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      if (br != null) {
        try
        {
          br.close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      if (br != null) {
        try
        {
          br.close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }
    }
    finally
    {
      if (br != null) {
        try
        {
          br.close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }
    }
    // For a line "MemTotal:   3882352 kB", begin is the colon and end is the first 'k' (the label
    // has none), so the trimmed text between them parses to 3882352, a count in kB.
    int begin = content.indexOf(':');
    int end = content.indexOf('k');
    
    mTotal = Integer.parseInt(content.substring(begin + 1, end).trim());
    
    String maxMem = String.valueOf(mTotal);
    SYVERIOLog.logD("getmemTotal :" + maxMem);
    return maxMem;
  }
  
  public static String getSdkVersion()
  {
    // Build.VERSION.SDK is the API level as a string, e.g. "29".
    String sdkVersion = Build.VERSION.SDK;
    SYVERIOLog.logD("getsdkVersion :" + sdkVersion);
    return sdkVersion;
  }
  
  public static String getDeviceBrand()
  {
    String MANUFACTURER = Build.MANUFACTURER;
    SYVERIOLog.logD("getDeviceBrand :" + MANUFACTURER);
    return MANUFACTURER;
  }
  
  public static String getDeviceModel()
  {
    String MODEL = Build.MODEL;
    SYVERIOLog.logD("getDeviceModel :" + MODEL);
    return MODEL;
  }
  
  public static String getDeviceOSVERSION()
  {
    String OSVERSION = Build.VERSION.RELEASE;
    SYVERIOLog.logD("getDeviceOSVERSION :" + OSVERSION);
    return OSVERSION;
  }
  
  // Unlike the static helpers, this and getDeviceOS are instance methods, so calling them needs an
  // object of a subclass. With no active network the result is the string "null", not a null
  // reference.
  public String getCurrentNetType(Context context)
  {
    String type = "";
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info == null) {
      type = "null";
    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      type = "wifi";
    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
      int subType = info.getSubtype();
      // Any other subtype gives "".
      if ((subType == TelephonyManager.NETWORK_TYPE_CDMA) || (subType == TelephonyManager.NETWORK_TYPE_GPRS)
          || (subType == TelephonyManager.NETWORK_TYPE_EDGE)) {
        type = "2g";
      } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS) || (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
          || (subType == TelephonyManager.NETWORK_TYPE_EVDO_A) || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
          || (subType == TelephonyManager.NETWORK_TYPE_EVDO_B)) {
        type = "3g";
      } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
        type = "4g";
      }
    }
    SYVERIOLog.logD("getCurrentNetType :" + type);
    return type;
  }
  
  public String getDeviceOS()
  {
    // No space is inserted, so release "10" gives "Android10".
    String OS = "Android" + Build.VERSION.RELEASE;
    // Logs straight through android.util.Log with its own tag, not through SYVERIOLog.
    Log.d("jdoe", "getDeviceOS :" + OS);
    return OS;
  }
  
  public static String getNetwork(Context context)
  {
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
    // "3G" is returned for everything that is not Wi-Fi, including mobile of any generation and no
    // connection at all.
    String network = "3G";
    
    NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    // A Wi-Fi link that is still CONNECTING already counts as "wifi".
    if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
      network = "wifi";
    }
    return network;
  }
  
  public static String getIp(Context context)
  {
    // The loopback address is the result when no other address is found or any step throws.
    String ip = "127.0.0.1";
    try
    {
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
      
      NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
      if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING))
      {
        WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
        // Turns Wi-Fi on if the manager reports it disabled, then reads the connection's address;
        // any exception here goes to the outer catch, which logs a warning and returns the
        // default.
        if (!wifiManager.isWifiEnabled()) {
          wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // WifiInfo gives the address as an int, which intToIp turns into dotted form.
        ip = intToIp(ipAddress);
        return ip;
      }
      try
      {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements())
        {
          NetworkInterface intf = en.nextElement();
          Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
          while (enumIpAddr.hasMoreElements())
          {
            InetAddress in = enumIpAddr.nextElement();
            // Takes an IPv4 address that is neither link-local nor loopback; break leaves only the
            // inner loop, so a match on a later interface overwrites an earlier one.
            if ((!in.isLinkLocalAddress()) && ((in instanceof Inet4Address)) && (!in.isLoopbackAddress()))
            {
              ip = in.getHostAddress();
              break;
            }
          }
        }
        // Returned even when nothing matched, in which case it is still 127.0.0.1.
        return ip;
      }
      catch (Exception e)
      {
        // Logs a warning naming the fallback address and the exception message, then falls through
        // to the final return.
        SYVERIOLog.logW("3g取得ip错误,使用" + ip + ",错误消息:" + e.getMessage());
      }
    }
    catch (Exception e)
    {
      SYVERIOLog.logW("wifi取得ip错误,使用" + ip + ",错误消息:" + e.getMessage());
    }
    return ip;
  }
  
  // the int from WifiInfo holds the address with its lowest byte first
  private static String intToIp(int i)
  {
    return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
  }
}
