/*
 * Google Play Games backend for the engine's online hooks: achievements, leaderboards, sign-in and
 * a 2P VS menu. It works in one of two modes, fixed in createOnlineHelper. When mHelper is set,
 * calls go through GameHelper and its GoogleApiClient. When mHelper is null, the show, submit and
 * sign-in requests are handed to the activity and its getGGPlay() wrapper. Engine achievement and
 * leaderboard numbers index into string arrays loaded by the constructor. UI work is posted with
 * runOnUiThread, so the client fields stay null until the posted setup has run.
 */
package com.calvotor.sonic2px;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.RetroEngineOnline;
import com.games.basegameutils.GameHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.safedk.android.utils.Logger;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;

public class OnlineGooglePlayGS extends RetroEngineOnline
{
    public static final String TAG = "OnlineGooglePlayGS";
	/**
	 * Non-null only after createOnlineHelper has taken the old-API path; whether it is set picks
	 * helper mode in every method below.
	 */
	protected GameHelper mHelper;
    /**
     * Filled in by createOnlineHelper, either from the helper or from the activity's wrapper, and
     * checked for connection before helper-mode calls.
     */
    private GoogleApiClient mGoogleApiClient;

	static final int MATCH_DATA_VALUE = 0, MATCH_DATA_ENTITY = 1, MATCH_DATA_GLOBAL = 2;
	static final int MP_VERSION = 1;

	// Request codes for the UIs that we show with startActivityForResult:
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_INVITATION_INBOX = 10001;
	final static int RC_WAITING_ROOM = 10002;
	final static int GPS_SCREEN = 10003;

	private boolean mResolvingConnectionFailure = false;
	private boolean mSignInClicked = false;
	private boolean mAutoStartSignInFlow = true;

	boolean inWaitingRoom = false;
	// unique id of the room we are playing in.
    String mRoomId = null;
    String mMyId = null;
	
	Sonic2Activity activityRef;
	/**
	 * Resource string arrays indexed by the engine's achievement and leaderboard numbers; both
	 * stay null when NO_GG_SERVICE is set.
	 */
	String[] achievementIDs;
	String[] leaderboardIDs;

    /**
     * Marks the activity as using Google Play. With NO_GG_SERVICE set, online capabilities are
     * turned off and the method returns before any ID arrays or web client ID are loaded.
     */
    public OnlineGooglePlayGS(Sonic2Activity aRef) {
        super();
        activityRef=aRef;
        aRef.onlineType=Sonic2Activity.ONLINE_GOOGLE_PLAY;

        if(Android_Utils.NO_GG_SERVICE){
            RetroEngine.setOnlineCapabilities(0);
            return;
        }

        achievementIDs = aRef.getResources().getStringArray(R.array.achievement_ids);
		leaderboardIDs = aRef.getResources().getStringArray(R.array.leaderboard_ids);
        Android_Play.setDefaultWebID(activityRef.getString(R.string.default_web_client_id));
    }
    /**
     * Builds the backend around the static Sonic2Activity.activityRef. That reference must be
     * non-null, because the constructor writes to it.
     */
    public static RetroEngineOnline create(){
        return new OnlineGooglePlayGS(Sonic2Activity.activityRef);
    }

