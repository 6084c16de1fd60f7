/*
 * Robolectric tests of the cross-promotion grid against a local HTTP server. Metadata and images
 * come from an in-memory map, and the ads manager is started as the engine starts it. The tests
 * check what gets downloaded, the state PTXPromo records, the button and grid popup windows, and
 * the native grid callbacks. The Before method starts the server on a free port, points the
 * ptxpromo.gridServerURL property at its /info path and serves four images; each test then sets
 * its own /info reply. startWithAds resets PTXPromo's static state and runs AsyncTasks inline, so
 * only the work posted to the main looper is left for the tests to idle.
 */
package com.calvotor.f2fextension.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.R;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The grid synced from a server on this machine (the ptxpromo.gridServerURL setting). */
@RunWith(RobolectricTestRunner.class)
public class GridAdsTest {
    /**
     * Response bodies keyed by request path; any path not in the map answers 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    /**
     * base is the server's root URL; query keeps the last /info request's query string so a test
     * can check what the client sent.
     */
    private String base, query;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().equals("/info")) query = exchange.getRequestURI().getQuery();
            // For a 404 the length -1 sends no body; for a 200 the exact byte count is declared
            // before writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ptxpromo.gridServerURL", base + "/info");
        // Only the a and b icon and portrait images exist; the wide images named in ad() are never
        // served and answer 404.
        for (String name : new String[] {"a_icon", "a_full", "b_icon", "b_full"}) {
            served.put("/" + name + ".png", png(name.hashCode()));
        }
    }

    @After
    public void stop() {
        server.stop(0);
        // Resets the AsyncTask shadow, which startWithAds gave an inline executor, so later tests
        // are not affected.
        ShadowPausedAsyncTask.reset();
    }

    /** Settings in the form PTXPromoDataParser reads: router by version, meta root, ads by id. */
    private String metadata(String firstAd) {
        // Three router entries, from which the tests expect the "grid" root to be used. That root
        // enables the system and lists three ids, of which adOff is disabled. A null firstAd
        // leaves out the FirstAd key.
        return "{\"boom_router\": {\"1.0\": \"old\", \"1.7.7\": \"grid\", \"2.0\": \"future\"},"
                + " \"grid\": {\"SystemEnabled\": 1, " + (firstAd == null ? "" : "\"FirstAd\": \"" + firstAd + "\", ")
                + "\"Ads\": [\"adA\", \"adB\", \"adOff\"]},"
                + " \"PressToPlayString\": {\"default\": \"Press to play\", \"fr\": \"Appuie pour jouer\"},"
                + ad("adA", 1, "a") + "," + ad("adB", 1, "b") + "," + ad("adOff", 0, "a") + "}";
    }

    private String ad(String id, int enabled, String image) {
        // Each ad gets a store link built from its id, a 64x64 icon and two main images: a
        // portrait one from image_full and a landscape one from image_wide.
        return " \"" + id + "\": {\"enabled\": " + enabled + ", \"storelink\": \"market://details?id=" + id + "\","
                + " \"iconimage\": {\"url\": \"" + base + "/" + image + "_icon.png\", \"width\": 64, \"height\": 64},"
                + " \"mainimages\": [{\"url\": \"" + base + "/" + image + "_full.png\", \"width\": 1080, \"height\": 1920},"
                + " {\"url\": \"" + base + "/" + image + "_wide.png\", \"width\": 1920, \"height\": 1080}]}";
    }

    /** A PNG of noise, so it is larger than the 1 KB a reply must pass to count as a file. */
    private static byte[] png(long seed) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // Seeding with the name's hash gives each file its own bytes, the same in every run.
        Random random = new Random(seed);
        for (int i = 0; i < 32 * 32; i++) image.setRGB(i % 32, i / 32, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The program's start, then what the engine does to start ads (Android_F2F.initAdsMgr). The
     * downloads' AsyncTasks then run as soon as they are started, and report on the main looper.
     */
    private Sonic2Activity startWithAds() throws Exception {
        // what a fresh process would hold
        PTXPromo.Config = null;
        // mAdsLoadedState is private, so reflection sets it back to ADS_LOAD_NOT_RUN; otherwise a
        // second start in one test would keep the first start's state.
        Field loaded = PTXPromo.class.getDeclaredField("mAdsLoadedState");
        loaded.setAccessible(true);
        loaded.setInt(null, PTXPromo.ADS_LOAD_NOT_RUN);
        Sonic2Activity game = Launch.start();
        // Runnable::run makes each AsyncTask's background work run on the calling thread at
        // execute time.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // initAdsMgr is private, so it is invoked by reflection on the game activity.
        Method initAdsMgr = Android_F2F.class.getDeclaredMethod("initAdsMgr");
        initAdsMgr.setAccessible(true);
        initAdsMgr.invoke(game);
        return game;
    }

    /** Glide decodes on its own threads and reports on the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 10 seconds, idling the main looper each time so that posted
        // results are delivered; the assertion fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gridSyncsShowsItsButtonAndPagesThroughTheAds() throws Exception {
        served.put("/info", metadata("adB").getBytes("UTF-8"));
        Sonic2Activity game = startWithAds();
        Android_GridAds grid = game.getAdsMgr().mGridAds;
        // The engine has already received state 2 while the server's reply is still waiting on the
        // main looper.
        assertTrue(ShadowF2FAndroidJNI.called("callbackGridAds(2)"));
        // asked for before the server answered: shown once it has
        assertEquals(RESULT.S_EMPTY, grid.showGridButton());
        // Idling delivers the download results. The request carried title, version and country,
        // and five files were written, which matches settings.json plus the four images the server
        // has.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("title=boom&version=3.6.9&country=us", query);
        assertEquals(5, game.getDir("grid", 0).list().length);
        // One more second of looper time lets the pending show open the button window, which sends
        // state 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow buttonWindow = shadowOf(game.getApplication()).getLatestPopupWindow();
        ImageButton launch = buttonWindow.getContentView().findViewById(R.id.btnLaunch);
        assertTrue(buttonWindow.isShowing());
        assertTrue(ShadowF2FAndroidJNI.called("callbackGridAds(3)"));
        // The icon is decoded off the main thread, so the test waits until the button holds a
        // bitmap before clicking.
        await(() -> launch.getDrawable() instanceof BitmapDrawable);

        // Clicking opens the grid window, sends state 1 and hides the GL view behind it.
        launch.performClick();
        PopupWindow gridWindow = shadowOf(game.getApplication()).getLatestPopupWindow();
        assertTrue(Android_GridAds.isGridShown());
        assertTrue(ShadowF2FAndroidJNI.called("callbackGridAds(1)"));
        assertEquals(View.INVISIBLE, game.findViewById(Android_F2F.GL_VIEW_ID).getVisibility());
        View pages = gridWindow.getContentView().findViewById(R.id.scroll);
        ViewGroup pageRow = (ViewGroup) ((ViewGroup) pages).getChildAt(0);
        // Two pages, one for each enabled ad; adOff is left out.
        assertEquals(2, pageRow.getChildCount());
        // FirstAd adB opens on page 1; left goes to adA, whose page opens its store link
        View left = gridWindow.getContentView().findViewById(R.id.btnGridLeft);
        // Alpha shows whether the arrow is active: 1 while on page 1, and 0 once the first page is
        // reached.
        assertEquals(1f, left.getAlpha(), 0f);
        left.performClick();
        assertEquals(0f, left.getAlpha(), 0f);
        pageRow.getChildAt(0).performClick();
        assertEquals("market://details?id=adA", shadowOf(game).getNextStartedActivity().getDataString());

        // Back, delivered through the activity's onKeyUp, closes the grid, sends state 0 and shows
        // the GL view again.
        game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Android_GridAds.isGridShown());
        assertFalse(gridWindow.isShowing());
        assertTrue(ShadowF2FAndroidJNI.called("callbackGridAds(0)"));
        assertEquals(View.VISIBLE, game.findViewById(Android_F2F.GL_VIEW_ID).getVisibility());

        // Making the button unavailable only hides the image button; hiding the button closes its
        // window and sends state 4.
        assertEquals(RESULT.S_OK, grid.setGridButtonAvailable(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, launch.getVisibility());
        assertEquals(RESULT.S_OK, grid.hideGridButton());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buttonWindow.isShowing());
        assertTrue(ShadowF2FAndroidJNI.called("callbackGridAds(4)"));
    }

    @Test
    public void aFailedOrTooSmallReplyIsFetchedAgainOnRefresh() throws Exception {
        // No /info reply is set, so the request gets a 404, the state is ADS_LOAD_FAILED and there
        // is no button to show.
        Sonic2Activity game = startWithAds();
        shadowOf(Looper.getMainLooper()).idle();
        Android_GridAds grid = game.getAdsMgr().mGridAds;
        assertEquals(PTXPromo.ADS_LOAD_FAILED, PTXPromo.getAdsLoadedState());
        assertEquals(RESULT.S_EMPTY, grid.showGridButton());

        // An empty JSON object is below the size a reply needs to count, so the refresh fetches
        // again, still fails and writes nothing.
        served.put("/info", "{}".getBytes("UTF-8"));
        assertEquals(RESULT.S_OK, grid.refreshGridButtonState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTXPromo.ADS_LOAD_FAILED, PTXPromo.getAdsLoadedState());
        assertEquals(0, game.getDir("grid", 0).list().length);

        served.put("/info", metadata("adA").getBytes("UTF-8"));
        assertEquals(RESULT.S_OK, grid.refreshGridButtonState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTXPromo.ADS_LOAD_SUCCEED, PTXPromo.getAdsLoadedState());
        // After a success a refresh is refused with S_FAILED.
        assertEquals(RESULT.S_FAILED, grid.refreshGridButtonState());

        // a later start that gets an error reply keeps the settings it has
        served.put("/info", "{}".getBytes("UTF-8"));
        // startWithAds resets the static state, so this acts as a new start. The file length shows
        // that settings.json still holds the earlier full metadata.
        game = startWithAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTXPromo.ADS_LOAD_FAILED, PTXPromo.getAdsLoadedState());
        assertEquals(metadata("adA").length(), new File(game.getDir("grid", 0), "settings.json").length());
    }

    @Test
    public void malformedMetadataLeavesTheGridOff() throws Exception {
        // Two bad replies: the JSON without its opening brace, and the metadata with its router
        // key renamed; both must end in ADS_LOAD_RESPOND_FAILED.
        String[] replies = {metadata("adA").substring(1), metadata("adA").replace("boom_router", "other_router")};
        for (String reply : replies) {
            served.put("/info", reply.getBytes("UTF-8"));
            Sonic2Activity game = startWithAds();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PTXPromo.ADS_LOAD_RESPOND_FAILED, PTXPromo.getAdsLoadedState());
            // no retry: only a failed download is fetched again
            assertEquals(RESULT.S_FAILED, game.getAdsMgr().mGridAds.refreshGridButtonState());
            assertEquals(RESULT.S_EMPTY, game.getAdsMgr().mGridAds.showGridButton());
        }
    }

    @Test
    public void withoutFirstAdTheButtonStartsAtTheFirstAd() throws Exception {
        served.put("/info", metadata(null).getBytes("UTF-8"));
        Sonic2Activity game = startWithAds();
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful load, showGridButton returns S_OK at once and the window appears
        // after idling.
        assertEquals(RESULT.S_OK, game.getAdsMgr().mGridAds.showGridButton());
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow buttonWindow = shadowOf(game.getApplication()).getLatestPopupWindow();
        buttonWindow.getContentView().findViewById(R.id.btnLaunch).performClick();
        View grid = shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        // Opening on page 0 fades the left arrow and leaves the right one active.
        assertEquals(0f, grid.findViewById(R.id.btnGridLeft).getAlpha(), 0f);
        assertEquals(1f, grid.findViewById(R.id.btnGridRight).getAlpha(), 0f);
    }
}
