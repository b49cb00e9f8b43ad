/*
 * Plays one online game between two GameActivity instances, in one Robolectric process, against a
 * local GameServer. The setup seats one player through the start screen's online button. It seats
 * the other through a Colyseus Client whose Room is put into the app's shared connection before a
 * second activity starts from the same intent, so each activity takes the room it finds there. The
 * pair is then named so that first is always the player who moves first. Every check of what the
 * other device sees waits with waitFor, because moves, chat and leaves all go through the server.
 */
package me.galvovex.poojyamvettuonline.activities;

import static me.galvovex.poojyamvettuonline.TestSupport.shown;
import static me.galvovex.poojyamvettuonline.TestSupport.startGame;
import static me.galvovex.poojyamvettuonline.TestSupport.startServer;
import static me.galvovex.poojyamvettuonline.TestSupport.tap;
import static me.galvovex.poojyamvettuonline.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import gameserver.GameServer;

import io.colyseus.Client;
import io.colyseus.Room;

import java.util.Map;
import java.util.Set;

import me.galvovex.poojyamvettuonline.PoojyamVettuApp;
import me.galvovex.poojyamvettuonline.R;
import me.galvovex.poojyamvettuonline.schema.Grid;
import poojyam.vettu.app.dialog.MessageDialog;
import poojyam.vettu.app.model.GamePlayer;
import poojyam.vettu.app.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    final PoojyamVettuApp app = (PoojyamVettuApp) RuntimeEnvironment.getApplication();
    GameServer server;
    GameActivity first, second;
    /**
     * A field rather than a local, so the waitFor lambda in the setup can assign it.
     */
    Intent started;

    /** One player joins from the start screen, the other device through its client as the start does. */
    @SuppressWarnings("unchecked")
    @Before public void twoPlayersJoinOneRoom() throws Exception {
        server = startServer();
        AppSettings.getPrefs(app).edit().putString("server_address", "ws://localhost:" + server.getPort()).apply();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.play_online).performClick();
        // A one-element array lets the join callback, which runs later, hand back the room.
        Room<Grid>[] other = new Room[1];
        new Client("ws://localhost:" + server.getPort()).joinOrCreate(Map.of("name", "Balu", "avatar", 2),
                Grid.class, room -> other[0] = room, e -> { throw new AssertionError(e); });
        // getNextStartedActivity takes the intent off Robolectric's queue, so once found the
        // intent is kept in started instead of being asked for again on the next poll.
        waitFor(() -> other[0] != null && (started != null || (started = shadowOf(start).getNextStartedActivity()) != null));
        first = startGame(started);
        // The second activity starts from the same intent but finds the other client's room in the
        // shared connection; StartTest shows that the activity takes its room from there.
        app.connection.room = other[0];
        second = startGame(started);
        // whoever the server seated first moves first
        if (!first.game.currentPlayer.id.equals(first.room.getSessionId())) {
            GameActivity firstSeated = second;
            second = first;
            first = firstSeated;
        }
        // the two devices share one preferences file here: the second one's reconnection tokens stay
        AppSettings.getPrefs(app).edit().putString("prev_game_key", second.room.getId())
                .putString("session_id_key", second.room.getSessionId()).apply();
    }

    @After public void stopServer() throws Exception {
        // Stops the server this test's setup started, closing both players' sockets.
        server.stop();
    }

    GamePlayer secondPlayer(GameActivity activity) {
        // Looked up by session id, because the order of players is not fixed: seating decides it,
        // and so does the end of a game.
        return activity.game.getPlayer(second.room.getSessionId());
    }

    @Test public void movesAreSentOnOnesTurnAndDrawnOnBothBoards() throws Exception {
        for (GameActivity activity : new GameActivity[]{first, second}) {
            // 5 dot rows, the size the server gives every room.
            assertEquals(5, activity.boardLayout.rows);
            assertEquals(Set.of("Appu", "Balu"),
                    Set.of(activity.game.players.get(0).name, activity.game.players.get(1).name));
            // Both devices list the player who moves first at index 0 and the second player at
            // index 1.
            assertEquals(second.room.getSessionId(), activity.game.players.get(1).id);
            assertEquals(first.room.getSessionId(), activity.game.currentPlayer.id);
        }
        // Second's tap out of turn is refused on that device with a toast.
        tap(second, 0, 0, 0, 1);
        assertEquals(app.getString(R.string.wait_for_your_move), ShadowToast.getTextOfLatestToast());
        tap(first, 0, 0, 0, 1);
        // Both boards are waited on because moves travel through the server.
        waitFor(() -> second.game.moves.size() == 1 && first.game.moves.size() == 1);
        tap(second, 1, 0, 1, 1);
        waitFor(() -> first.game.moves.size() == 2 && second.game.moves.size() == 2);
        // startRow 1 shows that the second move arrived with its own coordinates.
        assertEquals(1, first.game.moves.get(1).startRow);
        assertEquals(second.game.moves.get(1).player.id, second.room.getSessionId());
        // No box was closed, so the turn is back with first.
        assertEquals(first.room.getSessionId(), second.game.currentPlayer.id);
    }

    @Test public void chatReachesTheRoom() throws Exception {
        first.chatButton.performClick();
        assertEquals(View.VISIBLE, first.chatRoot.getVisibility());
        first.chatEditText.setText("x".repeat(301));
        first.findViewById(R.id.chat_send).performClick();
        assertEquals("Message too big", ShadowToast.getTextOfLatestToast());
        first.chatEditText.setText("");
        first.findViewById(R.id.chat_send).performClick();
        assertEquals("Please type something first.", ShadowToast.getTextOfLatestToast());
        first.chatEditText.setText("hello");
        first.findViewById(R.id.chat_send).performClick();
        waitFor(() -> second.chatView.getText().length() > 0 && first.chatView.getText().length() > 0);
        // The server prefixes the sender's name; players.get(0) is first, who sent the message.
        String message = first.game.players.get(0).name + ": hello";
        // Each received message is appended with a blank line after it, and the sender's own chat
        // view gets it too, by way of the server.
        assertEquals(message + "\n\n", second.chatView.getText().toString());
        assertEquals(message + "\n\n", first.chatView.getText().toString());
        // Arriving chat also shows as a toast.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The button toggles the chat panel; while the panel is open, back closes it and the
        // activity keeps running.
        first.chatButton.performClick();
        assertEquals(View.GONE, first.chatRoot.getVisibility());
        first.chatButton.performClick();
        first.onBackPressed();
        assertEquals(View.GONE, first.chatRoot.getVisibility());
        assertFalse(first.isFinishing());
    }

    @Test public void aDroppedPlayerShowsOfflineAndReconnectsWithEveryEdge() throws Exception {
        tap(first, 0, 0, 0, 1);
        waitFor(() -> second.game.moves.size() == 1);
        tap(second, 1, 0, 1, 1);
        waitFor(() -> first.game.moves.size() == 2);
        Room<Grid> dropped = second.room;
        // leave(false) closes without consent, so the server keeps the seat and marks the player
        // offline instead of removing them.
        dropped.leave(false);
        waitFor(() -> !secondPlayer(first).online && shown(MessageDialog.class) != null);
        assertEquals(app.getString(R.string.a_player_has_left), ShadowToast.getTextOfLatestToast());
        // Measured and laid out so the RecyclerView creates its rows; row 1 belongs to the dropped
        // player.
        first.scoreboard.measure(0, 0);
        first.scoreboard.layout(0, 0, 1000, 1000);
        assertEquals(View.VISIBLE, first.scoreboard.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.scoreboard_offline).getVisibility());
        // The game goes on while a player is offline: first's move still reaches the server.
        tap(first, 2, 0, 2, 1);
        waitFor(() -> first.game.moves.size() == 3);

        // This is the dropped device's dialog; its positive button reconnects using the room and
        // session ids saved in the setup.
        MessageDialog disconnected = shown(MessageDialog.class);
        assertEquals(app.getString(R.string.disconnected), disconnected.message.getText().toString());
        disconnected.positiveButton.performClick();
        // The reconnected device receives the move made while it was away, and first sees it
        // online again.
        waitFor(() -> second.game.moves.size() == 3 && secondPlayer(first).online);
        // Reconnecting yields a new Room object.
        assertNotSame(dropped, second.room);
        assertFalse(disconnected.isShowing());
        // After first's third move the turn is second's, and the move reaches first.
        tap(second, 3, 0, 3, 1);
        waitFor(() -> first.game.moves.size() == 4);
    }

    @Test public void leavingForGoodEndsTheGameForTheOther() throws Exception {
        AppSettings.getPrefs(app).edit().putBoolean("should_show_rating", false).apply();
        // Back asks through a MessageDialog; its negative button leaves the room for good and
        // finishes the activity.
        first.onBackPressed();
        shown(MessageDialog.class).negativeButton.performClick();
        assertTrue(first.isFinishing());
        // The remaining player's game ends with the leaving message in the winner text instead of
        // a winner.
        waitFor(() -> second.winnerText.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.one_or_more_players_left), second.winnerText.getText().toString());
        assertEquals(app.getString(R.string.a_player_has_left), ShadowToast.getTextOfLatestToast());

        // Now alone, second drops too; its dialog's negative button gives up the game, and the
        // saved session id is overwritten with "invalid".
        second.room.leave(false);
        waitFor(() -> shown(MessageDialog.class) != null);
        shown(MessageDialog.class).negativeButton.performClick();
        assertTrue(second.isFinishing());
        assertEquals("invalid", AppSettings.getPrefs(app).getString("session_id_key", null));
    }
}
