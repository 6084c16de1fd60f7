package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * STAND-IN for the AppLovin MAX SDK's banner view (an ad service: no ad network is reached): a
 * plain grey view naming its format. A load answers on the main thread (displayed too when the
 * view is attached); while auto refresh is on, as it is at first, it loads again every
 * REFRESH_MILLIS.
 */
public class MaxAdView extends FrameLayout {
    static final long REFRESH_MILLIS = 30000;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.GRAY);
        TextView label = new TextView(context);
        label.setText("Ad " + format);
        addView(label);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = AppLovinSdk.takeFailNextLoad();
        handler.removeCallbacks(refresh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fail) {
                    listener.onAdLoadFailed(adUnitId, AppLovinSdk.NO_FILL);
                } else {
                    MaxAd ad = new MaxAd(adUnitId);
                    listener.onAdLoaded(ad);
                    if (getParent() != null) listener.onAdDisplayed(ad);
                }
                if (autoRefresh) handler.postDelayed(refresh, REFRESH_MILLIS);
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        autoRefresh = false;
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
