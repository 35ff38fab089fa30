// Stand-in for the streaming SDK's Stream (com.flashphoner.fpwcsapi, not served by any registry):
// streams published in this process are kept by name. publish() reports PUBLISHING (taking the
// name over from an earlier publisher); play() reports PLAYING when a stream of that name is
// published, else FAILED; stop() reports UNPUBLISHED to a publisher (and STOPPED to its players)
// or STOPPED to a player. Statuses come on the main looper. Each change is reported to the platform
// through the session's hooks (see Session).
package com.flashphoner.fpwcsapi.session;

import com.flashphoner.fpwcsapi.bean.StreamStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stream {

    private static final Map<String, Stream> PUBLISHED = new HashMap<>();

    private final Session session;
    private final StreamOptions options;
    private final List<Stream> players = new ArrayList<>();
    private StreamStatusEvent statusEvent;
    private Stream source;

    Stream(Session session, StreamOptions options) {
        this.session = session;
        this.options = options;
    }

    public String getName() {
        return options.name;
    }

    public void on(StreamStatusEvent statusEvent) {
        this.statusEvent = statusEvent;
    }

    public void publish() {
        synchronized (PUBLISHED) {
            Stream other = PUBLISHED.get(getName());
            if (other != null && other != this) {
                // A name left published (e.g. by an earlier run in this process) is taken over.
                other.end(true);
            }
            PUBLISHED.put(getName(), this);
        }
        session.hook("publishStream", getName());
        report(StreamStatus.PUBLISHING);
    }

    public void play() {
        synchronized (PUBLISHED) {
            source = PUBLISHED.get(getName());
            if (source == null) {
                report(StreamStatus.FAILED);
                return;
            }
            source.players.add(this);
        }
        session.hook("playStream", getName());
        report(StreamStatus.PLAYING);
    }

    public void stop() {
        end(true);
    }

    /** Ends publishing or playing; reports only when asked (a closing session reports nothing). */
    void end(boolean report) {
        synchronized (PUBLISHED) {
            if (PUBLISHED.get(getName()) == this) {
                PUBLISHED.remove(getName());
                for (Stream player : players) {
                    player.source = null;
                    player.report(StreamStatus.STOPPED);
                }
                players.clear();
                session.hook("unPublishStream", getName());
                if (report) {
                    report(StreamStatus.UNPUBLISHED);
                }
            } else if (source != null) {
                source.players.remove(this);
                source = null;
                session.hook("stopStream", getName());
                if (report) {
                    report(StreamStatus.STOPPED);
                }
            }
        }
    }

    private void report(final StreamStatus status) {
        session.post(new Runnable() {
            @Override
            public void run() {
                if (statusEvent != null) {
                    statusEvent.onStreamStatus(Stream.this, status);
                }
            }
        });
    }
}
