/*
 * Declares the full set of calls a Cocos2d-x plugin framework can make on the SDK. Most request
 * parameters arrive as string-to-string Hashtables: init, login, pay, logout, role and game
 * events, and sharing. The interface also forwards the host activity's lifecycle, new intents and
 * activity results, and it exposes version, channel and key getters. It offers toolbar,
 * user-centre, orientation and update controls. Results are not returned from these methods; they
 * travel separately through SYVERIOWrapper.onResult, which names the implementing class.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

/**
 * The Cocos2d-x plugin interface of the SYVERIO SDK: the calls the game's plugin framework makes on
 * SYVERIOCocos2dx. Results come back through SYVERIOWrapper.onResult.
 */
public interface InterfaceSYVERIO {
    void init(Hashtable<String,String> initParams);

    void login();

    void login(Hashtable<String,String> parms);

    void pay(Hashtable<String,String> buyInfo);

    void logout();

    void logout(Hashtable<String,String> params);

    void hideToolBar();

    void showToolBar(int toolBarPlace);

    void switchUser();

    boolean isUserCenterAvaliable();

    void showUserCenter();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getChannelID();

    void onCreate(Bundle savedInstanceState);

    void onStart(String channelID, String other);

    void onStart(String appId, String appKey, String channelId, String deviceId, String ohter);

    void onPause(String custInfo);

    void onResume(String custInfo);

    void onStop(String custInfo);

    void onDestroy(String custInfo);

    void onNewIntent(Intent intent);

    void setAutoRotation(boolean isAutoRotation);

    void setOrientation(int orientation);

    void onCreateRole(Hashtable<String,String> params);

    void onEnterGame(Hashtable<String,String> params);

    void onExitGame(Hashtable<String,String> params);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onEvent(Hashtable<String,String> params);

    void checkUpdate(String version);

    void setActivity(Activity activity);

    void setCocos2dx();

    String getXgAppKey();

    String getXgAppId();

    void openShare(Hashtable<String, String> share);

    void directShare(Hashtable<String, String> share);
}
