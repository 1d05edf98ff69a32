/*
 * Tests SYVERIOCocos2dx through the text PluginWrapper.received() collects, one line per result:
 * plugin, callbackType, retCode and data, separated by spaces. mark() stores the text's current
 * length, so results() parses only lines added since. Before parsing, it runs the main looper and
 * then waits for the GL thread, so results posted to either have landed. Side effects are read
 * from StandInServer's order and batchpush requests, its order states, MiCommplatform's static
 * payments list and current instance, and SyverioShareAndroidService.calls. Checks on data-server
 * records poll for up to 60 s, since those records arrive later.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.shareclient.service.SyverioShareAndroidService;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.syverio.data.common.DataCollectTask;
import com.fenredor.syverio.data.common.XGDataUtils;
import com.fenredor.syverio.share.SYVERIOShareUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The Cocos2d-x bridge as the plugin framework drives it: SYVERIOCocos2dx built from an activity,
 * results read where the game's native side got them (PluginWrapper.received()) and at the
 * stand-ins (SDK server, data server, Xiaomi game center, share component).
 */
@RunWith(RobolectricTestRunner.class)
public class SYVERIOCocos2dxTest {
    /**
     * Every result must name this class in its first field; result() checks it.
     */
    private static final String PLUGIN = SYVERIOCocos2dx.class.getName();
    private Activity activity;
    private SYVERIOCocos2dx plugin;
    /**
     * Offset into received(); that text keeps growing across calls and tests, so only text after
     * it is read.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new SYVERIOCocos2dx(activity);
        mark();
    }

    private void mark() {
        mark = PluginWrapper.received().length();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every result handed to the GL thread so far has reached the native side. */
    private static void flushGL() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        PluginWrapper.runOnGLThread(done::countDown);
        // Fails the test if the queued task hasn't run within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The results the native side got since mark(), each {plugin, callbackType, retCode, data}. */
    private List<String[]> results(String type) throws InterruptedException {
        idle();
        flushGL();
        List<String[]> list = new ArrayList<String[]>();
        for (String line : PluginWrapper.received().substring(mark).split("\n")) {
            // The limit of 4 keeps spaces inside the data field; lines with fewer than four fields
            // are skipped.
            String[] f = line.split(" ", 4);
            if (f.length == 4 && f[1].equals(type)) {
                list.add(f);
            }
        }
        return list;
    }

    /** The one result of the type since mark(), checked to come from this plugin. */
    private String[] result(String type) throws InterruptedException {
        List<String[]> list = results(type);
        // Exactly one result of the type since mark(); none or duplicates fail.
        assertEquals(type + " results", 1, list.size());
        assertEquals(PLUGIN, list.get(0)[0]);
        return list.get(0);
    }

    private void init() throws InterruptedException {
        plugin.init(new Hashtable<String, String>());
        assertEquals("0", result("SyverioInitResult")[2]);
        // Marks after init, so its result is not counted by later result() calls.
        mark();
    }

    private static Hashtable<String, String> map(String... kv) {
        Hashtable<String, String> m = new Hashtable<String, String>();
        // Reads key/value pairs; an odd number of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static StandInServer.Request order(String uid) {
        for (StandInServer.Request r : StandInServer.received("/sdk/order/create")) {
            if (uid.equals(r.params.get("uid"))) {
                return r;
            }
        }
        return null;
    }

