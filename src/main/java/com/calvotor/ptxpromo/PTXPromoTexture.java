package com.calvotor.ptxpromo;

import android.graphics.PointF;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * One downloadable ad image. LocalFileName is the SHA-1 of the URL in hex plus the URL's file
 * extension, e.g. "3f2a...9c.png", so each URL gets its own file in the grid folder and no name
 * can clash with settings.json.
 */
public class PTXPromoTexture {
    /** Image size in pixels, as given by the metadata */
    public PointF Resolution;
    public String URL;
    public String LocalFileName;

    public PTXPromoTexture(String url, PointF res) {
        URL = url;
        Resolution = res;
        LocalFileName = hashOf(url) + extensionOf(url);
    }

    private static String hashOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest)
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1; this fallback is not expected to run.
            return Integer.toHexString(url.hashCode()) + "_" + url.length();
        }
    }

    /**
     * ".png" for "https://host/img/a.PNG?v=2"; "" when the last path segment has no short
     * alphanumeric extension, or when there is no path at all ("https://host.com").
     */
    private static String extensionOf(String url) {
        String path = url.split("[?#]", 2)[0];
        int scheme = path.indexOf("://");
        int slash = path.lastIndexOf('/');
        if (slash < 0 || (scheme >= 0 && slash < scheme + 3))
            return "";
        String name = path.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]{1,5}") ? "." + ext : "";
    }
}
