/*
 * Robolectric tests that drive LocalNotifyService through the static LocalNotifyUtil calls and
 * check the effects the service leaves behind. They look at saved preference records, the alarms
 * scheduled with AlarmManager, posted notifications and the static queue. Each test starts the
 * service, pushes or seeds notifications, runs the main looper so posted work completes, and then
 * asserts. TIME_TICK broadcasts, boot broadcasts and service destruction exercise expiry, restart
 * and restore.
 */
package com.evteria.xiaomi2048.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication.Wrapper;

/** The local notifications: queue, save, alarm, show, cancel, restore, restart. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotifyServiceTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        // The queue and the current notification are static and outlive one test.
        LocalNotifyService.NotifyContents = null;
        LocalNotifyService.currentNotifyContent = null;
        LocalNotifyService.Current_Notify_Type = 0;
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Creates the service and delivers one start command (flags 0, startId 1). The controller is
     * returned so a test can start it again or destroy it.
     */
    private ServiceController<LocalNotifyService> startService() {
        return Robolectric.buildService(LocalNotifyService.class).create().startCommand(0, 1);
    }

    /**
     * Runs every task queued on the main looper, so broadcasts and work posted by the service
     * finish before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saved notifications live here under "PhysicalNotify_" plus their type, as the assertions
     * below read them.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("xiaomi2048LocalNotify", 0);
    }

    /**
     * Returns the queued types in queue order, or an empty list when the queue is null, so tests
     * can compare against a literal list either way.
     */
    private static List<Integer> queuedTypes() {
        List<Integer> types = new ArrayList<Integer>();
        if (LocalNotifyService.NotifyContents != null) {
            for (NotifyContent c : LocalNotifyService.NotifyContents) {
                types.add(c.Type);
            }
        }
        return types;
    }

    /**
     * Reads the intent held by the next scheduled alarm's PendingIntent. It needs an alarm to be
     * scheduled and fails otherwise.
     */
    private Intent nextAlarmIntent() {
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * Sends the minute-tick broadcast and lets the service handle it; this is what makes it
     * re-check whether the current notification has expired.
     */
    private static void tick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
    }

    @Test
    public void pushedNotificationIsSavedAlarmedShownAndNextWaitsForExpiry() throws Exception {
        startService();
        long before = System.currentTimeMillis();
        // Only the first push is valid. The next two use type 0 and a negative delay, and the
        // assertions show neither is saved.
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 3, 1, "Energy full", "Come back and play", 600);
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 0, 1, "type 0", "ignored", 600);
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 4, 1, "negative", "ignored", -1);
        idle();

        assertEquals(java.util.Collections.singleton("PhysicalNotify_3"), prefs().getAll().keySet());
        // Fields are joined with '|'. The last field varies with the clock, so only the prefix up
        // to the 600 s delay is compared.
        assertTrue(prefs().getString("PhysicalNotify_3", "").startsWith("3|1|Energy full|Come back and play|600|"));
        assertEquals(3, LocalNotifyUtil.GetCurrentNotifyType(app));
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 600 s becomes 600 × 1000 = 600000 ms after the push, with 5 s of slack for the time the
        // pushes and idling take.
        assertTrue(Math.abs(alarm.triggerAtTime - (before + 600000L)) < 5000);

        // Sending the alarm's PendingIntent stands for the alarm firing. The service then posts
        // notification id 0, whose tap opens MainActivity.
        alarm.operation.send();
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Energy full", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second notification is saved but waits while the current one is still due.
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 5, 2, "Second", "Later", 900);
        idle();
        tick();
        assertTrue(prefs().contains("PhysicalNotify_5"));
        assertEquals(3, LocalNotifyUtil.GetCurrentNotifyType(app));
        // No alarm is set for type 5 while type 3 is still current.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Once the current one has expired, the next TIME_TICK moves on to the second.
        LocalNotifyService.currentNotifyContent.TimeStamp -= 601000L;
        // Moving the timestamp back 601000 ms (601 s) puts it 1 s past its 600 s delay, so this
        // tick finds it expired.
        tick();
        assertEquals(5, LocalNotifyUtil.GetCurrentNotifyType(app));
        assertFalse(prefs().contains("PhysicalNotify_3"));
        assertEquals("Second", nextAlarmIntent().getStringExtra("contentTitle"));
        // The expired type 3 is gone from both the queue and the saved records, leaving only the
        // new current notification.
        assertEquals(java.util.Arrays.asList(5), queuedTypes());
    }

    @Test
    public void cancelRemovesQueuedAndCurrentOfThatType() {
        startService();
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 3, 1, "Current", "a", 600);
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 5, 1, "Queued", "b", 900);
        idle();

        // Cancelling a type that is only queued removes its saved record and queue entry but
        // leaves the current notification untouched.
        LocalNotifyUtil.CancelPhysicalPowerNotifyPush(app, 5);
        idle();
        assertFalse(prefs().contains("PhysicalNotify_5"));
        // The current notification stays in the queue, so the queue holds type 3 here, not
        // nothing.
        assertEquals(java.util.Arrays.asList(3), queuedTypes());
        assertEquals(3, LocalNotifyUtil.GetCurrentNotifyType(app));

        // The alarm is captured before cancelling so the test can check that this exact
        // PendingIntent gets cancelled.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        LocalNotifyUtil.CancelPhysicalPowerNotifyPush(app, 3);
        idle();
        assertTrue(shadowOf(alarm).isCanceled());
        // Cancelling the current type clears everything: its alarm, the current type (back to 0),
        // the current content, the queue and all saved records.
        assertEquals(0, LocalNotifyUtil.GetCurrentNotifyType(app));
        assertNull(LocalNotifyService.currentNotifyContent);
        assertTrue(queuedTypes().isEmpty());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void startingAgainDoublesNothingAndTaskRemovalThenDestroyIsSafe() {
        ServiceController<LocalNotifyService> service = startService();
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 3, 1, "Current", "a", 600);
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 5, 1, "Queued", "b", 900);
        idle();

        // The guard or a sticky restart starts it again while the process keeps its queue.
        service.startCommand(0, 2);
        LocalNotifyUtil.PushPhysicalPowerNotify(app, 6, 1, "Third", "c", 900);
        idle();
        assertEquals(java.util.Arrays.asList(3, 5, 6), queuedTypes());
        assertEquals(3, LocalNotifyUtil.GetCurrentNotifyType(app));
        assertTrue(prefs().contains("PhysicalNotify_3"));

        // The test passes if task removal followed by destroy completes without throwing.
        service.get().onTaskRemoved(null);
        service.destroy();
    }

    @Test
    public void restartRestoresSavedTypesAndGuardAndDestroyRestartIt() throws Exception {
        NotifyContent expired = new NotifyContent(7, 1, "Old", "gone", 10);
        // Its delay is 10 s, and moving the timestamp back 20 s leaves it 10 s overdue, so restore
        // should drop it.
        expired.TimeStamp -= 20000L;
        prefs().edit()
                .putString("PhysicalNotify_2", new NotifyContent(2, 1, "Saved", "still due", 600).ToString())
                .putString("PhysicalNotify_7", expired.ToString())
                .putString("PhysicalNotify_16", new NotifyContent(16, 1, "Out of range", "kept", 600).ToString())
                .putString("PhysicalNotify_9", "not|six|fields")
                .commit();

        ServiceController<LocalNotifyService> service = startService();
        // Restore queues only type 2. The expired type 7 is deleted, while the type 16 record and
        // the malformed type 9 record stay saved without being queued.
        assertEquals(java.util.Arrays.asList(2), queuedTypes());
        assertEquals(2, LocalNotifyUtil.GetCurrentNotifyType(app));
        assertEquals("Saved", nextAlarmIntent().getStringExtra("contentTitle"));
        assertFalse(prefs().contains("PhysicalNotify_7"));
        assertTrue(prefs().contains("PhysicalNotify_16"));
        assertTrue(prefs().contains("PhysicalNotify_9"));

        // Clears earlier start records so the next check sees only the start caused by the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(LocalNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The instance is kept before destroy so its receiver can be compared against the
        // registrations that remain afterwards.
        LocalNotifyService instance = service.get();
        service.destroy();
        // Destroying the service starts it again, and its receiver is no longer registered.
        assertEquals(LocalNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        for (Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver == instance.receiver);
        }

        // The direct call skips the queue and schedules an alarm at once, carrying the notify
        // action and the title as an extra.
        LocalNotifyUtil.NotifyPhysicalPower(app, "Direct", "now", 30);
        PendingIntent direct = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(LocalNotifyUtil.Action_Physical_Power_Notify, shadowOf(direct).getSavedIntent().getAction());
        assertEquals("Direct", shadowOf(direct).getSavedIntent().getStringExtra("contentTitle"));
        LocalNotifyUtil.CancelNotifyPhysicalPower(app);
        assertTrue(shadowOf(direct).isCanceled());
        // Cancelling the direct notification cancels that PendingIntent and leaves no other alarm
        // scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