    private static MiBuyInfo billed(String uid) {
        // Locks the payments list while scanning it, matching the cpUserInfo set from the uid.
        synchronized (MiCommplatform.payments) {
            for (MiBuyInfo b : MiCommplatform.payments) {
                if (uid.equals(b.getCpUserInfo())) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Data server records holding all the parts. */
    private static int records(String... parts) {
        int n = 0;
        for (StandInServer.Request r : StandInServer.received("/bisdk/batchpush")) {
            // Each record's JSON text counts only if it contains every part as a substring.
            for (Object rec : JSON.parseObject(r.body).getJSONArray("content")) {
                boolean all = true;
                for (String p : parts) {
                    all &= rec.toString().contains(p);
                }
                n += all ? 1 : 0;
            }
        }
        return n;
    }

    /** Waits (bounded) until the data server holds more than `than` records with all the parts. */
    private static boolean dataServerGot(int than, String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Waits for a count above `than`, so callers can pass a count taken before acting.
        while (records(parts) <= than) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    /** init loads the settings, initialises the Xiaomi SDK and reports 0; before it login and pay do nothing. */
    @Test
    public void initOpensTheGate() throws Exception {
        // Resets the init state, so the gate is shut even if an earlier test ran init.
        Util.doFailInitState();
        String uid = "gate-" + System.nanoTime();
        plugin.login();
        // Before init, neither call creates an order or a billing entry.
        plugin.pay(map("uId", uid, "productId", "gem60", "price", "6", "amount", "1"));
        idle();
        assertNull(order(uid));
        assertNull(billed(uid));

        MiCommplatform before = MiCommplatform.getInstance();
        plugin.init(map("gameName", "2048"));
        String[] init = result("SyverioInitResult");
        assertEquals("0", init[2]);
        assertTrue(results("SyverioLoginResult").isEmpty());
        assertTrue(results("SyverioRechargeResult").isEmpty());
        assertTrue(Util.checkInitState());
        // init replaces MiCommplatform's instance, configured with the app ID and channel "mi".
        assertNotSame(before, MiCommplatform.getInstance());
        assertEquals("YOUR_APP_ID", MiCommplatform.getInstance().getAppInfo().getAppId());
        assertEquals("mi", plugin.getChannelID());
    }

    /** login() gives the auth info built from the Xiaomi account; login(Hashtable) reports a cancel. */
    @Test
    public void loginDeliversAuthInfo() throws Exception {
        init();
        plugin.login();
        String[] login = result("SyverioLoginResult");
        assertEquals("0", login[2]);
        JSONObject auth = JSON.parseObject(login[3]);
        assertEquals(String.valueOf(MiCommplatform.STANDIN_UID), auth.getString("uid"));
        assertEquals(MiCommplatform.STANDIN_NAME, auth.getString("uname"));
        assertEquals("mi", auth.getString("channelId"));
        assertFalse(Util.strIsEmpty(auth.getString("session")));
        assertFalse(Util.strIsEmpty(auth.getString("sign")));

        mark();
        // With login code -12 set, login(Hashtable) reports retCode 2.
        MiCommplatform.setNextLoginResult(-12, null);
        plugin.login(map("serverId", "s1"));
        assertEquals("2", result("SyverioLoginResult")[2]);
    }

    /** The alternate keys fill the order; billing answers unpaid, the order is cancelled and reported. */
    @Test
    public void payWithAlternateKeysIsCancelledWhenUnpaid() throws Exception {
        init();
        String uid = "cocos-" + System.nanoTime();
        // Only the alternate key names are used here: uId, productDec, price, amount and ext.
        plugin.pay(map("uId", uid, "productId", "gem60", "productName", "60 gems",
                "productDec", "a pile of gems", "price", "6", "amount", "1", "ext", "cp-ext",
                "currencyName", "CNY", "serverId", "s1", "roleId", "r1", "roleName", "hero"));
        String[] pay = result("SyverioRechargeResult");
        assertEquals("1", pay[2]);
        // Billing answers unpaid: retCode is 1 and the data carries -18004.
        assertTrue(pay[3].contains("-18004"));

        StandInServer.Request order = order(uid);
        assertNotNull(order);
        assertEquals("a pile of gems", order.params.get("productDec"));
        assertEquals("6", order.params.get("price"));
        assertEquals("1", order.params.get("amount"));
        assertEquals("cp-ext", order.params.get("ext"));
        assertEquals("r1", order.params.get("roleId"));
        MiBuyInfo bill = billed(uid);
        assertEquals(6, bill.getAmount());
        // The server's order state, looked up by the billing order ID, ends as "cancelled".
        assertEquals("cancelled", StandInServer.orders.get(bill.getCpOrderId()));
    }

    /** The first key names win over the alternates; a null map is only logged. */
    @Test
    public void payPrefersFirstKeysAndIgnoresNull() throws Exception {
        init();
        String uid = "cocos-" + System.nanoTime();
        // Both name sets are given: accountID beats uId, productDescription beats productDec,
        // productTotalPrice beats price, productCount beats amount, customInfo beats ext. A price
        // of "0" still wins, so the key being present decides, not its value.
        plugin.pay(map("accountID", uid, "uId", "other", "productId", "coin", "productName", "coins",
                "productDescription", "first", "productDec", "second",
                "productTotalPrice", "0", "price", "6", "productCount", "3", "amount", "1",
                "customInfo", "cp-custom", "ext", "cp-ext"));
        assertEquals("1", result("SyverioRechargeResult")[2]);
        StandInServer.Request order = order(uid);
        assertEquals("first", order.params.get("productDec"));
        assertEquals("0", order.params.get("price"));
        assertEquals("3", order.params.get("amount"));
        assertEquals("cp-custom", order.params.get("ext"));
        MiBuyInfo bill = billed(uid);
        assertEquals("coin", bill.getProductCode());
        assertEquals(3, bill.getCount());

        mark();
        int orders = StandInServer.received("/sdk/order/create").size();
        // A null map gives no result and no new order.
        plugin.pay(null);
        assertTrue(results("SyverioRechargeResult").isEmpty());
        assertEquals(orders, StandInServer.received("/sdk/order/create").size());
    }

    /** Role, event and account calls reach the data server; logout, switch and exit reach the game. */
    @Test
    public void roleEventAndAccountCalls() throws Exception {
        init();
        String uid = "cocos-" + System.nanoTime();
        // Counts serverHost records already sent, so the last check asks only for a new one.
        int delays = records("\"serverHost\":\"localhost\"");
        plugin.onCreateRole(map("accountID", uid, "roleID", "r1", "roleName", "hero", "serverID", "s1",
                "serverName", "one", "roleLevel", "1", "vipLevel", "0"));
        plugin.onEnterGame(map("uId", uid, "roleID", "r2", "roleName", "hero2", "serverID", "s2",
                "serverName", "two", "roleLevel", "5", "vipLevel", "1", "serverHost", "localhost"));
        idle();
        plugin.onEvent(map("eventID", "level_up", "content", uid));
        plugin.logout();
        plugin.switchUser();
        plugin.onExitGame(map());
        // logout and switchUser each give one logout result; the second, from switchUser, reports
        // 0.
        assertEquals(2, results("SyverioLogoutResult").size());
        assertEquals("0", results("SyverioLogoutResult").get(1)[2]);
        assertEquals("0", result("SyverioExitResult")[2]);

        String id = "\"accountId\":\"" + uid + "\"";
        assertTrue(dataServerGot(0, id, "\"msgType\":\"role.signup\"", "\"roleId\":\"r1\"", "\"serverId\":\"s1\""));
        assertTrue(dataServerGot(0, id, "\"msgType\":\"role.login\"", "\"roleId\":\"r2\"", "\"roleLevel\":\"5\""));
        assertTrue(dataServerGot(0, id, "\"msgType\":\"account.login\""));
        assertTrue(dataServerGot(0, uid, "\"msgType\":\"custom.event\"", "\"eventID\":\"level_up\""));
        assertTrue(dataServerGot(0, id, "\"msgType\":\"role.logout\"", "\"roleId\":\"r2\"", "\"roleLevel\":\"5\""));
        assertTrue(dataServerGot(0, id, "\"msgType\":\"account.logout\""));
        // The enter-game call with serverHost adds a record beyond the earlier count.
        assertTrue(dataServerGot(delays, "\"serverHost\":\"localhost\""));
    }

    /** Lifecycle and plain calls; pause and resume act only after init. */
    @Test
    public void lifecycleAndPlainCalls() throws Exception {
        // With the init state reset, the first onPause must leave the data task alone.
        Util.doFailInitState();
        DataCollectTask task = XGDataUtils.getDataCollect();
        plugin.onPause("");
        assertFalse(task.isDaemon());
        init();
        plugin.onPause("");
        // After init, onPause marks the collection task as a daemon and onResume clears it again.
        assertTrue(task.isDaemon());
        plugin.onResume("");
        idle();
        assertFalse(task.isDaemon());

        String other = "start-" + System.nanoTime();
        plugin.onStart("", other);
        // onStart sends a device.connect record with channel "mi" and the XG app ID.
        assertTrue(dataServerGot(0, other, "\"msgType\":\"device.connect\"", "\"channelID\":\"mi\"",
                "\"appID\":\"YOUR_XG_APP_ID\""));

        plugin.setOrientation(0);
        // Orientation 0 maps to vertical and 1 to horizontal.
        assertEquals(ScreenOrientation.vertical, MiCommplatform.getInstance().getOrientation());
        plugin.setOrientation(1);
        assertEquals(ScreenOrientation.horizontal, MiCommplatform.getInstance().getOrientation());
        plugin.onActivityResult(7, 8, null);
        // onActivityResult is forwarded to the share service with its request and result codes.
        assertTrue(SyverioShareAndroidService.calls.contains("onActivityResult:7:8"));

        assertEquals("syverio_1.0", plugin.getSDKVersion());
        assertFalse(plugin.isUserCenterAvaliable());
        // These calls have no checked effects; they only must not throw.
        plugin.onCreate(null);
        plugin.showToolBar(1);
        plugin.hideToolBar();
        plugin.checkUpdate("1.0");
        plugin.onNewIntent(null);
        plugin.onStop("");
        plugin.onDestroy("");
    }

    /** Shares reach the share component (directShare by channelValue) and report to the game. */
    @Test
    public void openAndDirectShare() throws Exception {
        SYVERIOShareUtils.setActivity(activity);
        String title = "share-" + System.nanoTime();
        plugin.openShare(map("type", "TEXT", "title", title));
        // openShare reports "分享完成:" followed by the title as its data.
        assertEquals("分享完成:" + title, result("SyverioShareResult")[3]);

        mark();
        // channelValue "3" shares to QQ and reports retCode 1 with "QQ:" and the title.
        plugin.directShare(map("channelValue", "3", "type", "TEXT", "title", title));
        String[] direct = result("SyverioShareResult");
        assertEquals("1", direct[2]);
        assertEquals("QQ:" + title, direct[3]);

        mark();
        int calls = SyverioShareAndroidService.calls.size();
        // A non-numeric channelValue gives no share call and no result.
        plugin.directShare(map("channelValue", "qq", "type", "TEXT", "title", title));
        assertTrue(results("SyverioShareResult").isEmpty());
        assertEquals(calls, SyverioShareAndroidService.calls.size());
    }
}
