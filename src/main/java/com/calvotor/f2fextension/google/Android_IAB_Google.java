/*
 * Connects a native game layer to Google Play Billing. It keeps two maps of items: premium items
 * (type 2 remove-ads, type 3 subscription) and ordinary in-app items. It fills them with
 * SkuDetails prices, launches purchases and restores owned purchases. onInit builds the
 * BillingClient with a PurchasesUpdatedListener and calls connectBillingClient; after setup
 * succeeds, queryInventoryAsync fetches details (subscriptions first, then in-app), and its
 * listener leads to restorePurchase and then queryPurchaseInternal. Results reach native code
 * through F2FAndroidJNI.jni_callbackIAP with IAP_STATE_* codes, and premium ownership always
 * passes through saveUserPremimStatePurchase, which keeps it in mStateUserPurchaseIABProduct and
 * the NO_AD_SAVE value; boolean flags stop each asynchronous step from being started twice.
 */
package com.calvotor.f2fextension.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_IABListener;
import com.calvotor.f2fextension.Android_NetworkStatus;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The premium state used throughout is -1 for no premium purchase, 0 for the remove-ads item and 1
 * for the subscription item, matching what containTheSKUPremium returns.
 */
public class Android_IAB_Google extends Android_IAB
{
	/**
	 * Registers a product id before details are fetched: types 2 and 3 go to the premium map,
	 * every other type to the ordinary map, so createSKUList and getItemBySKU can find them later.
	 * Returns false when the id is already in the target map, leaving the existing item and any
	 * SkuDetails it holds unchanged; for example, calling it twice with ("sub", 3) returns true,
	 * then false.
	 */
	@Override
	public boolean addListItemIAP(String id, int type)
	{
		// Both maps are created lazily because this may run before onInit.
		if(mListIAPItems == null)
		{
			mListIAPItems = new HashMap<String, Android_IAB.Android_IAB_Item>();
		}
		
		if(mListPremiumItems == null)
		{
			mListPremiumItems = new HashMap<String, Android_IAB.Android_IAB_Item>();
		}
		
		// types 2 (remove ads) and 3 (subscription) are premium items
		if(type == 2 || type == 3)
		{
			if(mListPremiumItems.containsKey(id))
			{
				return false;
			}
			
			mListPremiumItems.put(id, new Android_IAB_Google_Item(id, type));
		}
		else
		{
			if(mListIAPItems.containsKey(id))
			{
				return false;
			}
			
			mListIAPItems.put(id, new Android_IAB_Google_Item(id, type));
		}
		
		return true;
	}
	
