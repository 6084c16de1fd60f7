/*
 * Static helper hub for the host activity. setActivity stores one shared Activity that many of the
 * other methods read, and several of them cast it to Android_F2F to reach ad ids, ad layouts, the
 * IAB manager and the GL view. Work is routed to threads through runOnUiThread, runOnThread and
 * runOnGLThread, and native code receives screen size and density through F2FAndroidJNI. App name,
 * version name, screen size and advertising id are fetched lazily and cached in static fields.
 * Dialog and toast helpers post to the UI thread, and dialog buttons report back through
 * F2FAndroidJNI callbacks, while named timers keep millisecond start times in a shared map.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.safedk.android.utils.Logger;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ads.Android_PopJam;
import com.calvotor.f2fextension.ads.Android_PopJam_Activity;
import com.calvotor.f2fextension.utils.F2F_Func;
import com.calvotor.f2fextension.utils.F2F_Runable;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Android_Utils {
    public static String TAG = "f2fextension_" + Android_Utils.class.getSimpleName();
    public static int DELAY_TIME_LOAD_NATIVE_LIB = 0;
    /**
     * Each of these three flags is true when the matching BuildConfig integer is nonzero; with the
     * shown BuildConfig, all three are false.
     */
    public static boolean NO_ADS = BuildConfig.NO_ADS != 0;
    public static boolean NO_TRACKING = BuildConfig.NO_TRACKING != 0;
    public static boolean NO_GG_SERVICE = BuildConfig.NO_GG_SERVICE != 0;
    public static boolean USE_NATIVE_ACTIVITY = false;
    public static boolean USE_POPUP_WINDOW = false;
    public static int USE_AGE_LEGAL = -1;

    //Back key handling modes
    public final static int BACKKEY_DO_NOTHING = 0;
    public final static int BACKKEY_SHOW_DIALOG_EXPLAIN = 1;
    public final static int BACKKEY_TO_HANDLE_FUNCTION = 2;

    public final static int BACK_ON_LEGAL_SCREEN_PAGE_1 = 0;
    public final static int BACK_ON_LEGAL_SCREEN_PAGE_2 = 1;
    public static final int RC_GPS_SCREEN = 9003;
    public static final int RC_SIGN_IN = 9002;
    public static final int RC_UNUSED = 5002;
    public static final int PICK_IAP = 1001;

    /**
     * Enum to store timer names
     *
     */
    public enum TimerName {
        SEC_SINCE_STARTUP,
        PAUSE_DURATION,
        SESSION_LENGTH
    }
    /**
     * Start times in milliseconds, keyed by timer; an entry exists only between startTimer and
     * stopTimer for that key.
     */
    private static Map<TimerName, Long> mTimerList = new HashMap<TimerName, Long>();
    /**
     * Shared activity set by setActivity. Methods that use it without a null check, such as
     * getLayoutBanner, runOnUiThread and onShowDialog, need it set first, and the Android_F2F
     * casts need it to be that type.
     */
    private static Activity activityRef;
    /**
     * The one dialog onShowDialog tracks, so that a new dialog can close a previous one that is
     * still showing.
     */
    private static AlertDialog mCurrentDialog = null;

    /**
     * Cached advertising id; empty means no result has arrived yet, and GetGAIDTask fills it when
     * it finishes.
     */
    private static String mUserAdsID = "";
    private static String mTextBackKeyDisable = "";

    /**
     * Cached screen size; it stays at (0,0) until handleGetScreenSize has run.
     */
    private static Point mScreenSize = new Point(0, 0);
    /**
     * Set when measuring starts, so handleGetScreenSize measures at most once per process.
     */
    private static boolean mIsGetScreenSize = false;

    /**
     * Empty until getAppName first reads the app_name resource.
     */
    private static String mAppName = "";

    /**
     * Empty until getVersionName reads it successfully from the package manager.
     */
    private static String mVersionName = "";

    /**
     * Delegates to the host activity, which must be an Android_F2F; returns an empty string when
     * no activity is set.
     */
    public static String ADS_ID(ADS_ID typ_ads){
        if (activityRef == null) return "";
        return ((Android_F2F) activityRef).GetAdsID(typ_ads);
    }

    /**
     * Returns false when stateUserRemoveAds() is 1. Otherwise the PopJam banner type defers to
     * Android_PopJam, and any other type is refused when the state is 0 and allowed for any other
     * state value, for example -1.
     */
    public static boolean canShowBannerWithType(int type) {
        if (Android_IAB.stateUserRemoveAds() == 1)
            return false;
        else if(type == Android_PopJam.getTypeBannerPopJam()){
            return Android_PopJam.canShowPopJamBanner(type);
        }else // Check remove ads status
        if(Android_IAB.stateUserRemoveAds()==0){
            return false;
        }
        return true;
    }

    public static int convertDpToPixel(float dp) {
        return convertDpToPixel(dp, getActivity());
    }

    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160, the baseline density. At 480 dpi, 10 dp gives 10 * 3 = 30
        // px, and the int cast truncates, so 10.5 dp gives 31 instead of 31.5.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public static float convertPixelsToDp(float px) {
        return convertPixelsToDp(px, getActivity());
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel with no rounding; at 480 dpi, 45 px gives 45 / 3 = 15.0 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Upper-cases the first letter after the start or after any whitespace. capitalizeNext stays
     * true across characters that are neither letters nor whitespace, so "1abc" becomes "1Abc" and
     * "ab cd" becomes "Ab Cd".
     */
    private static String capitalize(String s) {
        if (s.isEmpty()) {
            return s;
        }

        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                // Skips the append below so the letter is not added twice, once upper-cased and
                // once as it was.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * Returns the activity last passed to setActivity, or null before that.
     */
    public static Activity getActivity() {
        return activityRef;
    }

    public static String getAppName() {
        if (activityRef == null) {
            return "";
        }

        if (mAppName.isEmpty()) {
            mAppName = activityRef.getResources().getString(R.string.app_name);
        }

        return mAppName;
    }

    /**
     * Joins manufacturer, model and device unless the model already starts with the manufacturer,
     * a case-sensitive test. For example, "acme" with "X1" and "x1dev" gives "Acme X1 x1dev",
     * while model "acme X1" alone gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model + " " + device;
        }
    }

    // Index codes mapped to android.view.Gravity values by getGravity
    private static final int NO_GRAVITY = 0;
    private static final int AXIS_SPECIFIED = 1;
    private static final int AXIS_PULL_BEFORE = 2;
    private static final int AXIS_PULL_AFTER = 3;
    private static final int AXIS_CLIP = 4;
    private static final int AXIS_X_SHIFT = 5;
    private static final int AXIS_Y_SHIFT = 6;
    private static final int VERTICAL_GRAVITY_MASK = 21;
    private static final int HORIZONTAL_GRAVITY_MASK = 20;
    private static final int LEFT = 9;
    private static final int RIGHT = 10;
    private static final int TOP = 7;
    private static final int BOTTOM = 8;
    private static final int CENTER_VERTICAL = 11;
    private static final int FILL_VERTICAL = 12;
    private static final int CENTER_HORIZONTAL = 13;
    private static final int FILL_HORIZONTAL = 14;
    private static final int CENTER = 15;
    private static final int FILL = 16;
    private static final int CLIP_VERTICAL = 17;
    private static final int CLIP_HORIZONTAL = 18;
    private static final int RELATIVE_LAYOUT_DIRECTION = 19;
    private static final int DISPLAY_CLIP_VERTICAL = 22;
    private static final int DISPLAY_CLIP_HORIZONTAL = 23;
    private static final int START = 24;
    private static final int END = 25;
    private static final int RELATIVE_HORIZONTAL_GRAVITY_MASK = 26;
    /**
     * Maps the index codes above to android.view.Gravity bit values, widened to long; for example,
     * 15 returns Gravity.CENTER. Any unlisted code, such as 27 or -1, returns NO_GRAVITY, which is
     * 0.
     */
    public static long getGravity(int gravity) {
        switch(gravity) {
            case NO_GRAVITY : return android.view.Gravity.NO_GRAVITY;
            case AXIS_SPECIFIED : return android.view.Gravity.AXIS_SPECIFIED;
            case AXIS_PULL_BEFORE : return android.view.Gravity.AXIS_PULL_BEFORE;
            case AXIS_PULL_AFTER : return android.view.Gravity.AXIS_PULL_AFTER;
            case AXIS_CLIP : return android.view.Gravity.AXIS_CLIP;
            case AXIS_X_SHIFT : return android.view.Gravity.AXIS_X_SHIFT;
            case AXIS_Y_SHIFT : return android.view.Gravity.AXIS_Y_SHIFT;
            case VERTICAL_GRAVITY_MASK : return android.view.Gravity.VERTICAL_GRAVITY_MASK;
            case HORIZONTAL_GRAVITY_MASK : return android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
            case LEFT : return android.view.Gravity.LEFT;
            case RIGHT : return android.view.Gravity.RIGHT;
            case TOP : return android.view.Gravity.TOP;
            case BOTTOM : return android.view.Gravity.BOTTOM;
            case CENTER_VERTICAL : return android.view.Gravity.CENTER_VERTICAL;
            case FILL_VERTICAL : return android.view.Gravity.FILL_VERTICAL;
            case CENTER_HORIZONTAL : return android.view.Gravity.CENTER_HORIZONTAL;
            case FILL_HORIZONTAL : return android.view.Gravity.FILL_HORIZONTAL;
            case CENTER : return android.view.Gravity.CENTER;
            case FILL : return android.view.Gravity.FILL;
            case CLIP_VERTICAL : return android.view.Gravity.CLIP_VERTICAL;
            case CLIP_HORIZONTAL : return android.view.Gravity.CLIP_HORIZONTAL;
            case RELATIVE_LAYOUT_DIRECTION : return android.view.Gravity.RELATIVE_LAYOUT_DIRECTION;
            case DISPLAY_CLIP_VERTICAL : return android.view.Gravity.DISPLAY_CLIP_VERTICAL;
            case DISPLAY_CLIP_HORIZONTAL : return android.view.Gravity.DISPLAY_CLIP_HORIZONTAL;
            case START : return android.view.Gravity.START;
            case END : return android.view.Gravity.END;
            case RELATIVE_HORIZONTAL_GRAVITY_MASK : return android.view.Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        }
        return NO_GRAVITY;
    }

    public static int getInternetState() {
        return Android_NetworkStatus.checkNetwork();
    }

    /**
     * Returns the language part of the default locale, for example "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Casts the activity without a null check, so an Android_F2F activity must already be set; the
     * two layout getters below follow the same rule.
     */
    public static int getLayoutBanner(int typeAds) {
        return ((Android_F2F) activityRef).GetBannerLayout(typeAds);
    }

    public static int getLayoutNativeAds(int typeAds) {
        return ((Android_F2F) activityRef).GetNativeAdsLayout(typeAds);
    }

    public static int getLayoutViewOuterBanner(int typeAds) {
        return ((Android_F2F) activityRef).GetOuterViewBannerLayout(typeAds);
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is considered, and the first match ends the
                // search.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A null hardware address returns an empty string, not the fallback at the end.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon; bytes 0x0A and 0x1B
                    // give "0A:1B:" before the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        }
        catch (Exception ex) {
        }
        // Reached when no wlan0 interface exists or any step throws, because the catch above
        // discards the exception.
        return "02:00:00:00:00:00";
    }

    public static String getOSVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Produces text such as "Android 30 (11)".
        return "Android " + sdkVersion + " (" +release +")";
    }

    public static String getRegionCode() {
        // Returns the country part of the default locale, for example "US", or an empty string
        // when the locale has none.
        return Locale.getDefault().getCountry();
    }

    /**
     * Measures on the first call through handleGetScreenSize, then returns the cached Point
     * itself, so a caller that changes it also changes the cache.
     */
    public static Point getScreenSize() {
        handleGetScreenSize();
        return mScreenSize;
    }

    /**
     * Returns the cached id when one is present. Otherwise it starts a new GetGAIDTask and returns
     * "UNKNOWN" at once, so callers see the real id only on a later call after the task finishes.
     * Each call made before then starts another task, and a failed lookup caches "UNKNOWN", which
     * is nonempty and stops further lookups.
     */
    public static String getUserAdsID() {
        if (mUserAdsID.isEmpty() == false) {
            return mUserAdsID;
        }

        GetGAIDTask task = new GetGAIDTask();
        task.execute();
        return "UNKNOWN";
    }

    /**
     * Reads the advertising id off the UI thread through the Google Play services
     * AdvertisingIdClient, using the shared activity as context.
     */
    private static class GetGAIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
                return adInfo.getId();

            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            // Every caught failure falls through to this value.
            return "UNKNOWN";
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            Log.d(TAG, "User Advertising ID is : " + advertisingId);
            mUserAdsID = advertisingId;
        }
    }

    public static String getVersionName() {
        if (activityRef == null) {
            return "";
        }

        if (mVersionName.isEmpty()) {
            try {
                mVersionName = activityRef.getPackageManager()
                        .getPackageInfo(activityRef.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mVersionName;
    }

    public static void handleGetScreenSize() {
        if (mIsGetScreenSize) {
            return;
        }

        // The flag is set before measuring, so later calls return at once whatever happens below.
        mIsGetScreenSize = true;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Side effect: this also puts the activity window into fullscreen mode.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Point point = new Point();
        // getRealMetrics reports the whole display including system bar areas; the older path uses
        // getMetrics, which can leave those areas out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
            point.x = displaymetrics.widthPixels;
            point.y = displaymetrics.heightPixels;
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            point.x = displaymetrics.widthPixels;
            point.y = displaymetrics.heightPixels;
        }

        float density = getActivity().getResources().getDisplayMetrics().density;
        // Pushes the pixel size, density scale and densityDpi to native code before caching the
        // point.
        F2FAndroidJNI.setScreenSize(point.x, point.y);
        F2FAndroidJNI.setScreenScaleDesity(density, getActivity().getResources().getDisplayMetrics().densityDpi);

        mScreenSize = point;
    }

    public static boolean hasPermission(final Context context, final String permission) {
        final int result = context.checkCallingOrSelfPermission(permission);
        // Logs each check at verbose level as GRANTED or DENIED.
        Log.v(TAG, "permission: " + permission + " = \t\t" + (result == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks every permission without stopping at the first denial, so each one is logged; an
     * empty list returns true.
     */
    public static boolean hasPermissions(final Context context, final String... list) {
        boolean result = true;
        for(String permission : list) {
            if (!hasPermission(context, permission)) {
                result = false;
            }
        }
        return result;
    }

    public static boolean isGoogleSignIn() {
        // True when the IAB manager of the Android_F2F activity reports its product as available.
        return ((Android_F2F) getActivity()).getIABMgr().isProductAvailable();
    }

    public static boolean isTablet() {
        if (activityRef == null) {
            return false;
        }

        // Reads the isTablet boolean resource; returns false when no activity is set.
        return activityRef.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Puts the address, subject and body as extras on an ACTION_SEND intent wrapped in a chooser.
     * Returns S_FAILED only when starting it throws ActivityNotFoundException, and S_OK once the
     * chooser has started.
     */
    public static RESULT onOpenEmail(String sSendEmailTo, String sSubject, String sSubjectBody) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sSendEmailTo});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, sSubjectBody);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            safedk_Activity_startActivity(Android_Utils.getActivity(),
                    Intent.createChooser(emailIntent, "Send Supported Email"));
            Log.i(TAG, "onOpenEmail : Finished sending email...");
        }
        catch (android.content.ActivityNotFoundException ex) {
            Log.e(TAG, "ERROR : onOpenEmail : There is no email client installed.");
            return RESULT.S_FAILED;
        }

        return RESULT.S_OK;
    }

    /**
     * Fetches the text for a disabled back key from native code once, caches it, then shows it as
     * a toast.
     */
    public static void onShowBackKeyDisable() {
        if (mTextBackKeyDisable.isEmpty()) {
            mTextBackKeyDisable = F2FAndroidJNI.GETSTR(F2FAndroidJNI.STRING_BACKKEY_DISABLE);
        }
        onShowToast(mTextBackKeyDisable);
    }

    public static void onShowDialog(final String title, final String text, final String btnOk, final String btnCancel) {
        // All dialog work runs on the UI thread, and the shared activity must be set when this is
        // called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one dialog is kept, so a previous dialog that is still visible is closed
                // before the new one is built.
                if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }

                Activity activity = getActivity();
                // Show the dialog over the PopJam view when it is fully visible
                if (Android_PopJam_Activity.isPopJamViewFullyVisible()) {
                    activity = Android_PopJam_Activity.getPopJamActivity();
                }
                // Null when there is no activity, or when the PopJam view is fully visible but its
                // activity is missing; no dialog is shown then.
                if (activity == null) {
                    return;
                }

                // A nonempty cancel label gives two buttons: OK reports callFuncBtnOK and Cancel
                // reports callFuncBtnCancel to native code.
                if (btnCancel.isEmpty() == false) {
                    mCurrentDialog = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(text)
                            .setCancelable(false)
                            .setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    F2FAndroidJNI.callFuncBtnOK();
                                }
                            })
                            .setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    F2FAndroidJNI.callFuncBtnCancel();
                                }
                            })
                            .show();
                    // Because the dialog is not cancelable, back is handled here: it reports
                    // cancel and dismisses. Returning true for every key consumes all key events,
                    // not only back.
                    mCurrentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                F2FAndroidJNI.callFuncBtnCancel();
                                mCurrentDialog.dismiss();
                            }
                            return true;
                        }
                    });
                } else {

                    // Single-button form. Back acts only when the OK label is nonempty, and then
                    // it reports OK and dismisses; with an empty OK label, back does nothing.
                    mCurrentDialog = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(text)
                            .setCancelable(false)
                            .setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    F2FAndroidJNI.callFuncBtnOK();
                                }
                            })
                            .show();
                    if (btnOk.isEmpty() == false) {
                        mCurrentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    F2FAndroidJNI.callFuncBtnOK();
                                    mCurrentDialog.dismiss();
                                }
                                return true;
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Wraps the message in a map under "title" and passes it, with the toast function, to
     * runOnUiThread; does nothing when no activity is set.
     */
    public static void onShowToast(String msg) {
        if(activityRef == null) return;
        Map<String, Object> dic = new HashMap<String, Object>();
        dic.put("title", msg);

        runOnUiThread(dic, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> params) {
                String title;
                // If reading the map throws a NullPointerException, no toast is shown.
                try{
                    title  = (String) params.get("title");
                }catch (NullPointerException e){
                    return null;
                }

                Toast.makeText(activityRef, title, Toast.LENGTH_SHORT).show();
                return null;
            }
        });
    }

    /**
     * Starts Android_IntroVideo; overridePendingTransition(0,0) turns off the opening animation.
     */
    public static void playIntroVideo() {
        Intent intent = new Intent(getActivity(), Android_IntroVideo.class);
        safedk_Activity_startActivity(getActivity(), intent);
        getActivity().overridePendingTransition(0,0);
    }

    /**
     * Builds a text trace of the current thread with one frame per line. It skips the first three
     * frames and keeps only indices 3 to 19, which is at most 17 frames.
     */
    public static String printStackTrace() {
        final StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        String log = "";
        for (int i=3; i<stes.length; i++) {
            if (i < 20) {
                log += stes[i].toString() + "\n";
            }
        }
        return log;
    }

    /**
     * Passes the runnable to queueEvent of the GL view on the Android_F2F activity; it is dropped
     * when no activity is set.
     */
    public static void runOnGLThread(final Runnable runable) {
        if (activityRef == null) {
            return;
        }

        ((Android_F2F) activityRef).getGLView().queueEvent(runable);
    }

    /**
     * Each call starts a new thread that runs the function with dic through F2F_Runable, and
     * returns that started thread.
     */
    public static Thread runOnThread(Map<String, Object> dic, F2F_Func<Map<String, Object>, Void> function) {
        Thread runable = new Thread(new F2F_Runable(dic, function));
        runable.start();
        return runable;
    }

    /**
     * Posts to the UI thread of the shared activity, which must be set.
     */
    public static void runOnUiThread(Map<String, Object> dic, F2F_Func<Map<String, Object>, Void> function) {
        getActivity().runOnUiThread(new F2F_Runable(dic, function));
    }

    // Logs the call and starts the activity when the intent is not null
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Must be called before the helpers that use the activity; the reference is held statically
     * until it is replaced.
     */
    public static void setActivity(Activity activity) {
        activityRef = activity;
    }

    private static DisplayCutout mDisplayCutout = null;
    /**
     * Stored for getDisplayCutout; while it is null, every inset reads as 0.
     */
    public static void setDisplayCutout(DisplayCutout displayCutout) {
        mDisplayCutout = displayCutout;
    }

    /**
     * Opens the url with an ACTION_VIEW intent from the UI thread; if no app handles it, a toast
     * naming the url is shown instead.
     */
    public static void showURL(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    safedk_Activity_startActivity(Android_Utils.getActivity(), intent);
                } catch (ActivityNotFoundException ex) {
                    onShowToast("Have error when open url " + url);
                }
            }
        });
    }

    /**
     * Side selectors accepted by getDisplayCutout.
     */
    public static int SAFE_AREA_TOP = 0;
    public static int SAFE_AREA_BOTTOM = 1;
    public static int SAFE_AREA_LEFT = 2;
    public static int SAFE_AREA_RIGHT = 3;
    /**
     * Returns the safe inset for the chosen side. Returns 0 below API 28, before setDisplayCutout
     * has been given a cutout, or for any other type value.
     */
    public static int getDisplayCutout(int type){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mDisplayCutout != null) {
                if (type == SAFE_AREA_TOP) {
                    return mDisplayCutout.getSafeInsetTop();
                } else if (type == SAFE_AREA_BOTTOM) {
                    return mDisplayCutout.getSafeInsetBottom();
                } else if (type == SAFE_AREA_LEFT) {
                    return mDisplayCutout.getSafeInsetLeft();
                } else if (type == SAFE_AREA_RIGHT) {
                    return mDisplayCutout.getSafeInsetRight();
                }
            }
        }
        return 0;
    }

    //region TIMER
    public static void startTimer(TimerName key) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 on, a timer that is already running keeps its earlier start time.
                mTimerList.putIfAbsent(key, System.currentTimeMillis());
            } else {
                // Before API 24 a running timer is restarted instead: stopTimer removes the entry
                // and the recursive call stores the current time.
                if (mTimerList.containsKey(key)) {
                    //Make sure each calls to startTimer is preceeded with a call to stopTimer
                    Log.d(TAG, "timer started before stopped");
                    Android_Utils.stopTimer(key);
                    Android_Utils.startTimer(key);
                } else {
                    mTimerList.put(key, System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().logException(ex, TAG);
        }
    }

    /**
     * Returns whole seconds since startTimer and removes the entry; a start at 1000 ms stopped at
     * 4500 ms gives 3500 / 1000 = 3, truncated. An unknown key logs an error and returns 0, as
     * does any exception caught below.
     */
    public static long stopTimer(TimerName key) {
        Long currentTime = System.currentTimeMillis();
        long totalSec = 0;
        try {
            if (mTimerList.containsKey(key)) {
                Long startTime = mTimerList.get(key);
                mTimerList.remove(key);
                long totalTime = currentTime - startTime;
                totalSec = totalTime / 1000 ; // to convert miliseconds => sec
            } else {
                Log.e(TAG, "Cannot found channel " + key.toString());
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().logException(ex, TAG);
        }

        return totalSec;
    }
    //endregion

}
