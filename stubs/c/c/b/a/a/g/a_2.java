/*
 * Stand-in for the mobile ads service's interstitial ad: no ad service is reached here. A load
 * hands an ad to the load callback at once; a show reports the ad shown, then dismissed.
 */
package c.c.b.a.a.g;

import android.app.Activity;
import android.content.Context;

import c.c.b.a.a.e_2;

public class a_2 {
    public ShowCallback showCallback;

    /**
     * The unit id and request are ignored and the callback runs before this returns; the real
     * service loads the ad over the network and calls back later.
     */
    public static void a(Context context, String adUnitId, e_2 request, LoadCallback callback) {
        callback.onAdLoaded(new a_2());
    }

    public void a(ShowCallback callback) {
        showCallback = callback;
    }

    public void a(Activity activity) {
        if (showCallback != null) {
            showCallback.onAdShowedFullScreenContent();
            showCallback.onAdDismissedFullScreenContent();
        }
    }

    public abstract static class LoadCallback {
        public abstract void onAdLoaded(a_2 ad);
    }

    public abstract static class ShowCallback {
        public void onAdShowedFullScreenContent() {
        }

        public void onAdDismissedFullScreenContent() {
        }
    }
}
