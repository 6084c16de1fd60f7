package com.calvotor.f2fextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm Android_Notification.setAlarm sets and posts the notification it is for.
 */
public class Android_AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Android_Notification.getNotifyMgr().onAlarm(context);
    }
}
