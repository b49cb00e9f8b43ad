/*
 * UI helpers: one converts dp to pixels for the current display. The other is the rating dialog's
 * action, which opens this package's store listing, records that the prompt is not to return, and
 * closes the dialog.
 */
package poojyam.vettu.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import poojyam.vettu.app.dialog.MessageDialog;

public class UiUtils {

    /** Density-independent pixels to pixels. */
    public static float dpToPx(float dp, Context context) {
        // applyDimension multiplies by the display density: 8 dp at density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The rating dialog's "five stars": opens the store listing and stops asking. */
    public static void rateApp(MessageDialog dialog, Activity activity, View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read already sees false.
        AppSettings.getPrefs(activity).edit().putBoolean("should_show_rating", false).apply();
        dialog.dismiss();
    }
}
