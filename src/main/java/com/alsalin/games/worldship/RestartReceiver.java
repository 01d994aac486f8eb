package com.alsalin.games.worldship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that Worldship.restart sets and launches the game again in a new task.
 */
public class RestartReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, Worldship.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
