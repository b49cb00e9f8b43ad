/*
 * Click listener that only dismisses the given MessageDialog and writes no preference.
 */
package poojyam.vettu.app.dialog;

import android.view.View;

/** The rating dialog's "it's okay": closes it and asks again another time. */
public class DismissClickListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public DismissClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
