/*
 * Bridges calls from the Unity layer to one Channel object, mostly by forwarding each call with a
 * string argument. A single shared instance is built lazily by getInstance, whose constructor
 * creates the Channel from Unity's current activity and registers a Unity callback implementation
 * with Callback. Most forwarding methods go through getActivity, which hands Unity's current
 * activity to the Channel before the call proceeds. The role and enter-game overloads pack
 * separate fields into a fastjson object and pass it on as a JSON string.
 */
package org.talvolin.plugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackUnity3DImpl;
import com.fenredor.syverio.IConst;
import com.fenredor.syverio.channel.Channel;
import com.unity3d.player.UnityPlayer;

/**
 * unity层调用sdk的实现类
 */
public class SYVERIOUnity3dImpl implements IConst{
    /**
     * Created once in the constructor; getActivity and nearly every method dereference it, so it
     * must be set before any of them run.
     */
    private Channel sourceSdk;
    public static SYVERIOUnity3dImpl instance;
    /**
     * Util gets the current activity on every call, not only the first. The engine type is set
     * after the constructor returns, so the constructor runs before it is set.
     */
    public static SYVERIOUnity3dImpl getInstance() {
        Util.setActivity(UnityPlayer.currentActivity);
    	if(instance == null) {
            instance = new SYVERIOUnity3dImpl();
            ProductConfig.setGameEngine(ProductConfig.GAME_ENGINE.UNITY3D);
    	}
        return instance;
    }

    /**
     * Calling this also pushes the activity into the Channel through setActivity. Methods that use
     * it therefore refresh the Channel's activity before forwarding.
     */
    public Activity getActivity() {
        setActivity(UnityPlayer.currentActivity);
        return UnityPlayer.currentActivity;
    }

    /**
     * The callback must be registered here so that SDK results have a Unity-side receiver.
     * setMessageObjName chooses which Unity object gets the messages.
     */
    public SYVERIOUnity3dImpl() {
        SYVERIOLog.logI("constructor SYVERIOUnity3dImpl start.");
        sourceSdk = new Channel(UnityPlayer.currentActivity);
        Callback.setCallBack(new CallbackUnity3DImpl());
        SYVERIOLog.logI("constructor SYVERIOUnity3dImpl end.");
    }

    public void init(String cInfo) {
        sourceSdk.init(getActivity(), cInfo);
    }

    public void login(String cInfo) {
        sourceSdk.login(getActivity(), cInfo);
    }
    
    public void pay(String cInfo) {
        sourceSdk.pay(getActivity(), cInfo);
    }
    public void setOrientation(String cInfo) {
    	sourceSdk.setOrientation(getActivity(), cInfo);
    }
    public void showToolBar(String cInfo) {
    	sourceSdk.showToolBar(getActivity(), cInfo);
    }
    public void hideToolBar() {
    	sourceSdk.hideToolBar(getActivity());
    }

    /**
     * 上传角色信息
     */
    public void onCreateRole(String cInfo) {
        sourceSdk.onCreateRole(getActivity(), cInfo);
    }

    /**
     * The role level is always the string "1" here, and the extra data goes under "ext". The
     * onEnterGame overloads use "others" instead. For example, ("a","r","n","s","S","x") sends
     * roleLevel "1" and ext "x".
     */
    public void onCreateRole(String accountID, String roleID, String roleName, String serverID, String serverName, String others) {
        JSONObject extInfo = new JSONObject();
        extInfo.put("accountID", accountID);
        extInfo.put("roleID", roleID);
        extInfo.put("roleName", roleName);
		extInfo.put("roleLevel", "1");
        extInfo.put("serverID", serverID);
        extInfo.put("serverName", serverName);  
        extInfo.put("ext", others);        
        onCreateRole(extInfo.toJSONString());
    }

    public void switchUser(String cInfo) {
        sourceSdk.switchUser(getActivity(), cInfo);
    }

    public void onNewIntent() {
        sourceSdk.onNewIntent(getActivity());
    }

    public void onNewIntent(Intent intent) {
        SYVERIOLog.logI("onNewIntent");
        sourceSdk.onNewIntent(getActivity(), intent);
        SYVERIOLog.logI("onNewIntent end.");
    }

    public void logout(String cInfo) {
        sourceSdk.logout(getActivity(), cInfo);
    }

    public void onExitGame(String cInfo) {
        sourceSdk.onExitGame(getActivity(), cInfo);
    }

    /**
     * 统计事件
     */
    public void onEvent(String eventID, String cInfo) {
        // Unlike most methods, this forwards without refreshing the Channel's activity. openShare
        // and directShare do the same.
        sourceSdk.onEvent(eventID, cInfo);
    }
    
