/*
 * Holds one game's board, seats and drawn lines, and applies each move. The drawn lines live only
 * in the ordered moves list; hasLine, sides, isFree and freeLines all rescan it, so free lines and
 * side counts always come from that one list. Players join while status is 1, and start gives the
 * turn to the first seat. After that, makeMove checks, records, scores and passes the turn until
 * no line is free.
 */
package poojyam.vettu.app.model;

import core.game.base.model.Box;
import core.game.base.model.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules of dots and boxes. grid[row][col] tells whether a dot exists; a line joins two
 * neighbouring dots, the top or left one first. Closing a box scores it and keeps the turn.
 */
public class GameState {
    /** 1 while players are added, 2 while the game runs, 3 once every line is drawn. */
    public int status;
    public int rows, columns;
    public boolean[][] grid;
    public final List<GamePlayer> players = new ArrayList<>();
    public GamePlayer currentPlayer;
    public final List<Line> moves = new ArrayList<>();
    public final List<Box> closedBoxes = new ArrayList<>();

    public GamePlayer addPlayer(String id, String name, int color, String symbol, int avatar) {
        // status starts at 0, so a caller must set it to 1 before adding players; once start sets
        // 2, no seat can join.
        if (status != 1) {
            throw new IllegalStateException("Game already started");
        }
        GamePlayer player = new GamePlayer(id, name, color, symbol, avatar);
        players.add(player);
        return player;
    }

    public void start() {
        status = 2;
        // Throws if no player was added; currentPlayer stays null until this runs, so makeMove
        // must not come first.
        currentPlayer = players.get(0);
    }

    /**
     * Draws the line for the current player. Returns the player to move next, or null when every
     * line is drawn; the players are then ordered by score, highest first.
     */
    public GamePlayer makeMove(String playerId, int r1, int c1, int r2, int c2) {
        if (!currentPlayer.id.equals(playerId)) {
            throw new IllegalArgumentException("It is not the turn of player " + playerId);
        }
        if (!isFree(r1, c1, r2, c2)) {
            throw new IllegalArgumentException(
                    "No line to draw from " + r1 + "," + c1 + " to " + r2 + "," + c2);
        }
        // The line is recorded before the box check, so sides counts it. On a one-box board, the
        // fourth line makes sides(0, 0) return 4.
        moves.add(new Line(r1, c1, r2, c2, currentPlayer));
        boolean closed = false;
        // Both neighbouring boxes are checked, so one line can close two boxes and score two.
        for (int[] box : boxesBeside(r1, c1, r2)) {
            if (sides(box[0], box[1]) == 4) {
                closedBoxes.add(new Box(box[0], box[1], currentPlayer));
                currentPlayer.score++;
                closed = true;
            }
        }
        if (freeLines().isEmpty()) {
            status = 3;
            // Collections.sort is stable, so equal scores keep seat order. The list is reordered
            // only here, after play ends, so indexOf below always sees seat order.
            Collections.sort(players, (a, b) -> b.score - a.score);
            return null;
        }
        if (!closed) {
            // Wraps to the first seat: with three players, index 2 gives (2 + 1) % 3 = 0.
            currentPlayer = players.get((players.indexOf(currentPlayer) + 1) % players.size());
        }
        return currentPlayer;
    }

    public boolean allPlayersOnline() {
        for (GamePlayer player : players) {
            if (!player.online) return false;
        }
        return true;
    }

    public boolean hasPlayer(String id) {
        return getPlayer(id) != null;
    }

    public GamePlayer getPlayer(String id) {
        for (GamePlayer player : players) {
            if (player.id.equals(id)) return player;
        }
        return null;
    }

    /** The two boxes, by top-left dot, on either side of a line: above and below, or left and right. */
    static int[][] boxesBeside(int r1, int c1, int r2) {
        // For the horizontal line (1, 0)-(1, 1) this gives box (0, 0) above and box (1, 0) below.
        // A line on the board's edge also yields a box outside the grid, which can never reach
        // four sides.
        return r1 == r2 ? new int[][]{{r1 - 1, c1}, {r1, c1}} : new int[][]{{r1, c1 - 1}, {r1, c1}};
    }

    /** How many sides of the box whose top-left dot is (row, col) are drawn. */
    int sides(int row, int col) {
        return (hasLine(row, col, row, col + 1) ? 1 : 0)
                + (hasLine(row + 1, col, row + 1, col + 1) ? 1 : 0)
                + (hasLine(row, col, row + 1, col) ? 1 : 0)
                + (hasLine(row, col + 1, row + 1, col + 1) ? 1 : 0);
    }

    /** Every line that can still be drawn, as {r1, c1, r2, c2}. */
    public List<int[]> freeLines() {
        List<int[]> free = new ArrayList<>();
        // Each dot proposes its rightward and downward line. At the last column or row, isFree
        // rejects the line to the missing dot, so no extra bound is needed.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (isFree(r, c, r, c + 1)) free.add(new int[]{r, c, r, c + 1});
                if (isFree(r, c, r + 1, c)) free.add(new int[]{r, c, r + 1, c});
            }
        }
        return free;
    }

    boolean isFree(int r1, int c1, int r2, int c2) {
        // Only a step of one to the right or one down counts, so a line given right-to-left or
        // bottom-to-top is refused and each line has a single form.
        boolean neighbours = (r2 == r1 && c2 == c1 + 1) || (c2 == c1 && r2 == r1 + 1);
        return neighbours && hasDot(r1, c1) && hasDot(r2, c2) && !hasLine(r1, c1, r2, c2);
    }

    boolean hasDot(int row, int col) {
        // Bounds are tested before indexing, so negative or too large coordinates give false
        // instead of throwing.
        return row >= 0 && col >= 0 && row < rows && col < columns && grid[row][col];
    }

    boolean hasLine(int r1, int c1, int r2, int c2) {
        for (Line line : moves) {
            if (line.startRow == r1 && line.startCol == c1 && line.endRow == r2 && line.endCol == c2) {
                return true;
            }
        }
        return false;
    }
}
