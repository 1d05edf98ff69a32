/*
 * Stand-in for the Xiaomi game center SDK (sign-in and billing): com.xiaomi.gamecenter.sdk.MiCommplatform.
 * Init keeps the app info and makes the instance that getInstance returns (null before Init).
 * miLogin answers success (code 0) with a stand-in account and a fresh session, and miUniPay answers
 * unpaid (cancelled, -18004), unless a caller has set the next answer (setNextLoginResult,
 * setNextPayResult: each applies to the next call only). As with the real SDK, whose pages the
 * player goes through first, the answer comes later on the main thread. Every purchase that
 * reaches billing is kept in `payments`.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    public static final int PAY_CANCEL = -18004;
    public static final long STANDIN_UID = 100000001L;
    public static final String STANDIN_NAME = "standin_player";

    /** Every purchase that reached billing, in order. */
    public static final List<MiBuyInfo> payments = Collections.synchronizedList(new ArrayList<MiBuyInfo>());

    private static MiCommplatform instance;
    private static Integer nextLoginCode;
    private static MiAccountInfo nextLoginAccount;
    private static Integer nextPayCode;

    private final MiAppInfo appInfo;
    private volatile ScreenOrientation orientation;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
        this.orientation = appInfo.getOrientation();
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        Log.i(TAG, "Init appId=" + appInfo.getAppId() + " orientation=" + appInfo.getOrientation());
        instance = new MiCommplatform(appInfo);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** The code and account the next miLogin answers with (account may be null). */
    public static synchronized void setNextLoginResult(int code, MiAccountInfo account) {
        nextLoginCode = code;
        nextLoginAccount = account;
    }

    /** The code the next miUniPay answers with. */
    public static synchronized void setNextPayResult(int code) {
        nextPayCode = code;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public void update_screen_orientation(ScreenOrientation orientation) {
        Log.i(TAG, "orientation " + orientation);
        this.orientation = orientation;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        final MiAccountInfo account;
        synchronized (MiCommplatform.class) {
            if (nextLoginCode != null) {
                code = nextLoginCode;
                account = nextLoginAccount;
                nextLoginCode = null;
                nextLoginAccount = null;
            } else {
                code = 0;
                account = new MiAccountInfo(STANDIN_UID, UUID.randomUUID().toString(), STANDIN_NAME);
            }
        }
        Log.i(TAG, "miLogin answers " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code;
        synchronized (MiCommplatform.class) {
            code = nextPayCode != null ? nextPayCode : PAY_CANCEL;
            nextPayCode = null;
        }
        payments.add(buyInfo);
        Log.i(TAG, "miUniPay order " + buyInfo.getCpOrderId() + " amount " + buyInfo.getAmount()
                + " product " + buyInfo.getProductCode() + "x" + buyInfo.getCount() + " answers " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }
}
