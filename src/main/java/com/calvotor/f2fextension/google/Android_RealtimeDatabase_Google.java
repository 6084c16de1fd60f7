/*
 * Connects a native game's multiplayer lobby to a Firebase Realtime Database and to an Android
 * overlay panel. Native code calls the overridden Android_MP methods to create, refresh, join,
 * quit, delete and start rooms. Each of these writes to the database and, once the write
 * completes, reports a numeric code back through F2FAndroidJNI.receiceRoomChangeFromServer. Child
 * listeners on the day's room list and on the current room push later changes back the same way,
 * and native code answers through onListRoomsViewModify and onHandleInRoomView to redraw the
 * panel. During a match each player writes strings to its own node, and a value listener forwards
 * the competitor's node to receiveDataFromServer. Create, refresh, delete, join, quit and send
 * return early until onStart has set mIsInited, and onStop clears the database references that the
 * listeners check.
 */
package com.calvotor.f2fextension.google;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvotor.f2fextension.Android_MP;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.google.ui.ListMatchAdapter;
import com.calvotor.f2fextension.google.ui.MatchDetail;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Instances come only from create, because the constructor is private. The instance owns the panel
 * views, the listeners and the references to the current room.
 */
public class Android_RealtimeDatabase_Google extends Android_MP {

    /**
     * Room states shared with native code. quitMatch compares its state argument against them, and
     * onListRoomsViewModify also uses 0, 1 and 2 to mean add, update and remove.
     */
    public static final int STATE_ROOM_IDLE = 0;
    public static final int STATE_ROOM_FULL = 1;
    public static final int STATE_ROOM_PLAYING = 2;
    public static final int STATE_ROOM_DISABLE = 3;
    public static final int STATE_ROOM_INVALID = -1;

    /**
     * Selects which half of the panel onOpenLayout shows. That method makes the chosen half
     * visible and hides the other.
     */
    private static final int MATCH_LIST_LAYOUT = 0;
    private static final int CREATE_MATCH_LAYOUT = 1;

    private static final String ROOM_IDLE_TAG = "ROOM_IDLE";
    private static final String ROOM_FULL_TAG = "ROOM_FULL";
    private static final String ROOM_PLAYING_TAG = "ROOM_PLAYING";
    private static final String ROOM_DISABLE_TAG = "ROOM_DISABLE";

    // view
    private ViewGroup mMultiplayerListMatchView;
    private RecyclerView mListMatchesView;
    private ViewGroup mListMatchLayoutView;
    private ViewGroup mCreateMatchLayoutView;
    /**
     * Set by onStart and cleared by onStop. It gates the one-time setup in onStart and the early
     * returns in the room methods.
     */
    private boolean mIsInited = false;
    /**
     * Keeps the room-list listener from being attached twice. onStop resets it so the next onStart
     * attaches a fresh one.
     */
    private boolean mHaveGetRoom = false;
    /**
     * Read inside the UI runnable of onOpenLayout, so the last value written before that runnable
     * runs decides the half shown.
     */
    private int m_current_layout_type = MATCH_LIST_LAYOUT;

    private RelativeLayout m_layout_main;
    private ListMatchAdapter mListMatchesAdapter;

    private FirebaseApp mApp = null;
    private FirebaseDatabase mFireBaseDatabase = null;
    /**
     * Points to getNameDatabase()/<day>. The list listener and the completion callbacks treat a
     * null here as the service having stopped.
     */
    private DatabaseReference mListRoomsHandlerDatabase = null;
    /**
     * Current room node and its remain_player child. createMatch and joinMatch set both together,
     * and quit or stop clears them.
     */
    private DatabaseReference mInRoomHandlerDatabase = null;
    private DatabaseReference mJoinedPlayerHandlerDatabase = null;
    /**
     * Match-data nodes under getNameDatabase()_match/<day>/<room>. Receive points at the
     * competitor's key and send points at this player's key.
     */
    private DatabaseReference mReceiveDataPlayerHandler = null;
    private DatabaseReference mSendDataPlayerHandler = null;
    private ChildEventListener mListRoomsListener = null;
    private ValueEventListener mReceiveDataListener = null;
    private boolean m_is_host = false;
    /**
     * Cached day string. It stays empty until getCurrentTimeDate first runs.
     */
    private String mTimeDate = "";
    private String m_match_id_playing;
    private String m_name_player;
    private String m_competitor_player;
    /**
     * Set by onHandleInRoomView in states 3 and 4, then written into the match node by startMatch
     * as time and duration.
     */
    private Long mTimeCreateMatch = 0L;
    private Long mDurationAllow = 0L;

    Gson mGson = null;

    private Android_RealtimeDatabase_Google() {
    }

    /**
     * Builds the instance and runs onInit, which reads the signed-in user and starts the service.
     * The caller gets the instance when onInit reports success, and null otherwise.
     */
    protected static Android_RealtimeDatabase_Google create(FirebaseAuth auth, RelativeLayout layout_main)
    {
        Android_RealtimeDatabase_Google mp_google = new Android_RealtimeDatabase_Google();
        if (mp_google.onInit(auth, layout_main)) {
            return mp_google;
        }

        return null;
    }

    /**
     * Builds a ten-letter lowercase name. nextFloat is in [0,1), so multiplying by 26 and
     * truncating gives 0..25, and 'a' plus that stays within 'a'..'z'. For example, 0.5 gives 13,
     * which is 'n'.
     */
    private String generateARandomAlphabetString() {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(10);

        for(int i=0; i < 10; i++) {
            char letter = (char) ('a' + (int) (random.nextFloat() * 26));
            builder.append(letter);
        }

        return builder.toString();
    }

