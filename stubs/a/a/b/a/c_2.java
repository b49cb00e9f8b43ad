/* Stand-in for the mobile ads service's start-up call: no ad service is reached here. */
package a.a.b.a;

import android.content.Context;

public class c_2 {

    public interface Listener {
        void a(Object initializationStatus);
    }

    /** Initialises the ads: the stand-in is ready at once. */
    public static void a(Context context, Listener listener) {
        listener.a("ready");
    }
}
