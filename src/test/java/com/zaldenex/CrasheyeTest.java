/*
 * Drives Crasheye's static API end to end under Robolectric, with one test per start-up path: init
 * and its key check, Java crashes, saved sessions and reports, Unity, NDK and script crashes,
 * extra data and breadcrumbs, and the report file format. Before each test, newProcess resets
 * CrasheyeCore's static fields by reflection, so init behaves as on a fresh start. Results are
 * checked in two places: report files in the app's files folder and JSON posts that StandInServer
 * received. Sending runs on background threads, so checks poll with 30-second limits through await
 * and awaitGone. awaitCrasheyeThreads joins leftover Crasheye threads before any state is reset or
 * the default handler is restored.
 */
package com.zaldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;
import com.zaldenex.collector.ReportData;
import com.zaldenex.exception.ErrorReporter;
import com.zaldenex.sender.SendCrashReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Crasheye, started as the game starts them: Crasheye's static API and
 * CrasheyeCore's static handlers, checked in the app's files folder and at the stand-in server.
 * Each test begins as a new start of the app would (Crasheye's process-wide state cleared) and
 * uses its own app key, by which it finds its own posts.
 */
@RunWith(RobolectricTestRunner.class)
public class CrasheyeTest {
    /**
     * Seeds the key counter from the clock, so keys from separate runs are unlikely to collide;
     * the modulo keeps it within the ten digits newKey prints, e.g. 123456789012345 becomes
     * 6789012345.
     */
    private static long keySeq = System.nanoTime() % 10000000000L;

    private Context app;
    private File files;
    /**
     * The default uncaught-exception handler found before the test; init replaces the process-wide
     * default with an ErrorReporter, so tearDown puts this one back.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any init, because init posts a session and any pending
        // reports straight away.
        StandInServer.start();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        newProcess();
        app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir();
        // Leftover .stacktrace, .xml, .unitycrash or .dmp files would be picked up and posted by
        // the next init, so the folder is emptied first.
        for (File f : files.listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Joins sending threads before the handler is restored, so a late post can't land in the
        // next test.
        awaitCrasheyeThreads();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void initChecksKeyInstallsReporterPostsSessionAndPendingReports() throws Exception {
        // Keys of 7 and 15 characters are rejected; newKey's 12-character keys pass.
        assertThrows(IllegalArgumentException.class, () -> Crasheye.init(app, "1234567"));
        assertThrows(IllegalArgumentException.class, () -> Crasheye.init(app, "123456789012345"));
        // A rejected key leaves no context behind, so a later valid init is still treated as the
        // first.
        assertNull(CrasheyeCore.getInstance().getContext());

        String key = newKey();
        ReportData pending = new ReportData();
        pending.put(ReportField.dumptype, "java");
        pending.put(ReportField.crash, "stack=pending " + key + "\nfile=\n");
        // Stored before init, so init must find this report, post it and then delete the file.
        new CrashReportPersister(app).store(pending, "1000.stacktrace");

        Crasheye.init(app, key);
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(reporter instanceof ErrorReporter);

        // await returns once at least one session has arrived under this key; the first session
        // carries sessionid "1".
        JSONObject session = await("/session", key, 1).get(0);
        assertEquals("android", session.getString("platform"));
        assertEquals("1", session.getString("sessionid"));
        assertEquals(app.getPackageName(), session.getString("packagename"));
        assertEquals("stack=pending " + key + "\nfile=\n", await("/crash", key, 1).get(0).getString("crash"));
        awaitGone(new File(files, "1000.stacktrace"));
        // The marker is written only by an init with the NDK flag, and this init had none.
        assertFalse(new File(files, ".ndk_handler").exists());

        // Later inits are ignored, but a bad key still throws.
        Crasheye.init(app, newKey(), "other", true);
        // The four-argument call uses a new key and the NDK flag, yet the first key and the same
        // handler object remain.
        assertEquals(key, CrasheyeCore.getInstance().getAppKey());
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
        assertThrows(IllegalArgumentException.class, () -> Crasheye.init(app, "short"));
    }

    @Test
    public void javaCrashIsWrittenHandedOnAndPostedAtNextInit() throws Exception {
        // The folder is shared with the child through the crasheye.out property; the child copies
        // its report and handed marker into it.
        File out = Files.createTempDirectory("crasheye-child").toFile();
        String mark = "boom " + newKey();
        // The crash runs in a child JVM, where ErrorReporter's System.exit ends only that JVM.
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-Dcrasheye.out=" + out, "-Dcrasheye.mark=" + mark,
                "org.junit.runner.JUnitCore", JavaCrashChild.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(out, "child.log"));
        // The child gets this JVM's class path plus its hosts file and trust store, so its
        // Crasheye reaches the same server; its output goes to child.log, which serves as the
        // message of each assertion below.
        Process child = pb.start();
        assertTrue("child JVM did not end", child.waitFor(300, TimeUnit.SECONDS));
        String log = new String(Files.readAllBytes(new File(out, "child.log").toPath()), StandardCharsets.UTF_8);
        // The crash is expected to end the child with exit code 10; a timeout or a JUnit failure
        // gives some other code.
        assertEquals(log, 10, child.exitValue());
        // The handed file shows the crash reached the handler installed before init, with its
        // message intact.
        assertEquals(log, "IllegalStateException: " + mark, read(new File(out, "handed")));

        File[] reports = out.listFiles((d, n) -> n.endsWith(".stacktrace"));
        assertEquals(log, 1, reports.length);
        // Copied into this JVM's files folder so the persister can load it and the next init finds
        // it as pending.
        Files.copy(reports[0].toPath(), new File(files, reports[0].getName()).toPath());
        ReportData report = new CrashReportPersister(app).load(reports[0].getName());
        assertEquals("java", report.get(ReportField.dumptype));
        assertTrue(report.get(ReportField.crash),
                report.get(ReportField.crash).startsWith("stack=java.lang.IllegalStateException: " + mark + "\\n\tat "));
        assertTrue(report.get(ReportField.crash).endsWith("\nfile=\n"));
        // Breadcrumb "shop" is stored as "shop=" followed by digits and one real newline.
        assertTrue(report.get(ReportField.operator).matches("shop=\\d+\n"));
        // The value "3\nboss" from addExtraData comes back as "level = 3\\nboss" plus a real
        // newline.
        assertEquals("level = 3\\nboss\n", report.get(ReportField.extradata));

        String key = newKey();
        Crasheye.init(app, key);
        // The posted crash text is the stored text unchanged, and the file is deleted once the
        // post is done.
        assertEquals(report.get(ReportField.crash), await("/crash", key, 1).get(0).getString("crash"));
        awaitGone(new File(files, reports[0].getName()));
        for (File f : out.listFiles()) {
            f.delete();
        }
        out.delete();
    }

    /** Run only in the child JVM started above (nested, so surefire leaves it out). */
    @RunWith(RobolectricTestRunner.class)
    public static class JavaCrashChild {
        @Test
        public void crash() throws Exception {
            final File out = new File(System.getProperty("crasheye.out"));
            final Context app = RuntimeEnvironment.getApplication();
            // The platform's handler, which Crasheye hands the crash to: it records what it got.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                try {
                    Files.write(new File(out, "handed").toPath(),
                            (e.getClass().getSimpleName() + ": " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                    for (File f : app.getFilesDir().listFiles((d, n) -> n.endsWith(".stacktrace"))) {
                        Files.copy(f.toPath(), new File(out, f.getName()).toPath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // The key has 12 characters, a length init accepts.
            Crasheye.init(app, "childKey0001");
            Crasheye.addExtraData("level", "3\nboss");
            Crasheye.leaveBreadcrumb("shop");
            // Thrown on its own thread, the exception goes to the default uncaught handler instead
            // of failing this JUnit test.
            Thread game = new Thread(() -> {
                throw new IllegalStateException(System.getProperty("crasheye.mark"));
            });
            game.start();
            // The join is bounded. If the handler doesn't end the JVM, the method returns normally
            // and the parent's exit-code check fails.
            game.join(120000);
        }
    }

    @Test
    public void unpostedSessionAndReportWaitForNextInit() throws Exception {
        ReportData pending = new ReportData();
        pending.put(ReportField.crash, "stack=kept\n");
        new CrashReportPersister(app).store(pending, "2000.stacktrace");
        String key = newKey();
        File sessionFile;
        // With the server stopped, both the session post and the report post fail, so both files
        // must stay.
        StandInServer.stop();
        try {
            Crasheye.init(app, key);
            // The session file is named after the app start time plus ".xml", so its name is taken
            // while this start's core is current.
            sessionFile = new File(files, CrasheyeCore.getInstance().getAppStartTime() + ".xml");
            // Lets the failed send attempts finish before the server comes back, so none succeeds
            // late.
            awaitCrasheyeThreads();
        } finally {
            StandInServer.start();
        }
        assertTrue(sessionFile.exists());
        assertEquals("android", new JSONObject(read(sessionFile)).getString("platform"));
        assertTrue(new File(files, "2000.stacktrace").exists());

        // After a fresh start, init posts the saved session and its own, so two sessions arrive
        // under key2, along with the kept report.
        newProcess();
        String key2 = newKey();
        Crasheye.init(app, key2);
        assertEquals(2, await("/session", key2, 2).size());
        assertEquals("stack=kept\n", await("/crash", key2, 1).get(0).getString("crash"));
        awaitGone(sessionFile);
        awaitGone(new File(files, "2000.stacktrace"));

        // A report that can't be read is kept, though the post before it succeeded.
        Files.write(new File(files, "4000.stacktrace").toPath(), "not a report".getBytes(StandardCharsets.UTF_8));
        // The constructor is called on this thread with a file that isn't a report; the file is
        // still there afterwards.
        new SendCrashReport("4000.stacktrace");
        assertTrue(new File(files, "4000.stacktrace").exists());
    }

    @Test
    public void unityAndNdkCrashesBecomeReports() throws Exception {
        File unity = new File(files, "a.unitycrash");
        // The first line becomes the error; the remaining lines become the stack.
        Files.write(unity.toPath(), "NullReferenceException\nat Game.Move()\nat Game.Update()".getBytes(StandardCharsets.UTF_8));
        String key = newKey();
        Crasheye.init(app, key);
        JSONObject report = await("/crash", key, 1).get(0);
        assertEquals("unityndk", report.getString("dumptype"));
        // "NullReferenceException\nat Game.Move()\nat Game.Update()" becomes
        // error=NullReferenceException, then a stack whose two lines are joined by literal
        // backslash-n text.
        assertEquals("error=NullReferenceException\nstack=at Game.Move()\\nat Game.Update()\n", report.getString("crash"));
        assertFalse(unity.exists());

        newProcess();
        // Bytes 0xfe and 0xff are not valid UTF-8 alone, so matching Base64 shows the dump is sent
        // byte for byte.
        byte[] dump = {'M', 'D', 'M', 'P', 0, 1, (byte) 0xfe, (byte) 0xff};
        String base64 = Base64.getEncoder().encodeToString(dump);
        File dmp = new File(files, "b.dmp");
        Files.write(dmp.toPath(), dump);
        String key2 = newKey();
        Crasheye.init(app, key2);
        report = await("/crash", key2, 1).get(0);
        assertEquals("ndk", report.getString("dumptype"));
        assertEquals("stack=\nfile=" + base64 + "\n", report.getString("crash"));
        assertFalse(dmp.exists());

        // The engine's live handlers write the report of fixed name.
        CrasheyeCore.handleUnityNDKException("SIGSEGV", "#0 pc 01\n#1 pc 02");
        ReportData fixed = new CrashReportPersister(app).load(ErrorReporter.unityCrashFile);
        assertEquals("unityndk", fixed.get(ReportField.dumptype));
        assertEquals("error=SIGSEGV\nstack=#0 pc 01\\n#1 pc 02\n", fixed.get(ReportField.crash));
        Files.write(dmp.toPath(), dump);
        // Reads the dump at the given path, stores it Base64-encoded in the fixed report and
        // deletes the dump file.
        CrasheyeCore.hanleNDKException(dmp.getPath());
        fixed = new CrashReportPersister(app).load(ErrorReporter.unityCrashFile);
        assertEquals("ndk", fixed.get(ReportField.dumptype));
        assertEquals("stack=\nfile=" + base64 + "\n", fixed.get(ReportField.crash));
        assertFalse(dmp.exists());
    }

    @Test
    public void scriptExceptionIsPosted() throws Exception {
        String key = newKey();
        Crasheye.init(app, key);
        // A script exception is posted right away, with dumptype "script" and the same error/stack
        // layout as Unity crashes.
        CrasheyeCore.handleScriptException("LuaError: nil value", "main.lua:3\nmain.lua:9");
        JSONObject report = await("/crash", key, 1).get(0);
        assertEquals("script", report.getString("dumptype"));
        assertEquals("error=LuaError: nil value\nstack=main.lua:3\\nmain.lua:9\n", report.getString("crash"));
    }

    @Test
    public void scriptExceptionsAreLimitedAndNeverRepeated() throws Exception {
        String key = newKey();
        Crasheye.init(app, key);
        // Ten calls pass in the first ten seconds (a repeat counts but is not sent); later ones do not.
        String stack = new String(new char[1100]).replace('\0', 's');
        for (int i = 0; i < 12; i++) {
            // For i equal to 1 the text repeats E0, so the ten calls allowed give nine distinct
            // errors: E0 and E2 to E9. E10 and E11 exceed the limit.
            CrasheyeCore.handleScriptException("E" + (i == 1 ? 0 : i) + " " + key, stack);
        }
        // Waits for the nine expected posts, then joins the sending threads, so a tenth post would
        // already be counted by the exact check below.
        await("/crash", key, 9);
        awaitCrasheyeThreads();
        HashSet<String> errors = new HashSet<String>();
        for (JSONObject r : posts("/crash", key)) {
            errors.add(r.getString("crash").split("\n")[0]);
        }
        assertEquals(9, posts("/crash", key).size());
        for (int i : new int[] {0, 2, 3, 4, 5, 6, 7, 8, 9}) {
            assertTrue(errors.contains("error=E" + i + " " + key));
        }
    }

    @Test
    public void extraDataAndBreadcrumbsShowInNextReport() throws Exception {
        // Extra data and breadcrumbs need init first; each call throws IllegalStateException
        // before it.
        assertThrows(IllegalStateException.class, () -> Crasheye.addExtraData("level", "1"));
        assertThrows(IllegalStateException.class, () -> Crasheye.leaveBreadcrumb("start"));
        assertThrows(IllegalStateException.class, () -> Crasheye.getExtraData("level"));

        String key = newKey();
        Crasheye.init(app, key);
        Crasheye.addExtraData("level", "7");
        HashMap<String, String> more = new HashMap<String, String>();
        // A newline in a value is sent as literal backslash-n: "120\n5" becomes "coins = 120\\n5".
        more.put("coins", "120\n5");
        more.put("mode", "hard");
        Crasheye.addExtraData(more);
        Crasheye.removeExtraData("mode");
        assertEquals("7", Crasheye.getExtraData("level"));
        assertNull(Crasheye.getExtraData("mode"));
        // Twelve crumbs are left but only the last ten are kept, oldest first: step3 through
        // step12.
        for (int i = 1; i <= 12; i++) {
            Crasheye.leaveBreadcrumb("step" + i);
        }
        CrasheyeCore.handleScriptException("first " + key, "s");
        JSONObject report = await("/crash", key, 1).get(0);
        assertEquals(new HashSet<String>(Arrays.asList("level = 7", "coins = 120\\n5")),
                new HashSet<String>(Arrays.asList(report.getString("extradata").split("\n"))));
        String[] crumbs = report.getString("operator").split("\n");
        assertEquals(10, crumbs.length);
        assertTrue(crumbs[0].startsWith("step3="));
        assertTrue(crumbs[9].startsWith("step12="));

        Crasheye.clearExtraData();
        CrasheyeCore.handleScriptException("second " + key, "s");
        // Waits for both posts, then picks the second by its error text; after clearExtraData its
        // extradata is empty.
        assertEquals("", await("/crash", key, 2).stream()
                .filter(r -> r.optString("crash").startsWith("error=second")).findFirst().get().getString("extradata"));
    }

    @Test
    public void ndkInitInstallsNativeHandler() throws Exception {
        // An activity is built, and init is called with the NDK flag, which writes the marker file
        // holding the files-folder path.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Crasheye.init(game, newKey(), true);
        File marker = new File(game.getFilesDir(), ".ndk_handler");
        assertTrue(marker.exists());
        assertEquals(game.getFilesDir().getAbsolutePath(), read(marker));
    }

    @Test
    public void persisterKeepsValuesWithNewlinesAndJsonHasEveryField() throws Exception {
        ReportData data = new ReportData();
        // Values mixing literal and real newlines, escaped backslashes, CRLF, blank lines,
        // non-ASCII text and a trailing backslash must survive store and load exactly.
        data.put(ReportField.crash, "stack=a\\nb \\\\n\nfile=QUJD==\n");
        data.put(ReportField.operator, "login=1\r\nshop=2\n\n");
        data.put(ReportField.extradata, "名字 = 崩溃\\n=x\\");
        data.put(ReportField.useridentifier, "");
        data.put(ReportField.error, null);
        CrashReportPersister persister = new CrashReportPersister(app);
        persister.store(data, "3000.stacktrace");
        assertTrue(new File(files, "3000.stacktrace").exists());
        ReportData back = persister.load("3000.stacktrace");
        // The null error field is not stored, so it is dropped before comparing; the empty
        // useridentifier is kept.
        data.remove(ReportField.error);
        assertEquals(data, back);

        JSONObject json = back.toJSON();
        // Only the four non-null fields reach the JSON: crash, operator, extradata and
        // useridentifier.
        assertEquals(4, json.length());
        for (ReportField f : data.keySet()) {
            assertEquals(data.get(f), json.getString(f.name()));
        }
    }

    // --- helpers ---

    /** Clears Crasheye's process-wide state, as a new start of the app finds it. */
    private static void newProcess() throws Exception {
        // Waits for old threads first, so none writes into CrasheyeCore's state after it is
        // cleared.
        awaitCrasheyeThreads();
        // The names must match CrasheyeCore's static fields; getDeclaredField throws
        // NoSuchFieldException for any name that doesn't exist.
        for (String name : new String[] {"instance", "errorReporter", "mContext", "configProxy"}) {
            setStatic(CrasheyeCore.class, name, null);
        }
        // Clears the default handler, so the next init finds no handler left from an earlier test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static synchronized String newKey() {
        // Gives "ce" plus ten zero-padded digits, always 12 characters; synchronized because the
        // counter is static.
        return String.format("ce%010d", keySeq++ % 10000000000L);
    }

    /** Posts that reached the server under the given app key, as JSON. */
    private static List<JSONObject> posts(String path, String appKey) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (StandInServer.Request r : StandInServer.received(path)) {
            // Posts are matched by their appkey query parameter; the body is parsed as JSON.
            if (appKey.equals(r.params.get("appkey"))) {
                list.add(new JSONObject(r.body));
            }
        }
        return list;
    }

    private static List<JSONObject> await(String path, String appKey, int n) throws Exception {
        // Polls every 20 ms for at most 30 s; on timeout the assertion reports how many posts
        // arrived.
        long end = System.currentTimeMillis() + 30000;
        List<JSONObject> list;
        while ((list = posts(path, appKey)).size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(path + " posts under " + appKey + ": " + list.size(), list.size() >= n);
        return list;
    }

    private static void awaitGone(File f) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (f.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(f + " still there", f.exists());
    }

    /** Waits for Crasheye's background threads (sending reports and sessions) to end. */
    private static void awaitCrasheyeThreads() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A thread counts as Crasheye's if its class or any frame of its current stack is in
            // com.zaldenex.
            boolean ours = t.getClass().getName().startsWith("com.zaldenex");
            for (StackTraceElement e : t.getStackTrace()) {
                ours |= e.getClassName().startsWith("com.zaldenex");
            }
            if (ours && t != Thread.currentThread()) {
                // All joins share one 30-second deadline; the minimum of 1 ms keeps it from
                // becoming join(0), which waits forever.
                t.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
