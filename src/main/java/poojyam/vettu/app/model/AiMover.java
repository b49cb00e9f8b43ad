/*
 * playTurn groups GameState.freeLines into lines that complete a box and lines that leave every
 * neighbouring box below three sides. It picks at random within the first non-empty group and
 * posts the move, so Callback.onMove runs on the main thread after playTurn has returned.
 */
package poojyam.vettu.app.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the computer's turn: closes a box when it can, else avoids giving a box its third side
 * when it can, else draws any free line. The move is handed back after a short pause on the main
 * looper.
 */
public class AiMover {

    public interface Callback {
        void onMove(Move move);
    }

    public static class Move {
        public final int r1, c1, r2, c2;

        public Move(int r1, int c1, int r2, int c2) {
            this.r1 = r1;
            this.c1 = c1;
            this.r2 = r2;
            this.c2 = c2;
        }
    }

    public final Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Random random = new Random();

    public AiMover(Callback callback) {
        this.callback = callback;
    }

    public void playTurn(GameState game, GamePlayer player) {
        List<int[]> free = game.freeLines(), closing = new ArrayList<>(), safe = new ArrayList<>();
        for (int[] line : free) {
            int mostSides = 0;
            for (int[] box : GameState.boxesBeside(line[0], line[1], line[2])) {
                mostSides = Math.max(mostSides, game.sides(box[0], box[1]));
            }
            // Example: a line beside boxes with one and three sides gets mostSides 3, so drawing
            // it scores. A line beside boxes with two and zero sides gets 2; drawing it would
            // leave a three-sided box, so it goes in neither list.
            if (mostSides == 3) closing.add(line);
            else if (mostSides < 2) safe.add(line);
        }
        List<int[]> choice = !closing.isEmpty() ? closing : !safe.isEmpty() ? safe : free;
        // choice is empty only when no line is free, and then nextInt(0) throws, so this must run
        // only while a free line remains.
        int[] line = choice.get(random.nextInt(choice.size()));
        handler.postDelayed(() -> callback.onMove(new Move(line[0], line[1], line[2], line[3])), 600);
    }
}
