/*
 * Drives GameActivity under Robolectric through the TestSupport helpers (startGame, tap, swipe,
 * idle) and checks the activity's GameState, its board view and the toasts it shows. Games against
 * the computer run to the end by always drawing the first line the rules list as free, and by
 * waiting whenever the computer holds the turn. Local games check that the turn goes round and
 * stays with a player who closes a box. Sound and animation switches come from the AppSettings
 * preferences, so that test edits the preferences before it starts its games. Mode 15 is the
 * computer game and 255 the local one, as StartTest checks against the start screen's buttons.
 */
package me.galvovex.poojyamvettuonline.activities;

import static me.galvovex.poojyamvettuonline.TestSupport.gameIntent;
import static me.galvovex.poojyamvettuonline.TestSupport.idle;
import static me.galvovex.poojyamvettuonline.TestSupport.startGame;
import static me.galvovex.poojyamvettuonline.TestSupport.swipe;
import static me.galvovex.poojyamvettuonline.TestSupport.tap;
import static me.galvovex.poojyamvettuonline.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import core.game.base.audio.SoundPlayer;
import core.game.base.model.Line;

import me.galvovex.poojyamvettuonline.R;
import me.galvovex.poojyamvettuonline.ui.GameLayout;
import me.galvovex.poojyamvettuonline.ui.PaperLinearLayout;
import me.galvovex.poojyamvettuonline.ui.PencilButton;
import poojyam.vettu.app.model.GamePlayer;
import poojyam.vettu.app.model.GameState;
import poojyam.vettu.app.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    /** A free line of the board, found by asking the rules. */
    static int[] freeLine(GameState game) {
        // Returns {startRow, startCol, endRow, endCol} in the order tap and swipe take them. Index
        // 0 keeps the choice fixed for a given board. Callers only ask while the game is not over,
        // so the list is expected to be non-empty.
        return game.freeLines().get(0);
    }

    /** The human draws by taps and swipes in turn, the computer answers, until the game is over. */
    static void playAgainstTheComputer(GameActivity activity) {
        GameState game = activity.game;
        boolean swipeNext = false;
        // Status 3 is the finished state, the value GameStateTest sees after the last line is
        // drawn.
        while (game.status != 3) {
            // While the computer holds the turn the loop only lets time pass and looks again,
            // since a human line here would be refused as out of turn.
            if (game.currentPlayer == activity.aiPlayer) {
                idle(1000);
                continue;
            }
            int[] line = freeLine(game);
            int before = game.moves.size();
            if (swipeNext) swipe(activity, line[0], line[1], line[2], line[3]);
            else tap(activity, line[0], line[1], line[2], line[3]);
            // Each input must add exactly one move, so a tap or swipe that is dropped or counted
            // twice fails here at once rather than at the final totals.
            assertEquals(before + 1, game.moves.size());
            // Alternating covers both input paths within one game.
            swipeNext = !swipeNext;
        }
    }

    @Test public void theComputerAnswersAndTheGameEnds() {
        // Sizes are counted in boxes; the activity's board counts dots, one more each way.
        for (int[] size : new int[][]{{2, 2}, {3, 4}}) {
            GameActivity activity = startGame(gameIntent(15, size[0], size[1]));
            GameState game = activity.game;
            assertEquals(size[0] + 1, activity.boardLayout.rows);
            assertEquals(size[1] + 1, activity.boardLayout.cols);
            assertSame(game.players.get(0), game.currentPlayer);
            playAgainstTheComputer(activity);
            // Every line is drawn once: for 3 x 4 boxes that is 3 * 5 + 4 * 4 = 31 lines, and for
            // 2 x 2 it is 12.
            int lines = size[0] * (size[1] + 1) + size[1] * (size[0] + 1);
            assertEquals(lines, game.moves.size());
            assertEquals(size[0] * size[1], game.closedBoxes.size());
            // Scores summing to the box count shows that no box was credited twice or lost.
            assertEquals(size[0] * size[1], game.players.get(0).score + game.players.get(1).score);
            // The board must draw from the game's own move list, not from a copy, so it sees new
            // moves without being handed them again.
            assertSame(game.moves, activity.boardLayout.moves);
            assertEquals(View.VISIBLE, activity.winnerText.getVisibility());
            boolean computerMoved = false;
            // At least one line must be the computer's, or the loop could have ended with the
            // human drawing alone.
            for (Line line : game.moves) computerMoved |= line.player == activity.aiPlayer;
            assertTrue(computerMoved);
        }
    }

    @Test public void aTapDrawsAClosedBoxScoresAndBadTapsAreToldOff() {
        // One box has four lines, drawn human, computer, human, computer, so the computer draws
        // the fourth side and takes the box.
        GameActivity activity = startGame(gameIntent(15, 1, 1));
        GameState game = activity.game;
        GamePlayer human = game.players.get(0);
        tap(activity, 0, 0, 0, 1);
        assertSame(human, game.moves.get(0).player);
        assertEquals(human.color, game.moves.get(0).player.color);
        // Tapped during the computer's turn, so it is refused with a toast and no move is added.
        tap(activity, 1, 0, 1, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wait_for_your_move),
                ShadowToast.getTextOfLatestToast());
        // After the delay the computer has drawn its line and the turn is back with the human.
        idle(1000);
        assertSame(human, game.currentPlayer);
        // Retapping the first line is refused because it is drawn already.
        tap(activity, 0, 0, 0, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_move),
                ShadowToast.getTextOfLatestToast());
        // the board has four lines; whoever draws the third leaves the box to the other
        swipe(activity, freeLine(game)[0], freeLine(game)[1], freeLine(game)[2], freeLine(game)[3]);
        idle(1000);
        assertEquals(4, game.moves.size());
        assertEquals(1, game.closedBoxes.size());
        assertSame(activity.aiPlayer, game.closedBoxes.get(0).player);
        assertEquals(1, activity.aiPlayer.score);
        // At the end the players list is ordered by score, so the computer, holding the only box,
        // now comes first although the human was first at the start.
        assertSame(activity.aiPlayer, game.players.get(0));
        // The board's labels list is the same object as closedBoxes.
        assertSame(game.closedBoxes, activity.boardLayout.labels);
    }

    @Test public void localPlayersTakeTurnsRound() {
        // Three local players on 1 x 2 boxes, which is 2 x 3 dots; with no computer in the game,
        // aiPlayer is null.
        GameActivity activity = startGame(gameIntent(255, 1, 2).putExtra("intent_player_count", 3));
        GameState game = activity.game;
        assertEquals(3, game.players.size());
        assertNull(activity.aiPlayer);
        assertEquals("Balu", game.players.get(1).name);
        assertFalse(game.players.get(1).color == game.players.get(2).color);
        // These three lines close nothing, so the turn passes from 0 to 1 to 2 and back round to
        // 0.
        tap(activity, 0, 0, 0, 1);
        tap(activity, 1, 0, 1, 1);
        tap(activity, 0, 0, 1, 0);
        assertSame(game.players.get(0), game.currentPlayer);
        // This is the fourth side of box (0, 0), so player 0 scores and keeps the turn.
        tap(activity, 0, 1, 1, 1);
        assertEquals(1, game.players.get(0).score);
        assertSame(game.players.get(0), game.currentPlayer);
        // This line closes nothing, so the turn moves on to player 1.
        tap(activity, 0, 1, 0, 2);
        assertSame(game.players.get(1), game.currentPlayer);
    }

    @Test public void soundAndAnimationSettingsTakeEffect() throws Exception {
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("animation_enabled", false)
                .putBoolean("draw_sound_enabled", false).putBoolean("sound_enabled", false).apply();
        View button = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.play_local);
        GameActivity quiet = startGame(gameIntent(255, 2, 2));
        // Released so the null check below sees only what the click and taps do here; with every
        // sound setting off, neither may create the pool again.
        SoundPlayer.getInstance().release();
        button.performClick();
        tap(quiet, 0, 0, 0, 1);
        tap(quiet, 0, 1, 0, 2);
        assertNull(SoundPlayer.getInstance().pool);
        assertFalse(quiet.boardLayout.animationEnabled);
        // With animation off, a swipe leaves no path on the board.
        swipe(quiet, 1, 0, 1, 1);
        assertNull(quiet.boardLayout.path);

        // Cleared preferences fall back to defaults, and the asserts below expect those defaults
        // to have animation and sounds on.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().apply();
        GameActivity loud = startGame(gameIntent(255, 2, 2));
        assertTrue(loud.boardLayout.animationEnabled);
        tap(loud, 0, 0, 0, 1);
        tap(loud, 0, 1, 0, 2);
        // The line taps played the drawing sound.
        assertTrue(shadowOf(SoundPlayer.getInstance().pool).wasResourcePlayed(R.raw.chalk_drawing));
        button.performClick();
        button.performClick();
        // the click plays on its own thread; holding the player's lock keeps it from playing mid-check
        waitFor(() -> {
            synchronized (SoundPlayer.getInstance()) {
                return shadowOf(SoundPlayer.getInstance().pool).wasResourcePlayed(R.raw.chalk_click);
            }
        });
    }

    @Test public void aNewGridFitsTheLaidOutBoardAndViewsMadeInCodeDraw() {
        GameActivity activity = startGame(gameIntent(15, 2, 2));
        GameLayout board = activity.boardLayout;
        // Nine dots a side span eight cells, so the offset plus eight cell sizes must fit inside
        // the view's laid-out width and height.
        board.setGrid(new boolean[9][9]);
        assertTrue(board.offsetX >= 0 && board.offsetX + 8 * board.cellSize <= board.getWidth());
        assertTrue(board.offsetY >= 0 && board.offsetY + 8 * board.cellSize <= board.getHeight());
        // Views built in code, through each constructor, must set up and draw without the
        // activity's layout; the test passes as long as nothing throws.
        new PaperLinearLayout(activity).setPlayerColor(Color.RED);
        assertTrue(new PaperLinearLayout(activity, null).lineSpacing > 0);
        PencilButton button = new PencilButton(activity);
        // The button is laid out first so that draw has a non-zero size to paint into.
        button.layout(0, 0, 200, 100);
        button.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
    }
}
