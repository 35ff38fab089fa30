/*
 * Stub server routes (see StubServer): broadcasts and video calls as V3BroadcastService and
 * V3CallService send them, and the hooks the streaming stand-in (stubs/android com.flashphoner)
 * reports to, as a media server tells the platform which streams are published and played.
 *
 * Stored data:
 * - broadcasts[]: {id, bookId, typeId (1 live stream, 2 video call), userIds[] (who may publish;
 *   each gets the stream "b<id>u<userId>"), live[] (stream names being published), viewerIds[]}.
 * - calls[]: {id, bookId, broadcastId, communityId, communityTypeId, communityTopicId,
 *   ringDuration, hostUserId, targetUserId, createDate, startDate, statusId}.
 * BroadcastModel: streams are the live ones, targetStream the asking user's own stream.
 * A change pushes s/broadcast/updated {bookId, broadcast, call}: for a live stream to the book's
 * subscribers, for a call to both users (each with their own targetStream). A call not answered
 * within its ringDuration (seconds) is cancelled.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stubserver.StubServer.*;

class BroadcastRoutes {

    static final int LIVE_STREAM = 1, VIDEO_CALL = 2;
    /** CallStatusEnum ids. */
    static final int PENDING = 1, ACTIVE = 3, CANCELLED = 4, DECLINED = 5, ENDED = 6;
    static final int RING_SECONDS = 30;
    static final String APP_KEY = "stubStreamingApp";

    private static final ScheduledExecutorService RING_TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-call-ring");
        t.setDaemon(true);
        return t;
    });

    static JsonObject newBroadcast(StubServer s, int bookId, int typeId, int... userIds) {
        JsonObject b = new JsonObject();
        b.addProperty("id", s.newId());
        b.addProperty("bookId", bookId);
        b.addProperty("typeId", typeId);
        JsonArray users = new JsonArray();
        for (int u : userIds) users.add(u);
        b.add("userIds", users);
        b.add("live", new JsonArray());
        b.add("viewerIds", new JsonArray());
        s.arr("broadcasts").add(b);
        return b;
    }

    /** BroadcastStreamModel of one stream, named "b<broadcastId>u<userId>". */
    static JsonObject stream(StubServer s, JsonObject b, int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("phonerAppKey", APP_KEY);
        o.addProperty("phonerStreamName", "b" + b.get("id").getAsInt() + "u" + userId);
        o.addProperty("phonerWebsocketUrl", s.url().replaceFirst("^http", "ws") + "/phoner");
        o.add("user", summary(s.user(userId)));
        return o;
    }

    /** BroadcastModel as the given user sees it (targetStream only for those who publish). */
    static JsonObject broadcastView(StubServer s, JsonObject b, int userId) {
        JsonObject o = new JsonObject();
        o.add("id", b.get("id"));
        o.add("typeId", b.get("typeId"));
        JsonArray streams = new JsonArray();
        for (JsonElement name : arr(b, "live")) streams.add(stream(s, b, userOf(name.getAsString())));
        o.add("streams", streams);
        o.add("targetStream", contains(arr(b, "userIds"), userId) ? stream(s, b, userId) : JsonNull.INSTANCE);
        o.addProperty("uniqueViewerCount", arr(b, "viewerIds").size());
        return o;
    }

    static int userOf(String streamName) {
        return Integer.parseInt(streamName.substring(streamName.indexOf('u') + 1));
    }

    static boolean contains(JsonArray a, int id) {
        for (JsonElement e : a) if (e.getAsInt() == id) return true;
        return false;
    }

    /** CallModel. */
    static JsonObject callView(StubServer s, JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "communityId", "communityTypeId", "communityTopicId", "ringDuration", "createDate", "startDate", "statusId"})
            o.add(k, c.get(k));
        o.add("hostUser", summary(s.user(c.get("hostUserId").getAsInt())));
        o.add("targetUser", summary(s.user(c.get("targetUserId").getAsInt())));
        o.add("awayMessageAttachment", JsonNull.INSTANCE);
        return o;
    }

    /** UserSummaryModel of a user. */
    static JsonObject summary(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "firstName", "lastName"}) o.add(k, u.get(k));
        o.addProperty("name", str(u, "firstName") + " " + str(u, "lastName"));
        return o;
    }

    static JsonObject update(int bookId, JsonObject broadcast, JsonObject call) {
        JsonObject o = new JsonObject();
        o.addProperty("bookId", bookId);
        o.add("broadcast", broadcast);
        o.add("call", call == null ? JsonNull.INSTANCE : call);
        return o;
    }

    /** Sends s/broadcast/updated with the broadcast's state to those who watch it. */
    static void push(StubServer s, JsonObject b) {
        int bookId = b.get("bookId").getAsInt();
        JsonObject call = find(s.arr("calls"), "broadcastId", b.get("id").getAsInt());
        if (call == null) {
            s.pushToBook(bookId, "s/broadcast/updated", update(bookId, broadcastView(s, b, 0), null));
            return;
        }
        for (String k : new String[]{"hostUserId", "targetUserId"}) {
            int u = call.get(k).getAsInt();
            s.pushToUser(u, "s/broadcast/updated", update(bookId, broadcastView(s, b, u), callView(s, call)));
        }
    }

    /** The call of the path, which the session user takes part in. */
    static JsonObject call(StubServer s, StubServer.Req r) {
        int userId = r.userId();
        JsonObject c = get(s.arr("calls"), "id", r.pathInt("callId"), "Call");
        if (c.get("bookId").getAsInt() != r.pathInt("bookId")
                || (c.get("hostUserId").getAsInt() != userId && c.get("targetUserId").getAsInt() != userId))
            throw new ApiException(ERR_NOT_FOUND, "Call not found.");
        return c;
    }

    /** Moves a call on from one of the given states, as the given party (host, target or either). */
    static JsonElement changeCall(StubServer s, StubServer.Req r, String party, int newStatus, int... from) {
        JsonObject c = call(s, r);
        if (party != null && c.get(party).getAsInt() != r.userId()) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        boolean allowed = false;
        for (int f : from) allowed |= c.get("statusId").getAsInt() == f;
        if (!allowed) throw new ApiException(ERR_INVALID, "This call is no longer available.");
        c.addProperty("statusId", newStatus);
        if (newStatus == ACTIVE) c.addProperty("startDate", System.currentTimeMillis());
        push(s, get(s.arr("broadcasts"), "id", c.get("broadcastId").getAsInt(), "Broadcast"));
        return null;
    }

    /** The broadcast whose stream is named, which the session user may publish (or play). */
    static JsonObject streamBroadcast(StubServer s, StubServer.Req r, boolean publish) {
        String name = r.need("name");
        int userId = r.userId();
        JsonObject b = name.matches("b\\d+u\\d+") ? find(s.arr("broadcasts"), "id", name.substring(1, name.indexOf('u'))) : null;
        if (b == null || !contains(arr(b, "userIds"), userOf(name))) throw new ApiException(ERR_NOT_FOUND, "Stream not found.");
        if (publish && userOf(name) != userId) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        return b;
    }

    static void register(final StubServer s) {
        s.route("POST", "/api/books/{bookId}/broadcasts/add", r -> {
            int userId = r.userId();
            JsonObject book = LibraryRoutes.ownedBook(s, s.user(userId), r.pathInt("bookId"));
            if (r.i("typeId", 0) != LIVE_STREAM) throw new ApiException(ERR_INVALID, "typeId is invalid.");
            if (!LibraryRoutes.isAuthor(book, userId)) throw new ApiException(ERR_FORBIDDEN, "Only authors can broadcast.");
            return broadcastView(s, newBroadcast(s, book.get("id").getAsInt(), LIVE_STREAM, userId), userId);
        });

        s.route("POST", "/api/books/{bookId}/calls/add", r -> {
            int userId = r.userId();
            JsonObject book = LibraryRoutes.ownedBook(s, s.user(userId), r.pathInt("bookId"));
            int bookId = book.get("id").getAsInt();
            int communityId, topicId = 0, targetId;
            if (r.i("targetUserId", 0) > 0) {
                targetId = r.i("targetUserId", 0);
                JsonObject target = s.user(targetId);
                if (targetId == userId || !LibraryRoutes.owns(target, bookId)) throw new ApiException(ERR_INVALID, "This user can't be called.");
                JsonObject contacts = obj(obj(book, "parts"), "contactsConfig");
                communityId = obj(contacts, "communityConfig").has("communityId") ? obj(contacts, "communityConfig").get("communityId").getAsInt() : 0;
            } else {
                communityId = r.i("communityId", 0);
                topicId = r.i("communityTopicId", 0);
                JsonObject topic = CommunityRoutes.topic(book, communityId, topicId);
                List<Integer> members = CommunityRoutes.memberIds(s, book, topic);
                if (!members.contains(userId)) throw new ApiException(ERR_NOT_FOUND, "Topic not found.");
                int owner = topic.get("ownerUserId").getAsInt();
                targetId = 0;
                for (int m : members) if (m != userId && (targetId == 0 || m == owner)) targetId = m;
                if (targetId == 0) throw new ApiException(ERR_INVALID, "There is nobody to call in this topic.");
            }
            JsonObject config = CommunityRoutes.configOf(book, communityId);
            if (config == null || !config.has("videoCallsEnabled") || !config.get("videoCallsEnabled").getAsBoolean())
                throw new ApiException(ERR_FORBIDDEN, "Video calls are not enabled.");

            JsonObject b = newBroadcast(s, bookId, VIDEO_CALL, userId, targetId);
            final JsonObject c = new JsonObject();
            c.addProperty("id", s.newId());
            c.addProperty("bookId", bookId);
            c.add("broadcastId", b.get("id"));
            c.addProperty("communityId", communityId);
            c.add("communityTypeId", config.get("typeId"));
            c.addProperty("communityTopicId", topicId);
            c.addProperty("ringDuration", RING_SECONDS);
            c.addProperty("hostUserId", userId);
            c.addProperty("targetUserId", targetId);
            c.addProperty("createDate", System.currentTimeMillis());
            c.addProperty("startDate", 0);
            c.addProperty("statusId", PENDING);
            s.arr("calls").add(c);
            push(s, b);
            RING_TIMER.schedule(() -> {
                synchronized (s) {
                    if (c.get("statusId").getAsInt() == PENDING) {
                        c.addProperty("statusId", CANCELLED);
                        push(s, b);
                    }
                }
            }, RING_SECONDS, TimeUnit.SECONDS);
            JsonObject o = new JsonObject();
            o.add("call", callView(s, c));
            return o;
        });

        s.route("POST", "/api/books/{bookId}/calls/{callId}/accept", r -> changeCall(s, r, "targetUserId", ACTIVE, PENDING));
        s.route("POST", "/api/books/{bookId}/calls/{callId}/decline", r -> changeCall(s, r, "targetUserId", DECLINED, PENDING));
        s.route("POST", "/api/books/{bookId}/calls/{callId}/cancel", r -> changeCall(s, r, "hostUserId", CANCELLED, PENDING));
        s.route("POST", "/api/books/{bookId}/calls/{callId}/end", r -> changeCall(s, r, null, ENDED, ACTIVE));

        // Hooks of the streaming stand-in: a stream published, unpublished, played or stopped.
        s.route("POST", "/phoner/publishStream", r -> {
            JsonObject b = streamBroadcast(s, r, true);
            JsonArray live = arr(b, "live");
            if (!live.contains(new JsonPrimitive(r.p("name")))) live.add(r.p("name"));
            push(s, b);
            return null;
        });
        s.route("POST", "/phoner/unPublishStream", r -> {
            JsonObject b = streamBroadcast(s, r, true);
            if (arr(b, "live").remove(new JsonPrimitive(r.p("name")))) push(s, b);
            return null;
        });
        s.route("POST", "/phoner/playStream", r -> {
            JsonObject b = streamBroadcast(s, r, false);
            int userId = r.userId();
            if (!contains(arr(b, "userIds"), userId) && !contains(arr(b, "viewerIds"), userId)) {
                arr(b, "viewerIds").add(userId);
                push(s, b);
            }
            return null;
        });
        s.route("POST", "/phoner/stopStream", r -> {
            streamBroadcast(s, r, false);
            return null;
        });
    }
}
