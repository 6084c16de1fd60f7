/*
 * Base in-app billing manager for the activity. It holds product-type, user-state and
 * purchase-state codes, billing hooks that do nothing, and static helpers that reach the current
 * manager through the activity's getIABMgr. The static helpers cast Android_Utils.getActivity() to
 * Android_F2F, so they need that activity type. Ad-removal checks combine the Android_Utils.NO_ADS
 * switch with getStatePremiumIAP. The store-opening methods try a market: URI first, then fall
 * back to a web URL and finally a toast, because startActivity throws ActivityNotFoundException
 * when no app handles the intent.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class Android_IAB {
	private static String TAG = "Android_IAB";
	private static String LOG = "Android_IAB";
	/**
	 * Logs at verbose level under TAG only when IAB_LOG_DEBUG is set; that flag is a constant
	 * true, so every call logs.
	 */
	public static void LOGDEBUG(String str) { if(IAB_LOG_DEBUG) Log.v(TAG, str); }
	////////////////////////////
	public static final boolean IAB_LOG_DEBUG = true;

	public static final int IAP_CONSUMABLE_ITEM	= 0;
	public static final int IAP_DURABLE_ITEM	= 1;
	public static final int IAP_REMOVEADS_ITEM	= 2;
	public static final int IAP_SUBSCRIPTION_ITEM	= 3;

	public static final int STATE_FREE_ADS_USER	= -1;
	public static final int STATE_PREMIUM_USER	= 0;
	public static final int STATE_SUBSCRIPTON_USER	= 1;

	protected static boolean SUPPORT_GOOGLE_PLAY_PASS = false;
	/**
	 * Inner, non-static class, so each instance needs an enclosing Android_IAB; numberPrice is the
	 * field getNumberIAP returns.
	 */
	public class Android_IAB_Item {
		public int type = IAP_CONSUMABLE_ITEM;
		public String productID = "";
		public String stringPrice = "";
		public String numberPrice = "";

		public Android_IAB_Item() {}
		public Android_IAB_Item( String id, int t) {
			productID = id;
			type = t;
		}
		/**
		 * Always reports false here.
		 */
		public boolean isValid() {
			return false;
		}
	};
	/////////
	public static int IAP_STATE_NOT_CALL = -1;

	////base state
	public static int IAP_STATE_FAILED 	= 1;	/// on error coming request.
	public static int IAP_STATE_CANCEL 	= 2;	/// on canceled by user.
	/**
	 * It has no initializer, so Java gives it the default value 0.
	 */
	public static int IAP_STATE_SUCCEED;	/// on succeed

	////for restore only
	public static int IAP_STATE_RESTORED 	= 5;	/// on done restore state
	public static int IAP_STATE_NOTHING_RESTORE 	= 6;	/// on done restore state

	////// MAKING PURCHASE
	public static int IAP_STATE_START_MAKING_PURCHASE = 4;
	public static int IAP_STATE_START_RESTORING = 3;

	public static int IAP_STATE_CHECKING_RECEIPT = 9;
	public static int IAP_STATE_RESTORE_FROM_RECEIPT_FAIL = 8;
	public static int IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED = 10;

	public static int IAP_STATE_GET_PRODUCT_FAIL = 7;
	public static int IAP_STATE_GET_PRODUCT_SUCCEED = 11;

	//// ADS REMOVE NOT MORE
	public static int IAP_STATE_ADS_RESUME_FREE	= 12;
	public static int IAP_STATE_ADS_RESUME_PRE  = 13;
	public static int IAP_STATE_ADS_HAVE_ITEM_REVOKE = 14;

	//////////////////////////////////////
	protected static String currencyIAP = "";

	/**
	 * These base billing hooks do nothing and report false or null. Without an override,
	 * getNumberIAP returns "" and isProductAvailable returns false.
	 */
	public void onInit(Activity context, Android_IABListener listener) {}
	public void purchaseProducts(String productId) {}
	public void restorePurchase(String clickedProductID,boolean withFalseForBothTrue,boolean no_auto_select) {}
	public void queryItemAndRestore() {}
	public boolean addListItemIAP(String id, int type) { return false; }
	protected void connectBillingClient() {}
	protected boolean isProductAvailable() { return false; }
	protected Android_IAB_Item getItemBySKU(String sku) { return null; }	///return item of skuID
	/////////////////////////////////

	protected static String getCurrencyIAP()
	{
		return  currencyIAP;
	}

	/**
	 * Finds the numeric price for a SKU through the activity's manager. It returns the empty
	 * string when the manager or the item is null, so callers can't tell a missing item from an
	 * unpriced one.
	 */
	protected static String getNumberIAP(String sku)
	{
		String number = "";

		Activity mActivity = Android_Utils.getActivity();
		Android_F2F f2f =  (Android_F2F)(mActivity);
		Android_IAB iab = f2f.getIABMgr();
		if (iab !=null)
		{
			Android_IAB_Item item =  iab.getItemBySKU(sku);
			if (item !=null)
			{
				number = item.numberPrice;
			}
		}
		return number;

	}

	/**
	 * The base version reports every user as premium (0), so isUserRemoveAds yields true unless a
	 * subclass returns -1.
	 */
	public int getStatePremiumIAP() { return STATE_PREMIUM_USER; }
	public String getPriceStringIAP(String productID) { return ""; }
