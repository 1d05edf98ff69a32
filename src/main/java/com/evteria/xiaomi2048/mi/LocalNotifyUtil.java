/*
 * Helpers on both sides of the local notification service. Callers use PushPhysicalPowerNotify and
 * CancelPhysicalPowerNotifyPush to send broadcasts, restricted to this package and to
 * MIPUSH_RECEIVE holders, which LocalNotifyService receives. The service calls Notify and
 * CancelNotifyPhysicalPower to set or cancel the AlarmManager alarm that later fires
 * NotifyPhysicalPowerReceiver. Alarms set from NotifyContent and from NotifyPhysicalPower share
 * the receiver, the action and request code 0, so a new one replaces the pending one.
 */
package com.evteria.xiaomi2048.mi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalNotifyUtil {

    public static final String Action_Physical_Power_Notify = "com.evteria.xiaomi2048.mi.NotifyPhysicalPowerReceiver";
    public static final String Action_Notify_Push = "com.evteria.xiaomi2048.mi.NotifyPush";
    public static final String Action_Cancel_Notify_Push = "com.evteria.xiaomi2048.mi.CancelNotifyPush";

    public LocalNotifyUtil() {

    }


    /**
     * The service drops requests whose type is 0 or below or whose delay is negative.
     */
    public static void PushPhysicalPowerNotify(Context context, int notifyType, int notifyIndex,
                                                  String notifyTitle, String notifyContent, int timeDelay) {
        if (context != null) {
            Intent intent =  new Intent();
            intent.putExtra(NotifyContent.Tag_Type, notifyType);
            intent.putExtra(NotifyContent.Tag_Index, notifyIndex);
            intent.putExtra(NotifyContent.Tag_Title, notifyTitle);
            intent.putExtra(NotifyContent.Tag_Content, notifyContent);
            intent.putExtra(NotifyContent.Tag_TimeDelay, timeDelay);
            intent.setAction(Action_Notify_Push);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent, Manifest.permission.MIPUSH_RECEIVE);
        }
    }

    /**
     * The service removes every queued entry of this type and, if the current entry has it,
     * cancels that entry's alarm.
     */
    public static void CancelPhysicalPowerNotifyPush(Context context, int notifyType) {
        if (context != null) {
            Intent intent =  new Intent();
            intent.putExtra(NotifyContent.Tag_Type, notifyType);
            intent.setAction(Action_Cancel_Notify_Push);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent, Manifest.permission.MIPUSH_RECEIVE);
        }
    }

    /**
     * Reads the service's static field, so it returns 0 whenever nothing is scheduled in this
     * process.
     */
    public static int GetCurrentNotifyType(Context context) {
        return LocalNotifyService.Current_Notify_Type;
    }

    public static void Notify(Context context, NotifyContent notifyContent) {
        if (context != null && notifyContent != null) {
            // 剩余的延迟秒数
            int timedelay  = (int)( (notifyContent.TimeStamp + (notifyContent.TimeDelay*1000L) - System.currentTimeMillis()) /1000L );
            Log.v("notify", "notify timedelay:" + Integer.toString(timedelay));
            Notify(context, Action_Physical_Power_Notify, notifyContent.Title, notifyContent.Content, timedelay);
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm delayInSeconds from now. FLAG_CANCEL_CURRENT with request
     * code 0 cancels any earlier PendingIntent for the same receiver and action, so the newest
     * call wins; extras do not count in that match.
     */
    public static void Notify(Context context,
                              String notifyType,
                              String notifyTitle,
                              String notifyStringContent,
                              int delayInSeconds) {
        Calendar calendar = Calendar.getInstance();

        calendar.add (Calendar.SECOND, delayInSeconds);

        Intent alermIntent = new Intent(context,NotifyPhysicalPowerReceiver.class);
        alermIntent.putExtra("delayTime", Integer.toString(delayInSeconds) );
        // The ticker is always empty; NotifyPhysicalPowerReceiver shows the title and text.
        alermIntent.putExtra("tickerText", "");
        alermIntent.putExtra("contentTitle",notifyTitle);
        alermIntent.putExtra("contentText",notifyStringContent);
        alermIntent.setAction(notifyType);

        //  获取执行特定操作的PendingIntent
        PendingIntent alermPendingIntent = PendingIntent.getBroadcast(context,
                0, alermIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alermManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alermManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alermPendingIntent);
    }

    public static void NotifyPhysicalPower(Context context,
                                           String notifyTitle,
                                           String notifyStringContent,
                                           int delayInSeconds) {
        String notifyType = Action_Physical_Power_Notify;
        Notify(context, notifyType,  notifyTitle, notifyStringContent, delayInSeconds);
    }

    /**
     * Rebuilds the same intent Notify used (same receiver, action and request code 0).
     * FLAG_CANCEL_CURRENT cancels the PendingIntent held by the alarm, and the new one is then
     * cancelled as well.
     */
    public static void CancelNotifyPhysicalPower(Context context) {
        Intent alarmIntent = new Intent(context, NotifyPhysicalPowerReceiver.class);
        alarmIntent.setAction(Action_Physical_Power_Notify);
        //并取消这个闹钟的PendingIntent：mAlarmSender
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context,
                        0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmSender.cancel();
    }
}
