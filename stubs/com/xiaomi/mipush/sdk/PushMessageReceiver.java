/*
 * Stand-in for the MiPush client's receiver base class (com.xiaomi.mipush.sdk.PushMessageReceiver).
 * The app subclasses it and declares it in its manifest for ACTION_RECEIVE_MESSAGE and
 * ACTION_COMMAND_RESULT; onReceive turns MiPushClient's broadcast into onReceiveMessage (a pushed
 * message) or onCommandResult (the answer to a register/alias/topic command).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
    static final String EXTRA_PAYLOAD = "mipush_payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) && payload instanceof MiPushMessage) {
            onReceiveMessage(context, (MiPushMessage) payload);
        } else if (ACTION_COMMAND_RESULT.equals(intent.getAction()) && payload instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
