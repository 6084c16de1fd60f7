/*
 * Implements the Android_Play sign-in and game-services layer on Google Play. onInit builds a
 * GoogleSignInClient, optional Firebase auth and analytics, and a legacy GoogleApiClient, then
 * starts an interactive sign-in. Native requests arrive through onHandleState (0 sign in, 1 sign
 * out, 2 revoke), and onResume tries a silent sign-in. Sign-in results from onActivityResult, the
 * silent task and the sign-out and revoke tasks end in onConnectedResult, which sets
 * mCheckStateSignInFirst, builds or drops the games clients and tells the activity. Achievement
 * and leaderboard calls use those clients, and fall back to the legacy client once
 * USE_OLD_API_GAME is set.
 */
package com.calvotor.f2fextension.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.safedk.android.utils.Logger;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Config;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_MP;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come from create, since the constructor is protected.
 */
public class Android_Play_Google extends Android_Play
{
	private static final String TAG = "Android_Play_Google";

	/**
	 * Created once in onInit when the games service is available. While it is null, onSignIn and
	 * onSignInSilently return NULL_POINTER.
	 */
	private GoogleSignInClient mGoogleSignInClient = null;
	/**
	 * Set by onConnectedResult on HAVE_SIGNED_IN and cleared on NOT_SIGNED_IN. The games clients
	 * below are built from it.
	 */
	private GoogleSignInAccount mGoogleSignInAccount = null;
	/**
	 * The achievement, leaderboard and players clients are non-null only after a successful
	 * sign-in that passed the age check. While they are null, the matching public game methods
	 * return false.
	 */
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private EventsClient mEventsClient;
	private PlayersClient mPlayersClient;
	private GamesClient mGamesClient;
	private FirebaseAuth mFireBaseAuth;
	/**
	 * Set once inside onInit, after the no-service and internet checks pass. Until then most entry
	 * points return HAVE_ERROR or do nothing, and onActivityResult ignores results.
	 */
	private boolean mIsInited = false;
	/**
	 * True from the moment an interactive or silent sign-in is launched until onConnectedResult
	 * runs. While it is true, a non-forced onSignIn returns IN_PROCESS.
	 */
	private boolean mIsOnSignInProcess = false;

	/**
	 * Holds one of these values: -1 when nothing has been checked, IN_CHECKING while the sign-in
	 * intent is out, HAVE_SIGNED_IN or NOT_SIGNED_IN after onConnectedResult, HAVE_ERROR while a
	 * retry is pending, and USER_CANCEL after a cancel. USER_CANCEL and NULL_POINTER are both 3,
	 * so isSignedIn and onSignInSilently treat a cancelled sign-in the same as NULL_POINTER.
	 */
	private int mCheckStateSignInFirst = -1;
	/**
	 * Limits retries after an unclassified sign-in error. The counter is incremented before the
	 * check, so failures 1 and 2 retry and failure 3 (3 > 2) gives up.
	 */
	private final static int MAX_TRY_RE_SIGN_IN = 2;
	private int mCurrentTryToReSignIn = 0;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. RC_SIGN_IN
	 * is the interactive sign-in intent; RC_RESULT_INTENT covers the achievement and leaderboard
	 * screens.
	 */
	private static final int RC_SIGN_IN	  						= 9002;
	private static final int RC_RESULT_INTENT  					= 9003;
	/**
	 * Values stored in mCheckStateSignInFirst. HAVE_SIGNED_IN and NOT_SIGNED_IN also serve as the
	 * code argument of onConnectedResult.
	 */
	private static final int IN_CHECKING = 2;
	private static final int HAVE_SIGNED_IN = 0;
	private static final int NOT_SIGNED_IN = 1;


	//dialog id str :
	private static final int F2F_STR_DIALOG_CONTENT_NO_INTERNET_SIGN_IN_REQUIRED = 56;
	/**
	 * These ids are passed to F2FAndroidJNI.GETSTR to fetch the dialog texts shown when the games
	 * service cannot be used.
	 */
	private static final int F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID = 73;
	private static final int F2F_STR_DIALOG_BUTTON_OK = 39;

	/**
	 * Switched on when a new-API intent request fails, and off again when the legacy call throws.
	 * While it is on, all four game methods go through mGoogleApiClient and return false unless it
	 * is connected.
	 */
	private boolean USE_OLD_API_GAME = false;
	
	//error code :
	private static final int HAVE_ERROR = -2;
	/**
	 * Return codes of onSignIn, onSignInSilently, onSignOut and onRevokeAccess; HAVE_ERROR means
	 * not initialised. Callers in this class only compare the result against OK.
	 */
	private static final int OK = 0;
	private static final int FAILED = -1;
	private static final int NULL_POINTER = 3;
	private static final int USER_CANCEL = 3;

	/**
	 * NOT_CHECK is also the initial value of mHaveGGSerivce. NOT_INITED has the same value as
	 * HAVE_ERROR (-2).
	 */
	private static final int NOT_CHECK = -1;
	private static final int IS_SIGNED_IN = 1;
	private static final int IN_PROCESS = 2;
	private static final int NOT_INITED = -2;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Cached availability: -1 unchecked, 1 available, 0 unavailable. Once the value is 0 or 1, the
	 * check and its first dialogs are not repeated. A package status other than enabled, default
	 * or user-disabled leaves it at -1, so the next call checks again.
	 */
	private int mHaveGGSerivce = -1;
	
