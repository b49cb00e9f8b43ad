/*
 * Activity base whose logEvent writes the name to the Android info log, using the type as the tag.
 */
package poojyam.vettu.app.activity;

import android.app.Activity;
import android.util.Log;

public class BaseActivity extends Activity {

    public void logEvent(String type, String name) {
        Log.i(type, name);
    }
}
