/*
 * Drives the static SYVERIO bridge the way game scripts call it, and reads results from
 * UnityPlayer.messages. Each message is a target object, a method and a JSON payload. Before every
 * test, setUp starts the server, builds a UnityPlayerActivity, binds the bridge, installs
 * CallbackUnity3DImpl again and inits the SDK. Payments are checked in three places: the
 * order-create request the server received, the MiBuyInfo that MiCommplatform recorded, and the
 * recharge result. Login and pay outcomes are set beforehand through MiCommplatform's next-result
 * setters.
 */
package com.syverio.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackUnity3DImpl;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** The Unity game's static bridge: SYVERIO.* as the game's scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class SYVERIOTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SYVERIO.setActivity();
        // SYVERIO's static block installs this once; other test classes may have replaced it since.
        Callback.setCallBack(new CallbackUnity3DImpl());
        // Every test starts with the SDK already initialized; the first test clears the messages
        // and inits again to see the result.
        SYVERIO.SYVERIOInitSDK("");
    }

    /** The newest result of the type sent to GameController, with "data" parsed. */
    static JSONObject result(String callbackType) {
        // Runs queued main-looper work so posted callbacks are in the messages list before the
        // scan.
        shadowOf(Looper.getMainLooper()).idle();
        // Holding the list's lock for the whole backwards scan keeps the indices valid while the
        // scan runs.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                JSONObject json = JSON.parseObject(m[2]);
                if ("GameController".equals(m[0]) && "SyverioCallback".equals(m[1])
                        && callbackType.equals(json.getString("callbackType"))) {
                    // "data" is itself a JSON string in the payload; parsing it lets code() read
                    // retCode.
                    json.put("data", JSON.parseObject(json.getString("data")));
                    return json;
                }
            }
        }
        return null;
    }

    static String code(JSONObject result) {
        return result.getJSONObject("data").getString("retCode");
    }

    /** Pays through the bridge; true when the order reached the SDK server. */
    static boolean pay(String uid, String price, String amount) {
        SYVERIO.SYVERIOPay("{\"uid\":\"" + uid + "\",\"productId\":\"gem60\",\"productName\":\"60 gems\","
                + "\"price\":\"" + price + "\",\"amount\":\"" + amount + "\",\"serverId\":\"s1\",\"roleId\":\"r1\","
                + "\"roleName\":\"hero\",\"ext\":\"cp-ext\"}");
        // Success means the server received /sdk/order/create with this uid. The unique uid keeps
        // orders from other tests out of the match.
        return StandInServer.received("/sdk/order/create").stream().anyMatch(r -> uid.equals(r.params.get("uid")));
    }

    static MiBuyInfo lastPayment() {
        return MiCommplatform.payments.get(MiCommplatform.payments.size() - 1);
    }

    @Test
    public void initLoginRolePayCancelled() {
        // Clearing first means the init result found next comes from this call, not from setUp.
        UnityPlayer.messages.clear();
        SYVERIO.SYVERIOInitSDK("");
        assertEquals("YES", result("SyverioInitResult").getString("successFlag"));

        SYVERIO.SYVERIOLogin("{\"serverId\":\"s1\"}");
        JSONObject login = result("SyverioLoginResult");
        assertEquals("0", code(login));
        JSONObject authInfo = JSON.parseObject(login.getJSONObject("data").getString("retMsg"));
        // The login result's uid and session are passed on in retMsg; appKey is not.
        assertEquals(String.valueOf(MiCommplatform.STANDIN_UID), authInfo.getString("uid"));
        assertNotNull(authInfo.getString("session"));
        assertNull(authInfo.getString("appKey"));

        // These levels are meant to reach the payment's extra info, where "lv" is checked below.
        SYVERIO.SYVERIOCreateRole("{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"1\",\"vipLevel\":\"0\"}");
        String uid = "unity-" + System.nanoTime();
        assertTrue("order created on the SDK server", pay(uid, "6", "1"));
        MiBuyInfo buy = lastPayment();
        // Price "6" with amount "1" becomes a payment amount of 6, and the uid is passed as the CP
        // user info.
        assertEquals(6, buy.getAmount());
        assertEquals(uid, buy.getCpUserInfo());
        assertEquals("1", buy.getExtraInfo().getString("lv"));
        // the billing stand-in answers unpaid: the order is cancelled, then the cancel result arrives
        JSONObject payResult = result("SyverioRechargeResult");
        // Retcode "1" comes back, the server marks the order cancelled, and exactly one cancel
        // request names it.
        assertEquals("1", code(payResult));
        assertEquals("cancelled", StandInServer.orders.get(buy.getCpOrderId()));
        assertEquals(1, StandInServer.received("/sdk/order/cancel").stream()
                .filter(r -> buy.getCpOrderId().equals(r.params.get("orderId"))).count());
    }

    @Test
    public void payBranches() {
        // enterGame's levels replace createRole's; price "0" buys by product code and count
        SYVERIO.SYVERIOEnterGame("{\"roleId\":\"r1\",\"roleLevel\":\"12\",\"vipLevel\":\"3\"}");
        // The next payment is set to succeed, which must give retCode "0" and a "paid" order.
        MiCommplatform.setNextPayResult(0);
        // A price of "0" makes the bridge pay by product code, with the amount used as the count
        // (2 here).
        pay("coin-" + System.nanoTime(), "0", "2");
        MiBuyInfo buy = lastPayment();
        assertEquals("gem60", buy.getProductCode());
        assertEquals(2, buy.getCount());
        assertEquals("12", buy.getExtraInfo().getString("lv"));
        assertEquals("3", buy.getExtraInfo().getString("vip"));
        assertEquals("0", code(result("SyverioRechargeResult")));
        assertEquals("paid", StandInServer.orders.get(buy.getCpOrderId()));

        // "6.00" is not a whole amount: pay-fail result, billing never reached
        int payments = MiCommplatform.payments.size();
        UnityPlayer.messages.clear();
        // pay returns true because the order was still created on the server; only billing is
        // skipped, so the payments count stays the same.
        assertTrue(pay("decimal-" + System.nanoTime(), "6.00", "1"));
        assertEquals("2", code(result("SyverioRechargeResult")));
        assertEquals(payments, MiCommplatform.payments.size());

        try {
            SYVERIO.SYVERIOPay("");
            fail("empty pay info must throw");
        } catch (RuntimeException expected) {
            assertEquals("pay info can not null.", expected.getMessage());
        }
    }

    @Test
    public void loginFailureCodes() {
        // Each pair holds a login result fed to MiCommplatform and the retCode expected for it:
        // -12 gives 2, -18006 gives 3, and -102 gives 1.
        int[][] codes = {{-12, 2}, {-18006, 3}, {-102, 1}};
        for (int[] c : codes) {
            UnityPlayer.messages.clear();
            MiCommplatform.setNextLoginResult(c[0], null);
            SYVERIO.SYVERIOLogin("");
            JSONObject login = result("SyverioLoginResult");
            assertEquals("NO", login.getString("successFlag"));
            assertEquals(String.valueOf(c[1]), code(login));
        }
        // The messages are cleared on each pass, so this result is the one from -102, whose retMsg
        // carries the code.
        assertTrue(result("SyverioLoginResult").getJSONObject("data").getString("retMsg").contains("-102"));
    }

    @Test
    public void logoutExitSwitchOrientationChannel() {
        UnityPlayer.messages.clear();
        SYVERIO.SYVERIOLogout("");
        assertEquals("0", code(result("SyverioLogoutResult")));
        SYVERIO.SYVERIOExit();
        assertEquals("0", code(result("SyverioExitResult")));

        // switching logs out, whether the info is JSON or a bare server id
        for (String info : new String[]{"{\"serverId\":\"s2\"}", "s3"}) {
            UnityPlayer.messages.clear();
            SYVERIO.SYVERIOSwitchAccount(info);
            assertEquals("0", code(result("SyverioLogoutResult")));
        }

        // "0" selects vertical and "1" horizontal.
        SYVERIO.SYVERIOSetOrientation("0");
        assertEquals(ScreenOrientation.vertical, MiCommplatform.getInstance().getOrientation());
        SYVERIO.SYVERIOSetOrientation("1");
        assertEquals(ScreenOrientation.horizontal, MiCommplatform.getInstance().getOrientation());

        assertEquals("mi", SYVERIO.SYVERIOGetChannelID());
        // The support query gives an empty string for this function name.
        assertEquals("", SYVERIO.XGSDKisFunctionSurpport("SYVERIOIsSupportUserCenter"));
    }
}
