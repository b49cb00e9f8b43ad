/*
 * Replacement for the Colyseus Java client (the client is not served here). It talks JSON over a
 * WebSocket to the stand-in game server in stubs/gameserver and calls back on the main looper.
 */
package io.colyseus;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.colyseus.serializer.schema.Schema;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Map;
import java.util.function.Consumer;

/**
 * In this stub, joinOrCreate takes no room name and opens a single WebSocket straight to the
 * endpoint with the options as the first JSON message, unlike the Colyseus client, which first
 * asks the server's matchmaker over HTTP for a seat reservation and then connects.
 */
public class Client {
    static final Gson GSON = new Gson();
    public final String endpoint;

    public Client(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Takes a seat in a room; onJoin is called once the room is full and its state has come. */
    public <T extends Schema> void joinOrCreate(Map<String, Object> options, Class<T> type,
            Consumer<Room<T>> onJoin, Consumer<Exception> onError) {
        JsonObject join = GSON.toJsonTree(options).getAsJsonObject();
        join.addProperty("op", "JOIN");
        connect(join, type, onJoin, onError);
    }

    /** Takes back a seat kept open after a lost connection; onJoin gets the whole state. */
    public <T extends Schema> void reconnect(String roomId, String sessionId, Class<T> type,
            Consumer<Room<T>> onJoin, Consumer<Exception> onError) {
        JsonObject rejoin = new JsonObject();
        rejoin.addProperty("op", "RECONNECT");
        rejoin.addProperty("roomId", roomId);
        rejoin.addProperty("sessionId", sessionId);
        connect(rejoin, type, onJoin, onError);
    }

    private <T extends Schema> void connect(JsonObject first, Class<T> type,
            Consumer<Room<T>> onJoin, Consumer<Exception> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        Room<T> room = new Room<>();
        room.socket = new WebSocketClient(URI.create(endpoint)) {
            @Override public void onOpen(ServerHandshake handshake) {
                send(first.toString());
            }

            @Override public void onMessage(String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                main.post(() -> {
                    if (message.has("error")) {
                        onError.accept(new Exception(message.get("error").getAsString()));
                    } else if (message.has("sessionId")) {
                        room.id = message.get("roomId").getAsString();
                        room.sessionId = message.get("sessionId").getAsString();
                    } else if (message.has("message")) {
                        if (room.listener != null) room.listener.onMessage(message.get("message").getAsString());
                    } else if (room.state == null) {
                        room.state = GSON.fromJson(message.get("state"), type);
                        onJoin.accept(room);
                    } else {
                        room.state.update(GSON.fromJson(message.get("state"), type));
                    }
                });
            }

            @Override public void onClose(int code, String reason, boolean remote) {
                main.post(() -> {
                    if (room.listener != null) room.listener.onLeave(code);
                });
            }

            @Override public void onError(Exception e) {
                main.post(() -> onError.accept(e));
            }
        };
        room.socket.connect();
    }
}
