/*
 * Robolectric tests of MainActivity. The first launches it and checks the static state left by the
 * statistics and Unity bridges, plus the start of LocalNotifyService. The second drives the push
 * bridge: commands before and after registration, pause and resume, a pushed message and
 * unregistering. Each result is checked as the JSON delivered to Unity's
 * MiPushBinding.recvMessage. Static fields and the Unity message list are reset where a test needs
 * to see only its own effects.
 */
package com.evteria.xiaomi2048.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenredor.syverio.app.SYVERIOApplication;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launching MainActivity, and its push bridge to Unity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached Unity's MiPushBinding.recvMessage, as JSON. */
    private static List<JSONObject> pushBindingMessages() throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Holds the list's monitor while reading so entries added by another thread do not change
        // it mid-loop.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Keeps only entries for the push binding and parses the message part, the third
                // element, as JSON.
                if (m[0].equals("MiPushBinding") && m[1].equals("recvMessage")) {
                    list.add(new JSONObject(m[2]));
                }
            }
        }
        return list;
    }

    @Test
    public void launchStartsNotifyServiceAndStatistics() {
        // These statics outlive a test, so they are reset to values the launch must overwrite
        // before the assertions can show that it did.
        MiStatInterface.appId = null;
        MiStatInterface.uploadPolicy = -1;
        URLStatsRecorder.eventFilter = null;
        MiStatInterface.pageRecords.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(RuntimeEnvironment.getApplication() instanceof SYVERIOApplication);
        assertSame(controller.get(), UnityPlayer.currentActivity);
        boolean started = false;
        // Drains every recorded service start and succeeds if any of them targets
        // LocalNotifyService, whatever its position.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= LocalNotifyService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        assertEquals("YOUR_APP_ID", MiStatInterface.appId);
        assertEquals("YOUR_APP_KEY", MiStatInterface.appKey);
        assertEquals("mi", MiStatInterface.channel);
        assertSame(RuntimeEnvironment.getApplication(), MiStatInterface.context);
        assertEquals(4, MiStatInterface.uploadPolicy);
        // 300000 ms is an upload interval of 300 s.
        assertEquals(300000L, MiStatInterface.uploadInterval);
        assertTrue(MiStatInterface.exceptionCatcherEnabled);
        assertTrue(URLStatsRecorder.autoRecord);
        // The activity's filter keeps each event it sees.
        assertTrue(URLStatsRecorder.addHttpEvent(new HttpEvent("http://127.0.0.1/bisdk/config", 12, 200)));
        assertEquals(Collections.singletonList("start Main"), MiStatInterface.pageRecords);

        // Pausing adds a second page record beginning "end Main "; the rest of it varies, so only
        // the prefix is checked.
        controller.pause();
        assertEquals(2, MiStatInterface.pageRecords.size());
        assertTrue(MiStatInterface.pageRecords.get(1).startsWith("end Main "));
    }

    @Test
    public void pushCommandsAndMessagesReachUnity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.checkManifest();
        // Clears earlier messages so the result indices below start at 0 with this test's
        // commands.
        UnityPlayer.messages.clear();

        // Before registering, a command is answered with a failure and its reason.
        activity.setAlias("early", "game");
        activity.registerPush("YOUR_APP_ID", "YOUR_APP_KEY");
        activity.setAlias("player-1", "game");
        activity.subscribe("daily", "game");
        idle();

        String regId = activity.getRegId();
        assertNotNull(regId);
        List<JSONObject> results = pushBindingMessages();
        // Four results in call order: the early setAlias failure, registerPush, then setAlias and
        // subscribe after registering.
        assertEquals(4, results.size());
        assertEquals("setAlias", results.get(0).getString("command"));
        assertFalse(results.get(0).getLong("resultCode") == 0);
        assertEquals("not registered", results.get(0).getString("reason"));
        assertEquals("registerPush", results.get(1).getString("command"));
        assertEquals(0, results.get(1).getLong("resultCode"));
        // A successful registerPush carries the registration id as its first argument, the same
        // value getRegId returns.
        assertEquals(regId, results.get(1).getJSONArray("arguments").getString(0));
        assertEquals("player-1", results.get(2).getJSONArray("arguments").getString(0));
        assertEquals("subscribe", results.get(3).getString("command"));
        // The alias set before registering is not kept; only "player-1" is.
        assertEquals(Arrays.asList("player-1"), activity.getAllAlias());
        assertEquals(Arrays.asList("daily"), activity.getAllTopic());

        // A paused client delivers nothing; after resuming, a pushed message reaches Unity.
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("msg-42");
        message.setTitle("Daily bonus");
        message.setContent("{\"gold\":10}");
        message.setTopic("daily");
        message.setPassThrough(1);
        activity.pausePush("game");
        // While paused for the category, receiveMessage reports false and nothing reaches Unity.
        assertFalse(MiPushClient.receiveMessage(activity, message));
        activity.resumePush("game");
        assertTrue(MiPushClient.receiveMessage(activity, message));
        idle();
        results = pushBindingMessages();
        assertEquals(5, results.size());
        JSONObject pushed = results.get(4);
        assertEquals("msg-42", pushed.getString("messageId"));
        assertEquals("Daily bonus", pushed.getString("title"));
        assertEquals("{\"gold\":10}", pushed.getString("content"));
        assertEquals("daily", pushed.getString("topic"));
        assertEquals(1, pushed.getInt("passThrough"));
        // A pushed message has no "command" key, which is what tells it apart from a command
        // result.
        assertFalse(pushed.has("command"));

        activity.unregisterPush();
        // Unregistering clears both the registration id and the aliases.
        assertNull(activity.getRegId());
        assertTrue(activity.getAllAlias().isEmpty());

        // A command result without an argument list still reaches Unity.
        new DemoMessageReceiver().onCommandResult(activity, new MiPushCommandMessage("unregisterPush", 0, null, null));
        results = pushBindingMessages();
        assertEquals("unregisterPush", results.get(results.size() - 1).getString("command"));
        // A null argument list arrives as an empty JSON array, not as a missing key.
        assertEquals(0, results.get(results.size() - 1).getJSONArray("arguments").length());
    }
}
