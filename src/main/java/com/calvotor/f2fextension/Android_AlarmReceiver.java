package com.calvotor.f2fextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm Android_Notification.setAlarm sets, posts the notification it is for and
 * schedules the next one of the chain.
 */
public class Android_AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Android_Notification.getNotifyMgr().onAlarm(context);
        Android_Notification.getNotifyMgr().setAlarm(context);
    }
}
