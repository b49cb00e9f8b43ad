/*
 * Parallel arrays of colour and name resource ids, indexed by seat. Seat 0 takes the first colour
 * and the first name, and an index of six or more is out of bounds.
 */
package poojyam.vettu.app.adapter.resources;

import me.galvovex.poojyamvettuonline.R;

/** Colours and names of the players, by seat; six seats at most. */
public class Palette {
    public static final int[] playerColorIds = {
            R.color.player_blue, R.color.player_red, R.color.player_green,
            R.color.player_orange, R.color.player_purple, R.color.player_brown
    };
    /**
     * The same array object, not a copy, so computer seats get exactly the human seat colours and
     * a write to either array shows in both.
     */
    public static final int[] aiColorIds = playerColorIds;
    public static final int[] playerNames = {
            R.string.player_1_name, R.string.player_2_name, R.string.player_3_name,
            R.string.player_4_name, R.string.player_5_name, R.string.player_6_name
    };
}
