/*
 * Runs one full scripted session under Robolectric and prints what happens instead of asserting
 * anything. It starts StandInServer, launches MainActivity and creates LocalNotifyService from the
 * start intent the activity sent. It then calls the SYVERIO entry points in login, role,
 * enter-game and pay order, queues and fires a local notification, and registers push with an
 * alias and a topic. It ends by printing page records, each message delivered to UnityPlayer and
 * each request the server received.
 */
package com.evteria.xiaomi2048.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syverio.plugin.SYVERIO;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The start: runs the app under Robolectric with the stand-in server, launches MainActivity and
 * makes the calls the Unity game makes, printing the log, what reached Unity and the server.
 * Run: mvn -B test -Dtest=MainActivityStart
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {

    /**
     * Runs pending main-looper work first, so output from the previous step appears before the
     * next heading.
     */
    private static void step(String what) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println();
        System.out.println("==== " + what);
    }

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard output so it interleaves with the step
        // headings.
        ShadowLog.stream = System.out;
        // Started before anything else so that requests from every later step are among those
        // printed at the end.
        StandInServer.start();

        step("launch MainActivity");
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // What the system does with MainActivity's startService: create and start LocalNotifyService.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // The service gets the same intent MainActivity started it with, as the system would
        // deliver it.
        Robolectric.buildService(LocalNotifyService.class, started).create().startCommand(0, 1);

        step("Unity: SYVERIO.setActivity + SYVERIOInitSDK");
        SYVERIO.setActivity();
        SYVERIO.SYVERIOInitSDK("");
        step("Unity: SYVERIOLogin");
        SYVERIO.SYVERIOLogin("{\"serverId\":\"1\"}");
        step("Unity: SYVERIOCreateRole");
        SYVERIO.SYVERIOCreateRole("{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"1\",\"serverId\":\"1\","
                + "\"serverName\":\"server 1\",\"vipLevel\":\"0\",\"balance\":\"0\",\"ext\":\"\"}");
        step("Unity: SYVERIOEnterGame");
        SYVERIO.SYVERIOEnterGame("{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"2\",\"serverId\":\"1\","
                + "\"serverName\":\"server 1\",\"vipLevel\":\"0\",\"balance\":\"0\",\"ext\":\"\"}");
        step("Unity: SYVERIOPay (the billing stand-in answers unpaid)");
        SYVERIO.SYVERIOPay("{\"uid\":\"100000001\",\"productId\":\"undo3\",\"productName\":\"3 undos\","
                + "\"productDec\":\"three undo moves\",\"price\":\"1\",\"amount\":\"1\",\"currencyName\":\"coin\","
                + "\"serverId\":\"1\",\"serverName\":\"server 1\",\"roleId\":\"r1\",\"roleName\":\"hero\","
                + "\"balance\":\"0\",\"ext\":\"start\"}");

        step("Unity: LocalNotifyUtil.PushPhysicalPowerNotify(type 1, in 600 s)");
        LocalNotifyUtil.PushPhysicalPowerNotify(activity, 1, 1, "体力已满", "Energy is full, come back and play", 600);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Remaining time is the trigger time minus now, in whole seconds by integer division, so
        // about 600 for a 600 s push.
        System.out.println("current notify type " + LocalNotifyUtil.GetCurrentNotifyType(activity)
                + ", alarm in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s, saved "
                + activity.getSharedPreferences(LocalNotifyService.Preferences_Tag, 0).getAll());
        step("the alarm fires");
        // Sending the alarm's PendingIntent stands for the alarm firing; after the looper runs,
        // the posted notifications are listed.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        step("Unity: MainActivity.registerPush + setAlias + subscribe");
        // Registration comes first: MainActivityTest shows a command sent before registering is
        // answered with a "not registered" failure.
        activity.registerPush("YOUR_APP_ID", "YOUR_APP_KEY");
        activity.setAlias("player-100000001", null);
        activity.subscribe("daily-bonus", null);
        step("regId " + activity.getRegId() + ", aliases " + activity.getAllAlias() + ", topics " + activity.getAllTopic());

        // Pausing writes the closing page record, which is printed next.
        controller.pause();
        step("MiStat pages: " + MiStatInterface.pageRecords);
        System.out.println("==== what reached Unity:");
        // Iterates while holding the list's monitor, so a writer that locks the same list cannot
        // change it mid-loop.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each entry is printed as target object, method and message.
                System.out.println("  " + m[0] + "." + m[1] + " " + m[2]);
            }
        }
        System.out.println("==== what reached the stand-in server:");
        for (StandInServer.Request r : StandInServer.received("/")) {
            System.out.println("  " + r);
        }
    }
}