	protected Android_Play_Google()
	{

	}

	/**
	 * Returns this Google implementation typed as the base Android_Play.
	 */
	public static Android_Play create()
	{
		return new Android_Play_Google();
	}

	/**
	 * Builds the legacy GoogleApiClient once, with the Games API and both games scopes, but does
	 * not connect it; connecting happens in onConnectedResult or onSignIn after a sign-in. Returns
	 * true only when it built a new client. It returns false when under age, when the no-service
	 * flag is set, or when the client already exists.
	 */
	private boolean createApiClientBuilder()
	{
		if(!Android_Age.isEnoughAge())
			return false;

		if(Android_Utils.NO_GG_SERVICE)
		{
			return false;
		}

		if(mGoogleApiClient == null)
		{
			// All three callbacks forward to the activity's onGooglePlayConnected: true on
			// connect, false on suspend or failure.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
				Android_Utils.getActivity(), new GoogleApiClient.ConnectionCallbacks()
				{
					@Override
					public void onConnected(Bundle bundle)
					{
						Log.v(TAG, "createApiClientBuilder : mGoogleApiClient - onConnected");
						((Android_F2F)Android_Utils.getActivity()).onGooglePlayConnected(true);
					}

					@Override
					public void onConnectionSuspended(int cause)
					{
						Log.v(TAG, "createApiClientBuilder : mGoogleApiClient - onConnectionSuspended : cause = " + cause);
						((Android_F2F)Android_Utils.getActivity()).onGooglePlayConnected(false);
					}
				},
				new GoogleApiClient.OnConnectionFailedListener()
				{
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult)
					{
						Log.v(TAG, "createApiClientBuilder : mGoogleApiClient - onConnectionFailed : result = " + connectionResult);
						((Android_F2F)Android_Utils.getActivity()).onGooglePlayConnected(false);
					}
				});

			builder.addApi(Games.API, Games.GamesOptions.builder().build());
			builder.addScope(Games.SCOPE_GAMES);
			builder.addScope(Games.SCOPE_GAMES_LITE);
			mGoogleApiClient = builder.build();

