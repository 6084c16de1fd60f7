/*
 * Drives the feed button from corner to WebView and back under Robolectric. The test places the
 * button in a corner, starts the game with ads on and taps the button. It then builds the feed
 * activity from the intent the game started and checks the page it loads, how its WebViewClient
 * routes links and what the back button does. Each step is checked through the engine calls that
 * ShadowF2FAndroidJNI records, and the @After method resets the static position and engine values
 * the test changes.
 */
package com.calvotor.f2fextension.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.R;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The PopJam button opens the engine's video feed. */
@RunWith(RobolectricTestRunner.class)
public class PopJamTest {
    @After
    public void clearEngine() {
        // The button position and the shadow's fields are static and would carry into the next
        // test, so they are reset here after each one.
        Android_PopJam.setPosition(Android_PopJam.POSITION_DONT_USE);
        ShadowF2FAndroidJNI.userAge = -1;
        ShadowF2FAndroidJNI.adsChoice = 1;
        ShadowF2FAndroidJNI.popJamFeedUrl = "about:blank";
    }

    @Test
    public void buttonOpensTheFeedAndBackClosesIt() throws Exception {
        // The feed activity must later report exactly this URL as the last page its WebView
        // loaded.
        ShadowF2FAndroidJNI.popJamFeedUrl = "http://localhost/popjam/feed";
        Android_PopJam.setPosition(Android_PopJam.POSITION_BOTTOM_RIGHT);
        // Starts the game in the free-with-ads user state; the code-5 callback must already have
        // reached the engine by the time this returns.
        Sonic2Activity game = MaxAdsTest.startWithAds(8, 0, Android_IAB.STATE_FREE_ADS_USER);
        Android_PopJam popJam = game.getAdsMgr().mPopJamAds;
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(5)"));

        assertEquals(RESULT.S_OK, popJam.setVisibleButton(true));
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(10)"));
        assertEquals(RESULT.S_OK, popJam.isButtonVisible());
        ViewGroup corner = game.getLayoutWrapper().findViewById(R.id.bottom_right_position);
        // The button is the corner container's first child; the click must report codes 9 and 1
        // and start an activity.
        corner.getChildAt(0).performClick();
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(9)"));
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(1)"));

        // Robolectric records a started activity without launching it, so the test reads the
        // intent and builds the feed activity from it.
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Android_PopJam_Activity.class.getName(), open.getComponent().getClassName());
        ActivityController<Android_PopJam_Activity> feed = Robolectric.buildActivity(Android_PopJam_Activity.class, open).setup();
        WebView web = feed.get().findViewById(R.id.pj_web_view);
        assertEquals("http://localhost/popjam/feed", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(4)"));
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(2)"));
        assertTrue(Android_PopJam_Activity.isPopJamViewFullyVisible());
        // Robolectric's WebView loads no pages, so the end of loading is signalled by hand; only
        // after that are the visibility and code 6 checked.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/popjam/feed");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(6)"));
        // deep links stay in the feed; other links, store links too, open outside
        WebViewClient links = shadowOf(web).getWebViewClient();
        // false leaves the deep link to load inside the WebView; true means the client handled the
        // store link itself by starting a view activity with that URI, as the next assertion reads
        // back.
        assertFalse(links.shouldOverrideUrlLoading(web, "https://sdk.popjam.com/deeplink/video/7"));
        assertTrue(links.shouldOverrideUrlLoading(web, "market://details?id=com.calvotor.sonic1px"));
        assertEquals("market://details?id=com.calvotor.sonic1px", shadowOf(feed.get()).getNextStartedActivity().getDataString());

        // Back reports code 0 and finishes the activity, while code 3 is checked only after the
        // controller has driven the activity through pause, stop and destroy.
        feed.get().findViewById(R.id.btn_back_popjam).performClick();
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(0)"));
        assertTrue(feed.get().isFinishing());
        assertFalse(Android_PopJam_Activity.isPopJamInShown());
        feed.pause().stop().destroy();
        assertTrue(ShadowF2FAndroidJNI.called("callbackPopJam(3)"));
    }
}
