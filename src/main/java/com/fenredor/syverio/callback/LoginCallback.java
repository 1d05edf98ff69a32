/*
 * Maps the MiCommplatform login result code to the game's login callbacks. On success it builds
 * auth info from the account's uid, session and nickname through AuthService and hands that string
 * to the game.
 */
package com.fenredor.syverio.callback;

import com.alibaba.fastjson.JSON;
import com.fenredor.powerking.sdkclient.AuthService;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class LoginCallback implements OnLoginProcessListener {

    @Override
    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        // The credentials and channel id are read from ProductConfig on every call, through the
        // same getters PayCallback uses for its order calls.
        String syverioAppId =
                ProductConfig.getXgAppId();
        String syverioAppKey =
                ProductConfig.getXgAppKey();
        String channelId = ProductConfig.getChannelId();

        SYVERIOLog.logD("login callback,code:" + code + ",accountinfo:" + JSON.toJSONString(accountInfo));
        switch (code) {
            case 0:
                // success
                long uid = accountInfo.getUid();
                String session = accountInfo.getSessionId();
                String uname = accountInfo.getNikename();
                try {
                    // The long uid is passed as its decimal string, so 12345 becomes "12345"; the
                    // returned auth string is what the game gets in the success callback.
                    String authInfo = AuthService.genAuthInfo(syverioAppId, syverioAppKey,
                            channelId, session,
                            String.valueOf(uid), uname);
                    SYVERIOLog.logD("generate authinfo:" + authInfo);
                    Callback.doLoginSuccessCallback(authInfo);
                } catch (Exception e) {
                    // When building the auth info fails, the game gets a login failure.
                    SYVERIOLog.logE("login success, exception is :" + e.getMessage(), e);
                    Callback.doLoginFailCallback("登录失败:" + e.getMessage());
                }
                break;

            // -12 reports a cancel and -18006 an in-progress login, so neither reaches the failure
            // branch.
            case -12:
                Callback.doLoginCancelCallback("登录取消");
                break;
            case -18006: // 处理中
                Callback.doLoginonProcessCallback("登录中...");
                break;
            // Any other code counts as failure. accountInfo may be null here, so the log falls
            // back to an empty string, and the callback carries the raw code.
            default:
                // failed
                String account = "";
                if (accountInfo != null) {
                    account = JSON.toJSONString(accountInfo);
                }
                SYVERIOLog.logE("login error,code:" + code + ",accountinfo:" + account);
                Callback.doLoginFailCallback("登录失败,错误码:" + String.valueOf(code));
                break;
        }
    }

}
