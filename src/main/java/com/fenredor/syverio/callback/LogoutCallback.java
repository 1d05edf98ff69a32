/*
 * Turns a platform result into the game's logout callbacks: only code -104 counts as success, and
 * every other code reports failure.
 */
package com.fenredor.syverio.callback;

import com.alibaba.fastjson.JSON;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class LogoutCallback implements OnLoginProcessListener {

    @Override
    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        // The account info is only logged and never inspected.
        SYVERIOLog.logD("logout callback,code:" + code + ",accountinfo:" + JSON.toJSONString(accountInfo));
        switch (code) {
            case -104:
                Callback.doLogoutSuccessCallback("登出成功");
                break;
            default:
                Callback.doLogoutFailCallback("登出失败");
                break;

        }

    }
}
