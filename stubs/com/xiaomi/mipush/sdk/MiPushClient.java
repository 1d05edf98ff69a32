/*
 * Stand-in for the MiPush client (com.xiaomi.mipush.sdk.MiPushClient), with every method the app
 * calls. It keeps the app's push state in the app's shared preferences "mipush_standin" (regId,
 * aliases, topics, accept time, pause state, notification type, clicked message ids, shown push
 * notifications) and answers registerPush / setAlias / unsetAlias / subscribe / unsubscribe by
 * delivering a MiPushCommandMessage (command = the method's name, result code 0 = success) to the
 * app's PushMessageReceiver by broadcast, sent to this package with the permission
 * <package>.permission.MIPUSH_RECEIVE. receiveMessage is what the push service does when a message
 * for the app arrives.
 */
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    static final String PREFS = "mipush_standin";
    private static final String TAG = "MiPush";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- commands answered by a command result ----

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            sendCommandResult(context, "registerPush", 1, "appId or appKey is empty");
            return;
        }
        SharedPreferences sp = prefs(context);
        String regId = sp.getString("regId", null);
        if (regId == null || !appId.equals(sp.getString("appId", null))) {
            // A new registration starts without aliases or topics.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("regId", regId).putString("appId", appId).putString("appKey", appKey)
                    .remove("aliases").remove("topics").commit();
        }
        sendCommandResult(context, "registerPush", 0, null, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        changeSet(context, "setAlias", "aliases", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeSet(context, "unsetAlias", "aliases", alias, false);
    }

    public static void subscribe(Context context, String topic, String category) {
        changeSet(context, "subscribe", "topics", topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        changeSet(context, "unsubscribe", "topics", topic, false);
    }

    private static void changeSet(Context context, String command, String key, String value, boolean add) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("regId", null) == null) {
            sendCommandResult(context, command, 1, "not registered", value);
            return;
        }
        if (TextUtils.isEmpty(value)) {
            sendCommandResult(context, command, 1, "empty argument", "");
            return;
        }
        Set<String> values = new HashSet<String>(sp.getStringSet(key, Collections.<String>emptySet()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        sp.edit().putStringSet(key, values).commit();
        sendCommandResult(context, command, 0, null, value);
    }

    private static void sendCommandResult(Context context, String command, long resultCode, String reason, String... arguments) {
        Log.i(TAG, "command " + command + " -> " + resultCode + (reason == null ? "" : " (" + reason + ")"));
        deliver(context, PushMessageReceiver.ACTION_COMMAND_RESULT,
                new MiPushCommandMessage(command, resultCode, reason, Arrays.asList(arguments)));
    }

    private static void deliver(Context context, String action, Serializable payload) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
    }

    // ---- state ----

    public static void unregisterPush(Context context) {
        clearNotification(context);
        prefs(context).edit().clear().commit();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static List<String> getAllAlias(Context context) {
        return sorted(prefs(context).getStringSet("aliases", Collections.<String>emptySet()));
    }

    public static List<String> getAllTopic(Context context) {
        return sorted(prefs(context).getStringSet("topics", Collections.<String>emptySet()));
    }

    private static List<String> sorted(Set<String> values) {
        List<String> list = new ArrayList<String>(values);
        Collections.sort(list);
        return list;
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).commit();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).commit();
    }

    /** Messages are delivered only from startHour:startMin up to (not including) endHour:endMin. */
    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        prefs(context).edit().putInt("acceptStart", startHour * 60 + startMin)
                .putInt("acceptEnd", endHour * 60 + endMin).commit();
    }

    public static void reportMessageClicked(Context context, String msgid) {
        SharedPreferences sp = prefs(context);
        Set<String> clicked = new HashSet<String>(sp.getStringSet("clicked", Collections.<String>emptySet()));
        clicked.add(msgid);
        sp.edit().putStringSet("clicked", clicked).commit();
    }

    /** The message ids reported by reportMessageClicked. */
    public static List<String> getClickedMessages(Context context) {
        return sorted(prefs(context).getStringSet("clicked", Collections.<String>emptySet()));
    }

    /** Notification defaults (Notification.DEFAULT_*) for push notifications; DEFAULT_ALL when cleared. */
    public static void setLocalNotificationType(Context context, int type) {
        prefs(context).edit().putInt("notifyType", type).commit();
    }

    public static void clearLocalNotificationType(Context context) {
        prefs(context).edit().remove("notifyType").commit();
    }

    /** Throws if the manifest lacks the push permission (declared and used) or a receiver for the push actions. */
    public static void checkManifest(Context context) throws IllegalArgumentException {
        String pkg = context.getPackageName();
        String permission = pkg + ".permission.MIPUSH_RECEIVE";
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("package not found: " + pkg);
        }
        boolean declared = false;
        if (info.permissions != null) {
            for (android.content.pm.PermissionInfo p : info.permissions) {
                declared |= permission.equals(p.name);
            }
        }
        if (!declared) {
            throw new IllegalArgumentException("permission " + permission + " is not declared");
        }
        if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
            throw new IllegalArgumentException("permission " + permission + " is not used");
        }
        for (String action : new String[]{PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.ACTION_COMMAND_RESULT}) {
            if (pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg), 0).isEmpty()) {
                throw new IllegalArgumentException("no receiver for " + action);
            }
        }
    }

    // ---- push notifications ----

    public static void clearNotification(Context context) {
        SharedPreferences sp = prefs(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : sp.getStringSet("shown", Collections.<String>emptySet())) {
            nm.cancel(Integer.parseInt(id));
        }
        sp.edit().remove("shown").commit();
    }

    public static void clearNotification(Context context, int notifyId) {
        SharedPreferences sp = prefs(context);
        Set<String> shown = new HashSet<String>(sp.getStringSet("shown", Collections.<String>emptySet()));
        if (shown.remove(Integer.toString(notifyId))) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
            sp.edit().putStringSet("shown", shown).commit();
        }
    }

    /**
     * A message for the app arrives from the push service: dropped (false) if the app is not
     * registered, push is paused or it is outside the accept time; otherwise a non-pass-through
     * message is shown as a notification (id notifyId) and the message is delivered to the app's
     * PushMessageReceiver.
     */
    public static boolean receiveMessage(Context context, MiPushMessage message) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("regId", null) == null || sp.getBoolean("paused", false) || !inAcceptTime(sp)) {
            Log.i(TAG, "message " + message.getMessageId() + " dropped");
            return false;
        }
        if (message.getPassThrough() == 0) {
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getDescription())
                    .setDefaults(sp.getInt("notifyType", Notification.DEFAULT_ALL))
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(message.getNotifyId(), notification);
            Set<String> shown = new HashSet<String>(sp.getStringSet("shown", Collections.<String>emptySet()));
            shown.add(Integer.toString(message.getNotifyId()));
            sp.edit().putStringSet("shown", shown).commit();
        }
        Log.i(TAG, "message " + message.getMessageId() + " delivered");
        deliver(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, message);
        return true;
    }

    private static boolean inAcceptTime(SharedPreferences sp) {
        if (!sp.contains("acceptStart")) {
            return true;
        }
        int start = sp.getInt("acceptStart", 0);
        int end = sp.getInt("acceptEnd", 0);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? (minute >= start && minute < end) : (minute >= start || minute < end);
    }
}
