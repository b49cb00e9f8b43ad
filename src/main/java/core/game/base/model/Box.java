/*
 * Records one box by its top-left dot and the player credited with it; GameState adds one each
 * time a move completes a box.
 */
package core.game.base.model;

import poojyam.vettu.app.model.GamePlayer;

/** A closed box, by its top-left dot, and who closed it. */
public class Box {
    public final int row, col;
    public final GamePlayer player;

    public Box(int row, int col, GamePlayer player) {
        this.row = row;
        this.col = col;
        this.player = player;
    }
}
