/*
 * Keeps a queue of delayed local notifications and schedules them one at a time. Requests arrive
 * as permission-protected broadcasts or direct Notify calls. They go through pushNotify into the
 * static NotifyContents list and into SharedPreferences, and the head of the list becomes
 * currentNotifyContent, whose alarm is set through LocalNotifyUtil. A TIME_TICK broadcast every
 * minute drives checkCurrent, which drops the current entry once its delay has passed and
 * schedules the next. Queue and current entry are static and live as long as the process; after a
 * restart, stored entries are read back on the first start command.
 */
package com.evteria.xiaomi2048.mi;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;

public class LocalNotifyService extends Service {

    /**
     * SharedPreferences file holding one serialized entry per notification type.
     */
    static final String Preferences_Tag = "xiaomi2048LocalNotify";

    /**
     * Type of the entry whose alarm is set, or 0 when none; read by
     * LocalNotifyUtil.GetCurrentNotifyType.
     */
    public static int Current_Notify_Type = 0;

    /**
     * Pending entries in arrival order. It is null until the first push or restore in this
     * process, and checkSavedNotifies treats null as "not yet restored".
     */
    public static ArrayList<NotifyContent> NotifyContents = null;
    /**
     * Entry whose alarm is set. While set, it is also the head of NotifyContents until NotifyNext
     * drops it after it expires.
     */
    public static NotifyContent currentNotifyContent = null;

    /**
     * Per-instance flag, so the receiver is registered once and unregistered at most once.
     */
    private boolean receiverRegistered = false;

    /**
     * Plain startService; a null context does nothing.
     */
    public static void StartLocalNotifyService(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, LocalNotifyService.class);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The incoming flags are replaced by START_FLAG_REDELIVERY before calling super.
        super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
        startGuardIntent();
        checkSavedNotifies();
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Keys PhysicalNotify_1 to PhysicalNotify_15 match the Tag that NotifyContent builds from its
     * type. Only types 1 to 15 come back, in ascending type order. Expired entries are deleted
     * from storage instead of queued.
     */
    void checkSavedNotifies() {
        // 启动服务先检查中断: a running process still holds its queue, so only a new one restores
        if (NotifyContents != null) {
            return;
        }
        // Clears any leftover static current entry and its stored key before rebuilding.
        RemoveCurrent();
        SharedPreferences sharedPreferences = getSharedPreferences(Preferences_Tag, MODE_PRIVATE);
        for (int i = 1; i < 16; ++i) {
            String tag = NotifyContent.Tag_PrefixString + Integer.toString(i);
            if (NotifyContent.HasNotify(sharedPreferences, tag)) {
                String notifyContentString = NotifyContent.GetNotifyFromLocal(sharedPreferences, tag);
                NotifyContent notifyContent = NotifyContent.ParseFromString(notifyContentString);
                if (notifyContent != null) {
                    if (notifyContent.Valid()) {
                        // pushNotify writes the entry again under the same key and schedules it if
                        // nothing is current.
                        pushNotify(notifyContent);
                    } else {
                        notifyContent.RemoveFromLocal(sharedPreferences);
                    }
                }
            }
        }

    }

    /**
     * Missing int extras default to 0, so a broadcast without a type, or with a negative delay, is
     * dropped.
     */
    void pushNotify(Intent intent) {
        if (intent != null) {
            int type = intent.getIntExtra(NotifyContent.Tag_Type, 0);
            int index = intent.getIntExtra(NotifyContent.Tag_Index, 0);
            String title = intent.getStringExtra(NotifyContent.Tag_Title);
            String content = intent.getStringExtra(NotifyContent.Tag_Content);
            int timeDelay = intent.getIntExtra(NotifyContent.Tag_TimeDelay, 0);
            if (type > 0 && timeDelay >= 0) {
                NotifyContent notifyContent = new NotifyContent(type, index, title, content, timeDelay);
                pushNotify(notifyContent);
            }
        }
    }

    /**
     * Saves the entry, then appends it. The alarm is set only when nothing is current; otherwise
     * the entry waits until checkCurrent reaches it. Storage is keyed by type, so a second entry
     * of the same type overwrites the stored string while both stay in the list.
     */
    void pushNotify(NotifyContent notifyContent) {
        if (NotifyContents == null) {
            NotifyContents = new ArrayList<NotifyContent>();
        }
        SharedPreferences sharedPreferences = getSharedPreferences(Preferences_Tag, MODE_PRIVATE);
        notifyContent.SaveToLocal(sharedPreferences);
        NotifyContents.add(notifyContent);
        if (currentNotifyContent == null) {
            NotifyNext();
        }
    }

