/*
 * Dialog built from one layout whose title, message and two PencilButton views are looked up once
 * in the constructor. Each button setter sets both the label and the click listener. The dialog
 * never dismisses itself on a click, so each listener must do that.
 */
package poojyam.vettu.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import me.galvovex.poojyamvettuonline.R;
import me.galvovex.poojyamvettuonline.ui.PencilButton;

/** A title, a message and two pencil buttons. */
public class MessageDialog extends Dialog {
    public final TextView title, message;
    public final PencilButton positiveButton, negativeButton;

    public MessageDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, since asking for a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        title = findViewById(R.id.message_title);
        message = findViewById(R.id.message_text);
        positiveButton = findViewById(R.id.message_positive);
        negativeButton = findViewById(R.id.message_negative);
    }

    /**
     * Both setTitle overrides write into the layout's own title view, because the window title is
     * turned off in the constructor.
     */
    @Override public void setTitle(int titleId) {
        title.setText(titleId);
    }

    @Override public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }
}
