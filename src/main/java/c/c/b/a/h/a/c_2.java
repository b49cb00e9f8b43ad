package c.c.b.a.h.a;

import android.view.View;

import poojyam.vettu.app.dialog.MessageDialog;

/** The rating dialog's "it's okay": closes it and asks again another time. */
public class c_2 implements View.OnClickListener {
    public final MessageDialog dialog;

    public c_2(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
