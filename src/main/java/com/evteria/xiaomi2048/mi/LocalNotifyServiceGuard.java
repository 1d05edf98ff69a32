/*
 * Starts LocalNotifyService for any broadcast it receives, without looking at the intent, so each
 * delivery leads to another onStartCommand.
 */
package com.evteria.xiaomi2048.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotifyServiceGuard extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, LocalNotifyService.class));
        }
};
