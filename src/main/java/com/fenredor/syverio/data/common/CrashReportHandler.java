/*
 * Turns an uncaught exception into a crash record that is cached to disk and then posted in the
 * background. The constructor installs the CrashHandler singleton as the default handler, with
 * this object as its listener. afterSaveCrash then stores the stack text, builds a SysCrash whose
 * content is the URL-encoded JSON from buildBody, writes it to a new cache file and starts
 * SendCrashFile. buildBody reads crashContent, so afterSaveCrash must set it before calling
 * buildBody.
 */
package com.fenredor.syverio.data.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.fenredor.syverio.data.client.model.SysCrash;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

public class CrashReportHandler implements CrashListener {

  /**
   * Set by afterSaveCrash and read by buildBody as the stacktrace value; it holds only the latest
   * crash.
   */
  private String crashContent;
  private Context mContext;

  public CrashReportHandler(Context context) {
    this.mContext = context;
    CrashHandler handler = CrashHandler.getInstance();
    handler.init(this);
    // Replaces any previously installed default handler for all threads.
    Thread.setDefaultUncaughtExceptionHandler(handler);
  }



  @Override
  public void afterSaveCrash(String crash) {
    crashContent = crash;
    SysCrash log = new SysCrash();
    log.setDevice(XGDataUtils.getDevice());
    log.setServer(XGDataUtils.getServer(XGDataUtils.channelID, ""));
    String timeStamp = XGDataUtils.getTimestamp();
    log.setMessage(XGDataUtils.getMessage(timeStamp, "", Constrains.CLIENT_SYS_CRASH));
    log.setTimestamp(timeStamp);
    log.setAppId(XGDataUtils.appID);
    log.setNetwork(XGDataUtils.getNetwork());
    log.setClientIp(XGDataUtils.getIp());
    log.setContent(buildBody(mContext));
    // The trailing comma matches the per-message framing that sendByHttp relies on when it turns
    // the last byte into "]".
    File crashFile = CacheFileUtils.writeNewCacheFile(CacheFileUtils.getCacheDir(mContext),
        new StringBuilder(log.toString()).append(",").toString(), "crash");

    SendCrashFile sendLog = new SendCrashFile(crashFile);
    // AsyncTask runs doInBackground off the calling thread. The crash text passed to execute is
    // not read there.
    sendLog.execute(crash);
  }

  /**
   * SimpleDateFormat is not thread-safe, and this instance is shared by all handlers, so it is
   * used under its own lock.
   */
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

  public String buildBody(Context context) {

    String now;
    synchronized (timeFormat) {
      now = timeFormat.format(Calendar.getInstance().getTime());
    }
    final JSONObject json = new JSONObject();

    // application
    final PackageManager pm = context.getPackageManager();
    final ApplicationInfo appInfo = context.getApplicationInfo();
    XGDataUtils.prop(json, "appName", pm.getApplicationLabel(appInfo));

    try {
      final PackageInfo pi = pm.getPackageInfo(appInfo.packageName, 0);
      XGDataUtils.prop(json, "appVersion", pi.versionCode);
      XGDataUtils.prop(json, "appVersionName", pi.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      XGDataUtils.logE("error to get application versionCode and versionName", e);
    }

    // build system info
    final JSONObject build = new JSONObject();
    XGDataUtils.prop(json, "BUILD", build);
    // Copies every declared field of Build through reflection, reading each as static with
    // get(null). A field that throws is logged and skipped, and the remaining fields are still
    // copied.
    for (final Field field : Build.class.getDeclaredFields()) {
      try {
        field.setAccessible(true);
        XGDataUtils.prop(build, field.getName(), field.get(null));
      } catch (final Exception e) {
        XGDataUtils.logE("an error occured when collect BUILD info", e);
      }
    }
    XGDataUtils.prop(json, "DeviceSerial", Build.SERIAL);
    XGDataUtils.prop(json, "DeviceModel", Build.MODEL);
    XGDataUtils.prop(json, "OSSystemName", "ANDROID");
    XGDataUtils.prop(json, "OSSystemVersion", Build.VERSION.RELEASE);
    XGDataUtils.prop(json, "stacktrace", crashContent);
    XGDataUtils.prop(json, "crashTime", now);
    String content = json.toString();
    try {
      // The whole JSON is URL-encoded as UTF-8; if encoding throws, the plain JSON is kept.
      content = URLEncoder.encode(json.toString(), "utf-8");
    } catch (Exception e) {
      content = json.toString();
    }
    return content;
  }

  /**
   * Returns the first non-loopback address in interface order, which may be IPv4 or IPv6. It
   * returns null when there is none or when the interfaces cannot be listed.
   */
  public static String getLocalIpAddress() {
    try {
        for (Enumeration<NetworkInterface> en = NetworkInterface
            .getNetworkInterfaces(); en.hasMoreElements();) {
          NetworkInterface intf = en.nextElement();
          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
              .hasMoreElements();) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress(); }
          }
        }
    } catch (SocketException ex) {
      XGDataUtils.logE("WifiPreference IpAddress", ex);
    }
    return null;
  }

  public class SendCrashFile extends AsyncTask<String, String, Boolean> {

    private File cacheFile;

    public SendCrashFile(File file) {
      this.cacheFile = file;
    }

    @Override
    protected Boolean doInBackground(String... params) {
      try {
        boolean sendResult = CacheFileUtils.sendFile(cacheFile, Constrains.HTTP_TIMEOUT, Constrains.HTTP_RETRY_INTERVAL);

        // The file is deleted only after a successful post; otherwise it stays on disk with its
        // cache_ prefix. The method returns true in every case.
        if (sendResult) {
          XGDataUtils.logD("crash file " + cacheFile.getName()
              + " is sent to server successfuly");
          cacheFile.delete();
        } 
      } catch (InterruptedException e) {
        XGDataUtils.logE("fail to send crash log file", e);
      }

      return true;
    }
  }

}
