// Stand-in for the streaming SDK's Session (com.flashphoner.fpwcsapi, not served by any registry):
// an in-memory session. connect() reports onConnected on the main looper, like the SDK does from
// its socket. disconnect() ends the session's streams (a published one is unpublished for its
// players) and reports onDisconnection before it returns; stream statuses still pending for a
// disconnected session are dropped, as a closed socket would drop them.
package com.flashphoner.fpwcsapi.session;

import android.os.Handler;
import android.os.Looper;

import com.flashphoner.fpwcsapi.bean.Connection;

import java.util.ArrayList;
import java.util.List;

public class Session {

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
}
