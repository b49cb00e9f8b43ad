/*
 * Checks the computer's choice of line on boards built by GameStateTest.game: it takes a box when
 * one has three sides, and otherwise avoids giving any box its third side.
 */
package poojyam.vettu.app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import me.galvovex.poojyamvettuonline.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiMoverTest {
    AiMover.Move move;

    int[] play(GameState game) {
        move = null;
        new AiMover(m -> move = m).playTurn(game, game.currentPlayer);
        // The move is never delivered within playTurn; it comes after a delay, which idle lets
        // pass.
        assertNull(move);
        TestSupport.idle(1000);
        return new int[]{move.r1, move.c1, move.r2, move.c2};
    }

    @Test public void closesABoxWhenItCanElseGivesNoBoxItsThirdSide() {
        GameState game = GameStateTest.game(2, 3, 2);
        game.makeMove("0", 0, 0, 0, 1);
        game.makeMove("1", 1, 0, 1, 1);
        game.makeMove("0", 0, 0, 1, 0);
        // box (0, 0) has three sides: only its fourth closes it
        assertArrayEquals(new int[]{0, 1, 1, 1}, play(game));

        GameState open = GameStateTest.game(2, 3, 2);
        open.makeMove("0", 0, 0, 0, 1);
        open.makeMove("1", 1, 0, 1, 1);
        // both free lines of box (0, 0) would give it a third side; the safe ones end in column 2
        for (int i = 0; i < 10; i++) {
            assertEquals(2, play(open)[3]);
        }
    }
}
