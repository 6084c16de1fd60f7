/*
 * Shows a small popup icon button that displays one ad's icon; tapping it opens a GridInterstitial
 * at that ad and then moves to the next ad. ShowLaunchButton picks the starting ad from the
 * metadata, inflates the layout on the UI thread, places and sizes the icon from the
 * configuration, and attaches the click handler only when the icon texture request reports
 * success. state goes HIDE, SHOWING, SHOW when showing and SHOW, HIDING, HIDE when hiding: the
 * transitional value is set at once by the caller, the final one inside the posted UI task, and
 * the show and hide methods check state to skip requests already in progress.
 */
package com.calvotor.ptxpromo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class GridLaunchButton {
    PopupWindow popupWindow;
    ViewGroup mainLayout, layoutGrid;
    Activity mActivity;
    GridInterstitial gridInterstitial;
    PTXPromoMetaData metaData;
    PTXConfiguration configuration;
    public boolean isShown = false;
    int currentAd;
    /**
     * Holds one of the four STATE_ constants below; IsGridButtonShown counts SHOWING as shown.
     */
    int state = STATE_HIDE;
    public static final int STATE_HIDE = 0;
    public static final int STATE_HIDING = 1;
    public static final int STATE_SHOW = 2;
    public static final int STATE_SHOWING = 3;
    int position;
    int gravityButton = Gravity.TOP | Gravity.LEFT;
    Point locationButton = new Point(0,0);
    /**
     * Gate for launch clicks; SetButtonAvailable also hides the icon while it is false.
     */
    boolean mCanClick = true;
    public GridLaunchButton(PTXConfiguration config, final ViewGroup mLayout){
        configuration = config;
        mActivity = config.Context;
        position = config.GridButtonPosition;
        mainLayout = mLayout;
        currentAd = 0;
        gravityButton = config.gravityButton;
        locationButton = config.locationButton;

        popupWindow = new PopupWindow(mActivity);
        popupWindow.setWidth(dpToPx(config.GridButtonSize.x));
        popupWindow.setHeight(dpToPx(config.GridButtonSize.y));
        popupWindow.update();
        // The transparent background drawable keeps the popup from drawing a frame around the
        // icon.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Repositions the icon and requests its texture for currentAd; the boolean result decides in
     * ShowLaunchButton whether a click handler is attached.
     */
    private boolean refresh(){
        ImageButton button = (ImageButton)layoutGrid.findViewById(R.id.btnLaunch);
        repositionLaunchButton(button);
        return PTXPromo.RequestTexture(metaData.allAds.get(currentAd).IconTexture, button);
    }

    private void repositionLaunchButton(View view){
        // Only width and height carry over into the fresh params, so rules from an earlier call
        // are dropped; a position with both TOP and RIGHT set then ends up in the top-right
        // corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
        // position bits: 1 = left, 2 = right, 4 = top, 8 = bottom
        if ((position & PTXPromo.TOP) != 0)
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if ((position & PTXPromo.BOTTOM) != 0)
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if ((position & PTXPromo.LEFT) != 0)
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        if ((position & PTXPromo.RIGHT) != 0)
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.width = dpToPx(configuration.GridButtonSize.x);
        params.height = dpToPx(configuration.GridButtonSize.y);
        view.setLayoutParams(params);
    }

    /**
     * Past the end wraps to the first ad: with 3 ads, setCurrentAd(3) selects ad 0 and reloads its
     * icon.
     */
    private void setCurrentAd(int current){
        if (current >= metaData.allAds.size())
            current = 0;
        else if (currentAd < 0)
            current = metaData.allAds.size() - 1;
        currentAd = current;
        refresh();
    }

    public int GetStateGridButton(){
        return state;
    }

    public void HideGrid() {
        if (gridInterstitial != null && gridInterstitial.isShown)
            gridInterstitial.HideInterstitial();
    }

    public void HideGridButton(){
        if (state == STATE_HIDING)
            return;
        // Set before posting so repeated calls made before the UI task runs are skipped.
        state = STATE_HIDING;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
                isShown = false;
                state = STATE_HIDE;
                PTXPromo.mListener.onButtonVisible(false);
            }
        });
    }

    public boolean IsGridButtonShown() { return (state == STATE_SHOW || state == STATE_SHOWING); }
    public boolean IsGridShown(){
        if (gridInterstitial != null){
            return gridInterstitial.isShown;
        }
        return false;
    }

    /**
     * Returns false and does nothing when the value is unchanged; otherwise stores it and shows or
     * hides the icon on the UI thread.
     */
    public boolean SetButtonAvailable(final boolean value){
        if (mCanClick == value)
            return false;
        mCanClick = value;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Icon visibility is changed only once the layout exists and ads have loaded;
                // mCanClick has already been updated either way.
                if (layoutGrid == null)
                    return;
                int status = PTXPromo.getAdsLoadedState();
                if (status != PTXPromo.ADS_LOAD_SUCCEED)
                    return;
                ImageButton button = (ImageButton) layoutGrid.findViewById(R.id.btnLaunch);
                if (button != null) {
                    if (value)
                        button.setVisibility(View.VISIBLE);
                    else
                        button.setVisibility(View.INVISIBLE);
                }
            }
        });
        return true;
    }

    public void ShowLaunchButton(PTXPromoMetaData metadata) {
        if ((state == STATE_SHOW) || (state == STATE_SHOWING))
            return;

        metaData = metadata;
        if (metaData == null){
            return;
        }
        if (metaData.allAds.size() <= 0){
            return;
        }

        state = STATE_SHOWING;
        // Stays 0 when no ad's name matches the configured first ad.
        currentAd = 0;
        // the last ad matching the configured first ad wins
        for(int i = 0; i < metaData.allAds.size() ; i++)
        {
            if(metaData.allAds.get(i).Name.equals(metaData.LaunchButtonMeta.FirstAd))
            {
                currentAd = i;
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout is inflated on the first show and reused afterwards.
                if (layoutGrid == null){
                    layoutGrid = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.grid_layout, mainLayout, false);
                }

                popupWindow.setContentView(layoutGrid);
                popupWindow.showAtLocation(mainLayout, gravityButton, locationButton.x, locationButton.y);
                popupWindow.update();
                state = STATE_SHOW;

                // When the texture request fails, no click handler is attached and the listener is
                // not told the button is visible.
                if (refresh()){
                    ImageButton button = (ImageButton)layoutGrid.findViewById(R.id.btnLaunch);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewClick) {
                            if (mCanClick) {
                                gridInterstitial = new GridInterstitial(mActivity, mainLayout);
                                gridInterstitial.ShowInterstitial(metaData, currentAd);
                                // Advances so the icon shows the next ad, wrapping to 0 after the
                                // last.
                                setCurrentAd(currentAd + 1);
                                PTXPromo.mListener.onButtonClick();
                            }
                        }
                    });
                    PTXPromo.mListener.onButtonVisible(true);
                }
            }
        });
        // Set at once, before the UI task has shown anything.
        isShown = true;
    }

    public int dpToPx(int dp) {
        // Rounded to the nearest pixel. Example: density 2.0 and 48 dp gives 96 px.
        return Math.round(dp * mActivity.getResources().getDisplayMetrics().density);
    }

    public void refreshGrid(){
        if (gridInterstitial != null)
            gridInterstitial.Validate();
    }
}
