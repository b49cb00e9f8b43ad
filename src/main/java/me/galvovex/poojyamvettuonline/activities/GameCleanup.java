/*
 * Runs once when a game is over and frees the shared SoundPlayer's pool along with its record of
 * loaded sounds.
 */
package me.galvovex.poojyamvettuonline.activities;

import core.game.base.audio.SoundPlayer;

public class GameCleanup {

    /** Releases what a finished game holds app-wide: the shared SoundPlayer's loaded sounds. */
    public static void run() {
        SoundPlayer.getInstance().release();
    }
}
