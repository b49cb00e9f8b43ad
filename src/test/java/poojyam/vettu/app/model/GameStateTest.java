/*
 * Checks GameState's rules without Android. The helper builds a board of dots, seats players whose
 * ids are "0", "1" and so on, and starts play. makeMove takes the mover's id and two dot
 * coordinates, and returns the player who moves next, or null when the last line is drawn.
 */
package poojyam.vettu.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class GameStateTest {

    /** A board of dots, every one present unless listed as a hole {row, col}. */
    static GameState game(int rows, int columns, int players, int[]... holes) {
        GameState game = new GameState();
        game.rows = rows;
        game.columns = columns;
        game.grid = new boolean[rows][columns];
        for (boolean[] row : game.grid) java.util.Arrays.fill(row, true);
        for (int[] hole : holes) game.grid[hole[0]][hole[1]] = false;
        // Status 1 is set before start(), and players are added before it is called; a later
        // addPlayer throws IllegalStateException.
        game.status = 1;
        for (int i = 0; i < players; i++) game.addPlayer(String.valueOf(i), "P" + i, i, "P", i);
        game.start();
        return game;
    }

    @Test public void rejectsLinesThatCannotBeDrawn() {
        // A board of 3 x 3 dots with a hole at (2, 2).
        GameState game = game(3, 3, 2, new int[]{2, 2});
        // Player 1 moving out of turn.
        assertThrows(IllegalArgumentException.class, () -> game.makeMove("1", 0, 0, 0, 1));
        // A diagonal line.
        assertThrows(IllegalArgumentException.class, () -> game.makeMove("0", 0, 0, 1, 1));
        // A line that spans two gaps.
        assertThrows(IllegalArgumentException.class, () -> game.makeMove("0", 0, 0, 0, 2));
        // Column 3 is off a three-column board.
        assertThrows(IllegalArgumentException.class, () -> game.makeMove("0", 0, 2, 0, 3));
        // A line that ends at the hole.
        assertThrows(IllegalArgumentException.class, () -> game.makeMove("0", 2, 1, 2, 2));
        game.makeMove("0", 0, 0, 0, 1);
        // A line that is drawn already.
        assertThrows(IllegalArgumentException.class, () -> game.makeMove("1", 0, 0, 0, 1));
        assertThrows(IllegalStateException.class, () -> game.addPlayer("9", "Late", 0, "L", 0));
    }

    @Test public void closingABoxScoresAndKeepsTheTurnOtherwiseTheTurnGoesRound() {
        GameState game = game(2, 3, 3);
        assertSame(game.players.get(1), game.makeMove("0", 0, 0, 0, 1));
        assertSame(game.players.get(2), game.makeMove("1", 1, 0, 1, 1));
        assertSame(game.players.get(0), game.makeMove("2", 0, 0, 1, 0));
        // the fourth side of box (0, 0); it also is the first side of box (0, 1)
        assertSame(game.players.get(0), game.makeMove("0", 0, 1, 1, 1));
        assertEquals(1, game.players.get(0).score);
        assertEquals(1, game.closedBoxes.size());
        assertEquals(0, game.closedBoxes.get(0).row);
        assertEquals(0, game.closedBoxes.get(0).col);
        assertSame(game.players.get(1), game.makeMove("0", 0, 1, 0, 2));
    }

    @Test public void theLastLineEndsTheGameWithThePlayersByScore() {
        // On 1 x 2 boxes, player 0's fifth move takes box (0, 0) and keeps the turn, and the sixth
        // move closes nothing. Player 1's last line then closes box (0, 1), which ends the game at
        // 1 all.
        GameState game = game(2, 3, 2);
        game.makeMove("0", 0, 1, 1, 1);
        game.makeMove("1", 0, 0, 1, 0);
        game.makeMove("0", 0, 2, 1, 2);
        game.makeMove("1", 0, 0, 0, 1);
        game.makeMove("0", 1, 0, 1, 1);
        assertSame(game.players.get(0), game.currentPlayer);
        game.makeMove("0", 0, 1, 0, 2);
        GamePlayer second = game.players.get(1);
        assertEquals(1, game.players.get(0).score);
        assertNull(game.makeMove("1", 1, 1, 1, 2));
        assertEquals(3, game.status);
        assertEquals(1, second.score);
        // A tie leaves the seating order as it was.
        assertEquals("0", game.players.get(0).id);

        // One box whose fourth side is player 1's, so the winner moves to the front of players.
        GameState won = game(2, 2, 2);
        won.makeMove("0", 0, 0, 0, 1);
        won.makeMove("1", 1, 0, 1, 1);
        won.makeMove("0", 0, 0, 1, 0);
        assertNull(won.makeMove("1", 0, 1, 1, 1));
        assertEquals("1", won.players.get(0).id);
        assertEquals(1, won.players.get(0).score);
    }
}
