/*
 * Adapts the game-facing GameSDK operations to the MiCommplatform SDK. initSDK registers the app
 * id, key and landscape orientation. login and pay hand off to MiCommplatform with LoginCallback
 * and PayCallback, and results reach the game through the static Callback methods. pay first
 * creates an order through PayService and opens the platform payment only when an order id comes
 * back. roleLevel and vipLevel are written by createRole and enterGame and read by pay, and most
 * lifecycle and toolbar methods only log.
 */
package com.fenredor.syverio;

import android.content.Intent;
import android.os.Bundle;

import com.fenredor.powerking.sdkclient.PayService;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.syverio.callback.LoginCallback;
import com.fenredor.syverio.callback.PayCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.text.MessageFormat;

public class SYVERIOImpl extends GameSDK {

    /**
     * Last role level passed to createRole or enterGame; pay sends it under the key "lv", and it
     * stays null until one of those runs.
     */
    public String roleLevel = null;
    /**
     * Last VIP level from createRole or enterGame; pay sends it under "vip", and it is null before
     * either is called.
     */
    public String vipLevel = null;

    @Override
    public void initSDK(String custInfo) {
        // The init success callback fires as soon as Init returns; any exception from the config
        // lookup or from Init yields the init fail callback with the exception message instead.
        try {
            MiAppInfo appInfo = new MiAppInfo();
            String appId = SdkConfig.getAppId();
            String appKey = SdkConfig.getAppKey();
            SYVERIOLog.logD("init appid:" + appId);
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            appInfo.setOrientation(ScreenOrientation.horizontal);
            // Uses the activity inherited from GameSDK, since it is not declared in this class.
            MiCommplatform.Init(activity, appInfo);
            Callback.doInitSuccessCallback("SDK初始化成功");

        } catch (Exception e) {
            SYVERIOLog.logE(e.getMessage(), e);
            Callback.doInitFailCallback("SDK初始化失败:" + e.getMessage());
        }
    }

    @Override
    public void login(String serverId) {
        // The outcome arrives asynchronously in LoginCallback, which turns the platform result
        // code into the game's login success, cancel, in-progress or fail callback.
        MiCommplatform.getInstance().miLogin(activity, new LoginCallback());
    }

    @Override
    public void createToolBar(int place) {
        SYVERIOLog.logD("createToolBar calling...,place:" + place);
        SYVERIOLog.logD("createFloatButton finish...");
    }

    @Override
    public void showToolBar(int place) {
        SYVERIOLog.logD("createToolBar calling...,place:" + place);

        SYVERIOLog.logD("createFloatButton finish...");
    }

    @Override
    public void hideToolBar(int place) {
        SYVERIOLog.logD("hideToolBar calling...,place:" + place);
        SYVERIOLog.logD("hideToolBar finish...");
    }

    @Override
    public void destroyToolBar() {
        SYVERIOLog.logD("destroyToolBar calling...");
        SYVERIOLog.logD("destroyToolBar finish...");
    }

    @Override
    public void createRole(String roleId, String roleName, String roleLevel, String serverId, String serverName,
            String vipLevel, String balance, String ext) {
        SYVERIOLog.logD("createRole calling...,roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel
                + ",serverId:" + serverId + ",serverName:" + serverName + ",vipLevel:" + vipLevel + ",balance:"
                + balance + ",ext:" + ext);

        // Stored so that a later pay call can put the role and VIP level into the payment extras.
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
    }

    @Override
    public void switchAccount(String serverId) {
        SYVERIOLog.logD("switchaccout calling...,serverId:" + serverId);
        // Switching account only reports a logout to the game through logout(); no platform call
        // is made here.
        logout();
        SYVERIOLog.logD("switchaccout finish...");
    }

    @Override
    public void setOrientation(int orientation) {
        SYVERIOLog.logI("setOrientation calling...,orientation:" + orientation);
        // Every value but ORIENTATION_PORTRAIT, including negative ones, selects landscape.
        if(orientation==ORIENTATION_PORTRAIT){
            MiCommplatform.getInstance().update_screen_orientation(ScreenOrientation.vertical);
        }else{
            MiCommplatform.getInstance().update_screen_orientation(ScreenOrientation.horizontal);
        }
        SYVERIOLog.logD("setOrientation finish...");
    }

    @Override
    public void newIntent() {
        SYVERIOLog.logD("newIntent calling...");
        SYVERIOLog.logD("newIntent finish...");
    }

