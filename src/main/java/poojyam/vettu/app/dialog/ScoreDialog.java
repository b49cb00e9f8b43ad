/*
 * Dialog whose constructor adds one coloured row per player, showing name, colon and score, in the
 * order of the list it is given. The close setter wraps its listener so the dialog is dismissed
 * first and the listener runs after. The share setter passes its listener through unchanged and
 * leaves the dialog open.
 */
package poojyam.vettu.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.galvovex.poojyamvettuonline.R;
import poojyam.vettu.app.model.GamePlayer;

/** The end of a game: every player's score, the winner, and share and close buttons. */
public class ScoreDialog extends Dialog {

    public ScoreDialog(Context context, List<GamePlayer> players) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_score);
        LinearLayout scores = findViewById(R.id.score_list);
        for (GamePlayer player : players) {
            TextView row = new TextView(context);
            row.setText(player.name + ": " + player.score);
            row.setTextColor(player.color);
            // The one-argument setTextSize takes scaled pixels.
            row.setTextSize(20);
            scores.addView(row);
        }
    }

    public void setWinnerText(String text) {
        ((TextView) findViewById(R.id.score_winner)).setText(text);
    }

    public void setCloseListener(View.OnClickListener listener) {
        findViewById(R.id.score_close).setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void setShareListener(View.OnClickListener listener) {
        findViewById(R.id.score_share).setOnClickListener(listener);
    }
}
