/*
 * Robolectric tests of the local-notification chain. Stopping the game with an adult age schedules
 * alarms, and each alarm that fires posts a notification and sets the next alarm. Resuming the
 * game clears the notifications. An under-age answer schedules and posts nothing. The engine's
 * answers come from static fields of the shadow JNI class, so the After method resets the age
 * before the next test runs.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Both helpers get the services from the Robolectric application, whose shadows record the
     * scheduled alarms and posted notifications the tests read.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void noAge() {
        // Restores -1 so an age set by one test does not leak into the next.
        ShadowF2FAndroidJNI.userAge = -1;
    }

    @Test
    public void stopSetsAChainOfAlarmsWhoseNotificationsOpenTheGameAndResumeClearsIt() throws Exception {
        ShadowF2FAndroidJNI.userAge = 30;
        // saved once per process; each test has fresh preferences
        ReflectionHelpers.setStaticField(Android_Notification.class, "m_have_set_notify_resource", false);
        Sonic2Activity game = Launch.start();
        Launch.game.pause().stop();

        Notification posted = null;
        // Two passes: each fires the current alarm and then reads notification id 10, whose text
        // must name the entry index, e.g. "Notification 1" on the second pass.
        for (int entry = 0; entry < 2; entry++) {
            // each alarm is set at its entry's saved date, and the one before sets the next
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            // The trigger must equal the date saved for this entry, so the alarm checked on pass 1
            // must have been set while handling pass 0's alarm.
            assertEquals(Android_Notification.getNotifyMgr().getNotifyDisplayTimeFromSave(game, entry), alarm.getTriggerAtMs());
            // send() only queues the broadcast; idling the main looper delivers it to the receiver
            // before the notification is read.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();

            posted = shadowOf(notifications()).getNotification(10);
            assertEquals("Notification " + entry, shadowOf(posted).getContentText());
        }
        // Only the last notification's content intent is checked; it must open the game activity.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Sonic2Activity.class.getName(), open.getComponent().getClassName());

        // Restart, start and resume must cancel every posted notification and reset the saved
        // counter to 0.
        Launch.game.restart().start().resume();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(0, Android_Notification.getNotifyMgr().getNotifyCounterFromSave(game));
    }

    @Test
    public void underAgePlayersGetNoAlarmNorNotification() {
        ShadowF2FAndroidJNI.userAge = 10;
        Launch.start();
        Launch.game.pause().stop();
        // With age 10, stopping schedules no alarm at all.
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());

        // an alarm left from before still posts nothing: the saved answer is "under age"
        Android_Utils.setActivity(null);
        // The receiver gets only the application context and an empty Intent, and with no activity
        // set it must still decide from the saved age answer.
        new Android_AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
