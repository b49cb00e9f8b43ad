/*
 * Static helpers that open the private POOJYAM_PREF file on every call and read one key each, with
 * a fixed default for a missing key.
 */
package poojyam.vettu.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.galvovex.poojyamvettuonline.R;

/** The app's settings, all in the one preferences file POOJYAM_PREF. */
public class AppSettings {

    public static SharedPreferences getPrefs(Context context) {
        // The platform caches the returned object per file name, so repeated calls share one
        // in-memory copy.
        return context.getSharedPreferences("POOJYAM_PREF", Context.MODE_PRIVATE);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static String getPlayerName(Context context) {
        // A missing name falls back to the first seat's default name string.
        return getPrefs(context).getString("player_name", context.getString(R.string.player_1_name));
    }

    public static int getAvatar(Context context) {
        return getPrefInt(context, "avatar", 0);
    }

    public static boolean isSoundEnabled(Context context) {
        // The three switches default to true, so sound, drawing sound and ads are on until false
        // is written.
        return getPrefs(context).getBoolean("sound_enabled", true);
    }

    public static boolean isDrawSoundEnabled(Context context) {
        return getPrefs(context).getBoolean("draw_sound_enabled", true);
    }

    public static boolean isAdsEnabled(Context context) {
        return getPrefs(context).getBoolean("ads_enabled", true);
    }

    /** The online game server, on this machine unless set otherwise. */
    public static String getServerAddress(Context context) {
        return getPrefs(context).getString("server_address", "ws://localhost:2567");
    }
}
