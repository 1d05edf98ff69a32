/*
 * Drives SYVERIOAndroidImpl through init, login, verify, pay and exit under Robolectric, with
 * StandInServer started before each test. Every JSON string the Listener receives is parsed and
 * kept. result() first runs the main looper's queued work, then returns the newest kept result of
 * the requested callbackType. verify is static: it answers with a JSON string from the SDK server,
 * or with "noVerify".
 */
package com.fenredor.syverio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.Util;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** A plain Android game: SYVERIOAndroidImpl with a Listener. */
@RunWith(RobolectricTestRunner.class)
public class SYVERIOAndroidImplTest {
    /**
     * Filled by the Listener built in setUp and read newest-first by result().
     */
    private final List<JSONObject> got = Collections.synchronizedList(new ArrayList<JSONObject>());
    private Activity activity;
    private SYVERIOAndroidImpl sdk;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The payload's "data" field arrives as a JSON string inside the JSON. Parsing it again
        // into an object lets code() read retCode with getJSONObject.
        sdk = new SYVERIOAndroidImpl(json -> {
            JSONObject result = JSON.parseObject(json);
            result.put("data", JSON.parseObject(result.getString("data")));
            got.add(result);
        }, activity);
    }

    /** The newest result of the type the Listener got. */
    private JSONObject result(String callbackType) {
        // Runs everything posted to the main looper, so results delivered there are already in got
        // when the scan starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Scanning backwards makes a later result of the same type win over earlier ones. The
        // method gives null when no result of that type came.
        for (int i = got.size() - 1; i >= 0; i--) {
            if (callbackType.equals(got.get(i).getString("callbackType"))) {
                return got.get(i);
            }
        }
        return null;
    }

    private static String code(JSONObject result) {
        return result.getJSONObject("data").getString("retCode");
    }

    @Test
    public void initLoginPayVerifyExit() {
        sdk.init(activity, "");
        assertEquals("YES", result("SyverioInitResult").getString("successFlag"));
        // A successful init result must also show in Util's init state.
        assertTrue(Util.checkInitState());

        sdk.login(activity, "");
        JSONObject login = result("SyverioLoginResult");
        assertEquals("0", code(login));
        // On success, retMsg carries the authInfo string that verifySession takes.
        String authInfo = login.getJSONObject("data").getString("retMsg");
        String answer = SYVERIOAndroidImpl.verify(activity,
                JSON.toJSONString(java.util.Map.of("type", "verifySession", "authInfo", authInfo)));
        assertEquals(0, JSON.parseObject(answer).getIntValue("code"));

        // The nanoTime suffix keeps the uid distinct from orders made by other tests or runs.
        String uid = "android-" + System.nanoTime();
        sdk.pay(activity, "{\"uId\":\"" + uid + "\",\"productId\":\"gem60\",\"price\":\"6\",\"amount\":\"1\"}");
        // Retcode "1" is expected, because billing does not complete this payment. The order id is
        // then read from the last MiBuyInfo that MiCommplatform recorded, so pay must have reached
        // billing.
        assertEquals("1", code(result("SyverioRechargeResult")));
        String orderId = MiCommplatform.payments.get(MiCommplatform.payments.size() - 1).getCpOrderId();
        answer = SYVERIOAndroidImpl.verify(activity, "{\"type\":\"verifyPay\",\"orderId\":\"" + orderId + "\"}");
        assertEquals("cancelled", JSON.parseObject(answer).getString("status"));

        sdk.onExitGame(activity, "");
        assertEquals("0", code(result("SyverioExitResult")));
    }

    @Test
    public void verifyAnswers() {
        // the SDK server's refusals come back as they are; unknown or missing types and bad JSON give "noVerify"
        assertEquals(1, JSON.parseObject(SYVERIOAndroidImpl.verify(activity,
                "{\"type\":\"verifySession\",\"authInfo\":\"{}\"}")).getIntValue("code"));
        // The order id here is one the server never created.
        assertEquals(1, JSON.parseObject(SYVERIOAndroidImpl.verify(activity,
                "{\"type\":\"verifyPay\",\"orderId\":\"no-such-order\"}")).getIntValue("code"));
        assertEquals("noVerify", SYVERIOAndroidImpl.verify(activity, "{\"type\":\"verifyRole\"}"));
        assertEquals("noVerify", SYVERIOAndroidImpl.verify(activity, "{}"));
        assertEquals("noVerify", SYVERIOAndroidImpl.verify(activity, "not json"));
    }
}
