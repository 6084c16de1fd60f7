/*
 * Routes an app's advertising through one object: a static lookup turns the current age choice,
 * device form factor, provider code and placement into an ad unit id string, and each instance
 * owns grid, pop-jam, interstitial, banner and reward video components. init posts INTERNAL_init
 * to the UI thread, which builds the grid component and, unless its position is POSITION_DONT_USE,
 * the pop-jam component, and then sets isInitialized. The valid* checks read that flag and the
 * component fields so callers can test a component before using it. Lifecycle calls fan out to
 * whichever interstitial, banner and reward video objects exist, while reInit and onDestroy clear
 * the flag at once and tear those three down later on the UI thread. Android_Utils.NO_ADS ends
 * many entry points early, including INTERNAL_init and every lifecycle call.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.ptxpromo.GridLaunchButton;
import com.calvotor.ptxpromo.PTXPromo;

import java.util.Map;
import java.util.ResourceBundle;

public class Android_Ads {

    /**
     * Interstitial slot codes 0 to 3; NUMBER_INTERS equals the count of these four codes, so it
     * can size an array indexed by them.
     */
    public static final int INTERSTITIAL_PRESTITIAL = 0;
    public static final int INTERSTITIAL_INTERSTITIAL = 1;
    public static final int INTERSTITIAL_RESUME = 2;
    public static final int INTERSTITIAL_XPROMOTION = 3;
    public static final int NUMBER_INTERS = 4;

    /**
     * Set to true only by INTERNAL_init, and cleared by reInit and onDestroy. validInterstitial,
     * validGridButton, validBannerAds, validPopJamButton, validRewardVideo and onPause all treat
     * false as not ready.
     */
    protected boolean isInitialized = false;
    protected boolean gridShowBeforeInit = false;
    public static final String TAG = "Android_Ads";
    public static final String TAG_SDK_VER = "F2F_SDK_VERSION";
    /**
     * Placement codes matched by the ADS_ID lookup; TYPE_ADS_INIT is -1 so it stays apart from the
     * 0-based banner, interstitial and reward video codes.
     */
    public static final int TYPE_ADS_INIT = -1;
    public static final int TYPE_ADS_BANNER = 0;
    public static final int TYPE_ADS_INTERSTITIAL = 1;
    public static final int TYPE_ADS_REWARD_VIDEO = 2;

    /**
     * Set this through setLayout before init, because INTERNAL_init hands its current value to the
     * grid and pop-jam constructors; a later setLayout does not reach components that already
     * exist.
     */
    protected RelativeLayout mLayout;
    protected Android_InterstitialAds mInterAds;
    protected Android_BannerAds mBannerAds;
    protected Android_GridAds mGridAds;
    protected Android_PopJam mPopJamAds;
    protected Android_RewardVideo mRewardVideo;

    // Provider codes: 2 = Unity Ads, 1 = MoPub, 4 = MAX, 8 = AdMob.
    // Ads choice: 1 = regular ids, 0 = COPPA ids.
    public static String ADS_ID(int ADS_TYPE, int ADS_LOCATION, int ADS_TYPE_INTER) {
        // Lookup order is age choice, then tablet or phone, then provider, then placement. A
        // choice other than 1 or 0, an unknown provider, or an unknown placement falls through
        // every branch to the empty string at the end. Banner and interstitial ids pass
        // ADS_TYPE_INTER on to TO_ADS_ID, while init and reward video ids always pass 0. For
        // example, choice 1 on a phone with the MAX provider and placement TYPE_ADS_BANNER and
        // ADS_TYPE_INTER 2 resolves to TO_ADS_ID(ID_MAX_PHONE_BANNER_320x50, 2).
        if (Android_Age.getAdsChoose() == 1) {
            if (Android_Utils.isTablet()) {
                if (ADS_TYPE == Android_F2F.UNITY_ADS_PROVIDER) {
                    // For the init placement the Unity branch uses the plain tablet id, while the
                    // other three providers reuse their tablet prestitial id with 0.
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_REWARD_VIDEO, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MOPUB_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MAX_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_REWARD_VIDEO, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.ADMOB_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_REWARD_VIDEO, 0));
                    }
                }
            } else {
                if (ADS_TYPE == Android_F2F.UNITY_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_REWARD_VIDEO, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MOPUB_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MAX_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_REWARD_VIDEO, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.ADMOB_ADS_PROVIDER) {

                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_BANNER_320x50, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_REWARD_VIDEO, 0));
                    }

                }
            }
        } else if (Android_Age.getAdsChoose() == 0) {
            // This branch mirrors the one above key for key, but it reads the _COPPA ids, so one
            // provider and placement yields a different id for each age choice.
            if (Android_Utils.isTablet()) {
                if (ADS_TYPE == Android_F2F.UNITY_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_REWARD_VIDEO_COPPA, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MOPUB_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO_COPPA, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MAX_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_REWARD_VIDEO_COPPA, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.ADMOB_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_REWARD_VIDEO_COPPA, 0));
                    }
                }
            } else {
                if (ADS_TYPE == Android_F2F.UNITY_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_REWARD_VIDEO_COPPA, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MOPUB_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.MAX_ADS_PROVIDER) {
                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_REWARD_VIDEO_COPPA, 0));
                    }
                } else if (ADS_TYPE == Android_F2F.ADMOB_ADS_PROVIDER) {

                    if (ADS_LOCATION == TYPE_ADS_INIT) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL_COPPA, 0));
                    } else if (ADS_LOCATION == TYPE_ADS_BANNER) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_BANNER_320x50_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_INTERSTITIAL) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL_COPPA, ADS_TYPE_INTER));
                    } else if (ADS_LOCATION == TYPE_ADS_REWARD_VIDEO) {
                        return Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_REWARD_VIDEO_COPPA, 0));
                    }

                }
            }
        }

        // Returned when no branch matched; callers get an empty id rather than null.
        return "";
    }

    /**
     * Each call builds a new instance; nothing here caches or shares one.
     */
    public static Android_Ads create() {
        return new Android_Ads();
    }

    /**
     * Returns true only on the first successful run since the flag was last cleared, and false
     * under NO_ADS or when already initialized. Grid and pop-jam creation runs before the flag
     * check and is guarded by null checks only, so repeat calls never build a second grid or
     * pop-jam; after reInit the existing ones are kept.
     */
    protected boolean INTERNAL_init() {
        if (Android_Utils.NO_ADS) return false;

        if (mGridAds == null) {
            mGridAds = new Android_GridAds(Android_Utils.getActivity(), mLayout);
            // The listener keeps native code, the activity's grid state, the pop-jam button and
            // the banner in step with whether the grid is on screen.
            mGridAds.setGridEventListener(new PTXPromo.GridPromoteEventListener() {
                @Override
                public void onGridPromotedVisible(boolean visible) {
                    // While the grid is visible the pop-jam button is hidden and the banner paused
                    // with the same onPause(false) call used by onPause; hiding the grid reverses
                    // both steps.
                    if (visible) {
                        F2FAndroidJNI.callbackGridAds(Android_GridAds.GRID_CALLBACK_SHOW);
                        ((Android_F2F) Android_Utils.getActivity()).gridXpromoteState(1);
                        // validPopJamButton returns S_NOT_INITED until isInitialized is true, so
                        // grid visibility changes before that point leave the pop-jam button
                        // untouched.
                        if (validPopJamButton() == RESULT.S_OK && mPopJamAds != null) {
                            mPopJamAds.setVisibleButton(false);
                        }
                        if (mBannerAds != null) {
                            mBannerAds.onPause(false);
                        }
                    } else {
                        F2FAndroidJNI.callbackGridAds(Android_GridAds.GRID_CALLBACK_HIDE);
                        ((Android_F2F) Android_Utils.getActivity()).gridXpromoteState(0);
                        if (validPopJamButton() == RESULT.S_OK && mPopJamAds != null) {
                            mPopJamAds.setVisibleButton(true);
                        }
                        if (mBannerAds != null) {
                            mBannerAds.onResume();
                        }
                    }
                }

                @Override
                public void onButtonVisible(boolean visible) {
                    if (visible) {
                        // When stateUserRemoveAds() returns 1 the button is hidden again right
                        // away and native code gets no code 3; code 4 is sent for every hide,
                        // whatever the cause.
                        if (Android_IAB.stateUserRemoveAds() == 1) {
                            mGridAds.hideGridButton();
                        } else {
                            F2FAndroidJNI.callbackGridAds(3);
                        }
                    } else {
                        F2FAndroidJNI.callbackGridAds(4);
                    }
                }

                @Override
                public void onButtonClick() {

                }

                @Override
                public void onServerloadedResult(boolean result) {

                    // If a show was requested before the server result arrived, the button is
                    // hidden now and shown 1000 ms later. The pending flag is cleared inside the
                    // delayed task, so the show happens at most once. When the button state is
                    // STATE_SHOW, nothing is scheduled and the pending flag stays set.
                    if (result == true) {

                        if (Android_GridAds.isPendingShowGridButton()) {
                            if (PTXPromo.GetGridButtonState() != GridLaunchButton.STATE_SHOW) {
                                // A Handler built with no arguments binds to the looper of the
                                // thread running this callback, so the delayed task runs on that
                                // thread.
                                Handler handler = new Handler();
                                PTXPromo.HideGridButton();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is checked again because it may have changed
                                        // during the 1000 ms delay.
                                        if (Android_GridAds.isPendingShowGridButton()) {
                                            Android_GridAds.setPendingShowGridButton(false);
                                            PTXPromo.ShowGridButton();
                                            Log.v("GRID BUTTON", "Show Grid Button");
                                        }
                                    }
                                }, 1000);
                            }
                        }

                        Log.v("GRID BUTTON", "Grid Button Init Success");
                    } else {
                        Log.v("GRID BUTTON", "Grid Button Init Failed");
                    }

                }
            });
        }


        // POSITION_DONT_USE turns the pop-jam feature off, so mPopJamAds stays null and
        // validPopJamButton returns S_NULL_POINTER.
        if (mPopJamAds == null && Android_PopJam.getPosition() != Android_PopJam.POSITION_DONT_USE) {
            mPopJamAds = new Android_PopJam(Android_Utils.getActivity(), mLayout);
        }


        if (isInitialized) return false;
        isInitialized = true;
        return true;
    }

    /**
     * INTERNAL_init runs later on the UI thread and its result is discarded, so a valid* check
     * made right after init() returns can still see S_NOT_INITED.
     */
    public void init() {
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTERNAL_init();
            }
        });
    }

    /**
     * Reads the "version" key from the "play-services-base" resource bundle and logs it under
     * TAG_SDK_VER, keeping "UNKNOWN" if the bundle reference is null, then has Android_Tracking
     * print its own versions under the same tag.
     */
    public void printfSDK() {
        if (Android_Utils.NO_ADS) return;
        ResourceBundle GoogleBase = ResourceBundle.getBundle("play-services-base");
        String nameVersion = "UNKNOWN";
        if (GoogleBase != null)
            nameVersion = GoogleBase.getString("version");
        Log.v(TAG_SDK_VER, "Google Base sdk version :" + nameVersion);
        com.calvotor.f2fextension.Android_Tracking.printVerionWithTag(TAG_SDK_VER);
    }

    /**
     * Does nothing unless already initialized. The flag drops to false at once, so valid* checks
     * return S_NOT_INITED until the UI task has destroyed the interstitial, banner and reward
     * video objects and INTERNAL_init has set the flag again.
     */
    public void reInit() {
        if (Android_Utils.NO_ADS) return;
        if (!isInitialized) {
            return;
        }

        isInitialized = false;

        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each component is destroyed and then nulled, so later lifecycle calls and valid*
                // checks skip it instead of reaching a destroyed object.
                if (mInterAds != null) {
                    mInterAds.onDestroy();
                    mInterAds = null;
                }

                if (mBannerAds != null) {
                    mBannerAds.onDestroy();
                    mBannerAds = null;
                }

                if (mRewardVideo != null) {
                    mRewardVideo.onDestroy();
                    mRewardVideo = null;
                }

                // INTERNAL_init itself creates only the grid and pop-jam, and both already exist
                // here, so this call mainly restores isInitialized.
                INTERNAL_init();
            }
        });
    }

    /**
     * Check order sets the result: NO_ADS gives S_ERROR, then a cleared flag gives S_NOT_INITED,
     * then a missing object gives S_NULL_POINTER.
     */
    protected RESULT validInterstitial() {
        if (Android_Utils.NO_ADS) return RESULT.S_ERROR;
        if (!isInitialized) return RESULT.S_NOT_INITED;

        if (mInterAds == null) return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * Unlike validInterstitial, this does not check NO_ADS, so the result depends only on the flag
     * and the grid object.
     */
    public RESULT validGridButton() {
        if (!isInitialized) return RESULT.S_NOT_INITED;

        if (mGridAds == null) return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    public RESULT validBannerAds() {
        // Under NO_ADS this returns S_OK before any other check, while validInterstitial returns
        // S_ERROR in the same case.
        if (Android_Utils.NO_ADS) return RESULT.S_OK;
        if (!isInitialized) return RESULT.S_NOT_INITED;

        if (mBannerAds == null) return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * Returns the static Android_Utils.USE_POPUP_WINDOW flag; no instance state is read.
     */
    public boolean usePopUpBanner() {
        return Android_Utils.USE_POPUP_WINDOW;
    }

    public RESULT validPopJamButton() {
        if (!isInitialized) return RESULT.S_NOT_INITED;

        if (mPopJamAds == null) return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    protected RESULT validRewardVideo() {
        if (!isInitialized) return RESULT.S_NOT_INITED;

        if (mRewardVideo == null) return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * Returns false when no interstitial object exists; otherwise it reports that object's
     * isShown().
     */
    public boolean isInterstitialDisplay() {
        if (mInterAds != null) return mInterAds.isShown();
        return false;
    }

    public void setLayout(RelativeLayout layout) {
        mLayout = layout;
    }

    public void onStart(Activity act) {
        if (Android_Utils.NO_ADS) return;
    }

    /**
     * Forwards to each existing interstitial, banner and reward video object. Unlike onPause, this
     * runs even when isInitialized is false.
     */
    public void onStop(Activity act) {
        if (Android_Utils.NO_ADS) return;

        if (mInterAds != null) {
            mInterAds.onStop();
        }

        if (mBannerAds != null) {
            mBannerAds.onStop();
        }

        if (mRewardVideo != null) {
            mRewardVideo.onStop();
        }
    }

    /**
     * The flag is cleared at once, and the teardown runs later on the UI thread. Native code is
     * told SEGA_ADS_DESTROY only after the components have been torn down. Grid and pop-jam are not
     * destroyed here.
     */
    public void onDestroy() {
        if (Android_Utils.NO_ADS) return;

        // Clearing the flag first makes every flag-checking valid* method return S_NOT_INITED as
        // soon as this returns, before the queued teardown has run.
        isInitialized = false;

        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterAds != null) {
                    mInterAds.onDestroy();
                    mInterAds = null;
                }

                if (mBannerAds != null) {
                    mBannerAds.onDestroy();
                    mBannerAds = null;
                }

                if (mRewardVideo != null) {
                    mRewardVideo.onDestroy();
                    mRewardVideo = null;
                }

                F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_ADS_DESTROY);
            }
        });
    }

    /**
     * Forwards to each existing component with no isInitialized check, so objects left from an
     * earlier init still get resumed.
     */
    public void onResume() {
        if (Android_Utils.NO_ADS) return;
        Log.d(TAG, "onResume");

        if (mInterAds != null) {
            mInterAds.onResume();
        }

        if (mBannerAds != null) {
            mBannerAds.onResume();
        }

        if (mRewardVideo != null) {
            mRewardVideo.onResume();
        }
    }

    public void onPause() {
        if (Android_Utils.NO_ADS) return;
        // Unlike onStop and onResume, pause forwarding is skipped while not initialized, including
        // the window after reInit or onDestroy has cleared the flag.
        if (!isInitialized) return;

        if (mInterAds != null) {
            mInterAds.onPause();
        }

        if (mBannerAds != null) {
            mBannerAds.onPause(false);
        }

        if (mRewardVideo != null) {
            mRewardVideo.onPause();
        }

    }

    public void onClearValue() {

    }

    /**
     * Returns the given map unchanged; no child tag is added here.
     */
    public Map<String, Object> setChildTag(Map<String, Object> obj) {
        return obj;
    }

    /**
     * With a reward video object the choice goes straight to it. Without one, the choice is saved
     * through UserValue under "REWARD_VIDEO_CONSENT_STATUS" as 1 for true and 0 for false, so
     * calling this with false before any reward video exists stores 0.
     */
    public void setConsentTrackBehaviousAds(boolean track_ads) {
        if (mRewardVideo != null) {
            mRewardVideo.setConsent(track_ads);
        } else {
            UserValue.saveValueInt("REWARD_VIDEO_CONSENT_STATUS", track_ads ? 1 : 0);
        }
    }

    /**
     * The region argument is ignored; this method has an empty body.
     */
    public void setRegionAdsTrack(int region) {

    }
}
