/*
 * Builds HttpURLConnection objects for downloads: a URL string is checked for bad percent escapes,
 * re-encoded when it does not parse as a URI, then opened with a User-Agent header and 10-second
 * connect and read timeouts. The User-Agent comes from a static cache that getUserAgent fills once
 * from the platform's WebView settings. Until that runs, getCachedUserAgent returns the JVM's
 * http.agent property, so getUserAgent should be called before any connection is opened. The class
 * is never instantiated and only holds these static helpers.
 */
package com.calvotor.ptxpromo;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

@SuppressWarnings("ALL")
public abstract class CustomHttpUrlConnection extends HttpURLConnection {
    /**
     * Both timeouts are in milliseconds, so connect and read each give up after 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final String DEFAULT_USER_AGENT = System.getProperty("http.agent");
    private static final int READ_TIMEOUT = 10000;
    /**
     * Volatile so the double-checked locking in getUserAgent publishes the value to other threads;
     * null until that method has finished once.
     */
    private static volatile String sUserAgent;

    private CustomHttpUrlConnection(URL url)
    {
        super(url);
    }

    static URI encodeUrl(String urlStr)
        throws Exception
    {
        try
        {
            URL url = new URL(urlStr);
            // The multi-argument URI constructor quotes characters that are illegal in each
            // component, so a space in the path becomes %20, while components that are already
            // legal are left as they are.
            return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        }
        catch (Exception ex)
        {
            Log.w("PTXP", "Failed to encode url: " + urlStr);
            throw ex;
        }
    }

    public static String getCachedUserAgent()
    {
        String userAgent = sUserAgent;
        if (userAgent == null)
        {
            userAgent = DEFAULT_USER_AGENT;
        }
        return userAgent;
    }

    public static HttpURLConnection getHttpUrlConnection(String urlStr)
        throws IOException
    {
        HttpURLConnection httpUrlConnection;
        URL url;
        if (isUrlImproperlyEncoded(urlStr))
        {
            throw new IllegalArgumentException((new StringBuilder()).append("URL is improperly encoded: ").append(urlStr).toString());
        }
        try
        {
            // If encoding throws, urlStr keeps its original value and is opened as given.
            urlStr = urlEncode(urlStr);
        }
        catch (Exception e)
        {
        }
        url = new URL(urlStr);
        httpUrlConnection = (HttpURLConnection)url.openConnection();
        httpUrlConnection.setRequestProperty("User-Agent", getCachedUserAgent());
        httpUrlConnection.setConnectTimeout(CONNECT_TIMEOUT);
        httpUrlConnection.setReadTimeout(READ_TIMEOUT);
        return httpUrlConnection;
    }

    public static String getUserAgent(Context context)
    {
        String userAgent = sUserAgent;
        if (userAgent == null)
        {
            // The second null check inside the lock stops two threads from both computing the
            // agent.
            synchronized (CustomHttpUrlConnection.class)
            {
                userAgent = sUserAgent;
                if (userAgent == null)
                {
                    try
                    {
                        Looper mainLooper;
                        // From API 17 the default agent can be read without constructing a
                        // WebView.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            userAgent = WebSettings.getDefaultUserAgent(context);
                        } else {
                            mainLooper = Looper.getMainLooper();
                            Looper myLooper = Looper.myLooper();
                            // A WebView may only be created on the main thread
                            if (mainLooper == myLooper) {
                                WebView webView = new WebView(context);
                                WebSettings settings = webView.getSettings();
                                userAgent = settings.getUserAgentString();
                            } else
                                userAgent = DEFAULT_USER_AGENT;
                        }
                    }
                    catch (Exception ex)
                    {
                        userAgent = DEFAULT_USER_AGENT;
                    }
                    // The fallback value is cached too, so a failed lookup is not retried on later
                    // calls.
                    sUserAgent = userAgent;
                }
            }
        }
        return userAgent;
    }

    static boolean isUrlImproperlyEncoded(String urlStr)
    {
        boolean improperlyEncoded = false;
        try
        {
            // The decoded result is discarded. An UnsupportedEncodingException, or a % not
            // followed by two hex digits, marks the string as improperly encoded.
            URLDecoder.decode(urlStr, "UTF-8");
            improperlyEncoded = false;
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            Log.w("PTXP", "Url is improperly encoded: " + urlStr);
            improperlyEncoded = true;
        }
        return improperlyEncoded;
    }

    static boolean isUrlUnencoded(String urlStr)
    {
        try
        {
            new URI(urlStr);
        }
        catch (URISyntaxException urisyntaxexception)
        {
            return true;
        }
        return false;
    }

    public static String urlEncode(String urlStr)
        throws Exception
    {
        URI uri;
        if (isUrlImproperlyEncoded(urlStr))
        {
            throw new UnsupportedEncodingException((new StringBuilder()).append("URL is improperly encoded: ").append(urlStr).toString());
        }
        if (isUrlUnencoded(urlStr))
        {
            uri = encodeUrl(urlStr);
        } else
        {
            uri = new URI(urlStr);
        }
        return uri.toURL().toString();
    }
}
