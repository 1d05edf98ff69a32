/*
 * A static bridge that receives string arguments, many of them JSON, and forwards them to one
 * shared SYVERIOImpl instance, logging before and after most calls. Each forwarding method parses
 * its JSON with fastjson, pulls fields out by key and passes them to impl as separate strings in a
 * fixed order. A static initializer installs a CallbackUnity3DImpl on Callback when the class is
 * first initialized. Several entry points only log, return fixed values or have empty bodies, and
 * so never reach impl.
 */
package com.syverio.plugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackUnity3DImpl;
import com.fenredor.syverio.SYVERIOImpl;
import com.unity3d.player.UnityPlayer;
import com.syverio.plugin.listenses.Listener;

public class SYVERIO {
    public static final String TAG = "SYVERIO";
    /**
     * Created during class initialization and shared by every static method, so all calls act on
     * the same SYVERIOImpl object.
     */
    public static SYVERIOImpl impl = new SYVERIOImpl();

    static {
        // Runs once, before any static method body runs, so the callback is already set by the
        // first call into impl.
        Callback.setCallBack(new CallbackUnity3DImpl());
    }

    public static void setActivity() {
        // Reads UnityPlayer.currentActivity at the moment of the call, so impl gets whichever
        // activity Unity holds then, not one captured earlier.
        impl.setActivity(UnityPlayer.currentActivity);
    }

    public static void SYVERIOInitSDK(String initInfo) {
        SYVERIOLog.logI("SYVERIOInitSDK start...");
        impl.initSDK(initInfo);
        SYVERIOLog.logI("SYVERIOInitSDK end...");
    }

    public static void SYVERIOLogin(String info) {
        SYVERIOLog.logI("SYVERIOLogin start...");
        // A null or empty info leaves serverId as "", but a JSON object without the key makes
        // getString return null; so "" and "{}" reach impl.login differently.
        String serverId = "";
        if (info != null && info.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(info);
            serverId = jsonObject.getString("serverId");
        }
        impl.login(serverId);
        SYVERIOLog.logI("SYVERIOLogin");
    }

    /**
     * Maps the JSON fields to impl.pay arguments by position. Missing keys become null.
     */
    public static void SYVERIOPay(String info) {
        SYVERIOLog.logI("SYVERIOPay:" + info);
        if (info != null && info.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(info);
            String uid = jsonObject.getString("uid");
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");
            String productDec = jsonObject.getString("productDec");
            String price = jsonObject.getString("price");
            // Several JSON keys differ from the argument names: "amount" feeds buyNum, "balance"
            // feeds roleBalance and "ext" feeds callbackInfo.
            String buyNum = jsonObject.getString("amount");
            String currencyName = jsonObject.getString("currencyName");
            String serverId = jsonObject.getString("serverId");
            String serverName = jsonObject.getString("serverName");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleBalance = jsonObject.getString("balance");
            String callbackInfo = jsonObject.getString("ext");
            impl.pay(uid, productId, productName, productDec, price, buyNum, currencyName, serverId, serverName, roleId, roleName, roleBalance, callbackInfo);
            SYVERIOLog.logI("SYVERIOPay end...");
            return;
        }
        // Unlike login, an empty or null payload here is an error: it is logged and then thrown as
        // a RuntimeException.
        SYVERIOLog.logE("pay info can not null.");
        throw new RuntimeException("pay info can not null.");
    }

    public static void SYVERIOSetOrientation(String orientation) {
        SYVERIOLog.logI("SYVERIOSetOrientation");
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, so the
        // argument must be a decimal integer string such as "1".
        impl.setOrientation(Integer.valueOf(orientation));
        SYVERIOLog.logI("");
    }

    public static void SYVERIOCreateToolBar(String seat) {
        SYVERIOLog.logI("SYVERIOCreateToolBar:" + seat);
        // The same integer parsing applies here, so a non-numeric seat throws before impl is
        // reached.
        impl.createToolBar(Integer.valueOf(seat));
        SYVERIOLog.logI("");
    }

    public static void SYVERIOShowToolBar(String seat) {
        SYVERIOLog.logI("SYVERIOShowToolBar:" + seat);
        impl.showToolBar(Integer.valueOf(seat));
        SYVERIOLog.logI("");
    }

