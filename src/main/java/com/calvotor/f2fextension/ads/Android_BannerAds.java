/*
 * Manages one banner object per banner size and shows, hides, pauses and resumes them on the app's
 * top layout or in a popup window. onInit must run first: it builds a banner through createBanner
 * for each size index 0 to 2 that has a non-empty ad ID, and before that every public call except
 * onShow with ads turned off returns S_NOT_INITED or false. onShow asks native code for the
 * banner's layout info, then queues work that inflates a layout, places it and makes the banner
 * whose size matches the current one. onHide, onPause and onResume act on mCurrentBanner and
 * layoutBanner, state shared between the calling thread and the queued UI tasks.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.Map;

public class Android_BannerAds {
    protected String TAG = "Android_Banner";
    /**
     * Layout given to onInit; getTopMainLayout returns it unless the PopJam view is fully visible.
     */
    protected RelativeLayout mainLayout = null;
    /**
     * Inflated layout of the banner now placed, or null; it is set only in the queued part of
     * onShow and cleared by removeBannerView.
     */
    protected ViewGroup layoutBanner = null;

    /**
     * Banner last picked by onShow, always one of the mListBanners entries; onHide(-1) and
     * onDestroy set it back to null.
     */
    protected Android_F2F_Banner mCurrentBanner = null;
    /**
     * Size indexes, which are also the slots of mListBanners and the typeSize passed to getAdsID.
     */
    public static final int BANNER_VIEWTYPE_320X50 = 0;
    public static final int BANNER_VIEWTYPE_300X250 = 1;
    public static final int BANNER_VIEWTYPE_POPJAM = 2;
    public static final int BANNER_VIEWTYPE_COUNT = 3;
    /**
     * Indexed by size; a slot stays null when getAdsID gives an empty ID for that size at onInit.
     */
    protected Android_F2F_Banner[] mListBanners = new Android_F2F_Banner[BANNER_VIEWTYPE_COUNT];

    // STATE CALLBACK NATIVE :
    public static final int BANNER_STATE_INIT_FAILED = -1;
    public static final int BANNER_STATE_INIT_SUCCEED = 0;
    public static final int BANNER_STATE_FAILED = 1;
    public static final int BANNER_STATE_LOADED = 2;
    public static final int BANNER_STATE_CLICK = 3;
    public static final int BANNER_STATE_SHOW = 4;
    public static final int BANNER_STATE_HIDE = 5;

    public static final int STATE_BANNER_UNKNOW = 0;
    public static final int STATE_BANNER_SHOW = 1;
    public static final int STATE_BANNER_HIDDEN = 2;

    // Indexes into the banner info returned by native code
    private static final int IDX_NUMBER = 0;
    private static final int IDX_SIZE = 1;
    private static final int IDX_SCALE = 2;
    private static final int IDX_POS_X = 3;
    private static final int IDX_POS_Y = 4;
    private static final int IDX_SIZE_W = 5;
    private static final int IDX_SIZE_H = 6;
    private static final int IDX_GRAVITY = 7;

    /**
     * Gives the constant name of a size index for log text; any value outside 0 to 2, such as -1,
     * gives the UNKNOWN name.
     */
    public static String getNameSize(int typeSize) {
        switch (typeSize) {
            case BANNER_VIEWTYPE_320X50: return "BANNER_VIEWTYPE_320X50";
            case BANNER_VIEWTYPE_300X250: return "BANNER_VIEWTYPE_300X250";
            case BANNER_VIEWTYPE_POPJAM: return "BANNER_VIEWTYPE_POPJAM";
        }
        return "BANNER_VIEWTYPE_UNKNOWN";
    }

    /**
     * Provider index passed to Android_Ads.ADS_ID; here it is always 0, and subclasses can
     * override it.
     */
    protected int getAdsProvider() { return 0; };

    /**
     * Created in onInit only when Android_Utils.USE_POPUP_WINDOW is set, so otherwise onShow
     * rejects popup banners with S_NULL_POINTER.
     */
    protected PopupWindow bannerWindow ;

    // Caching
    public static final int MAX_ADS_CACHE = 2;
    public static final long TIME_MIN_CACHE = 3000L; // 3 seconds
    // Auto refresh Ads :
    public static final long TIME_REFRESH = 10000L;


    /**
     * Set by onInit and cleared by onDestroy; a second onInit without onDestroy returns S_INITED.
     */
    protected boolean mInited = false;
    /**
     * Set by onPause and cleared by onResume, so each acts only once per switch.
     */
    protected boolean mIsPause = false;
    /**
     * Cleared when the queued part of onPause hides layoutBanner and set again by onResume;
     * haveDisplay and isDisplay report false while it is false.
     */
    protected boolean mIsVisibleLayout = true;

    /**
     * True only while the layout is not paused away and the current banner got a non-null parent
     * view in its onShow.
     */
    public boolean haveDisplay() {
        if(!mIsVisibleLayout) return false;
        if(mCurrentBanner==null) return false;
        return mCurrentBanner.haveParentView();
    }

    /**
     * Checks every slot rather than mCurrentBanner alone, so any banner whose last onShow used
     * this type and still has a parent view counts.
     */
    public boolean isDisplay(int type) {
        if(!mIsVisibleLayout) return false;
        for(int i=0;i<BANNER_VIEWTYPE_COUNT;i++) {
            if (mListBanners[i] != null && mListBanners[i].haveParentView() && mListBanners[i].getType()==type) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only checks that some banner's type equals the given type; a banner's type is -1 until its
     * onShow and again after its onHide, so a banner not on show does not match a type of 0 or
     * more.
     */
    public RESULT canShow(int type) {
        if(!mInited) {
            Log.e(TAG,"canShowBanner failed due not init");
            return RESULT.S_NOT_INITED;
        }

        if(layoutBanner==null) {
            return RESULT.S_NULL_POINTER;
        }

        for (int i = 0; i < BANNER_VIEWTYPE_COUNT; i++) {
            if (mListBanners[i] != null && mListBanners[i].getType()==type) {
                return RESULT.S_OK;
            }
        }
        return RESULT.S_FAILED;
    }
    /**
     * Succeeds only when the current banner has a parent view and its type equals the given type;
     * unlike onHide, a negative type gets no special treatment here.
     */
    public RESULT canHide(int type) {
        if(!mInited) {
            Log.e(TAG,"canHideBanner failed due not init");
            return RESULT.S_NOT_INITED;
        }
        if(layoutBanner==null) {
            return RESULT.S_NULL_POINTER;
        }

        if(mCurrentBanner==null || !mCurrentBanner.haveParentView()) {
            return RESULT.S_NULL_POINTER;
        }
        if(mCurrentBanner.getType()!=type) {
            Log.e(TAG,"canHideBanner failed due not type is not equal "+type);
            return RESULT.S_FAILED;
        }
        return RESULT.S_OK;
    }

    /**
     * While the PopJam view is fully visible, banners go on its layout instead of mainLayout;
     * removeBannerView asks again, so it removes from whichever layout is on top at that moment.
     */
    public RelativeLayout getTopMainLayout() {
        if(Android_PopJam_Activity.isPopJamViewFullyVisible()) {
            return Android_PopJam_Activity.getPopJamMainlayout();
        }
        return mainLayout;
    }

    /**
     * For the PopJam size the ID is looked up only when Android_Age.isEnoughAge() is false, and an
     * empty string is returned otherwise; onInit then leaves that slot null and onShow rejects
     * that size with S_NOT_EXIST.
     */
    protected String getAdsID(int typeSize) {
        if(typeSize == BANNER_VIEWTYPE_POPJAM) {
            if(!Android_Age.isEnoughAge()) {
                return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_BANNER, typeSize);
            }
            return "";
        }
        return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_BANNER, typeSize);

    }

    /**
     * Returns S_OK if at least one size got an ad ID and a banner, and S_FAILED if none did;
     * mInited stays true either way.
     */
    public RESULT onInit(RelativeLayout mainLayout) {
        if(mInited) {
            Log.e(TAG,"onInit failed due inited");
            return RESULT.S_INITED;
        }
        mInited = true;
        this.mainLayout = mainLayout;

        // removeBannerView dismisses this window while it shows, and detaches the view otherwise.
        if(Android_Utils.USE_POPUP_WINDOW) {
            this.bannerWindow = new PopupWindow(Android_Utils.getActivity());
        }

        // A banner left from a former run is destroyed before the slots are filled again.
        if(mCurrentBanner!=null) {
            mCurrentBanner.onDestroy();
            mCurrentBanner = null;
        }

        Log.v(TAG, "onInit");
        RESULT result = RESULT.S_FAILED;
        for(int i=0;i<BANNER_VIEWTYPE_COUNT;i++) {
            if(mListBanners[i]!=null) {
                mListBanners[i].onDestroy();
            }
            mListBanners[i] = null;

            // The loop index doubles as the size index, so slot i holds the banner of size i.
            String adsId = getAdsID(i);
            if (!adsId.isEmpty()) {
                mListBanners[i] = createBanner(adsId,i);
                result = RESULT.S_OK;
            }
        }
        return result;
    }

    /**
     * Subclasses can override this to build another banner kind; here a base banner is made and
     * given the ID and size.
     */
    protected Android_F2F_Banner createBanner(final String adsId,int typeSize) {
        Android_F2F_Banner banner = new Android_F2F_Banner();
        banner.onInit(adsId,typeSize);
        return banner;
    }

    /**
     * Destroys the current banner and every slot and clears mInited so onInit can run again;
     * layoutBanner is not taken off the screen here.
     */
    public boolean onDestroy() {
        if(!mInited) {
            Log.v(TAG,"onDestroy failed due not init");
            return false;
        }
        Log.v(TAG,"onDestroy");
        if (mCurrentBanner != null) {
            mCurrentBanner.onDestroy();
            mCurrentBanner = null;
        }
        for(int i=0;i<BANNER_VIEWTYPE_COUNT;i++) {
            if(mListBanners[i]!=null) {mListBanners[i].onDestroy();}
            mListBanners[i] = null;
        }
        mInited = false;
        return true;
    }

    /**
     * Asks each existing banner to load; a paused banner's onLoad returns false, which does not
     * change this method's result.
     */
    public boolean onCache() {
        if(!mInited) {
            Log.v(TAG,"onCache failed due not init");
            return false;
        }
        Log.v(TAG,"onCache");
        for(int i=0;i<BANNER_VIEWTYPE_COUNT;i++) {
            if(mListBanners[i]!=null) {mListBanners[i].onLoad();}
        }

        return true;
    }

    public boolean onStop() {
        if(!mInited) {
            Log.v(TAG,"onStop failed due not init");
            return false;
        }
        Log.v(TAG,"onStop");
        return true;
    }

    public boolean onPause(boolean bForce) {
        if(!mInited) {
            Log.v(TAG,"onPause failed due not init");
            return false;
        }

        // Unless bForce is set, pausing is skipped while a PopJam banner type is set and the
        // PopJam activity is shown.
        if (!bForce) {
            if (Android_PopJam.getTypeBannerPopJam() >= 0 && Android_PopJam_Activity.isPopJamInShown()) {
                return false;
            }
        }

        if(mIsPause) {
            Log.v(TAG,"onPause error due have pause");
            return false;
        }
        mIsPause = true;
        Log.v(TAG,"onPause");
        if(mCurrentBanner!=null) {
            mCurrentBanner.onPause();
        }

        Activity activity = Android_Utils.getActivity();
        // The layout is hidden later on the UI thread, so mIsVisibleLayout turns false only when
        // that task runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layoutBanner!=null) {
                    layoutBanner.setVisibility(View.INVISIBLE);
                    mIsVisibleLayout = false;
                }
            }
        });
        // Reflects layoutBanner at call time, not whether the queued task has run.
        return layoutBanner!=null;
    }
    /**
     * Mirror of onPause: it resumes the current banner, then shows the layout on the UI thread,
     * and returns false if not paused.
     */
    public boolean onResume() {
        if(!mInited) {
            Log.v(TAG,"onResume failed due not init");
            return false;
        }
        if(!mIsPause) {
            Log.v(TAG,"onResume error due not pause");
            return false;
        }
        mIsPause = false;
        Log.v(TAG,"onResume");
        if(mCurrentBanner!=null) {
            mCurrentBanner.onResume();
        }

        Activity activity = Android_Utils.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layoutBanner!=null) {
                    layoutBanner.setVisibility(View.VISIBLE);
                    mIsVisibleLayout = true;
                }
            }
        });

        return layoutBanner!=null;
    }

    /**
     * A negative type hides whatever banner is current; a type of 0 or more must equal the current
     * banner's type.
     */
    public RESULT onHide(int type) {
        if(!mInited) {
            Log.e(TAG,"onHide failed due not init");
            return RESULT.S_NOT_INITED;
        }
        Log.v(TAG,"onHide with type : "+type);

        if(mCurrentBanner==null || !mCurrentBanner.haveParentView()) {
            return RESULT.S_NULL_POINTER;
        }

        if(mCurrentBanner.getType()!=type) {
            if(type>=0) {
                Log.e(TAG,"onHide failed due type of current banner is : "+ mCurrentBanner.getType()+" not equal with type : "+type);
                return RESULT.S_FAILED;
            }
        }
        HashMap<String, Object> inputs = new HashMap<>();
        // The type travels to the UI task in the map.
        inputs.put("type", type);

        Android_Utils.runOnUiThread(inputs, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> inputs) {
                int type = -1;
                try {
                    type = (Integer) inputs.get("type");
                } catch (NullPointerException e) { }

                // Only -1 hides and forgets the current banner; any other value calls onHide on
                // every slot and keeps mCurrentBanner, so for example -2 passes the check above
                // but takes the hide-all branch.
                if(type==-1) {
                    if(mCurrentBanner!=null) {
                        mCurrentBanner.onHide();
                        mCurrentBanner = null;
                    }
                }
                else {
                    for (int i = 0; i < BANNER_VIEWTYPE_COUNT; i++) {
                        if (mListBanners[i] != null) {
                            mListBanners[i].onHide();
                        }
                    }
                }
                // In both branches the popup window is dismissed or the layout detached.
                removeBannerView();
                return null;
            }
        });

        return RESULT.S_OK;
    }

    /**
     * Ads turned off, init, type support, native info and a non-empty ID are checked on the
     * calling thread; only then is the layout work queued, and S_OK is returned before it has run.
     */
    public RESULT onShow(int type) {
        if(Android_Utils.NO_ADS)
        {
            return RESULT.S_ERROR;
        }
        if(!mInited) {
            Log.v(TAG,"onShow failed due not init");
            return RESULT.S_NOT_INITED;
        }

        if(!Android_Utils.canShowBannerWithType(type)) {
            Log.e(TAG,"ERROR : onShow failed due not support with type : "+ type);
            return RESULT.S_NOT_EXIST;
        }

        // The array is read by the IDX_ constants; entries from IDX_POS_X to IDX_GRAVITY are read
        // only for a popup banner.
        final int[] bannerInfo = F2FAndroidJNI.getBannerInfo(type);
        if (bannerInfo == null) {
            Log.e(TAG, "ERROR : onShow failed due bannerInfo = null with type : " + type);
            return RESULT.S_NULL_POINTER;
        }

        // The ID is looked up by the size named in the native info, not by the type, so a type is
        // shown with whichever size native code gives.
        String ads = getAdsID(bannerInfo[IDX_SIZE]);
        if(ads.isEmpty()) {
            Log.e(TAG,"ERROR : onShow failed : could-not show banner type : "+ type+" the ID : " + getNameSize(bannerInfo[IDX_SIZE]) + " is Empty");
            return RESULT.S_NOT_EXIST;
        }

        // Number 7 marks a banner shown in a popup window
        if (bannerInfo[IDX_NUMBER] == 7) {
            if(bannerWindow==null) {
                Log.e(TAG,"ERROR : onShow POPUP failed due bannerWindow = null with type : "+ type);
                return RESULT.S_NULL_POINTER;
            }
        }
        Log.d(TAG,"onShow with type : "+type);

        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("TYPE_BANNER", type);
        inputs.put("NUMBER_BANNER", bannerInfo[IDX_NUMBER]);
        inputs.put("SIZE_BANNER", bannerInfo[IDX_SIZE]);
        inputs.put("SCALE_BANNER", bannerInfo[IDX_SCALE]);

        /// Need setting position & size :
        if(bannerInfo[IDX_NUMBER] == 7) {
            inputs.put("POS_BANNER_X", bannerInfo[IDX_POS_X]);
            inputs.put("POS_BANNER_Y", bannerInfo[IDX_POS_Y]);
            inputs.put("SIZE_BANNER_W", bannerInfo[IDX_SIZE_W]);
            inputs.put("SIZE_BANNER_H", bannerInfo[IDX_SIZE_H]);
            inputs.put("GRAVITY_BANNER", bannerInfo[IDX_GRAVITY]);
        }

        Android_Utils.runOnUiThread(inputs, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> inputs) {
                // Defaults used if reading fails; a missing key makes the unboxing throw
                // NullPointerException and the task returns without showing anything.
                int bannerType = -1;
                int bannerNumber = 0;
                int bannerSize = BANNER_VIEWTYPE_320X50;
                int bannerScale = 100;

                int posX = 0;
                int posY = 0;
                int sizeW = -1;
                int sizeH = 100;
                int gravity = Gravity.BOTTOM;

                try {
                    bannerType = (Integer) inputs.get("TYPE_BANNER");
                    bannerNumber = (Integer) inputs.get("NUMBER_BANNER");
                    bannerSize = (Integer) inputs.get("SIZE_BANNER");
                    bannerScale = (Integer) inputs.get("SCALE_BANNER");

                    if (bannerNumber == 7) {
                        posX = (Integer) inputs.get("POS_BANNER_X");
                        posY = (Integer) inputs.get("POS_BANNER_Y");
                        sizeW = (Integer) inputs.get("SIZE_BANNER_W");
                        sizeH = (Integer) inputs.get("SIZE_BANNER_H");
                        gravity = (Integer) inputs.get("GRAVITY_BANNER");
                    }
                } catch (NullPointerException e) {
                    return null;
                }


                // ... Create scale :
                float scaleReal = 1.0f * bannerScale / 100;

                // A banner still shown is hidden first, so its layout is not left behind.
                onHide(-1);
                removeBannerView();

                // SETUP LAYOUT :
                int idLayout = Android_Utils.getLayoutBanner(bannerType);
                // Inflated with the top layout as parent for its layout params but not attached,
                // so it can go either into that layout or into the popup window.
                layoutBanner = (ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(idLayout, getTopMainLayout(), false);
                layoutBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                // The outer view is scaled and also handed to the banner as its parent view; if
                // the layout lacks it, the banner gets null and haveParentView stays false.
                ViewGroup viewScale = layoutBanner.findViewById(Android_Utils.getLayoutViewOuterBanner(bannerType));
                if (viewScale != null) {
                    viewScale.setScaleX(scaleReal);
                    viewScale.setScaleY(scaleReal);
                    viewScale.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                // A popup banner's layout goes into the popup window instead.
                if (bannerNumber != 7) {
                    getTopMainLayout().addView(layoutBanner);
                }

                layoutBanner.setVisibility(View.VISIBLE);
                if (bannerNumber == 7) {
                    // Width and height come from native info in dp and are turned into pixels;
                    // position and gravity are passed to showAtLocation unchanged.
                    int pixelW = Android_Utils.convertDpToPixel(sizeW, Android_Utils.getActivity());
                    int pixelH = Android_Utils.convertDpToPixel(sizeH, Android_Utils.getActivity());
                    bannerWindow.setWidth(pixelW);
                    bannerWindow.setHeight(pixelH);

                    bannerWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    bannerWindow.setContentView(layoutBanner);
                    bannerWindow.showAtLocation(getTopMainLayout(), gravity, posX, posY);
                    bannerWindow.update();

                    layoutBanner.setVisibility(View.VISIBLE);
                }

                // ... Setup delegate view :
                for (int i = 0; i < BANNER_VIEWTYPE_COUNT; i++) {
                    if (mListBanners[i] != null) {
                        if (mListBanners[i].getSize() == bannerSize) {
                            mCurrentBanner = mListBanners[i];
                            break;
                        }
                    }
                }
                if (mCurrentBanner == null) {
                    Log.d(TAG, "onShow ERROR due the mCurrentBanner = nul with type : " + bannerType);
                    return null;
                }

                // The banner takes the view only when it has none yet, and then reports the SHOW
                // state to native code.
                mCurrentBanner.onShow(bannerType, viewScale);

                // The pause is applied again to the new banner and layout; onPause alone would
                // return at once, as the manager is already paused.
                if (mIsPause) {
                    onResume();
                    onPause(false);
                }

                return null;
            }
        });
        return RESULT.S_OK;
    }

    /**
     * Both callers here call it from tasks given to Android_Utils.runOnUiThread; layoutBanner is
     * cleared afterwards so a second call does nothing.
     */
    protected void removeBannerView() {
        if (layoutBanner != null) {
            if (bannerWindow != null && bannerWindow.isShowing()) {
                bannerWindow.dismiss();
            }
            else {
                getTopMainLayout().removeView(layoutBanner);
            }
            layoutBanner = null;
        }
    }
}
