/*
 * Forwards a game's account, payment, role, lifecycle and sharing calls to one static GameSDK
 * instance, and passes the same events on to the data-agent, update, push and share helpers. Many
 * public methods log and then hand their work to the UI thread through the given Activity's
 * runOnUiThread, where any Throwable from that work is caught and logged. onEnterGame,
 * onNewIntent, onEvent, onActivityResult, checkUpdate, registerPush, getUserInfo and verify
 * instead run on the calling thread. Account, role and server values parsed from JSON in pay,
 * onCreateRole and onEnterGame are kept on the instance and reused by the analytics calls in
 * onCreateRole and logout. A constructor must run first so gameSDK is fetched, and login, pay,
 * onPause and onResume do nothing until Util.checkInitState() returns true.
 */
package com.fenredor.syverio.channel;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.AuthService;
import com.fenredor.powerking.sdkclient.PayService;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackImpl;
import com.fenredor.syverio.GameSDK;
import com.fenredor.syverio.IConst;
import com.fenredor.syverio.data.SYVERIODataAgentUtils;
import com.fenredor.syverio.push.SYVERIOPush;
import com.fenredor.syverio.share.SYVERIOShareUtils;
import com.fenredor.syverio.update.SYVERIOUpdate;
import com.syverio.plugin.listenses.Listener;

public class Channel implements IConst {
    /**
     * Static, so every Channel instance shares one GameSDK; it is fetched on the first
     * construction and later constructions reuse it even when they are given a different Activity.
     */
    private static GameSDK gameSDK;
    /**
     * These hold the last known account and role identity; each new parse overwrites them and
     * nothing in this class clears them, so logout reports whatever was stored last.
     */
    private String uId;
    private String roleId;
    private String roleName;
    private String roleType;
    private String roleLevel;
    private String serverId;
    private String serverName;

    /**
     * Sets up the activities and the shared GameSDK, then sets the game engine to ANDROID; the
     * Listener constructor leaves the engine setting untouched.
     */
    public Channel(Activity activity) {
        init(activity);
        ProductConfig.setGameEngine(ProductConfig.GAME_ENGINE.ANDROID);
    }

    /**
     * gameSDK must be assigned before setActivity(activity) runs, because setActivity calls
     * gameSDK.setActivity as its first step.
     */
    private void init(Activity activity) {
        Util.setActivity(activity);
        if (gameSDK == null) {
            gameSDK = Util.getGameSDK(activity);
        }
        SYVERIODataAgentUtils.setActivity(activity);
        setActivity(activity);
    }

    /**
     * Registers a CallbackImpl built from the listener through Callback.setCallBack, then runs the
     * same init as the other constructor.
     */
    public Channel(Listener listener, Activity activity) {
        Callback.setCallBack(new CallbackImpl(listener));
        init(activity);
    }

