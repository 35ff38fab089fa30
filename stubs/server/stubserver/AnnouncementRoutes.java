/*
 * Stub server routes (see StubServer): a book's announcements as V3BookService sends them (the
 * reader's list, the author's list, one announcement, add, edit, publish, mark as read) and the
 * book's users (GET {B}/users) that segments are picked from.
 *
 * Announcements are kept in the top-level "announcements" array with their bookId, publishState
 * (DRAFT, PUBLISHED, UNPUBLISHED), sendState (SENT, UNSENT), userSegmentId and readBy. A reader
 * sees the published ones addressed to everyone or to a segment that holds the reader. The book's
 * "announcements" part (sent by GET {B}/all) is kept as the published ones addressed to everyone.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

class AnnouncementRoutes {

    static final String[] SUMMARY = {"id", "title", "body", "author", "datePosted", "attachment"};

    static JsonObject summary(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : SUMMARY) o.add(k, a.get(k));
        return o;
    }

    /** AnnouncementModel: the summary with audience and states. */
    static JsonObject full(JsonObject a) {
        JsonObject o = summary(a);
        o.add("segmentName", a.get("segmentName"));
        o.add("publishState", a.get("publishState"));
        o.add("sendState", a.get("sendState"));
        return o;
    }

    static JsonObject author(StubServer s, StubServer.Req r, int bookId) {
        JsonObject user = s.user(r.userId());
        JsonObject book = LibraryRoutes.ownedBook(s, user, bookId);
        if (!LibraryRoutes.isAuthor(book, user.get("id").getAsInt())) throw new ApiException(ERR_FORBIDDEN, "Only the book's authors may do this.");
        return user;
    }

    static JsonObject announcement(StubServer s, int bookId, int id) {
        JsonObject a = get(s.arr("announcements"), "id", id, "Announcement");
        if (a.get("bookId").getAsInt() != bookId) throw new ApiException(ERR_NOT_FOUND, "Announcement not found.");
        return a;
    }

    static boolean seenBy(StubServer s, JsonObject a, int userId) {
        if (!"PUBLISHED".equals(str(a, "publishState"))) return false;
        if (a.get("userSegmentId").isJsonNull()) return true;
        JsonObject segment = find(s.arr("segments"), "id", a.get("userSegmentId").getAsInt());
        return segment != null && SegmentRoutes.members(s, segment).contains(userId);
    }

    /** The announcements a user sees in a book, newest first (AnnouncementSummaryListModel). */
    static JsonObject readerList(StubServer s, int bookId, int userId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.arr("announcements")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("bookId").getAsInt() == bookId && (userId < 0 ? "PUBLISHED".equals(str(a, "publishState")) && a.get("userSegmentId").isJsonNull() : seenBy(s, a, userId)))
                list.add(summary(a));
        }
        JsonArray sorted = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) sorted.add(list.get(i));
        JsonObject o = new JsonObject();
        o.add("announcements", sorted);
        return o;
    }

    /** Keeps the book's announcements part in step with the stored announcements. */
    static void changed(StubServer s, int bookId) {
        JsonObject parts = obj(s.book(bookId), "parts");
        parts.add("announcements", readerList(s, bookId, -1));
    }

    /** Published; a push sends it (sendState SENT). */
    static void publish(JsonObject a, boolean push) {
        a.addProperty("publishState", "PUBLISHED");
        if (push) a.addProperty("sendState", "SENT");
    }

    static void register(final StubServer s) {
        SegmentRoutes.register(s);

        s.route("GET", "/api/books/{bookId}/announcements", r -> {
            JsonObject user = s.user(r.userId());
            int bookId = r.pathInt("bookId");
            LibraryRoutes.ownedBook(s, user, bookId);
            return hashed(readerList(s, bookId, user.get("id").getAsInt()), r.p("announcementsHash"));
        });

        s.route("GET", "/api/books/{bookId}/announcements/all", r -> {
            int bookId = r.pathInt("bookId");
            author(s, r, bookId);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.arr("announcements")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("bookId").getAsInt() == bookId) list.add(full(a));
            }
            JsonArray sorted = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) sorted.add(list.get(i));
            JsonObject o = new JsonObject();
            o.add("announcements", sorted);
            return o;
        });

        s.route("GET", "/api/books/{bookId}/announcements/{announcementId}", r -> {
            JsonObject user = s.user(r.userId());
            int bookId = r.pathInt("bookId");
            JsonObject book = LibraryRoutes.ownedBook(s, user, bookId);
            JsonObject a = announcement(s, bookId, r.pathInt("announcementId"));
            int userId = user.get("id").getAsInt();
            if (!LibraryRoutes.isAuthor(book, userId) && !seenBy(s, a, userId)) throw new ApiException(ERR_NOT_FOUND, "Announcement not found.");
            return full(a);
        });

        s.route("POST", "/api/books/{bookId}/announcements/add", r -> {
            int bookId = r.pathInt("bookId");
            JsonObject user = author(s, r, bookId);
            String title = r.need("title").trim(), body = r.need("body").trim();
            if (title.isEmpty() || body.isEmpty()) throw new ApiException(ERR_INVALID, "An announcement needs a title and a message.");
            JsonObject a = new JsonObject();
            a.addProperty("id", s.newId());
            a.addProperty("bookId", bookId);
            a.addProperty("title", title);
            a.addProperty("body", body);
            a.addProperty("author", str(user, "firstName") + " " + str(user, "lastName"));
            a.addProperty("datePosted", System.currentTimeMillis());
            a.add("attachment", null);
            Part file = r.files.get("attachment");
            if (file != null) {
                JsonObject att = new JsonObject();
                att.addProperty("id", s.newId());
                att.addProperty("title", file.filename);
                att.addProperty("type", file.contentType.startsWith("image/") ? "IMAGE" : file.contentType.startsWith("video/") ? "VIDEO" : "FILE");
                att.addProperty("url", s.saveFile(file));
                att.addProperty("fileSize", file.data.length);
                // Images and videos are shown from their thumbnail, which here is the file itself.
                JsonObject thumbnail = new JsonObject();
                thumbnail.add("url", att.get("url"));
                att.add("thumbnail", thumbnail);
                a.add("attachment", att);
            }
            a.addProperty("publishState", "DRAFT");
            a.addProperty("sendState", "UNSENT");
            boolean publish = Boolean.parseBoolean(r.p("publish", "false"));
            if (publish) publish(a, Boolean.parseBoolean(r.p("sendPushNotification", "false")));
            a.add("userSegmentId", null);
            a.add("segmentName", null);
            if (r.has("userSegmentId")) {
                JsonObject segment = get(s.arr("segments"), "id", r.i("userSegmentId", 0), "Segment");
                a.add("userSegmentId", segment.get("id"));
                a.add("segmentName", segment.get("title"));
            }
            a.add("readBy", new JsonArray());
            s.arr("announcements").add(a);
            changed(s, bookId);
            return full(a);
        });

        s.route("PUT", "/api/books/{bookId}/announcements/{announcementId}", r -> {
            int bookId = r.pathInt("bookId");
            author(s, r, bookId);
            JsonObject a = announcement(s, bookId, r.pathInt("announcementId"));
            if (r.has("title")) a.addProperty("title", r.p("title"));
            if (r.has("body")) a.addProperty("body", r.p("body"));
            String status = r.need("status");
            if (!status.equals("PUBLISHED") && !status.equals("UNPUBLISHED")) throw new ApiException(ERR_INVALID, "Unknown status.");
            a.addProperty("publishState", status);
            changed(s, bookId);
            return full(a);
        });

        s.route("POST", "/api/books/{bookId}/announcements/{announcementId}/publish", r -> {
            int bookId = r.pathInt("bookId");
            author(s, r, bookId);
            JsonObject a = announcement(s, bookId, r.pathInt("announcementId"));
            if (r.has("title")) a.addProperty("title", r.p("title"));
            if (r.has("body")) a.addProperty("body", r.p("body"));
            publish(a, Boolean.parseBoolean(r.p("sendPushNotification", "false")));
            changed(s, bookId);
            return full(a);
        });

        // includeAllPrevious marks the earlier announcements of the book read too.
        s.route("POST", "/api/books/{bookId}/announcements/{announcementId}/mark-as-read", r -> {
            JsonObject user = s.user(r.userId());
            int bookId = r.pathInt("bookId");
            LibraryRoutes.ownedBook(s, user, bookId);
            JsonObject target = announcement(s, bookId, r.pathInt("announcementId"));
            boolean previous = Boolean.parseBoolean(r.p("includeAllPrevious", "false"));
            long date = target.get("datePosted").getAsLong();
            for (JsonElement e : s.arr("announcements")) {
                JsonObject a = e.getAsJsonObject();
                if (a == target || previous && a.get("bookId").getAsInt() == bookId && a.get("datePosted").getAsLong() <= date) {
                    JsonArray readBy = arr(a, "readBy");
                    if (!readBy.contains(user.get("id"))) readBy.add(user.get("id"));
                }
            }
            return new JsonObject();
        });

        // UserListResponseModel: the users who have the book, filtered by name or email, paged.
        s.route("GET", "/api/books/{bookId}/users", r -> {
            int bookId = r.pathInt("bookId");
            LibraryRoutes.ownedBook(s, s.user(r.userId()), bookId);
            String filter = r.p("flexFilter", "").toLowerCase();
            JsonArray matching = new JsonArray();
            for (JsonElement e : s.arr("users")) {
                JsonObject u = e.getAsJsonObject();
                String text = (str(u, "firstName") + " " + str(u, "lastName") + " " + str(u, "email")).toLowerCase();
                if (LibraryRoutes.owns(u, bookId) && text.contains(filter)) matching.add(userModel(u));
            }
            return page(matching, r, "users");
        });
    }

    /** UserModel of a stored user. */
    static JsonObject userModel(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("firstName", u.get("firstName"));
        o.add("lastName", u.get("lastName"));
        o.addProperty("displayName", str(u, "firstName") + " " + str(u, "lastName"));
        return o;
    }

    /** {hasMore, <name>: the offset..offset+limit slice}. */
    static JsonObject page(JsonArray all, StubServer.Req r, String name) {
        int offset = r.i("offset", 0), limit = r.i("limit", 20);
        if (limit <= 0) limit = all.size();
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("hasMore", offset + limit < all.size());
        o.add(name, out);
        return o;
    }
}
