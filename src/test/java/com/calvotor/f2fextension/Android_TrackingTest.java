/*
 * Checks that tracking does not start until the engine's consent callback, that AppsFlyer and App
 * Center then start once per process, and that launch, session and engine events reach AppsFlyer
 * with the values shown. freshProcess resets the statics that Android_Tracking and the test
 * doubles keep between tests, so each test, and the second half of the consent test, begins as a
 * new process would. Preferences are not reset, so a second launch or a later process still sees
 * what earlier launches stored. timers() exposes Android_Utils's private start-time map, so a test
 * can backdate a timer.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Android_TrackingTest {
    private AppsFlyerLib flyer;

    /** What a fresh process holds: tracking not started, the services told nothing. */
    @Before
    public void freshProcess() {
        // Clearing these three statics undoes a start made by an earlier test; without this,
        // consent would find tracking already running.
        ReflectionHelpers.setStaticField(Android_Tracking.class, "mTrackingImps", null);
        ReflectionHelpers.setStaticField(Android_Tracking.class, "is_start_tracking", false);
        ReflectionHelpers.setStaticField(Android_Tracking.class, "have_init_analytics", false);
        // With the singleton nulled, getInstance builds a new double with no key, no start flag
        // and no recorded events.
        ReflectionHelpers.setStaticField(AppsFlyerLib.class, "instance", null);
        flyer = AppsFlyerLib.getInstance();
        AppCenter.appSecret = null;
        AppCenter.services.clear();
        // An earlier test's timer could otherwise shorten the spans measured here.
        timers().clear();
    }

    private static Map<Android_Utils.TimerName, Long> timers() {
        return ReflectionHelpers.getStaticField(Android_Utils.class, "mTimerList");
    }

    /**
     * These tests treat state 19 with result 0 as the end of consent; the idle lets the work it
     * posts to the main thread run.
     */
    private static void engineCompletesConsent() {
        Android_Age.CALLBACK_legalCallBackState(19, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, Object> sent(String event) {
        return flyer.lastEvent(event).values;
    }

    @Test
    public void consentStartsAppsFlyerAndAppCenterAndEventsReachAppsFlyer() {
        Sonic2Activity game = Launch.start();
        engineCompletesConsent();

        assertEquals("appsflyer-dev-key", flyer.devKey);
        assertEquals("com.calvotor.sonic1px", flyer.appId);
        assertTrue(flyer.started);
        assertFalse(flyer.deviceTrackingDisabled);
        assertEquals("appcenter-secret", AppCenter.appSecret);
        assertTrue(AppCenter.services.contains(Analytics.class) && AppCenter.services.contains(Crashes.class));
        // Native crash reports go to a minidump folder under the app's files directory.
        assertTrue(ShadowF2FAndroidJNI.called("setupNativeCrashesListener(" + new File(game.getFilesDir(), "minidump") + ")"));
        assertEquals("3.6.9", sent("game_update").get("app_version"));
        assertTrue(flyer.lastEvent("first_open") != null && flyer.lastEvent("session_start") != null);

        // the engine's events, an ad click and a purchase
        Android_Tracking.trackEventJSON(Android_Tracking.TYPE_APPSFLYER, "level_start", "{\"zone\":\"meadow\"}");
        assertEquals("meadow", sent("level_start").get("zone"));
        Android_Tracking.trackEvent(Android_Tracking.TYPE_APPSFLYER, "level_complete", "{\"act\":2}");
        // The JSON number 2 reaches AppsFlyer as the Double 2.0, not as an int or as text.
        assertEquals(2.0, sent("level_complete").get("act"));
        Android_Tracking.trackAdClick(Android_Tracking.EAdType.interstitial);
        assertEquals("interstitial", sent("ad_interstitial_clicked").get("ad_type"));
        // Ad clicks carry the AppsFlyer UID as ses_id.
        assertEquals(flyer.getAppsFlyerUID(game), sent("ad_interstitial_clicked").get("ses_id"));
        // The purchase goes out as af_purchase, with revenue and currency keys that the JSON given
        // here does not contain.
        Android_Tracking.trackEvent(Android_Tracking.TYPE_APPSFLYER, Android_Tracking.IAP_purchase, "{\"sku\":\"remove_ads\"}");
        assertTrue(sent("af_purchase").containsKey("af_revenue") && sent("af_purchase").containsKey("af_currency"));
    }

    @Test
    public void trackingWaitsForConsentAndStartsOncePerProcess() {
        Launch.start();
        // State 14 starts nothing, and trackAppLaunch before consent sets no dev key.
        Android_Age.CALLBACK_legalCallBackState(14, 0);
        Android_Tracking.trackAppLaunch();
        assertNull(flyer.devKey);
        assertFalse(flyer.started);
        assertNull(AppCenter.appSecret);

        engineCompletesConsent();
        // With the flag reset by hand, a second consent that left it false shows the start ran
        // only once.
        flyer.started = false;
        engineCompletesConsent();
        assertFalse("started again", flyer.started);

        // a later process of the same version sends no game_update
        freshProcess();
        Launch.start();
        engineCompletesConsent();
        assertTrue(flyer.started);
        // The stored version is unchanged, so the new process starts tracking but sends no
        // game_update.
        assertNull(flyer.lastEvent("game_update"));
    }

    @Test
    public void firstLaunchSendsFirstOpenAndLaterLaunchesAppReopen() {
        Launch.start();
        assertTrue(flyer.lastEvent("first_open") != null && flyer.lastEvent("app_reopen") == null);

        // Taken before the launch, so it is a lower bound for the timestamp sent as decimal epoch
        // milliseconds.
        long before = System.currentTimeMillis();
        Launch.start();
        long timestamp = Long.parseLong((String) sent("app_reopen").get("timestamp"));
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        // Counted over all recorded events, so first_open was sent once across both launches.
        assertEquals(1, flyer.events.stream().filter(e -> e.name.equals("first_open")).count());
    }

    @Test
    public void sessionLengthAndBootTimeTravelInSeconds() {
        Sonic2Activity game = Launch.start();
        // Which session event is sent depends on the test machine's connectivity; both carry the
        // UID.
        String session = flyer.lastEvent("session_with_connectivity") != null ? "session_with_connectivity" : "session_without_connectivity";
        assertEquals(flyer.getAppsFlyerUID(game), sent(session).get("ses_id"));

        // the session began 95 seconds ago
        timers().put(Android_Utils.TimerName.SESSION_LENGTH, System.currentTimeMillis() - 95000);
        // The session start was backdated by 95000 ms, and stopping sends its length in whole
        // seconds as the text "95".
        Launch.game.pause().stop();
        assertEquals("95", sent("session_length").get("num_sec"));

        // the engine booted 12 seconds after the start
        timers().put(Android_Utils.TimerName.SEC_SINCE_STARTUP, System.currentTimeMillis() - 12500);
        Android_Tracking.trackEvent(Android_Tracking.TYPE_APPSFLYER, Android_Tracking.emulation_boot, "{}");
        // 12500 ms becomes 12, a Long and not rounded up, sent under emu_boot.
        assertEquals(12L, sent("emu_boot").get("SEC_SINCE_STARTUP"));
    }
}
