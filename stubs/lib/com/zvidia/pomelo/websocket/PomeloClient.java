// Stand-in for the Pomelo client library (com.zvidia.pomelo): a small client that speaks JSON text
// frames over a real WebSocket (Java-WebSocket). Frames: a request is
// {"id":n,"route":"...","body":{...}}, its reply {"id":n,"route":"...","body":{...}}, and a push
// {"route":"onMessage","body":{...}} (a route and no id).
package com.zvidia.pomelo.websocket;

import com.zvidia.pomelo.protocol.PomeloMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of one connection to the socket server: requests with a reply handler, server pushes and
 * the drop of the connection. Every handler is called on the WebSocket thread.
 */
public class PomeloClient {

    private final WebSocketClient socket;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, OnDataHandler> pending = new ConcurrentHashMap<>();
    private volatile OnDataHandler onPushHandler;
    private volatile Runnable onCloseHandler;
    private volatile boolean closedByUs;

    public PomeloClient(String host, int port) {
        socket = new WebSocketClient(URI.create("ws://" + host + ":" + port + "/")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                dispatch(text);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                pending.clear();
                Runnable handler = onCloseHandler;
                if (!closedByUs && handler != null) {
                    handler.run();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed connect or a broken socket ends in onClose as well.
            }
        };
        socket.setDaemon(true);
    }

    /** Opens the connection; true once it is open, false when it failed or timed out. */
    public boolean connectBlocking(long timeoutMillis) {
        try {
            return socket.connectBlocking(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Sends a request on the route; the handler gets the reply. A json that is not a JSON object is
     * sent as the body {}. Nothing is sent, and the handler is never called, while not connected.
     */
    public void request(String route, String json, OnDataHandler handler) {
        JSONObject body;
        try {
            body = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            body = new JSONObject();
        }
        int id = nextId.getAndIncrement();
        try {
            JSONObject frame = new JSONObject();
            frame.put("id", id);
            frame.put("route", route);
            frame.put("body", body);
            if (!socket.isOpen()) {
                return;
            }
            if (handler != null) {
                pending.put(id, handler);
            }
            socket.send(frame.toString());
        } catch (Exception e) {
            pending.remove(id);
        }
    }

    /** Takes every server push: a frame with a route and no id. */
    public void setOnPushHandler(OnDataHandler handler) {
        onPushHandler = handler;
    }

    /** Runs when the connection drops; not after close(). */
    public void setOnCloseHandler(Runnable r) {
        onCloseHandler = r;
    }

    public boolean isConnected() {
        return socket.isOpen();
    }

    public void close() {
        closedByUs = true;
        socket.close();
    }

    private void dispatch(String text) {
        JSONObject frame;
        try {
            frame = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        int id = frame.optInt("id", 0);
        String route = frame.optString("route", "");
        JSONObject body = frame.optJSONObject("body");
        PomeloMessage.Message message = new PomeloMessage.Message(id, route, body);
        OnDataHandler handler = id > 0 ? pending.remove(id) : onPushHandler;
        if (handler == null) {
            return;
        }
        try {
            handler.onData(message);
        } catch (RuntimeException e) {
            // A handler that throws would otherwise close the connection from the read thread.
            e.printStackTrace();
        }
    }
}
