/*
 * Helpers for Robolectric tests of GameActivity. Games start from an intent carrying mode, rows
 * and columns. Taps and swipes become MotionEvents at points computed from the board's offset and
 * cell size. Dialogs are found among those Robolectric has seen shown, and the main looper is
 * advanced only when asked. startServer brings up a GameServer on a free port for online tests.
 */
package me.galvovex.poojyamvettuonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import gameserver.GameServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.galvovex.poojyamvettuonline.activities.GameActivity;
import me.galvovex.poojyamvettuonline.ui.GameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starting games, drawing lines on the board as a finger would, and waiting on the main looper. */
public class TestSupport {

    public static GameActivity startGame(Intent intent) {
        // setup drives the activity through create, start and resume; idle(0) then runs tasks
        // already posted to the main looper.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    public static Intent gameIntent(int mode, int rows, int columns) {
        return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("game_mode_key", mode)
                .putExtra("intent_row_count", rows)
                .putExtra("intent_column_count", columns);
    }

    /** A tap on the middle of the line. */
    public static void tap(GameActivity activity, int r1, int c1, int r2, int c2) {
        GameLayout board = activity.boardLayout;
        // Coordinates are doubled so the midpoint stays whole. For (0, 0)-(0, 1), x gets 0 + 1 = 1
        // half-cell and y gets 0, a point half a cell right of the top-left dot.
        touch(board, MotionEvent.ACTION_DOWN, x(board, c1 + c2), y(board, r1 + r2));
        touch(board, MotionEvent.ACTION_UP, x(board, c1 + c2), y(board, r1 + r2));
    }

    /** A swipe from one dot to the other. */
    public static void swipe(GameActivity activity, int r1, int c1, int r2, int c2) {
        GameLayout board = activity.boardLayout;
        // Down and up land on the dots themselves, at twice their coordinates, and the move passes
        // through the midpoint.
        touch(board, MotionEvent.ACTION_DOWN, x(board, 2 * c1), y(board, 2 * r1));
        touch(board, MotionEvent.ACTION_MOVE, x(board, c1 + c2), y(board, r1 + r2));
        touch(board, MotionEvent.ACTION_UP, x(board, 2 * c2), y(board, 2 * r2));
    }

    private static float x(GameLayout board, int twiceCol) {
        return board.offsetX + board.cellSize * twiceCol / 2f;
    }

    private static float y(GameLayout board, int twiceRow) {
        return board.offsetY + board.cellSize * twiceRow / 2f;
    }

    private static void touch(GameLayout board, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled after dispatch, so
        // the board must not keep it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The newest dialog of the type that is still showing, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later dialogs overwrite earlier ones, so the last match still showing wins; with no
            // match, type.cast(null) returns null.
            if (type.isInstance(dialog) && dialog.isShowing()) latest = dialog;
        }
        return type.cast(latest);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs what falls due. With 0, only
        // tasks already due run, so AiMover's 600 ms post stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            // The real-time sleep lets other threads work; idle(0) then runs whatever they posted
            // to the main looper.
            Thread.sleep(10);
            idle(0);
        }
    }

    /** Starts the stand-in game server on a free loopback port and waits until it listens. */
    public static GameServer startServer() throws Exception {
        int port;
        // Port 0 asks the system for any free port; the probe socket is closed before GameServer
        // binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GameServer server = new GameServer(port);
        server.start();
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("localhost", port)) {
                return server;
            } catch (Exception notYet) {
                // After 501 failed connects 10 ms apart, about five seconds, the last connection
                // error is rethrown.
                if (i == 500) throw notYet;
                Thread.sleep(10);
            }
        }
    }
}
