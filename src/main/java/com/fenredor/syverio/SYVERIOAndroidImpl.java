/*
 * Android entry point built on Channel: each override passes its arguments unchanged to the
 * Channel implementation, so all behaviour lives in Channel and this class only fixes the public
 * surface. Unlike GameSDK, most methods take the Activity on every call. The one exception to
 * plain delegation is the three-argument onStart, which fills the values it lacks with null and
 * re-enters the six-argument form. verify is a static pass-through to Channel.verify and needs no
 * instance.
 */
package com.fenredor.syverio;

import android.app.Activity;
import android.content.Intent;

import com.fenredor.syverio.channel.Channel;
import com.syverio.plugin.listenses.Listener;

/**
 * 
 * @ClassName: SYVERIOAndroidImpl
 * @Description: SYVERIO 的 Android 实现，各方法均交由 Channel 处理
 * 
 */
public class SYVERIOAndroidImpl extends Channel {

	public SYVERIOAndroidImpl(Activity activity) {
		super(activity);
	}

	public SYVERIOAndroidImpl(Listener listener, Activity activity) {
		// Takes the same Listener type that CallbackImpl wraps and hands it to Channel unchanged.
		super(listener, activity);
	}
	
	@Override
	public void init(Activity activity, String custInfo) {
		super.init(activity, custInfo);
	}

	@Override
	public void login(Activity activity, String custInfo) {
		super.login(activity, custInfo);
	}

	@Override
	public void pay(Activity activity, String payInfo) {
		super.pay(activity, payInfo);
	}

	@Override
	public void setOrientation(Activity activity, String data) {
		super.setOrientation(activity, data);
	}

	@Override
	public void showToolBar(Activity activity, String data) {
		super.showToolBar(activity, data);
	}

	@Override
	public void hideToolBar(Activity activity) {
		super.hideToolBar(activity);
	}

	@Override
	public void onCreateRole(Activity activity, String customInfo) {
		super.onCreateRole(activity, customInfo);
	}

	@Override
	public void switchUser(Activity activity, String customInfo) {
		super.switchUser(activity, customInfo);
	}

	/**
	 * 
	 * @Title: onNewIntent
	 * @Description: 透传activity的onNewInent()
	 * @param activity
	 * @return void返回类型
	 */
	@Override
	public void onNewIntent(Activity activity) {
		super.onNewIntent(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		// Overload that also carries the new Intent. Each overload reaches its own Channel method,
		// so callers choose one by whether they hold the Intent.
		super.onNewIntent(activity, intent);
	}

	@Override
	public void logout(Activity activity, String customInfo) {
		super.logout(activity, customInfo);
	}

	@Override
	public void onExitGame(Activity activity, String customInfo) {
		super.onExitGame(activity, customInfo);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
	}
	
	@Override
	public void onEnterGame(Activity activity, String data) {
		super.onEnterGame(activity, data);
	}

	@Override
	public void update(Activity activity, String data) {
		super.update(activity, data);
	}

	@Override
	public String getChannelID() {
		// Resolves through Channel, not through GameSDK's ProductConfig lookup, since this class
		// does not extend GameSDK.
		return super.getChannelID();
	}

	@Override
	public String getUserInfo(Activity activity) {
		return super.getUserInfo(activity);
	}

	@Override
	public boolean isSupportUserCenter(Activity activity) {
		return super.isSupportUserCenter(activity);
	}

	@Override
	public void setAutoRotation(Activity activity, String param) {
		super.setAutoRotation(activity, param);
	}

	@Override
	public void setMessageObjName(String messageObjName) {
		// CallbackUnity3DImpl keeps such a name, while CallbackImpl and CallbackCocos2dxImpl
		// ignore it.
		super.setMessageObjName(messageObjName);
	}
	
	@Override
	public void openUserCenter(Activity activity) {
		super.openUserCenter(activity);
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void onStart(Activity activity, String channelId, String others) {
		// appID, appKey and deviceID become null. The call goes through this.onStart, so a
		// subclass overriding the six-argument form also intercepts this one. Example: onStart(a,
		// "c1", "x") reaches Channel as (a, null, null, "c1", null, "x").
		onStart(activity, null, null, channelId, null, others);
	}
	
	@Override
	public void onStart(Activity activity, String appID, String appKey, String channelID, String deviceID, String other) {
		super.onStart(activity, appID, appKey, channelID, deviceID, other);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}

	@Override
	public void onEvent(String eventID, String eventContent) {
		super.onEvent(eventID, eventContent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	
	@Override
	public void checkUpdate(Activity activity, String currentVersion) {
		super.checkUpdate(activity, currentVersion);
	}

	@Override
	public void registerPush(Activity activity) {
		super.registerPush(activity);
	}

	@Deprecated
	@Override
	public void onActivityResult(int requestCode, Intent intent) {
		// This deprecated form carries no resultCode; the three-argument onActivityResult above
		// passes the full result.
		super.onActivityResult(requestCode, intent);
	}

	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);
	}

	@Override
	public String getAppKey() {
		return super.getAppKey();
	}

	@Override
	public String getAppId() {
		return super.getAppId();
	}

	@Override
	public String getXgAppKey() {
		return super.getXgAppKey();
	}

	@Override
	public String getXgAppId() {
		return super.getXgAppId();
	}
	
	@Override
	public void openShare(String mediaObject) {
		super.openShare(mediaObject);
	}

	@Override
	public void directShare(int platform, String mediaObject) {
		super.directShare(platform, mediaObject);
	}

	/**
	 * 验证
	 */
	public static String verify(Activity activity, String json) {
		// Static, so it can run before any instance exists; the string returned comes straight
		// from Channel.verify.
		return Channel.verify(activity, json);
	}
}