    // Logged start of an activity for result; a null intent is ignored.
    private static void safedk_Sonic2Activity_startActivityForResult(Sonic2Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/calvotor/sonic2px/Sonic2Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

	/**
	 * Acts only while inWaitingRoom is true. It clears the flag, sets the inherited
	 * dismissedByCode flag, then closes the screen started with RC_WAITING_ROOM from the UI
	 * thread.
	 */
	private void dismissWaitingRoom()
	{
		if (inWaitingRoom)
		{
			inWaitingRoom = false;
			dismissedByCode = true;
			activityRef.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					activityRef.finishActivity(RC_WAITING_ROOM);
				}
			});
		}
	}

    // Show the waiting room UI to track the progress of other players as they enter the
    // room and get connected.
    private void showWaitingRoom(final Intent intent)
    {
    	// The flag is set before posting, so a dismissWaitingRoom call that arrives before the
    	// runnable runs still sees it.
    	inWaitingRoom = true;
    	activityRef.runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				// show the waiting room UI
	            safedk_Sonic2Activity_startActivityForResult(activityRef, intent, RC_WAITING_ROOM);
			}
    	});
    }

    @Override
    public void connect2PVS(int gameLength, int itemMode)
    {
    	Log.v(TAG, "connect2PVS : gameLength = " + gameLength + " itemMode = " + itemMode);

    	// Match length and item mode go into the inherited vs fields, and vsState and
    	// dismissedByCode are reset before the menu opens on the UI thread.
    	vsGameLength=gameLength;
    	vsItemMode=itemMode;
    	vsState=0;
    	dismissedByCode = false;
        activityRef.runOnUiThread(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		showGameModesMenu();
        	}
    	});
    }

    @Override
    public void createOnlineHelper() {
        // CREATE CLIENT
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the old API with no helper yet, a GameHelper is created. Its sign-in
                // callbacks report true or false to onGooglePlayConnected, automatic sign-in is
                // limited to one attempt, and the client comes from the helper. In every other
                // case, including a repeat call once a helper exists, the client is taken from
                // getOLDGoogleClient().
                if (mHelper == null && !Sonic2Activity.USE_NEW_GG_PLAY_API){
	                	mHelper = new GameHelper(activityRef, 11);
		                mHelper.setup(new GameHelper.GameHelperListener() {
		                    @Override
		                    public void onSignInFailed()
		                    {
		                        activityRef.onGooglePlayConnected(false);
		                    }
		                    @Override
		                    public void onSignInSucceeded()
		                    {
		                		activityRef.onGooglePlayConnected(true);
		                    }
		                });
		                mHelper.setMaxAutoSignInAttempts(1);
		                mGoogleApiClient = mHelper.getApiClient();
		                return;
                }
                mGoogleApiClient = (GoogleApiClient) activityRef.getGGPlay().getOLDGoogleClient();
            }
        });
    }

    @Override
    public void disconnect2PVS() {
    	if (mRoomId != null && mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
        }

        // The toast is posted to the UI thread and shown whatever the room state.
        activityRef.runOnUiThread(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		Toast.makeText(activityRef, "2P VS Mode has been disconnected.", Toast.LENGTH_LONG).show();
        	}
    	});
    }

    @Override
    public void handleInvitationInboxResult(int response, Intent data) {
    	// Any result other than RESULT_OK reopens the mode menu; an OK result does nothing further
    	// here.
    	if (response != Activity.RESULT_OK)
        {
        	showGameModesMenu();
            return;
        }
	}

    @Override
    public void handleSelectPlayersResult(int response, Intent data) {
    	if (response != Activity.RESULT_OK)
        {
        	// user canceled
        	showGameModesMenu();
            return;
        }
        data.getStringArrayListExtra("players");
    }

    @Override
    public boolean isValid(){
        // True only in helper mode; on the newer API path mHelper stays null, so this reports
        // false.
        return mHelper != null;
    }

    @Override
    public void send2PVSData(byte[] messageData, int sendMode) {
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected())
        {
        }
    }

    @Override
    public void showAchievementsScreen() {

        // Helper mode needs a connected client and a signed-in user. Request code RC_GPS_SCREEN is
        // shared with the leaderboards screen.
        if (mHelper != null) {
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                return;

            activityRef.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sign-in is checked when the runnable runs on the UI thread, not when the
                    // call was made.
                    if (mHelper.isSignedIn())
                    {
                        Intent i=Games.Achievements.getAchievementsIntent(mGoogleApiClient);
                        // resolveActivity makes sure some activity can handle the intent; without
                        // one, starting it would throw ActivityNotFoundException.
                        if (i.resolveActivity(activityRef.getPackageManager()) != null)
                        {
                            safedk_Sonic2Activity_startActivityForResult(activityRef, i, Android_Utils.RC_GPS_SCREEN);
                        }
                    }
                }
            });
        }else{
            // Without a helper, the popup is left to the activity's Google Play wrapper.
            activityRef.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.getGGPlay().onShowAchievementPopUp();
                }
            });
        }
    }

    @Override
	public void showGameModesMenu()
	{
		// The dialog has three buttons. Each button that finds no connected client calls
		// disconnect2PVS and sets game mode 8. Cancelling the dialog sends match code 1 and sets
		// game mode 1.
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
        builder.setMessage("2P VS")
        	   .setPositiveButton("Quick Match", new DialogInterface.OnClickListener()
        	   {
                   public void onClick(DialogInterface dialog, int id)
                   {
                   	// startQuickMatch returns false only when there is no connected client, so
                   	// that is the only case that falls back here.
                   	if(!startQuickMatch())
               		{
               			disconnect2PVS();
                   		RetroEngine.setGameMode(8);
               		}
                   }
               })
               .setNeutralButton("Invite Player", new DialogInterface.OnClickListener()
        	   {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                       {
                           disconnect2PVS();
                           RetroEngine.setGameMode(8);
                       }
                   }
               })
               .setNegativeButton("Invitations", new DialogInterface.OnClickListener()
        	   {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                       {
                           disconnect2PVS();
                           RetroEngine.setGameMode(8);
                       }
                   }
               }).setOnCancelListener(new DialogInterface.OnCancelListener()
		 		{
		 			public void onCancel(DialogInterface dialog)
		 			{
		 				// Handle Cancel
		 				RetroEngine.receive2PVSMatchCode(1);
		                RetroEngine.setGameMode(1);
		 			}
		 		});

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	@Override
    public void showLeaderboardsScreen() {
		// Same two paths as showAchievementsScreen: helper mode needs a connected client, and
		// sign-in is checked on the UI thread; otherwise the activity's wrapper shows the popup.
		if (mHelper != null) {
            if (mGoogleApiClient == null|| !mGoogleApiClient.isConnected())
                return;

            activityRef.runOnUiThread(new Runnable() {
				@Override
                public void run() {
                    if (mHelper.isSignedIn())
                        safedk_Sonic2Activity_startActivityForResult(activityRef,
                            Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), Android_Utils.RC_GPS_SCREEN);
                }
            });
		}else{
            activityRef.runOnUiThread(new Runnable() {
				@Override
                public void run() {
                    activityRef.getGGPlay().onShowLeaderboardPopUp();
                }
            });
        }
    }

    @Override
    public void showOnlineSignIn()
    {
        // Nothing happens when NO_GG_SERVICE is set. Helper mode starts a user-initiated sign-in;
        // otherwise the activity handles it through onHandleGGPLay(0, true).
        if (Android_Utils.NO_GG_SERVICE)
            return;
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHelper != null)
                {
                    mHelper.beginUserInitiatedSignIn(true);
                }else{
                    activityRef.onHandleGGPLay(0,true);
                }
            }
        });
    }

    @Override
    public void showOnlineSignInBg()
    {
        // Background sign-in is always handed to the activity, in both modes and without checking
        // NO_GG_SERVICE.
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityRef.reSigningGooglePlayGameInBg();
            }
        });

    }

    @Override
    public boolean startQuickMatch() {
        // Reports only whether a connected client exists: a null or disconnected client gives
        // false, a connected one gives true.
        if (mGoogleApiClient==null||!mGoogleApiClient.isConnected())
            return false;
        return true;
    }

    @Override
    public void submitAchievement(int achievementID,int percentComplete) {
        if (mHelper != null)
        {
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                return;
            // achievementID must index achievementIDs; anything outside 0 to length-1 is dropped.
            // For example, with 5 IDs both -1 and 5 are ignored. Helper mode also needs a
            // connected client and a signed-in user before it unlocks.
            if(achievementID<0||achievementID>=achievementIDs.length)
                return;
            if (mHelper.isSignedIn())
                Games.Achievements.unlock(mGoogleApiClient, achievementIDs[achievementID]);
        }else{
            if(achievementID<0||achievementID>=achievementIDs.length)
                return;
            activityRef.getGGPlay().onUnlockAchievement(achievementIDs[achievementID]);
        }
    }

    @Override
    public void submitLeaderboard(int leaderboardID,int value) {
        if (mHelper!=null) {
            if (mGoogleApiClient==null||!mGoogleApiClient.isConnected())
                return;

            // Besides the range check, an empty entry is skipped, so a blank slot in the
            // leaderboard resource array never submits a score.
            if (leaderboardID < 0 || leaderboardID >= leaderboardIDs.length || leaderboardIDs[leaderboardID].isEmpty())
                return;
            if (mHelper != null&&mHelper.isSignedIn())
                Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardIDs[leaderboardID], value);
        }else{
            if (leaderboardID < 0 || leaderboardID >= leaderboardIDs.length || leaderboardIDs[leaderboardID].isEmpty())
                return;
            // Without a helper, the score goes to the activity's wrapper together with the
            // resolved leaderboard ID.
            activityRef.getGGPlay().onSubmitScoreLeaderboard(leaderboardIDs[leaderboardID],value);
        }
    }

    @Override
    public void validActivityResult(int requestCode, int resultCode, Intent intent){
        // The activity-result, disconnect, start and stop hooks pass through to GameHelper only in
        // helper mode; otherwise they do nothing.
        if(mHelper!=null)
            mHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void validDisconnect(){
        if(mHelper!=null)
            mHelper.disconnect();
    }
    @Override
    public boolean validIsSignIn(){
        if(mHelper!=null)
            return mHelper.isSignedIn();
        // Without a helper, the sign-in state comes from RetroEngineOnline's own implementation.
        return super.validIsSignIn();
    }

    @Override
    public void validStart(Activity activity){
        if(mHelper!=null)
            mHelper.onStart(activity);
    }
    @Override
    public void validStop(){
        if(mHelper!=null)
            mHelper.onStop();
    }
}
