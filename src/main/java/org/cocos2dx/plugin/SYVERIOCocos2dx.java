/*
 * Bridges a game plugin interface to a shared GameSDK. Each call logs, often posts its work
 * through PluginWrapper.runOnMainThread, turns Hashtable parameters into a JSON string or
 * positional arguments, and forwards them to the SDK and to the SYVERIODataAgentUtils reporting
 * helpers. The constructor must run first: it fills the static gameSDK that most methods
 * dereference, and it registers this instance for callbacks. pay, onCreateRole and onEnterGame
 * cache the account ID, and the last two also cache role fields; logout and the reporting calls
 * reuse these values. Most failures are caught as Throwable and only logged, so callers get no
 * error.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackCocos2dxImpl;
import com.fenredor.syverio.GameSDK;
import com.fenredor.syverio.IConst;
import com.fenredor.syverio.data.SYVERIODataAgentUtils;
import com.fenredor.syverio.push.SYVERIOPush;
import com.fenredor.syverio.share.SYVERIOShareUtils;
import com.fenredor.syverio.update.SYVERIOUpdate;

import java.util.Hashtable;

public class SYVERIOCocos2dx implements InterfaceSYVERIO, IConst {
    public static final String TAG = "SYVERIO";
    /**
     * Static, and fetched only while it is still null, so it is created on the first construction
     * and shared by every later instance.
     */
    protected static GameSDK gameSDK;
    /**
     * Pointed back at this instance and installed as the global callback in the constructor;
     * setCocos2dx re-points only this object.
     */
    private CallbackCocos2dxImpl callbackCocos2dxImpl = new CallbackCocos2dxImpl();
    private Activity activity;
    /**
     * Cached by onCreateRole and onEnterGame and read later by logout and the reporting calls;
     * until one of those runs, each field is null. roleType is not assigned in this class, so it
     * is passed on as null.
     */
    private String roleId;
    private String roleName;
    private String roleType;
    private String serverId;
    private String serverName;
    private String uId;
    private String roleLevel;
    protected SYVERIOCocos2dx syverioCocos2dx;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. gameSDK has to be
     * fetched before the log line, which calls getChannelID on it.
     */
    public SYVERIOCocos2dx(Context context) {
        this.activity = (Activity) context;
        Util.setActivity(this.activity);
        if (gameSDK == null) {
            gameSDK = Util.getGameSDK(this.activity);
        }
        SYVERIODataAgentUtils.setActivity(this.activity);
        SYVERIOUpdate.setActivity(this.activity);
        SYVERIOPush.setContext(this.activity.getApplicationContext());
        SYVERIOLog.logI("syverio 构造成功." + gameSDK.getChannelID());
        callbackCocos2dxImpl.setCurObj(this);
        Callback.setCallBack(callbackCocos2dxImpl);
        ProductConfig.setGameEngine(ProductConfig.GAME_ENGINE.COCOS2DX);
    }

    @Override
    public void init(final Hashtable<String,String> initParams) {
        SYVERIOLog.logI("init." +initParams);
        // The work is posted, so "init end." is logged and init returns before anyone knows
        // whether initialisation succeeded.
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Util.initChannelParam() gates the rest. On false, the init-fail callback is
                    // raised and initSDK is never called.
                    boolean isSuccess = Util.initChannelParam();
                    if (isSuccess) {
                        // The update check, push registration and success state run only if
                        // initSDK returns normally. A throw from any of these steps jumps to the
                        // catch below.
                        gameSDK.initSDK(Util.map2Json(initParams).toJSONString());
                        SYVERIOUpdate.xgUpdateOnStart();
                        SYVERIOPush.register();
                        Util.doSuccessInitState();
                    } else {
                        Callback.doInitFailCallback("网络连接异常");
                    }
                } catch (Throwable e) {
                    SYVERIOLog.logE("error.", e);
                    // Any throwable in the sequence marks init as failed instead of reaching the
                    // caller.
                    Util.doFailInitState();
                }
            }
        });
        SYVERIOLog.logI("init end.");
    }

    @Override
    public void login() {
        // Passes null parameters, which reach Util.map2Json unchanged.
        login(null);
    }

    @Override
    public void login(final Hashtable<String,String> parms) {
        SYVERIOLog.logI("login=" + parms);
        // Does nothing, and gives no callback, unless Util.checkInitState() is true. pay, onPause
        // and onResume use the same gate.
        if (Util.checkInitState()) {
            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = Util.map2Json(parms);
                        gameSDK.login(jsonObject.toJSONString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                        SYVERIOLog.logE("error.", e);
                    }
                }
            });
            SYVERIOLog.logI("login end.");
        }
    }

    @Override
    public void pay(final Hashtable<String,String> buyInfo) {
        SYVERIOLog.logI("pay:" + buyInfo);
        if (Util.checkInitState()) {
            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The thrown exception is caught a few lines below, so a null map is only
                        // logged and no payment starts.
                        if (buyInfo == null) {
                            SYVERIOLog.logE("pay info can not null.");
                            throw new RuntimeException(
                                    "pay info can not null.");
                        }

                        // Alternate key names are tried in order, and the first non-empty value
                        // wins. For example, with accountID empty and uId "42", the result is
                        // "42". It is stored in the field, so later logout reports reuse it.
                        uId = buyInfo.get("accountID");
                        if (Util.strIsEmpty(uId)) {
                            uId = buyInfo.get("uId");
                            if (Util.strIsEmpty(uId)) {
                                uId = buyInfo.get("accountId");
                            }
                        }
                        String productId = buyInfo.get("productId");
                        String productName = buyInfo.get("productName");
                        String productDec = buyInfo.get("productDescription");
                        if (Util.strIsEmpty(productDec)) {
                            productDec = buyInfo.get("productDec");
                        }
                        // productTotalPrice falls back to "price", and productCount falls back to
                        // "amount".
                        String productTotalPrice = buyInfo
                                .get("productTotalPrice");
                        if (Util.strIsEmpty(productTotalPrice)) {
                            productTotalPrice = buyInfo.get("price");
                        }
                        String productCount = buyInfo.get("productCount");
                        if (Util.strIsEmpty(productCount)) {
                            productCount = buyInfo.get("amount");
                        }
                        String currencyName = buyInfo.get("currencyName");
                        // These locals shadow the cached serverId and roleId fields, so pay
                        // updates only uId among the cached values.
                        String serverId = buyInfo.get("serverId");
                        String serverName = buyInfo.get("serverName");
                        String roleId = buyInfo.get("roleId");
                        String roleName = buyInfo.get("roleName");
                        String balance = buyInfo.get("balance");
                        String ext = buyInfo.get("customInfo");
                        // customInfo takes precedence over ext.
                        if (Util.strIsEmpty(ext)) {
                            ext = buyInfo.get("ext");
                        }
                        // Thirteen positional arguments whose order must match GameSDK.pay. Any
                        // key that is absent is passed as null.
                        gameSDK.pay(uId, productId, productName, productDec,
                                productTotalPrice, productCount, currencyName,
                                serverId, serverName, roleId, roleName, balance,
                                ext);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        SYVERIOLog.logE("error.", e);
                    }
                }
            });
            SYVERIOLog.logI("pay end.");
        }
    }

    @Override
    public void logout() {
        logout(null);
    }

    @Override
    public void logout(Hashtable<String,String> params) {
        SYVERIOLog.logI("logout.");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The SDK logout runs first; a throw from it skips both logout reports. The
                    // reports send the cached uId and role fields, which may be null if no role
                    // was ever reported.
                    gameSDK.logout();
                    SYVERIODataAgentUtils.roleLogout(uId, getAccoutName(),
                            roleId, roleName, roleType, roleLevel);
                    SYVERIODataAgentUtils.accountLogout(uId, getAccoutName());

                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("logout end");
    }

    @Override
    public void hideToolBar() {
        SYVERIOLog.logI("hideToolBar");
        try {
            // Unlike showToolBar, this runs on the caller's thread and always passes place 0.
            gameSDK.hideToolBar(0);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("hideToolBar end.");
    }

    @Override
    public void showToolBar(final int toolBarPlace) {
        SYVERIOLog.logI("SYVERIO showToolBar" + toolBarPlace);
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    gameSDK.showToolBar(toolBarPlace);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
    }

    @Override
    public void switchUser() {
        SYVERIOLog.logI("switchUser");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // No target account is named; an empty string is passed.
                    gameSDK.switchAccount("");
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("switchUser end.");
    }

    @Override
    public boolean isUserCenterAvaliable() {
        SYVERIOLog.logI("SYVERIO isUserCenterAvaliable");
        // No try and no init gate, so an SDK exception reaches the caller.
        return SYVERIOCocos2dx.gameSDK.isSupportUserCenter();
    }

    @Override
    public void showUserCenter() {
        SYVERIOLog.logI("showUserCenter");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    gameSDK.openUserCenter();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("showUserCenter end.");
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        // getSDKVersion and getPluginVersion return the same fixed string.
        return "syverio_1.0";
    }

    @Override
    public String getPluginVersion() {
        return "syverio_1.0";
    }

    @Override
    public String getChannelID() {
        // Read from ProductConfig rather than from gameSDK.
        String channelId = ProductConfig.getChannelId();
        SYVERIOLog.logI("getChannelID={0}", channelId);
        return channelId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SYVERIOLog.logD("onCreate." + savedInstanceState);
        try {
            gameSDK.onCreate();
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logD("onCreate end.");
    }

    @Override
    public void onStart(String channelID, String other) {
        try {
            // App ID and key always come from ProductConfig. Only an empty channelID falls back to
            // getChannelID(), and the device ID is derived from the constructor's activity.
            String appID = getXgAppId();
            String appKey = getXgAppKey();
            if (Util.strIsEmpty(channelID)) {
                channelID = getChannelID();
            }
            // A throw from gameSDK.onStart skips the device-connect report, because both calls
            // share one try.
            gameSDK.onStart();
            String deviceId = Util.getDeviceID(activity);
            SYVERIODataAgentUtils.deviceConnect(appID, appKey, channelID,
                    deviceId, other);
            SYVERIOLog.logI("onStart end.");
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
    }

    @Override
    public void onStart(String appId, String appKey, String channelId, String deviceId, String ohter) {
        SYVERIOLog.logI("onStart,appId={0},appKey={1},channelId={2},deviceId={3},ohter={4}",
                appId, appKey, channelId, deviceId,
                ohter);
        try {
            if (Util.strIsEmpty(appId)) {
                appId = getXgAppId();
            }
            if (Util.strIsEmpty(appKey)) {
                appKey = getXgAppKey();
            }
            if (Util.strIsEmpty(channelId)) {
                channelId = getChannelID();
            }
            gameSDK.onStart();
            SYVERIODataAgentUtils.deviceConnect(appId, appKey, channelId,
                    deviceId, ohter);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onStart end.");
    }

    @Override
    public void onPause(String custInfo) {
        SYVERIOLog.logI("onPause" + custInfo);
        // Runs synchronously on the caller's thread, whereas onResume posts its work to the main
        // thread.
        if (Util.checkInitState()) {
            try {
                // The analytics pause is reported only if the SDK pause returns normally.
                gameSDK.pauseGame();
                SYVERIODataAgentUtils.onPause();
                SYVERIOLog.logI("onPause end.");
            } catch (Throwable t) {
                t.printStackTrace();
                SYVERIOLog.logE(t.getMessage(), t);
            }
        }
    }

    @Override
    public void onResume(String custInfo) {
        SYVERIOLog.logI("onResume." + custInfo);
        if (Util.checkInitState()) {
            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Likewise, the analytics resume is sent only after the SDK resume
                        // succeeds.
                        gameSDK.resumeGame();
                        SYVERIODataAgentUtils.onResume();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        SYVERIOLog.logE(t.getMessage(), t);
                    }
                }
            });
            SYVERIOLog.logI("onResume end.");
        }
    }

    @Override
    public void onStop(String custInfo) {
        SYVERIOLog.logI("onStop" + custInfo);
        try {
            // onStop and onDestroy have no init-state check, unlike onPause and onResume.
            gameSDK.onStop();
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onStop end.");
    }

    @Override
    public void onDestroy(String custInfo) {
        SYVERIOLog.logI("onDestroy." + custInfo);
        try {
            // Push teardown is skipped if the SDK's onDestroy throws.
            gameSDK.onDestroy();
            SYVERIOPush.onDestory();
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onDestroy end.");
    }

    @Override
    public void onNewIntent(Intent intent) {
        SYVERIOLog.logI("onNewIntent");
        try {
            gameSDK.newIntent(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onNewIntent end.");
    }

    @Override
    public void setAutoRotation(final boolean isAutoRotation) {
        // The boolean is only logged; the SDK call takes no argument.
        SYVERIOLog.logI("setAutoRotation" + isAutoRotation);
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    gameSDK.setAutoRotation();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("setAutoRotation end." + isAutoRotation);
    }

    @Override
    public void setOrientation(int orientation) {
        try {
            // Runs directly on the caller's thread.
            gameSDK.setOrientation(orientation);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
    }

    @Override
    public void onCreateRole(Hashtable<String,String> params) {
        SYVERIOLog.logI("onCreateRole:" + params);
        // A null map throws NullPointerException inside the try, so it is only logged.
        try {
            uId = params.get("accountID");
            if (Util.strIsEmpty(uId)) {
                uId = params.get("uId");
                if (Util.strIsEmpty(uId)) {
                    uId = params.get("accountId");
                }
            }
            // Keys here use a capital ID ("roleID", "serverID"), unlike the "roleId" and
            // "serverId" keys that pay reads.
            roleId = params.get("roleID");
            roleName = params.get("roleName");
            serverId = params.get("serverID");
            serverName = params.get("serverName");
            String others = params.get("others");
            roleLevel = params.get("roleLevel");
            String balance = params.get("balance");
            String vipLevel = params.get("vipLevel");
            // Argument order is role ID, name, level, server ID, server name, VIP level, balance,
            // others. Signup is reported only if createRole returns normally.
            gameSDK.createRole(roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, others);
            SYVERIODataAgentUtils.roleSignup(uId, getAccoutName(), serverId,
                    serverName, roleId, roleName, roleType);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onCreateRole end.");
    }

    @Override
    public void onEnterGame(Hashtable<String,String> params) {
        SYVERIOLog.logI("SYVERIO EnterGame" + params);
        // A null map skips everything except the log lines.
        if (null != params) {
            try {
                uId = params.get("accountID");
                if (Util.strIsEmpty(uId)) {
                    uId = params.get("uId");
                    if (Util.strIsEmpty(uId)) {
                        uId = params.get("accountId");
                    }
                }
                roleId = params.get("roleID");
                roleName = params.get("roleName");
                serverId = params.get("serverID");
                serverName = params.get("serverName");
                // Values used only inside the runnable are captured as finals. The runnable reads
                // the role fields when it runs, so a later call that changes those fields first
                // would change what it sends.
                final String others = params.get("others");
                roleLevel = params.get("roleLevel");
                final String balance = params.get("balance");
                final String vipLevel = params.get("vipLevel");
                final String host = params.get("serverHost");
                // Uses the constructor's activity directly rather than PluginWrapper.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            gameSDK.enterGame(roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, others);
                            SYVERIODataAgentUtils.roleLogin(uId, getAccoutName(),
                                    serverId, serverName, roleId,
                                    roleName, "", roleLevel);
                            SYVERIODataAgentUtils.accountLogin(uId,
                                    getAccoutName());
                            // The server host is pinged last, after the SDK call and both login
                            // reports; an earlier throw skips it.
                            SYVERIODataAgentUtils.ping(host);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            SYVERIOLog.logE(t.getMessage(), t);
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                SYVERIOLog.logE(t.getMessage(), t);
            }
        }

        SYVERIOLog.logI("SYVERIOEnterGame end.");
    }

    @Override
    public void onExitGame(Hashtable<String,String> params) {
        SYVERIOLog.logD("enterGame:" + params);
        // When the SDK returns exactly "1", the game is told through the exit-support callback.
        // gameSDK.exit is posted in either case.
        if ("1".equals(gameSDK.hasChannelExit())) {
            Callback.doExitSupport("需要使用渠道退出");
        }
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    gameSDK.exit();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logD("enterGame finish.");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK call is outside the try, so its exceptions reach the caller; only the share
        // helper's exceptions are caught.
        gameSDK.onActivityResult(requestCode, resultCode, data);
        try {
            SYVERIOShareUtils.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
    }

    @Override
    public void onEvent(Hashtable<String,String> params) {
        SYVERIOLog.logI("onEvent:" + params);
        try {
            // A null map throws inside the try. Missing keys pass null to both calls, and the
            // custom event is sent only if the SDK call returns normally.
            String eventId = params.get("eventID");
            String content = params.get("content");
            gameSDK.onEvent(eventId, content);
            SYVERIODataAgentUtils.customEvent(eventId, content);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
    }

    @Override
    public void checkUpdate(String version) {
        SYVERIOLog.logD("checkUpdate start");
        try {
            SYVERIOUpdate.xgUpdate(version);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logD("checkUpdate end");
    }

    @Override
    public void setActivity(Activity activity) {
        // Re-points the helpers and the SDK at the given activity. The activity field and Util
        // keep the constructor's activity, which onStart and onEnterGame still use.
        try {
            SYVERIODataAgentUtils.setActivity(activity);
            gameSDK.setActivity(activity);
            SYVERIOUpdate.setActivity(activity);
            SYVERIOPush.setContext(activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
    }

    @Override
    public void setCocos2dx() {
        // Resets only the target of this instance's callback object. Callback.setCallBack is not
        // called again, so if another instance registered its own callback later, that callback
        // stays installed.
        callbackCocos2dxImpl.setCurObj(this);
    }

    @Override
    public String getXgAppKey() {
        return ProductConfig.getXgAppKey();
    }

    @Override
    public String getXgAppId() {
        return ProductConfig.getXgAppId();
    }

    private String getAccoutName() {
        // The account name is the account ID itself, so reports receive the same value twice.
        return uId;
    }

    public void onRestart(String channelID) {
        // No try here, so SDK exceptions propagate to the caller.
        gameSDK.onRestart(channelID);
    }

    @Override
    public void openShare(final Hashtable<String, String> share) {
        SYVERIOLog.logI("openShare");
        // Assumes SYVERIOShareUtils already holds an activity; if not, this throws outside any try.
        SYVERIOShareUtils.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The whole map, including keys the helper may not use, becomes the JSON
                    // string.
                    String JsonStr = Util.map2Json(share).toJSONString();
                    SYVERIOShareUtils.openShare(JsonStr);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("openShare end");
    }

    @Override
    public void directShare(final Hashtable<String, String> share) {
        SYVERIOLog.logI("directShare");
        // Needs the same share activity as openShare, and the work runs on that activity's UI
        // thread.
        SYVERIOShareUtils.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // channelValue must be a decimal integer string. A missing or malformed value
                    // throws NumberFormatException, which the catch below logs, and nothing is
                    // shared.
                    int channelValue = Integer.valueOf(share.get("channelValue"));
                    String JsonStr = Util.map2Json(share).toJSONString();
                    SYVERIOShareUtils.directShare(channelValue, JsonStr);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("directShare end");
    }


}
