package com.solvoto.devel.live;

import com.flashphoner.fpwcsapi.Flashphoner;
import com.flashphoner.fpwcsapi.bean.Connection;
import com.flashphoner.fpwcsapi.session.Session;
import com.flashphoner.fpwcsapi.session.SessionOptions;
import com.flashphoner.fpwcsapi.session.Stream;
import com.flashphoner.fpwcsapi.session.StreamOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvoto.devel.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The other party of a stream or call: a second user's device, which talks to the stub server and
 * the streaming stand-in directly while the app under test is the first user's.
 */
class OtherDevice {
    private final OkHttpClient client = new OkHttpClient();
    final String sessionId;
    private Session session;

    /** The s/broadcast/updated commands this device's socket got, oldest first. */
    final List<JsonObject> broadcastUpdates = new ArrayList<>();

    OtherDevice(String email, String password) {
        sessionId = post("/api/session/login", "email", email, "password", password).get("sessionId").getAsString();
    }

    /** Opens this device's socket and subscribes to its alerts, as the app's home screen does. */
    OtherDevice listen() {
        Request request = new Request.Builder().url(AppHost.server.websocketUrl() + "?sessionId=" + sessionId).build();
        final CountDownLatch open = new CountDownLatch(1);
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"command\":\"c/alert/subscribe\"}");
                open.countDown();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonObject command = JsonParser.parseString(text).getAsJsonObject();
                if ("s/broadcast/updated".equals(command.get("command").getAsString())) {
                    synchronized (broadcastUpdates) { broadcastUpdates.add(command); }
                }
            }
        });
        try {
            open.await(5, TimeUnit.SECONDS);
            Thread.sleep(300); // the server takes the subscription
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** The newest call state this device was sent, or null. */
    JsonObject lastUpdate() {
        synchronized (broadcastUpdates) {
            return broadcastUpdates.isEmpty() ? null : broadcastUpdates.get(broadcastUpdates.size() - 1);
        }
    }

    /** POSTs form fields (name, value, ...) with this device's session; the JSON answer. */
    JsonObject post(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        if (sessionId != null) form.add("sessionId", sessionId);
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(AppHost.server.url() + path).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes to the given BroadcastStreamModel JSON through the streaming stand-in. */
    Stream publish(JsonObject stream) {
        session = Flashphoner.createSession(new SessionOptions(stream.get("phonerWebsocketUrl").getAsString()));
        Connection connection = new Connection();
        connection.setAppKey(stream.get("phonerAppKey").getAsString());
        connection.setCustom("sessionId", sessionId);
        session.connect(connection);
        Stream published = session.createStream(new StreamOptions(stream.get("phonerStreamName").getAsString()));
        published.publish();
        return published;
    }

    void hangUpMedia() {
        if (session != null) session.disconnect();
    }
}
