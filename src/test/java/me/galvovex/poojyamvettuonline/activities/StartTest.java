/*
 * Checks that each start-screen button starts a GameActivity in its own mode. The computer button
 * gives mode 15 with the computer as the second player, and the local button gives mode 255 with
 * two people and no computer. The online button gives a game in the room held by the app's
 * connection, once a second client has joined a local GameServer.
 */
package me.galvovex.poojyamvettuonline.activities;

import static me.galvovex.poojyamvettuonline.TestSupport.startGame;
import static me.galvovex.poojyamvettuonline.TestSupport.startServer;
import static me.galvovex.poojyamvettuonline.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import gameserver.GameServer;

import io.colyseus.Client;

import java.util.Map;

import me.galvovex.poojyamvettuonline.PoojyamVettuApp;
import me.galvovex.poojyamvettuonline.R;
import me.galvovex.poojyamvettuonline.schema.Grid;
import poojyam.vettu.app.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test public void theStartReachesEachMode() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.play_computer).performClick();
        // getNextStartedActivity takes the intent the click queued, so each button's intent is
        // read right after its own click.
        GameActivity computer = startGame(shadowOf(start).getNextStartedActivity());
        assertEquals(15, computer.gameMode);
        assertSame(computer.aiPlayer, computer.game.players.get(1));
        // 5 dot rows make a board of 4 x 4 boxes.
        assertEquals(5, computer.game.rows);

        start.findViewById(R.id.play_local).performClick();
        GameActivity local = startGame(shadowOf(start).getNextStartedActivity());
        assertEquals(255, local.gameMode);
        assertEquals(2, local.game.players.size());
        assertNull(local.aiPlayer);

        GameServer server = startServer();
        AppSettings.getPrefs(start).edit().putString("server_address", "ws://localhost:" + server.getPort()).apply();
        start.findViewById(R.id.play_online).performClick();
        // A second client fills the two-seat room so the server starts the game; its callbacks are
        // left empty.
        new Client("ws://localhost:" + server.getPort()).joinOrCreate(Map.of("name", "Balu", "avatar", 1),
                Grid.class, room -> { }, e -> { });
        Intent[] online = new Intent[1];
        // Polled because the start screen starts the game only after the server answers; the array
        // lets the lambda keep the intent it took off the queue.
        waitFor(() -> (online[0] = shadowOf(start).getNextStartedActivity()) != null);
        GameActivity game = startGame(online[0]);
        assertSame(((PoojyamVettuApp) RuntimeEnvironment.getApplication()).connection.room, game.room);
        assertEquals(View.VISIBLE, game.chatButton.getVisibility());
        assertEquals(2, game.game.players.size());
        assertNotNull(game.game.currentPlayer);
        server.stop();
    }
}
