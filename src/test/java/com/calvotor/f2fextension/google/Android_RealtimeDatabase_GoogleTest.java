/*
 * Checks the multiplayer lobby built on Firebase Realtime Database: matches are created, listed,
 * joined, started, played and left by two lobby objects in one process sharing one database.
 * lobby() signs the game in, starts the multiplayer service through Android_Play_Google and reads
 * its lobby object by reflection, and secondPlayer() creates another lobby on its own layout in
 * the same screen. The test makes the calls on each lobby that answer the engine requests its
 * buttons send, and reads the callbacks ShadowF2FAndroidJNI records, so calls from both lobbies
 * land in one shared list. Each lobby's panel, read by reflection, is tapped to check which engine
 * call each button makes.
 */
package com.calvotor.f2fextension.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.f2fextension.R;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Android_RealtimeDatabase_GoogleTest {
    /** A room as the engine writes it, in the database's order of keys. */
    private static final String ROOM = "{\"name\":\"Room 1\",\"owner\":\"Cal\",\"ownerID\":\"uid-c\",\"status\":0}";
    /**
     * Set by lobby() and used by secondPlayer() to reach the screen it adds a layout to.
     */
    private Sonic2Activity game;

    @Before
    public void device() {
        PlayGames.device();
    }

    @After
    public void clearEngine() {
        ShadowF2FAndroidJNI.userAge = -1;
    }

    private static void idle() {
        // 100 ms of looper time runs posted work and short delays; the tests call it after their
        // actions before checking results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean reached(String call) {
        return ShadowF2FAndroidJNI.called(call);
    }

    private static ViewGroup panel(Android_RealtimeDatabase_Google lobby) {
        // The panel is a private field, so it is read by reflection; its view ids are what the
        // taps and checks use.
        return ReflectionHelpers.getField(lobby, "mMultiplayerListMatchView");
    }

    private static void tap(Android_RealtimeDatabase_Google lobby, int id) {
        panel(lobby).findViewById(id).performClick();
        idle();
    }

    /** The program signed in; the engine starts the lobby, whose panel shows the match list. */
    private Android_RealtimeDatabase_Google lobby() {
        game = PlayGames.startAndConsent();
        PlayGames.signIn(game, "player-1");
        Android_Play_Google play = (Android_Play_Google) game.getGGPlay();
        assertTrue(play.onStartMPService());
        idle();
        // The service reports true for the start, and the lobby it made is read from the private
        // m_multiplayer_service field.
        return ReflectionHelpers.getField(play, "m_multiplayer_service");
    }

    /** A second player's lobby in the same process, on its own part of the screen. */
    private Android_RealtimeDatabase_Google secondPlayer() {
        // A separate layout gives the second lobby its own panel, so lookups through that panel do
        // not find the host's views.
        RelativeLayout screen = new RelativeLayout(game);
        game.getLayoutWrapper().addView(screen);
        // Both lobbies use FirebaseAuth's single instance and so share the signed-in user.
        Android_RealtimeDatabase_Google lobby = Android_RealtimeDatabase_Google.create(FirebaseAuth.getInstance(), screen);
        idle();
        return lobby;
    }

    @Test
    public void playersMeetInTheLobbyAndTheHostStartsTheMatch() {
        Android_RealtimeDatabase_Google host = lobby();
        assertTrue(reached("setMPUserIDParam(0," + FirebaseAuth.getInstance().getCurrentUser().getUid() + ")"));
        assertTrue(reached("onDialogMPVisible(0,true)"));
        assertTrue(panel(host).isAttachedToWindow());
        Android_RealtimeDatabase_Google guest = secondPlayer();

        tap(host, R.id.btn_create_match);
        assertTrue(reached("onCreateMatch()"));
        // The room write comes back as room changes 3 and 0, each carrying the room's id and JSON.
        host.createMatch("room-1", ROOM);
        idle();
        assertTrue(reached("receiceRoomChangeFromServer(3,room-1," + ROOM + ")"));
        assertTrue(reached("receiceRoomChangeFromServer(0,room-1," + ROOM + ")"));
        // Drawn with no other names, the room shows its owner in slot 1 with start disabled; drawn
        // again with one name after the join, start is enabled.
        host.onHandleInRoomView(3, "room-1", "Room 1", "Cal", "uid-c", "Cal", 0, 100L, 300L, new String[0]);
        idle();
        assertEquals("Cal", ((TextView) panel(host).findViewById(R.id.text_player_1)).getText().toString());
        assertFalse(panel(host).findViewById(R.id.btn_start_match).isEnabled());

        // The guest's list learns of the room from this call, and row 0 of the RecyclerView then
        // holds it.
        guest.onListRoomsViewModify(0, "room-1", "Room 1", "Cal", "uid-c", 0, new String[0]);
        idle();
        RecyclerView list = panel(guest).findViewById(R.id.list_available_matches);
        View row = list.getChildAt(0);
        assertEquals("Room 1", ((TextView) row.findViewById(R.id.match_name)).getText().toString());
        tap(guest, R.id.btn_find_quick_match);
        assertTrue(reached("onFindQuickMatch()"));
        // The row's join button passes the room id to the engine; the joining itself is done by
        // the joinMatch call that follows.
        row.findViewById(R.id.btn_join_match).performClick();
        assertTrue(reached("onJoinMatch(room-1)"));
        // Joining records change 4 with the guest's id and change 14 with the guest's name as a
        // JSON string.
        guest.joinMatch("room-1", "uid-a", "Ann");
        idle();
        assertTrue(reached("receiceRoomChangeFromServer(4,room-1,uid-a)"));
        assertTrue(reached("receiceRoomChangeFromServer(14,uid-a,\"Ann\")"));
        host.onHandleInRoomView(1, "room-1", "Room 1", "Cal", "uid-c", "Cal", 1, 100L, 300L, new String[] {"Ann"});
        idle();
        assertEquals("Ann", ((TextView) panel(host).findViewById(R.id.text_player_2)).getText().toString());

        assertTrue(panel(host).findViewById(R.id.btn_start_match).isEnabled());
        tap(host, R.id.btn_start_match);
        assertTrue(reached("onStartMatch()"));
        ShadowF2FAndroidJNI.calls.clear();
        // Each side starts the match with its own name first, and only the host passes true;
        // afterwards both panels are detached and the lobby dialog is reported hidden.
        host.startMatch("room-1", "{}", "Cal", "Ann", true);
        guest.startMatch("room-1", "{}", "Ann", "Cal", false);
        idle();
        assertTrue(reached("receiceRoomChangeFromServer(6,room-1,{})"));
        assertTrue(reached("onDialogMPVisible(0,false)"));
        assertFalse(panel(host).isAttachedToWindow());
        assertFalse(panel(guest).isAttachedToWindow());
    }

    /** The host and a guest in room-1, both started. */
    private Android_RealtimeDatabase_Google[] startedMatch() {
        Android_RealtimeDatabase_Google host = lobby();
        Android_RealtimeDatabase_Google guest = secondPlayer();
        host.createMatch("room-1", ROOM);
        idle();
        guest.joinMatch("room-1", "uid-a", "Ann");
        idle();
        host.startMatch("room-1", "{}", "Cal", "Ann", true);
        guest.startMatch("room-1", "{}", "Ann", "Cal", false);
        idle();
        return new Android_RealtimeDatabase_Google[] {host, guest};
    }

    @Test
    public void playersOfAStartedMatchExchangeDataUntilItIsDeleted() {
        Android_RealtimeDatabase_Google[] players = startedMatch();
        // A one-slot array lets the anonymous listener replace the value; "unread" shows that no
        // data has arrived yet.
        final Object[] match = {"unread"};
        // Matches are stored under a date key from the lobby's private getCurrentTimeDate, so the
        // test builds the same path to watch the match's node.
        String date = ReflectionHelpers.callInstanceMethod(players[0], "getCurrentTimeDate");
        FirebaseDatabase.getInstance(null).getReference("mp_rooms_match/" + date + "/room-1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                match[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        ShadowF2FAndroidJNI.calls.clear();
        // Both lobbies report into one recorded list, so exactly one receiveDataFromServer call
        // means the host's data was delivered once, not to both sides.
        players[0].sendDataToServer("{\"x\":1}");
        idle();
        assertEquals("[receiveDataFromServer({\"x\":1})]", ShadowF2FAndroidJNI.calls.toString());
        players[1].sendDataToServer("{\"y\":2}");
        idle();
        assertTrue(reached("receiveDataFromServer({\"y\":2})"));
        assertTrue(match[0] instanceof Map);

        // Deleting the match removes its node, so the listener's last value becomes null.
        players[0].deletePlayingMatch("room-1");
        idle();
        assertNull(match[0]);

        // in the host's next match, data still sent to room-1 is not taken for the new opponent's
        players[0].startMatch("room-2", "{}", "Cal", "Bob", true);
        players[1].sendDataToServer("{\"y\":3}");
        idle();
        assertFalse(reached("receiveDataFromServer({\"y\":3})"));
    }

    /** How many calls that start so reached the engine. */
    private static int times(String call) {
        // Counts by prefix because one change can reach more than one lobby, and presence alone
        // cannot show how many heard it.
        int count = 0;
        for (String reached : ShadowF2FAndroidJNI.calls) {
            count += reached.startsWith(call) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void kickedOrLeavingPlayersAndTheHostsQuitChangeTheRoom() {
        Android_RealtimeDatabase_Google host = lobby();
        Android_RealtimeDatabase_Google guest = secondPlayer();
        host.createMatch("room-1", ROOM);
        idle();
        guest.joinMatch("room-1", "uid-a", "Ann");
        idle();
        host.onHandleInRoomView(3, "room-1", "Room 1", "Cal", "uid-c", "Cal", 1, 100L, 300L, new String[] {"Ann"});
        idle();
        // These buttons report onKickPlayer and onQuitCurrentMatch to the engine; the room itself
        // changes with refreshMatch below.
        tap(host, R.id.btn_kick_player);
        assertTrue(reached("onKickPlayer()"));
        tap(host, R.id.btn_exit_create_match);
        assertTrue(reached("onQuitCurrentMatch()"));

        // the engine writes the room back without the kicked player
        ShadowF2FAndroidJNI.calls.clear();
        // Rewriting the room records change 8, change 16 with the kicked guest's id and name, and
        // change 1 twice.
        host.refreshMatch("room-1", ROOM);
        idle();
        assertTrue(reached("receiceRoomChangeFromServer(8,room-1," + ROOM + ")"));
        assertTrue(reached("receiceRoomChangeFromServer(16,uid-a,\"Ann\")"));
        assertEquals(2, times("receiceRoomChangeFromServer(1,room-1," + ROOM + ")"));

        // a guest who leaves is marked as gone
        guest.joinMatch("room-1", "uid-a", "Ann");
        idle();
        // With false and 0 the guest's status is written as QUIT and change 5 follows; with 2
        // below, the room is instead greyed out in the guest's list and change 7 is sent until
        // restoreStateMatch.
        guest.quitMatch("room-1", "{}", false, 0);
        idle();
        assertTrue(reached("receiceRoomChangeFromServer(14,status,\"QUIT\")"));
        assertTrue(reached("receiceRoomChangeFromServer(5,room-1,{})"));

        // a guest of a match under way sees it greyed out in the list until it is restored
        guest.onListRoomsViewModify(0, "room-1", "Room 1", "Cal", "uid-c", 0, new String[0]);
        guest.quitMatch("room-1", "{}", false, 2);
        idle();
        RecyclerView list = panel(guest).findViewById(R.id.list_available_matches);
        assertFalse(list.getChildAt(0).findViewById(R.id.btn_join_match).isEnabled());
        assertTrue(reached("receiceRoomChangeFromServer(7,room-1,{})"));
        guest.restoreStateMatch("room-1");
        idle();
        assertTrue(list.getChildAt(0).findViewById(R.id.btn_join_match).isEnabled());

        // the host quits: the room is gone for everybody; the guest, now in room-2, hears no more of it
        guest.joinMatch("room-2", "uid-a", "Ann");
        idle();
        ShadowF2FAndroidJNI.calls.clear();
        // With true the room is removed: change 2 is recorded twice, change 5 once with the room
        // JSON, and no change 13 at all.
        host.quitMatch("room-1", ROOM, true, 0);
        idle();
        assertEquals(2, times("receiceRoomChangeFromServer(2,room-1,"));
        assertEquals(0, times("receiceRoomChangeFromServer(13,"));
        assertTrue(reached("receiceRoomChangeFromServer(5,room-1," + ROOM + ")"));
    }

    @Test
    public void backLeavesTheLobbyWhichTheEngineStopsAndStartsAgain() {
        Android_RealtimeDatabase_Google host = lobby();
        Android_RealtimeDatabase_Google guest = secondPlayer();
        // The exit button and the back key each report onStopMPService; the stop itself is the
        // call on play below.
        tap(host, R.id.btn_exit_mp);
        assertTrue(reached("onStopMPService()"));
        ShadowF2FAndroidJNI.calls.clear();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reached("onStopMPService()"));

        Android_Play_Google play = (Android_Play_Google) game.getGGPlay();
        // Stopping detaches the host's panel; starting again makes a new lobby in the play object,
        // while the host object kept by the test stays stopped.
        play.onStopMPService();
        idle();
        assertFalse(panel(host).isAttachedToWindow());
        assertTrue(play.onStartMPService());
        idle();
        ShadowF2FAndroidJNI.calls.clear();
        guest.createMatch("room-2", ROOM);
        idle();
        // the new lobby and the guest's hear of it, the stopped one does not
        assertEquals(2, times("receiceRoomChangeFromServer(0,room-2," + ROOM + ")"));

        // the stopped one started again hears of the next room once
        host.onStart();
        idle();
        ShadowF2FAndroidJNI.calls.clear();
        guest.createMatch("room-3", ROOM);
        idle();
        // Three calls: the new lobby, the guest's lobby and the restarted host lobby, each once.
        assertEquals(3, times("receiceRoomChangeFromServer(0,room-3,"));
    }
}
