/*
 * Base multiplayer handler whose callbacks all have empty bodies and whose onBackKey returns
 * false, so by itself it reacts to nothing. Its constants are plain ints: quit reasons for
 * quitMatch, room and value change kinds, and user ID kinds. Android_Play.onStartMPService builds
 * an instance through create(). The one working state is the static multiplayer database name.
 * getNameDatabase fetches it from F2FAndroidJNI on first use, and setNameDatabase can replace it.
 */
package com.calvotor.f2fextension;

public class Android_MP {
    protected static final String TAG = "Android_MP";
    /**
     * Quit reasons run from -1 (invalid) to 4, so their values overlap the 0-based room codes
     * below. Which group a value belongs to comes only from the parameter it is passed to.
     */
    protected static final int STATE_QUIT_MATCH_INVALID = -1;
    protected static final int STATE_QUIT_MATCH_PRESS_BTN = 0;
    protected static final int STATE_QUIT_MATCH_IN_GAME = 1;
    protected static final int STATE_QUIT_MATCH_BE_KICKED = 2;
    protected static final int STATE_QUIT_MATCH_NO_RESPOND = 3;
    protected static final int STATE_QUIT_MATCH_ROOM_FULL = 4;
    /**
     * Room and value change codes run without gaps from 0 to 16. The service start and stop codes
     * (9, 10) sit in the same sequence.
     */
    protected static final int STATE_ROOM_ADD = 0;
    protected static final int STATE_ROOM_CHANGE = 1;
    protected static final int STATE_ROOM_REMOVE = 2;
    protected static final int STATE_ROOM_CREATE = 3;
    protected static final int STATE_ROOM_JOIN = 4;
    protected static final int STATE_ROOM_EXIT = 5;
    protected static final int STATE_ROOM_START = 6;
    protected static final int STATE_ROOM_KICK = 7;
    protected static final int STATE_ROOM_REFRESH = 8;
    protected static final int STATE_START_MP_SERVICE = 9;
    protected static final int STATE_STOP_MP_SERVICE = 10;
    protected static final int STATE_IN_ROOM_VALUE_ADD = 11;
    protected static final int STATE_IN_ROOM_VALUE_CHANGE = 12;
    protected static final int STATE_IN_ROOM_VALUE_REMOVE = 13;
    protected static final int STATE_REMAIN_PLAYER_VALUE_ADD = 14;
    protected static final int STATE_REMAIN_PLAYER_VALUE_CHANGE = 15;
    protected static final int STATE_REMAIN_PLAYER_VALUE_REMOVE = 16;
    /**
     * Kinds of user identifier, numbered 0 to 2.
     */
    protected static final int USER_ID_UID = 0;
    protected static final int USER_ID_USER_NAME = 1;
    protected static final int USER_ID_EMAIL = 2;
    /**
     * The empty string marks the name as not yet known, and getNameDatabase refetches while it
     * stays empty.
     */
    private static String mNameMultiplayer = "";

    /**
     * Package-private factory, used by Android_Play.onStartMPService when no service exists yet.
     */
    static Android_MP create() {
        return new Android_MP();
    }

    protected Android_MP() {
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public void onStop() {
    }

    /**
     * Returns false in this base class for every call.
     */
    public boolean onBackKey() {
        return false;
    }

    protected void onOpenLayout(int id) {
    }

    /**
     * Room details arrive as separate fields plus the player list, and this base ignores them.
     */
    protected void onListRoomsViewModify(int state, String ID, String name, String owner, String ownerID, int statusRoom, String[] listPlayers) {
    }

    /**
     * timeCreateMatch and durationMatch are longs next to the room and player fields, and all are
     * ignored here.
     */
    protected void onHandleInRoomView(int state, String ID, String name, String owner, String ownerID, String namePlayer, int statusPlayer, long timeCreateMatch, long durationMatch, String[] listPlayers) {
    }

    protected void onVisibleMatchListView(boolean isVisible) {
    }

    protected void onCloseAllLayout() {
    }

    protected void quickMatch() {
    }

    protected void findMatch() {
    }

    protected void createMatch(String room_id, String json_data) {
    }

    protected void restoreStateMatch(String room_id) {
    }

    /**
     * isHost and state come with the room ID and JSON payload, and this base does nothing with
     * them.
     */
    protected void quitMatch(String room_id, String json_data, boolean isHost, int state) {
    }

    protected void refreshMatch(String room_id, String json_data) {
    }

    protected void startMatch(String room_id, String json_data, String ow_player, String competitor_player, boolean isHost) {
    }

    protected void sendDataToServer(String json_data) {
    }

    protected void joinMatch(String room_id, String user_id, String user_name) {
    }

    protected void deleteMatch(String room_id) {
    }

    protected void deletePlayingMatch(String room_id) {
    }

    // Lazily fetches the multiplayer database name from native code
    public static String getNameDatabase() {
        // If F2FAndroidJNI returns an empty name, the cache stays empty and every later call asks
        // again.
        if (mNameMultiplayer.isEmpty())
            mNameMultiplayer = F2FAndroidJNI.getNameMPDB();
        return mNameMultiplayer;
    }

    public static void setNameDatabase(final String name_db) {
        // Passing an empty string clears the cache, so the next getNameDatabase fetches from
        // F2FAndroidJNI again.
        mNameMultiplayer = name_db;
    }

}
