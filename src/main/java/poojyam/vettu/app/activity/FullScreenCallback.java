/*
 * Show callback of a_2 bound to one GameActivity. Once the content has been shown full screen, it
 * passes null to GameActivity.setInterstitialAd, so the game no longer holds that ad.
 */
package poojyam.vettu.app.activity;

import c.c.b.a.a.g.a_2;

import me.galvovex.poojyamvettuonline.activities.GameActivity;

/** An interstitial is shown once: the game lets go of it as soon as it has been shown. */
public class FullScreenCallback extends a_2.ShowCallback {
    public final GameActivity activity;

    public FullScreenCallback(GameActivity activity) {
        this.activity = activity;
    }

    @Override public void onAdShowedFullScreenContent() {
        GameActivity.setInterstitialAd(activity, null);
    }
}
