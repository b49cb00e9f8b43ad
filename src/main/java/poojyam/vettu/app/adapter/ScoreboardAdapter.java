/*
 * RecyclerView adapter showing one row per GamePlayer. It keeps the caller's list by reference, so
 * later changes to that list appear once the adapter is notified. Each bind copies the name,
 * score, colour and online state into the reused holder. It also sets a click listener that
 * reports that row's player through ItemClick.
 */
package poojyam.vettu.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.galvovex.poojyamvettuonline.R;
import poojyam.vettu.app.model.GamePlayer;

/** Each player's name and score in the player's colour, marked when the player is offline. */
public class ScoreboardAdapter extends RecyclerView.Adapter<ScoreboardAdapter.Holder> {

    public interface ItemClick {
        void onItemClick(GamePlayer player);
    }

    public final List<GamePlayer> players;
    public final ItemClick itemClick;

    public ScoreboardAdapter(List<GamePlayer> players, ItemClick itemClick) {
        this.players = players;
        this.itemClick = itemClick;
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's size attributes apply.
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scoreboard, parent, false));
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
        GamePlayer player = players.get(position);
        holder.name.setText(player.name);
        holder.name.setTextColor(player.color);
        holder.score.setText(String.valueOf(player.score));
        holder.score.setTextColor(player.color);
        // GONE rather than INVISIBLE, so an online player's row leaves no space for the offline
        // mark.
        holder.offline.setVisibility(player.online ? View.GONE : View.VISIBLE);
        // Set again on every bind because a holder is reused for other positions; the lambda
        // captures this position's player.
        holder.itemView.setOnClickListener(v -> itemClick.onItemClick(player));
    }

    @Override public int getItemCount() {
        return players.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name, score, offline;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.scoreboard_name);
            score = view.findViewById(R.id.scoreboard_score);
            offline = view.findViewById(R.id.scoreboard_offline);
        }
    }
}
