package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * STAND-IN for what the AppLovin MAX SDK's full-screen ads share (an ad service: no ad network is
 * reached). A load answers on the main thread; a loaded ad shows as a plain screen over the
 * activity for SHOW_MILLIS, then closes, and is used up.
 */
abstract class FullscreenAd {
    static final long SHOW_MILLIS = 3000;
    /** Error code of a show asked for while no ad is loaded. */
    static final int NOT_READY = -24;

    final String adUnitId;
    final Activity activity;
    final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private boolean ready = false;
    private TextView screen;

    FullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    /** What the ad does while it plays, after onAdDisplayed. */
    void onPlaying(MaxAd ad) {
    }

    /** What the ad does when it has played, before onAdHidden. */
    void onPlayed(MaxAd ad) {
    }

    public void loadAd() {
        final boolean fail = AppLovinSdk.takeFailNextLoad();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fail) {
                    listener.onAdLoadFailed(adUnitId, AppLovinSdk.NO_FILL);
                } else {
                    ready = true;
                    listener.onAdLoaded(new MaxAd(adUnitId));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final MaxAd ad = new MaxAd(adUnitId);
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdDisplayFailed(ad, NOT_READY);
                }
            });
            return;
        }
        ready = false;
        screen = new TextView(activity);
        screen.setText("Ad");
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(Color.WHITE);
        screen.setBackgroundColor(Color.BLACK);
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
                onPlaying(ad);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
                onPlayed(ad);
                listener.onAdHidden(ad);
            }
        }, SHOW_MILLIS);
    }

    private void close() {
        if (screen != null && screen.getParent() != null) {
            ((ViewGroup) screen.getParent()).removeView(screen);
        }
        screen = null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        close();
        ready = false;
        listener = null;
    }
}