    /**
     * Formats today as yyyy-MM-dd in GMT, so every device uses the same day key wherever it is.
     * The value is cached on first use and kept for the life of the instance, so every path built
     * from it keeps that first day.
     */
    private String getCurrentTimeDate() {
        if (mTimeDate.isEmpty()) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            mTimeDate = dateFormat.format(new Date());
        }

        return mTimeDate;
    }

    /**
     * Lazily builds the reference to the day's room list and creates mFireBaseDatabase from mApp
     * along the way. After onStop nulls both, the next call rebuilds them. For a database name
     * lobby, the path is lobby/ followed by the day string.
     */
    private DatabaseReference getDBListRooms() {
        if (mListRoomsHandlerDatabase == null) {
            mFireBaseDatabase = FirebaseDatabase.getInstance(mApp);
            mListRoomsHandlerDatabase = mFireBaseDatabase.getReference(getNameDatabase() + "/" + getCurrentTimeDate());

        }

        return mListRoomsHandlerDatabase;
    }

    /**
     * A single lazily built Gson that the listeners use to turn snapshot values into JSON text.
     */
    private Gson getGSon() {
        if (mGson == null) {
            mGson = new GsonBuilder().create();
        }

        return mGson;
    }

    /**
     * Stores the app and the host layout, passes three user params to native code, then starts the
     * service. Without a signed-in user the params are not set, but onStart still runs.
     */
    private boolean onInit(FirebaseAuth auth, RelativeLayout layout_main) {
        FirebaseUser user = auth.getCurrentUser();
        mApp = auth.getApp();
        m_layout_main = layout_main;

        if (user != null) {
            String name = user.getDisplayName();
            // A missing or empty display name falls back to a random ten-letter name.
            if (name == null || name.isEmpty()) {
                name = generateARandomAlphabetString();
            }

            String id = user.getUid();
            String email = user.getEmail();
            // Without an email, one is built from the name and the current time in whole seconds.
            // For example, name abc at 5000 ms gives abc_5 before the at sign.
            if (email == null || email.isEmpty()) {
                email = name + "_" + Long.valueOf(System.currentTimeMillis() / 1000L).toString() + "@anonymous.com";
            }

            // Slot 0 gets the uid, slot 1 the name, and slot 2 the local part of the email.
            F2FAndroidJNI.setMPUserIDParam(1, name);
            F2FAndroidJNI.setMPUserIDParam(0, id);
            // only the part before '@' is passed on
            F2FAndroidJNI.setMPUserIDParam(2, email.contains("@") ? email.split("@")[0] : email);
        }

        onStart();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setup runs once per start. onStop clears mIsInited so a later onStart redoes it, while
        // the views inflated below are kept and reused.
        if (!mIsInited) {

            Log.v("Android_MP", "onStart");
            mIsInited = true;
            // Attaches the room-list listener first, then drops any match-data nodes left over
            // from an earlier match.
            onSetListenderListRoomsHandler();
            onRemoveHandleDataPlayerCallback();

            // The panel is built and shown only when a host layout was given. Inflation and view
            // changes must happen on the UI thread.
            if (m_layout_main != null) {
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // layout
                        if (mMultiplayerListMatchView == null) {
                            // Inflated with attachToRoot false, so the panel is added to
                            // m_layout_main later by onVisibleMatchListView. That is also what
                            // lets it be removed and re-added.
                            mMultiplayerListMatchView = (ViewGroup) Android_Utils.getActivity().getLayoutInflater()
                                    .inflate(R.layout.layout_multiplayer_panel, m_layout_main, false);
                            if (mListMatchLayoutView == null) {
                                mListMatchLayoutView = mMultiplayerListMatchView.findViewById(R.id.list_match_layout);
                                // Each button only forwards the click to native code, which then
                                // decides the next call into this class.
                                Button createBtn = mListMatchLayoutView.findViewById(R.id.btn_create_match);
                                createBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        F2FAndroidJNI.onCreateMatch();
                                    }
                                });

                                Button quick_find = mListMatchLayoutView.findViewById(R.id.btn_find_quick_match);
                                // Quick match stays disabled until onListRoomsViewModify adds the
                                // first room.
                                quick_find.setEnabled(false);
                                quick_find.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        F2FAndroidJNI.onFindQuickMatch();
                                    }
                                });

                                Button btn_exit = mListMatchLayoutView.findViewById(R.id.btn_exit_mp);
                                btn_exit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // hide mp
                                        F2FAndroidJNI.onStopMPService();
                                    }
                                });
                            }

                            if (mCreateMatchLayoutView == null) {
                                mCreateMatchLayoutView = mMultiplayerListMatchView.findViewById(R.id.create_match_layout);

                                Button cancelBtn = mCreateMatchLayoutView.findViewById(R.id.btn_exit_create_match);

                                cancelBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        F2FAndroidJNI.onQuitCurrentMatch();
                                    }
                                });

                                Button startMatchBtn = mCreateMatchLayoutView.findViewById(R.id.btn_start_match);

                                startMatchBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        F2FAndroidJNI.onStartMatch();
                                    }
                                });

                                Button kickbtn = mCreateMatchLayoutView.findViewById(R.id.btn_kick_player);

                                kickbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        F2FAndroidJNI.onKickPlayer();
                                    }
                                });
                            }
                        }

                        // The list view and its adapter are set up once. Later starts reuse them
                        // together with whatever items they still hold.
                        if (mListMatchLayoutView != null && mListMatchesView == null) {
                            mListMatchesView = mListMatchLayoutView.findViewById(R.id.list_available_matches);
                        }

                        if (mListMatchesAdapter == null) {
                            mListMatchesAdapter = new ListMatchAdapter(Android_Utils.getActivity());
                            mListMatchesView.setAdapter(mListMatchesAdapter);

                            LinearLayoutManager llm = new LinearLayoutManager(Android_Utils.getActivity());
                            mListMatchesView.setLayoutManager(llm);
                        }

                        // Attaches and shows the panel with the list half open.
                        onVisibleMatchListView(true);
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.v("Android_MP", "onStop");
        // The listener is removed through getDBListRooms before the reference is nulled, so it is
        // taken off the reference it was added to. If that reference was already null,
        // getDBListRooms builds a fresh one for this call.
        getDBListRooms().removeEventListener(mListRoomsListener);

        // Every listener callback in this class first checks its own reference field and returns
        // when it is null (the room listeners also when it holds another room). Clearing these
        // references is therefore what silences the listeners still attached to them. With mFireBaseDatabase null, startMatch and deletePlayingMatch
        // also return early until getDBListRooms runs again.
        mListRoomsHandlerDatabase = null;
        mInRoomHandlerDatabase = null;
        mJoinedPlayerHandlerDatabase = null;
        mFireBaseDatabase = null;

        // Lets the next onStart attach a new list listener.
        mHaveGetRoom = false;
        mIsInited = false;

        onVisibleMatchListView(false);

        // Deletes both match-data nodes and detaches the receive listener, so a stopped player no
        // longer gets match data.
        onRemoveHandleDataPlayerCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("Android_MP", "onDestroy");

        // Destroying the instance asks native code to stop the multiplayer service.
        F2FAndroidJNI.onStopMPService();
    }

    /**
     * Returns true when the back key was used. From the list half it hides the list and stops the
     * service; from the create half it hides that half and quits the current match. In any other
     * case, including when the panel is not attached, it returns false so the key is passed on.
     */
    @Override
    public boolean onBackKey() {

        if ((mMultiplayerListMatchView != null) &&
                (mMultiplayerListMatchView.getVisibility() == View.VISIBLE)
                && (mMultiplayerListMatchView.getParent() != null))
        {
            if (mListMatchLayoutView.getVisibility() == View.VISIBLE) {
                mListMatchLayoutView.setVisibility(View.GONE);

                F2FAndroidJNI.onStopMPService();
                return true;
            }

            if (mCreateMatchLayoutView.getVisibility() == View.VISIBLE) {
                mCreateMatchLayoutView.setVisibility(View.GONE);

                F2FAndroidJNI.onQuitCurrentMatch();
                return true;
            }
        }
        return false;
    }

    /**
     * Only logs, and only once started. No database work is done here.
     */
    @Override
    protected void quickMatch() {
        if (!mIsInited) {
            return;
        }

        Log.v("Android_MP", "quickMatch");
    }

    @Override
    protected void findMatch() {
        if (!mIsInited) {
            return;
        }
        Log.v("Android_MP", "findMatch");
    }

    /**
     * Clears the previous match data, records the room and both player names, then writes the
     * room's match node. Each player writes to its own key and listens on the other's. With
     * players A and B, A sends to room/A and receives from room/B, and B does the reverse. If both
     * names are equal, the map has a single key, so send and receive point at the same node.
     */
    @Override
    protected void startMatch(String room_id, String json_data, String ow_player, String competitor_player, boolean isHost) {
        Log.v("Android_MP", "startMatch room_id:" + room_id + " json_data:" + json_data + " isHost:" + isHost + " ow_player:" + ow_player + " competitor_player:" + competitor_player);

        // This must come before the fields are set, because it resets the room id and names to
        // empty strings.
        onRemoveHandleDataPlayerCallback();

        m_match_id_playing = room_id;
        m_name_player = ow_player;
        m_competitor_player = competitor_player;


        // After onStop the database is null, so the names stay stored but nothing is written.
        if (mFireBaseDatabase == null) {
            return;
        }

        DatabaseReference database_ref = mFireBaseDatabase.getReference(getNameDatabase() +"_match/" + getCurrentTimeDate() + "/");

        Map<String, Object> data_child = new HashMap<String, Object>();
        Map<String, Object> data_player = new HashMap<String, Object>();

        // Both player keys start as empty strings and sit beside the time and duration recorded
        // from onHandleInRoomView.
        data_player.put(m_competitor_player, "");
        data_player.put(m_name_player, "");
        data_player.put("time",mTimeCreateMatch);
        data_player.put("duration", mDurationAllow);
        data_child.put(m_match_id_playing, data_player);

        // updateChildren merges, so other rooms under the day's match node are kept.
        database_ref.updateChildren(data_child, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                // Skips the hook-up if the service stopped while the write was in flight.
                if (mFireBaseDatabase == null) {
                    return;
                }

                mReceiveDataPlayerHandler = mFireBaseDatabase.getReference(Android_MP.getNameDatabase() + "_match/" + getCurrentTimeDate() + "/"+m_match_id_playing+"/"+m_competitor_player);
                mSendDataPlayerHandler = mFireBaseDatabase.getReference(Android_MP.getNameDatabase() + "_match/" + getCurrentTimeDate() + "/" + m_match_id_playing+"/"+m_name_player);
                // The value listener fires once right away with the competitor's current value,
                // then again on each change.
                setReceiveDataCallback();
                // Code 6 tells native code the match node is ready. A true result closes the whole
                // panel.
                boolean is_match_start = F2FAndroidJNI.receiceRoomChangeFromServer(6, m_match_id_playing, "{}");
                if (is_match_start) {
                    onCloseAllLayout();
                }
            }
        });
    }

    /**
     * Writes a room parsed from JSON under the day's room list, keyed by room id. On success it
     * tracks the room and its remain_player child, listens to both, and reports code 3 with the id
     * and JSON. On failure it clears the room references and reports code 3 with empty strings.
     */
    @Override
    protected void createMatch(String room_id, String json_data) {
        if (!mIsInited) {
            return;
        }

        Log.v("Android_MP", "createMatch room_id:" + room_id + " json_data:" + json_data);
        final HashMap<String, Object> param = new HashMap<>();
        param.put("room_id", room_id);
        param.put("json_data", json_data);
        // The arguments travel in a map so that the work can run inside
        // Android_Utils.runOnUiThread.
        Android_Utils.runOnUiThread(param, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> param)
            {
                String f_room_id, f_json_data;
                try {
                    f_room_id = (String)param.get("room_id");
                    f_json_data = (String)param.get("json_data");
                } catch (NullPointerException e) {
                    return null;
                }

                Map<String, Object> data_room = null;
                // JSON that is empty, not an object, or fails to parse leaves data_room null, and
                // the call then returns without writing anything.
                try {
                    Gson gson = new Gson();
                    data_room = gson.fromJson(f_json_data,
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                }
                catch (JsonParseException parseE) {
                }

                if (data_room == null) {
                    return null;
                }

                Map<String, Object> updates = new HashMap<>();
                updates.put(f_room_id, data_room);

                // The list listener also sees the new room as an added child and reports code 0
                // for it, on this client as on the others.
                getDBListRooms().updateChildren(updates, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error,
                                           @NonNull DatabaseReference ref) {
                        String err_str = "null";

                        if (error != null) {
                            err_str = error.getMessage();
                        }

                        Log.v("Android_MP", "createMatch complete with error : " + err_str + " and Reference : " + ref.toString());

                        if (error != null) {
                            mInRoomHandlerDatabase = null;
                            mJoinedPlayerHandlerDatabase = null;
                            F2FAndroidJNI.receiceRoomChangeFromServer(3, "", "");
                        }
                        else {
                            // If onStop ran while the write was pending, the room is not tracked
                            // and no code is sent.
                            if (mListRoomsHandlerDatabase == null) {
                                return;
                            }
                            // ref is the room-list reference the update was made on, so the room
                            // node is its child.
                            mInRoomHandlerDatabase = ref.child(f_room_id);

                            mJoinedPlayerHandlerDatabase = mInRoomHandlerDatabase.child("remain_player/");

                            onSetListenerInRoomChangeHandler();

                            F2FAndroidJNI.receiceRoomChangeFromServer(3, f_room_id, f_json_data);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Rewrites a room's data using the same parsing rules as createMatch, but keeps the current
     * room references and listeners. Code 8 goes out only after a successful write while the
     * service is running; failures are only logged.
     */
    @Override
    protected void refreshMatch(String room_id, String json_data) {
        if (!mIsInited) {
            return;
        }

        Log.v("Android_MP", "refreshMatch room_id:" + room_id + " json_data:" + json_data);

        final HashMap<String, Object> param = new HashMap<>();
        param.put("room_id", room_id);
        param.put("json_data", json_data);
        Android_Utils.runOnUiThread(param, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> param)
            {
                String f_room_id, f_json_data;
                try {
                    f_room_id = (String)param.get("room_id");
                    f_json_data = (String)param.get("json_data");
                } catch (NullPointerException e) {
                    return null;
                }

                Map<String, Object> data_room = null;
                try {
                    Gson gson = new Gson();
                    data_room = gson.fromJson(f_json_data,
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                }
                catch (JsonParseException parseE) {
                }

                if (data_room == null) {
                    return null;
                }

                Map<String, Object> updates = new HashMap<>();
                updates.put(f_room_id, data_room);

                getDBListRooms().updateChildren(updates, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                        String err_str = "null";

                        if (error != null) {
                            err_str = error.getMessage();
                        }

                        Log.v("Android_MP", "refresh match complete with error : " + err_str + " and Reference : " + ref.toString());

                        if (error != null) {
                            return;
                        }

                        if (mListRoomsHandlerDatabase == null) {
                            return;
                        }

                        F2FAndroidJNI.receiceRoomChangeFromServer(8, f_room_id, f_json_data);
                    }
                });

                return null;
            }
        });

    }

    /**
     * Removing the room node makes the room-list listeners that are attached report code 2 for it.
     */
    @Override
    protected void deleteMatch(String room_id) {
        if (!mIsInited) {
            return;
        }

        Log.v("Android_MP", "deleteMatch room_id:" + room_id);

        DatabaseReference roomRef;

        roomRef = getDBListRooms().child(room_id);

        if (roomRef != null) {
            roomRef.removeValue();
        }
    }

    /**
     * Deletes the room's whole match-data node, including both player keys. Unlike the other room
     * calls it ignores mIsInited and depends only on the database reference, which onStop nulls.
     */
    @Override
    protected void deletePlayingMatch(String room_id) {

        Log.v("Android_MP", "deletePlayingMatch room_id:" + room_id);

        if (mFireBaseDatabase == null || getNameDatabase().isEmpty()) {
            return;
        }

        DatabaseReference playing_Dbhandler = mFireBaseDatabase.getReference(Android_MP.getNameDatabase() + "_match/" + getCurrentTimeDate() + "/");

        if (playing_Dbhandler != null && playing_Dbhandler.child(room_id) != null) {
            playing_Dbhandler.child(room_id).removeValue();
        }
    }

    /**
     * Adds user_id mapped to user_name under the room's remain_player node. On success that node
     * becomes the joined-player reference and its parent the room reference; both get listeners,
     * and code 4 carries the room and user ids. On failure the references are cleared and code 4
     * carries empty strings.
     */
    @Override
    protected void joinMatch(String room_id, String user_id, String user_name) {
        if (!mIsInited) {
            return;
        }

        Log.v("Android_MP", "joinMatch room_id:" + room_id + " user_id:" + user_id + " user_name:" + user_name);

        final HashMap<String, Object> param = new HashMap<>();
        param.put("room_id", room_id);
        param.put("user_id", user_id);
        param.put("user_name", user_name);

        Android_Utils.runOnUiThread(param, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> param)
            {
                String f_room_id, f_user_id, f_user_name;
                try {
                    f_room_id = (String)param.get("room_id");
                    f_user_id = (String)param.get("user_id");
                    f_user_name = (String)param.get("user_name");
                } catch (NullPointerException e) {
                    return null;
                }

                Map<String, Object> data_room = new HashMap<>();
                data_room.put(f_user_id, f_user_name);

                // join match
                getDBListRooms().child(f_room_id + "/remain_player/").updateChildren(data_room, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                        String err_str = "null";

                        if (error != null) {
                            err_str = error.getMessage();
                        }

                        Log.v("Android_MP", "joinMatch complete with error : " + err_str + " and Reference : " + ref.toString());

                        if (error != null) {
                            mInRoomHandlerDatabase = null;
                            mJoinedPlayerHandlerDatabase = null;

                            F2FAndroidJNI.receiceRoomChangeFromServer(4, "", "");
                        }
                        else {
                            if (mListRoomsHandlerDatabase == null) {
                                return;
                            }
                            mJoinedPlayerHandlerDatabase = ref;
                            mInRoomHandlerDatabase = mJoinedPlayerHandlerDatabase.getParent();

                            onSetListenerInRoomChangeHandler();

                            F2FAndroidJNI.receiceRoomChangeFromServer(4, f_room_id, f_user_id);
                        }
                    }
                });

                return null;
            }
        });
    }

    /**
     * A host outside play deletes the whole room (list listeners then report code 2) and sends
     * code 5. A host during play does nothing. A client in state 0 writes status "QUIT" under
     * remain_player and sends code 5. In state 2 it greys out the room in the local list and sends
     * code 7. In state 4 it only returns to the list; 4 has no constant here.
     */
    @Override
    protected void quitMatch(String room_id, String json_data, boolean isHost, int state) {
        if (!mIsInited) {
            return;
        }

        Log.v("Android_MP", "quitMatch room_id:" + room_id + " json_data:" + json_data + " isHost:" + isHost + " state:" + state);

        if (isHost && (state != STATE_ROOM_PLAYING)) {
            // delete match

            if (mInRoomHandlerDatabase != null) {
                // Removing the room node makes the list listeners report code 2. The reference is
                // nulled straight after, so this client's own room listener ignores the removal
                // events.
                mInRoomHandlerDatabase.removeValue();
                mInRoomHandlerDatabase = null;
            }

            if (mJoinedPlayerHandlerDatabase != null) {
                mJoinedPlayerHandlerDatabase = null;
            }

            // Code 5 goes out immediately, without waiting for the removal to finish.
            F2FAndroidJNI.receiceRoomChangeFromServer(5, room_id, json_data);

            onOpenLayout(MATCH_LIST_LAYOUT);
        }
        else if (!isHost) {
            if (state == STATE_ROOM_IDLE) {
                // client leaves the match
                // apply change to DB
                if (mInRoomHandlerDatabase != null) {
                    // The status child lands in remain_player, and the host's joined-player
                    // listener sees it as code 14 when new or code 15 when it replaces an earlier
                    // value.
                    Map<String, Object> update_player_setting = new HashMap<>();
                    update_player_setting.put("status", "QUIT");
                    // The guard tests the room reference while the write uses the joined-player
                    // reference. createMatch and joinMatch set the two together, and the branches
                    // here clear them together.
                    mJoinedPlayerHandlerDatabase.updateChildren(update_player_setting);
                    mJoinedPlayerHandlerDatabase = null;
                }
                mInRoomHandlerDatabase = null;

                F2FAndroidJNI.receiceRoomChangeFromServer(5, room_id, json_data);

                onOpenLayout(MATCH_LIST_LAYOUT);
            }
            else if (state == STATE_ROOM_PLAYING) {
                // The room stays in the list, shown disabled, until restoreStateMatch enables it
                // again.
                if (mListMatchesAdapter != null) {
                    MatchDetail detail = mListMatchesAdapter.getMatchByID(room_id);
                    if (detail != null) {
                        detail.setDisable(true);
                        mListMatchesAdapter.onItemChanged(detail);
                    }
                }

                mJoinedPlayerHandlerDatabase = null;
                mInRoomHandlerDatabase = null;
                F2FAndroidJNI.receiceRoomChangeFromServer(7, room_id, json_data);

                onOpenLayout(MATCH_LIST_LAYOUT);
            }
            else if (state == 4) {
                onOpenLayout(MATCH_LIST_LAYOUT);
            }

        }
    }

    /**
     * Redraws the create-match half for one room. States 3 and 4 switch to that half and store the
     * match time and duration for a later startMatch. The host is found by comparing namePlayer
     * with owner. The rest runs on the UI thread and touches the views only while the create half
     * is visible.
     */
    @Override
    protected void onHandleInRoomView(int state, String ID, String name, String owner, String ownerID, String namePlayer, int statusPlayer, long timeCreateMatch, long durationMatch, String[] listPlayers) {
        Log.v("Android_MP", "onHandleInRoomView state:" + state + " namePlayer:" + namePlayer + " ID:" + ID + " name:" + name + "owner:" + owner + " listPlayer:" + listPlayers.toString());

        boolean isHost = namePlayer.equals(owner);

        if (state == 3 || state == 4) {
            onOpenLayout(CREATE_MATCH_LAYOUT);
            mTimeCreateMatch = timeCreateMatch;
            mDurationAllow = durationMatch;
        }

        final HashMap<String, Object> param = new HashMap<>();
        param.put("state", state);
        param.put("name", name);
        param.put("owner", owner);
        param.put("ownerID", ownerID);
        param.put("namePlayer", namePlayer);
        param.put("status", statusPlayer);
        param.put("listPlayers", listPlayers);
        param.put("isHost", isHost);

        Android_Utils.runOnUiThread(param, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> param) {
                // The unboxing casts throw NullPointerException when an entry is missing, and the
                // catch turns that into a silent return.
                int state = 0, status = 0;
                String name = "", owner = "", ownerID = "", namePlayer = "";
                String[] listPlayers = null;
                boolean isHost = false;

                try {
                    state = (int) param.get("state");
                    name = (String) param.get("name");
                    owner = (String) param.get("owner");
                    ownerID = (String) param.get("ownerID");
                    namePlayer = (String) param.get("namePlayer");
                    status = (int) param.get("status");
                    listPlayers = (String[]) param.get("listPlayers");
                    isHost = (boolean) param.get("isHost");
                } catch (NullPointerException e) {
                    return null;
                }


                if (mCreateMatchLayoutView != null && mCreateMatchLayoutView.getVisibility() == View.VISIBLE) {
                    TextView player_1_name = mCreateMatchLayoutView.findViewById(R.id.text_player_1);
                    player_1_name.setText(owner);

                    TextView player_2_name = mCreateMatchLayoutView.findViewById(R.id.text_player_2);
                    player_2_name.setText("...");

                    // The second slot shows the first listed player, or three dots while nobody
                    // has joined.
                    if (listPlayers.length > 0) {
                        player_2_name.setText(listPlayers[0]);
                    }

                    Button startMatchBtn = mCreateMatchLayoutView.findViewById(R.id.btn_start_match);
                    Button kickPlayerBtn = mCreateMatchLayoutView.findViewById(R.id.btn_kick_player);
                    if (isHost) {

                        startMatchBtn.setVisibility(View.VISIBLE);

                        // For the host, status 0 shows start disabled and hides kick, status 1
                        // enables start and shows kick, and any other status hides both.
                        if (status == 0) {
                            startMatchBtn.setEnabled(false);
                            kickPlayerBtn.setVisibility(View.INVISIBLE);
                        }
                        else if (status == 1) {
                            startMatchBtn.setEnabled(true);
                            kickPlayerBtn.setVisibility(View.VISIBLE);
                        }
                        else {
                            startMatchBtn.setVisibility(View.INVISIBLE);
                            kickPlayerBtn.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        startMatchBtn.setVisibility(View.INVISIBLE);
                    }
                }

                // When play starts, a client goes back to the list half while the host keeps the
                // create half.
                if (state == STATE_ROOM_PLAYING) {
                    // leave the create layout for non-host players
                    if (!isHost) {
                        onOpenLayout(MATCH_LIST_LAYOUT);
                    }
                }

                return null;
            }
        });
    }

    /**
     * Keeps the list adapter in step with the rooms native code reports, using the room states as
     * operations. State 0 adds a MatchDetail with its status and player count, 1 updates an
     * existing entry, and 2 removes it. An id not found in the adapter is skipped on update and
     * remove, and any other state changes nothing.
     */
    @Override
    protected void onListRoomsViewModify(int state, String ID, String name, String owner, String ownerID, int statusRoom, String[] listPlayers) {
        Log.v("Android_MP", "onMatchViewModify state:" + state + " ID:" + ID + " name:" + name + " owner:" + owner + " listPlayer: " + listPlayers.toString());
        if (state == STATE_ROOM_IDLE) {
            // Add new match
            if (mListMatchesAdapter != null) {
                MatchDetail detail = new MatchDetail(ID, name, owner, ownerID);
                detail.setStatus(statusRoom);
                detail.setNumberPlayers(listPlayers.length);

                mListMatchesAdapter.onItemAdded(detail);

                // Quick match becomes usable once at least one room has been added.
                Button quickMacthBtn = mListMatchLayoutView.findViewById(R.id.btn_find_quick_match);
                quickMacthBtn.setEnabled(true);
            }
        }
        else if (state == STATE_ROOM_FULL) {
            // Update match
            if (mListMatchesAdapter != null) {
                MatchDetail detail = mListMatchesAdapter.getMatchByID(ID);
                if (detail != null) {
                    detail.setStatus(statusRoom);
                    detail.setNumberPlayers(listPlayers.length);
                    mListMatchesAdapter.onItemChanged(detail);
                }
            }
        }
        else if (state == STATE_ROOM_PLAYING) {
            // Delete match
            if (mListMatchesAdapter != null) {
                MatchDetail detail = mListMatchesAdapter.getMatchByID(ID);
                if (detail != null) {
                    mListMatchesAdapter.onItemRemoved(detail);
                }
            }
        }
    }

    /**
     * Either attaches the panel to m_layout_main and opens the list half, or hides and detaches
     * it, and tells native code through onDialogMPVisible with index 0. The parent is checked
     * before posting, so a call matching the current attached state does nothing. Before onStart
     * inflates the panel, the method does nothing at all.
     */
    @Override
    protected void onVisibleMatchListView(boolean isVisible) {

        if (mMultiplayerListMatchView == null) {
            return;
        }

        if (isVisible) {
            if (mMultiplayerListMatchView.getParent() == null) {

                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mMultiplayerListMatchView.setVisibility(View.VISIBLE);
                        m_layout_main.addView(mMultiplayerListMatchView);

                        onOpenLayout(MATCH_LIST_LAYOUT);
                        F2FAndroidJNI.onDialogMPVisible(0, true);
                    }
                });
            }
        }
        else {
            if (mMultiplayerListMatchView.getParent() != null) {
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMultiplayerListMatchView.setVisibility(View.GONE);
                        m_layout_main.removeView(mMultiplayerListMatchView);
                        F2FAndroidJNI.onDialogMPVisible(0, false);
                    }
                });
            }
        }
    }

    /**
     * Enables again a room greyed out by quitMatch in state 2. An unknown id or a missing adapter
     * leaves the list as it is.
     */
    @Override
    protected void restoreStateMatch(String ID) {
        Log.v("Android_MP", "restoreStateMatch room_id:" + ID);

        final HashMap<String , Object> param = new HashMap<>();
        param.put("room_id", ID);

        Android_Utils.runOnUiThread(param, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> param) {
                String ID = "";
                try {
                    ID = (String) param.get("room_id");
                } catch (NullPointerException e) {
                    return null;
                }

                if (mListMatchesAdapter == null) {
                    return null;
                }
                MatchDetail detail = mListMatchesAdapter.getMatchByID(ID);
                if (detail != null) {
                    detail.setDisable(false);
                    mListMatchesAdapter.onItemChanged(detail);
                }

                return null;
            }
        });
    }

    /**
     * Overwrites this player's match-data node with the string, which the competitor's value
     * listener then receives. Before startMatch completes, or after the data nodes are removed,
     * the send reference is null and the data is dropped.
     */
    @Override
    protected void sendDataToServer(String str_data) {
        if (!mIsInited) {
            return;
        }

        if (mSendDataPlayerHandler == null) {
            return;
        }

        mSendDataPlayerHandler.setValue(str_data, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
            }
        });
    }

    /**
     * Closing all layouts detaches the whole panel rather than hiding its halves.
     */
    @Override
    protected void onCloseAllLayout() {
        onVisibleMatchListView(false);
    }

    /**
     * Stores the requested half and switches visibility on the UI thread. Both halves must already
     * have been found by onStart. A value other than the two layout constants changes nothing.
     */
    @Override
    protected void onOpenLayout(int layoutType)
    {
        m_current_layout_type = layoutType;
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_current_layout_type == MATCH_LIST_LAYOUT) {
                    mListMatchLayoutView.setVisibility(View.VISIBLE);
                    mCreateMatchLayoutView.setVisibility(View.GONE);
                }
                else if (m_current_layout_type == CREATE_MATCH_LAYOUT) {
                    mCreateMatchLayoutView.setVisibility(View.VISIBLE);
                    mListMatchLayoutView.setVisibility(View.GONE);
                }
            }
        });

    }

    // listens for changes to the current room and to its joined players
    private void onSetListenerInRoomChangeHandler() {
        Log.v("Android_MP", "onSetListenerInRoomChangeHandler");
        // Needs both references from createMatch or joinMatch. Room children report codes
        // 11/12/13, and joined-player children codes 14/15/16, for add/change/remove, with the
        // child key and its value as JSON. Moves and cancellation are only logged. The listeners
        // stay attached and go quiet once their reference field is nulled or set anew.
        if (mInRoomHandlerDatabase == null || mJoinedPlayerHandlerDatabase == null) {
            return;
        }
        // These captured copies let each listener compare by identity, so listeners from an
        // earlier room stay silent once the fields point at a new room or are null. When a
        // listener is attached, Firebase calls onChildAdded for each child already present, so the
        // room's current fields arrive first as code 11 and players already present as code 14.
        final DatabaseReference in_room = mInRoomHandlerDatabase;
        final DatabaseReference joined_player = mJoinedPlayerHandlerDatabase;
        mInRoomHandlerDatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mInRoomHandlerDatabase != in_room) {
                    return;
                }
                // trigger update data
                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : onChildAdded :  " + dataSnapshot.toString() + " string is : " + previousChildName);
                // Values go out as JSON through Gson. A string child such as a player name arrives
                // quoted, and a map child arrives as a JSON object.
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(11, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mInRoomHandlerDatabase != in_room) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : room : onChildChanged :  " + dataSnapshot.toString() + " string is : " + previousChildName);
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(12, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                if (mInRoomHandlerDatabase != in_room) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : room : onChildRemoved :  " + dataSnapshot.toString());
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(13, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mInRoomHandlerDatabase != in_room) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : room : onChildMoved :  " + dataSnapshot.toString() + " string is : " + previousChildName);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                if (mInRoomHandlerDatabase != in_room) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : room : onCancelled :  " + databaseError.toString());
            }
        });

        // Under remain_player, the child keys are the user ids written by joinMatch with names as
        // values, plus the status entry written by a client that quits.
        mJoinedPlayerHandlerDatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mJoinedPlayerHandlerDatabase != joined_player) {
                    return;
                }
                // trigger update data
                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : player : onChildAdded :  " + dataSnapshot.toString() + " string is : " + previousChildName);
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(14, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mJoinedPlayerHandlerDatabase != joined_player) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : player : onChildChanged :  " + dataSnapshot.toString() + " string is : " + previousChildName);
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(15, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                if (mJoinedPlayerHandlerDatabase != joined_player) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : player : onChildRemoved :  " + dataSnapshot.toString());
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(16, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mJoinedPlayerHandlerDatabase != joined_player) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : player : onChildMoved :  " + dataSnapshot.toString() + " string is : " + previousChildName);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                if (mJoinedPlayerHandlerDatabase != joined_player) {
                    return;
                }

                Log.d("Android_MP", "onSetListenerInRoomChangeHandler : player : onCancelled :  " + databaseError.toString());
            }
        });
    }
    /**
     * Attaches the single room-list listener, which maps added, changed and removed rooms to codes
     * 0, 1 and 2 with the room id and its JSON. mHaveGetRoom blocks a second attach until onStop
     * resets it, and the handle is kept so onStop can remove it. Rooms already present at attach
     * time are reported as added, one code 0 each.
     */
    private void onSetListenderListRoomsHandler() {

        if (mHaveGetRoom) {
            return;
        }

        mHaveGetRoom = true;

        mListRoomsListener = getDBListRooms().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                // After onStop nulls the list reference, events still in flight are dropped here.
                if (mListRoomsHandlerDatabase == null) {
                    return;
                }
                // trigger create match done
                Log.d("Android_MP", "onSetListenderListRoomsHandler : onChildAdded :  " + dataSnapshot.toString() + " string is : " + previousChildName);
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(0, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mListRoomsHandlerDatabase == null) {
                    return;
                }
                Log.d("Android_MP", "onSetListenderListRoomsHandler : onChildChanged :  " + dataSnapshot.toString() + " string is : " + previousChildName);
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(1, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                if (mListRoomsHandlerDatabase == null) {
                    return;
                }

                Log.d("Android_MP", "onSetListenderListRoomsHandler : onChildRemoved :  " + dataSnapshot.toString());
                String str_data = getGSon().toJson(dataSnapshot.getValue());
                F2FAndroidJNI.receiceRoomChangeFromServer(2, dataSnapshot.getKey(), str_data);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                if (mListRoomsHandlerDatabase == null) {
                    return;
                }
                Log.d("Android_MP", "onSetListenderListRoomsHandler : onChildMoved :  " + dataSnapshot.toString() + " string is : " + previousChildName);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                if (mListRoomsHandlerDatabase == null) {
                    return;
                }
                Log.d("Android_MP", "onSetListenderListRoomsHandler : onCancelled :  " + databaseError.toString());
            }
        });
    }

    /**
     * removeValue deletes both players' data nodes in the database, and the value listener is
     * detached from the receive node. The ids are reset to empty strings, not null.
     */
    private void onRemoveHandleDataPlayerCallback()
    {
        Log.v("Android_MP", "onRemoveHandleDataPlayerCallback");
        // This player's own node is deleted first. The receive listener is detached before its
        // node is deleted, so the deletion never reaches that listener.
        if (mSendDataPlayerHandler != null) {
            mSendDataPlayerHandler.removeValue();
            mSendDataPlayerHandler = null;
        }

        if (mReceiveDataPlayerHandler != null) {
            mReceiveDataPlayerHandler.removeEventListener(mReceiveDataListener);
            mReceiveDataPlayerHandler.removeValue();
            mReceiveDataPlayerHandler = null;
        }

        m_match_id_playing = "";
        m_name_player = "";
        m_competitor_player = "";
    }

    /**
     * Listens to the competitor's node and forwards each non-null string to native code. A missing
     * node reads as null and is skipped, which covers the first call before the competitor has
     * written anything. The handle is kept so onRemoveHandleDataPlayerCallback can detach it.
     */
    private void setReceiveDataCallback()
    {
        if (mReceiveDataPlayerHandler == null) {
            return;
        }

        mReceiveDataListener = mReceiveDataPlayerHandler.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The field is nulled when the data nodes are torn down, so late events are
                // ignored.
                if (mReceiveDataPlayerHandler == null) {
                    return;
                }

                String value = dataSnapshot.getValue(String.class);
                if (value != null) {
                    F2FAndroidJNI.receiveDataFromServer(value);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
                Log.w("Android_MP", "Failed to read value.", error.toException());
            }
        });
    }
}
