// Stand-in for the streaming SDK's Session (com.flashphoner.fpwcsapi, not served by any registry):
// an in-memory session. connect() reports onConnected on the main looper, like the SDK does from
// its socket. disconnect() ends the session's streams (a published one is unpublished for its
// players) and reports onDisconnection before it returns; stream statuses still pending for a
// disconnected session are dropped, as a closed socket would drop them.
// A media server tells the platform which streams are published and played: the stand-in does so
// itself, posting each event (publishStream, unPublishStream, playStream, stopStream) with the
// stream name and the connection's custom fields to the session's server URL (ws -> http), e.g.
// http://host/phoner/publishStream, in order, from one background thread.
package com.flashphoner.fpwcsapi.session;

import android.os.Handler;
import android.os.Looper;

import com.flashphoner.fpwcsapi.bean.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Session {

    private static final OkHttpClient HOOK_CLIENT = new OkHttpClient();
    private static final ExecutorService HOOKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "streaming-stand-in-hooks");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SessionOptions sessionOptions;
    private final List<Stream> streams = new ArrayList<>();
    private SessionEvent sessionEvent;
    private Connection connection;
    private boolean connected;

    public Session(SessionOptions sessionOptions) {
        this.sessionOptions = sessionOptions;
    }

    public SessionOptions getSessionOptions() {
        return sessionOptions;
    }

    public void on(SessionEvent sessionEvent) {
        this.sessionEvent = sessionEvent;
    }

    public void connect(final Connection connection) {
        this.connection = connection;
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && sessionEvent != null) {
                    sessionEvent.onConnected(connection);
                }
            }
        });
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        for (Stream stream : streams) {
            stream.end(false);
        }
        streams.clear();
        if (sessionEvent != null) {
            sessionEvent.onDisconnection(connection);
        }
    }

    public Stream createStream(StreamOptions options) {
        Stream stream = new Stream(this, options);
        streams.add(stream);
        return stream;
    }

    /** Reports a stream status on the main looper, unless the session is closed by then. */
    void post(final Runnable report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    report.run();
                }
            }
        });
    }

    /** Tells the platform about a stream event, as the media server would; failures are ignored. */
    void hook(String event, String streamName) {
        FormBody.Builder form = new FormBody.Builder().add("name", streamName);
        if (connection != null) {
            for (Map.Entry<String, Object> custom : connection.getCustom().entrySet()) {
                form.add(custom.getKey(), String.valueOf(custom.getValue()));
            }
        }
        final Request request = new Request.Builder()
                .url(sessionOptions.getUrlServer().replaceFirst("^ws", "http") + "/" + event)
                .post(form.build())
                .build();
        HOOKS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HOOK_CLIENT.newCall(request).execute().close();
                } catch (Exception e) {
                    // the platform is not reachable; the stream goes on unreported
                }
            }
        });
    }
}
