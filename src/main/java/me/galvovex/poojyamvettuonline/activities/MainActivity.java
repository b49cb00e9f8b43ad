/*
 * Start screen whose three buttons all open GameActivity. The first passes no mode extra, the
 * second passes mode 255, and the third passes mode 1, but only after it has joined an online
 * room. The online path builds a client from the saved server address and sends the saved name and
 * avatar as join options. It keeps the client and the joined room in the application's shared
 * Connection, where the game screen can pick them up.
 */
package me.galvovex.poojyamvettuonline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.colyseus.Client;

import java.util.HashMap;
import java.util.Map;

import me.galvovex.poojyamvettuonline.PoojyamVettuApp;
import me.galvovex.poojyamvettuonline.R;
import me.galvovex.poojyamvettuonline.schema.Grid;
import poojyam.vettu.app.activity.BaseActivity;
import poojyam.vettu.app.util.AppSettings;

/** The start: a game against the computer, between local players, or online. */
public class MainActivity extends BaseActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.play_computer).setOnClickListener(v ->
                startActivity(new Intent(this, GameActivity.class)));
        findViewById(R.id.play_local).setOnClickListener(v ->
                startActivity(new Intent(this, GameActivity.class).putExtra("game_mode_key", 255)));
        findViewById(R.id.play_online).setOnClickListener(v -> joinOnlineGame());
    }

    /** Joins a room and starts the online game once the room is full. */
    public void joinOnlineGame() {
        PoojyamVettuApp.Connection connection = ((PoojyamVettuApp) getApplication()).connection;
        // Each join replaces the shared client, so a second press drops the reference to the
        // earlier client.
        connection.client = new Client(AppSettings.getServerAddress(this));
        Map<String, Object> options = new HashMap<>();
        options.put("name", AppSettings.getPlayerName(this));
        options.put("avatar", AppSettings.getAvatar(this));
        // The room is stored before GameActivity starts, so the game screen finds it already set.
        // On failure, only a short toast with the error message appears and no screen starts.
        connection.client.joinOrCreate(options, Grid.class, room -> {
            connection.room = room;
            startActivity(new Intent(this, GameActivity.class).putExtra("game_mode_key", 1));
        }, e -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());
    }
}
