/*
 * Checks the rules beneath the pipeline. A freshly started DataSendTask picks up cache files left
 * from an earlier run and sends them oldest first. It deletes, without sending, a file holding
 * only a comma and a file of the maximum size. The second test covers how records are built: prop
 * skipping nulls, the MessageBuilder header, cache file names and the NetworkDelay pass flag. It
 * reuses startAgent, cacheDir and waitFor from SYVERIODataAgentUtilsTest and the server
 * StandInServer runs.
 */
package com.fenredor.syverio.data.common;

import static com.fenredor.syverio.data.SYVERIODataAgentUtilsTest.cacheDir;
import static com.fenredor.syverio.data.SYVERIODataAgentUtilsTest.startAgent;
import static com.fenredor.syverio.data.SYVERIODataAgentUtilsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.syverio.data.SYVERIODataAgentUtilsTest;
import com.fenredor.syverio.data.client.model.NetworkDelay;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Rules the data pipeline rests on: which cache files DataSendTask sends at start and in what order,
 * and how records are built.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPipelineRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Returns the arrival index of the first request whose raw body contains the token, or -1 when
     * none does.
     */
    private static int indexOf(List<StandInServer.Request> sent, String token) {
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).body.contains(token)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void filesOfEarlierRunAreSentOldestFirstAndBadSizesAreDropped() throws Exception {
        startAgent();
        String t = "rules_" + System.nanoTime();
        // Names are DATA_PREFIX plus a millisecond count. Offsets 0, +10, +20 and +30 place older
        // first, the lone-comma and oversize files between, and newer last.
        long earlier = System.currentTimeMillis() - 60000;
        final File newer = new File(cacheDir(), Constrains.DATA_PREFIX + (earlier + 30));
        final File older = new File(cacheDir(), Constrains.DATA_PREFIX + earlier);
        final File lone = new File(cacheDir(), Constrains.DATA_PREFIX + (earlier + 10));
        final File huge = new File(cacheDir(), Constrains.DATA_PREFIX + (earlier + 20));
        CacheFileUtils.writeCacheFile("{\"msgType\":\"custom.event\",\"eventContent\":\"" + t + "-newer\"},", newer);
        CacheFileUtils.writeCacheFile("{\"msgType\":\"custom.event\",\"eventContent\":\"" + t + "-older\"},", older);
        CacheFileUtils.writeCacheFile(",", lone);
        try (RandomAccessFile f = new RandomAccessFile(huge, "rw")) {
            // setLength gives a file of exactly MAX_CACHE_FILE_SIZE bytes with no record text in
            // it.
            f.setLength(Constrains.MAX_CACHE_FILE_SIZE);
        }
        StandInServer.clear();

        // a sender starting up queues the cache files it finds
        new DataSendTask().startTask();
        waitFor("cache files handled", 20000,
                () -> !newer.exists() && !older.exists() && !lone.exists() && !huge.exists());

        List<StandInServer.Request> sent = StandInServer.received("/bisdk/batchpush");
        int o = indexOf(sent, t + "-older");
        int n = indexOf(sent, t + "-newer");
        assertTrue("older sent", o >= 0);
        // o >= 0 is already asserted, so n > o also proves the newer record was sent.
        assertTrue("older before newer", n > o);
        // the lone comma and the over-size file are deleted unsent: every batch is a whole JSON
        // array of records, none of them megabytes long
        SYVERIODataAgentUtilsTest.batches();
        for (StandInServer.Request r : sent) {
            assertTrue(r.body.length() < 1024 * 1024);
        }

        // an empty file (a crash record whose write failed) is not sent
        File empty = new File(cacheDir(), "empty");
        assertTrue(empty.createNewFile());
        assertFalse(CacheFileUtils.sendFile(empty, 5, 1));
    }

    @Test
    public void recordsDropNullPropsAndCarryTheHeader() throws Exception {
        startAgent();
        JSONObject o = new JSONObject();
        // prop leaves out an entry whose key or value is null, so only roleId remains.
        XGDataUtils.prop(o, null, "v");
        XGDataUtils.prop(o, "roleType", null);
        XGDataUtils.prop(o, "roleId", "r1");
        assertEquals("{\"roleId\":\"r1\"}", o.toString());

        // addMap(null) adds nothing, leaving only the header fields.
        JSONObject msg = MessageBuilder.create().addMap(null).get();
        assertEquals(XGDataUtils.getDeviceID(), msg.getString("dev"));
        // the OS's placeholder MAC names no device: the per-install UUID does
        assertEquals(XGDataUtils.getContext().getSharedPreferences("syverio", 0).getString("UUID", null), msg.getString("dev"));
        assertEquals("com.evteria.xiaomi2048.mi.MainActivity", Util.getMainActivity(XGDataUtils.getContext()));
        // The header time is in seconds and must be within one second of now.
        assertTrue(Math.abs(msg.getLong("time") - System.currentTimeMillis() / 1000) <= 1);

        // A name is "cache_", then the tag and "_" when given, then digits. A blank tag such as "
        // " drops the tag part.
        assertTrue(CacheFileUtils.getNewCacheFileName("crash").matches("cache_crash_\\d+"));
        assertTrue(CacheFileUtils.getNewCacheFileName(" ").matches("cache_\\d+"));

        NetworkDelay delay = new NetworkDelay();
        // "100%" lost gives NO_PASSED, while "75%" still gives PASSED.
        delay.setLostPackage("100%");
        assertEquals(NetworkDelay.NO_PASSED, delay.getIsPassed());
        delay.setLostPackage("75%");
        assertEquals(NetworkDelay.PASSED, delay.getIsPassed());
    }
}