///////////////////////////////////////////////////////////////////////////

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onFinish() {}

	/**
	 * Opens the store page of the fixed package id written below, not of this app; openStore
	 * handles this app.
	 */
	public void openPremiumStore() {
		Android_Utils.getActivity().getPackageName();
		try {
			// The market: scheme needs an installed store app. If none handles it,
			// ActivityNotFoundException sends control to the web URL, and if that also fails a
			// toast is shown.
			safedk_Activity_startActivity(Android_Utils.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calvotor.sonic2")));
		} catch (ActivityNotFoundException anfe) {
			try {
				safedk_Activity_startActivity(Android_Utils.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calvotor.sonic2")));
			} catch (ActivityNotFoundException anfe_) {
				Android_Utils.onShowToast("Have error when open url https://play.google.com/store/apps/details?id=com.calvotor.sonic2");
			}
		}
	}

	public void openPremiumStore(final String packageName) {
		try {
			safedk_Activity_startActivity(Android_Utils.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			try {
				safedk_Activity_startActivity(Android_Utils.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe_) {
				Android_Utils.onShowToast("Have error when open url https://play.google.com/store/apps/details?id=" + packageName);
			}
		}
	}

	/**
	 * Same fallback chain as openPremiumStore, using this app's own package name; the update
	 * button of the in-app update prompt calls this.
	 */
	public void openStore() {
		String packa = Android_Utils.getActivity().getPackageName();
		try {
			safedk_Activity_startActivity(Android_Utils.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packa)));
		} catch (ActivityNotFoundException anfe) {
			try {
				safedk_Activity_startActivity(Android_Utils.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packa)));
			} catch (ActivityNotFoundException anfe_) {
				Android_Utils.onShowToast("Have error when open url https://play.google.com/store/apps/details?id=" + packa);
			}
		}
	}

	/**
	 * NO_ADS takes priority over the manager. Otherwise only STATE_FREE_ADS_USER (-1) means ads
	 * are shown, so premium (0) and subscription (1) both return true.
	 */
	public static boolean isUserRemoveAds()
	{
		if (Android_Utils.NO_ADS)
			return true;
		if(((Android_F2F)Android_Utils.getActivity()).getIABMgr().getStatePremiumIAP()==Android_IAB.STATE_FREE_ADS_USER)
			return false;
		return true;
	}

	/**
	 * Same rule as isUserRemoveAds, but it returns the state code itself, forcing
	 * STATE_PREMIUM_USER when NO_ADS is set.
	 */
	public static int stateUserRemoveAds()
	{
		if (Android_Utils.NO_ADS)
			return Android_IAB.STATE_PREMIUM_USER;
		return ((Android_F2F)Android_Utils.getActivity()).getIABMgr().getStatePremiumIAP();
	}

	/**
	 * Forwards to the current manager's connectBillingClient; the cast requires the current
	 * activity to be an Android_F2F.
	 */
	public static void onConnectBillingClient()
	{
		((Android_F2F)Android_Utils.getActivity()).getIABMgr().connectBillingClient();
	}

	/**
	 * One-way switch: it sets the Java flag and tells native code. Nothing in this class clears
	 * it.
	 */
	public static void setSupportGooglePlayPass()
	{
		SUPPORT_GOOGLE_PLAY_PASS = true;
		F2FAndroidJNI.setSupportPlayPass();
	}

	public static boolean isSupportGooglePlayPass()
	{
		return SUPPORT_GOOGLE_PLAY_PASS;
	}

	/**
	 * A null intent is ignored. ActivityNotFoundException from startActivity is not caught here,
	 * which lets the store methods try their fallback URL.
	 */
	public static void safedk_Activity_startActivity(Activity safedk_this, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		safedk_this.startActivity(intent);
	}
}
