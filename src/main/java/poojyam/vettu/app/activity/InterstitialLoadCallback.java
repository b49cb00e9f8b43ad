/*
 * Load callback of a_2 bound to one GameActivity. onAdLoaded hands the loaded ad to
 * GameActivity.setInterstitialAd and keeps nothing itself.
 */
package poojyam.vettu.app.activity;

import c.c.b.a.a.g.a_2;

import me.galvovex.poojyamvettuonline.activities.GameActivity;

/** Stores the loaded interstitial in the game, which shows it when the game is over. */
public class InterstitialLoadCallback extends a_2.LoadCallback {
    public final GameActivity activity;

    public InterstitialLoadCallback(GameActivity activity) {
        this.activity = activity;
    }

    @Override public void onAdLoaded(a_2 ad) {
        GameActivity.setInterstitialAd(activity, ad);
    }
}
