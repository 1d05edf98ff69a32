/*
 * Receives the alarm set by LocalNotifyUtil.Notify and turns its extras into a status bar
 * notification that opens MainActivity when tapped. Broadcasts with any other action are ignored.
 */
package com.evteria.xiaomi2048.mi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotifyPhysicalPowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("notify", "NotifyPhysicalPowerReceiver");
        //判断Action是否是我们广播的ACTION
        if(intent.getAction().equals( LocalNotifyUtil.Action_Physical_Power_Notify)) {
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            
            //  创建pendingIntent对象
            Intent notificationIntent = new Intent(context,MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // Request code 0 and flags 0 give the same activity PendingIntent every time.
            PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            builder.setContentIntent(contentItent);  
            // Uses the application icon from the manifest as the small icon.
            builder.setSmallIcon(context.getApplicationInfo().icon);  
            //  提示内容
            builder.setTicker(intent.getStringExtra("tickerText"));  
            //  信息内容
            builder.setContentText(intent.getStringExtra("contentText"));

            builder.setContentTitle(intent.getStringExtra("contentTitle"));

            builder.setAutoCancel(true);

            // 提示音、震动，需要权限
            builder.setDefaults(Notification.DEFAULT_ALL);
            // Posted with id 0, so each alarm replaces any notification still shown from an
            // earlier one.
            Notification notification = builder.build();

            //  第一个参数表示消息的id
            mNotificationManager.notify(0, notification);
        }
    }
    
    
}
