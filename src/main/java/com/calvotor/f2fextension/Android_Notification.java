/*
 * Schedules and shows a numbered series of local notifications kept in SharedPreferences.
 * setNotifyResourceToSave copies up to m_number_notify texts and trigger times from F2FAndroidJNI,
 * keyed by index, and succeeds at most once per process. setAlarm reads the saved counter and sets
 * one RTC_WAKEUP alarm, targeting Android_AlarmReceiver, for that index's time. onAlarm shows that
 * index's text and advances the counter, and ResetNotify sets it back to zero. Both setAlarm and
 * onAlarm stop early when the age check fails or notifications are turned off.
 */
package com.calvotor.f2fextension;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Android_Notification {
    /**
     * Created on first getNotifyMgr call and shared after that.
     */
    static Android_Notification m_notify_mgr = null;
    private static String TAG = "Android_Notification";
    /**
     * Static and set only after a successful commit, so a later call saves the resources again
     * only if an earlier one returned before committing.
     */
    private static boolean m_have_set_notify_resource = false;
    private String m_app_name = null;
    private static boolean m_use_notification = true;
    /**
     * Index 3, for example, stores its time under "F2F_NOTIFY_PAD_3" and its text under
     * "F2F_NOTIFY_PAD_STR_3".
     */
    private static String PAD = "F2F_NOTIFY_PAD_";
    /**
     * Caps both the number of entries saved and the counter value at which setAlarm stops
     * scheduling.
     */
    private int m_number_notify = 7;

    public static Android_Notification getNotifyMgr() {
        if (m_notify_mgr == null)
            m_notify_mgr = new Android_Notification();
        return m_notify_mgr;
    }

    /**
     * Reads six ints (year, 1-based month, day, hour, minute, second) and subtracts one from the
     * month for Calendar's 0-based months, so 1 becomes 0. Milliseconds keep the current time's
     * value.
     */
    private Calendar getTimeAndStringDisplayNotify(int i) {
        Calendar calendar = Calendar.getInstance();
        int[] date_local = F2FAndroidJNI.GetArrayDate();
        calendar.set(Calendar.YEAR, date_local[0]);
        calendar.set(Calendar.MONTH, date_local[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date_local[2]);
        calendar.set(Calendar.HOUR_OF_DAY, date_local[3]);
        calendar.set(Calendar.MINUTE, date_local[4]);
        calendar.set(Calendar.SECOND, date_local[5]);
        Log.d(TAG, "Time correct is : " + date_local[0] + "-" + date_local[1] + "-" + date_local[2] + " " + date_local[3] + "-" + date_local[4] + "-" + date_local[5]);
        return calendar;
    }

    public Android_Notification() {
        Log.d(TAG, "Android_Notification");
    }

    public static void setUseNotify(Boolean use) {
        m_use_notification = use;
    }

    public static Boolean useNotify() {
        return m_use_notification;
    }

    public void ResetNotify(Context context) {
        // A zero counter makes the next setAlarm and onAlarm use entry 0 again.
        setNotifyCounterToSave(context,0);
    }

    int getNotifyCounterFromSave(Context context){
        // A null context reads as 0, the same as an empty store.
        if(context == null)
            return 0;

        SharedPreferences sharedpreferences_save = context.getSharedPreferences(context.getString(R.string.share_preference_file),Context.MODE_PRIVATE);
        return sharedpreferences_save.getInt(context.getString(R.string.save_notification),0);
    }

    String getNotifyDisplayStringFromSave(Context context,int number){
        if(context == null)
            return "";

        SharedPreferences sharedpreferences_save = context.getSharedPreferences(context.getString(R.string.share_preference_file),Context.MODE_PRIVATE);
        // A missing key yields "", so an index past the saved entries shows empty text.
        return sharedpreferences_save.getString(PAD + "STR_" + Integer.toString(number) ,"");
    }

    long getNotifyDisplayTimeFromSave(Context context,int number){
        if(context == null)
            return 0;
        SharedPreferences sharedpreferences_save = context.getSharedPreferences(context.getString(R.string.share_preference_file),Context.MODE_PRIVATE);
        // A missing key yields 0, which setAlarm treats as having no time to schedule.
        return sharedpreferences_save.getLong(PAD + Integer.toString(number),0);
    }

    public void onAlarm(Context pContext){
        Log.d(TAG, "onReceive Alarm Receiver : ");

        if(pContext == null)
            return;

        Android_Age.setContext(pContext);
        if(!Android_Age.DEVICE_isEnoughAge(pContext)){
            Log.d(TAG, "user not enough age so dont trigger notification");
            return;
        }

        if(m_use_notification == false)
            return;

        // Read before the increment, so this alarm shows entry counter and the next setAlarm
        // schedules entry counter + 1.
        int notify_counter = getNotifyCounterFromSave(pContext);
        Log.d(TAG, "onReceive Alarm Receiver : " + notify_counter);

        String text_notify = getNotifyDisplayStringFromSave(pContext, notify_counter);
        Log.d(TAG, "onReceive TEXT : " + text_notify);

        // Saved before the notification is built, so the counter has already advanced even when
        // the activity lookup below fails.
        setNotifyCounterToSave(pContext, notify_counter + 1);

        NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(pContext.NOTIFICATION_SERVICE);

        // Removes this app's shown notifications before posting the new one.
        notificationManager.cancelAll();
        Intent newState = new Intent();
        Class c = null;

        try {
            // The target activity is looked up by class name, and if it cannot be loaded no
            // notification is posted.
            c = Class.forName("com.calvotor.sonic2px.Sonic2Activity");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (c == null)
            return;

        newState.setClass(pContext,c);
        newState.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time cast to int serves as the request code, giving each notification its
        // own PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(pContext, (int)System.currentTimeMillis(),
                newState,
                0);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        bigStyle.setBigContentTitle(m_app_name)
                .bigText(text_notify);

        Bitmap bm = BitmapFactory.decodeResource(pContext.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext)
        .setSmallIcon(R.drawable.icon_sega)
        .setContentTitle(m_app_name)
        .setLargeIcon(bm)
        .setTicker(text_notify)
        .setContentText(text_notify);

        builder.setStyle(bigStyle);

        builder.setContentIntent(pi);

        NotificationManager notificationManager2 = (NotificationManager) pContext.getSystemService(pContext.NOTIFICATION_SERVICE);
        // Channels are required from Android O, and creating an existing channel again does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "YOUR_CHANNEL_ID";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager2.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }

        // Fixed ID 10, so each post replaces the earlier notification.
        notificationManager2.notify(10, builder.build());
    }


    public void setAlarm(Context pContext) {

        if(pContext == null)
            return;

        if(!Android_Age.DEVICE_isEnoughAge(pContext)){
            return;
        }

        if(m_use_notification == false)
            return;

        int notify_counter = getNotifyCounterFromSave(pContext);

        // With the default of 7, entries 0 to 6 can be scheduled. Once the counter reaches 7, no
        // more alarms are set.
        if(notify_counter >= m_number_notify)
            return;

        long when  =  getNotifyDisplayTimeFromSave(pContext,notify_counter);
        // 0 means no time was saved for this index.
        if(when <= 0)
            return;

        AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(pContext.ALARM_SERVICE);
        Intent notifyIntent = new Intent(pContext, Android_AlarmReceiver.class);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notifyIntent.setAction("android.media.action.DISPLAY_NOTIFICATION");
        // Fixed request code 101 with FLAG_UPDATE_CURRENT, so a new call replaces any pending
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pContext, 101, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The formatted string is only logged.
        String date_time = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss").format(when);
        Log.d(TAG,"Time Actual is : " + date_time);

        // when is wall-clock epoch milliseconds, built from the Calendar in
        // setNotifyResourceToSave.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);

        return;
    }

    public void setAppName(final String App_Name) {
        m_app_name = App_Name;
    }

    public void setNumberNotify(final int iNumber){
        // Raising this after the resources are saved adds no new entries, because the saved flag
        // blocks another save.
        m_number_notify = iNumber;
    }

    void setNotifyCounterToSave(Context context, int counter){
        if(context == null)
            return;

        SharedPreferences sharedpreferences_save;
        sharedpreferences_save = context.getSharedPreferences(context.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_save.edit();
        editor.putInt(context.getString(R.string.save_notification),counter);
        // commit writes synchronously, so the new counter is stored before this method returns.
        editor.commit();
    }

    public void setNotifyResourceToSave(Context context)
    {
        if(context == null)
            return;

        // The guards need an initialized activity and initialized native params. An earlier
        // successful save also stops the method here.
        if(Android_F2F.IsInitActivity() == false)
            return;

        if(m_have_set_notify_resource)
            return;

        if(!F2FAndroidJNI.isInitParam())
            return;

        SharedPreferences sharedpreferences_save;
        sharedpreferences_save = context.getSharedPreferences(context.getString(R.string.share_preference_file), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_save.edit();
        for(int i = 0; i < m_number_notify; i++)
        {
            String content_text = F2FAndroidJNI.getNotifyParam(i, 6);
            // An empty text returns before commit, so nothing from this call is written, the flag
            // stays false, and a later call tries again.
            if(content_text.isEmpty())
                return;
            editor.putString(PAD + "STR_" + Integer.toString(i), content_text);

            long time_notify;
            Calendar notify_time = getTimeAndStringDisplayNotify(i);
            time_notify = notify_time.getTimeInMillis();

            editor.putLong(PAD + Integer.toString(i), time_notify);
        }

        editor.commit();

        m_have_set_notify_resource = true;
    }
}