	/**
	 * Needs mBillingClientService from onInit, or it only logs. A setup is started only when none
	 * is running and none has completed; when setup is already complete, the call instead
	 * refreshes items and restores purchases through queryItemAndRestore. When a setup is still
	 * running, it does nothing.
	 */
	@Override
	protected void connectBillingClient()
	{
		if(mBillingClientService == null)
		{
			Log.e(TAG, "Android_IAB.connectBillingClient failed , reasone : mBillingClientService = null");
			
			return;
		}
		
		// An internet state of 0 returns before anything is started, so the connection is only
		// tried again on a later call.
		int stateInternet = Android_Utils.getInternetState();
		
		if (0 == stateInternet)
		{
			return;
		}
		
		if( !mIsOnSettingUpBillingService &&  !mIsInitIAPServiceComplete)
		{
			// Set before startConnection so a second call made while the asynchronous setup runs
			// cannot start another connection; every branch of the listener below clears it again.
			mIsOnSettingUpBillingService = true;	
			mBillingClientService.startConnection(new BillingClientStateListener() 
			{
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) 
				{
					LOGDEBUG("onBillingSetupFinished : billingResult.getResponseCode : "+billingResult.getResponseCode());
					
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
					{	
						mIsOnSettingUpBillingService = false;
						mIsInitIAPServiceComplete = true;
						
						// Without fetched details, the details must be queried first and the
						// restore happens in that query's listener; with details already present,
						// each premium item is restored directly.
						if(!mIsProductIABAvailable)
						{
							LOGDEBUG("onBillingSetupFinished : queryItemAndRestore");
							
							queryItemAndRestore();
						}
						else
						{
							// Ensures the premium map exists and holds the configured ids before
							// it is iterated.
							checkCreatePremiumItems();
									
							for (Map.Entry<String, Android_IAB.Android_IAB_Item> entry : 
																	mListPremiumItems.entrySet())
							{
								Android_IAB.Android_IAB_Item item = entry.getValue();	
								restorePurchase(item.productID, true,false);
							}
						}
					} 
					else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
					{
						mIsOnSettingUpBillingService = false;
						mIsInitIAPServiceComplete = false;
						mIsProductIABAvailable = false;
						
						// IAP_STATE_NOT_CALL keeps saveUserPremimStatePurchase from calling native
						// code but still records state -1 for the user.
						saveUserPremimStatePurchase("", -1, IAP_STATE_NOT_CALL, false);
					}
					else
					{
						mIsOnSettingUpBillingService = false;
						mIsInitIAPServiceComplete = false;
						
						saveUserPremimStatePurchase("", -1, IAP_STATE_NOT_CALL,false);
					}
				}

				// Clearing both flags lets the next connectBillingClient call start a fresh
				// connection instead of taking the refresh branch.
				@Override
				public void onBillingServiceDisconnected() 
				{
					LOGDEBUG("onBillingServiceDisconnected ");
					
					mIsOnSettingUpBillingService = false;
					mIsInitIAPServiceComplete = false;
					
					saveUserPremimStatePurchase("", -1, IAP_STATE_NOT_CALL, false);
				}
			});	
		}
		else
		{
			if(mIsInitIAPServiceComplete)
			{
				queryItemAndRestore();
			}
		}
	}
	
	/**
	 * Fills the premium map from the two configured ids only when the map is empty, so any premium
	 * item added through addListItemIAP prevents these defaults. An empty configured id is
	 * skipped; for example, with only a remove-ads id configured, the map holds one type 2 item.
	 */
	private void checkCreatePremiumItems()
	{
		if(mListPremiumItems == null)
		{
			mListPremiumItems = new HashMap<String, Android_IAB.Android_IAB_Item>();
		}
		
		if(mListPremiumItems.isEmpty())
		{
			String idNoAds = Android_Utils.ADS_ID(ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER);
			if(!idNoAds.isEmpty())
			{
				mListPremiumItems.put(idNoAds, 
						new Android_IAB_Google_Item(idNoAds, 2));
			}
			
			String idSubcrible = Android_Utils.ADS_ID(ADS_ID.ID_IAP_SUBSCRIPTION_ID);
			if(!idSubcrible.isEmpty())
			{
				mListPremiumItems.put(idSubcrible, 
						new Android_IAB_Google_Item(idSubcrible, 3));
			}
		}
	}
	
	// returns 0 for the remove-ads item, 1 for the subscription item, -1 if not premium
	private int containTheSKUPremium(String sku)
	{
		// Building the map first guarantees it is non-null for the lookup. Since only types 2 and
		// 3 are stored here, type 2 gives 0 and type 3 gives 1.
		checkCreatePremiumItems();
		
		if(mListPremiumItems.containsKey(sku))
		{
			Android_IAB.Android_IAB_Item item = mListPremiumItems.get(sku);
			if(item.type == 2)
				return 0;
			else
				return 1;
		}	
		return -1;
	}
	
	/**
	 * True when the NO_ADS flag is set; otherwise it asks the activity's IAB manager, so any
	 * premium state other than -1 counts, for example 1 for an active subscription. The current
	 * activity must be an Android_F2F, or the cast throws.
	 */
	public static boolean	isUserRemoveAds()
	{	
		if (Android_Utils.NO_ADS)
		{
			return true;
		}
								
		Android_F2F android = (Android_F2F) Android_Utils.getActivity();
		
		return (android.getIABMgr().getStatePremiumIAP() == -1 ? false : true);
	}
	
	/**
	 * With the NO_ADS flag set it reports 0, the same value as an owned remove-ads item; otherwise
	 * it returns the manager's premium state.
	 */
	public static int	stateUserRemoveAds()
	{
		if (Android_Utils.NO_ADS)
		{
			return 0;
		}
		
		Android_F2F android = (Android_F2F) Android_Utils.getActivity();
		
		return android.getIABMgr().getStatePremiumIAP();
	}
				
	/**
	 * Factory used in place of the constructor.
	 */
	public static Android_IAB	create()
	{
		return new Android_IAB_Google();
	}
	
	/**
	 * Returns the stringPrice that setDetailIAPItem built, for example "1.99 USD", or an empty
	 * string when the id is not registered.
	 */
	@Override
	public String 		getPriceStringIAP(String productID)
	{
		Android_IAB.Android_IAB_Item item = getItemBySKU(productID);
		
		if(item != null)
		{
			return item.stringPrice;
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Starts from the stored NO_AD_SAVE value (default -1) and replaces it with the in-memory
	 * state only when that is not -1. Without Play Pass support, it does so only while a network
	 * connection exists. For example, stored 0, in memory 1 and offline gives 0 without Play Pass
	 * but 1 with it.
	 */
	@Override
	public int getStatePremiumIAP()
	{
		try
		{
			int previousState = UserValue.getValueDataInt(F2FAndroidJNI.NO_AD_SAVE ,-1 );
			
			if(SUPPORT_GOOGLE_PLAY_PASS == true)
			{
				if(mStateUserPurchaseIABProduct != -1)
				{
					previousState = mStateUserPurchaseIABProduct;
				}
				
				return previousState;
			}
			else
			{	
				if(Android_NetworkStatus.haveNetworkConnection())
				{
					if(mStateUserPurchaseIABProduct != -1)
					{
						previousState = mStateUserPurchaseIABProduct;
					}
				}
				
				return previousState;	
			}	
		}
		catch(ClassCastException e)
		{
			// When NO_AD_SAVE cannot be read as an int, it is read as a boolean instead: true maps
			// to 0 (remove ads) and false to -1.
			boolean oldData = UserValue.getValueDataBool(F2FAndroidJNI.NO_AD_SAVE , false);	
			return (oldData ? 0 : -1);
		}
	};
	
	////////////////////////////////////
	///	DEFINITIONS
	////////////////////////////////////	
	
	//////////////////////////////////
	static 		public int 					IAP_STATE_SUCCEED = 					0;
	/**
	 * Each code is one more than the previous one, so SUCCEED is 0, FAILED 1, CANCEL 2, and so on
	 * up to ADS_HAVE_ITEM_REVOKE at 14. These numbers are what native code receives, so inserting
	 * a code shifts every later value.
	 */
	static 		public int 					IAP_STATE_FAILED = 						IAP_STATE_SUCCEED + 1;
	static 		public int 					IAP_STATE_CANCEL = 						IAP_STATE_FAILED + 1;
	static		public int 					IAP_STATE_START_RESTORING = 			IAP_STATE_CANCEL + 1;
	static  	public int 					IAP_STATE_START_MAKING_PURCHASE = 		IAP_STATE_START_RESTORING + 1;
	static  	public int 					IAP_STATE_RESTORED = 					IAP_STATE_START_MAKING_PURCHASE + 1;
	static  	public int 					IAP_STATE_NOTHING_RESTORE = 			IAP_STATE_RESTORED + 1;
	static  	public int 					IAP_STATE_GET_PRODUCT_FAIL = 	 		IAP_STATE_NOTHING_RESTORE + 1;
	static  	public int 					IAP_STATE_RESTORE_FROM_RECEIPT_FAIL = 	IAP_STATE_GET_PRODUCT_FAIL + 1;
	static  	public int 					IAP_STATE_CHECKING_RECEIPT = 	 		IAP_STATE_RESTORE_FROM_RECEIPT_FAIL + 1;
	static  	public int 					IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED = IAP_STATE_CHECKING_RECEIPT + 1;
	static  	public int 					IAP_STATE_GET_PRODUCT_SUCCEED = 	 	IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED + 1;
	static		public int 					IAP_STATE_ADS_RESUME_FREE = 			IAP_STATE_GET_PRODUCT_SUCCEED + 1;
	static		public int 					IAP_STATE_ADS_RESUME_PRE = 				IAP_STATE_ADS_RESUME_FREE + 1;
	static		public int 					IAP_STATE_ADS_HAVE_ITEM_REVOKE =		IAP_STATE_ADS_RESUME_PRE + 1;
	/**
	 * Sits outside the chain; saveUserPremimStatePurchase treats it as "update the state without
	 * calling native code".
	 */
	static		public int 					IAP_STATE_NOT_CALL = 					-1;
	
	private	static String		TAG = "Android_IAB";
	private static String 		LOG = "Android_IAB";
	public static final boolean IAB_LOG_DEBUG = true;
	
	/**
	 * Built once in onInit; ended and set to null in onFinish.
	 */
	private BillingClient		 	mBillingClientService;
	
	private GoogleSignInClient		mGoogleSignInClient;

	/**
	 * True only after a setup reported OK; queryInventoryAsync refuses to run without it.
	 */
	private boolean					mIsInitIAPServiceComplete = false;

	private boolean					mIsOnSettingUpBillingService = false;
	
	/**
	 * Set when the in-app details query returns a non-empty list. After that, queryInventoryAsync
	 * replays cached items instead of querying again, and purchases are allowed.
	 */
	private boolean 				mIsProductIABAvailable = false;
	/**
	 * Guards the detail fetch; set when the background fetch starts and cleared when the in-app
	 * response arrives.
	 */
	private boolean					mIsOnGettingProductIAB = false;
	
	/**
	 * Holds -1, 0 or 1 as described for the class; only saveUserPremimStatePurchase writes it.
	 */
	private	int						mStateUserPurchaseIABProduct = -1;

	private Android_IABListener 	mIabListener;
	/**
	 * Blocks a second purchase while the billing UI is open; finishPurchasingProcess clears it.
	 */
	private boolean 				mIsOnPurchasingProduct = false;
	/**
	 * Blocks overlapping purchase-history queries; cleared at the end of the history response.
	 */
	private boolean 				mIsOnQueryMostRecentProduct = false;
	
	
	/**
	 * When one is supplied to queryMostRecentPurchase, it receives the raw history result and the
	 * built-in premium handling is skipped.
	 */
	public interface queryPurchaseHistoryListener
	{
		void onResult(BillingResult result, List<PurchaseHistoryRecord> purchasesList);
	}
	
	private queryPurchaseHistoryListener mQueryPurchaseHistoryListener = null;
	
	
	public interface queryInventoryFinishedListener
	{
		void onQueryInventoryFinished(String sku, boolean result, boolean silent);
	}
	
	/**
	 * A single slot: each accepted queryInventoryAsync call overwrites it, so only the latest
	 * caller's listener receives per-sku results.
	 */
	private queryInventoryFinishedListener mQueryItemFinishListener = null;
	
	/**
	 * Becomes true the first time state 1 is saved under Play Pass and never returns to false;
	 * afterwards any non -1 state is stored as 1.
	 */
	private boolean 				mHavePlayPassPurchase = false;
	/**
	 * The sku of the purchase in progress, or empty. onPurchasesUpdated reads it to report
	 * failures because the failure results carry no purchase.
	 */
	private String 					mSKUInPurchaseProcess = "";
	/**
	 * Keyed by product id; each value's productID equals its key.
	 */
	private HashMap<String, Android_IAB.Android_IAB_Item> mListPremiumItems = null;
	private HashMap<String, Android_IAB.Android_IAB_Item> mListIAPItems = null;
	/**
	 * Selectors passed to queryPurchaseInternal and createSKUList, mapped to the SkuType.INAPP and
	 * SkuType.SUBS queries.
	 */
	private static final int ITEM_INAPP = 0;
	private static final int ITEM_SUBS = 1;
	
	/**
	 * queryItemAndRestore reads 1 as a request to open the premium store after the next restore
	 * finds nothing, then resets it to -1 so the request is used only once.
	 */
	private static int isOpenStore = -1;
	
	////////////////////////////////////
	///	CLASS DEFINITION
	////////////////////////////////////
	public class Android_IAB_Google_Item extends Android_IAB_Item
	{
		/**
		 * Stores only the id and type; price and SkuDetails are filled in later by
		 * setDetailIAPItem.
		 */
		public Android_IAB_Google_Item(String id, int t)
		{
			super();
			
			productID = id;
			type = t;
		}
		
		/**
		 * Valid only after setDetailIAPItem has stored the SkuDetails, which launchBillingFlow
		 * needs, so purchaseProductInternal rejects items that are not yet valid.
		 */
		@Override 
		public boolean   isValid()
		{
			if(skuDetails == null)
			{
				return false;
			}
			
			return true;
		}
	    
		protected SkuDetails skuDetails = null;
	};
	
	
	/**
	 * Does nothing when the NO_GG_SERVICE flag is set. Request code 9002 with resultCode 0 or -1
	 * (Activity.RESULT_CANCELED or RESULT_OK) re-runs queryItemAndRestore, so ownership is
	 * re-checked after that activity returns; other result codes are only logged.
	 */
	@Override
	public void     onActivityResult(int requestCode, int resultCode, Intent data)  
	{
		if(Android_Utils.NO_GG_SERVICE)
		{
			return;
		}
		
		if (requestCode == 9002) 
		{
			if(resultCode == 0 || resultCode == -1)
			{
				queryItemAndRestore();
			}
			
			Log.d("IABManager", "IAB Callback after buy product result code "+ resultCode+" BUILDDEBUG = FALSE");
		}
	}
	
	/**
	 * Ends the connection only when setup has completed; a client whose setup is still pending is
	 * kept. The flag is reset, so a later onInit builds and connects a new client.
	 */
	@Override
	public void 	onFinish()
	{
		if (mBillingClientService != null) 
		{					
			if(mIsInitIAPServiceComplete)
			{
				mBillingClientService.endConnection();
				mBillingClientService = null;
				
				mIsInitIAPServiceComplete = false;
			}
		}
	}
	
	/**
	 * Does nothing when the NO_GG_SERVICE flag is set. Otherwise it keeps the listener and builds
	 * the client only once, with pending purchases enabled, so calling onInit again reuses the
	 * same client and just reconnects or refreshes through connectBillingClient.
	 */
	@Override
	public void onInit(final Activity activity, Android_IABListener listener)
	{	
		if(Android_Utils.NO_GG_SERVICE)
		{
			return;
		}
		
		mIabListener = listener;
		
		if(mListIAPItems == null)
		{
			mListIAPItems = new HashMap<String, Android_IAB.Android_IAB_Item>();
		}
				
		if(mBillingClientService == null)
		{
			mBillingClientService = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener()
			{
				@Override
				public void onPurchasesUpdated(BillingResult billingResult,
						List<Purchase> list) 
				{			
					// OK with purchases: each purchase is handled by handlePurchaseInternal, which
					// reports, consumes or acknowledges it.
					if(	billingResult.getResponseCode() 
							== BillingClient.BillingResponseCode.OK) 
					{
						if(list != null && ! list.isEmpty())
						{
							Android_IAB.LOGDEBUG("onPurchasesUpdated : the purchase list is : "+list);
							
							for(Purchase purchase : list)
							{
								if(!handlePurchaseInternal(purchase))
								{
									Android_IAB.LOGDEBUG("have ERROR : onPurchasesUpdated : the purchase sku is : "+purchase.getSku());
								}
							}
						}
						else
						{
							Android_IAB.LOGDEBUG("ERROR onPurchasesUpdated : the purchase list is zero or null");
							
							// OK with no purchases is treated as a failed purchase of the sku in
							// progress. Premium items go through saveUserPremimStatePurchase,
							// which also sets the premium state to -1 unless the device is
							// offline.
							Android_IAB_Item item = getItemBySKU(mSKUInPurchaseProcess);
							
							if(item != null)
							{
								if(item.type == 2 || item.type == 3)
								{
									saveUserPremimStatePurchase(mSKUInPurchaseProcess, -1, IAP_STATE_FAILED, false);
								}
								else
								{
									F2FAndroidJNI.jni_callbackIAP(mSKUInPurchaseProcess, IAP_STATE_FAILED , false); 
								}
							}
						}			
					}
					else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
					{
						Android_IAB_Item item = getItemBySKU(mSKUInPurchaseProcess);
						
						if(item != null && 
								(item.type == 2 
										|| item.type == 3))
						{
							if(list != null && ! list.isEmpty()) 
							{
								for(Purchase purchase : list)
								{
									String sku = purchase.getSku();
									Android_IAB.LOGDEBUG("onPurchasesUpdated : already own the item : "+sku);
									
									String alreadySKU = sku;
										
									int state = containTheSKUPremium(purchase.getSku());
									
									if(state != -1)
									{			
										if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
										{
											saveUserPremimStatePurchase(alreadySKU, state, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
											
											handleAcknowledgedPurchase(purchase);
										}
										else
										{	
											saveUserPremimStatePurchase(alreadySKU, -1 , IAP_STATE_ADS_HAVE_ITEM_REVOKE , true);
										}
									}
									else
									{
										// A purchase whose sku is not a premium id is reported as
										// a failed purchase.
										saveUserPremimStatePurchase(alreadySKU, -1 , IAP_STATE_FAILED , true); 
									}
								}
							}
							else
							{	
								// Already owned but no purchases returned: the sku in progress is
								// reported as failed.
								saveUserPremimStatePurchase(mSKUInPurchaseProcess, -1 , IAP_STATE_FAILED , true); 
							}
						}
						else
						{
							Log.e(TAG, "ERROR onPurchasesUpdated, the sku : "+mSKUInPurchaseProcess 
								+" have code ITEM_ALREADY_OWNED ???");
						}
					}
					else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
					{
						// Cancellation is reported for the sku in progress without changing the
						// premium state.
						F2FAndroidJNI.jni_callbackIAP(mSKUInPurchaseProcess, IAP_STATE_CANCEL , false); 
					}
					else
					{
						F2FAndroidJNI.jni_callbackIAP(mSKUInPurchaseProcess, IAP_STATE_FAILED , false); 
					}
					
					Android_IAB.LOGDEBUG("onPurchasesUpdated : the billingResult is : "+billingResult.getResponseCode());
					
					// Every result ends here, clearing the sku and the purchasing flag so another
					// purchase can start. For this reason the branches above must read
					// mSKUInPurchaseProcess before this point.
					finishPurchasingProcess(false, "SUCCEED code : "+billingResult.getResponseCode());
				}	
				
			}).build();
		}
				
		connectBillingClient();
	}
	
	/**
	 * Buys through the inventory query: the sku is recorded only when queryInventoryAsync accepted
	 * the request, and the listener buys only the sku that matches it and has valid details. A
	 * refused query (service not ready, or a fetch already running) therefore starts no purchase
	 * and reports nothing.
	 */
	@Override
	public	void		purchaseProducts( String productID) 
	{	
		boolean purchasing = queryInventoryAsync(new queryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(String sku, boolean result,
					boolean silent) 
			{
				if(result && mSKUInPurchaseProcess.equals(sku))
				{
					LOGDEBUG("-----------------------------------");
					LOGDEBUG("BEGIN PURCHASE");
					LOGDEBUG("-----------------------------------");
					
					purchaseProductInternal(sku);
				}
			}	
			
		}	, false);
		
		if(purchasing)
		{
			mSKUInPurchaseProcess = productID;
		}
			
		LOGDEBUG("purchaseProduct with result : "+purchasing);
	}
	
	/**
	 * Acts only while details have not been fetched. The listener then restores each premium sku
	 * that the fetch reports, and ignores ordinary items and the empty sku sent on failure. When
	 * details are already present, nothing happens here.
	 */
	@Override
	public	void 		queryItemAndRestore() 
	{
		if(!mIsProductIABAvailable)
		{
			queryInventoryAsync(new queryInventoryFinishedListener()
			{
				@Override
				public void onQueryInventoryFinished(String sku, boolean result,
						boolean silent) 
				{
					if(!mIsProductIABAvailable
							|| !isPremiumSku(sku))
					{
						LOGDEBUG("ERROR onQueryInventoryFinished result = false");
						
						return;
					}	
					
					// The open-store request is consumed by the first premium sku handled; later
					// skus see -1.
					boolean needOpenStore = false;
					
					if(isOpenStore == 1)
					{
						needOpenStore = true;
					}
					
					isOpenStore = -1;
					
					restorePurchase(sku, true, needOpenStore);
				}	
				
			}, false);
		}
	}
	
	/**
	 * Needs the client from onInit. It sends START_RESTORING first, then picks the purchase query.
	 * A subscription item without Play Pass starts with ITEM_SUBS, and queryPurchaseInternal then
	 * repeats the query with ITEM_INAPP, so both kinds are checked. Under Play Pass, and for every
	 * other item, only ITEM_INAPP is queried.
	 */
	@Override
	public void restorePurchase(String sku, boolean silent, boolean openStore)
	{
		if(mBillingClientService == null)
		{
			LOGDEBUG("ERROR RESTORE PURCHASE : mBillingClientService == null");
			
			return;
		}
		
		LOGDEBUG("-----------------------------------");
		LOGDEBUG("BEGIN RESTORE PURCHASE SKU : "+sku);
		LOGDEBUG("-----------------------------------");
		
		F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_START_RESTORING , true);
					
		Android_IAB_Item itemIn = getItemBySKU(sku);
		
		// The sku must be registered in one of the maps, because getItemBySKU returns null for an
		// unknown sku.
		if (itemIn.type == 3)
		{
			if(SUPPORT_GOOGLE_PLAY_PASS)
			{	
				queryPurchaseInternal(sku, 0, silent, openStore);
			}
			else
			{
				queryPurchaseInternal(sku, 1, silent, openStore);
			}
		}
		else
		{		
			queryPurchaseInternal(sku, 0, silent, openStore);
		}
	}
	
	//////////////////////////////////
	///	PRIVATE FUNCTIONS
	///////////////////////////////////
	
	private void	finishPurchasingProcess(boolean restore, String reasone)
	{
		// Resets the purchase state so the next purchaseProductInternal call can proceed; it runs
		// at the end of onPurchasesUpdated and at the exits of purchaseProductInternal that launch
		// no billing flow.
		mIsOnPurchasingProduct = false;
		mSKUInPurchaseProcess = "";
		
		LOGDEBUG("[ END purchaseProductInternal ]");
	}
	
	/**
	 * Refuses to run while a purchase is open, before details are fetched, or for an unknown sku
	 * or one without details. It needs network. Ordinary items send START_MAKING_PURCHASE and
	 * launch the billing flow, and the result arrives in onPurchasesUpdated. Premium items are
	 * bought only while getStatePremiumIAP is -1; otherwise the existing ownership is reported as
	 * RESTORED.
	 */
	private void purchaseProductInternal( String productID) 
	{
		LOGDEBUG("purchaseProductInternal called sku : "+productID);
		
		if(mIsOnPurchasingProduct)
		{
			LOGDEBUG("ERROR purchaseProductInternal : mIsOnPurchasingProduct is in processing");
			
			return;
		}
				
		Android_IAB_Item item = getItemBySKU(productID);
		
		if(!mIsProductIABAvailable
				|| item == null || item.isValid() == false)
		{
			Log.e(TAG, "ERROR in purchase sku: "+productID+" due invalid item");
			
			return;
		}
		
		// Keeps the sku that purchaseProducts recorded and fills it in when this method is reached
		// another way, so onPurchasesUpdated can name the sku.
		if(mSKUInPurchaseProcess.isEmpty())
		{
			mSKUInPurchaseProcess = productID;
		}
		
		if(Android_NetworkStatus.haveNetworkConnection())
		{
			LOGDEBUG("[ BEGIN purchaseProductInternal ]");
			
			Activity activity = Android_Utils.getActivity();
			
			if(mIsProductIABAvailable
					&& !mIsOnPurchasingProduct)
			{	
				Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing....");
				
				if(item.type != 2	&& item.type != 3)
				{	
					Log.d(TAG, "IAB Purchase Product start purchasing (normal item) sku : "+productID);
					
					// Set before the billing UI opens so a second tap is rejected until
					// onPurchasesUpdated finishes the process.
					mIsOnPurchasingProduct = true;
					
					Android_IAB_Google_Item itemInGG = (Android_IAB_Google_Item)item;
					
					if(item == null || (item != null && item.isValid() == false))
					{
						LOGDEBUG("ERROR Starting purchasing: mSkuDetails = null");
						
						finishPurchasingProcess(false, "SKU DETAIL or ITEM IAP ERROR ");
					}
					else
					{	
						F2FAndroidJNI.jni_callbackIAP(productID, IAP_STATE_START_MAKING_PURCHASE , false); 
						
						BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
														.setSkuDetails(itemInGG.skuDetails)
														.build();
						
						BillingResult result = mBillingClientService.launchBillingFlow(activity, billingFlowParams);
						
						LOGDEBUG("Starting purchasing: mBillingClientService.launchBillingFlow return with result : "+result.getResponseCode());
					}
				}
				else
				{
					if(getStatePremiumIAP() == -1)
					{
						Log.d(TAG, "IAB Purchase Product start purchasing (premium item) sku : "+productID);
						
						mIsOnPurchasingProduct = true;
						
						Android_IAB_Google_Item itemInGG = (Android_IAB_Google_Item)item;
						
						if(item == null || (item != null && item.isValid() == false))
						{
							LOGDEBUG("ERROR Starting purchasing: mSkuDetails = null");
							
							finishPurchasingProcess(false, "SKU DETAIL or ITEM IAP ERROR ");
						}
						else
						{	
							F2FAndroidJNI.jni_callbackIAP(productID, IAP_STATE_START_MAKING_PURCHASE , false); 
							
							BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
															.setSkuDetails(itemInGG.skuDetails)
															.build();
							
							BillingResult result = mBillingClientService.launchBillingFlow(activity, billingFlowParams);
							
							LOGDEBUG("Starting purchasing: mBillingClientService.launchBillingFlow return with result : "+result.getResponseCode());
							
							// When the launch itself reports ITEM_ALREADY_OWNED, parseErrorCode
							// records the premium ownership directly, since that result may not
							// pass through onPurchasesUpdated.
							if(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
							{
								parseErrorCode(itemInGG.skuDetails.getSku(), result.getResponseCode());
							}
						}
					}
					else
					{
						// The user is already premium, so the stored state is replayed as RESTORED
						// instead of charging again; for example, state 0 is reported back for the
						// remove-ads sku.
						saveUserPremimStatePurchase(productID, mStateUserPurchaseIABProduct, IAP_STATE_RESTORED, false);
						
						finishPurchasingProcess(false, "");
					}
				}
			}
			else
			{
				if(!mIsProductIABAvailable)
				{	
					if(mIabListener != null)
					{
						mIabListener.onGetProductResult(productID, false);
					}
					
					finishPurchasingProcess(true, "Product not available!");
				}
				else
				{				
					String msg = activity.getResources()
							.getString(R.string.invalid_purchase_item);
							finishPurchasingProcess(true, msg);
				}
			}
		}
		else
		{
			// Without network, only the purchase state is cleared; no result reaches native code.
			finishPurchasingProcess(true, "Internet Connection error!");
		}
	}
	
	/**
	 * Scans the premium map by productID. Every entry is stored under its own productID, so the
	 * result equals a key lookup. The map must already exist.
	 */
	private boolean isPremiumSku(String sku)
	{
		for (Map.Entry<String, Android_IAB.Android_IAB_Item> entry :
            mListPremiumItems.entrySet())
		{
				 
			Android_IAB.Android_IAB_Item item = entry.getValue();
			 
			if(item.productID.equals(sku))
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	@Override
	protected boolean	isProductAvailable()
	{	
		return mIsProductIABAvailable;
	}
	
	/**
	 * Searches the premium map before the ordinary one, so an id present in both resolves to the
	 * premium item. Returns null for an unknown or empty sku, which callers such as
	 * onPurchasesUpdated check.
	 */
	@Override
	protected Android_IAB.Android_IAB_Item getItemBySKU(String sku)
	{
		Android_IAB.Android_IAB_Item item = null;
		
		if(mListPremiumItems != null
		&& !mListPremiumItems.isEmpty())
		{
			if(mListPremiumItems.containsKey(sku))
			{
				item = mListPremiumItems.get(sku);
				
				return item;
			}
		}
		
		if(mListIAPItems != null 
		&& !mListIAPItems.isEmpty())
		{
			if(mListIAPItems.containsKey(sku))
			{
				item = mListIAPItems.get(sku);
				
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds the dialog on the UI thread, as Android requires for views; the OK button only
	 * dismisses it.
	 */
	private void  showAlertDialogIAP(final String content)
	{
		Android_Utils.getActivity().runOnUiThread(new Runnable(){
		    public void run(){			
		    	new AlertDialog.Builder(Android_Utils.getActivity())
		        .setMessage(content)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		        {
	
		            public void onClick(DialogInterface dialog, int which)
		            {
		            }
		        })
		
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .show();
		    	
		    }});
	}
	
	///////////////////////////////////
	///	QUERY PURCHASE
	///////////////////////////////////
	
	private boolean    queryMostRecentPurchase(final String psku,  boolean silentIF
				, queryPurchaseHistoryListener listener)
	{
		// Returns false when there is no client, another history query is running, or details have
		// not been fetched. Otherwise it returns true after one of two paths: a user with no
		// premium state gets CHECKING_RECEIPT and an asynchronous INAPP history query, while a
		// premium user gets the current state replayed as RESTORED and the open-store request
		// cleared.
		if(mBillingClientService == null)
		{
			LOGDEBUG("ERROR queryMostRecentPurchase : mBillingClientService == null");
			
			return false;
		}
		
		if(mIsOnQueryMostRecentProduct)
		{
			LOGDEBUG("ERROR queryMostRecentPurchase : mIsOnQueryMostRecentProduct is on processing");
			
			return false;
		}
		
		LOGDEBUG("-----------------------------------");
		LOGDEBUG("BEGIN QUERY MOST RECENT PURCHASE");
		LOGDEBUG("-----------------------------------");
		
		if(mIsProductIABAvailable)
		{			
			// Stored in a field and read when the response arrives, so a null listener selects the
			// built-in handling below.
			mQueryPurchaseHistoryListener = listener;
			
			if(getStatePremiumIAP() == -1)
			{
				F2FAndroidJNI.jni_callbackIAP(psku, IAP_STATE_CHECKING_RECEIPT, silentIF);
				
				// Set only just before the asynchronous call and cleared at the end of its
				// response, whichever branch runs.
				mIsOnQueryMostRecentProduct = true;
				
				mBillingClientService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, 
						new PurchaseHistoryResponseListener() 
				{
					 @Override
					     public void 
					         onPurchaseHistoryResponse(BillingResult billingResult, 
						            List<PurchaseHistoryRecord> purchasesList) 
						 {			
						 	LOGDEBUG(" onPurchaseHistoryResponse : "+"purchasesList is : "+purchasesList);
						 	LOGDEBUG(" onPurchaseHistoryResponse : "+"billingResult is : "+billingResult.getResponseCode());
						 	
						 	if(mQueryPurchaseHistoryListener != null)
						 	{
						 		mQueryPurchaseHistoryListener.onResult(billingResult, purchasesList);
						 	}
						 	else
						 	{	
						 		Android_IAB_Item item = getItemBySKU(psku);
						 		
						 		if( item != null 
						 				&& (item.type == 2 
						 				  || item.type == 3) )
						 		{						 			
						 			if(	billingResult.getResponseCode() 
						 						== BillingClient.BillingResponseCode.OK) 
									{
										if (purchasesList != null && purchasesList.size() > 0) 
										{
											// Records whether any history record for psku was a
											// premium id; if none was, the sku is reported as
											// failed once after the loop. For example, a history
											// holding only other skus ends in FAILED.
											boolean reAssign = false;
											
											for(PurchaseHistoryRecord record : purchasesList)
											{
												String mSignedData = record.getOriginalJson();
												String mSignature = record.getSignature();
												String mSKUS = record.getSku();
												
												LOGDEBUG("onPurchaseHistoryResponse : "+"IAB restore: " + mSignedData + "=" + mSignature + "=" + mSKUS );
						
												if(mSKUS.equals(psku))
												{
													int state = containTheSKUPremium(mSKUS);
													
													if(state != -1)
													{
														reAssign = true;
														
														saveUserPremimStatePurchase(mSKUS, state, IAP_STATE_RESTORED, false);
													}
												}
											}
						
											if(!reAssign)
											{
												saveUserPremimStatePurchase(psku, -1 , IAP_STATE_FAILED , true); 
											}
										}
										else
										{
											saveUserPremimStatePurchase(psku, -1 , IAP_STATE_FAILED , true); 
										}
									}
									else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
									{
										// Already owned: the first premium record in the history
										// wins and the loop stops there, whatever sku was asked
										// for.
										if (purchasesList != null && purchasesList.size() > 0) 
										{
											for(PurchaseHistoryRecord record : purchasesList)
											{
												String skuAlready = record.getSku();
												
												int state = containTheSKUPremium(skuAlready);
												
												if(state != -1)
												{
													saveUserPremimStatePurchase(skuAlready, state, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
													
													break;
												}
											}
										}
										else
										{
											saveUserPremimStatePurchase(psku, -1 , IAP_STATE_FAILED , true);
										}
									}
									else
									{	
										saveUserPremimStatePurchase(psku, -1 , IAP_STATE_FAILED , true); 
									}
						 		}
						 	}

						 	mIsOnQueryMostRecentProduct = false;
						}
			     });
			}
			else
			{
				saveUserPremimStatePurchase(psku, mStateUserPurchaseIABProduct, IAP_STATE_RESTORED, silentIF);
				
				isOpenStore = -1;
			}

			return true;
		}
		
		return false;
	}
	
	
	/**
	 * The arguments travel in a map to the UI-thread callback, which uses the blocking
	 * queryPurchases on the client's local cache of purchases. A ITEM_SUBS pass always ends by
	 * calling this method again with ITEM_INAPP. For example, restoring a subscription without
	 * Play Pass handles any SUBS purchase first and then the INAPP purchases.
	 */
	private void queryPurchaseInternal(final String sku, final int type, 
			final boolean silent, final boolean isOpenStore)
	{
		HashMap<String, Object> triggerData = new HashMap<String, Object>();
		
		triggerData.put("TYPE", type);
		triggerData.put("SILENT", silent);
		triggerData.put("OPEN_STORE", isOpenStore);
		triggerData.put("SKU", sku);
		
		Android_Utils.runOnUiThread(triggerData
										,new F2F_Func<Map<String, Object>, Void>()
		{
			@Override
			public Void call(Map<String, Object> data)
			{	
				Purchase.PurchasesResult purchasesResult= null;
				
				int type = 0;
				boolean silent = false;
				boolean isOpenStore = false;
				String sku = "";
				
				try
				{
					// A missing key yields null, and unboxing it throws NullPointerException;
					// catching it drops the query without any callback.
					type = (Integer)data.get("TYPE");
					silent = (Boolean)data.get("SILENT");
					isOpenStore = (Boolean)data.get("OPEN_STORE");
					sku = (String)data.get("SKU");
				}
				catch(NullPointerException exception)
				{
					return null;
				}
				
				// A type other than the two selectors leaves the result null, which is only logged
				// below.
				if(type == ITEM_INAPP)
				{
					purchasesResult = mBillingClientService
													.queryPurchases(BillingClient.SkuType.INAPP);
				}
				else if (type == ITEM_SUBS)
				{
					purchasesResult = mBillingClientService 
													.queryPurchases(BillingClient.SkuType.SUBS);
				}	
				
				Android_IAB_Item item = getItemBySKU(sku);
				
				if(purchasesResult != null)
				{
					if(purchasesResult.getPurchasesList() != null 
							&& purchasesResult.getPurchasesList().size() > 0)
					{
						LOGDEBUG("queryPurchaseInternal : the purchasesResult.getPurchasesList() is : "+purchasesResult.getPurchasesList());
					}
					else
					{
						Log.e(TAG, "ERROR queryPurchaseInternal : the purchasesResult.getPurchasesList() is zero or empty");
					}
					
					LOGDEBUG("queryPurchaseInternal : the purchasesResult.getResponseCode() is : "+purchasesResult.getResponseCode());
										
					
					if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
					{
						if(purchasesResult.getPurchasesList() != null 
								&& purchasesResult.getPurchasesList().size() > 0)
						{
							for(Purchase purchase : purchasesResult.getPurchasesList())
							{
								String mSignedData = purchase.getOriginalJson();
								String mSignature = purchase.getSignature();
								String mSKUS = purchase.getSku();
								
								// Only purchases of the requested sku are handled; other purchases
								// in the list are ignored in this branch.
								if(sku.equals(mSKUS))
								{			
									if( item != null
											&& ( item.type == 2 
												|| item.type == 3))
									{
										int state = containTheSKUPremium(mSKUS );
										
										if(state != -1)
										{
											if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
											{
												// Without Play Pass, a subscription that is
												// purchased but not auto-renewing is reported as
												// revoked with state -1, and the loop moves on
												// without acknowledging it.
												if(item != null && item.type == 3 
														&& !SUPPORT_GOOGLE_PLAY_PASS 
														&& !purchase.isAutoRenewing())
												{
													Log.v(TAG, "purchase subscription is expired or cancel");
													
													Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku "+mSKUS+" have been invoked");
													
													saveUserPremimStatePurchase(mSKUS, -1 , IAP_STATE_ADS_HAVE_ITEM_REVOKE , true);	
													
													continue;
												}	
												
												LOGDEBUG("restorePurchase IAB restore: " + mSignedData + "=" + mSignature + "=" + mSKUS );
												
												saveUserPremimStatePurchase(mSKUS, state, IAP_STATE_RESTORED, silent);
												
												// Premium purchases are acknowledged here; ordinary
												// items in the else branch below are only reported,
												// not consumed.
												handleAcknowledgedPurchase(purchase);
											}
											else
											{
												Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku "+mSKUS+" have been invoked");
												
												saveUserPremimStatePurchase(mSKUS, -1 , IAP_STATE_ADS_HAVE_ITEM_REVOKE , true);										
											}
										}	
										else
										{
											saveUserPremimStatePurchase(mSKUS, -1 , IAP_STATE_FAILED , true); 
										}
									}
									else
									{															
										if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
										{
											F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_RESTORED , true); 
										}
										else
										{
											Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku "+mSKUS+" have been invoked");
											
											F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_ADS_HAVE_ITEM_REVOKE , true); 	
										}
									}
								}
							}
						}
						else
						{
							// An empty OK result fails a premium item only on the INAPP pass. A
							// subscription with nothing in SUBS is therefore judged again on the
							// following INAPP pass, and fails only if that is empty too. An
							// open-store request adds a call to openPremiumStore.
							if( item != null 
									&&  (item.type == 2 
											|| item.type == 3))
							{
								if(type == ITEM_INAPP)
								{
									if(isOpenStore == true)
									{
										saveUserPremimStatePurchase(sku, -1 , IAP_STATE_FAILED , true); 
					
										openPremiumStore();
									}
									else
									{
										if(SUPPORT_GOOGLE_PLAY_PASS)
										{
											Android_NetworkStatus.haveNetworkConnection();
										}
										
										saveUserPremimStatePurchase(sku, -1 , IAP_STATE_FAILED , true); 
									}
								}
							}
							else
							{
								F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_FAILED , true); 
							}
						}
					}
					else if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
					{
						// Already owned: every premium purchase in the list is processed, not only
						// the requested sku.
						if( item != null 
								&&  (item.type == 2 
										|| item.type == 3))
						{	
							if(purchasesResult.getPurchasesList() != null)
							{
								for(Purchase purchase : purchasesResult.getPurchasesList())
								{
									String skuAlready = purchase.getSku();
										
									int state = containTheSKUPremium(purchase.getSku());
									
									if(state != -1)
									{			
										if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
										{
											saveUserPremimStatePurchase(skuAlready, state, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
											
											handleAcknowledgedPurchase(purchase);
										}
										else
										{											
											saveUserPremimStatePurchase(skuAlready, -1 , IAP_STATE_ADS_HAVE_ITEM_REVOKE , true);		
										}
									}
									else
									{
										saveUserPremimStatePurchase(skuAlready, -1 , IAP_STATE_FAILED , true); 
									}
								}
							}
						}
					}
					else
					{	
						// Any other response code: premium items are failed non-silently on the
						// INAPP pass and may open the store; ordinary items are reported as
						// failed.
						if( item != null 
								&&  (item.type == 2 
										|| item.type == 3))
						{
							if(type == ITEM_INAPP)
							{
								saveUserPremimStatePurchase(sku, -1 , IAP_STATE_FAILED , false);		
						
								if(isOpenStore == true)
								{
									openPremiumStore();
								}
							}
						}
						else
						{
							F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_FAILED , false); 
						}
					}
				}
				else
				{
					Log.d(TAG, "ERROR queryPurchaseInternal: the purchasesResult = null , with type = "+type);
				}
				
				// Runs after the handling above, so SUBS results always reach native code before
				// the INAPP pass starts.
				if(type == ITEM_SUBS)
				{
					queryPurchaseInternal(sku, ITEM_INAPP, silent, isOpenStore);
				}
				
				return null;
			}		
		});	
	}
	
	/**
	 * Acknowledges premium purchases that are not yet acknowledged, as Play Billing requires, or
	 * Google refunds them. The outcome is only logged, so a failed acknowledgement is retried the
	 * next time the purchase is restored.
	 */
	private void       handleAcknowledgedPurchase(Purchase purchase)
	{
		if(purchase == null)
		{
			Log.e(TAG, "ERROR : handleAcknowledgedPurchase : purchase = null");
			
			return;
		}
		
		if (!purchase.isAcknowledged()) 
		{		
			if( mBillingClientService != null)
			{
				AcknowledgePurchaseParams acknowledgePurchaseParams = 
						AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				
				mBillingClientService.acknowledgePurchase(acknowledgePurchaseParams, 
					
					new AcknowledgePurchaseResponseListener() 
					{
				     @Override
				     public void onAcknowledgePurchaseResponse(
				         BillingResult billingResult) 
				     {
				    	 LOGDEBUG("handleAcknowledgedPurchase : "+"onAcknowledgePurchaseResponse with result code : "
				    			 	+billingResult.getResponseCode()+" and message is : "+billingResult.getDebugMessage());
				     }
				   });
			}
			else
			{
				Log.e(TAG, "ERROR : handleAcknowledgedPurchase :  mBillingClientService = null");
			}
		}
	}
	
	/**
	 * Consumes ordinary items so the same sku can be bought again; consuming also acknowledges the
	 * purchase. The response is only logged.
	 */
	private void handleConsumPurchase(Purchase purchase)
	{
		if(purchase == null)
		{
			Log.e(TAG, "ERROR : handleConsumPurchase : purchase = null");
			
			return;
		}
		
		if( mBillingClientService != null)
		{
			ConsumeParams consumeParams = 
					ConsumeParams.newBuilder()
			        .setPurchaseToken(purchase.getPurchaseToken())
			        .build();

			mBillingClientService.consumeAsync(consumeParams, new ConsumeResponseListener() 
			{
			    @Override
			    public void onConsumeResponse(BillingResult result, String skus) 
			    {
			    	 LOGDEBUG("handleConsumPurchase : "+"onConsumeResponse with result code : "
		    			 	+result.getResponseCode()+" and message is : "+result.getDebugMessage()+"with sku : "+skus);
			    }
			});
		}
		else
		{
			Log.e(TAG, "ERROR : handleAcknowledgedPurchase :  mBillingClientService = null");
		}
	}
	
	/**
	 * The only writer of the premium state. It first forwards resultIAP to native code unless it
	 * is IAP_STATE_NOT_CALL, then stores type, where -1 means no premium, 0 remove ads and 1
	 * subscription. Play Pass adds the sticky subscription flag and change notifications. A non -1
	 * state also tells the listener about a successful purchase, and setPremiumUserInfo always
	 * receives the final value.
	 */
	private void saveUserPremimStatePurchase(String sku, int type, int resultIAP, boolean silent)
	{	
		if(resultIAP != IAP_STATE_NOT_CALL)
		{
			F2FAndroidJNI.jni_callbackIAP(sku, resultIAP, silent);
		}
		
		// without internet keep the last saved premium state
		if((Android_Utils.getInternetState() == 0)
				&& resultIAP != IAP_STATE_NOT_CALL)
		{
			// Offline results keep the saved state: for example, a FAILED restore with type -1
			// while the stored value is 0 leaves the user with remove ads.
			type = UserValue.getValueDataInt(F2FAndroidJNI.NO_AD_SAVE , -1);
		}
			
		if (SUPPORT_GOOGLE_PLAY_PASS)
		{				
			// -2 means no previous subscription state has been saved yet.
			int previousSubscribleState = UserValue.getValueDataInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE ,-2);
			
			if(type == 1)
			{
				mHavePlayPassPurchase = true;
			}
			
			mStateUserPurchaseIABProduct = type;
		
			// Once any subscription purchase has been seen, any premium state becomes 1; for
			// example, a later remove-ads restore with type 0 is stored as 1.
			if(mHavePlayPassPurchase && mStateUserPurchaseIABProduct != -1)
			{
				mStateUserPurchaseIABProduct = 1;
			}
			
			boolean needCallBackChangeState = true;
			
			// The change handler runs on the first save and whenever the value differs; for
			// example, previous 1 and new 1 sends nothing.
			if(previousSubscribleState != -2
					&& previousSubscribleState == mStateUserPurchaseIABProduct)
			{
				needCallBackChangeState = false;
			}
			
			if(needCallBackChangeState)
			{
				UserValue.saveValueInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, mStateUserPurchaseIABProduct);
				
				F2FAndroidJNI.infoPlayPassChangeHandler(previousSubscribleState, mStateUserPurchaseIABProduct);
			}		
			
			if(mStateUserPurchaseIABProduct != -1)
			{
				if(mIabListener != null)
				{
					mIabListener.onPurchaseProductSuccess(sku);
				}
			}
			
			// NO_AD_SAVE receives -1 or 0 but never 1 here, so under Play Pass the stored value
			// never records the subscription.
			if(mStateUserPurchaseIABProduct != 1)
			{
				UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, mStateUserPurchaseIABProduct);
			}
			
			if(mStateUserPurchaseIABProduct == 0)
			{
				UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, mStateUserPurchaseIABProduct);
			}
			
			F2FAndroidJNI.setPremiumUserInfo(sku, mStateUserPurchaseIABProduct);
						
			Android_IAB.LOGDEBUG("saveUserPremimStatePurchase : setPremiumUserInfo : mStateUserPurchaseIABProduct : "+mStateUserPurchaseIABProduct);
		}
		else
		{	
			mStateUserPurchaseIABProduct = type;
			
			UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, mStateUserPurchaseIABProduct);
			
			if(mStateUserPurchaseIABProduct != -1)
			{
				if(mIabListener != null)
				{
					mIabListener.onPurchaseProductSuccess(sku);
				}
			}
			
			F2FAndroidJNI.setPremiumUserInfo(sku, mStateUserPurchaseIABProduct);
		}
	}
	
	/**
	 * Called for each purchase in onPurchasesUpdated; the sku must be registered, because the
	 * item's type is read without a null check. Ordinary items that are PURCHASED are reported as
	 * SUCCEED, tracked and consumed. Premium items have their state saved, are tracked and
	 * acknowledged. Returns true only in those two cases; non-purchased states are reported as
	 * revoked and return false.
	 */
	private boolean handlePurchaseInternal(Purchase purchase)
	{			
		String sku = purchase.getSku();
		
		int state = containTheSKUPremium(sku);
		
		Android_IAB_Item item = getItemBySKU(sku);
		
		if(item.type != 2 &&
				item.type != 3)
		{
			if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
			{
				LOGDEBUG("handlePurchaseInternal : buy IAP complete");
				

				F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_SUCCEED , false); 					
				
				// Sends a purchase event whose JSON payload is built by string concatenation
				// around the sku.
				Android_Tracking.trackEvent(0, 
						"af_purchase", "{\"sku\":\""+sku+"\"}");
				
				handleConsumPurchase(purchase);
				
				return true;
			}
			else
			{
				Log.e(TAG, "ERROR : handlePurchaseInternal: the item IAP with sku "+sku+" have been invoked");
				
				F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_ADS_HAVE_ITEM_REVOKE , true); 
			}
		}
		else
		{	
			if(state != -1)
			{
				if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				{
					LOGDEBUG("handlePurchaseInternal : buy IAP complete");
					
					saveUserPremimStatePurchase(sku, state, IAP_STATE_SUCCEED, false); 					
					
					Android_Tracking.trackEvent(0, 
							"af_purchase", "{\"sku\":\""+sku+"\"}");
					
					handleAcknowledgedPurchase(purchase);
					
					return true;
				}
				else
				{
					Log.e(TAG, "ERROR : handlePurchaseInternal: the item IAP with sku "+sku+" have been invoked");
					
					saveUserPremimStatePurchase(sku, -1 , IAP_STATE_ADS_HAVE_ITEM_REVOKE , true);					
				}
			}
		}
		
		return false;
	}

	
	/**
	 * Returns false when setup is incomplete, the client is missing, or a fetch is running;
	 * otherwise it stores the listener and returns true. With details present, the UI thread
	 * replays every item of both maps to the listener with its isValid result. Without details, a
	 * background thread runs the SUBS detail query and then, inside its callback, the INAPP query.
	 */
	private boolean queryInventoryAsync(queryInventoryFinishedListener listener, boolean silent)
	{
		if(!mIsInitIAPServiceComplete)
		{
			LOGDEBUG("ERROR queryInventoryAsync : mIsInitIAPServiceComplete == false");
			
			return false;
		}
		
		if(mBillingClientService == null)
		{
			LOGDEBUG("ERROR queryInventoryAsync : mBillingClientService == null");
			
			return false;
		}
		
		if(mIsOnGettingProductIAB)
		{
			LOGDEBUG("ERROR queryInventoryAsync : mIsOnGettingProductIAB on processing");
			
			return false;
		}
		
		mQueryItemFinishListener = listener;		
			
		HashMap<String, Object> triggerData = new HashMap<String, Object>();
		
		triggerData.put("SILENT", silent);
		
		if(mIsProductIABAvailable)
		{	
			Android_Utils.runOnUiThread(triggerData, 
					new F2F_Func<Map<String, Object>, Void>()
			{
				@Override
				public Void call(Map<String, Object> data)
				{	
					boolean silent = true;
					
					if(data != null && data.get("SILENT")!= null)
					{
						silent = (Boolean)data.get("SILENT");		
					}	
									
					// Copying into one map lets both kinds be replayed in one loop; premium
					// entries replace ordinary ones that share a key.
					HashMap<String, Android_IAB.Android_IAB_Item> items = new HashMap<String, Android_IAB.Android_IAB_Item>(mListIAPItems);
					items.putAll(mListPremiumItems);
					for (Map.Entry<String, Android_IAB.Android_IAB_Item> entry : 
							items.entrySet())
					{
						Android_IAB.Android_IAB_Item item = entry.getValue();	
						
						 if(mQueryItemFinishListener != null)
					 	 {
							 mQueryItemFinishListener.onQueryInventoryFinished(item.productID, 
								 								item.isValid(), silent);
					 	 }
					}
					
					return null;
				}		
			});	
						
			return true;
		}	
	
		// Set before the thread starts and cleared only by the INAPP response, so a second call
		// during the fetch is refused.
		mIsOnGettingProductIAB = true;
		
		Android_Utils.runOnThread(triggerData, 
				new F2F_Func<Map<String, Object>, Void>()
		{
			@Override
			public Void call(Map<String, Object> data)
			{	
				final boolean silent;
				
				if(data != null && data.get("SILENT")!= null)
				{
					silent = (Boolean)data.get("SILENT");		
				}	
				else
				{
					silent = true;
				}
							
				// subscription details first, then the in-app details
				SkuDetailsResponseListener skuSubDetailsResponseListener = new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
							List<SkuDetails> skuDetailsList) 
					{
						// A failed or empty subscription response is not fatal: the in-app query
						// below still runs.
						if(	billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK 
		 				    && skuDetailsList != null && !skuDetailsList.isEmpty()) 
						{	
							 for (SkuDetails skuDetails : skuDetailsList) 
							 {
								 String sku = skuDetails.getSku();
								 String price = skuDetails.getPrice();
								 String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
								
								 Android_IAB.LOGDEBUG("-------------------");
								 Android_IAB.LOGDEBUG("SUCCEED onSkuDetailsResponse [SUB ITEM]: " 
									       +sku+" price = "+price+"currency code = "+priceCurrencyCode);
								 Android_IAB.LOGDEBUG("-------------------");
								 
								 setDetailIAPItem(sku, priceCurrencyCode, price, skuDetails);
								 
								 if(mIabListener != null)
								 {
									 mIabListener.onGetProductResult(sku, true);
								 }
							 }
						 }
											
						// Nesting the in-app query in the subscription callback ensures
						// subscription details are stored before mIsProductIABAvailable can become
						// true.
						SkuDetailsParams.Builder builderInApp = 
								SkuDetailsParams.newBuilder();
					
						builderInApp.setSkusList(createSKUList(ITEM_INAPP))
							   				.setType(BillingClient.SkuType.INAPP);
					    
						mBillingClientService.querySkuDetailsAsync(builderInApp.build(), new SkuDetailsResponseListener() 
				        {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult,
									List<SkuDetails> skuDetailsList) 
							{	
								// Cleared before the result is examined, so both success and
								// failure allow a new fetch.
								mIsOnGettingProductIAB = false;	
								
								if(	billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK 
						 				    && skuDetailsList != null && !skuDetailsList.isEmpty()) 
								{	
									
									// Availability depends only on this in-app response, whatever
									// the subscription query returned.
									mIsProductIABAvailable = true;
									
									 for (SkuDetails skuDetails : skuDetailsList) 
									 {
										 String sku = skuDetails.getSku();
										 String price = skuDetails.getPrice();
										 String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
										
										 Android_IAB.LOGDEBUG("-------------------");
										 Android_IAB.LOGDEBUG("SUCCEED onSkuDetailsResponse [SUB ITEM]: " 
											       +sku+" price = "+price+"currency code = "+priceCurrencyCode);
										 Android_IAB.LOGDEBUG("-------------------");
										 
										 setDetailIAPItem(sku, priceCurrencyCode, price, skuDetails);
										 
										 // Only skus returned by the in-app query reach
										 // mQueryItemFinishListener and the GET_PRODUCT_SUCCEED
										 // callback; subscription skus from the first query are
										 // reported only to mIabListener.
										 if(mQueryItemFinishListener != null)
										 {
											 mQueryItemFinishListener.onQueryInventoryFinished(sku, true, silent);
											 			
											 F2FAndroidJNI.jni_callbackIAP(sku,  IAP_STATE_GET_PRODUCT_SUCCEED , silent);	
										 }
										 
										 if(mIabListener != null)
										 {
											 mIabListener.onGetProductResult(sku, true);
										 }
									 }
								}
								else
								{
									Android_IAB.LOGDEBUG("ERROR onSkuDetailsResponse [INAPP ITEM] : skuDetailsList is null or zero or billingResult.getResponseCode() is : "+billingResult.getResponseCode() );											

									// A failed fetch is reported as GET_PRODUCT_FAIL and sets the
									// premium state to -1, unless the device is offline, in which
									// case the saved state is kept.
									saveUserPremimStatePurchase("", -1, IAP_STATE_GET_PRODUCT_FAIL, silent);
							    	
									if(mQueryItemFinishListener != null)
									{
										mQueryItemFinishListener.onQueryInventoryFinished("", false, silent);		
									}
									
									if(mIabListener != null)
									{
										mIabListener.onGetProductResult("", false);
									}
								}
							}									    
				        });	
					}
				};
				
				// The subscription query runs first; its listener above starts the in-app query.
				SkuDetailsParams.Builder builderSUBS = SkuDetailsParams.newBuilder();
				builderSUBS.setSkusList(createSKUList(ITEM_SUBS))
		   				.setType(BillingClient.SkuType.SUBS);
			    
				mBillingClientService.querySkuDetailsAsync(builderSUBS.build(), skuSubDetailsResponseListener );
								
				return null;
			}		
		});	
		
		return true;
	}	

	/**
	 * Builds the id list for one detail query from both maps. For ITEM_INAPP it adds type 2
	 * premium items, type 3 items only under Play Pass, and every ordinary item; for ITEM_SUBS it
	 * adds type 3 items. For example, with removeads (2), sub (3) and coins (0) and no Play Pass,
	 * ITEM_INAPP gives removeads and coins and ITEM_SUBS gives sub. Order follows HashMap
	 * iteration.
	 */
	private List<String> createSKUList(int type)
	{
		checkCreatePremiumItems();
				
		List<String> skuList = new ArrayList<String>();
		
		for (Map.Entry<String, Android_IAB.Android_IAB_Item> entry : 
								mListPremiumItems.entrySet())
		{
			Android_IAB.Android_IAB_Item item = entry.getValue();	
			
			if(type == ITEM_INAPP)
			{
				if( item.type == 2
					|| (item.type == 3 && SUPPORT_GOOGLE_PLAY_PASS))
				{
					skuList.add(entry.getKey());
				}
			}
			else
			{
				if(type == ITEM_SUBS && item.type == 3)
				{
					skuList.add(entry.getKey());
				}
			}
		}
		
		if(type == ITEM_INAPP)
		{
			if(mListIAPItems != null && !mListIAPItems.isEmpty())
			{
				for (Map.Entry<String, Android_IAB.Android_IAB_Item> entry : 
										mListIAPItems.entrySet())
				{
					skuList.add(entry.getKey());
				}	
			}
		}
		
	    return skuList;	
	}
	
	/**
	 * Maps a billing response code to a log message and returns it; codes not listed produce an
	 * empty message. ITEM_ALREADY_OWNED also records the premium state of the sku as
	 * RESTORE_FROM_RECEIPT_SUCCEED, when the sku is a premium id.
	 */
	private String    parseErrorCode(String skuIn, int errorCode)
	{
		String msg = "";
		
		switch(errorCode)
		{
			case BillingClient.BillingResponseCode.USER_CANCELED:
			{
				msg = "User pressed back or canceled a dialog";
				
				break;
			}
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			{
				msg = "Network connection is down";
				
				break;
			}
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			{
				msg = "Billing API version is not supported for the type requested";
				
				break;
			}
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			{
				msg = "Requested product is not available for purchase";
				
				break;
			}
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			{
				msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
				
				break;
			}
			case BillingClient.BillingResponseCode.ERROR:
			{
				msg = "Fatal error during the API action";
				
				break;
			}
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			{
				msg = "Item is already owned with sku : "+skuIn;
				
				int state = containTheSKUPremium(skuIn);
				
				msg += " and state : "+state;
				
				if(state != -1)
				{
					saveUserPremimStatePurchase(skuIn, state, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED , false);
				}
				
				break;
			}
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			{
				msg = "Failure to consume since item is not owned";
				
				break;
			}
		}
		
		Log.e(LOG, msg);
		
		return msg;
	}
	
	/**
	 * Does nothing when the price or sku is empty. Otherwise it splits the formatted price into
	 * number and symbol, picks a currency label, stores the SkuDetails on the item and announces
	 * the item to native code. For example, price "$1.99" with code "USD" gives numberPrice "1.99"
	 * and stringPrice "1.99 USD".
	 */
	private void setDetailIAPItem(String sku, String currencyCode, String price, SkuDetails skuDetails)
	{	 
		if(!price.isEmpty() && !sku.isEmpty())
		{			 
			String str = price;
			char[] tempChars = str.toCharArray();
		
			String currencySymbol = "";
			String priceNumber = "";
			
			
	        for(char ch : tempChars)
	        {
	        	// Digits, dots and commas form the number and every other character forms the
	        	// symbol, so "1,99 €" splits into "1,99" and " €".
	        	if(ch >= '0' && ch <= '9' || ch == '.' || ch == ',')
	        	{
	        		priceNumber += ch;
	        		
	        		continue;
	        	}
	        	
	        	currencySymbol += ch;
	        }
	        
	        // Written to the shared currencyIAP field, so it ends up holding the code of the last
	        // item processed.
	        currencyIAP = currencyCode;
	 
	        // no currency code given: look it up from the price symbol
	        if(currencyIAP.isEmpty())
	        {
	        	// Whitespace is removed so a symbol taken from "1,99 €" compares as "€".
	        	currencySymbol = currencySymbol.replaceAll("\\s","");
	        
	        	currencyIAP = "";
	        	// Currency.getAvailableCurrencies exists from API level 19; on older devices the
	        	// label stays empty. The first currency whose symbol matches wins, and toString
	        	// gives its ISO code.
	        	if(Build.VERSION.SDK_INT >= 19)
	        	{
		        	for(Currency currency : Currency.getAvailableCurrencies())
		        	{
		        		String sybl = currency.getSymbol();
			
		        		Log.e(TAG,currency.toString()+ " " + currency.getCurrencyCode() + " "+sybl+" "+currencySymbol);
		        		
		        		if(sybl.equals(currencySymbol))
		        		{
		        			currencyIAP = currency.toString();
		        			
		        			break;
		        		}
		        	}
	        	}
	        }
	        
	        // Every item in the maps is created as an Android_IAB_Google_Item, so the cast holds.
	        // An id that was never registered yields null and is skipped.
	        Android_IAB_Google_Item item = (Android_IAB_Google_Item)getItemBySKU(sku);
	        
	        if(item != null )
	        {
	        	item.numberPrice = priceNumber;
	        	item.stringPrice = item.numberPrice+" "+currencyIAP;
	        	item.skuDetails = skuDetails;
	        	
	        	F2FAndroidJNI.addItemIAP(sku,item.stringPrice, item.type, item.isValid());
	        }
		}
	}
	
	
};
