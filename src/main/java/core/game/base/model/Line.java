/*
 * Records one drawn line and its player. GameState finds a drawn line by matching all four
 * coordinates exactly, so it must be stored with its top or left dot first.
 */
package core.game.base.model;

import poojyam.vettu.app.model.GamePlayer;

/** A drawn line, from its top or left dot to the other, and who drew it. */
public class Line {
    public final int startRow, startCol, endRow, endCol;
    public final GamePlayer player;

    public Line(int startRow, int startCol, int endRow, int endCol, GamePlayer player) {
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.player = player;
    }
}
