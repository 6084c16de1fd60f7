/*
 * Shows the PopJam video feed in a portrait-locked WebView, with a back button and a bottom banner
 * row that is hidden when no PopJam banner id exists. Static flags and mActivityRef let
 * Android_PopJam query and close it. openPopJamActivity marks it shown and starts it. onCreate
 * sets up views and the WebView, and onStart loads the feed URL. The WebViewClient reveals the
 * page once it finishes, and onBackPressed tears the WebView down and reports POPJAM_HIDE.
 * myWebChromeClient swaps in a landscape full-screen container while a video plays full screen,
 * and swaps it back afterwards.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;

import java.io.IOException;
import java.net.URL;

public class Android_PopJam_Activity extends Activity {
    private FrameLayout mCustomViewContainer;
    private myWebChromeClient mWebChromeClient;
    /**
     * mIsShow runs from openPopJamActivity to onBackPressed; mIsFullyVisible is true only between
     * onResume and onPause.
     */
    private static boolean mIsShow = false;
    private static boolean mIsFullyVisible = false;
    private WebView mWebView = null;
    /**
     * Set in onCreate and onResume and cleared in onStop, so the static getters return null while
     * the activity is stopped.
     */
    private static Activity mActivityRef = null;
    private View mImgLoading = null;
    private View mBtnBackPopJam = null;
    private View mPopJamViewContainer = null;
    /**
     * Non-null only while a full-screen video view is attached; inCustomView and the back handling
     * depend on it.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;


    public static boolean isPopJamViewFullyVisible() {
        return  mIsFullyVisible;
    }

    public static boolean isPopJamInShown() {
        return mIsShow;
    }

    public static Activity getPopJamActivity() {
        return mActivityRef;
    }

    public static RelativeLayout getPopJamMainlayout() {
        if (mActivityRef == null) {
            return null;
        }
        return mActivityRef.findViewById(R.id.popjam_activity_layout);
    }

    /**
     * The flag and the POPJAM_SHOW event are set before the start request, because startActivity
     * returns before the activity is created.
     */
    public static void openPopJamActivity(Activity mainActivity) {
        mIsShow = true;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_SHOW);
        Intent openPopJam = new Intent(mainActivity, Android_PopJam_Activity.class);
        safedk_Activity_startActivity(mainActivity, openPopJam);
    }

    /**
     * A null intent is logged and then ignored.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public void onBackPressed() {
        // While a video is full screen, back only leaves full screen and keeps the activity open.
        if (inCustomView()) {
            hideCustomView();
            return;
        }
        // The WebView is paused and emptied before finishing. pauseTimers pauses JavaScript timers
        // for every WebView in the process, so onStart calls resumeTimers again.
        mWebView.clearHistory();
        mWebView.clearCache(true); // clear the webview cache
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.pauseTimers();

        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_HIDE);
        mIsShow = false;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.popjam_activity);
        mActivityRef = this;
        mPopJamViewContainer = findViewById(R.id.popjam_view_container);
        mWebView = findViewById(R.id.pj_web_view);
        mImgLoading = findViewById(R.id.pj_icon_loading);
        mBtnBackPopJam = findViewById(R.id.btn_back_popjam);
        mCustomViewContainer = findViewById(R.id.customViewContainer);
        mWebChromeClient = new myWebChromeClient();
        mBtnBackPopJam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final RelativeLayout popjamTop = findViewById(R.id.layout_popjam_top);
        final RelativeLayout popjamMid = findViewById(R.id.layout_popjam_mid);
        final RelativeLayout popjamBot = findViewById(R.id.layout_popjam_bot);
        // Row weights come from the screen width in dp. For example, 1080 px at density 3 gives
        // 360 dp, which falls in the last branch: 0.1, 0.8 and 0.1. The starting values are always
        // overwritten.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth  = metrics.widthPixels / metrics.density;
        float fPos0 = 0.125f;
        float fPos1 = 0.8f;
        float fPos2 = 0.075f;
        if (dpWidth > 400) {

            fPos0 = 0.075f;
            fPos1 = 0.85f;
            fPos2 = 0.075f;
        } else if (dpWidth < 200) {

            fPos0 = 0.125f;
            fPos1 = 0.75f;
            fPos2 = 0.125f;
        } else {

            fPos0 = 0.1f;
            fPos1 = 0.8f;
            fPos2 = 0.1f;
        }
        // Zero height with a weight splits the parent LinearLayout's height among the three rows
        // in proportion to their weights.
        popjamTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, fPos0));
        popjamMid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, fPos1));
        popjamBot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, fPos2));


        // màn hình chính popjam
        findViewById(R.id.btn_popjam_video_feed).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_popjam_new_feed).setVisibility(View.INVISIBLE);
        // The ad id is looked up for provider index 0 and the PopJam banner view type; an empty id
        // removes the bottom row.
        final String popjamId = Android_Ads.ADS_ID(F2FAndroidJNI.getTypeAdsProvider(0), Android_Ads.TYPE_ADS_BANNER, Android_BannerAds.BANNER_VIEWTYPE_POPJAM);
        if(popjamId.isEmpty()) {
            popjamBot.setVisibility(View.GONE);
        }

        // JavaScript is enabled and caching is off, so each load fetches fresh content.
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A visible WebView is the sign that a page has loaded; onStart, onResume and
                // onPause test that sign.
                mImgLoading.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_WEBVIEW_LOADED);
            }

            // Only PopJam deep links load inside the WebView. Others, store and app links too, go
            // to an external ACTION_VIEW intent, and true stops the WebView loading them as well.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // java.net.URL throws MalformedURLException, an IOException, for URLs it cannot
                // parse. That leaves urlString null and sends the URL down the external-intent
                // branch.
                URL urlString = null;
                try {
                    urlString = new URL(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlString != null && urlString.toString().startsWith("https://sdk.popjam.com/deeplink")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        safedk_Activity_startActivity(mActivityRef, browserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // When no app can handle the intent, a toast is shown instead.
                        Android_Utils.onShowToast("Have error when open url " + url);
                    }

                    return true; // It always should return true here
                }
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);

        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_INIT_VIEW);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onStop cleared it, and the activity can resume after a stop
        // without being recreated.
        mActivityRef = this;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_FULLY_SHOW);
        mIsFullyVisible = true;
        // The WebView is resumed only once a page has finished loading.
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so onClosePopJam stops acting as soon as pausing begins.
        mIsFullyVisible = false;
        super.onPause();
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.onPause();

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The feed URL loads only while no page has finished. A restart after a finished load
        // keeps the current page, and resumeTimers undoes the pauseTimers from onBackPressed.
        if (mWebView == null || mWebView.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(Android_PopJam.getVideoFeedUrl());
                    mWebView.resumeTimers();
                    mWebView.onResume();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving full screen here restores the portrait layout before the activity is hidden.
        if (inCustomView()) {
            hideCustomView();
        }
        // Cleared so the static getters report no activity while it is not visible.
        mActivityRef = null;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_FULLY_HIDE);

    }

    class myWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // The duplicate request is cancelled through its own callback and reported as an
                // exit so native state stays paired.
                callback.onCustomViewHidden();
                F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_EXIT_FULLSCREEN);
                return;
            }
            // The video view and its callback are kept for onHideCustomView. The feed container is
            // hidden, and the screen switches to landscape for the video.
            mCustomView = view;
            mPopJamViewContainer.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.addView(view);
            mCustomViewCallback = callback;
            mActivityRef.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_ENTER_FULLSCREEN);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; full screen always goes landscape through the
            // two-argument version.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Does nothing when no full-screen view is attached, so calls from onBackPressed or
            // onStop are harmless.
            if (mCustomView == null) return;
            mPopJamViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // Tells the WebView that its full-screen view is gone, before the reference is cleared
            // and portrait is restored.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            mActivityRef.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_EXIT_FULLSCREEN);
        }
    }

}
