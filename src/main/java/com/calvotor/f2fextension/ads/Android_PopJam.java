/*
 * Places a floating PopJam button over the host's main layout and keeps the static settings that
 * decide whether the PopJam button and banner appear. The static setters (position, banner rule,
 * banner type) are meant to run before the constructor, because it reads mButtonPosition to pick a
 * layout and gravity. A click reports POPJAM_BUTTON_CLICK to native code and starts
 * Android_PopJam_Activity. setVisibleButton attaches the inflated layout on first use and toggles
 * it on the UI thread. onClosePopJam closes the activity through its back-press path.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.Map;

public class Android_PopJam {
    /**
     * Cached feed URL, where empty means not fetched; getVideoFeedUrl asks native code while it is
     * still empty.
     */
    private static String mVideoFeedUrl = "";

    // POPJAM BUTTON STATE
    public static final int POPJAM_SHOW = 1;
    /**
     * These values, with POPJAM_SHOW above, are event codes passed to F2FAndroidJNI.callbackPopJam
     * to tell native code about button, activity and video state.
     */
    public static final int POPJAM_HIDE = 0;
    public static final int POPJAM_FULLY_SHOW = 2;
    public static final int POPJAM_FULLY_HIDE = 3;
    public static final int POPJAM_INIT_VIEW = 4;
    public static final int POPJAM_INIT = 5;
    public static final int POPJAM_WEBVIEW_LOADED = 6;
    public static final int POPJAM_VIDEO_FEED_ENTER_FULLSCREEN = 7;
    public static final int POPJAM_VIDEO_FEED_EXIT_FULLSCREEN = 8;
    public static final int POPJAM_BUTTON_CLICK = 9;
    public static final int POPJAM_BUTTON_APPEAR = 10;
    public static final int POPJAM_BUTTON_DISAPPEAR = 11;


    // RULE TO SHOW POPJAM BANNER
    public static final int POPJAM_RULE_SHOW_BANNER_NO_IAP  = 0;
    /**
     * Read by canShowPopJamBanner: the IAP rule shows the banner whatever the purchase state,
     * while NO_IAP hides it when stateUserRemoveAds returns 1.
     */
    public static final int POPJAM_RULE_SHOW_BANNER_IAP = 1;


    // POSITION BUTTON
    public static final int POSITION_DONT_USE = -2;
    /**
     * Both negative values make setVisibleButton return S_NOT_EXIST, and they skip the default
     * button layout in the constructor; 0 to 3 pick a corner container in getPositionID.
     */
    public static final int POSITION_UNKNOWN = -1;
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_RIGHT = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;


    private RelativeLayout mMainLayout = null;
    private ViewGroup mLayoutPopJam = null;
    private ViewGroup mButtonPopJam = null;
    private Activity mActivity;

    /**
     * Static so setPosition can run before an instance exists; the constructor and
     * setVisibleButton read it.
     */
    private static int mButtonPosition = POSITION_DONT_USE; // default don't use popjam button
    private static int mRuleBannerPopJam = POPJAM_RULE_SHOW_BANNER_IAP;

    /**
     * Stays -1 until setTypeBannerPopJam runs; canShowPopJamBanner rejects any type that differs
     * from it.
     */
    private static int mTypeBannerPopJam = -1;

    /**
     * Checks run in order: type match, then age, then rule. For example, with rule NO_IAP and
     * stateUserRemoveAds returning 1 the result is false, and a rule value outside 0 and 1 gives
     * true.
     */
    public static boolean canShowPopJamBanner(int type){
        if(type != mTypeBannerPopJam){
            return false;
        }

        if(Android_Age.isEnoughAge()){
            return false;
        }

        if(mRuleBannerPopJam == POPJAM_RULE_SHOW_BANNER_IAP){
            return true;
        }else if(mRuleBannerPopJam == POPJAM_RULE_SHOW_BANNER_NO_IAP){
            return  Android_IAB.stateUserRemoveAds() != 1 ? true : false;
        }
        return true;
    }

    public static void setTypeBannerPopJam(int type){
        mTypeBannerPopJam = type;
    }

    public static int getTypeBannerPopJam(){
        return mTypeBannerPopJam;
    }


    public static void setRuleBannerPopJam(int rule){
        mRuleBannerPopJam = rule;
    }

    /**
     * Uses the host's own layout ids when both are non-negative; otherwise it falls back to the
     * default layout only when a corner position is set. With neither, no views exist and
     * setVisibleButton later returns S_NULL_POINTER, but POPJAM_INIT is still sent.
     */
    public Android_PopJam(Activity activity, RelativeLayout mainLayout){
        this.mActivity = activity;
        this.mMainLayout = mainLayout;

        // The activity from Android_Utils must be an Android_F2F, or these casts throw.
        int layout_popjam = ((Android_F2F)(Android_Utils.getActivity())).getPopJamMainLayout();
        int layout_popjam_child = ((Android_F2F)(Android_Utils.getActivity())).getPopJamButtonLayout();
        LayoutInflater inflater = (LayoutInflater) Android_Utils.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layout_popjam >= 0 && layout_popjam_child >= 0) {
            // Inflated without attaching; setVisibleButton adds it to mMainLayout on its first
            // call.
            mLayoutPopJam = (ViewGroup) this.mActivity.getLayoutInflater().inflate(layout_popjam, mainLayout, false);
            mButtonPopJam = (ViewGroup) mLayoutPopJam.findViewById(layout_popjam_child);
        }else if(mButtonPosition > -1){
            mLayoutPopJam = (ViewGroup) inflater.inflate(R.layout.popjam_button_default_layout, null);
            mButtonPopJam = (ViewGroup) mLayoutPopJam.findViewById(getPositionID());
        }
        if(mLayoutPopJam != null){
            // FOCUS_BLOCK_DESCENDANTS keeps the overlay's children from taking focus.
            mLayoutPopJam.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        if(mButtonPopJam != null){
            mButtonPopJam.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            View button = inflater.inflate(R.layout.button_popjam, null);
            // Padding starts at 10 on top and bottom and changes only on the older API levels
            // below.
            int padding_top = 10;
            int padding_bot = 10;
            // On API 23 and lower the container aligns to its corner's edge; on 22 and lower the
            // padding toward that edge turns negative. For example, if convertDpToPixel(20)
            // returns 60, that side gets -150 and the other side -40.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                int max_scale = 20;
                int pd = Android_Utils.convertDpToPixel(max_scale);
                if(mButtonPosition != POSITION_TOP_LEFT && mButtonPosition != POSITION_TOP_RIGHT){
                    ((RelativeLayout)mButtonPopJam).setGravity(Gravity.BOTTOM);
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        padding_bot = (int) (-pd * 2.5f);
                        padding_top = -40;
                    }
                }else{
                    ((RelativeLayout)mButtonPopJam).setGravity(Gravity.TOP);
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        padding_top = (int) (-pd * 2.5f);
                        padding_bot = -40;
                    }
                }
            }
            // Left padding is the left safe-area inset passed through convertPixelsToDp, plus 10.
            int padding_left = (int)Android_Utils.convertPixelsToDp(Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_LEFT)) + 10;
            button.setPadding(padding_left,padding_top,10, padding_bot);
            // Lets the button draw outside the container's bounds, which the negative padding can
            // cause.
            mButtonPopJam.setClipChildren(false);
            mButtonPopJam.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenPopJam();
                }
            });
            // The button is drawn at 60 percent size on API 22 and lower.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                button.setScaleX(0.6f);
                button.setScaleY(0.6f);
            }
        }
        F2FAndroidJNI.callbackPopJam(POPJAM_INIT);
    }

    public static int getPosition(){
        return mButtonPosition;
    }

    /**
     * Any value other than 0, 1 or 2 maps to bottom right; the constructor calls this only when
     * the position is above -1.
     */
    private int getPositionID(){
        if(mButtonPosition == POSITION_TOP_LEFT){
            return R.id.top_left_position;
        }else if(mButtonPosition == POSITION_TOP_RIGHT){
            return R.id.top_right_position;
        }else if(mButtonPosition == POSITION_BOTTOM_LEFT){
            return R.id.bottom_left_position;
        }
        return R.id.bottom_right_position;
    }

    public static RESULT setPosition(int position){
        mButtonPosition = position;
        return RESULT.S_OK;
    }

    /**
     * S_FAILED covers both a missing layout and any visibility other than VISIBLE, INVISIBLE and
     * GONE alike.
     */
    public RESULT isButtonVisible(){
        if(mLayoutPopJam == null){
            return RESULT.S_FAILED;
        }
        if(mLayoutPopJam.getVisibility() == View.VISIBLE){
            return RESULT.S_OK;
        }else{
            return RESULT.S_FAILED;
        }
    }

    protected static String getVideoFeedUrl() {
        // The native call is repeated on later calls as long as it returns an empty string.
        if(mVideoFeedUrl.isEmpty()) mVideoFeedUrl = F2FAndroidJNI.getPopJamVideoFeedUrl();
        return mVideoFeedUrl;
    }

    /**
     * Acts only while the activity sits between onResume and onPause. Going through onBackPressed
     * gives the same WebView teardown and POPJAM_HIDE event as a user back press. The result is
     * always S_OK.
     */
    public RESULT onClosePopJam() {
        if (Android_PopJam_Activity.isPopJamViewFullyVisible()) {
            if (Android_PopJam_Activity.getPopJamActivity() != null) {
                Android_PopJam_Activity.getPopJamActivity().onBackPressed();
            }
        }
        return RESULT.S_OK;
    }

    public RESULT onOpenPopJam() {
        F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_CLICK);
        Android_PopJam_Activity.openPopJamActivity(mActivity);
        return RESULT.S_OK;
    }

    /**
     * Passing true does nothing; showing happens only through onOpenPopJam.
     */
    public RESULT setVisiblePopJam(final boolean isShown) {
        if (isShown) {
            return RESULT.S_OK;
        } else {
            return onClosePopJam();
        }
    }

    /**
     * Checks run in order: position set, layout inflated, age. S_OK means the change was queued on
     * the UI thread, not that it has been applied.
     */
    public RESULT setVisibleButton(final boolean isVisible) {
        if (mButtonPosition <= POSITION_UNKNOWN) {
            return RESULT.S_NOT_EXIST;
        }
        if(mLayoutPopJam == null) {
            return RESULT.S_NULL_POINTER;
        }
        if(Android_Age.isEnoughAge()) {
            return RESULT.S_FAILED;
        }
        // The flag travels in a map because the F2F_Func callback takes its input as a Map.
        HashMap<String, Object> input = new HashMap<String , Object>();
        input.put("IS_VISIBLE", isVisible);
        Android_Utils.runOnUiThread(input, new F2F_Func<Map<String, Object>, Void>() {
            @SuppressWarnings("unchecked")
            @Override
            public Void call(Map<String, Object> input) {
                boolean isVisible = false;
                try {
                    isVisible = (boolean)input.get("IS_VISIBLE");
                }
                catch (NullPointerException e) {
                    // return if null
                    return null;
                }

                // The first call attaches the layout that the constructor inflated without a
                // parent.
                if (mLayoutPopJam.getParent() == null) {
                    mMainLayout.addView(mLayoutPopJam);
                }
                if (mLayoutPopJam == null) return null;
                // The native event is sent just before the visibility changes; GONE also frees the
                // button's space in the layout.
                if (isVisible) {
                    F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_APPEAR);
                    mLayoutPopJam.setVisibility(View.VISIBLE);
                } else {
                    F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_DISAPPEAR);
                    mLayoutPopJam.setVisibility(View.GONE);
                }
                return null;
            }
        });
        return RESULT.S_OK;
    }

}