    /**
     * The permission argument means only senders holding MIPUSH_RECEIVE can deliver the push and
     * cancel broadcasts; TIME_TICK comes from the system every minute.
     */
    void startGuardIntent() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(LocalNotifyUtil.Action_Notify_Push);
        filter.addAction(LocalNotifyUtil.Action_Cancel_Notify_Push);
        registerReceiver(receiver, filter, Manifest.permission.MIPUSH_RECEIVE, null);
        receiverRegistered = true;
    }

    /**
     * Puts the service in the foreground with an ongoing notification (id 300) that opens
     * MainActivity in a fresh task, then returns START_STICKY.
     */
    public int startServiceForeground(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this,MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK );
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("local notify service");
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        Notification notification = builder.build();
        startForeground(300,notification);

        return Service.START_STICKY;
    }

    // 处理广播消息
    public final BroadcastReceiver receiver = new BroadcastReceiver() {

       @Override
       public void onReceive(Context context, Intent intent) {
          // 每分钟检查一次消息是否失效
          if(intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
              checkCurrent();
          }
          if (intent.getAction().equals( LocalNotifyUtil.Action_Notify_Push)) {
              pushNotify(intent);
          }
          if (intent.getAction().equals( LocalNotifyUtil.Action_Cancel_Notify_Push)) {
              CancelNotify(intent);
          }
       }
    };

    @Override
    public IBinder onBind(Intent arg0) {
       return null;
    }

    @Override
    public void onCreate() {
       super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unregisters first (unless onTaskRemoved did), then restarts itself so the queue keeps
        // being served.
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
        // 服务被销毁后重新启动
        Intent intent = new Intent();
        intent.setClass(this, LocalNotifyService.class);
        startService(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Unregistering here makes onDestroy skip it, so unregisterReceiver is not called twice
        // for one registration.
        super.onTaskRemoved(rootIntent);
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    void CancelNotify(Intent intent) {
        if (intent != null) {
            int notifyType = intent.getIntExtra(NotifyContent.Tag_Type, 0);
            CancelNotify(notifyType);
        }
    }

    /**
     * Decrementing i after a removal keeps the next entry from being skipped. After the current
     * entry is cancelled, nothing is scheduled at once: the next minute tick finds no current
     * entry and calls NotifyNext.
     */
    public void CancelNotify(int notifyType) {
        if (NotifyContents != null && NotifyContents.size() > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences(Preferences_Tag, MODE_PRIVATE);
            for (int i = 0; i < NotifyContents.size(); ++i) {
                if (NotifyContents.get(i).Type == notifyType) {
                    NotifyContents.get(i).RemoveFromLocal(sharedPreferences);
                    NotifyContents.remove(i);
                    i--;
                }
            }
        }
        // The current notification is cancelled separately, with its scheduled alarm.
        if (currentNotifyContent != null && currentNotifyContent.Type == notifyType) {
            LocalNotifyUtil.CancelNotifyPhysicalPower(this);
            RemoveCurrent();
        }

    }

    /**
     * Direct entry point. It ignores types of 0 or below but, unlike the broadcast path, does not
     * check the delay.
     */
    public void Notify(Context context, int type, int index, String title, String content, int timedelay) {
        if (type > 0) {
            NotifyContent notifyContent = new NotifyContent(type, index, title, content, timedelay);
            pushNotify(notifyContent);
        }
    }

    /**
     * Example: an entry pushed with a 300 s delay stays current for five minutes. At the first
     * tick after that, Valid fails, the entry is removed and the next one is scheduled.
     */
    public void checkCurrent() {
        if (currentNotifyContent != null) {
            if (!currentNotifyContent.Valid()) {
                RemoveCurrent();
                NotifyNext();
            }
        } else {
            NotifyNext();
        }
    }

    /**
     * Deletes the stored key and resets the type to 0. The entry itself stays in NotifyContents
     * until NotifyNext removes it.
     */
    public void RemoveCurrent() {
        SharedPreferences sharedPreferences = getSharedPreferences(Preferences_Tag, MODE_PRIVATE);
        if (currentNotifyContent != null) {
            currentNotifyContent.RemoveFromLocal(sharedPreferences);
            currentNotifyContent = null;
            Current_Notify_Type = 0;
        }

    }

    /**
     * Only index 0 is ever examined: an invalid head is removed, i drops to -1 and returns to 0.
     * The first valid entry becomes current and stays in the list. If every entry has expired, the
     * list ends empty and currentNotifyContent is left unchanged.
     */
    public void NotifyNext() {
        if (NotifyContents != null && NotifyContents.size() > 0) {
            for(int i = 0;NotifyContents.size() > 0;) {
                if (NotifyContents.get(i).Valid()) {
                    currentNotifyContent = NotifyContents.get(i);
                    Current_Notify_Type = currentNotifyContent.Type;
                    LocalNotifyUtil.Notify(this, currentNotifyContent);
                    break;
                } else {
                    NotifyContents.remove(i);
                    i--;
                }
                ++i;
             }
        }
    }
}
