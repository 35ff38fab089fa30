/*
 * Stub server routes (see StubServer): a book's contacts as V3BookService sends them. The contacts of
 * a user are the other users who own the book; a contact's direct messages are a topic of the book's
 * contactsConfig community (CommunityRoutes' store), with the two users as members.
 *
 * Stored data:
 * - bookStates[].profileFields[] (the values a user gave); the book's userProfileConfig says which
 *   fields are PRIVATE (visibility).
 * - book.fieldAccess[]: {userId (whose field), viewerUserId, fieldId, state: NONE, REQUESTED or SHARED}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

class ContactRoutes {

    static final String[] STATES = {"NONE", "REQUESTED", "SHARED"};

    /** The book of the path; the user must own it. */
    static JsonObject ownBook(StubServer s, StubServer.Req r) {
        JsonObject book = s.book(r.pathInt("bookId"));
        if (!LibraryRoutes.owns(s.user(r.userId()), book.get("id").getAsInt())) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        return book;
    }

    /** A user of the book; others are not found. */
    static JsonObject bookUser(StubServer s, JsonObject book, int userId) {
        for (JsonObject u : CommunityRoutes.communityUsers(s, book)) if (u.get("id").getAsInt() == userId) return u;
        throw new ApiException(ERR_NOT_FOUND, "Contact not found.");
    }

    static List<JsonObject> fieldConfigs(JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement sec : arr(obj(obj(book, "parts"), "userProfileConfig"), "sections"))
            for (JsonElement f : arr(sec.getAsJsonObject(), "fields")) out.add(f.getAsJsonObject());
        return out;
    }

    static boolean isPrivate(JsonObject field) {
        return "PRIVATE".equals(str(field, "visibility"));
    }

    static JsonElement value(StubServer s, JsonObject book, int userId, int fieldId) {
        for (JsonElement e : s.arr("bookStates")) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("userId").getAsInt() == userId && st.get("bookId").getAsInt() == book.get("id").getAsInt())
                for (JsonElement v : arr(st, "profileFields"))
                    if (v.getAsJsonObject().get("fieldId").getAsInt() == fieldId) return v.getAsJsonObject().get("value");
        }
        return null;
    }

    static JsonObject access(JsonObject book, int userId, int viewerUserId, int fieldId) {
        for (JsonElement e : arr(book, "fieldAccess")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("userId").getAsInt() == userId && a.get("viewerUserId").getAsInt() == viewerUserId && a.get("fieldId").getAsInt() == fieldId) return a;
        }
        return null;
    }

    static String state(JsonObject book, int userId, int viewerUserId, int fieldId) {
        JsonObject a = access(book, userId, viewerUserId, fieldId);
        return a == null ? "NONE" : str(a, "state");
    }

    static JsonObject userSummary(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("firstName", u.get("firstName"));
        o.add("lastName", u.get("lastName"));
        o.addProperty("name", str(u, "firstName") + " " + str(u, "lastName"));
        return o;
    }

    static JsonObject picture(StubServer s) {
        JsonObject image = new JsonObject();
        image.addProperty("url", s.url() + "/files/seed/logo.png");
        JsonObject p = new JsonObject();
        p.add("fullSizeImage", image);
        return p;
    }

    static String subtitle(StubServer s, JsonObject book, int userId) {
        JsonObject config = obj(obj(book, "parts"), "contactsConfig");
        if (!config.has("subtitleProfileFieldId")) return null;
        JsonElement v = value(s, book, userId, config.get("subtitleProfileFieldId").getAsInt());
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static int pendingRequests(JsonObject book, int userId) {
        int n = 0;
        for (JsonElement e : arr(book, "fieldAccess"))
            if (e.getAsJsonObject().get("userId").getAsInt() == userId && "REQUESTED".equals(str(e.getAsJsonObject(), "state"))) n++;
        return n;
    }

    /** The direct-messages topic of two users, or null. */
    static JsonObject directTopic(StubServer s, JsonObject book, int a, int b) {
        int communityId = obj(obj(obj(book, "parts"), "contactsConfig"), "communityConfig").get("communityId").getAsInt();
        for (JsonObject t : CommunityRoutes.topics(book, communityId)) {
            List<Integer> m = CommunityRoutes.memberIds(s, book, t);
            if (m.size() == 2 && m.contains(a) && m.contains(b)) return t;
        }
        return null;
    }

    /** ContactSummaryModel of a contact as the user sees it. */
    static JsonObject summary(StubServer s, JsonObject book, JsonObject contact, int me) {
        JsonObject o = new JsonObject();
        o.add("user", userSummary(contact));
        o.addProperty("subtitle", subtitle(s, book, contact.get("id").getAsInt()));
        o.add("profilePicture", picture(s));
        JsonObject t = directTopic(s, book, me, contact.get("id").getAsInt());
        if (t != null) {
            o.add("communityTopicId", t.get("id"));
            o.addProperty("unreadMessageCount", CommunityRoutes.unreadCount(t, me));
        }
        return o;
    }

    /** ContactDetailsModel of a user's fields: as a viewer sees them, or (own) with their state toward that viewer. */
    static JsonObject details(StubServer s, JsonObject book, int userId, int viewerUserId, boolean ownPrivateOnly) {
        JsonObject o = new JsonObject();
        o.add("user", userSummary(s.user(userId)));
        o.addProperty("subtitle", subtitle(s, book, userId));
        o.add("profilePicture", picture(s));
        o.add("profileConfigHashModel", hashed(obj(obj(book, "parts"), "userProfileConfig"), null));
        JsonArray values = new JsonArray();
        for (JsonObject f : fieldConfigs(book)) {
            int fieldId = f.get("id").getAsInt();
            if (ownPrivateOnly && !isPrivate(f)) continue;
            JsonElement v = value(s, book, userId, fieldId);
            String state = state(book, userId, viewerUserId, fieldId);
            if (v == null && !isPrivate(f)) continue;
            JsonObject fv = new JsonObject();
            fv.addProperty("fieldId", fieldId);
            if (ownPrivateOnly || !isPrivate(f) || "SHARED".equals(state)) fv.add("value", v);
            fv.addProperty("sharedStatus", isPrivate(f) ? state : "SHARED");
            values.add(fv);
        }
        o.add("profileFieldValues", values);
        o.addProperty("pendingFieldRequestCount", pendingRequests(book, userId));
        return o;
    }

    static JsonObject contactList(StubServer s, StubServer.Req r, List<JsonObject> contacts, JsonObject book, int me) {
        String filter = r.p("flexFilter", "").toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject u : contacts)
            if ((str(u, "firstName") + " " + str(u, "lastName")).toLowerCase().contains(filter)) hits.add(u);
        int offset = Math.max(0, r.i("offset", 0)), limit = r.i("limit", CommunityRoutes.PAGE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) list.add(summary(s, book, hits.get(i), me));
        JsonObject o = new JsonObject();
        o.addProperty("hasMore", offset + limit < hits.size());
        o.add("contacts", list);
        return o;
    }

    static List<JsonObject> others(StubServer s, JsonObject book, int me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : CommunityRoutes.communityUsers(s, book)) if (u.get("id").getAsInt() != me) out.add(u);
        return out;
    }

    static void register(final StubServer s) {
        s.route("GET", "/api/books/{bookId}/contacts", r -> {
            JsonObject book = ownBook(s, r);
            int me = r.userId();
            return contactList(s, r, others(s, book, me), book, me);
        });

        // Contacts with direct messages, the latest conversation first.
        s.route("GET", "/api/books/{bookId}/contacts/with-activity", r -> {
            JsonObject book = ownBook(s, r);
            int me = r.userId();
            List<JsonObject> active = new ArrayList<>();
            for (JsonObject u : others(s, book, me)) {
                JsonObject t = directTopic(s, book, me, u.get("id").getAsInt());
                if (t != null && arr(t, "messages").size() > 0) active.add(u);
            }
            active.sort((a, b) -> Long.compare(lastPost(s, book, me, b), lastPost(s, book, me, a)));
            return contactList(s, r, active, book, me);
        });

        s.route("GET", "/api/books/{bookId}/contacts/{userId}", r -> {
            JsonObject book = ownBook(s, r);
            int me = r.userId();
            int userId = bookUser(s, book, r.pathInt("userId")).get("id").getAsInt();
            return hashed(details(s, book, userId, me, false), r.p("contactDetailsHash"));
        });

        // The direct-messages topic with a contact, made on first use.
        s.route("GET", "/api/books/{bookId}/contacts/{userId}/topic", r -> {
            JsonObject book = ownBook(s, r);
            int me = r.userId();
            int userId = bookUser(s, book, r.pathInt("userId")).get("id").getAsInt();
            JsonObject config = obj(obj(book, "parts"), "contactsConfig");
            if (!config.has("directMessagingEnabled") || !config.get("directMessagingEnabled").getAsBoolean())
                throw new ApiException(ERR_FORBIDDEN, "Direct messaging is off.");
            if (userId == me) throw new ApiException(ERR_INVALID, "No direct messages with yourself.");
            JsonObject t = directTopic(s, book, me, userId);
            if (t == null) {
                t = new JsonObject();
                t.addProperty("id", s.newId());
                t.add("communityId", config.getAsJsonObject("communityConfig").get("communityId"));
                t.addProperty("name", str(s.user(userId), "firstName") + " " + str(s.user(userId), "lastName"));
                t.addProperty("ownerUserId", me);
                t.addProperty("dateCreated", System.currentTimeMillis());
                JsonArray members = new JsonArray();
                members.add(me);
                members.add(userId);
                t.add("memberIds", members);
                t.add("messages", new JsonArray());
                arr(book, "topics").add(t);
            }
            return CommunityRoutes.topicJson(s, book, t, me);
        });

        // My private fields with their state toward one viewer.
        s.route("GET", "/api/books/{bookId}/contacts/{userId}/viewers/{viewerUserId}/fields", r -> {
            JsonObject book = ownBook(s, r);
            int me = r.pathUser();
            int viewer = bookUser(s, book, r.pathInt("viewerUserId")).get("id").getAsInt();
            return hashed(details(s, book, me, viewer, true), r.p("contactDetailsHash"));
        });

        // A viewer requests a private field (REQUESTED); its owner shares it (SHARED) or not (NONE).
        s.route("PUT", "/api/books/{bookId}/contacts/{userId}/viewers/{viewerUserId}/fields/{fieldId}", r -> {
            JsonObject book = ownBook(s, r);
            int me = r.userId();
            int userId = bookUser(s, book, r.pathInt("userId")).get("id").getAsInt();
            int viewer = bookUser(s, book, r.pathInt("viewerUserId")).get("id").getAsInt();
            int fieldId = r.pathInt("fieldId");
            JsonObject field = null;
            for (JsonObject f : fieldConfigs(book)) if (f.get("id").getAsInt() == fieldId) field = f;
            if (field == null) throw new ApiException(ERR_NOT_FOUND, "Field not found.");
            if (!isPrivate(field)) throw new ApiException(ERR_INVALID, "This field is public.");
            int state = r.i("state", -1);
            if (state < 0 || state >= STATES.length) throw new ApiException(ERR_INVALID, "Unknown state.");
            boolean request = state == 1;
            if (request ? viewer != me || userId == me : userId != me) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
            JsonObject a = access(book, userId, viewer, fieldId);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("userId", userId);
                a.addProperty("viewerUserId", viewer);
                a.addProperty("fieldId", fieldId);
                arr(book, "fieldAccess").add(a);
            }
            a.addProperty("state", STATES[state]);
            return hashed(request ? details(s, book, userId, me, false) : details(s, book, me, viewer, true), null);
        });
    }

    static long lastPost(StubServer s, JsonObject book, int me, JsonObject u) {
        JsonArray m = arr(directTopic(s, book, me, u.get("id").getAsInt()), "messages");
        return m.get(m.size() - 1).getAsJsonObject().get("dateCreated").getAsLong();
    }
}