    /**
     * Runs on the UI thread. If Util.initChannelParam() returns false, only the init-fail callback
     * fires and the SDK, update and push steps are skipped.
     */
    public void init(final Activity activity, final String custInfo) {
        SYVERIOLog.logI("init:" + custInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Util.initChannelParam()) {
                        setActivity(activity);
                        gameSDK.initSDK(custInfo);
                        SYVERIOUpdate.xgUpdateOnStart();
                        SYVERIOPush.register();
                        // Reached only after initSDK, the update check and push registration all
                        // return without throwing; a throw in any of them goes to
                        // Util.doFailInitState instead.
                        Util.doSuccessInitState();
                    } else {
                        Callback.doInitFailCallback("网络连接异常");
                    }
                } catch (Throwable e) {
                    SYVERIOLog.logE("error.", e);
                    Util.doFailInitState();
                }
            }
        });
        // Off the UI thread, runOnUiThread only queues the work, so this line can log before the
        // SDK has started; on the UI thread the runnable runs inline first.
        SYVERIOLog.logI("init end.");
    }


    public void login(final Activity activity, final String custInfo) {
        SYVERIOLog.logI("login:" + custInfo);
        // When the init check fails the call is dropped silently, without even logging "login
        // end."
        if (Util.checkInitState()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        setActivity(activity);
                        gameSDK.login(custInfo);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        SYVERIOLog.logE(t.getMessage(), t);
                    }
                }
            });
            SYVERIOLog.logI("login end.");
        }
    }

    public void pay(final Activity activity, final String payInfo) {
        SYVERIOLog.logI("pay:" + payInfo);
        // Unlike the empty-payInfo case below, a failed init check returns with no log and no
        // error.
        if (!Util.checkInitState())
            return;
        // A null or empty payInfo throws on the caller's thread before anything is posted, unlike
        // JSON or SDK errors, which are caught inside the runnable.
        if (payInfo == null || payInfo.length() <= 0) {
            SYVERIOLog.logE("pay info can not null.");
            throw new RuntimeException("pay info can not null.");
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    setActivity(activity);
                    JSONObject parseObject = JSON.parseObject(payInfo);
                    // 账号id依次尝试多种写法的key
                    uId = parseObject.getString("accountID");
                    // Here the lookup order is accountID, accountId, uId, while onCreateRole and
                    // onEnterGame try uId before accountId; for example
                    // {"accountId":"a","uId":"b"} yields "a" here but "b" there.
                    if (Util.strIsEmpty(uId)) {
                        uId = parseObject.getString("accountId");
                        if (Util.strIsEmpty(uId))
                            uId = parseObject.getString("uId");
                    }
                    // Only uId is written to a field. serverId, serverName, roleId and roleName
                    // below are locals that shadow the fields, so pay leaves the stored role and
                    // server unchanged. It also reads the keys "roleId" and "serverId", where the
                    // other parsers read "roleID" and "serverID".
                    String productId = parseObject.getString("productId");
                    String productName = parseObject.getString("productName");
                    String productDec = parseObject.getString("productDec");
                    String price = parseObject.getString("price");
                    String amount = parseObject.getString("amount");
                    String currencyName = parseObject.getString("currencyName");
                    String serverId = parseObject.getString("serverId");
                    String serverName = parseObject.getString("serverName");
                    String roleId = parseObject.getString("roleId");
                    String roleName = parseObject.getString("roleName");
                    String balance = parseObject.getString("balance");
                    String ext = parseObject.getString("customInfo");
                    // customInfo is preferred; ext is read only when Util.strIsEmpty reports
                    // customInfo empty.
                    if (Util.strIsEmpty(ext))
                        ext = parseObject.getString("ext");

                    // All values are passed on as strings exactly as found, and a key absent from
                    // the JSON passes null.
                    gameSDK.pay(uId, productId, productName, productDec,
                            price, amount, currencyName, serverId, serverName,
                            roleId, roleName, balance, ext);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("pay end.");
    }

    public void setOrientation(final Activity activity, final String orientation) {
        SYVERIOLog.logI("SYVERIOSetOrientation:" + orientation);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setActivity(activity);
                    // Integer.valueOf parses the string, so "1" becomes 1; a null or non-numeric
                    // value throws NumberFormatException, which is only logged, and
                    // gameSDK.setOrientation is not called.
                    gameSDK.setOrientation(Integer.valueOf(orientation));
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("setOrientation end.");
    }

    public void showToolBar(final Activity activity, final String place) {
        SYVERIOLog.logI("showToolBar:" + place);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setActivity(activity);
                    // Parses the value the same way as setOrientation, so place must be a decimal
                    // integer string or showToolBar is skipped and the error is logged.
                    gameSDK.showToolBar(Integer.valueOf(place));
                    SYVERIOLog.logI("");
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("showToolBar end.");
    }

    public void hideToolBar(Activity activity) {
        SYVERIOLog.logI("hideToolBar");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Always passes 0 and, unlike showToolBar, does not refresh the activity
                    // first.
                    gameSDK.hideToolBar(0);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("hideToolBar end");
    }

    public void onCreateRole(final Activity activity, final String custInfo) {
        SYVERIOLog.logI("onCreateRole:" + custInfo);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null custInfo or invalid JSON ends in an exception that is caught and
                    // logged, so no role is created and no analytics are sent.
                    JSONObject parseObject = JSON.parseObject(custInfo);
                    uId = parseObject.getString("accountID");
                    if (Util.strIsEmpty(uId)) {
                        uId = parseObject.getString("uId");
                        if (Util.strIsEmpty(uId))
                            uId = parseObject.getString("accountId");
                    }
                    // These assignments update the shared fields, so a later logout reports this
                    // role.
                    roleId = parseObject.getString("roleID");
                    roleName = parseObject.getString("roleName");
                    roleLevel = parseObject.getString("roleLevel");
                    serverId = parseObject.getString("serverID");
                    serverName = parseObject.getString("serverName");
                    String vipLevel = parseObject.getString("vipLevel");
                    String balance = parseObject.getString("balance");
                    String ext = parseObject.getString("ext");

                    setActivity(activity);
                    gameSDK.createRole(roleId, roleName, roleLevel, serverId,
                            serverName, vipLevel, balance, ext);
                    // Analytics run only after gameSDK.createRole returns, so a throw there skips
                    // roleSignup; getAccoutName() returns the same uId, so that value is passed
                    // twice.
                    SYVERIODataAgentUtils.roleSignup(uId, getAccoutName(),
                            serverId, serverName, roleId, roleName, roleType);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("onCreateRole end.");
    }

    public void switchUser(final Activity activity, final String custInfo) {
        SYVERIOLog.logI("switchUser:" + custInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays an empty string when custInfo is null, empty or not valid JSON, so
                    // switchAccount is still called. A parsed object without serverID yields null
                    // instead. The inner catch swallows only the parse error and prints its stack
                    // trace without a SYVERIOLog entry.
                    String serverId = "";
                    if (custInfo != null && custInfo.length() > 0) {
                        SYVERIOLog.logI("switch info:" + custInfo);
                        try {
                            JSONObject parseObject = JSON.parseObject(custInfo);

                            serverId = parseObject
                                    .getString("serverID");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setActivity(activity);
                    gameSDK.switchAccount(serverId);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("switchUser end.");
    }

    public void onNewIntent(Activity activity) {
        SYVERIOLog.logI("onNewIntent");
        try {
            // Runs on the caller's thread, with no UI posting and no activity refresh.
            gameSDK.newIntent();
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onNewIntent end.");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SYVERIOLog.logI("onNewIntent");
        try {
            // Same as the one-argument form, but hands the Intent to gameSDK.newIntent.
            gameSDK.newIntent(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onNewIntent end.");
    }

    public void logout(final Activity activity, final String custInfo) {
        SYVERIOLog.logI("logout");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    setActivity(activity);
                    gameSDK.logout();
                    // Sends the role logout and then the account logout, using the fields last set
                    // by onEnterGame, onCreateRole or pay; if gameSDK.logout throws, neither
                    // report is sent.
                    SYVERIODataAgentUtils.roleLogout(uId, getAccoutName(),
                            roleId, roleName, roleType, roleLevel);
                    SYVERIODataAgentUtils.accountLogout(uId, getAccoutName());
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("logout end.");
    }

    public void onExitGame(final Activity activity, String custInfo) {
        SYVERIOLog.logI("onExitGame:" + custInfo);
        // hasChannelExit is queried on the caller's thread. When it returns "1" the exit-support
        // callback fires, and gameSDK.exit() is still posted in either case.
        if ("1".equals(gameSDK.hasChannelExit())) {
            Callback.doExitSupport("需要使用渠道退出");
        }

        activity.runOnUiThread(new Runnable() {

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
        SYVERIOLog.logI("onExitGame end.");
    }

    public void onPause(final Activity activity) {
        SYVERIOLog.logI("onPause");
        // Gated like login: before a successful init, pause forwarding is skipped entirely.
        if (Util.checkInitState()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The game pauses first, then analytics and sharing; a throw from
                        // pauseGame skips both of them.
                        gameSDK.pauseGame();
                        SYVERIODataAgentUtils.onPause();
                        SYVERIOShareUtils.onPause();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        SYVERIOLog.logE(t.getMessage(), t);
                    }

                }
            });
            SYVERIOLog.logI("onPause end.");
        }
    }

    public void onResume(final Activity activity) {
        SYVERIOLog.logI("SYVERIOResumeGame");
        if (Util.checkInitState()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The reverse of onPause: analytics resume before the game and share
                        // modules, so a throw from SYVERIODataAgentUtils.onResume also skips
                        // gameSDK.resumeGame.
                        SYVERIODataAgentUtils.onResume();
                        gameSDK.resumeGame();
                        SYVERIOShareUtils.onResume();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        SYVERIOLog.logE(t.getMessage(), t);
                    }
                }
            });
            SYVERIOLog.logI("onResume end.");
        }
    }

    public void onEnterGame(Activity activity, String custInfo) {
        SYVERIOLog.logI("onEnterGame:" + custInfo);
        // Runs synchronously on the caller's thread. A null or empty custInfo skips everything,
        // including the role-login analytics and the share setup.
        if (custInfo != null && custInfo.length() > 0) {
            try {
                JSONObject parseObject = JSON.parseObject(custInfo);
                uId = parseObject.getString("accountID");

                if (Util.strIsEmpty(uId)) {
                    uId = parseObject.getString("uId");
                    if (Util.strIsEmpty(uId))
                        uId = parseObject.getString("accountId");
                }
                roleId = parseObject.getString("roleID");
                roleName = parseObject.getString("roleName");
                roleLevel = parseObject.getString("roleLevel");
                serverId = parseObject.getString("serverID");
                serverName = parseObject.getString("serverName");
                String vipLevel = parseObject.getString("vipLevel");
                String balance = parseObject.getString("balance");
                String others = parseObject.getString("others");
                setActivity(activity);
                gameSDK.enterGame(roleId, roleName, roleLevel, serverId,
                        serverName, vipLevel, balance, others);
                // The role type is sent as an empty string here rather than taken from the
                // roleType field.
                SYVERIODataAgentUtils.roleLogin(uId, getAccoutName(), serverId,
                        serverName, roleId, roleName, "", roleLevel);
                SYVERIODataAgentUtils.accountLogin(uId, getAccoutName());

                // These steps run in sequence inside one try, so a failure in enterGame, either
                // login report or the ping leaves the share module uninitialised for this call.
                String host = parseObject.getString("serverHost");
                SYVERIODataAgentUtils.ping(host);
                // createInitParam receives serverId twice and uId twice, together with the
                // ProductConfig channel id; the string it returns goes to SYVERIOShareUtils.init
                // along with the configured Xg app id and key.
                String jsonParam = SYVERIOShareUtils.createInitParam(getChannelID(), serverId,
                        serverId, uId, uId, roleId, roleName);
                SYVERIOShareUtils.init(activity, getXgAppId(), getXgAppKey(), jsonParam);
            } catch (Throwable t) {
                t.printStackTrace();
                SYVERIOLog.logE(t.getMessage(), t);
            }
        }
        SYVERIOLog.logI("onEnterGame end.");
    }

    public void update(final Activity activity, String custInfo) {
        SYVERIOLog.logI("update:" + custInfo);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // custInfo is only logged; the update runs on the UI thread without an
                    // activity refresh.
                    gameSDK.update();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("update end.");
    }

    public String getChannelID() {
        // Read from ProductConfig rather than from gameSDK, unlike getAppId and getAppKey.
        return ProductConfig.getChannelId();
    }

    public String getUserInfo(Activity activity) {
        SYVERIOLog.logI("getUserInfo");
        SYVERIOLog.logI("getUserInfo end.");
        // Both log lines print before gameSDK.getUserInfo() runs on the caller's thread, and
        // nothing is caught, so an SDK failure propagates to the caller.
        return gameSDK.getUserInfo();
    }

    public boolean isSupportUserCenter(Activity activity) {
        SYVERIOLog.logI("isSupportUserCenter");
        // A direct, uncaught call on the caller's thread, the same as getUserInfo.
        return gameSDK.isSupportUserCenter();
    }

    public void setAutoRotation(final Activity activity, String param) {
        SYVERIOLog.logI("setAutoRotation");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted on the UI thread with no arguments and no activity refresh.
                    gameSDK.setAutoRotation();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }

        });
        SYVERIOLog.logI("setAutoRotation end.");
    }

    public void setMessageObjName(String messageObjName) {
        SYVERIOLog.logI("setMessageObjName:" + messageObjName);
        try {
            // Runs on the caller's thread; errors are logged, not thrown.
            Callback.setMessageObjName(messageObjName);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("setMessageObjName end.");
    }

    public void openUserCenter(Activity activity) {
        SYVERIOLog.logI("openUserCenter");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Posted on the UI thread without refreshing the activity first.
                    gameSDK.openUserCenter();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);

                }
            }
        });
        SYVERIOLog.logI("openUserCenter end");
    }

    public void onCreate(Activity activity) {
        SYVERIOLog.logI("onCreate start");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Posted on the UI thread; any error is only logged.
                    gameSDK.onCreate();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("onCreate end.");
    }

    public void onStop(Activity activity) {
        SYVERIOLog.logI("onStop start");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The game stops before sharing does, so a throw from gameSDK.onStop skips
                    // SYVERIOShareUtils.onStop.
                    gameSDK.onStop();
                    SYVERIOShareUtils.onStop();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);

                }
            }
        });
        SYVERIOLog.logI("onStop end.");
    }

    public void onStart(final Activity activity, final String channelId,
                        final String other) {
        // Convenience form that passes appId, appKey and deviceID as null. appId and appKey then
        // fall back to the ProductConfig values whenever Util.strIsEmpty reports null as empty,
        // and deviceID reaches deviceConnect as null.
        onStart(activity, null, null, channelId, null, other);
    }

    public void onStart(final Activity activity, final String appId,
                        final String appKey, final String channelID,
                        final String deviceID, final String other) {
        SYVERIOLog.logI("onStart");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each argument that Util.strIsEmpty reports empty is replaced by its
                    // configured value: appId by getXgAppId(), appKey by getXgAppKey() and
                    // channelID by getChannelID(); deviceID and other pass through unchanged.
                    String tAppId, tAppKey, tChannelID;
                    tAppId = appId;
                    if (Util.strIsEmpty(appId))
                        tAppId = getXgAppId();
                    tAppKey = appKey;
                    if (Util.strIsEmpty(appKey))
                        tAppKey = getXgAppKey();
                    tChannelID = channelID;
                    if (Util.strIsEmpty(channelID))
                        tChannelID = getChannelID();
                    // gameSDK.onStart runs first; if it throws, neither deviceConnect nor
                    // SYVERIOShareUtils.onRestart runs.
                    gameSDK.onStart();
                    SYVERIODataAgentUtils.deviceConnect(tAppId, tAppKey,
                            tChannelID, deviceID, other);
                    SYVERIOShareUtils.onRestart();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }

        });
        SYVERIOLog.logI("onStart end");
    }

    public void onDestroy(Activity activity) {
        SYVERIOLog.logI("onDestroy");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Teardown goes game, then share, then push; a throw in an earlier step leaves
                    // the later modules untouched.
                    gameSDK.onDestroy();
                    SYVERIOShareUtils.onDestroy();
                    SYVERIOPush.onDestory();
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });

        SYVERIOLog.logI("onDestroy end.");
    }

    public void onEvent(String eventId, String eventContent) {
        SYVERIOLog.logD("onEvent");
        try {
            // Synchronous; the game SDK sees the event before the data agent does, and a throw
            // from gameSDK.onEvent keeps the event from the data agent.
            gameSDK.onEvent(eventId, eventContent);
            SYVERIODataAgentUtils.customEvent(eventId, eventContent);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logD("onEvent end.");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SYVERIOLog.logI("onActivityResult");
        try {
            // The game SDK and then the share module receive the same result, on the caller's
            // thread; a throw from the first skips the second.
            gameSDK.onActivityResult(requestCode, resultCode, intent);
            SYVERIOShareUtils.onActivityResult(requestCode, resultCode, intent);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logI("onActivityResult end.");
    }

    public void checkUpdate(Activity activity, String version) {
        SYVERIOLog.logD("checkUpdate start");
        try {
            // Refreshes every module's activity on the caller's thread before passing version to
            // SYVERIOUpdate.xgUpdate.
            setActivity(activity);
            SYVERIOUpdate.xgUpdate(version);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logD("checkUpdate end");
    }

    public void registerPush(Activity activity) {
        SYVERIOLog.logD("registerPush start");
        try {
            // The same registration that init performs after a successful start, but here no init
            // check is made.
            setActivity(activity);
            SYVERIOPush.register();
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        SYVERIOLog.logD("registerPush end");
    }

    /**
     * 没有requestCode时使用，requestCode按0处理
     */
    @Deprecated
    public void onActivityResult(int resultCode, Intent intent) {
        onActivityResult(0, resultCode, intent);
    }

    /**
     * 刷新渠道sdk及各模块持有的activity
     */
    public void setActivity(Activity activity) {
        // Every module receives the new activity in this order, except push, which gets the
        // application context. If one step throws, the modules after it keep their previous
        // activity.
        try {
            gameSDK.setActivity(activity);
            SYVERIODataAgentUtils.setActivity(activity);
            SYVERIOUpdate.setActivity(activity);
            SYVERIOPush.setContext(activity.getApplicationContext());
            SYVERIOShareUtils.setActivity(activity);
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
    }

    public String getAppKey() {
        // getAppKey and getAppId come from gameSDK, while getXgAppKey and getXgAppId read
        // ProductConfig; onStart and onEnterGame use the Xg pair.
        return gameSDK.getKey();
    }

    public String getAppId() {
        return gameSDK.getAppId();
    }

    public String getXgAppKey() {
        return ProductConfig.getXgAppKey();
    }

    public String getXgAppId() {
        return ProductConfig.getXgAppId();
    }

    private String getAccoutName() {
        // Returns the stored uId, so every caller of it passes the same value twice.
        return uId;
    }


    public void openShare(final String mediaObject) {
        SYVERIOLog.logI("openShare");
        // Uses the activity last given to SYVERIOShareUtils instead of a parameter, so setActivity
        // must already have succeeded, for example through a constructor, before sharing works.
        SYVERIOShareUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SYVERIOShareUtils.openShare(mediaObject);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("openShare end");
    }

    public void directShare(final int platform, final String mediaObject) {
        SYVERIOLog.logI("directShare");
        // platform is passed through unchanged to SYVERIOShareUtils.directShare on that same
        // stored activity's UI thread.
        SYVERIOShareUtils.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SYVERIOShareUtils.directShare(platform, mediaObject);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SYVERIOLog.logE(t.getMessage(), t);
                }
            }
        });
        SYVERIOLog.logI("directShare end");
    }

    /**
     * Static and synchronous, so it needs neither an instance nor gameSDK. It returns "noVerify"
     * when type matches neither value, when parsing fails or when a service throws; for example
     * {"type":"VERIFYPAY","orderId":"42"} matches case-insensitively and returns
     * PayService.verifyPay("42").
     */
    public static String verify(Activity activity, String custInfo) {
        SYVERIOLog.logI("verify:{0}", custInfo);
        String ret = "noVerify";
        try {
            JSONObject parseObject = JSON.parseObject(custInfo);
            String type = parseObject.getString("type");
            if ("verifySession".equalsIgnoreCase(type)) {
                String authInfo = parseObject.getString("authInfo");
                ret = AuthService.verifySession(activity, authInfo);
            } else if ("verifyPay".equalsIgnoreCase(type)) {
                String orderId = parseObject.getString("orderId");
                ret = PayService.verifyPay(orderId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SYVERIOLog.logE(t.getMessage(), t);
        }
        return ret;
    }
}