    /**
     * 检查更新
     * @param cInfo 当前版本号
     */
    public void checkUpdate(String cInfo) {
    	sourceSdk.checkUpdate(getActivity(), cInfo);
    }
    

    public void onPause(String cInfo) {
        sourceSdk.onPause(getActivity());
    }

    public void onResume(String cInfo) {
        sourceSdk.onResume(getActivity());
    }

    /**
     * No roleLevel key is written. The seven-argument overload below adds one.
     */
    public void onEnterGame(String accountID, String roleID, String roleName, String serverID, String serverName, String others) {
        JSONObject extInfo = new JSONObject();
        extInfo.put("accountID", accountID);
        extInfo.put("roleID", roleID);
        extInfo.put("roleName", roleName);
        extInfo.put("serverID", serverID);
        extInfo.put("serverName", serverName);
        extInfo.put("others", others);
        onEnterGame(extInfo.toJSONString());
    }

    public void onEnterGame(String accountID, String roleID, String roleName, String roleLevel, String serverID, String serverName, String others) {
        JSONObject extInfo = new JSONObject();
        extInfo.put("accountID", accountID);
        extInfo.put("roleID", roleID);
        extInfo.put("roleName", roleName);
        extInfo.put("roleLevel", roleLevel);
        extInfo.put("serverID", serverID);
        extInfo.put("serverName", serverName);  
        extInfo.put("others", others);        
        onEnterGame(extInfo.toJSONString());       
    }
    
    public void onEnterGame(String cInfo) {
        sourceSdk.onEnterGame(getActivity(), cInfo);
    }

    public void update(String cInfo) {
        sourceSdk.update(getActivity(), cInfo);
    }
    
    public String getChannelId() {
        return sourceSdk.getChannelID();
    }

    public String getUserInfo() {
        return sourceSdk.getUserInfo(getActivity());
    }

    /**
     * The boolean is turned into a string, so true returns "1" and false returns "0".
     */
    public String isSupportUserCenter() {
        boolean status = sourceSdk.isSupportUserCenter(getActivity());
        return status ? "1" : "0";
    }

    public void setAutoRotation(String cInfo) {
        sourceSdk.setAutoRotation(getActivity(), cInfo);
    }

    /**
     * This sets static state on Callback, so it applies to every callback sent after this call.
     */
    public void  setMessageObjName(String objName) {
        Callback.setMessageObjName(objName);
    }


    public void openUserCenter() {
        sourceSdk.openUserCenter(getActivity());
    }

    public void onCreate(String cInfo) {
        sourceSdk.onCreate(getActivity());
    }

    public void onStop(String cInfo) {
        sourceSdk.onStop(getActivity());
    }

    public void onStart(String channelId, String others) {
        sourceSdk.onStart(getActivity(), channelId , others);
    }

    @Deprecated
    public void onStart(String appID, String appKey, String channel, String deviceID, String other) {
		sourceSdk.onStart(getActivity(), appID, appKey, channel, deviceID, other);

    }

    public void onDestroy(String cInfo) {
        sourceSdk.onDestroy(getActivity());
    }

    /**
     * @deprecated  see {@link #onActivityResult(int, int, Intent)}
     */
    @Deprecated
    public void onActivityResult(int resultCode, Intent intent) {
        onActivityResult(0, resultCode, intent);
    }

	/**
	 * 将requestCode,resultCode转发给渠道SDK
	 */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	sourceSdk.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 传递activity
     */
    public void setActivity(Activity activity) {
        sourceSdk.setActivity(activity);
    }
    public void verify(String cInfo) {
        // A static Channel call that takes UnityPlayer.currentActivity directly, so the instance's
        // activity is not updated first.
        Channel.verify(UnityPlayer.currentActivity, cInfo);
    }

    public String getAppKey() {
        return sourceSdk.getAppKey();
    }

    public String getAppId() {
        return sourceSdk.getAppId();
    }

    /**
     * This getter, like the id and key getters around it, returns the Channel's value without
     * refreshing the activity.
     */
    public String getXgAppKey() { return sourceSdk.getXgAppKey(); }

    public String getXgAppId() { return sourceSdk.getXgAppId(); }

    public void openShare(String param) {
        sourceSdk.openShare(param);
    }

    /**
     * The platform code and parameter string are passed through unchanged. This class does not
     * check them.
     */
    public void directShare(int platform, String param) {
        sourceSdk.directShare(platform, param);
    }

}
