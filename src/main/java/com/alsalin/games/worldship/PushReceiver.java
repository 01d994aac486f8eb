package com.alsalin.games.worldship;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the local push that Worldship.send schedules as the "TUISONG_YYB" broadcast. The id extra is
 * the notification id, so Worldship.cancel(id) removes it. A tap opens the game.
 */
public class PushReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        int id = Integer.parseInt(intent.getStringExtra("id"));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("package_name"));
        PendingIntent pi = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(intent.getStringExtra("app_name"))
                .setContentText(intent.getStringExtra("msg"))
                .setSmallIcon(Integer.parseInt(intent.getStringExtra("icon")))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }
}