    @Override
    public void pay(String accountID, String productId, String productName, String productDec, String price,
            String amount, String currencyName, String serverId, String serverName, String roleId, String roleName,
            String balance, String ext) {
        String inputMsg = MessageFormat
                .format("pay calling...,uid:{0},productId:{1},productName:{2},productDec:{3},price:{4},amount:{5},priceTitle:{6},serverId:{7},serverName:{8},roleId:{9},roleName:{10},ext:{11}",
                        accountID, productId, productName, productDec, price, amount, currencyName, serverId,
                        serverName, roleId, roleName, ext);
        SYVERIOLog.logD(inputMsg);
        try {
            // Creates the server-side order with the ProductConfig credentials. A null or empty id
            // means no order exists, so the game gets a pay fail callback and the payment screen
            // is not opened.
            String orderId = PayService.createOrderInThread(ProductConfig.getXgAppId(), ProductConfig.getXgAppKey(),
                    ProductConfig.getChannelId(), accountID, productId, productName, productDec, amount, price,
                    serverId, roleId, roleName, currencyName, ext);

            if (orderId != null && !"".equals(orderId)) {
                MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setCpUserInfo(accountID);
                miBuyInfo.setCpOrderId(orderId);
                // Extra role data sent with the purchase; "vip" and "lv" come from the fields set
                // by createRole or enterGame, so they may be null.
                Bundle mBundle = new Bundle();
                mBundle.putString("balance", balance);
                mBundle.putString("vip", vipLevel);
                mBundle.putString("lv", roleLevel);
                mBundle.putString("roleName", roleName);
                mBundle.putString("roleId", roleId);
                mBundle.putString("serverName", serverName);
                miBuyInfo.setExtraInfo(mBundle);
                // A null, empty or "0" price selects the product-code purchase with amount as the
                // count: price "0" and amount "3" set productCode to productId and count to 3. Any
                // other price, such as "6", is sent as amount 6. Integer.valueOf throws
                // NumberFormatException on non-numeric text, and the catch below turns that into a
                // pay fail callback.
                if (price == null || "".equals(price) || "0".equals(price)) {
                    // 代币购买
                    miBuyInfo.setProductCode(productId);
                    miBuyInfo.setCount(Integer.valueOf(amount));
                } else {
                    // rmb购买
                    miBuyInfo.setAmount(Integer.valueOf(price));
                }
                // PayCallback keeps the order id so it can update or cancel this order once the
                // platform reports the result.
                MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new PayCallback(orderId));
            } else {
                SYVERIOLog.logE("创建订单失败,uid:" + accountID + ",price:" + price + ",ext:" + ext);
                Callback.doPayFailCallback("创建订单失败");
            }
        } catch (Exception e) {
            SYVERIOLog.logE("pay error is:" + e.getMessage(), e);
            Callback.doPayFailCallback(e.getMessage());
        }

    }

    @Override
    public void logout() {
        SYVERIOLog.logI("logout calling...");
        // Logout only notifies the game of success; the fail callback runs only if that
        // notification itself throws.
        try {
            // 通知
            Callback.doLogoutSuccessCallback("登出成功");
        } catch (Exception e) {
            e.printStackTrace();
            SYVERIOLog.logE("logout error is:" + e.getMessage(), e);
            Callback.doLogoutFailCallback("退出登录失败");
        }
        SYVERIOLog.logD("logout finish...");
    }

    @Override
    public void exit() {
        // Exit makes no platform call and reports success to the game unless the callback throws.
        SYVERIOLog.logI("exitSDK calling...");
        // 发起通知
        Callback.doExitSuccessCallback("成功退出SDK");

        SYVERIOLog.logD("exitSDK finish...");
    }

    @Override
    public void pauseGame() {
        SYVERIOLog.logI("pauseGame calling...");
        SYVERIOLog.logD("pauseGame finish...");
    }

    @Override
    public void resumeGame() {
        SYVERIOLog.logI("resumeGame calling...");
        SYVERIOLog.logD("resumeGame finish...");
    }

    @Override
    public void enterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName,
            String vipLevel, String balance, String ext) {
        String inputMsg = MessageFormat
                .format("enterGame calling...,roleId:{0},roleName:{1},roleLevel:{2},serverId:{3},serverName:{4},ext:{5}",
                        roleId, roleName, roleLevel, serverId, serverName, ext);
        SYVERIOLog.logI(inputMsg);
        // Overwrites the values stored by createRole, so pay uses whichever of the two calls ran
        // last.
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        SYVERIOLog.logD("enterGame finish...");
    }

    @Override
    public void update() {
        SYVERIOLog.logD("update calling...");
        SYVERIOLog.logD("update finish...");
    }

    @Override
    public String getAppId() {
        return SdkConfig.getAppId();
    }

    @Override
    public String getKey() {
        return SdkConfig.getAppKey();
    }

    @Override
    public String getChannelID() {
        // Read from ProductConfig, the same source that LoginCallback and PayCallback use for
        // their service calls.
        String channelId = ProductConfig.getChannelId();
        SYVERIOLog.logI("getChannelID calling,id:" + channelId);
        return channelId;
    }

    @Override
    public String getUserInfo() {
        SYVERIOLog.logI("getUserInfo calling...");
        // Returns null; this class keeps no user info.
        return null;
    }

    @Override
    public boolean isSupportUserCenter() {
        // Reports no user center, consistent with openUserCenter, which only logs.
        return false;
    }

    @Override
    public void openUserCenter() {
        SYVERIOLog.logI("openUserCenter calling...");
        SYVERIOLog.logD("openUserCenter finish...");
    }

    @Override
    public void onCreate() {

        SYVERIOLog.logI("onCreate calling...");
        SYVERIOLog.logD("onCreate finish...");

    }

    @Override
    public void onStop() {
        SYVERIOLog.logI("onStop calling...");
        SYVERIOLog.logD("onStop finish...");
    }

    @Override
    public void onStart() {
        SYVERIOLog.logI("onStart calling...");
        SYVERIOLog.logD("onStart finish...");
    }

    @Override
    public void onDestroy() {
        SYVERIOLog.logI("onDestroy calling...");
        SYVERIOLog.logD("onDestroy finish...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SYVERIOLog.logI("onDestroy calling...");
        SYVERIOLog.logD("onDestroy finish...");
    }

    @Override
    public void setAutoRotation() {

    }

}
