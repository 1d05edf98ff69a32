package org.talvolin.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.shareclient.service.SyverioShareAndroidService;
import com.fenredor.syverio.share.SYVERIOShareUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The Unity game's instance bridge: SYVERIOUnity3dImpl, routed through Channel. */
@RunWith(RobolectricTestRunner.class)
public class SYVERIOUnity3dImplTest {
    private SYVERIOUnity3dImpl sdk;

    @Before
    public void setUp() throws Exception {
        // The verify and order assertions read this server's received() lists, so it must run
        // before any call that sends a request.
        StandInServer.start();
        // setup() runs onCreate, and the stub activity makes itself UnityPlayer.currentActivity
        // there, so the bridge has an activity to work with.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // a fresh bridge, as on the game's first call (it installs the Unity callback)
        SYVERIOUnity3dImpl.instance = null;
        sdk = SYVERIOUnity3dImpl.getInstance();
    }

    /** The newest result of the type sent to the Unity object, with "data" parsed. */
    static JSONObject result(String obj, String callbackType) {
        // The stub game center answers on the main thread through a posted Handler, so pending
        // tasks are run first or the newest result would not be in the list yet.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            // Scans from the end, so the newest message of the requested type wins over older
            // results of the same type.
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                JSONObject json = JSON.parseObject(m[2]);
                if (obj.equals(m[0]) && callbackType.equals(json.getString("callbackType"))) {
                    // "data" arrives as a JSON string inside the message and is replaced by the
                    // parsed object so that code() can read retCode from it. When no message
                    // matches, the method returns null, which the assertNull checks rely on.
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

    static StandInServer.Request order(String uid) {
        // Takes the first order request whose uid parameter matches; each test builds its uid from
        // nanoTime, so orders sent with other uids do not match.
        return StandInServer.received("/sdk/order/create").stream()
                .filter(r -> uid.equals(r.params.get("uid"))).findFirst().orElse(null);
    }

    @Test
    public void initLoginPayVerifyShareExit() {
        // Clears older messages so that a result left over from an earlier test cannot satisfy
        // these checks.
        UnityPlayer.messages.clear();
        sdk.init("");
        assertEquals("0", code(result("GameController", "SyverioInitResult")));
        // the Xiaomi game center got the ids from the settings file
        assertEquals("YOUR_APP_ID", MiCommplatform.getInstance().getAppInfo().getAppId());
        assertEquals("mi", sdk.getChannelId());

        sdk.login("");
        JSONObject login = result("GameController", "SyverioLoginResult");
        assertEquals("0", code(login));
        // retMsg of a successful login holds the auth info, which is passed back below in the
        // verifySession call.
        String authInfo = login.getJSONObject("data").getString("retMsg");

        String uid = "u3d-" + System.nanoTime();
        sdk.pay("{\"accountID\":\"" + uid + "\",\"productId\":\"gem60\",\"price\":\"6\",\"amount\":\"1\"}");
        assertNotNull(order(uid));
        // The stub billing answers cancelled (-18004) unless setNextPayResult was called, and the
        // bridge reports that as retCode "1".
        assertEquals("1", code(result("GameController", "SyverioRechargeResult")));

        // verify goes to the SDK server
        String orderId = "o-" + System.nanoTime();
        // The two verify types are spelled in different cases, and both are expected to reach
        // their server paths.
        sdk.verify(JSON.toJSONString(java.util.Map.of("type", "verifySession", "authInfo", authInfo)));
        sdk.verify("{\"type\":\"VERIFYPAY\",\"orderId\":\"" + orderId + "\"}");
        assertTrue(StandInServer.received("/sdk/session/verify").stream().anyMatch(r -> authInfo.equals(r.params.get("authInfo"))));
        assertTrue(StandInServer.received("/sdk/pay/verify").stream().anyMatch(r -> orderId.equals(r.params.get("orderId"))));

        // entering the game initialises the share component with the role
        sdk.onEnterGame(uid, "r9", "hero", "3", "s9", "server9", "");
        // The share component gets its init JSON only at onEnterGame, carrying the role and the
        // same channel id "mi" that getChannelId returned.
        assertTrue(SyverioShareAndroidService.calls.stream().anyMatch(
                c -> c.startsWith("init:") && c.contains("\"roleId\":\"r9\"") && c.contains("\"channelId\":\"mi\"")));
        sdk.openShare(SYVERIOShareUtils.createTextMedia("title", "text"));
        assertEquals("0", code(result("GameController", "SyverioShareResult")));
        // Clearing first means that, if directShare sent nothing, result() gives null instead of
        // the openShare result above.
        UnityPlayer.messages.clear();
        sdk.directShare(3, SYVERIOShareUtils.createImageMedia("http://127.0.0.1/a.png"));
        // The share stub reports the platform name followed by ":", so "QQ:" shows that the number
        // 3 arrived as the platform QQ.
        assertEquals("QQ:", result("GameController", "SyverioShareResult").getJSONObject("data").getString("retMsg"));

        sdk.logout("");
        assertEquals("0", code(result("GameController", "SyverioLogoutResult")));
        sdk.onExitGame("");
        assertEquals("0", code(result("GameController", "SyverioExitResult")));

        // results move to another Unity object
        sdk.setMessageObjName("SdkReceiver");
        // After setMessageObjName, the same exit result is addressed to "SdkReceiver" rather than
        // "GameController".
        sdk.onExitGame("");
        assertNotNull(result("SdkReceiver", "SyverioExitResult"));
    }

    @Test
    public void loginPayAndLifecycleWaitForInit() {
        Util.doFailInitState();
        UnityPlayer.messages.clear();
        SyverioShareAndroidService.calls.clear();
        String uid = "early-" + System.nanoTime();
        sdk.login("");
        sdk.pay("{\"uId\":\"" + uid + "\",\"price\":\"6\",\"amount\":\"1\"}");
        sdk.onPause("");
        sdk.onResume("");
        // Login, pay and lifecycle calls made before init leave no trace: no login result, no
        // order request and no share call.
        assertNull(result("GameController", "SyverioLoginResult"));
        assertNull(order(uid));
        assertTrue(SyverioShareAndroidService.calls.isEmpty());

        sdk.init("");
        sdk.onPause("");
        sdk.onResume("");
        sdk.onStop("");
        // onStart reaches the share component as onRestart, and onActivityResult as
        // "onActivityResult:7:1".
        sdk.onStart("", "");
        sdk.onActivityResult(7, 1, null);
        sdk.onDestroy("");
        shadowOf(Looper.getMainLooper()).idle();
        // The exact list shows that init itself makes no share call and that the two calls before
        // init were not replayed.
        assertEquals(java.util.List.of("onPause", "onResume", "onStop", "onRestart", "onActivityResult:7:1",
                "onDestroy"), SyverioShareAndroidService.calls);
    }

    @Test
    public void payKeyFallbacks() {
        sdk.init("");
        // accountId when accountID is missing; ext when customInfo is empty
        String uid = "acc-" + System.nanoTime();
        sdk.pay("{\"accountId\":\"" + uid + "\",\"uId\":\"other\",\"customInfo\":\"\",\"ext\":\"e1\",\"price\":\"6\",\"amount\":\"1\"}");
        assertEquals("e1", order(uid).params.get("ext"));
        String uid2 = "uid-" + System.nanoTime();
        // With neither accountID nor accountId, uId gives the uid, and a non-empty customInfo is
        // used as ext in place of ext.
        sdk.pay("{\"uId\":\"" + uid2 + "\",\"customInfo\":\"c1\",\"ext\":\"e1\",\"price\":\"6\",\"amount\":\"1\"}");
        assertEquals("c1", order(uid2).params.get("ext"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
