/*
 * Hands out one lazily created instance under the class lock; its typeface is built once from the
 * casual family, so every caller draws with the same Typeface object.
 */
package core.game.base.util;

import android.content.Context;
import android.graphics.Typeface;

/** The one hand-written looking typeface that the board and the buttons share. */
public class FontManager {
    private static FontManager instance;
    private final Typeface typeface = Typeface.create("casual", Typeface.NORMAL);

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) instance = new FontManager();
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
