/*
 * Static facade over an optional share service. The class initializer fills a table from numeric
 * platform IDs to channel names. It then tries to create SyverioShareAndroidService by reflection
 * and keeps the instance only if it implements SYVERIOShare. Every forwarding method does nothing
 * while that instance is null, and logs any Throwable from it instead of passing it on. The create
 * helpers only build fastjson strings for share content and init parameters and never touch the
 * service.
 */
package com.fenredor.syverio.share;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.SYVERIOLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SYVERIOShareUtils {

  /**
   * The IDs are not contiguous: 2 and 10, for example, are absent, and such IDs map to null.
   */
  private static final Map<Integer, String> SHARE_CHANNEL = new HashMap<Integer, String>();
  /**
   * activity is only stored and returned here; this class never passes it to the service.
   */
  private static Activity activity;
  private static SYVERIOShare syverioShare;
  static {
    SHARE_CHANNEL.put(0, "WEIXIN");// 微信
    SHARE_CHANNEL.put(1, "WEIXIN_CIRCLE");// 朋友圈
    SHARE_CHANNEL.put(3, "QQ");// QQ好友
    SHARE_CHANNEL.put(4, "QZONE");// QQ空间
    SHARE_CHANNEL.put(5, "TENCENT");// 腾讯微博
    SHARE_CHANNEL.put(6, "SINA");// 新浪微博

    SHARE_CHANNEL.put(7, "SMS");

    SHARE_CHANNEL.put(8, "EMAIL");

    SHARE_CHANNEL.put(9, "RENREN");// 人人网
    SHARE_CHANNEL.put(11, "TWITTER");
    SHARE_CHANNEL.put(12, "GOOGLEPLUS");

    SHARE_CHANNEL.put(13, "YIXIN");// 易信好友
    SHARE_CHANNEL.put(14, "YIXIN_CIRCLE");// 易信朋友圈

    SHARE_CHANNEL.put(17, "DOUBAN");// 豆瓣
    SHARE_CHANNEL.put(18, "EVERNOTE");// 印象笔记
    SHARE_CHANNEL.put(19, "FACEBOOK");
    SHARE_CHANNEL.put(20, "LINKEDIN");

    SHARE_CHANNEL.put(21, "PINTEREST");
    SHARE_CHANNEL.put(22, "POCKET");
    SHARE_CHANNEL.put(24, "YNOTE");
    SHARE_CHANNEL.put(26, "FLICKR");
    SHARE_CHANNEL.put(27, "TUMBLR");
    SHARE_CHANNEL.put(29, "INSTAGRAM");

    SHARE_CHANNEL.put(32, "LINE");
    SHARE_CHANNEL.put(33, "WHATSAPP");
    SHARE_CHANNEL.put(34, "KAKAO");


    // The share service is optional; if its class is absent or cannot be created, syverioShare stays
    // null and every method below does nothing.
    try {
      Class<?> shareClass = Class.forName("com.fenredor.powerking.shareclient.service.SyverioShareAndroidService");
      Object obj = shareClass.newInstance();

      if (obj instanceof SYVERIOShare) {
        syverioShare = (SYVERIOShare) obj;
        SYVERIOLog.logI("XGShare component have initialized.");
      }
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      SYVERIOLog.logI("XGShare component can not be initialized.");
    }
  }

  /**
   * platformId is autoboxed for the map lookup; e.g. 6 gives "SINA" and 2 gives null.
   */
  public static final String getShareChannel(int platformId) {
    return SHARE_CHANNEL.get(platformId);
  }

  public static void setActivity(Activity activity) {
    SYVERIOShareUtils.activity = activity;
  }

  public static Activity getActivity() {
    return activity;
  }

  /**
   * Throwable is caught, so even Errors raised inside the service are logged and do not reach the
   * caller. Every forwarding method below follows the same pattern.
   */
  public static void init(Activity context, String sdkAppid, String sdkAppkey, String jsonParam) {
    if (syverioShare != null) {
      try {
        syverioShare.init(context, sdkAppid, sdkAppkey, jsonParam);
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare init have exception:" + e.getMessage(), e);
      }
    }
  }

  /**
   * 分享
   * 
   * @param mediaObject 分享内容
   */
  public static void openShare(String mediaObject) {
    if (syverioShare != null) {
      try {
        syverioShare.openShare(mediaObject);
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare openShare have exception:" + e.getMessage(), e);
      }
    }
  }

  /**
   * requestCode, resultCode and data pass through unchanged; no request code is filtered here.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (syverioShare != null) {
      try {
        syverioShare.onActivityResult(requestCode, resultCode, data);
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare onActivityResult have exception:" + e.getMessage(), e);
      }
    }
  }

  public static void openShare(Activity context, String mediaObject) {
    if (syverioShare != null) {
      try {
        syverioShare.openShare(context, mediaObject);
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare openShare have exception:" + e.getMessage(), e);
      }
    }
  }

  /**
   * 直接调平台的分享
   * 
   * @param platformId 平台ID（参见SHARE_CHANNEL）
   * @param mediaObject 分享内容
   */
  public static void directShare(int platformId, String mediaObject) {
    if (syverioShare != null) {
      try {
        // The ID is turned into a name first, e.g. directShare(3, m) passes "QQ". An unmapped ID
        // passes null as the platform.
        syverioShare.directShare(SYVERIOShareUtils.getShareChannel(platformId), mediaObject);
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare directShare have exception:" + e.getMessage(), e);
      }
    }
  }

  /**
   * 直接调平台的分享
   * 
   * @param context 当前Activity
   * @param platform 平台名称（SHARE_CHANNEL中的值）
   * @param mediaObject 分享内容
   */
  public static void directShare(Activity context, String platform, String mediaObject) {
    if (syverioShare != null) {
      try {
        // The platform name goes through as given, with no check against the table.
        syverioShare.directShare(context, platform, mediaObject);
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare directShare have exception:" + e.getMessage(), e);
      }
    }
  }

  /**
   * Each lifecycle relay from here on takes no Activity argument; the service instance alone
   * decides what the event means.
   */
  public static void onResume() {
    if (syverioShare != null) {
      try {
        syverioShare.onResume();
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare onResume have exception:" + e.getMessage(), e);
      }
    }
  }

  public static void onPause() {
    if (syverioShare != null) {
      try {
        syverioShare.onPause();
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare onPause have exception:" + e.getMessage(), e);
      }
    }
  }

  public static void onStop() {
    if (syverioShare != null) {
      try {
        syverioShare.onStop();
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare onStop have exception:" + e.getMessage(), e);
      }
    }
  }

  public static void onDestroy() {
    if (syverioShare != null) {
      try {
        syverioShare.onDestroy();
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare onDestroy have exception:" + e.getMessage(), e);
      }
    }
  }

  public static void onRestart() {
    if (syverioShare != null) {
      try {
        syverioShare.onRestart();
      } catch (Throwable e) {
        SYVERIOLog.logE("XGShare onRestart have exception:" + e.getMessage(), e);
      }
    }
  }

  /**
   * 构造文本消息体
   * 
   * @param title
   * @param description
   */
  public static String createTextMedia(String title, String description) {
    // By default, fastjson's toJSONString leaves out keys whose value is null, so a null title or
    // description is absent from the output.
    JSONObject obj = new JSONObject();
    obj.put("title", title);
    obj.put("description", description);
    obj.put("type", "TEXT");

    return obj.toJSONString();
  }

  /**
   * 构造图片消息体
   * 
   * @param imageUrl
   */
  public static String createImageMedia(String imageUrl) {
    // Title and description are set to empty strings so both keys appear, and imageUrls holds just
    // the one URL.
    JSONObject obj = new JSONObject();
    obj.put("title", "");
    obj.put("description", "");
    JSONArray imageUrls = new JSONArray();
    // The array is put before it is filled. This works because the object keeps a reference to the
    // same JSONArray, so the added URL shows in the output.
    obj.put("imageUrls", imageUrls);
    imageUrls.add(imageUrl);
    obj.put("type", "IMAGE");
    return obj.toJSONString();
  }

  public static String createImageMedia(String title, String description, String imageUrl) {
    JSONObject obj = new JSONObject();
    obj.put("title", title);
    obj.put("description", description);
    JSONArray imageUrls = new JSONArray();
    obj.put("imageUrls", imageUrls);
    imageUrls.add(imageUrl);
    obj.put("type", "IMAGE");
    return obj.toJSONString();
  }

  public static String createImageMedia(String title, String description, List<String> iUrls) {
    JSONObject obj = new JSONObject();
    obj.put("title", title);
    obj.put("description", description);
    JSONArray imageUrls = new JSONArray();
    obj.put("imageUrls", imageUrls);
    // addAll copies every URL from iUrls in list order; an empty list gives an empty imageUrls
    // array.
    imageUrls.addAll(iUrls);
    obj.put("type", "IMAGE");
    return obj.toJSONString();
  }

  /**
   * 构造多媒体消息体
   * 
   * @param title
   * @param description
   * @param imageUrl
   * @param webpageUrl
   */
  public static String createWebpageMedia(String title, String description, String imageUrl,
      String webpageUrl) {
    JSONObject obj = new JSONObject();
    obj.put("title", title);
    obj.put("description", description);
    JSONArray imageUrls = new JSONArray();
    obj.put("imageUrls", imageUrls);
    imageUrls.add(imageUrl);
    // Built like the three-argument image form, plus webpageUrl, with type WEBPAGE.
    obj.put("webpageUrl", webpageUrl);
    obj.put("type", "WEBPAGE");

    return obj.toJSONString();
  }

  /**
   * 根据各个初始化的参数构造初始化的JSON
   * 
   * @param channelId 渠道Id
   * @param zoneId 分区Id
   * @param serverId 服务器Id
   * @param accountId 账号Id
   * @param accountName 账号名称
   * @param roleId 角色ID
   * @param roleName 角色名称
   */
  public static String createInitParam(String channelId, String zoneId, String serverId,
      String accountId, String accountName, String roleId, String roleName) {
    // All seven values go in under fixed key names; under fastjson's default settings any null
    // value is dropped from the output.
    JSONObject obj = new JSONObject();
    obj.put("channelId", channelId);
    obj.put("zoneId", zoneId);
    obj.put("serverId", serverId);
    obj.put("accountId", accountId);
    obj.put("accountName", accountName);
    obj.put("roleId", roleId);
    obj.put("roleName", roleName);

    return obj.toJSONString();
  }
}
