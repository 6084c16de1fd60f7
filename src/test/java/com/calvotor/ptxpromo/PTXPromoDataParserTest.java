/*
 * Tests for the promo metadata parser: picking a version from the router, filtering the ad list,
 * and choosing a main image for the screen. Before each test, configure installs a fresh static
 * configuration holding the context, router key, app version 1.7.7 and language "fr", which the
 * parser reads; forget clears it afterwards. The json helper swaps single quotes for double
 * quotes, so that JSON can sit inline in Java strings.
 */
package com.calvotor.ptxpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The metadata rules, with the settings Android_GridAds gives (app version 1.7.7), on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PTXPromoDataParserTest {
    @Before
    public void configure() {
        // Replaced before every test, so no test sees another test's configuration.
        PTXPromo.Config = new PTXConfiguration();
        PTXPromo.Config.Context = Robolectric.buildActivity(Activity.class).setup().get();
        // The top-level key the parser looks in for the version router.
        PTXPromo.Config.RouterPropertyName = "boom_router";
        PTXPromo.Config.AppVersion = new Version("1.7.7");
        // Chooses the "fr" entry of localized strings over "default".
        PTXPromo.Config.LanguageId = "fr";
    }

    @After
    public void forget() {
        PTXPromo.Config = null;
    }

    private static Map<String, Object> json(String text) {
        // Gson maps an untyped JSON object to a Map whose numbers come back as Double.
        return new Gson().fromJson(text.replace('\'', '"'), Map.class);
    }

    @Test
    public void routerTakesTheAppVersionElseTheHighestBelowIt() {
        // An exact match for the app version wins over lower entries.
        assertEquals("1.7.7", PTXPromoDataParser.ParseVersionRouter(json("{'1.0': 'a', '1.7.7': 'b', '2.0': 'c'}")));
        // numeric parts: 1.10 is above 1.7.7
        assertEquals("1.6", PTXPromoDataParser.ParseVersionRouter(json("{'1.2': 'a', '1.6': 'b', '1.10': 'c'}")));
        // When every key is above 1.7.7 the router gives null.
        assertNull(PTXPromoDataParser.ParseVersionRouter(json("{'1.8': 'a', '2.0': 'b'}")));
        // A router with no usable version makes ParseMetadata return null as a whole.
        assertNull(PTXPromoDataParser.ParseMetadata("{'boom_router': {'2.0': 'meta'}, 'meta': {'Ads': []}}".replace('\'', '"')));
    }

    @Test
    public void onlyEnabledCompleteAdsAreKept() {
        String icon = "'iconimage': {'url': 'http://localhost/i.png', 'width': 64, 'height': 64}";
        String images = "'mainimages': [{'url': 'http://localhost/m.png', 'width': 1080, 'height': 1920}]";
        String link = "'storelink': 'market://details?id=x'";
        // Of the eight names listed, only the ones flagged enabled 1 with a store link, an icon
        // and at least one main image survive, and "absent" has no entry at all; the survivors
        // keep their list order.
        PTXPromoMetaData meta = PTXPromoDataParser.ParseMetadata(("{'boom_router': {'1.0': 'meta'},"
                + " 'meta': {'SystemEnabled': 1, 'FirstAd': 'two', 'Ads': ['one', 'off', 'unflagged', 'nolink', 'noicon', 'noimages', 'absent', 'two']},"
                + " 'PressToPlayString': {'default': 'Press', 'fr': 'Appuie'},"
                + " 'one': {'enabled': 1, " + link + ", " + icon + ", " + images + "},"
                + " 'off': {'enabled': 0, " + link + ", " + icon + ", " + images + "},"
                + " 'unflagged': {" + link + ", " + icon + ", " + images + "},"
                + " 'nolink': {'enabled': 1, " + icon + ", " + images + "},"
                + " 'noicon': {'enabled': 1, " + link + ", " + images + "},"
                + " 'noimages': {'enabled': 1, " + link + ", " + icon + ", 'mainimages': []},"
                + " 'two': {'enabled': 1, " + link + ", " + icon + ", " + images + "}}").replace('\'', '"'));
        List<String> names = new ArrayList<>();
        for (PTXPromoAd ad : meta.allAds) names.add(ad.Name);
        assertEquals(Arrays.asList("one", "two"), names);
        // FirstAd is copied as given, even though it is not the first kept ad.
        assertEquals("two", meta.LaunchButtonMeta.FirstAd);
        assertTrue(meta.IsSystemEnabled);
        assertEquals("Appuie", meta.PressToPlayString);
        assertEquals("market://details?id=x", meta.allAds.get(0).StoreURL);
    }

    /**
     * Parses the image list and returns the resolution of the image the parser picks.
     */
    private static PointF chosen(String images) {
        List<Object> list = new Gson().fromJson(images.replace('\'', '"'), List.class);
        return PTXPromoDataParser.ParseMainImage(list).Resolution;
    }

    /**
     * The screen ratio is 1080/1920 = 0.5625. In the first case 600/1000 = 0.6 is 0.0375 away and
     * 1080/2340 ≈ 0.4615 is about 0.10 away, so b wins. In the second case 720x1280 and 900x1600
     * tie on ratio, and 1600 is closer to 1920 than 1280 is.
     */
    @Test
    public void mainImageIsChosenByAspectRatioThenHeight() {
        // a closer ratio beats a closer height
        assertEquals(new PointF(600, 1000), chosen("[{'url': 'http://localhost/a.png', 'width': 1080, 'height': 2340},"
                + " {'url': 'http://localhost/b.png', 'width': 600, 'height': 1000}]"));
        // the same ratio: the closer height
        assertEquals(new PointF(900, 1600), chosen("[{'url': 'http://localhost/a.png', 'width': 720, 'height': 1280},"
                + " {'url': 'http://localhost/b.png', 'width': 900, 'height': 1600}, {'url': 'http://localhost/c.png', 'width': 1920, 'height': 1080}]"));
    }
}