			return true;
		}

		return false;
	}

	/**
	 * Starts a Firebase sign-in and returns before it finishes. True means a request was issued;
	 * false happens only when both tokens are empty. With USE_ANONYMOUS_SIGNIN the tokens are only
	 * checked for emptiness and the sign-in is anonymous; otherwise only idToken builds the
	 * credential. Outcomes are only logged. mFireBaseAuth must already exist; onInit creates it
	 * under the same non-empty database name condition its caller checks.
	 */
	private boolean firebaseAuthWithGoogle(String idToken,String accessToken)
	{
		if(idToken.isEmpty() && accessToken.isEmpty())
		{
			return false;
		}

		if(USE_ANONYMOUS_SIGNIN)
		{
			mFireBaseAuth.signInAnonymously()
				.addOnCompleteListener(Android_Utils.getActivity(), new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful())
						{
							Log.d(TAG, "signInAnonymously:success");
							mFireBaseAuth.getCurrentUser();
						} else {
							Log.w(TAG, "signInAnonymously:failure", task.getException());
						}
					}
				});
		}
		else
		{
			AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
			mFireBaseAuth.signInWithCredential(credential)
				.addOnCompleteListener(Android_Utils.getActivity(),
					new OnCompleteListener<AuthResult>()
					{
						@Override
						public void onComplete(Task<AuthResult> task)
						{
							if(task.isSuccessful())
							{
								Log.d(TAG, "signInWithCredential:success");
							} else
							{
								Log.w(TAG, "signInWithCredential:failure", task.getException());
							}

                        }
                    }
                );
		}

		return true;
	}

	/**
	 * Returns true only when the cached result is 1. The first check needs the games app to be
	 * enabled or default and Play services to report SUCCESS. A resolvable services error shows
	 * the platform error dialog, and a user-disabled games app shows the string-table dialog.
	 * getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
	 * installed, which marks the service unavailable. Under age it returns false without caching.
	 */
	private boolean isGoogleServiceAvailable(boolean _is_first_sign_in)
	{
		if(!Android_Age.isEnoughAge())
			return false;

		if(mHaveGGSerivce == NOT_CHECK)
		{
			GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
			try
			{
				//check if google play game service installed
				int status = Android_Utils.getActivity().getPackageManager().getApplicationEnabledSetting("com.google.android.play.games");
				Log.v(TAG, "isGoogleServiceAvailable getApplicationEnabledSetting : with status : " + status);

				if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
				{
					GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
					int code = availability.isGooglePlayServicesAvailable(Android_Utils.getActivity());
					Log.v(TAG, "isGoogleServiceAvailable with code : " + code);

					if(code == ConnectionResult.SUCCESS)
					{
						mHaveGGSerivce = 1;
					}
					else
					{
						if(availability.isUserResolvableError(code))
						{
							gaa.getErrorDialog(Android_Utils.getActivity(), code, 0).show();
						}
						mHaveGGSerivce = 0;
					}
				}
				else if(status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
				{
					Android_Utils.onShowDialog(F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_NO_INTERNET_SIGN_IN_REQUIRED),
							F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID),
							F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_BUTTON_OK),"");
					//set no gg service
					mHaveGGSerivce = 0;
				}
			}
			catch (IllegalArgumentException er)
			{
				mHaveGGSerivce = 0;
			}
		}

		if(mHaveGGSerivce == 1)
		{
			return true;
		}

		// Only onSignIn passes true, when its force flag is set. Every other caller passes false
		// and gets no dialog here.
		if(_is_first_sign_in)
		{
			Android_Utils.onShowDialog(F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_NO_INTERNET_SIGN_IN_REQUIRED),
				F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID),
				F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_BUTTON_OK),"");
		}

		return false;
	}

	/**
	 * Returns true when no account has signed in before. Otherwise it defers to
	 * GoogleSignIn.hasPermissions with an inline extension whose type is 0 and whose scope list
	 * and bundle are null.
	 */
	private boolean isPermission()
	{
		GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity().getBaseContext());
		if (lastSignedInAccount==null)
		{
			return true;
		}

		return GoogleSignIn.hasPermissions(lastSignedInAccount,new GoogleSignInOptionsExtension()
		{
			@Override
			public int getExtensionType()
			{
				return 0;
			}

			@Override
			public List<Scope> getImpliedScopes()
			{
				return null;
			}

			@Override
			public Bundle toBundle()
			{
				return null;
			}
		});
	}

	/**
	 * code 0 stores the account and builds the game clients; code 1 clears them. Any code clears
	 * the in-progress flag and the retry count and reports to the activity. Calls that arrive
	 * before init are dropped.
	 */
	private void onConnectedResult(final GoogleSignInAccount googleSignInAccount,int code)
	{
		if(!mIsInited)
			return;

		Log.d(TAG, "onConnectedResult(): connected to Google APIs : "+code);
		boolean res = false;

		if (code == HAVE_SIGNED_IN)
		{
			mGoogleSignInAccount = googleSignInAccount;

			// The games clients are built only when a sign-in client exists and the age check
			// passes. Otherwise the account is stored, but the game methods keep returning false.
			if(mGoogleSignInClient != null)
			{
				if(Android_Age.isEnoughAge())
				{
					mAchievementsClient = Games.getAchievementsClient(Android_Utils.getActivity(),mGoogleSignInAccount);
					mLeaderboardsClient = Games.getLeaderboardsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
					mEventsClient = Games.getEventsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
					mPlayersClient = Games.getPlayersClient(Android_Utils.getActivity(), mGoogleSignInAccount);
					mGamesClient = Games.getGamesClient(Android_Utils.getActivity(), mGoogleSignInAccount);
					
					// Game popups attach to the activity's content view, at the top centre.
					mGamesClient.setViewForPopups(Android_Utils.getActivity().findViewById(android.R.id.content));
					mGamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					//firebase authwith google
					if(!Android_MP.getNameDatabase().isEmpty())
					{
						// An ID token is present only if onInit requested one, which needs both a
						// database name and m_default_web_id. Without the web id, this branch only
						// logs the missing token.
						if (mGoogleSignInAccount.getIdToken()!=null)
						{
							Log.d(TAG, "firebaseAuthWithGoogle : " + mGoogleSignInAccount.getId()+" &idToken is present");
							firebaseAuthWithGoogle(mGoogleSignInAccount.getIdToken(), "");

						}
						else
						{
							Log.e(TAG, "firebaseAuthWithGoogle : " + mGoogleSignInAccount.getId()+" &idToken is empty");
						}
						
					}
				}
			}

			// Set even when no clients were built, so isSignedIn reports true from here on.
			mCheckStateSignInFirst = HAVE_SIGNED_IN;
			// The legacy client connects only after a successful sign-in. Its callbacks then
			// report to the activity again.
			if(mGoogleApiClient != null && !mGoogleApiClient.isConnected())
			{
				Log.d(TAG, "onConnectedResult : mGoogleApiClient.connect()");
				mGoogleApiClient.connect();
			}

			res = true;
		}
		else if (code == NOT_SIGNED_IN)
		{
			Log.d(TAG, "onDisconnected()");

			mAchievementsClient = null;
			mLeaderboardsClient = null;
			mPlayersClient = null;
			mGamesClient = null;
			mGoogleSignInAccount = null;

			mCheckStateSignInFirst = NOT_SIGNED_IN;

			res = false;
		}

		// Reset for both codes. A code other than 0 or 1 leaves mCheckStateSignInFirst unchanged
		// but still reports false to the activity.
		mIsOnSignInProcess = false;
		mCurrentTryToReSignIn = 0;

		Android_F2F _activity = (Android_F2F)Android_Utils.getActivity();
		_activity.onGooglePlayConnected(res);
	}

	/**
	 * Disconnects the legacy client, asks Google to revoke the app's access, and signs out of
	 * Firebase at once. onConnectedResult(NOT_SIGNED_IN) runs when the revoke task completes,
	 * whether it succeeded or not. Returns OK as soon as the request is issued.
	 */
	private int onRevokeAccess()
	{
		if(!mIsInited)
			return HAVE_ERROR;

		if(!isGoogleServiceAvailable(false))
		{
			Log.e(TAG, "dont have gg service install");
			return FAILED;
		}

		if(mGoogleApiClient.isConnected())
		{
			Log.d(TAG, "signOut : mGoogleApiClient.disconnected()");
			mGoogleApiClient.disconnect();
		}

		Log.d(TAG, "onRevokeAccess()");
		mGoogleSignInClient.revokeAccess().addOnCompleteListener(Android_Utils.getActivity(), new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				boolean successful = task.isSuccessful();
				Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
				onConnectedResult(null,NOT_SIGNED_IN);
			}
		});

		if(mFireBaseAuth != null)
			mFireBaseAuth.signOut();

		return OK;
	}

	/**
	 * Launches the interactive sign-in intent and returns OK, or returns a reason code without
	 * launching. ignore_temp skips the already-signed-in and in-progress checks, but IN_CHECKING
	 * still blocks, so a forced call cannot start a second intent while one is out. Example: the
	 * delayed retry from onActivityResult passes true while the state is HAVE_ERROR, so it
	 * relaunches the intent.
	 */
	private int onSignIn(boolean ignore_temp)
	{
		if(!mIsInited)
			return HAVE_ERROR;

		if(!isGoogleServiceAvailable(ignore_temp))
		{
			return FAILED;
		}

		// After an earlier successful sign-in, only the legacy client needs reconnecting. This
		// runs before the other checks, even when the method then returns early.
		if (mGoogleApiClient != null && mCheckStateSignInFirst == HAVE_SIGNED_IN && !mGoogleApiClient.isConnected())
		{
			Log.d(TAG, "onSignIn : mGoogleApiClient.connect()");
			mGoogleApiClient.connect();
		}

		if(mGoogleSignInClient != null)
		{
			if(!ignore_temp)
			{
				if(isSignedIn())
				{
					Log.d(TAG, "onSignIn : false : reason : isSignedIn = true");
					return IS_SIGNED_IN;
				}

				if(mIsOnSignInProcess)
				{
					Log.d(TAG, "onSignIn : false : reason : mIsOnSignInProcess = true");
					return IN_PROCESS;
				}
			}

			if(mCheckStateSignInFirst == IN_CHECKING)
			{
				Log.d(TAG, "onSignIn : false : reason : mCheckStateSignInFirst = IN_CHECKING");
				return IN_PROCESS;
			}

			Log.d(TAG, "onSignIn()");

			// Both flags are set before the intent starts. The RC_SIGN_IN result in
			// onActivityResult clears them through onConnectedResult, or keeps them set while a
			// retry is pending.
			mIsOnSignInProcess = true;
			mCheckStateSignInFirst  = IN_CHECKING;
			safedk_Activity_startActivityForResult(Android_Utils.getActivity(), mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
			// Tells native code that a sign-in began. onHandleState reports SEGA_SIGN_IN_END
			// itself for non-OK results.
			F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_BEGIN);

			return OK;
		}

		Log.d(TAG, "onSignIn : false : reason : mGoogleSignInClient = null");
		return NULL_POINTER;
	}

	/**
	 * Tries to restore a sign-in without UI, but only once the first interactive attempt has
	 * settled: states -1, IN_CHECKING, HAVE_ERROR and 3 return FAILED. So after a cancelled
	 * interactive sign-in (state 3), onResume does not retry silently, while after NOT_SIGNED_IN
	 * it does. The success, failure and cancel listeners each end in onConnectedResult, which
	 * clears mIsOnSignInProcess.
	 */
	private int onSignInSilently()
	{
		if(!mIsInited)
			return HAVE_ERROR;

		if(!isGoogleServiceAvailable(false))
			return FAILED;

		if(mGoogleSignInClient != null)
		{
			if(mCheckStateSignInFirst == NOT_CHECK || mCheckStateSignInFirst == IN_CHECKING || mCheckStateSignInFirst == HAVE_ERROR || mCheckStateSignInFirst == NULL_POINTER)
			{
				Log.d(TAG, "onSignInSilently : false : reason : mCheckStateSignInFirst is : " + mCheckStateSignInFirst);
				return FAILED;
			}

			if(isSignedIn())
			{
				Log.d(TAG, "onSignInSilently : false : reason : isSignedIn = true");
				return IS_SIGNED_IN;
			}

			if(mIsOnSignInProcess)
			{
				Log.d(TAG, "onSignInSilently : false : reason : mIsOnSignInProcess = true");
				return IN_PROCESS;
			}

			mIsOnSignInProcess = true;
			Log.d(TAG, "onSignInSilently()");
			mGoogleSignInClient.silentSignIn().addOnSuccessListener(Android_Utils.getActivity(), new OnSuccessListener<GoogleSignInAccount>()
			{
				@Override
				public void onSuccess(GoogleSignInAccount googleSignInAccount)
				{
					onConnectedResult(googleSignInAccount,HAVE_SIGNED_IN);
					Log.d(TAG, "onSignInSilently(): success");
				}
			})
			.addOnFailureListener(Android_Utils.getActivity(), new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.d(TAG, "onSignInSilently(): failure " + e.getMessage());
					onConnectedResult(null,NOT_SIGNED_IN);
				}
			})
			.addOnCanceledListener(Android_Utils.getActivity(), new OnCanceledListener()
			{
				@Override
				public void onCanceled()
				{
					Log.d(TAG, "onSignInSilently(): cancel ");
					onConnectedResult(null,NOT_SIGNED_IN);
				}
			});

			F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_BEGIN);

			return OK;
		}

		Log.d(TAG, "onSignInSilently : false : reason : mGoogleSignInClient = null");
		return NULL_POINTER;
	}

	/**
	 * Without force, only the legacy client is disconnected and the state stays HAVE_SIGNED_IN, so
	 * the next onSignIn reconnects it. With force, a signed-in user is signed out of Google and
	 * Firebase sign-out runs at once. onConnectedResult(NOT_SIGNED_IN) runs when the Google task
	 * completes.
	 */
	private int onSignOut(boolean force)
	{
		if(!mIsInited)
			return HAVE_ERROR;

		if(mGoogleApiClient != null && mCheckStateSignInFirst == HAVE_SIGNED_IN && mGoogleApiClient.isConnected())
		{
			Log.d(TAG, "signOut : mGoogleApiClient.disconnected()");
			mGoogleApiClient.disconnect();
		}

		if(!force)
		{
			return OK;
		}

		// Returns FAILED when isSignedIn is false, for example in state NOT_SIGNED_IN or when the
		// service is unavailable.
		if(!isSignedIn())
		{
			Log.w(TAG, "signOut() called, but was not signed in!");
			return FAILED;
		}

		Log.d(TAG, "signOut()");
		mGoogleSignInClient.signOut()
			.addOnCompleteListener(Android_Utils.getActivity(), new OnCompleteListener<Void>()
			{
				@Override
				public void onComplete(Task<Void> task)
				{
					boolean successful = task.isSuccessful();
					Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

					onConnectedResult(null, NOT_SIGNED_IN);
				}
			});

		if(mFireBaseAuth != null)
			mFireBaseAuth.signOut();

		return OK;
	}

	/**
	 * Maps code 0 to 10001, the same value onActivityResult checks for the achievement and
	 * leaderboard screens. All other codes go to the base class.
	 */
	@Override
	protected int getCodeResult(int code)
	{
		if(code == 0)
			return 10001;

		return super.getCodeResult(code);
	}

	/**
	 * Dispatches native requests after the base class has seen them. State 0 signs in, with force
	 * skipping the signed-in and in-progress checks; 1 signs out, with force also ending the
	 * Google session; 2 revokes access. Under age, every request only reports SEGA_SIGN_IN_END.
	 * Once initialised, states outside 0 to 2 do nothing.
	 */
	@Override
	protected void onHandleState(int state, boolean force)
	{
		super.onHandleState(state, force);

		// Before init, only state 0 with a nonzero internet state starts onInit; any other request
		// reports SEGA_SIGN_IN_END.
		if(!mIsInited)
		{
			// Before init, nothing happens until Android_Age.haveCompleteAllState is true, and no
			// end state is reported until then.
			if(Android_Age.haveCompleteAllState())
			{
				if(state != 0 || Android_Utils.getInternetState() == 0)
				{
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
				}
				else
					onInit();
			}

			return;
		}

		if(Android_Age.isEnoughAge())
		{
			if(state == 0)
			{
				// Any non-OK result reports SEGA_SIGN_IN_END, including IS_SIGNED_IN and IN_PROCESS.
				if(onSignIn(force) != OK)
				{
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
				}
			}
			else if(state == 1)
			{
				// Neither sign-out nor revoke reports a state here. Their result reaches the
				// activity through onConnectedResult when the task completes, which happens only
				// for a forced sign-out or a revoke.
				onSignOut(force);
			}
			else if(state == 2)
			{
			onRevokeAccess();
			}
		}
		else
		{
			F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
		}
	}

	/**
	 * With the no-service flag set or no internet, it returns before setting mIsInited, so a later
	 * call can try again, for example from onHandleState state 0 once internet is back. mIsInited
	 * stays set even when the service check fails; in that case only billing is connected and
	 * remote config started.
	 */
	@Override
	protected void onInit()
	{
		super.onInit();
		
		if (Android_Utils.NO_GG_SERVICE)
		{
			return;
		}

		if(Android_Utils.getInternetState() == 0)
			return;

		if(!mIsInited)
		{
			mIsInited = true;

			//check google play game service
			if(!isGoogleServiceAvailable(false))
			{
				Log.e(TAG, "dont have gg service install");
				Log.v(TAG,"try to connect IAP billing when dont have gg service");
				Android_IAB.onConnectBillingClient();
			}
			else
			{
				// The ID-token request, which the Firebase credential in onConnectedResult needs,
				// is added only when both a database name and m_default_web_id are set.
				if(mGoogleSignInClient == null)
				{
					if(!Android_MP.getNameDatabase().isEmpty() && !m_default_web_id.isEmpty())
					{
						mGoogleSignInClient =
						GoogleSignIn.getClient(
							Android_Utils.getActivity(),
							new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestScopes(Games.SCOPE_GAMES_LITE)
							.requestIdToken(m_default_web_id)
							.requestEmail()
							.build());
					}
					else
					{
						mGoogleSignInClient =
						GoogleSignIn.getClient(
							Android_Utils.getActivity(),
							new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestScopes(Games.SCOPE_GAMES_LITE)
							.requestEmail()
							.build());
					}
				}

				if(!Android_MP.getNameDatabase().isEmpty())
				{
					mFireBaseAuth = FirebaseAuth.getInstance();
				}

				// Analytics follows the ads choice: only a value of 1 enables collection and
				// personalised ads, and any other value disables both.
				if(F2FAndroidJNI.useFirebaseFeature())
				{
					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Android_Utils.getActivity());
					int ensure_allow_ads = Android_Age.getAdsChoose();
					if(ensure_allow_ads == 1)
					{
						mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
						mFirebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
					}
					else
					{
						mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
						mFirebaseAnalytics.setUserProperty("allow_personalized_ads", "false");
					}
				}

				// The legacy client is built before the forced first sign-in, so a successful
				// result can connect it.
				createApiClientBuilder();

				//force to login first.
				onSignIn(true);
			}

			// Remote config starts whether or not the games service is available.
			onStartRemoteConfig();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Each resume tries a silent sign-in, whose outcome arrives through onConnectedResult. Any
	 * non-OK result reports SEGA_SIGN_IN_END at once, including IS_SIGNED_IN and the early return
	 * before init. Under age, billing is connected when Play Pass is supported, and the end state
	 * is reported. With the no-service flag set, the base onResume is skipped as well.
	 */
	@Override
	protected void onResume()
	{
		if(Android_Utils.NO_GG_SERVICE)
		{
			return;
		}

		super.onResume();

		Log.d(TAG, "onResume()");

		if(Android_Age.isEnoughAge())
		{
			if(onSignInSilently() != OK)
			{
				F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
			}
		}
		else
		{
			if(Android_IAB.isSupportGooglePlayPass())
			{
				Log.v(TAG,"call Android_IAB.onConnectBillingClient() when under-age");
				Android_IAB.onConnectBillingClient();
			}

			F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
		}
	}

	/**
	 * Requests the player search intent but does not start it: success is only logged, and failure
	 * triggers a non-forced sign-out, which only disconnects the legacy client. Returns true
	 * whenever the players client exists, before the task completes.
	 */
	@Override
	public boolean onHandlePlayerClient()
	{
		if (mPlayersClient != null)
		{
			mPlayersClient.getPlayerSearchIntent()
			.addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					Log.v(TAG, "SUCCEED : onHandlePlayerClient ");
				}
			})
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.e(TAG, "ERROR : onHandlePlayerClient : " + e.toString());
					onHandleState(1,false);
				}
			});

			return true;
		}

		return false;
	}

    /**
     * Returns true once a request is issued, before the screen opens. On the new API, a failed
     * intent request turns USE_OLD_API_GAME on and calls this method again, which then takes the
     * legacy branch. If the legacy client is not connected, that second call returns false and the
     * flag stays on for later calls.
     */
    @Override
	public boolean onShowAchievementPopUp()
	{
		if (mAchievementsClient != null)
		{
			if (USE_OLD_API_GAME)
			{
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				{
					// The legacy intent is fetched and started on the UI thread, and the method
					// returns true before that runs.
					Android_Utils.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						try
						{
							Intent l_intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
							safedk_Activity_startActivityForResult(Android_Utils.getActivity(), l_intent, RC_RESULT_INTENT);
						}
						catch (Exception e)
						{
							Log.e(TAG, "ERROR : onShowAchievementPopUp : getAchievementsIntent" + e.toString());
							// A forced sign-out clears the clients through onConnectedResult once
							// Google completes it, and the flag goes back to the new API.
							onHandleState(1, true);
							USE_OLD_API_GAME = false;
						}
					}});

					return true;
				}

				return false;
			}

			mAchievementsClient.getAchievementsIntent()
			.addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					safedk_Activity_startActivityForResult(Android_Utils.getActivity(), intent, RC_RESULT_INTENT);
				}
			}).addOnFailureListener(
				new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e) {
						Log.e(TAG, "ERROR : onShowAchievementPopUp : " + e.toString());
						Log.v(TAG,"ERROR : onShowAchievementPopUp : try to use OLD API TO ACCESS ACHIEVEMENT");
						USE_OLD_API_GAME = true;
						onShowAchievementPopUp();
					}
				}
			);

			return true;
		}

		return false;
	}

    /**
     * Mirrors onShowAchievementPopUp for the all-leaderboards screen and shares the same
     * USE_OLD_API_GAME flag. A failure on either screen therefore moves both screens, and also
     * unlocks and score submits, to the legacy client.
     */
    @Override
	public boolean onShowLeaderboardPopUp()
	{
		if (mLeaderboardsClient != null)
		{
			if (USE_OLD_API_GAME)
			{
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				{
					Android_Utils.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								try
								{
									Intent l_intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
									safedk_Activity_startActivityForResult(Android_Utils.getActivity(), l_intent, RC_RESULT_INTENT);
								}
								catch (Exception e)
								{
									Log.e(TAG, "ERROR : onShowAchievementPopUp : getAllLeaderboardsIntent" + e.toString());
									onHandleState(1, true);
									USE_OLD_API_GAME = false;
								}
							}});
					return true;

				}
				return false;
			}

			mLeaderboardsClient.getAllLeaderboardsIntent()
			.addOnSuccessListener(
				new OnSuccessListener<Intent>()
				{
					@Override
					public void onSuccess(Intent intent)
					{
						safedk_Activity_startActivityForResult(Android_Utils.getActivity(), intent, RC_RESULT_INTENT);
					}
				}
			)
			.addOnFailureListener(
				new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						Log.e(TAG, "ERROR : onShowLeaderboardPopUp : " + e.toString());
						Log.v(TAG,"ERROR : onShowLeaderboardPopUp : try to use OLD API TO ACCESS LEADERBOARD");
						USE_OLD_API_GAME = true;
						onShowLeaderboardPopUp();
					}
				});

			return true;
		}

		return false;
	}

	/**
	 * The unlock task result is not observed, so true only means a call was made. With
	 * USE_OLD_API_GAME on and the legacy client disconnected, it returns false without unlocking.
	 */
	@Override
	public boolean onUnlockAchievement(final String achievement_id)
	{
		if (mAchievementsClient != null)
		{
			if (USE_OLD_API_GAME)
			{
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				{
					Games.Achievements.unlock(mGoogleApiClient,achievement_id);
					return true;
				}
				
				return false;
			}
			
			mAchievementsClient.unlock(achievement_id);
			return true;
		}
		
		return false;
	}

	/**
	 * Same routing as onUnlockAchievement; the score is submitted without observing the task.
	 */
	@Override
	public boolean onSubmitScoreLeaderboard(final String leaderboard_id, long score)
	{
		if(mLeaderboardsClient != null)
		{
			if (USE_OLD_API_GAME)
			{
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				{
					Games.Leaderboards.submitScore(mGoogleApiClient,leaderboard_id,score);
					return true;
				}
				
				return false;
			}
			
			mLeaderboardsClient.submitScore(leaderboard_id,score);
			return true;
		}

		return false;
	}

	/**
	 * The back key is consumed only when a multiplayer service exists and reports that it handled
	 * the key.
	 */
	@Override
	protected boolean onBackKey()
	{
		if(m_multiplayer_service != null)
			return m_multiplayer_service.onBackKey();

		return false;
	}

	@Override
	protected void onDestroyMPService()
	{
		super.onDestroyMPService();

		if(m_multiplayer_service != null)
		{
			Log.v(TAG, "onDestroyMPService");
			m_multiplayer_service.onDestroy();
		}
	}

	/**
	 * Base teardown runs first, then the multiplayer service is destroyed through
	 * onDestroyMPService.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		onDestroyMPService();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * The multiplayer service is stopped before the base class decides the return value.
	 */
	@Override
	protected boolean onStopMPService()
	{
		if(m_multiplayer_service != null)
		{
			Log.v(TAG, "onDeleteMPService");
			m_multiplayer_service.onStop();
		}

		return super.onStopMPService();
	}

	/**
	 * Creates the realtime database service once. That needs a database name, an available games
	 * service, and the mFireBaseAuth that onInit creates. A repeat call with the service already
	 * created just returns true.
	 */
	@Override
	protected boolean onStartMPService()
	{
		if(Android_MP.getNameDatabase().isEmpty())
			return false;

		if(!isGoogleServiceAvailable(false))
		{
			Log.e(TAG, "dont have gg service install");
			return false;
		}


		if(mFireBaseAuth == null)
		{
			Log.e(TAG, "mFireBaseAuth = null, so not start");
			return false;
		}

		if(m_multiplayer_service == null)
		{
			Log.v(TAG, "onCreateMPService");
			m_multiplayer_service = Android_RealtimeDatabase_Google.create(mFireBaseAuth, ((Android_F2F)Android_Utils.getActivity()).getLayoutWrapper());
		}

		return true;
	}

	/**
	 * Without the Firebase feature, native code gets default in-app-update values (version 0.0.0,
	 * force 0) at once. Otherwise a remote config object is created once. On failure its callback
	 * sends those defaults plus a JSON rule; on success it forwards either the flat in_app_update
	 * map or the raw new_in_app_update JSON.
	 */
	@Override
	protected void onStartRemoteConfig()
	{
		if(!F2FAndroidJNI.useFirebaseFeature())
		{
			//default config
			F2FAndroidJNI.onReceiveInfoIAUConfig("version", "0.0.0");
			F2FAndroidJNI.onReceiveInfoIAUConfig("force", "0");

			return;
		}

		if(m_remote_config == null)
		{
			m_remote_config = Android_Config_Google.create(
				new Android_Config.Android_Config_Callback()
				{
					public void onFailed()
					{
						//default config
						F2FAndroidJNI.onReceiveInfoIAUConfig("version", "0.0.0");
						F2FAndroidJNI.onReceiveInfoIAUConfig("force", "0");

						// Builds {"versions" : [{"from" : "0.0.0","to" : "inf","force" : 0}]}, a
						// single rule spanning every version with force 0.
						String la_default_force = "{\"versions\" : " + "[{" + "\"from\" : " + "\"0.0.0\"," + "\"to\" : " + "\"inf\"," + "\"force\" : " + "0" + "}]}";
						F2FAndroidJNI.onReceiveInfoIAUJSONConfig(false, la_default_force);
					}

					public void onSucceed(String key, Object data)
					{
						if (key.equals("in_app_update"))
						{
							// Gson parses the value into a String-to-Object map. Entries keyed
							// ios_version and ios_force are skipped, and every other value is
							// passed on as its toString, so a JSON number 2 arrives as 2.0.
							java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
							Map<String, Object> _infos = new Gson().fromJson(data.toString(), type);
							for (final Map.Entry<String, Object> entry : _infos.entrySet())
							{
								if (entry.getKey().equals("ios_version") || entry.getKey().equals("ios_force"))
									continue;

								F2FAndroidJNI.onReceiveInfoIAUConfig(entry.getKey(), entry.getValue().toString());
							}
						}
						else if (key.equals("new_in_app_update"))
						{
							F2FAndroidJNI.onReceiveInfoIAUJSONConfig(true, data.toString());
						}
					}
				}
			);
		}
	}

	/**
	 * Starts an activity for a result after a log line. A null intent is ignored, and the success
	 * callbacks pass their intent straight to this method.
	 */
	public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null)
        {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

	/**
	 * Exposes the legacy client as an Object; it is null until createApiClientBuilder has built
	 * it.
	 */
	@Override
	public Object getOLDGoogleClient()
	{
		return mGoogleApiClient;
	}

	/**
	 * Answers from mCheckStateSignInFirst once it is settled: HAVE_SIGNED_IN gives true,
	 * NOT_SIGNED_IN gives false, and -2 or 3 (including USER_CANCEL) give false. For -1 or
	 * IN_CHECKING it falls back to GoogleSignIn's last signed-in account. So during the first
	 * interactive intent, onSignIn(false) returns IS_SIGNED_IN if an account from an earlier
	 * session exists.
	 */
	@Override
	protected boolean isSignedIn()
	{
		if (Android_Utils.NO_GG_SERVICE)
		{
			return false;
		}

		if(!isGoogleServiceAvailable(false))
		{
			Log.e(TAG, "dont have gg service install");
			return false;
		}

		if(mCheckStateSignInFirst == NOT_INITED  || mCheckStateSignInFirst == HAVE_ERROR || mCheckStateSignInFirst == NULL_POINTER)
		{
			return false;
		}

		if(mCheckStateSignInFirst == HAVE_SIGNED_IN || mCheckStateSignInFirst == NOT_SIGNED_IN)
		{
			return mCheckStateSignInFirst == HAVE_SIGNED_IN;
		}
		else
		{
			GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity().getBaseContext());
			if(lastSignedInAccount == null)
			{
				Log.d(TAG, "isSignedIn = false " + ", reason : GoogleSignInAccount = null");
				return false;
			}

			Log.d(TAG, "isSignedIn = true " + " , detail : "+ lastSignedInAccount.getId() + " " + lastSignedInAccount.getEmail() +" "+lastSignedInAccount.getDisplayName()+" "+lastSignedInAccount.isExpired());

			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if(!mIsInited)
			return;

		if(requestCode == RC_SIGN_IN)
		{
			// getResult throws ApiException for a failed sign-in, and the branches below act on
			// its status code.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			try
			{
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnectedResult(account, HAVE_SIGNED_IN);
			}
			catch (ApiException e)
			{
				String message = e.getMessage();
 				if( message != null && !message.isEmpty())
				{
					Log.e(TAG, "ERROR : onActivityResult : " + message);
				}
				
				// This is only the default. onConnectedResult(null, NOT_SIGNED_IN) below overwrites it
				// with 1, so it survives only while a retry is pending.
				mCheckStateSignInFirst = HAVE_ERROR;
				
				// Status 4 ends the sign-in as NOT_SIGNED_IN and shows a non-cancelable dialog
				// whose OK button only dismisses it.
				if(e.getStatusCode() == 4)
				{
					onConnectedResult(null, NOT_SIGNED_IN);

					new AlertDialog.Builder(Android_Utils.getActivity())
						.setMessage(F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						}).show();
				}
				// sign-in cancelled by the user
  				else if(e.getStatusCode() == 12501)
                {
                    onConnectedResult(null, NOT_SIGNED_IN);

					Log.e(TAG, "ERROR : onActivityResult : user cancel the sign-in");
					// Overwrites the NOT_SIGNED_IN just set. Because 3 equals NULL_POINTER,
					// isSignedIn stays false and onSignInSilently refuses to run; an explicit
					// onSignIn still launches the intent.
					mCheckStateSignInFirst = USER_CANCEL;
                }

				else
				{
					// Other status codes retry the intent after 1000 ms. While a retry is pending,
					// mIsOnSignInProcess stays true and the state is HAVE_ERROR, so
					// onSignIn(false) returns IN_PROCESS and onSignInSilently returns FAILED.
					// onConnectedResult resets the counter, so each final result starts a fresh
					// budget.
					++mCurrentTryToReSignIn;
					if(mCurrentTryToReSignIn > MAX_TRY_RE_SIGN_IN)
					{
						Log.e(TAG, "ERROR : onActivityResult : onSignIn Failed have reach the max try limit");
						onConnectedResult(null, NOT_SIGNED_IN);
					}
					else
					{
						// The Handler binds to the calling thread's looper, which for activity
						// results is the main thread.
						Handler onSignIn = new Handler();
						Runnable onSignInRunnable = new Runnable() {
							@Override
							public void run() {
								onSignIn(true);
							}
						};
						onSignIn.postDelayed(onSignInRunnable, 1000);
					}
				}
			}
		}
		else if (requestCode == RC_RESULT_INTENT)
		{
			// 10001 : RESULT_RECONNECT_REQUIRED
			if (resultCode == 10001)
			{
				Log.e(TAG, "ERROR : onActivityResult : RESULT_RECONNECT_REQUIRED , so force to sign-out");
				// The forced sign-out reaches Google only if isSignedIn is true; the legacy client
				// is disconnected either way.
				onHandleState(1,true);
			}
		}
	}
}
