/*
 * Declares the share component's contract. Callers pass an activity, an id, a key and JSON
 * parameters to init. openShare takes a media object and directShare also names a platform, each
 * with an Activity overload. The rest forward activity lifecycle calls and results.
 */
package com.fenredor.syverio.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享组件接口，实现类由 SYVERIOShareUtils 按名字加载
 * （com.fenredor.powerking.shareclient.service.SyverioShareAndroidService）。
 */
public interface SYVERIOShare {

  void init(Activity context, String sdkAppid, String sdkAppkey, String jsonParam);

  void openShare(String mediaObject);

  void openShare(Activity context, String mediaObject);

  void directShare(String platform, String mediaObject);

  void directShare(Activity context, String platform, String mediaObject);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onResume();

  void onPause();

  void onStop();

  void onDestroy();

  void onRestart();
}
