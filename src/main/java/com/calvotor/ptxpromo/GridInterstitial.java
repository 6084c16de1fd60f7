/*
 * Shows a full-screen popup of ad pages that the user swipes or steps through with arrow buttons;
 * tapping a page opens that ad's store URL, and the close button dismisses the popup.
 * ShowInterstitial builds the views on the UI thread with one page per entry in the metadata's ad
 * list, in list order, so the page index also indexes that list. currentScreen and numScreen are
 * shared by the arrow handlers, the scroll view's switch callback and refresh, which clamps the
 * index and dims the arrow at either end. PTXPromo's listener is told when the grid becomes
 * visible and when it is hidden.
 */
package com.calvotor.ptxpromo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

public class GridInterstitial {
    private SnappingHorizontalScrollView scrollView;
    private ImageButton btnLeft, btnRight, btnClose;
    private int currentScreen = 0;
    /**
     * Placeholder count; ShowInterstitial replaces it with the number of ad pages before any
     * clamping reads it.
     */
    private int numScreen = 3;
    Activity activity;
    ViewGroup mainLayout, intersLayout;
    PTXPromoMetaData metaData;
    PopupWindow popupWindow;
    /**
     * Set before the UI work is posted, so a second ShowInterstitial call is ignored even while
     * the first is still pending.
     */
    public boolean isShown = false;
    /**
     * Alpha for the arrow at an end of the pages; at 0.0f the arrow is invisible but still takes
     * clicks, which setScreen clamps to no change.
     */
    private float halfAlpha = 0.0f;

    public GridInterstitial(Activity act, ViewGroup mLayout){
        activity = act;
        mainLayout = mLayout;
        popupWindow = new PopupWindow(mainLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    /**
     * A null intent is skipped instead of being passed to startActivity.
     */
    private static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }

    /**
     * Also forces currentScreen into 0..numScreen-1. With 3 pages and currentScreen 2, the left
     * arrow is opaque and the right one dimmed.
     */
    private void refresh(){
        if (currentScreen <= 0) {
            currentScreen = 0;
            btnLeft.setAlpha(halfAlpha);
        } else {
            btnLeft.setAlpha(1.0f);
        }
        if (currentScreen >= numScreen - 1) {
            currentScreen = numScreen - 1;
            btnRight.setAlpha(halfAlpha);
        } else {
            btnRight.setAlpha(1.0f);
        }
    }

    /**
     * Clamps, updates the arrows, then scrolls; immediate true jumps without animation. With 3
     * pages, setScreen(5, false) animates to page 2 and returns 2.
     */
    private int setScreen(int i, boolean immediate) {
        if (i >= numScreen) {
            i = numScreen - 1;
        } else if (i < 0) {
            i = 0;
        }
        currentScreen = i;
        refresh();
        scrollView.setCurrentScreen(currentScreen, !immediate);
        return currentScreen;
    }

    /**
     * Same clamp as setScreen but without scrolling, because it is fed by the scroll view's own
     * switch callback and the view already shows page i.
     */
    private void updateScreen(int i) {
        if (i >= numScreen) {
            i = numScreen - 1;
        } else if (i < 0) {
            i = 0;
        }
        currentScreen = i;
        refresh();
    }

    public void HideInterstitial(){
        popupWindow.dismiss();
        isShown = false;
        if(PTXPromo.mListener != null)
            PTXPromo.mListener.onGridPromotedVisible(false);
    }

    public void ShowInterstitial(PTXPromoMetaData theMeta, int currentAd){
        if (isShown)
            return;
        isShown = true;
        metaData = theMeta;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh layout is inflated on every show; passing false keeps it out of
                // mainLayout so only the popup hosts it.
                intersLayout = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.interstitial_layout, mainLayout, false);
                popupWindow.setContentView(intersLayout);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0,0);
                popupWindow.update();

                scrollView = (SnappingHorizontalScrollView)intersLayout.findViewById(R.id.scroll);
                // Clears any pages from the inflated layout so the count below covers ads only.
                scrollView.removeAllViews();
                btnLeft = (ImageButton)intersLayout.findViewById(R.id.btnGridLeft);
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScreen(currentScreen - 1, false);
                    }
                });
                btnRight = (ImageButton)intersLayout.findViewById(R.id.btnGridRight);
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScreen(currentScreen + 1, false);
                    }
                });

                btnClose = (ImageButton)intersLayout.findViewById(R.id.btnGridClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HideInterstitial();
                    }
                });

                // Starts from the remaining child count, zero after removeAllViews, and gains one
                // per ad, so 4 ads give numScreen 4.
                numScreen = scrollView.getChildCount();
                ImageButton button ;
                for (PTXPromoAd ad : metaData.allAds){
                    button = new ImageButton(activity);

                    button.setBackground(null);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    PTXPromo.RequestTexture(ad.FullscreenTexture, button);
                    button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    button.setPadding(0, 0, 0, 0);

                    scrollView.addView(button, params);
                    numScreen++;
                }

                // Opens directly on the requested ad without animation; an out-of-range index is
                // clamped.
                setScreen(currentAd, true);

                scrollView.setOnClickListener(new SnappingHorizontalScrollView.OnClickListener() {
                    @Override
                    public void onClick() {
                        // A null ad leaves "empty" as the URL; if no activity can view the URL,
                        // the catch shows a toast instead of letting the exception escape.
                        PTXPromoAd ad = metaData.allAds.get(currentScreen);
                        String url = "empty";
                        if (ad != null)
                            url = ad.StoreURL;
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            safedk_Activity_startActivity(activity, intent);
                        } catch (ActivityNotFoundException e){
                            Toast.makeText(activity, "Have error when open url " + url, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });

                scrollView.setOnScreenSwitchListener(new SnappingHorizontalScrollView.OnScreenSwitchListener() {
                    @Override
                    public void onScreenSwitched(int i) {
                        updateScreen(i);
                    }
                });

                // The listener is told only after every view and handler is in place.
                if(PTXPromo.mListener != null)
                    PTXPromo.mListener.onGridPromotedVisible(true);
            }
        });
    }

    /**
     * Does nothing before the first show, while scrollView is still null.
     */
    public void Validate(){
        if (scrollView != null)
            scrollView.requestLayout();
    }
}