    public static void SYVERIOHideToolBar() {
        SYVERIOLog.logI("SYVERIOHideToolBar");
        // Takes no argument from the caller and always passes 0 to impl.hideToolBar.
        impl.hideToolBar(0);
        SYVERIOLog.logI("SYVERIOHideToolBar end");
    }

    public static void SYVERIODestroyToolBar() {
        SYVERIOLog.logI("SYVERIODestroyToolBar");
        impl.destroyToolBar();
        SYVERIOLog.logI("SYVERIODestroyToolBar end.");
    }

    public static void SYVERIOCreateRole(String custInfo) {
        SYVERIOLog.logI("SYVERIOCreateRole:" + custInfo);
        // There is no null or empty check here, unlike SYVERIOEnterGame, so the caller must supply
        // a JSON object.
        JSONObject jsonObject = JSON.parseObject(custInfo);
        String roleId = jsonObject.getString("roleId");
        String roleName = jsonObject.getString("roleName");
        String roleLevel = jsonObject.getString("roleLevel");
        String serverId = jsonObject.getString("serverId");
        String serverName = jsonObject.getString("serverName");
        String vipLevel = jsonObject.getString("vipLevel");
        String roleBalance = jsonObject.getString("balance");
        String callbackInfo = jsonObject.getString("ext");
        impl.createRole(roleId, roleName, roleLevel, serverId, serverName, vipLevel, roleBalance, callbackInfo);
        SYVERIOLog.logI("SYVERIOCreateRole end.");
    }

    public static void SYVERIOSwitchAccount(String info) {
        SYVERIOLog.logI("SYVERIOSwitchAccount");
        String serverId = "";
        if (info != null && info.length() > 0) {
            SYVERIOLog.logI("switch info:" + info);
            // Text that fails to parse as JSON is used whole as the server id, while valid JSON
            // without "serverId" yields null.
            try {
                JSONObject jsonObject = JSON.parseObject(info);
                serverId = jsonObject.getString("serverId");
            } catch (Exception e) {
                serverId = info;
            }
        }
        impl.switchAccount(serverId);
        SYVERIOLog.logI("SYVERIOSwitchAccount end.");
    }

    public static void SYVERIONewIntent() {
        SYVERIOLog.logI("SYVERIONewIntent");
        impl.newIntent();
        SYVERIOLog.logI("SYVERIONewIntent end.");
    }

    public static void SYVERIOLogout(String custInfo) {
        SYVERIOLog.logI("SYVERIOLogout");
        // custInfo is not read; logout is forwarded with no arguments.
        impl.logout();
        SYVERIOLog.logI("SYVERIOLogout end.");
    }

    public static void SYVERIOExit() {
        SYVERIOLog.logI("SYVERIOExit");
        impl.exit();
        SYVERIOLog.logI("SYVERIOExit");
    }

    public static void SYVERIOPauseGame() {
        SYVERIOLog.logI("SYVERIOPauseGame");
        impl.pauseGame();
        SYVERIOLog.logI("SYVERIOPauseGame");
    }

    public static void SYVERIOResumeGame() {
        SYVERIOLog.logI("SYVERIOResumeGame");
        impl.resumeGame();
        SYVERIOLog.logI("SYVERIOResumeGame");
    }

    public static void SYVERIOEnterGame(String info) {
        SYVERIOLog.logI("SYVERIOEnterGame");
        // With null or empty info impl.enterGame is skipped entirely and only the log lines run.
        if (info != null && info.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(info);
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleLevel = jsonObject.getString("roleLevel");
            String serverId = jsonObject.getString("serverId");
            String serverName = jsonObject.getString("serverName");
            String vipLevel = jsonObject.getString("vipLevel");
            String roleBalance = jsonObject.getString("balance");
            String callbackInfo = jsonObject.getString("ext");
            impl.enterGame(roleId, roleName, roleLevel, serverId, serverName, vipLevel, roleBalance, callbackInfo);
        }
        SYVERIOLog.logI("SYVERIOEnterGame end.");
    }

    /**
     * Only logs and never calls impl.
     */
    public static void SYVERIOUpdate() {
        SYVERIOLog.logI("SYVERIOUpdate");
        SYVERIOLog.logI("SYVERIOUpdate end.");
    }

