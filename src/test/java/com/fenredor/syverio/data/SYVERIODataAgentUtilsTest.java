/*
 * Exercises the data reporting pipeline end to end. startAgent hands an activity to
 * SYVERIODataAgentUtils, and the calls under test become records that pass through cache files in
 * cacheDir. They are then posted as JSON batches to /bisdk/batchpush on the server StandInServer
 * runs. Sending happens apart from the calling thread, so every check polls with waitFor, and each
 * test tags its reports with a nanoTime token so records from other tests are not matched. The
 * static helpers are shared with DataPipelineRulesTest.
 */
package com.fenredor.syverio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.syverio.data.common.Constrains;
import com.fenredor.syverio.data.common.CacheFileUtils;
import com.fenredor.syverio.data.common.XGDataUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The data pipeline, driven through SYVERIODataAgentUtils with the arguments
 * Channel passes, and checked at the data server stand-in and in the cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SYVERIODataAgentUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class; the offline test stops it and starts it again.
        StandInServer.start();
    }

    /** As Channel's constructor/setActivity does; the first activity starts the pipeline. */
    public static void startAgent() {
        // Only create() runs on the activity, which is enough to hand it to setActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SYVERIODataAgentUtils.setActivity(activity);
        // A non-null collector shows the pipeline is running after setActivity.
        assertNotNull(XGDataUtils.getDataCollect());
    }

    public static File cacheDir() {
        // getFileStreamPath resolves DATA_DIR inside the app's private files directory.
        return XGDataUtils.getContext().getFileStreamPath(Constrains.DATA_DIR);
    }

    /**
     * The condition is checked before the deadline, so a condition that already holds returns at
     * once. Otherwise it polls every 100 ms: millis 30000 allows about 300 polls before an
     * AssertionError naming what.
     */
    public static void waitFor(String what, long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** The batches (parsed bodies) that reached /bisdk/batchpush. */
    public static List<JSONObject> batches() {
        // Each body parses to one batch object: header fields plus a "content" array of records.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (StandInServer.Request r : StandInServer.received("/bisdk/batchpush")) {
            list.add(JSON.parseObject(r.body));
        }
        return list;
    }

    /** Records of the given type (msgType, or message.msgType for model records) holding the token. */
    public static List<JSONObject> records(String type, String token) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject batch : batches()) {
            JSONArray content = batch.getJSONArray("content");
            for (int i = 0; i < content.size(); i++) {
                JSONObject rec = content.getJSONObject(i);
                // Model records nest msgType under "message"; other records carry it at the top
                // level.
                String t = rec.containsKey("message") ? rec.getJSONObject("message").getString("msgType")
                        : rec.getString("msgType");
                // The token is matched against the whole serialized record, so it may sit in any
                // field. An empty token matches every record of the type.
                if (type.equals(t) && rec.toJSONString().contains(token)) {
                    list.add(rec);
                }
            }
        }
        return list;
    }

    static JSONObject waitRecord(final String type, final String token) throws InterruptedException {
        waitFor(type + " " + token, 30000, () -> !records(type, token).isEmpty());
        // The list is rebuilt after the wait, and the first match in arrival order is returned.
        return records(type, token).get(0);
    }

    static boolean cachedAnywhere(String token) {
        // listFiles returns null when the folder is missing or unreadable; that case is treated as
        // no files.
        File[] files = cacheDir().listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (CacheFileUtils.readFile(f).contains(token)) {
                    return true;
                }
            } catch (Exception e) {
                // deleted meanwhile
            }
        }
        return false;
    }

    @Test
    public void reportsReachServerInBatchesAndSentFilesAreDeleted() throws Exception {
        startAgent();
        // Clearing after startAgent drops batches from earlier tests and from start-up, so
        // batches() sees only this test's traffic.
        StandInServer.clear();
        final String t = "j1_" + System.nanoTime();
        // Channel.onStart: configured app id/key, channel, no device id
        SYVERIODataAgentUtils.deviceConnect(ProductConfig.getXgAppId(), ProductConfig.getXgAppKey(),
                ProductConfig.getChannelId(), null, t);
        // Channel.onCreateRole, onEnterGame, onEvent, onPause, onResume
        SYVERIODataAgentUtils.roleSignup(t, t, "s1", "server one", "r1", "hero", null);
        // cache files are named by the millisecond: apart from it, the login starts a new file
        Thread.sleep(50);
        SYVERIODataAgentUtils.roleLogin(t, t, "s1", "server one", "r1", "hero", "", "7");
        SYVERIODataAgentUtils.accountLogin(t, t);
        SYVERIODataAgentUtils.customEvent("level.up", t);
        SYVERIODataAgentUtils.onPause();
        SYVERIODataAgentUtils.onResume();

        JSONObject connect = waitRecord(Constrains.CLIENT_DEVICE_START, t);
        assertEquals(ProductConfig.getXgAppId(), connect.getString("appID"));
        // Null was passed as the device id, so the record carries the pipeline's own device id.
        assertEquals(XGDataUtils.getDeviceID(), connect.getString("deviceID"));
        assertEquals("server one", waitRecord(Constrains.role_signup, t).getString("serverName"));
        assertEquals("7", waitRecord(Constrains.CLIENT_ROLE_LOGIN, t).getString("roleLevel"));
        waitRecord(Constrains.CLIENT_ACCOUNT_LOGIN, t);
        assertEquals("level.up", waitRecord(Constrains.CLIENT_CUSTOMIZATION_EVENT, t).getString("eventID"));
        // Pause and resume records hold no token, so an empty token accepts any record of these
        // types.
        waitRecord(Constrains.CLIENT_SYS_PAUSE, "");
        waitRecord(Constrains.CLIENT_SYS_RESUME, "");
        // the ad agent's records go out beside them
        assertEquals(XGDataUtils.getDeviceID(), waitRecord(Constrains.AD_MSG_DEVICE_CONNECT, t).getString("deviceID"));
        waitRecord(Constrains.AD_MSG_ROLE_SIGNUP, t);
        waitRecord(Constrains.AD_MSG_CUSTOM_EVENT, t);

        // Only batches that hold this test's token are checked; batches from the rest of the
        // pipeline may arrive too.
        for (JSONObject batch : batches()) {
            if (!batch.toJSONString().contains(t)) {
                continue;
            }
            // header of MessageBuilder.create(), then the cached records
            assertEquals(ProductConfig.getXgAppId(), batch.getString("appId"));
            assertEquals(XGDataUtils.getDeviceID(), batch.getString("dev"));
            assertEquals(ProductConfig.getChannelId(), batch.getString("channel"));
            // Batch time is in seconds. For example, now = 5500 ms gives a bound of 5 + 1 = 6, so
            // a batch time of at most 5 passes.
            assertTrue(batch.getLong("time") < System.currentTimeMillis() / 1000 + 1);
            assertEquals("client", batch.getString("datasource"));
            // /bisdk/config answered clientSendBatch 1 (the default is 100 per 5 s)
            String types = batch.getJSONArray("content").toJSONString();
            // With one record per batch, no batch can hold both the signup and the login.
            assertFalse(types.contains(Constrains.role_signup) && types.contains(Constrains.CLIENT_ROLE_LOGIN));
        }
        // Files are deleted only after a successful send, so the token must leave the cache
        // folder.
        waitFor("sent files deleted", 10000, () -> !cachedAnywhere(t));
    }

    @Test
    public void cachedFilesStayWhileServerIsDownAndGoOutWhenItAnswers() throws Exception {
        startAgent();
        final String t = "j2_" + System.nanoTime();
        // the pipeline has loaded its config and the server answers before it goes down
        String warm = "j2warm_" + System.nanoTime();
        SYVERIODataAgentUtils.customEvent("online", warm);
        waitRecord(Constrains.CLIENT_CUSTOMIZATION_EVENT, warm);
        // From here on, sends fail until the server is started again in finally.
        StandInServer.stop();
        try {
            SYVERIODataAgentUtils.customEvent("offline", t);
            waitFor("record cached", 10000, () -> cachedAnywhere(t));
            // several send attempts fail meanwhile (config: retry every second)
            Thread.sleep(3000);
            assertTrue(cachedAnywhere(t));
            // Nothing with the token reached the server while it was down.
            assertTrue(records(Constrains.CLIENT_CUSTOMIZATION_EVENT, t).isEmpty());
        } finally {
            // Starting the server in finally keeps it running for later tests even if an assert
            // above fails.
            StandInServer.start();
        }
        // No new call is made; the record still in the cache goes out on a later send attempt.
        waitRecord(Constrains.CLIENT_CUSTOMIZATION_EVENT, t);
        waitFor("sent file deleted", 10000, () -> !cachedAnywhere(t));
    }

    @Test
    public void uncaughtExceptionAndDumpFilesBecomeSysCrashRecords() throws Exception {
        startAgent();
        // The default handler is saved so the finally block can put it back after
        // collectErrorsNeed replaces it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Object> passedOn = new ArrayList<Object>();
        Thread.UncaughtExceptionHandler previous = (th, ex) -> {
            passedOn.add(th);
            passedOn.add(ex);
        };
        try {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            // A different default handler afterwards shows collectErrorsNeed installed its own
            // handler in front of the saved one.
            SYVERIODataAgentUtils.getDataAgent().collectErrorsNeed();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertNotSame(previous, installed);

            String t = "j3crash" + System.nanoTime();
            Thread game = new Thread("game");
            IllegalStateException boom = new IllegalStateException(t);
            // The handler is called directly with a thread that never ran, so no real crash
            // happens. passedOn then shows the call was handed on to the handler it replaced.
            installed.uncaughtException(game, boom);
            assertEquals(Arrays.asList(game, boom), passedOn);

            JSONObject crash = waitRecord(Constrains.CLIENT_SYS_CRASH, t);
            // The crash record's "content" is URL-encoded JSON; it is decoded as UTF-8, then
            // parsed.
            JSONObject body = JSON.parseObject(URLDecoder.decode(crash.getString("content"), "utf-8"));
            // The stacktrace begins with the exception's toString, which is class name, ": " and
            // the message token.
            assertTrue(body.getString("stacktrace").startsWith("java.lang.IllegalStateException: " + t));
            assertEquals(ProductConfig.getChannelId(), crash.getJSONObject("server").getString("channel"));
            assertNotNull(crash.getJSONObject("device").getString("deviceId"));
            waitFor("crash file deleted", 10000, () -> !cachedAnywhere(t));

            // a dump_ file found at start is sent the same way and deleted
            String d = "j3dump" + System.nanoTime();
            // Crash dumps are named "dump_" plus the current milliseconds.
            File dump = new File(cacheDir(), "dump_" + System.currentTimeMillis());
            CacheFileUtils.writeCacheFile("native crash " + d, dump);
            XGDataUtils.loadDumpFileNamesAndSend(cacheDir(), XGDataUtils.getContext());
            // This is checked right after the call returns, with no wait, so the dump file is
            // removed during loadDumpFileNamesAndSend itself. Only the send is awaited.
            assertFalse(dump.exists());
            waitRecord(Constrains.CLIENT_SYS_CRASH, d);
            // the crash handler installed again still passes crashes on to the one it replaced
            passedOn.clear();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(game, boom);
            assertEquals(Arrays.asList(game, boom), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void pingFromEnterGameReportsNetworkDelay() throws Exception {
        startAgent();
        String t = "j4_" + System.nanoTime();
        StandInServer.clear();
        // Channel.onEnterGame: role login, account login, ping(serverHost)
        SYVERIODataAgentUtils.roleLogin(t, t, "s1", "server one", "r1", "hero", "", "7");
        SYVERIODataAgentUtils.accountLogin(t, t);
        String host = "localhost";
        // The delay record holds serverHost, so the host itself serves as the token in waitRecord.
        SYVERIODataAgentUtils.ping(host);

        JSONObject delay = waitRecord(Constrains.CLIENT_SYS_NETWORK_DELAY, host);
        assertEquals(host, delay.getString("serverHost"));
        assertEquals("0%", delay.getString("lostPackage"));
        assertEquals("1", delay.getString("isPassed"));
        assertTrue(delay.getString("delay").endsWith("ms"));
        // accountLogin also makes the ad agent send its own login record with the token.
        waitRecord(Constrains.AD_MSG_ACCOUNT_LOGIN, t);
    }
}
