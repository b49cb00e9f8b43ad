/*
 * Callback that receives a chosen line as the coordinates of its two dots.
 */
package core.game.base.util;

public interface OnLineTapListener {
    /** The line between two neighbouring dots, the top or left one first. */
    void onLineTap(int r1, int c1, int r2, int c2);
}