    public static String SYVERIOGetChannelID() {
        SYVERIOLog.logI("SYVERIOGetChannelID");
        // Returns impl's value unchanged, with no closing log line.
        return impl.getChannelID();
    }

    public static void SYVERIOGetUserInfo() {
        SYVERIOLog.logI("SYVERIOGetUserInfo");
        impl.getUserInfo();
        SYVERIOLog.logI("SYVERIOGetUserInfo end.");
    }

    public static String SYVERIOIsSupportUserCenter() {
        SYVERIOLog.logI("SYVERIOIsSupportUserCenter");
        // Always returns an empty string, never "0" or "1".
        return "";
    }

    public static void SYVERIOSetAutoRotation(String str) {
        SYVERIOLog.logI("SYVERIOSetAutoRotation");
        SYVERIOLog.logI("SYVERIOSetAutoRotation end.");
    }

    public static void SYVERIOSetMessageObjName(String str) {
        SYVERIOLog.logI("SYVERIOSetMessageObjName");
        SYVERIOLog.logI("SYVERIOSetMessageObjName end.");
    }

    /**
     * Only "SYVERIOIsSupportUserCenter" is known, compared without case. "0" maps to "YES", "1" to
     * "NO", and any other value is passed through. Unknown names give an empty string.
     */
    public static String XGSDKisFunctionSurpport(String functionName) {
        SYVERIOLog.logI("XGSDKisFunctionSurpport");
        String retStr = "";
        if ("SYVERIOIsSupportUserCenter".equalsIgnoreCase(functionName)) {
            SYVERIOLog.logI("");
            // With SYVERIOIsSupportUserCenter returning "", neither comparison matches and the
            // else branch returns "", the same as for an unknown name.
            String isSurpport = SYVERIOIsSupportUserCenter();
            if ("0".equals(isSurpport)) {
                SYVERIOLog.logI("");
                retStr = "YES";
                SYVERIOLog.logI("");
            } else if ("1".equals(isSurpport)) {
                SYVERIOLog.logI("");
                retStr = "NO";
                SYVERIOLog.logI("");
            } else {
                retStr = isSurpport;
                SYVERIOLog.logI("");
            }
            SYVERIOLog.logI("");
        }
        SYVERIOLog.logI("XGSDKisFunctionSurpport end.");
        return retStr;
    }

    public static void SYVERIOOpenUserCenter() {
        SYVERIOLog.logI("SYVERIOOpenUserCenter");
        // The user center is opened through impl whatever SYVERIOIsSupportUserCenter reports; no
        // support check is made first.
        impl.openUserCenter();
        SYVERIOLog.logI("");
    }

    public static void SYVERIOOnCreate() {
        SYVERIOLog.logI("SYVERIOOnCreate");
        // The lifecycle methods here forward to impl without arguments and do not reference any
        // activity themselves.
        impl.onCreate();
        SYVERIOLog.logI("SYVERIOOnCreate");
    }

    public static void SYVERIOOnStop() {
        SYVERIOLog.logI("SYVERIOOnStop");
        impl.onStop();
        SYVERIOLog.logI("SYVERIOOnStop");
    }

    public static void SYVERIOOnStart() {
        SYVERIOLog.logI("SYVERIOOnStart");
        impl.onStart();
        SYVERIOLog.logI("SYVERIOOnStart");
    }

    public static void SYVERIOOnDestroy() {
        SYVERIOLog.logI("SYVERIOOnDestroy");
        impl.onDestroy();
        SYVERIOLog.logI("SYVERIOOnDestroy");
    }

    /**
     * The body is empty, so requestCode and data are discarded and impl never sees activity
     * results.
     */
    public static void SYVERIOOnActivityResult(int requestCode, Intent data) {
    }

    /**
     * Unlike setActivity, this takes an Activity but does not pass it to impl, so impl's activity
     * is only set through setActivity.
     */
    public static void SYVERIOSetActivity(Activity activity) {
    }

    /**
     * The body is empty, so the listener is neither stored nor registered anywhere.
     */
    public static void SYVERIOSetListener(String lType, Listener listener) {
    }
}
