/*
 * Stand-in for the online game's server, which is not rebuilt here: rooms of two players that
 * start when full, over WebSockets on this machine. It keeps each room's state (grid size,
 * players, drawn edges) and sends the whole state as JSON to the room after every change.
 * MOVE adds an edge, CHAT goes to everyone in the room with the sender's name, a consented leave
 * (close code 1000) removes the player, any other close marks the player offline, and RECONNECT
 * with a room id and session id takes the seat back.
 * Start: mvn compile exec:java -Dexec.args=PORT
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.galvovex.poojyamvettuonline.schema.Edge;
import me.galvovex.poojyamvettuonline.schema.Grid;
import me.galvovex.poojyamvettuonline.schema.Player;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer extends WebSocketServer {
    static final Gson GSON = new Gson();
    /** Dots a side: a board of 4 x 4 boxes. */
    static final int DOTS = 5;

    /** Guards the rooms; not the server itself, which stop() holds while connections close. */
    final Object lock = new Object();
    final Map<String, GameRoom> rooms = new HashMap<>();
    GameRoom waiting;
    int lastId;

    static class GameRoom {
        final String id;
        final Grid state = new Grid();
        final Map<String, WebSocket> sockets = new LinkedHashMap<>();
        boolean started;

        GameRoom(String id) {
            this.id = id;
            state.rows = DOTS;
            state.columns = DOTS;
        }

        void send(JsonObject message) {
            for (WebSocket socket : sockets.values()) {
                if (socket.isOpen()) socket.send(message.toString());
            }
        }

        void sendState() {
            JsonObject message = new JsonObject();
            message.add("state", GSON.toJsonTree(state));
            if (started) send(message);
        }
    }

    record Seat(GameRoom room, String sessionId) {
    }

    public GameServer(int port) {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        new GameServer(Integer.parseInt(args[0])).start();
    }

    @Override public void onMessage(WebSocket socket, String text) {
        synchronized (lock) {
            handle(socket, text);
        }
    }

    void handle(WebSocket socket, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String op = message.get("op").getAsString();
        Seat seat = socket.getAttachment();
        if (op.equals("JOIN")) {
            if (waiting == null) {
                waiting = new GameRoom("r" + ++lastId);
                rooms.put(waiting.id, waiting);
            }
            Player player = new Player();
            player.id = "s" + ++lastId;
            player.name = message.get("name").getAsString();
            player.letter = player.name.substring(0, 1).toUpperCase();
            player.avatar = message.get("avatar").getAsFloat();
            player.isOnline = true;
            GameRoom room = waiting;
            room.state.players.items.put(player.id, player);
            seat(socket, room, player.id);
            if (room.state.players.items.size() == 2) {
                room.started = true;
                waiting = null;
            }
            room.sendState();
        } else if (op.equals("RECONNECT")) {
            GameRoom room = rooms.get(message.get("roomId").getAsString());
            String sessionId = message.get("sessionId").getAsString();
            Player player = room == null ? null : room.state.players.items.get(sessionId);
            if (player == null) {
                JsonObject error = new JsonObject();
                error.addProperty("error", "There is no game to reconnect to.");
                socket.send(error.toString());
                return;
            }
            player.isOnline = true;
            seat(socket, room, sessionId);
            room.sendState();
        } else if (op.equals("MOVE") && seat != null) {
            Edge edge = GSON.fromJson(message, Edge.class);
            seat.room.state.edges.items.put(String.valueOf(seat.room.state.edges.items.size()), edge);
            seat.room.sendState();
        } else if (op.equals("CHAT") && seat != null) {
            JsonObject chat = new JsonObject();
            chat.addProperty("message", seat.room.state.players.items.get(seat.sessionId).name
                    + ": " + message.get("msg").getAsString());
            seat.room.send(chat);
        }
    }

    void seat(WebSocket socket, GameRoom room, String sessionId) {
        socket.setAttachment(new Seat(room, sessionId));
        room.sockets.put(sessionId, socket);
        JsonObject joined = new JsonObject();
        joined.addProperty("roomId", room.id);
        joined.addProperty("sessionId", sessionId);
        socket.send(joined.toString());
    }

    @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Seat seat = socket.getAttachment();
        synchronized (lock) {
            // A seat taken back by a reconnect no longer belongs to the old connection.
            if (seat == null || seat.room.sockets.get(seat.sessionId) != socket) return;
            if (code == 1000) {
                seat.room.state.players.items.remove(seat.sessionId);
                seat.room.sockets.remove(seat.sessionId);
            } else {
                seat.room.state.players.items.get(seat.sessionId).isOnline = false;
            }
            seat.room.sendState();
        }
    }

    @Override public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }

    @Override public void onStart() {
        System.out.println("Game server listening on " + getAddress());
    }
}
