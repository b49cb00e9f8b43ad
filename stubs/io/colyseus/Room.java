/*
 * Replacement for the Colyseus Java client's room (the client is not served here): a joined room
 * of the stand-in game server in stubs/gameserver, over one WebSocket.
 */
package io.colyseus;

import io.colyseus.serializer.schema.Schema;

import org.java_websocket.client.WebSocketClient;

public class Room<T extends Schema> {

    public interface Listener {
        void onMessage(Object message);

        /** code 1000: a consented leave; anything else: the connection was lost or dropped. */
        void onLeave(int code);
    }

    public T state;
    String id, sessionId;
    WebSocketClient socket;
    Listener listener;

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void send(Object message) {
        socket.send(Client.GSON.toJson(message));
    }

    /** A consented leave gives up the seat; any other leaves it open for a reconnect. */
    public void leave(boolean consented) {
        socket.close(consented ? 1000 : 4000);
    }
}
