/*
 * Robolectric tests of how a finished game ends. They cover the score dialog and winner text, the
 * finished-games count, the rating dialog and interstitial, sharing the board as an image, both
 * rating choices, and leaving with back. All games started within one test share the same
 * preferences, so counts and flags carry over from one game to the next.
 */
package me.galvovex.poojyamvettuonline.activities;

import static me.galvovex.poojyamvettuonline.TestSupport.gameIntent;
import static me.galvovex.poojyamvettuonline.TestSupport.shown;
import static me.galvovex.poojyamvettuonline.TestSupport.startGame;
import static me.galvovex.poojyamvettuonline.TestSupport.tap;
import static me.galvovex.poojyamvettuonline.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.game.base.audio.SoundPlayer;

import java.io.File;

import me.galvovex.poojyamvettuonline.R;
import poojyam.vettu.app.dialog.MessageDialog;
import poojyam.vettu.app.dialog.ScoreDialog;
import poojyam.vettu.app.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameEndTest {
    final SharedPreferences prefs = AppSettings.getPrefs(RuntimeEnvironment.getApplication());

    /** A local game of one box that the second player closes. */
    static GameActivity finishedGame() {
        // Mode 255 with one row and one column. The four taps are the top, bottom, left and right
        // of box (0, 0) by alternating seats, so the second seat draws the fourth side and wins 1
        // to 0.
        GameActivity activity = startGame(gameIntent(255, 1, 1));
        tap(activity, 0, 0, 0, 1);
        tap(activity, 1, 0, 1, 1);
        tap(activity, 0, 0, 1, 0);
        tap(activity, 0, 1, 1, 1);
        return activity;
    }

    @Test public void theEndShowsScoresAndWinnerCountsGamesAndShowsTheAd() {
        GameActivity won = finishedGame();
        ScoreDialog scores = shown(ScoreDialog.class);
        assertEquals("Balu wins!", ((TextView) scores.findViewById(R.id.score_winner)).getText().toString());
        LinearLayout list = scores.findViewById(R.id.score_list);
        // Rows follow descending score, so the second seat's row with 1 comes before the first
        // seat's row with 0.
        assertEquals("Balu: 1", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Appu: 0", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Balu wins!", won.winnerText.getText().toString());
        assertEquals(1, prefs.getInt("games_finished", 0));
        assertNotNull(shown(MessageDialog.class));
        assertNull(won.interstitialAd);
        scores.findViewById(R.id.score_close).performClick();
        assertTrue(won.isFinishing());
        // The rating dialog is dismissed so shown() does not find it during the next game.
        shown(MessageDialog.class).dismiss();

        GameActivity tie = startGame(gameIntent(255, 1, 2));
        assertNotNull(tie.interstitialAd);
        // The first seat closes the left box with the fifth line, keeps the turn and draws the
        // sixth, giving the right box its third side. The second seat closes that box with the
        // seventh line, so each seat has one box.
        for (int[] l : new int[][]{{0, 1, 1, 1}, {0, 0, 1, 0}, {0, 2, 1, 2}, {0, 0, 0, 1}, {1, 0, 1, 1},
                {0, 1, 0, 2}, {1, 1, 1, 2}}) {
            tap(tie, l[0], l[1], l[2], l[3]);
        }
        assertEquals("It's a tie!", tie.winnerText.getText().toString());
        assertEquals(2, prefs.getInt("games_finished", 0));
        assertNull(shown(MessageDialog.class));

        // With four finished games counted and ads off, the fifth game shows the rating dialog
        // again but holds no interstitial.
        prefs.edit().putInt("games_finished", 4).putBoolean("ads_enabled", false).apply();
        GameActivity fifth = finishedGame();
        assertNotNull(shown(MessageDialog.class));
        assertNull(fifth.interstitialAd);
    }

    @Test public void shareWritesTheBoardAndOffersIt() throws Exception {
        GameActivity activity = finishedGame();
        shown(ScoreDialog.class).findViewById(R.id.score_share).performClick();
        Intent[] chooser = new Intent[1];
        // The chooser may not start at once, so the test polls for it with waitFor.
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.example.boardgame/images/image.jpg", image.toString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Appu challenges you"));
        // The board image must really be written to the cache directory, not just named in the
        // intent.
        assertTrue(new File(activity.getCacheDir(), "images/image.jpg").length() > 0);
    }

    @Test public void fiveStarsOpensTheStoreAndStopsAsking() {
        finishedGame();
        MessageDialog rating = shown(MessageDialog.class);
        // The negative button only closes the dialog, so should_show_rating stays unset and reads
        // as its default true.
        rating.negativeButton.performClick();
        assertFalse(rating.isShowing());
        assertTrue(prefs.getBoolean("should_show_rating", true));

        // Resetting the count makes the next finished game count as the first, which shows the
        // rating dialog.
        prefs.edit().putInt("games_finished", 0).apply();
        GameActivity activity = finishedGame();
        shown(MessageDialog.class).positiveButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=me.galvovex.poojyamvettuonline",
                store.getDataString());
        assertFalse(prefs.getBoolean("should_show_rating", true));
        assertNull(shown(MessageDialog.class));

        // With asking stopped, even the fifth finished game shows no rating dialog.
        prefs.edit().putInt("games_finished", 4).apply();
        finishedGame();
        assertNull(shown(MessageDialog.class));
    }

    @Test public void backAsksBeforeEndingTheGame() {
        prefs.edit().putString("prev_game_key", "r1").putString("session_id_key", "s1").apply();
        // Mode 15 on a two by two board; the first tap plays a sound, which builds the
        // SoundPlayer's pool.
        GameActivity activity = startGame(gameIntent(15, 2, 2));
        tap(activity, 0, 0, 0, 1);
        assertNotNull(SoundPlayer.getInstance().pool);
        activity.onBackPressed();
        // The positive answer keeps the game going: the activity stays and the dialog closes.
        shown(MessageDialog.class).positiveButton.performClick();
        assertFalse(activity.isFinishing());
        assertNull(shown(MessageDialog.class));

        activity.onBackPressed();
        MessageDialog ask = shown(MessageDialog.class);
        assertEquals("End game?", ask.title.getText().toString());
        // The negative answer ends the game: the activity finishes, both saved keys become invalid
        // and the shared pool is released.
        ask.negativeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("invalid", prefs.getString("prev_game_key", null));
        assertEquals("invalid", prefs.getString("session_id_key", null));
        assertNull(SoundPlayer.getInstance().pool);
    }
}
