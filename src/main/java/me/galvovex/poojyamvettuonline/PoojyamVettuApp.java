/*
 * Holds one Connection per application process, so the screen that joins an online room and the
 * game screen reach the same client and room through getApplication().
 */
package me.galvovex.poojyamvettuonline;

import android.app.Application;

import io.colyseus.Client;
import io.colyseus.Room;

import me.galvovex.poojyamvettuonline.schema.Grid;

public class PoojyamVettuApp extends Application {
    public final Connection connection = new Connection();

    /** The online game: the client for the server address setting and the room it joined. */
    public static class Connection {
        public Client client;
        public Room<Grid> room;
    }
}
