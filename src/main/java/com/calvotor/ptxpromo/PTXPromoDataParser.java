/*
 * Turns the downloaded settings JSON into a PTXPromoMetaData. ParseMetadata reads it with Gson
 * into nested maps, uses the router object named in Config to choose a version key, and follows
 * that key's value to a root object holding the system flag, first ad and ad id list. Each id
 * names a top-level object that ParseAdData checks and converts, keeping one icon texture and,
 * through ParseMainImage, the main image closest to the screen shape. The typed lookup helpers
 * give null or the caller's default when a key is missing.
 */
package com.calvotor.ptxpromo;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PTXPromoDataParser {

    //========================================================
    //========================================================
    static String FindPressToPlayString(Map<String, Object> data, String languageId)
    {
        // Localised strings come from the top-level object, not the version root; the languageId
        // entry is used unless it is missing or empty, then the default entry, and null if both
        // are absent.
        Map<String, Object> dic = GetPropertyAsDic(data, "PressToPlayString");
        if (dic == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing PressToPlayString localised strings");
            return null;
        }

        String str = GetPropertyAsString(dic, languageId);
        if (Strings.isNullOrEmpty(str))
            str = GetPropertyAsString(dic, "default");

        return str;
    }
    //========================================================
    //========================================================
    static Object FindProperty(Map<String, Object> data, String propertyName)
    {
        // Check property name exists
        Object foundProperty = data.get(propertyName);
        if (foundProperty == null)
        {
            foundProperty = data.get(propertyName);
        }

        // Null both when the key is absent and when it maps to JSON null, so callers cannot tell
        // these apart.
        return foundProperty;
    }

    //========================================================
    //========================================================
    static boolean GetPropertyAsBool(Map<String, Object> data, String propertyName, boolean defaultValue)
    {
        Object foundProperty = FindProperty(data, propertyName);
        // The value must parse as a float; Gson gives JSON numbers as Double, so 1 arrives as 1.0
        // and yields true, while 0 yields false.
        if (foundProperty == null)
            return defaultValue;
        else
            return Float.parseFloat(foundProperty.toString()) != 0.0f;
    }

    //========================================================
    //========================================================
    static Map<String, Object> GetPropertyAsDic(Map<String, Object> data, String propertyName)
    {
        Object foundProperty = FindProperty(data, propertyName);
        if (foundProperty == null)
            return null;
        else
            return (Map<String, Object>) foundProperty;
    }

    //========================================================
    //========================================================
    static int GetPropertyAsInt(Map<String, Object> data, String propertyName, int defaultValue)
    {
        // Gson stores JSON numbers in a raw Map as Double, hence the cast; Math.round then gives
        // the nearest integer, e.g. 1279.6 becomes 1280.
        Object foundProperty = FindProperty(data, propertyName);
        if (foundProperty == null)
            return defaultValue;
        else
            return (int)Math.round((double)foundProperty);
    }

    //========================================================
    //========================================================
    static List<Object> GetPropertyAsObjList(Map<String, Object> data, String propertyName)
    {
        Object foundProperty = FindProperty(data, propertyName);
        if (foundProperty == null)
            return null;
        else
            return (List<Object>) foundProperty;
    }

    //========================================================
    //========================================================
    static String GetPropertyAsString(Map<String, Object> data, String propertyName)
    {
        Object foundProperty = FindProperty(data, propertyName);
        if (foundProperty == null)
            return null;
        else
            return foundProperty.toString();
    }

    //========================================================
    //========================================================
    static String ParseVersionRouter(Map<String, Object> versionData)
    {
        // Router keys are version strings compared with Config.AppVersion. An exact match is taken
        // at once; otherwise the highest key below the app version wins, and keys above it are
        // ignored. With keys comparing as 1.0 < 1.2 < app < 2.0, the result is 1.2. Null comes
        // back when every key is above the app version or the object is empty, which ParseMetadata
        // treats as an error.
        String bestKey = null;
        Version bestVersion = null;

        Iterator<String> itr = versionData.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            Version version = new Version(key);

            int versionComparison = version.compareTo(PTXPromo.Config.AppVersion);

            // Found the exact match
            if (versionComparison == 0)
            {
                bestKey = key;
                break;
            }

            // We use less than gameVersion here to ensure not to use a routing version that is higher than our app
            if (versionComparison < 0)
            {
                if (bestVersion == null || version.compareTo(bestVersion) > 0)
                {
                    bestVersion = version;
                    bestKey = key;
                }
            }
        }

        PTXPromo.DebugLog("PTXPromoDataParser.ParseVersionRouter decided on: " + bestKey + " which equates to : " + versionData.get(bestKey));

        return bestKey;
    }

    //========================================================
    //========================================================
    static PTXPromoTexture ParseMainImage(List<Object> mainImages)
    {
        // Find the resolution that suits best
        WindowManager wm = (WindowManager) PTXPromo.Config.Context.getSystemService(PTXPromo.Config.Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Ratios are height over width rounded to two decimals, so near-equal shapes compare
        // equal: a 1080x1920 screen gives 1.777..., which becomes 1.78, as does a 720x1280 image.
        float primaryAspectRatio = Math.round(((float)height / (float)width)*100f)/100f;
        float decentFallbackAspectRatio = 0f;
        float decentFallbackHeight = 0f;
        PTXPromoTexture bestFallback = null;

        // Entries that fail ParseTexture are skipped, and an entry that is not an object throws
        // ClassCastException. A texture matching the screen's exact size and ratio is returned at
        // once; otherwise the best fallback so far is kept.
        for (Object obj : mainImages)
        {
            PTXPromoTexture texture = ParseTexture((Map<String, Object>) obj);
            if (texture == null)
                continue;

            int resWidth = (int)texture.Resolution.x;
            int resHeight = (int)texture.Resolution.y;
            float aspectRatio = Math.round(((float)resHeight / (float)resWidth)*100f)/100f;

            // Perfect match
            if (aspectRatio == primaryAspectRatio && resWidth == width && resHeight == height)
                return texture;

            float newDiff = Math.abs(primaryAspectRatio - aspectRatio);
            float oldDiff = Math.abs(primaryAspectRatio - decentFallbackAspectRatio);
            boolean diffImproved = newDiff < oldDiff;

            // Closer height for the same aspect ratio
            int newResDiff = Math.abs(height - resHeight);
            int oldResDiff = Math.abs(height - (int)decentFallbackHeight);
            boolean resImproved = newResDiff < oldResDiff;

            // The first valid texture is always taken through the null check. After that, a
            // smaller ratio difference wins, and at an equal ratio a height closer to the screen
            // wins. On a 1080x1920 screen, after 720x1280 is kept, 1440x2560 is also 1.78 with
            // height difference 640, equal to 1280's, so the first stays; 900x1600, with
            // difference 320, would replace it.
            if (bestFallback == null || diffImproved || (aspectRatio == decentFallbackAspectRatio && resImproved))
            {
                bestFallback = texture;
                decentFallbackAspectRatio = aspectRatio;
                decentFallbackHeight = resHeight;
            }
        }

        // Null only when no entry parses as a texture; ParseAdData then drops the ad.
        return bestFallback;
    }

    //========================================================
    //========================================================
    static PTXPromoTexture ParseTexture(Map<String, Object> data)
    {
        // Width and height must both be non-zero after rounding, and url must be non-empty; any
        // miss logs and returns null.
        int width = GetPropertyAsInt(data, "width", 0);
        int height = GetPropertyAsInt(data, "height", 0);

        if (width == 0 || height == 0)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : ad is missing width and height information");
            return null;
        }

        String url = GetPropertyAsString(data, "url");
        if (Strings.isNullOrEmpty(url) )
        {
            PTXPromo.DebugLog("PTXPromoDataParser : ad is missing url");
            return null;
        }

        // The resolution is kept as a PointF, which ParseMainImage casts back to int.
        return new PTXPromoTexture(url, new PointF(width, height));
    }

    //========================================================
    //========================================================
    static PTXPromoAd ParseAdData(String adId, Map<String, Object> data)
    {
        // If the ad isn't enabled then it will be skipped
        if (!GetPropertyAsBool(data, "enabled", false))
        {
            // A missing enabled property defaults to false, so an ad is skipped unless it is set
            // to a nonzero number.
            PTXPromo.DebugLog("PTXPromoDataParser : ad not enabled: " + adId);
            return null;
        }

        // Checks run in order: storelink, icon object, icon texture, main image list, non-empty
        // list, chosen main texture. The first failure logs with the ad id and returns null, and
        // ParseMetadata then skips the ad.
        String storeLink = GetPropertyAsString(data, "storelink");
        if (Strings.isNullOrEmpty(storeLink) )
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing storelink property in ad " + adId);
            return null;
        }

        Map<String, Object> iconImageDic = GetPropertyAsDic(data, "iconimage");
        if (iconImageDic == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing iconimage in ad " + adId);
            return null;
        }

        PTXPromoTexture iconTexture = ParseTexture(iconImageDic);
        if (iconTexture == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : no iconimage found in ad " + adId);
            return null;
        }

        List<Object> mainImages = GetPropertyAsObjList(data, "mainimages");
        if (mainImages == null )
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing mainimages in ad " + adId);
            return null;
        }

        if (mainImages.size() == 0)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : no mainimages found in ad " + adId);
            return null;
        }

        PTXPromoTexture mainTexture = ParseMainImage(mainImages);
        if (mainTexture == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : no mainimages found in ad " + adId);
            return null;
        }

        return new PTXPromoAd(adId, iconTexture, mainTexture, storeLink);
    }

    //========================================================
    // return null if parsing failed
    //========================================================
    public static PTXPromoMetaData ParseMetadata(String jsonData)
    {
        // parse the string
        Gson gson = new Gson();
        // Given the raw Map class, Gson turns objects into string-keyed maps, arrays into lists
        // and numbers into Double. Only JsonSyntaxException is caught, and null or empty input
        // also leaves the map null.
        Map<String, Object> jsonNewMap = null;
        try {
            jsonNewMap = gson.fromJson(jsonData, Map.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (jsonNewMap == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : Invalid JSON");
            return null;
        }

        // From here onwards, always treat jsonNewMap as read only!
        Map<String, Object> waddSettings = GetPropertyAsDic(jsonNewMap, PTXPromo.Config.RouterPropertyName);
        if (waddSettings == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing " + PTXPromo.Config.RouterPropertyName);
            return null;
        }

        String metaRootName = ParseVersionRouter(waddSettings);
        if (Strings.isNullOrEmpty(metaRootName) )
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing metaRoot specified from " + PTXPromo.Config.RouterPropertyName);
            return null;
        }

        // The router's chosen value names the top-level object used as the root, so the router
        // maps version keys to root names rather than holding the data.
        Map<String, Object> metaRoot = GetPropertyAsDic(jsonNewMap, waddSettings.get(metaRootName).toString());
        if (metaRoot == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing metaRoot: " + metaRootName);
            return null;
        }

        PTXPromoMetaData metaData = new PTXPromoMetaData();

        metaData.IsSystemEnabled =  GetPropertyAsBool(metaRoot, "SystemEnabled", false);
        metaData.LaunchButtonMeta.FirstAd = GetPropertyAsString(metaRoot, "FirstAd");
        metaData.PressToPlayString = FindPressToPlayString(jsonNewMap, PTXPromo.Config.LanguageId);

        //***** Get Ad Listing ****
        List<Object> adIDs = GetPropertyAsObjList(metaRoot, "Ads");
        if (adIDs == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing Ads array in metaRoot " + metaRootName);
            return null;
        }

        ArrayList<PTXPromoAd> allAds = new ArrayList<PTXPromoAd>();
        // Each Ads entry is turned into a string and used as a top-level key. Ids with no object,
        // or that fail ParseAdData, are skipped, so allAds keeps the listed order and may be empty
        // while the metadata is still returned.
        for (int index = 0; index < adIDs.size(); index++)
        {
            String adID =  adIDs.get(index).toString();

            Map<String, Object> adData = GetPropertyAsDic(jsonNewMap, adID);
            if (adData == null)
            {
                PTXPromo.DebugLog("PTXPromoDataParser : missing ad " + adID + " in metaRoot " + metaRootName);
                continue;
            }

            PTXPromoAd ad = ParseAdData(adID, adData);
            if (ad == null)
            {
                continue;
            }

            allAds.add(ad);
        }

        metaData.allAds = allAds;
        return metaData;
    }
}
