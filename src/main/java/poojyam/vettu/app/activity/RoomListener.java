/*
 * Room listener tied to one GameActivity and its room. Both callbacks reach the game only through
 * runOnUiThread, so the game's views are changed on the UI thread whichever thread the room calls
 * from. A message becomes chat text through String.valueOf, so a null message shows as the word
 * null.
 */
package poojyam.vettu.app.activity;

import android.util.Log;

import io.colyseus.Room;

import me.galvovex.poojyamvettuonline.activities.GameActivity;
import me.galvovex.poojyamvettuonline.schema.Grid;

/** Hands the room's chat messages to the game and reports a lost connection. */
public class RoomListener implements Room.Listener {
    public final GameActivity activity;
    public final Room<Grid> room;

    public RoomListener(GameActivity activity, Room<Grid> room) {
        this.activity = activity;
        this.room = room;
    }

    @Override public void onMessage(Object message) {
        activity.runOnUiThread(() -> GameActivity.appendChatMessage(activity, String.valueOf(message)));
    }

    @Override public void onLeave(int code) {
        // Every leave is logged with the room id and the close code, including one the player
        // asked for.
        Log.i("PoojyamRoomListener", "Left room " + room.getId() + " with code " + code);
        // 1000 is a leave the player asked for; any other code is a lost connection.
        if (code != 1000) {
            activity.runOnUiThread(() -> {
                GameActivity.clearRoomListeners(activity);
                activity.showDisconnectedDialog();
            });
        }
    }
}
