/*
 * Runs the game's main Android activity. It builds the root layout, creates managers for ads,
 * billing, age checks and Play services, and forwards lifecycle events both to those managers and
 * to native code through F2FAndroidJNI. The billing, age and Play managers are made on first use
 * by looking up a class by name and calling its static create method. If that lookup fails, the
 * plain base class is used instead. The ads manager uses the same lookup, but only when initAdsMgr
 * is called. initActivity must run before the layout-dependent calls and before the first
 * onResume, because it creates the wrapper layout and the wake lock that those steps use.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class Android_F2F extends f2fBaseActivity 
{
	/**
	 * Stays null until setGlView is called; gridXpromoteState checks for null before toggling it.
	 */
	private GLSurfaceView glView = null;

	static final String TAG = "Android_F2F";
	
	/**
	 * Stays null until INTERNAL_initAds runs; isAdsValid and every lifecycle hook that touches ads
	 * check for this null.
	 */
	private Android_Ads mAdsMgr = null;
	/**
	 * Filled by getIABMgr on first call and never reset.
	 */
	private Android_IAB mIABMgr = null;
	private Android_Age mAgeMgr = null;
	/**
	 * Filled by getGGPlay on first call; onHandleBackKey and validGGPlay read the field directly,
	 * so they see null until then.
	 */
	private Android_Play mGGPlay = null;
	/**
	 * Made once by onTriggerInAppUpdate; onForceTriggerIAU does nothing while this is null.
	 */
	private Android_IAU mInAppUpdate = null;

	/**
	 * Root content view, set through setLayoutWrapper and shared with the ads manager, the age
	 * manager and the GL view.
	 */
	private RelativeLayout layout_wrapper = null;

	/**
	 * Static, so it stays true for the whole process once initActivity has finished;
	 * InitLocalNotification does nothing while it is false.
	 */
	static boolean isInitActivity = false;
	/**
	 * When true, stateGDPRCallBack also calls onInit on the Play manager after consent completes.
	 */
	public static boolean USE_NEW_GG_PLAY_API = false;

	// EXPANSION OBB
	// file names are taken from the intent extras in onCreate
	private String MAIN_OBB_FILE_NAME = "";
	/**
	 * Both OBB names keep their empty default unless the launching intent carries them;
	 * initActivity forwards only names that are not empty.
	 */
	private String PATH_OBB_FILE_NAME = "";

	/**
	 * Created in initActivity but not acquired there; onResume acquires it with a ten-minute
	 * timeout and onPause releases it if it is held.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * View id given to the GL view in setGlView.
	 */
	public static final int GL_VIEW_ID = 10999;

	/**
	 * Provider flags are single bits, with values 1, 2, 4 and 8.
	 */
	public static final int NONE_ADS_PROVIDER	= 0;
	public static final int MOPUB_ADS_PROVIDER	= (1 << 0);
	public static final int UNITY_ADS_PROVIDER	= (1 << 1);
	public static final int MAX_ADS_PROVIDER	= (1 << 2);
	public static final int ADMOB_ADS_PROVIDER	= (1 << 3);
	public static final int COUNT_ADS_PROVIDER	= 16;

	/**
	 * INTERNAL_initAds compares this field with ==, so only one single-bit value picks a provider.
	 * For example, the combined mask 4|8 = 12 matches no branch.
	 */
	private int mUseTypeAdsProvider = NONE_ADS_PROVIDER;

	/**
	 * Status codes handed to native code through jni_callback_SEGA_State; in this class only
	 * SEGA_SIGN_IN_END is sent.
	 */
	public static final int SEGA_INTRO_VIDEO_STARTED	= 0;
	public static final int SEGA_INTRO_VIDEO_ENDED		= 1;
	public static final int SEGA_ADS_BEGIN_INIT			= 2;
	public static final int SEGA_ADS_FINISH_INIT		= 3;
	public static final int SEGA_ADS_DESTROY			= 4;
	public static final int SEGA_INTERNET_CHANGE_AVAILABLE	= 5;
	public static final int SEGA_INTERNET_CHANGE_UNAVAILABLE	= 6;
	public static final int SEGA_IN_APP_UPDATE_BEGIN		= 7;
	public static final int SEGA_IN_APP_UPDATE_END			= 8;
	public static final int SEGA_SIGN_IN_BEGIN				= 9;
	public static final int SEGA_SIGN_IN_END				= 10;
	public static final int SEGA_ALLOW_NOTIFICATION			= 11;
	public static final int SEGA_NOT_ALLOW_NOTIFICATION		= 12;

	public static Class<?> gameActivityClass;
	/**
	 * Cache filled by the first call to getAssetsPath.
	 */
	String sAssetsPath = "";

	public static boolean IsInitActivity()
	{
		return isInitActivity;
	}

	/**
	 * Runs from exitGame. It schedules notification alarms, ends the billing manager and destroys
	 * ads if an ads manager exists.
	 */
	private void HandleBeforeExit() 
	{
		this.InitLocalNotification();
		this.unbindIAPService();

		if (this.isAdsValid()) {
			this.mAdsMgr.onDestroy();
		}
	}

	/**
	 * The second argument is passed as null. This is reached only from stateGDPRCallBack, once the
	 * age and consent flow is complete.
	 */
	private void initIABService() 
	{
		this.getIABMgr().onInit(this, null);
	}

	private void unbindIAPService() 
	{
		this.getIABMgr().onFinish();
	}

	/**
	 * Saves notification resources and sets the alarm. It returns early unless the age check
	 * passes, notifications are enabled and initActivity has finished.
	 */
	private void InitLocalNotification() 
	{
		if (!Android_Age.isEnoughAge()) {
			return;
		}

		if (!Android_Notification.useNotify()) {
			return;
		}

		if (!IsInitActivity()) {
			return;
		}

		Android_Notification.getNotifyMgr().setNotifyResourceToSave(this);
		Android_Notification.getNotifyMgr().setAlarm(this);
	}

	/**
	 * Cancels every notification this app has posted and resets the notify manager. It runs from
	 * initActivity and onResume, so notifications are cleared whenever the game comes to the
	 * front.
	 */
	void ClearLocalNotification(Context context)
	{
		if (!Android_Notification.useNotify()) {
			return;
		}

		NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancelAll();
		Android_Notification.getNotifyMgr().ResetNotify(context);
		Log.d("LocalNotification_Tag", "Clear all notification");
		return;
	}

	/**
	 * Works at most once, because a manager that already exists returns at once. The provider
	 * class is picked from mUseTypeAdsProvider; with NO_ADS set, the reflective lookup is skipped.
	 * If the lookup or create fails, the error is logged and the base Android_Ads is used. The
	 * layout is passed before init, so layout_wrapper should already be set.
	 */
	private void INTERNAL_initAds() 
	{
		if (this.mAdsMgr != null) {
			return;
		}

		if (!Android_Utils.NO_ADS) {
			try {
				Class providerClass = null;
				if (mUseTypeAdsProvider == MOPUB_ADS_PROVIDER) {
					providerClass = Class.forName("com.calvotor.f2fextension.ads.mopub.Android_Mopub_Ads");
				} else if (mUseTypeAdsProvider == UNITY_ADS_PROVIDER) {
					providerClass = Class.forName("com.calvotor.f2fextension.ads.unity.Android_Unity_Ads");
				} else if (mUseTypeAdsProvider == MAX_ADS_PROVIDER) {
					providerClass = Class.forName("com.calvotor.f2fextension.ads.applovinmax.Android_Max_Ads");
				} else if (mUseTypeAdsProvider == ADMOB_ADS_PROVIDER) {
					providerClass = Class.forName("com.calvotor.f2fextension.ads.admob.Android_AdMob_Ads");
				}
				Method classMethod = null;
				if (providerClass != null) {
					classMethod = providerClass.getMethod("create");
				}
				if (classMethod != null) {
					this.mAdsMgr = (Android_Ads) classMethod.invoke(null);
				}
			} catch (SecurityException exc) {
				Log.e(TAG, "ERROR : getAdsMgr: SecurityException:" + exc.getMessage());
			} catch (ClassNotFoundException exc) {
				Log.e(TAG, "ERROR : getAdsMgr: ClassNotFoundException:" + exc.getMessage());
			} catch (NoSuchMethodException exc) {
				Log.e(TAG, "ERROR : getAdsMgr: NoSuchMethodException:" + exc.getMessage());
			} catch (IllegalAccessException exc) {
				Log.e(TAG, "ERROR : getAdsMgr: IllegalAccessException:" + exc.getMessage());
			} catch (IllegalArgumentException exc) {
				Log.e(TAG, "ERROR : getAdsMgr: IllegalArgumentException:" + exc.getMessage());
			} catch (InvocationTargetException exc) {
				Log.e(TAG, "ERROR : getAdsMgr: InvocationTargetException:" + exc.getMessage());
			}
		}

		// This fallback means isAdsValid returns true after this method whatever the provider
		// outcome.
		if (this.mAdsMgr == null) {
			this.mAdsMgr = new Android_Ads();
		}

		if (this.mAdsMgr != null) {
			this.mAdsMgr.setLayout(layout_wrapper);
			this.mAdsMgr.init();
		}
	}

	protected void initAdsMgr()
	{
		INTERNAL_initAds();
	}

	/**
	 * The native-ad hooks and layout getters below are empty defaults here; they return empty
	 * strings, 0 or -1.
	 */
	public void cacheNativeAds(int type)
	{
	}

	public void showNativeAds(int type)
	{
	}

	public String GetAdsID(ADS_ID idType)
	{
		return "";
	}

	public int GetBannerLayout(int bannerView)
	{
		return 0;
	}

	public int GetNativeAdsLayout(int type)
	{
		return 0;
	}

	public void HideNativeAds()
	{
	}

	public int GetOuterViewBannerLayout(int BannerView)
	{
		return 0;
	}

	public void SetFixSizeLayout(ViewGroup v)
	{

	}

	public int getPopJamMainLayout(){
		return -1;
	}

	public int getPopJamButtonLayout(){
		return -1;
	}

	/**
	 * A state of 1 makes the GL view INVISIBLE, which keeps its space in the layout. Any other
	 * value makes it VISIBLE again.
	 */
	public void gridXpromoteState(int state)
	{
		if(state == 1){
			View glview = getGLView();
			if(glview != null && glview.getVisibility() == View.VISIBLE)
				glview.setVisibility(View.INVISIBLE);
		}else{
			View glview = getGLView();
			if(glview != null && glview.getVisibility() != View.VISIBLE)
				glview.setVisibility(View.VISIBLE);
		}
	}

	public void setNotificationParam(String appName,int numberNotify)
	{
		Android_Notification.getNotifyMgr().setAppName(appName);
		Android_Notification.getNotifyMgr().setNumberNotify(numberNotify);
	}

	public void setUseNotification(boolean b)
	{
		Android_Notification.setUseNotify(b);
	}

	/**
	 * Posts a print to the UI thread's handler after the given delay and returns at once; it does
	 * not block the caller.
	 */
	public void delay(final int milliseconds){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						System.out.println("XXX");
					}
				}, milliseconds);

			}
		});
	}

	/**
	 * Called from onDestroy. System.exit ends the whole process right after the cleanup.
	 */
	public void exitGame(){
		HandleBeforeExit();
		delay(50);
		System.exit(0);
	}

	public Android_Ads getAdsMgr()
	{
		return this.mAdsMgr;
	}

	public RelativeLayout getLayoutWrapper()
	{
		return layout_wrapper;
	}

	/**
	 * Made on first call by reflective lookup of the Google billing class. On any failure it falls
	 * back to the base Android_IAB, so it never returns null.
	 */
	public Android_IAB getIABMgr()
	{
		if (this.mIABMgr == null) {
			try {
				Class providerClass = Class.forName("com.calvotor.f2fextension.google.Android_IAB_Google");
				Method classMethod = null;
				if (providerClass != null) {
					classMethod = providerClass.getMethod("create");
				}
				if (classMethod != null) {
					this.mIABMgr = (Android_IAB) classMethod.invoke(null);
				}
			} catch (SecurityException exc) {
				Log.e(TAG, "ERROR : getIABMgr: SecurityException:" + exc.getMessage());
			} catch (ClassNotFoundException exc) {
				Log.e(TAG, "ERROR : getIABMgr: ClassNotFoundException:" + exc.getMessage());
			} catch (NoSuchMethodException exc) {
				Log.e(TAG, "ERROR : getIABMgr: NoSuchMethodException:" + exc.getMessage());
			} catch (IllegalAccessException exc) {
				Log.e(TAG, "ERROR : getIABMgr: IllegalAccessException:" + exc.getMessage());
			} catch (IllegalArgumentException exc) {
				Log.e(TAG, "ERROR : getIABMgr: IllegalArgumentException:" + exc.getMessage());
			} catch (InvocationTargetException exc) {
				Log.e(TAG, "ERROR : getIABMgr: InvocationTargetException:" + exc.getMessage());
			}
			if (this.mIABMgr == null) {
				this.mIABMgr = new Android_IAB();
			}
		}
		return this.mIABMgr;
	}

	/**
	 * USE_AGE_LEGAL picks the type: -1 gives the base class, 0 the gate class and 1 the legal
	 * class. Any other value leaves providerClass null, so it falls back to the base class.
	 * onCreate sets the value to 1 before this can run.
	 */
	public Android_Age getAgeMgr()
	{
		if (mAgeMgr == null) {
			if (Android_Utils.USE_AGE_LEGAL == -1) {
				mAgeMgr = new Android_Age();
			} else {
				try {
					Class providerClass = null;
					if (Android_Utils.USE_AGE_LEGAL == 0) {
						providerClass = Class.forName("com.calvotor.f2fextension.legal.Android_Age_Gate");
					} else if (Android_Utils.USE_AGE_LEGAL == 1) {
						providerClass = Class.forName("com.calvotor.f2fextension.legal.Android_Age_Legal");
					}
					Method classMethod = null;
					if (providerClass != null) {
						classMethod = providerClass.getMethod("create");
					}
					if (classMethod != null) {
						mAgeMgr = (Android_Age) classMethod.invoke(null);
					}
				} catch (SecurityException exc) {
					Log.e(TAG, "ERROR : getAgeMgr: SecurityException:" + exc.getMessage());
				} catch (ClassNotFoundException exc) {
					Log.e(TAG, "ERROR : getAgeMgr: ClassNotFoundException:" + exc.getMessage());
				} catch (NoSuchMethodException exc) {
					Log.e(TAG, "ERROR : getAgeMgr: NoSuchMethodException:" + exc.getMessage());
				} catch (IllegalAccessException exc) {
					Log.e(TAG, "ERROR : getAgeMgr: IllegalAccessException:" + exc.getMessage());
				} catch (IllegalArgumentException exc) {
					Log.e(TAG, "ERROR : getAgeMgr: IllegalArgumentException:" + exc.getMessage());
				} catch (InvocationTargetException exc) {
					Log.e(TAG, "ERROR : getAgeMgr: InvocationTargetException:" + exc.getMessage());
				}
			}
			if (mAgeMgr == null) {
				mAgeMgr = new Android_Age();
			}
		}
		return mAgeMgr;
	}

	/**
	 * Reads the files directory of the activity registered in Android_Utils, not necessarily this
	 * instance.
	 */
	public String getLocalPath()
	{
		return Android_Utils.getActivity().getFilesDir().getPath();
	}

	/**
	 * Made on first call the same way as getIABMgr, with Android_Play as the fallback, so it never
	 * returns null.
	 */
	public Android_Play getGGPlay()
	{
		if (this.mGGPlay == null) {
			try {
				Class providerClass = Class.forName("com.calvotor.f2fextension.google.Android_Play_Google");
				Method classMethod = null;
				if (providerClass != null) {
					classMethod = providerClass.getMethod("create");
				}
				if (classMethod != null) {
					this.mGGPlay = (Android_Play) classMethod.invoke(null);
				}
			} catch (SecurityException exc) {
				Log.e(TAG, "ERROR : getGGPlay: SecurityException:" + exc.getMessage());
			} catch (ClassNotFoundException exc) {
				Log.e(TAG, "ERROR : getGGPlay: ClassNotFoundException:" + exc.getMessage());
			} catch (NoSuchMethodException exc) {
				Log.e(TAG, "ERROR : getGGPlay: NoSuchMethodException:" + exc.getMessage());
			} catch (IllegalAccessException exc) {
				Log.e(TAG, "ERROR : getGGPlay: IllegalAccessException:" + exc.getMessage());
			} catch (IllegalArgumentException exc) {
				Log.e(TAG, "ERROR : getGGPlay: IllegalArgumentException:" + exc.getMessage());
			} catch (InvocationTargetException exc) {
				Log.e(TAG, "ERROR : getGGPlay: InvocationTargetException:" + exc.getMessage());
			}
			if (this.mGGPlay == null) {
				this.mGGPlay = new Android_Play();
			}
		}
		return this.mGGPlay;
	}

	public void onHandleGGPLay(int eState, boolean bSucceed)
	{
		this.getGGPlay().onHandleState(eState, bSucceed);
	}

	/**
	 * Does nothing until onTriggerInAppUpdate has made the update manager.
	 */
	protected void onForceTriggerIAU(int mask) {
		if (mInAppUpdate == null) {
			return;
		}
		mInAppUpdate.onTriggerIAU(mask);
	}

	/**
	 * Only the first call makes the manager, so a later mask is ignored. It needs the layout
	 * wrapper to have been set already.
	 */
	protected void onTriggerInAppUpdate(int mask)
	{
		if (this.mInAppUpdate == null) {
			Log.d("Android_Config", "current version differ with config, start update");
			mInAppUpdate = Android_IAU.create(getLayoutWrapper(), mask);
		}
	}

	/**
	 * A successful sign-in starts the billing connection. Either way, native code is told that
	 * sign-in has ended.
	 */
	public void onGooglePlayConnected(boolean connected)
	{
		if (connected) {
			Log.v(TAG, "onSignInSucceeded");
			this.getIABMgr().connectBillingClient();
		} else {
			Log.v(TAG, "onSignInFailed");
		}
		F2FAndroidJNI.jni_callback_SEGA_State(SEGA_SIGN_IN_END);
	}

	/**
	 * Offers the key to the age manager first, then to the Play manager. It only reaches managers
	 * that already exist and returns true when one of them handled the key.
	 */
	public boolean onHandleBackKey() 
	{
		if (this.mAgeMgr != null && this.mAgeMgr.onBackKey()) {
			return true;
		}
		if (this.mGGPlay != null) {
			return this.mGGPlay.onBackKey();	
		}
		return false;
	}

	/**
	 * Both getters create their manager if needed, so each result reaches Play and billing before
	 * the base class sees it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		this.getGGPlay().onActivityResult(requestCode, resultCode, data);
		this.getIABMgr().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Setting USE_AGE_LEGAL here makes getAgeMgr pick the legal class later. The OBB names are
	 * only stored here; initActivity passes them on to native code.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Android_Utils.USE_AGE_LEGAL = 1;


		if ((this.getIntent().getExtras() != null)) {
			String mainObbName = this.getIntent().getStringExtra("MAIN_OBB_NAME");
			if (mainObbName != null) {
				this.MAIN_OBB_FILE_NAME = mainObbName;
			}

			String pathObbName = this.getIntent().getStringExtra("PATH_OBB_NAME");
			if (pathObbName != null) {
				this.PATH_OBB_FILE_NAME = pathObbName;
			}
		}
	}
	
	/**
	 * Any exception from the network check or session tracking is swallowed, so onStart always
	 * finishes.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		setSystemUiVisibilityImmersive(Android_Utils.getActivity());

		F2FAndroidJNI.setAppState(0);
		try {
			Android_NetworkStatus.getInstance(this).checkThreadNetworkConnection();
			Android_Tracking.trackSessionStart(Android_Utils.getInternetState() != 0);
		} catch (Exception exc) {
		}
	}

	/**
	 * Notification alarms are scheduled each time the activity stops, and native code gets state
	 * 5.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		if (this.isAdsValid()) {
			this.mAdsMgr.onStop(this);
		}
		this.InitLocalNotification();
		F2FAndroidJNI.setAppState(5);
		Android_Tracking.trackSessionEnd();
	}

	/**
	 * Native state 2 is set before super.onResume and 3 after all resume work. The wake lock must
	 * already exist, so initActivity has to run first.
	 */
	@Override
	protected void onResume()
	{
		F2FAndroidJNI.setAppState(2);
		super.onResume();

		wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

		if (this.isAdsValid()) {
			this.mAdsMgr.onResume();
		}

		this.getGGPlay().onResume();

		ClearLocalNotification(this);

		setSystemUiVisibilityImmersive(Android_Utils.getActivity());

		F2FAndroidJNI.setAppState(3);
	}
	
	/**
	 * Native state 4 is set before super.onPause and 1 at the end. The wake lock is released only
	 * if held, which makes a repeated pause harmless.
	 */
	@Override
	protected void onPause()
	{
		F2FAndroidJNI.setAppState(4);
		super.onPause();

		StartAppAd.showAd(this);

		if (this.wakeLock != null && this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}

		if (this.isAdsValid()) {
			this.mAdsMgr.onPause();
		}

		F2FAndroidJNI.setAppState(1);
	}
	
	/**
	 * The billing manager's onFinish runs here and again inside exitGame through unbindIAPService.
	 * exitGame then ends the process.
	 */
	@Override
	protected void onDestroy()
	{
		android.util.Log.d("SSEGA", "onDestroy $$$$");
		super.onDestroy();
		this.getGGPlay().onDestroy();
		this.getIABMgr().onFinish();

		exitGame();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Reads the display cutout only on API 28 and above, and only once the window is attached and
	 * root insets exist.
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Android_Utils.setDisplayCutout(getWindow().getDecorView().getRootWindowInsets().getDisplayCutout());
		}
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode)
	{
		return super.getSharedPreferences(name, mode);
	}

	/**
	 * Place the RelativeLayout as the wrapper layout
	 */
	public void setLayoutWrapper(RelativeLayout Layout) 
	{
		// Setting the same layout again returns early, so setContentView is not repeated.
		if (layout_wrapper == Layout) {
			return;
		}
		layout_wrapper = Layout;
		if (Android_Utils.USE_POPUP_WINDOW) 
		{
			ViewGroup.MarginLayoutParams p =  null;
			// On Android 7.0 and 7.1 the wrapper is sized WRAP_CONTENT; on other versions it fills
			// the parent. Both use zero margins.
			if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			p.setMargins(0, 0, 0, 0);
			setContentView(layout_wrapper, p);
		} else {
			setContentView(layout_wrapper);
		}
		if (this.isAdsValid()) {
			this.mAdsMgr.setLayout(layout_wrapper);
		}
		// This creates the age manager if needed and gives it the new layout.
		this.getAgeMgr().setLayout(this.layout_wrapper);
	}

	/**
	 * Registers the activity, builds the layout, makes the managers and hands context, asset path,
	 * ads provider and OBB names to native code. isInitActivity is set only at the very end.
	 */
	public void initActivity() 
	{
		Android_Utils.setActivity(this);
		
		// Build.VERSION.SDK is parsed as a number. On API 20 and below it installs the Play
		// security provider and sets up a TLSv1.2 context; failures are only printed.
		if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.KITKAT_WATCH) {
			// Make sure that google play service has the latest security provider
			try {
				ProviderInstaller.installIfNeeded(getApplicationContext());

				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(null, null, null);
				sslContext.createSSLEngine();
			} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException exc) {
				exc.printStackTrace();
			}
		}

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

		/* Check Internet connectivity */
		Android_NetworkStatus.getInstance(this);
		// this will initiate UserValue
		UserValue.context = this;
		// set layout
		ViewGroup parentView = (ViewGroup) findViewById(android.R.id.content);
		LayoutInflater inflater = getLayoutInflater();

		// The layout is inflated against the content view for its layout params but not attached;
		// setLayoutWrapper attaches it.
		setLayoutWrapper((RelativeLayout)inflater.inflate(R.layout.main_layout, parentView, false));

		this.ClearLocalNotification(this);
		this.getIABMgr();
		this.getAgeMgr(); //must after set layout
		this.getGGPlay();
		if (!Android_Utils.NO_TRACKING) {
			Android_Tracking.onCreate(this, getApplication());
		}
		// The Java object is registered before the native context is set.
		F2FAndroidJNI.SetJavaObj(this);
		// A delay of zero or less sets up native code at once. Otherwise it is posted on this
		// thread's handler: for example, 500 runs it half a second later, and launch time is
		// tracked at that moment.
		if (Android_Utils.DELAY_TIME_LOAD_NATIVE_LIB <= 0) {
			F2FAndroidJNI.nativeSetContext(this, getAssets());
			F2FAndroidJNI.nativeSetApkPath(getAssetsPath());
			Android_Tracking.trackAppLaunchTime(System.currentTimeMillis());
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					F2FAndroidJNI.nativeSetContext(Android_F2F.this, getAssets());
					F2FAndroidJNI.nativeSetApkPath(getAssetsPath());
					Android_Tracking.trackAppLaunchTime(System.currentTimeMillis());
				}
			}, Android_Utils.DELAY_TIME_LOAD_NATIVE_LIB);
		}

		/*********
		 * INIT STATE FOR JNI
		 *********/
		this.mUseTypeAdsProvider = MAX_ADS_PROVIDER;

		// Native code receives the provider flag set just above, MAX_ADS_PROVIDER with the value
		// 4.
		F2FAndroidJNI.addTypeAdsProvider(this.mUseTypeAdsProvider);
		Android_NetworkStatus.activateTimer();
		Android_Utils.handleGetScreenSize();
		if (!Android_Utils.NO_TRACKING) {
			Android_Tracking.trackAppLaunch();
		}

		// Slot 0 carries the main OBB name and slot 1 the path name.
		if (this.MAIN_OBB_FILE_NAME.isEmpty() == false) {
			F2FAndroidJNI.setObbFileName(MAIN_OBB_FILE_NAME, 0);
		}

		if (this.PATH_OBB_FILE_NAME.isEmpty() == false) {
			F2FAndroidJNI.setObbFileName(PATH_OBB_FILE_NAME, 1);
		}
		Android_Utils.getUserAdsID();
		// Set last, so any InitLocalNotification call before this point does nothing.
		isInitActivity = true;
	}

	/**
	 * Returns an error when Google services are switched off, or a null-pointer result if
	 * getGGPlay has not yet made the manager. It never creates the manager itself.
	 */
	protected RESULT validGGPlay()
	{
		if (Android_Utils.NO_GG_SERVICE) {
			return RESULT.S_ERROR;
		}
		if (mGGPlay == null) {
			return RESULT.S_NULL_POINTER;
		}
		return RESULT.S_OK;
	}

	public boolean isSignedIn()
	{
		return this.getGGPlay().isSignedIn();
	}

	public boolean isAdsValid()
	{
		return (this.mAdsMgr != null);
	}

	public GLSurfaceView getGLView() 
	{
        return this.glView;
    }

	/**
	 * A view can have only one parent, so the GL view is detached before being added.
	 * layout_wrapper must already be set.
	 */
	public void setGlView(GLSurfaceView view)
	{
        this.glView = view;
        // detach from the current parent before adding to the wrapper
        if (this.glView.getParent() != null) {
    		((ViewGroup) this.glView.getParent()).removeView(this.glView);
		}
        this.glView.setId(GL_VIEW_ID);
        this.layout_wrapper.addView(this.glView);
		Android_Utils.setActivity(this);
	}
	
	/**
	 * Does nothing below API 19. Otherwise it sets sticky immersive full-screen flags and adds a
	 * listener that sets them again whenever the system clears the full-screen flag.
	 */
	public void setSystemUiVisibilityImmersive(Activity activity)
	{
		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT) {
			return;
		}

		activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		// Read after the first set, so these flags also include everything set a moment before.
		final int flags = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		final View decorView = activity.getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					decorView.setSystemUiVisibility(flags);
				}
			}
		});
	}

	/**
	 * Looks up where the named asset sits inside the APK file and passes the APK path, offset and
	 * length to native code. If openFd fails, for example on a compressed asset, offset and length
	 * stay 0.
	 */
	public void readDataInAssert(final String nameData)
	{
		final Activity activity = Android_Utils.getActivity();
		final PackageManager packageMan = activity.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageMan.getApplicationInfo(activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		long startOffset = 0;
		long declaredLength = 0;

		try {
        	AssetFileDescriptor fileDescriptor = activity.getAssets().openFd(nameData);
			startOffset = fileDescriptor.getStartOffset();
			declaredLength = fileDescriptor.getLength();
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		F2FAndroidJNI.readDataAssert(applicationInfo.sourceDir, nameData, startOffset, declaredLength);
	}

	/**
	 * Can run many times; each call whose state completes the flow starts billing and launch
	 * tracking again.
	 */
	public void stateGDPRCallBack(int state,int status)
	{
		// Billing, tracking, and Play when USE_NEW_GG_PLAY_API is set, start only after the age and
		// consent flow reports completion.
		if (this.getAgeMgr().isCompleteALlState(state, status)){
			this.initIABService();
			Android_Tracking.trackAppLaunch();
			if (Android_F2F.USE_NEW_GG_PLAY_API) {
				this.getGGPlay().onInit();
			}
		}
	}

	/**
	 * On first call it looks for a file named main.*.obb in the app's OBB folder on external
	 * storage. It uses the first name the listing returns, and File.list gives no order. If
	 * nothing matches, the APK sourceDir is used. The result is cached afterwards.
	 */
	public String getAssetsPath()
	{
		if (sAssetsPath.equals("")) {
			ApplicationInfo appInfo = this.getApplicationInfo();
			String packageName = appInfo.packageName;
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + packageName;
			File dir = new File(filePath);
			String[] files = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("main.")  && name.endsWith(".obb");
				}
			});
			String path = "";
			if (files != null && files.length > 0) {
				path = filePath + "/" + files[0];
			}

			File checkExFile = new File(path);
			if (checkExFile.exists()) {
				sAssetsPath = path;
			} else {
				sAssetsPath = appInfo.sourceDir;
			}
		}

		return sAssetsPath;
	}

	/**
	 * Returns the APK path of the activity registered in Android_Utils. It throws a
	 * RuntimeException if the package manager cannot find that package.
	 */
	public String getAssertPath()
	{
		final Activity activity = Android_Utils.getActivity();
		final PackageManager packageMan = activity.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageMan.getApplicationInfo(activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		if (applicationInfo == null) {
			return "";
		} else {
			return applicationInfo.sourceDir;
		}
	}
}
