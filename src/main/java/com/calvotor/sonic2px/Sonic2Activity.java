/*
 * Hosts the native game engine in an Android activity and bridges platform events to RetroEngine's
 * static calls. onCreate picks an online module by reflection, falling back to a dummy service,
 * binds it to JNI and then runs initActivity. initActivity pushes language, device type, version
 * and bit depth to the engine and builds the GL view sized to the screen. Key, touch and
 * controller input become engine key slots and touch points, while lifecycle and focus callbacks
 * pause or resume rendering and start or stop the online module through onHandleGGPLay. GetAdsID
 * and the banner layout methods answer the superclass with resource values.
 */
package com.calvotor.sonic2px;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.bda.controller.Controller;
import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.RetroEngineOnline;
import com.safedk.android.utils.Logger;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_GridAds;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Sonic2Activity extends Android_F2F{
	/**
	 * Static handle to the running instance, assigned at the start of onCreate; onDestroy does not
	 * clear it, so it keeps pointing at the last created instance.
	 */
	public static Sonic2Activity activityRef;

	/**
	 * Values for onlineType; only ONLINE_GOOGLE_PLAY changes behaviour in this class, routing
	 * sign-in checks and start or stop through RetroEngine.onlineModule instead of the superclass.
	 */
	static final int ONLINE_NONE = 0;
	static final int ONLINE_GOOGLE_PLAY = 1;
	static final int ONLINE_GAME_CIRCLE = 2;
	
	static final String TAG = "Sonic2";
	private static String TAG_PERMISSION = "PermissionRequest";
	static final String TAG_CONTROLLER = "Sonic_Retro_Controller";
	
	/**
	 * Request codes that onActivityResult hands to the matching onlineModule handler; 1001 is
	 * checked before the switch, so a code equal to it would never reach these branches.
	 */
	static final int RC_SELECT_PLAYERS      = 10000; 
	static final int RC_INVITATION_INBOX    = 10001;
	static final int RC_WAITING_ROOM        = 10002;

	/**
	 * Used only by makeRequest; onRequestPermissionsResult acts only on REQUEST_CODE, so results
	 * for this code reach just the superclass.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;

	public Sonic2View mGLView;
	/**
	 * Lets onResume restart rendering only while the window has focus; if it lacks focus,
	 * onWindowFocusChanged restarts rendering when focus returns.
	 */
	boolean gameHasFocus = true;
	
	/**
	 * Counts pauses: onPause adds one and onResume bumps only the value 1 to 2, so after the first
	 * pause and resume it reads 2, and after the second pause 3.
	 */
	int softLaunch = 0;

	/**
	 * Left null when the controller library rejects initialisation in initActivity; every use
	 * checks for null first.
	 */
	Controller mController = null;
	/**
	 * Remembers a connection so ReadPowerAController resets engine global 8 to 0 only once after a
	 * disconnect.
	 */
	boolean mogaConnected = false;

	int onlineType = ONLINE_NONE;
	
	/**
	 * Failed sign-in attempts counted by onStart and reSigningGooglePlayGameInBg; being static
	 * they survive recreated instances within the process, and each is clamped at its MAX value.
	 */
	static int current_try_to_re_signin_start = 0;
	static int current_try_to_re_signin_bg = 0;

	/**
	 * With a limit of 1 the first signed-out attempt already hits the cap: the counter goes from 0
	 * to 1, 1 < 1 fails, so the module starts only if the engine reports online capability 1.
	 */
	final static int MAX_TRY_RE_SIGNIN_START = 1;
	final static int MAX_TRY_RE_SIGNIN_BG = 1;

	/**
	 * Epoch seconds, seeded in onCreate and updated on each background retry; onWindowFocusChanged
	 * retries only when more than 10 seconds have passed.
	 */
	static long time_start_game = 0;

	/**
	 * Maps each ad, analytics or purchase ID to a string resource. Several tablet IDs recurse once
	 * into their phone counterpart, so changing a phone resource changes the tablet value too.
	 * ID_APPLOVIN_SDK switches to the COPPA key when Android_Age.isEnoughAge() is false, and any
	 * ID without a case falls through to the empty string.
	 */
	@Override
	public String GetAdsID(final ADS_ID eId) {
		switch (eId) {
		case ID_MOPUB_PHONE_BANNER_300x250:
			return getResources().getString(R.string.MOPUB_BANNER_ID);
		case ID_MOPUB_PHONE_PRESTITIAL:
		case ID_MOPUB_PHONE_INTERSTITIAL:
		case ID_MOPUB_PHONE_RESUME_INTERSTITIAL:
			return getResources().getString(R.string.MOPUB_PRESTITIAL_ID);
		case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL:
			return getResources().getString(R.string.MOPUB_XPROMOTION_ID);
		case ID_MOPUB_PHONE_BANNER_300x250_COPPA:
			return getResources().getString(R.string.MOPUB_BANNER_COPPA_ID);
		case ID_MOPUB_PHONE_BANNER_320x50:
			return getResources().getString(R.string.MOPUB_BANNER_320x50_ID);
		case ID_MOPUB_PHONE_BANNER_320x50_COPPA:
			return getResources().getString(R.string.MOPUB_BANNER_320x50_COPPA_ID);
		case ID_MOPUB_PHONE_BANNER_POPJAM:
			return getResources().getString(R.string.MOPUB_BANNER_POPJAM);
		case ID_MOPUB_TABLET_BANNER_300x250:
			return getResources().getString(R.string.MOPUB_BANNER_ID);
		case ID_MOPUB_TABLET_PRESTITIAL:
		case ID_MOPUB_TABLET_INTERSTITIAL:
		case ID_MOPUB_TABLET_RESUME_INTERSTITIAL:
			return getResources().getString(R.string.MOPUB_PRESTITIAL_ID);
		case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL:
			return GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
		case ID_MOPUB_TABLET_BANNER_300x250_COPPA:
			return getResources().getString(R.string.MOPUB_BANNER_COPPA_ID);
			// Phone interstitial COPPA
		case ID_MOPUB_PHONE_PRESTITIAL_COPPA:
		case ID_MOPUB_PHONE_INTERSTITIAL_COPPA:
		case ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MOPUB_PRESTITIAL_COPPA_ID);
		case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MOPUB_XPROMOTION_COPPA_ID);
			// Tablet interstitial COPPA
		case ID_MOPUB_TABLET_PRESTITIAL_COPPA:
		case ID_MOPUB_TABLET_INTERSTITIAL_COPPA:
		case ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MOPUB_PRESTITIAL_COPPA_ID);
		case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA:
			return GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
			// Tablet banner 320x50
		case ID_MOPUB_TABLET_BANNER_320x50:
			return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50);
		case ID_MOPUB_TABLET_BANNER_320x50_COPPA:
			return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA);
		case ID_MOPUB_TABLET_BANNER_POPJAM:
			return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_POPJAM);

		case ID_MAX_PHONE_BANNER_300x250:
			return getResources().getString(R.string.MAX_BANNER_ID);
		case ID_MAX_PHONE_PRESTITIAL:
			return getResources().getString(R.string.MAX_PRESTITIAL_ID);
		case ID_MAX_PHONE_INTERSTITIAL:
			return getResources().getString(R.string.MAX_INTERS_ID);
		case ID_MAX_PHONE_RESUME_INTERSTITIAL:
			return getResources().getString(R.string.MAX_RESUME_ID);
		case ID_MAX_PHONE_XPROMOTE_INTERSTITIAL:
			return getResources().getString(R.string.MAX_XPROMOTION_ID);
		case ID_MAX_TABLET_BANNER_300x250:
			return GetAdsID(ADS_ID.ID_MAX_PHONE_BANNER_300x250);
		case ID_MAX_TABLET_PRESTITIAL:
			return getResources().getString(R.string.MAX_PRESTITIAL_ID);
		case ID_MAX_TABLET_INTERSTITIAL:
			return getResources().getString(R.string.MAX_INTERS_ID);
		case ID_MAX_TABLET_RESUME_INTERSTITIAL:
			return getResources().getString(R.string.MAX_RESUME_ID);
		case ID_MAX_TABLET_XPROMOTE_INTERSTITIAL:
			return getResources().getString(R.string.MAX_XPROMOTION_ID);
			// phone banner	coppa
		case ID_MAX_PHONE_BANNER_300x250_COPPA:
			return getResources().getString(R.string.MAX_BANNER_COPPA_ID);
			// Phone interstitial COPPA
		case ID_MAX_PHONE_PRESTITIAL_COPPA:
			return getResources().getString(R.string.MAX_PRESTITIAL_COPPA_ID);
		case ID_MAX_PHONE_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MAX_INTERS_COPPA_ID);
		case ID_MAX_PHONE_RESUME_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MAX_RESUME_COPPA_ID);
		case ID_MAX_PHONE_XPROMOTE_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MAX_XPROMOTION_COPPA_ID);
			// Tablet interstitial COPPA
		case ID_MAX_TABLET_BANNER_300x250_COPPA:
			return GetAdsID(ADS_ID.ID_MAX_PHONE_BANNER_300x250_COPPA);
		case ID_MAX_TABLET_PRESTITIAL_COPPA:
			return getResources().getString(R.string.MAX_PRESTITIAL_COPPA_ID);
		case ID_MAX_TABLET_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MAX_INTERS_COPPA_ID);
		case ID_MAX_TABLET_RESUME_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MAX_RESUME_COPPA_ID);
		case ID_MAX_TABLET_XPROMOTE_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.MAX_XPROMOTION_COPPA_ID);
			// Tablet banner 320x50
		case ID_MAX_TABLET_BANNER_320x50:
			return GetAdsID(ADS_ID.ID_MAX_PHONE_BANNER_320x50);
		case ID_MAX_TABLET_BANNER_320x50_COPPA:
			return GetAdsID(ADS_ID.ID_MAX_PHONE_BANNER_320x50_COPPA);
		case ID_MAX_TABLET_BANNER_POPJAM:
			return GetAdsID(ADS_ID.ID_MAX_PHONE_BANNER_POPJAM);
		case ID_MAX_PHONE_BANNER_320x50:
			return getResources().getString(R.string.MAX_BANNER_320x50_ID);
		case ID_MAX_PHONE_BANNER_320x50_COPPA:
			return getResources().getString(R.string.MAX_BANNER_320x50_COPPA_ID);
		case ID_MAX_PHONE_BANNER_POPJAM:
			return getResources().getString(R.string.MAX_BANNER_POPJAM);
			// AdMob
		case ID_ADMOB_ADS:
		case ID_ADMOB_ADS_COPPA:
		case ID_ADMOB_ADS_TABLET:
		case ID_ADMOB_ADS_TABLET_COPPA:
			return getResources().getString(R.string.ADMOB_ADS_ID);
		case ID_ADMOB_ADS_PHONE_BANNER_320x50:
		case ID_ADMOB_ADS_TABLET_BANNER_320x50:
			return getResources().getString(R.string.ADMOB_BANNER_320x50_ID);

		case ID_ADMOB_ADS_PHONE_BANNER_320x50_COPPA:
		case ID_ADMOB_ADS_TABLET_BANNER_320x50_COPPA:
			return getResources().getString(R.string.ADMOB_BANNER_320x50_COPPA_ID);

		case ID_ADMOB_ADS_PHONE_BANNER_300x250:
		case ID_ADMOB_ADS_TABLET_BANNER_300x250:
			return getResources().getString(R.string.ADMOB_BANNER_300x250_ID);

			// Interstitial
		case ID_ADMOB_ADS_PHONE_PRESTITIAL:
		case ID_ADMOB_ADS_PHONE_INTERSTITIAL:
		case ID_ADMOB_ADS_PHONE_RESUME_INTERSTITIAL:
		case ID_ADMOB_ADS_TABLET_PRESTITIAL:
		case ID_ADMOB_ADS_TABLET_INTERSTITIAL:
		case ID_ADMOB_ADS_TABLET_RESUME_INTERSTITIAL:
			return getResources().getString(R.string.ADMOB_INTERSTITIAL_ID);
			// banner COPPA
		case ID_ADMOB_ADS_PHONE_BANNER_300x250_COPPA:
		case ID_ADMOB_ADS_TABLET_BANNER_300x250_COPPA:
			return getResources().getString(R.string.ADMOB_BANNER_300x250_COPPA_ID);
			// interstitial COPPA
		case ID_ADMOB_ADS_PHONE_PRESTITIAL_COPPA:
		case ID_ADMOB_ADS_PHONE_INTERSTITIAL_COPPA:
		case ID_ADMOB_ADS_PHONE_RESUME_INTERSTITIAL_COPPA:
			
		case ID_ADMOB_ADS_TABLET_PRESTITIAL_COPPA:
		case ID_ADMOB_ADS_TABLET_INTERSTITIAL_COPPA:
		case ID_ADMOB_ADS_TABLET_RESUME_INTERSTITIAL_COPPA:
			return getResources().getString(R.string.ADMOB_INTERSTITIAL_COPPA_ID);
		
		case ID_APPLOVIN_SDK:
			// Under-age users are served by the ID_APPLOVIN_SDK_COPPA case, so both paths read the
			// same COPPA resource.
			if(!Android_Age.isEnoughAge()){
				return GetAdsID(ADS_ID.ID_APPLOVIN_SDK_COPPA);
			}
            return getResources().getString(R.string.APPLOVIN_SDK_KEY);  
		case ID_APPLOVIN_SDK_COPPA:
            return getResources().getString(R.string.APPLOVIN_SDK_KEY_COPPA);
            
		case ID_APPSFYLER_DEV_KEY:
			return getResources().getString(R.string.APPSFLYER_DEV_KEY);
			
		case ID_APP:
			return "com.calvotor.sonic1px";
			
		case ID_APPCENTER_SECRET:
			return getResources().getString(R.string.APPCENTER_SECRET_KEY);
			
		case ID_IAP_REMOVEADS_IDENTIFIER:
			return getResources().getString(R.string.PRODUCT_ID);

		case ID_IAP_SUBSCRIPTION_ID:
			return getResources().getString(R.string.SKU_SUBSCRIPTION);
		default:
			break;
		}
		// Reached for any ID without a case; callers get an empty string, not null.
		return "";
	}

	/**
	 * Types 3 and 4 share the main-menu layout; any other value, negatives included, falls back to
	 * the pause-menu layout that type 2 also uses.
	 */
	@Override
	public int GetBannerLayout(int type) {

		switch(type){
		case 0:	//CHARACTER
			return R.layout.banner_ad_layout_character;

		case 1:	//SAVESELECT
			return R.layout.banner_ad_layout_saveselect;

		case 2:	//PAUSEMENU
			return R.layout.banner_ad_layout_pausemenu;

		case 3:	//MENU
		case 4:
			return R.layout.banner_ad_layout_mainmenu;
		}
		return R.layout.banner_ad_layout_pausemenu;
	}

	/**
	 * Returns the same view ID for every type; the argument is not read.
	 */
	@Override
	public int GetOuterViewBannerLayout(int type) {
		return R.id.native_outer_view;
	}
	
	
	/**
	 * Counts entries of /sys/devices/system/cpu whose names are cpu followed by exactly one digit,
	 * so cpu0 to cpu9 count while cpufreq or cpu10 do not. If listFiles returns null because the
	 * directory cannot be read, the NullPointerException is caught and 1 is returned, which keeps
	 * initActivity on the engine's default bit depth.
	 */
	private int GetNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Polls the controller and mirrors it into engine key slots 0 to 7, writing every slot on each
	 * call so a released button is cleared. While connected, global 8 is set to 3 or 2 depending
	 * on the reported product version.
	 */
	public void ReadPowerAController() {
		if (mController == null) {
			return;
		}

		if (mController.getState(Controller.STATE_CONNECTION) == 1) {
			// Connected: tell the engine which controller model is in use
			if (mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == 1) {
				RetroEngine.setGlobalVariable(8, 3);
			} else {
				RetroEngine.setGlobalVariable(8, 2);
			}
			mogaConnected = true;

			// Stick values beyond 0.25 in either direction count as pressed, so -0.3 on Y presses
			// up while -0.2 leaves up to the D-pad alone; X and Y buttons both feed slot 6.
			float axisX = mController.getAxisValue(MotionEvent.AXIS_X);
			float axisY = mController.getAxisValue(MotionEvent.AXIS_Y);

			// ACTION_DOWN means pressed; the stick also drives the directions
			if (mController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP) == Controller.ACTION_DOWN || axisY < -0.25f)
				RetroEngine.setKeyData(0, 1);
			else
				RetroEngine.setKeyData(0, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN) == Controller.ACTION_DOWN || axisY > 0.25f)
				RetroEngine.setKeyData(1, 1);
			else
				RetroEngine.setKeyData(1, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT) == Controller.ACTION_DOWN || axisX < -0.25f)
				RetroEngine.setKeyData(2, 1);
			else
				RetroEngine.setKeyData(2, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) == Controller.ACTION_DOWN || axisX > 0.25f)
				RetroEngine.setKeyData(3, 1);
			else
				RetroEngine.setKeyData(3, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == Controller.ACTION_DOWN)
				RetroEngine.setKeyData(4, 1);
			else
				RetroEngine.setKeyData(4, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == Controller.ACTION_DOWN)
				RetroEngine.setKeyData(5, 1);
			else
				RetroEngine.setKeyData(5, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == Controller.ACTION_DOWN || mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == Controller.ACTION_DOWN)
				RetroEngine.setKeyData(6, 1);
			else
				RetroEngine.setKeyData(6, 0);

			if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == Controller.ACTION_DOWN)
				RetroEngine.setKeyData(7, 1);
			else
				RetroEngine.setKeyData(7, 0);
		} else if (mogaConnected) {
			RetroEngine.setGlobalVariable(8, 0);
			mogaConnected = false;
		}
	}

	/**
	 * Delegates unchanged; mapping to engine keys happens in onKeyDown and onKeyUp.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Checks every permission without stopping at the first miss, so each result is logged; an
	 * empty list yields true.
	 */
	public boolean hasAllPermissions(Context context, String... permissions) {
		boolean allGranted = true;
		for (String permission : permissions) {
			if (!hasPermission(context, permission)) {
				allGranted = false;
			}
		}
		return allGranted;
	}

	public boolean hasPermission(Context context, String permission) {
		int result = context.checkCallingOrSelfPermission(permission);
		Log.v(TAG, "permission: " + permission + " = \t\t" + (result == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns nothing: it collects permissions not yet granted and requests only those under
	 * REQUEST_CODE, showing no dialog when none are missing.
	 */
	public void hasPermissions(Context context, String... permissions) {
		List<String> missing = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (!hasPermission(context, permissions[i])) {
				missing.add(permissions[i]);
			}
		}
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_CODE);
		}
	}

	/**
	 * Configures the engine and builds the GL view; onCreate calls it after onlineModule is bound.
	 * Engine settings are pushed before Sonic2View is created with the screen size, and the view
	 * is handed to the superclass through setGlView before the controller is initialised.
	 */
	@Override
	public void initActivity() {
		super.initActivity();
		Point point;

		DisplayMetrics displayMetrics;
		PackageInfo packageInfo;

		displayMetrics = new DisplayMetrics();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		point = new Point();

		// Set language
		if (Android_Utils.getLanguageCode().equals("en"))
			RetroEngine.setGameLanguage(0);
		else if (Android_Utils.getLanguageCode().equals("fr"))
			RetroEngine.setGameLanguage(1);
		else if (Android_Utils.getLanguageCode().equals("it"))
			RetroEngine.setGameLanguage(2);
		else if (Android_Utils.getLanguageCode().equals("de"))
			RetroEngine.setGameLanguage(3);
		else if (Android_Utils.getLanguageCode().equals("es"))
			RetroEngine.setGameLanguage(4);
		else if (Android_Utils.getLanguageCode().equals("ja"))
			RetroEngine.setGameLanguage(5);
		else if (Android_Utils.getLanguageCode().equals("pt"))
			RetroEngine.setGameLanguage(6);
		else if (Android_Utils.getLanguageCode().equals("ru"))
			RetroEngine.setGameLanguage(7);
		else if (Android_Utils.getLanguageCode().equals("ko"))
			RetroEngine.setGameLanguage(8);
		else if (Android_Utils.getLanguageCode().equals("zh") && (Locale.getDefault().getScript().equals("Hant")
				|| (Locale.getDefault().getScript().isEmpty() && Arrays.asList("TW", "HK", "MO").contains(Locale.getDefault().getCountry()))))
			RetroEngine.setGameLanguage(9);
		else if (Android_Utils.getLanguageCode().equals("zh"))
			RetroEngine.setGameLanguage(10);
		else
			RetroEngine.setGameLanguage(0);

		try
		{
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			// Device type is set to 1 only on touchscreen devices; otherwise the engine keeps its
			// own default.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
			{
				RetroEngine.setGameDeviceType(1);
			}

			RetroEngine.setVersionNumber(packageInfo.versionName);
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			// The app's own package is always installed
		}

		// With two cores, or when GetNumCores falls back to 1, setBitDepth is not called at all.
		if (GetNumCores() >= 3)
		{
			// Use 32-bit colour only on devices with at least three cores
			RetroEngine.setBitDepth(32);
		}
		
		// From KITKAT the real metrics include the area under the system bars, matching the
		// immersive flags set on the view; older versions use getMetrics, which leaves the
		// decorations out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Display display = getWindowManager().getDefaultDisplay();
			
			display.getRealMetrics(displayMetrics);
			point.x = displayMetrics.widthPixels;
			point.y = displayMetrics.heightPixels;
			mGLView = new Sonic2View(this, point, this);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			point.x = displayMetrics.widthPixels;
			point.y = displayMetrics.heightPixels;
			mGLView = new Sonic2View(this, point, this);
		}
		
		// Asks GLSurfaceView to keep the EGL context across pauses, where the device allows it, so
		// onPause and onResume do not force a new context.
		mGLView.setPreserveEGLContextOnPause(true);

		super.setGlView(mGLView);	

		// getInstance or init can throw IllegalArgumentException; mController is then left null,
		// which onPause, onResume, onDestroy and ReadPowerAController all check.
		try {
			mController = Controller.getInstance(this);
			mController.init();
		} catch (IllegalArgumentException ex) {
			mController = null;
		}

		mGLView.setKeepScreenOn(true);
	}

	/**
	 * Asks onlineModule only when onlineType is ONLINE_GOOGLE_PLAY and the module reports isValid;
	 * in every other case the superclass answers.
	 */
	@Override
	public boolean isSignedIn() {
		boolean bRes;
		
		if (onlineType == ONLINE_GOOGLE_PLAY)
		{
			if(!RetroEngine.onlineModule.isValid())
			{
				return super.isSignedIn();
			}
			else
			{
				bRes = RetroEngine.onlineModule.validIsSignIn();
			}
		}
		else
		{
			bRes = super.isSignedIn();
		}
		
		return bRes;
	}

	/**
	 * Requests write access alone, under REQUEST_WRITE_STORAGE rather than REQUEST_CODE.
	 */
	protected void makeRequest() {
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
	}
	
	/**
	 * The superclass sees every result first. Code 1001 is ignored here; the waiting-room result
	 * sets engine game mode 8 unless the module closed the room itself; a games screen returning
	 * GET_GAME_ACTIVITY_CODE(0) disconnects and drops online capability to 0; unlisted codes go to
	 * validActivityResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1001){
			// Google Play Pass request, nothing to do
		}else{
			switch (requestCode)
			{
			case RC_SELECT_PLAYERS: 
				RetroEngine.onlineModule.handleSelectPlayersResult(resultCode, data);
				break;

			case RC_INVITATION_INBOX:
				RetroEngine.onlineModule.handleInvitationInboxResult(resultCode, data);
				break;

			case RC_WAITING_ROOM: 
				if (!RetroEngineOnline.dismissedByCode)
				{ 
					// Only when the waiting room was not closed by code
					RetroEngine.setGameMode(8);
				} 
				break;

			case Android_Utils.RC_GPS_SCREEN:
				if(resultCode == Android_Play.GET_GAME_ACTIVITY_CODE(0)){
					RetroEngine.onlineModule.validDisconnect();
					RetroEngine.setOnlineCapabilities(0);
				}
				break;
			default:
				RetroEngine.onlineModule.validActivityResult(requestCode, resultCode, data);
				break; 
			}
		}
	}

	/**
	 * Loads OnlineGooglePlayGS by reflection and calls its static create() to obtain the online
	 * module; each reflection failure is only logged. If no module was produced the dummy service
	 * takes its place, so onlineModule is non-null when it is bound to JNI and used by
	 * initActivity and later callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so the static reference is available while the rest of onCreate runs.
		activityRef = this;
		
		try {
			Class<?> onlineClass = Class.forName("com.calvotor.sonic2px.OnlineGooglePlayGS");
			Method getinst = null;
			
			if (onlineClass != null) {
				getinst = onlineClass.getMethod("create");
			}

			if (getinst != null) {
				RetroEngine.onlineModule = (RetroEngineOnline) getinst.invoke(null);
			}
		}
		catch (java.lang.SecurityException e) {
			Log.e(TAG, "ERROR : onCreate Sonic: SecurityException:" + e.getMessage());
		}
		catch (java.lang.ClassNotFoundException e) {
			Log.e(TAG, "ERROR : onCreate Sonic: ClassNotFoundException:" + e.getMessage());
		}
		catch (java.lang.NoSuchMethodException e)
		{
			Log.e(TAG, "ERROR : onCreate Sonic: NoSuchMethodException:" + e.getMessage());
		}
		catch (java.lang.IllegalAccessException e)
		{
			Log.e(TAG, "ERROR : onCreate Sonic: IllegalAccessException:" + e.getMessage());
		}
		catch (java.lang.IllegalArgumentException e)
		{
			Log.e(TAG, "ERROR : onCreate Sonic: IllegalArgumentException:" + e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			Log.e(TAG, "ERROR : onCreate Sonic: InvocationTargetException:" + e.getMessage());
		}

		if (RetroEngine.onlineModule == null)
		{
			RetroEngine.onlineModule = new OnlineDummyService(this);
		}
			
		RetroEngine.bindJavaObject2JNI(RetroEngine.onlineModule);
		
		initActivity();		

		// Check the last time in game on start app.
		time_start_game = System.currentTimeMillis() / 1000;
		
		// Google Play Pass support
		Android_IAB.setSupportGooglePlayPass();

		// Set before it is passed to JNI, so native code sees the same flag as the Java side.
		USE_NEW_GG_PLAY_API = true;

		F2FAndroidJNI.setSupportNewGGPlayAPI(USE_NEW_GG_PLAY_API);

		// Asks for read and write storage if missing; a later grant triggers
		// Sonic2View.CopyOldSaveGame in onRequestPermissionsResult.
		hasPermissions(this, permissionArrays);
	}

	/**
	 * Releases the controller, shuts the engine down and clears audioCreated so a later instance
	 * creates audio again, all before the superclass finishes teardown.
	 */
	@Override
	protected void onDestroy() {
		mGLView.setKeepScreenOn(false);

		if (mController != null) {
			mController.exit();
		}

		RetroEngine.shutdown();
		RetroEngine.audioCreated = false;

		super.onDestroy();
	}
	
	/**
	 * Mirrors the connection into engine online capability, 1 when connected and 0 otherwise;
	 * onStart and reSigningGooglePlayGameInBg read this value back.
	 */
	@Override
	public void onGooglePlayConnected(boolean connected) {
		super.onGooglePlayConnected(connected);
		if(connected)
			RetroEngine.setOnlineCapabilities(1);
		else
			RetroEngine.setOnlineCapabilities(0);
	}
	
	/**
	 * ggState 0 starts the module with this activity and any other value stops it, but only for
	 * ONLINE_GOOGLE_PLAY with a valid module; otherwise the superclass handles both. onStart and
	 * focus regain pass 0, onStop and focus loss pass 1.
	 */
	@Override
	public void onHandleGGPLay(int ggState, boolean isGGIAPSupport) {
		if (onlineType == ONLINE_GOOGLE_PLAY){
			if (!RetroEngine.onlineModule.isValid()){
				super.onHandleGGPLay(ggState, isGGIAPSupport);
				return;
			}
			if(ggState==0){
				RetroEngine.onlineModule.validStart(Sonic2Activity.this);
			}else{
				RetroEngine.onlineModule.validStop();
			}
		} else {
			super.onHandleGGPLay(ggState, isGGIAPSupport);
		}
	}

	// Engine key slots: 0 up, 1 down, 2 left, 3 right, 4-6 buttons, 7 start
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the grid ad is open or the superclass consumed Back, no key is pressed but true
			// is still returned; onKeyUp also consumes Back, so it never reaches the default
			// handling.
			if (Android_GridAds.isGridShown() || Sonic2Activity.this.onHandleBackKey()) {
				break;
			}
			// Otherwise Back acts as slot 5, the same slot as B, 2 and K.
			RetroEngine.setKeyData(5, 1);
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			RetroEngine.setKeyData(0, 1);
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			RetroEngine.setKeyData(1, 1);
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			RetroEngine.setKeyData(2, 1);
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			RetroEngine.setKeyData(3, 1);
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_J:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			RetroEngine.setKeyData(4, 1);
			break;

		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_K:
		case KeyEvent.KEYCODE_BUTTON_B:
			RetroEngine.setKeyData(5, 1);
			break;

		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_L:
		case KeyEvent.KEYCODE_BUTTON_C:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
			RetroEngine.setKeyData(6, 1);
			break;

		case KeyEvent.KEYCODE_P:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_START:
			RetroEngine.setKeyData(7, 1);
			break;

		// Unmapped keys go to the superclass, which decides the return value; mapped keys are
		// consumed with true.
		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Back and B share slot 5: while the grid ad is shown their release goes to
	 * Android_GridAds.onBackKey and slot 5 is left unchanged.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_K:
		case KeyEvent.KEYCODE_BUTTON_B:
			if(Android_GridAds.isGridShown()){
				Android_GridAds.onBackKey();
			}else{
				RetroEngine.setKeyData(5, 0);
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			RetroEngine.setKeyData(0, 0);
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			RetroEngine.setKeyData(1, 0);
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			RetroEngine.setKeyData(2, 0);
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			RetroEngine.setKeyData(3, 0);
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_J:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			RetroEngine.setKeyData(4, 0);
			break;

		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_L:
		case KeyEvent.KEYCODE_BUTTON_C:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
			RetroEngine.setKeyData(6, 0);
			break;

		case KeyEvent.KEYCODE_P:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_START:
			RetroEngine.setKeyData(7, 0);
			break;

		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Pauses the controller before the superclass, shows a popup ad, then stops continuous
	 * rendering and pauses the GL thread; onResume reverses the view steps.
	 */
	@Override
	protected void onPause() {
		if (mController != null) {
			mController.onPause();
		}

		super.onPause();
		
		//Show Popup Ads
		StartAppAd.showAd(this);
		
		if (null != mGLView) {
			mGLView.setKeepScreenOn(false);
			mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			mGLView.onPause();
		}
		
		softLaunch++;
	}
	
	/**
	 * Instance field initialisers run before onCreate, so hasPermissions can use these values even
	 * though they are declared here.
	 */
	int REQUEST_CODE = 101;
    
    String[] permissionArrays = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	/**
	 * Only results for REQUEST_CODE are handled; CopyOldSaveGame runs once per granted entry, so
	 * granting both storage permissions calls it twice.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_CODE){
			
			for(int i = 0; i < grantResults.length; i++){
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                	Sonic2View.CopyOldSaveGame(this);
                }
            }
		}
	}

	/**
	 * Rendering resumes here only if the window still has focus; otherwise onWindowFocusChanged
	 * resumes it once focus returns. Also advances softLaunch from 1 to 2.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (null != mGLView) {
			mGLView.setKeepScreenOn(true);
			if(gameHasFocus) {
				mGLView.onResume();
				mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
		}

		if (mController != null) {
			mController.onResume();
		}

		if(softLaunch == 1){
			softLaunch++;
		}
	}

	/**
	 * For ONLINE_GOOGLE_PLAY, starts the online module when signed in, while attempts stay below
	 * MAX_TRY_RE_SIGNIN_START, or when the engine reports capability 1. With the limit at 1, a
	 * signed-out start counts 1, fails 1 < 1, and starts only if capability is 1.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if (onlineType == ONLINE_GOOGLE_PLAY)
		{
			boolean started = false;
			
			if (!isSignedIn())
			{
				current_try_to_re_signin_start++;
				
				if (current_try_to_re_signin_start < MAX_TRY_RE_SIGNIN_START)
				{
					started = true;
				}
				else
				{
					current_try_to_re_signin_start = MAX_TRY_RE_SIGNIN_START;
				}
			}
			else
			{
				started = true;
			}
			
			if (started || RetroEngine.getOnlineCapabilities() == 1)
			{
				onHandleGGPLay(0,false);
			}
		}
	}

	/**
	 * Always passes stop state 1; onHandleGGPLay decides whether the module or the superclass
	 * handles it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		onHandleGGPLay(1,false);
	}

	/**
	 * Feeds pointers to the engine by pointer ID so fingers are tracked independently: down events
	 * add one pointer, up events remove one, move updates every pointer because a move event
	 * carries all of them, and cancel clears all. The superclass result is returned in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index, i, count, eventid;
		float x, y;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			index = event.getActionIndex();
			x = event.getX(index);
			y = event.getY(index);
			eventid = event.getPointerId(index);
			RetroEngine.addTouch(x, y, eventid);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			index = event.getActionIndex();
			x = event.getX(index);
			y = event.getY(index);
			eventid = event.getPointerId(index);
			RetroEngine.addTouch(x, y, eventid);
			break;
		case MotionEvent.ACTION_UP:
			index = event.getActionIndex();
			eventid = event.getPointerId(index);
			RetroEngine.removeTouch(eventid);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			index = event.getActionIndex();
			eventid = event.getPointerId(index);
			RetroEngine.removeTouch(eventid);
			break;
		case MotionEvent.ACTION_MOVE:
			index = event.getActionIndex();
			count = event.getPointerCount();

			for (i = 0; i < count; i++) {
				x = event.getX(i);
				y = event.getY(i);
				eventid = event.getPointerId(i);
				RetroEngine.updateTouch(x, y, eventid);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			RetroEngine.clearTouchData();
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (null == mGLView)
			return;
		
		// If we're restoring focus, then resume the game rendering and states.
		if (hasFocus) {
			gameHasFocus = true;
			mGLView.onResume(); // resume rendering
			mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			long c_time = 0;
			// Retry the background sign-in at most every 10 seconds
			c_time = System.currentTimeMillis() / 1000;
			// With time_start_game at 100, regaining focus at 108 does nothing, while at 112 it
			// stores 112 and retries.
			if ((c_time - time_start_game) > 10) {
				time_start_game = c_time;
				reSigningGooglePlayGameInBg();
			}
		
			// Immersive flags are reapplied on every focus regain, as the system can clear them
			// while focus is away.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} else {
			gameHasFocus = false;
			
			// A status of 1 disconnects the 2P VS session only when vsState is 2, resetting game
			// mode to 8 and stopping the module; 2 just stops the module; other values leave the
			// online state alone before rendering pauses.
			int shouldPauseStatus = RetroEngine.checkFocusChange();

			switch (shouldPauseStatus)
			{
			case 1:
				if (RetroEngineOnline.vsState == 2)
				{
					RetroEngine.onlineModule.disconnect2PVS();
					RetroEngine.setGameMode(8);
					onHandleGGPLay(1,false);
				}
				break;
			case 2:
				onHandleGGPLay(1,false);
				break;
			}

			mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			mGLView.onPause();
		}
	}

	/**
	 * Same decision as onStart but with its own counter and MAX_TRY_RE_SIGNIN_BG;
	 * onWindowFocusChanged calls it at most once per 10 seconds.
	 */
	public void reSigningGooglePlayGameInBg() {
		if (onlineType == ONLINE_GOOGLE_PLAY)
		{
			boolean started = false;
			
			if (!isSignedIn())
			{				
				current_try_to_re_signin_bg++;
				
				if (current_try_to_re_signin_bg < MAX_TRY_RE_SIGNIN_BG)
				{
					started = true;
				}
				else
				{
					current_try_to_re_signin_bg = MAX_TRY_RE_SIGNIN_BG;
				}
			}
			else
			{
				started = true;
			}
			
			if (started || RetroEngine.getOnlineCapabilities() == 1)
			{
				onHandleGGPLay(0,false);
			}
		}
	}
	
	/**
	 * The online helper is created only after every consent state is complete and the user is old
	 * enough; otherwise this callback creates nothing.
	 */
	@Override
	public void stateGDPRCallBack(final int stateGDPR,int stateCCPA) {
		super.stateGDPRCallBack(stateGDPR, stateCCPA);
		if(getAgeMgr().isCompleteALlState(stateGDPR, stateCCPA) && Android_Age.isEnoughAge()) {
			RetroEngine.onlineModule.createOnlineHelper();
		}
	}

	/**
	 * From HONEYCOMB the activity is recreated in place; on older versions it finishes and
	 * relaunches with its own launch intent.
	 */
	public static void restartActivity(Activity act){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			act.recreate();
		} else {
			act.finish();
			Intent intent=act.getIntent();
			safedk_Activity_startActivity(act,intent);
		}		
	}

	/**
	 * Logs the call, then starts the intent; a null intent is dropped without starting anything.
	 */
	public static void safedk_Activity_startActivity(Activity act, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		act.startActivity(intent);
	}
	
}
