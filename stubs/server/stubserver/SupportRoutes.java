/*
 * Stub server routes (see StubServer): support tickets, which are topics of a book's supportConfig
 * community kept in CommunityRoutes' store. A new ticket has its opener and the book's authors
 * (book.authors) as members; posting is restricted to the opener and the agents
 * (postingUserIds), and an author joins or is added as an agent through posting-users.
 * ForumRoutes' whitelist-users and posting-users routes hand support tickets to agents() and
 * postingUsers() here.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

class SupportRoutes {

    /** The title of a ticket: the first line of its message, or the attachment's title. */
    static String ticketTitle(String text, JsonObject attachment) {
        String line = text.trim().split("\n")[0].trim();
        if (line.isEmpty() && attachment != null) line = str(attachment, "title");
        return line.length() > 60 ? line.substring(0, 60) : line;
    }

    static void register(final StubServer s) {
        s.route("POST", "/api/communities/{communityId}/topics/add-with-message", r -> {
            JsonObject book = CommunityRoutes.bookOf(s, r);
            int userId = r.userId(), communityId = r.pathInt("communityId");
            String text = r.p("text", "");
            JsonObject attachment = CommunityRoutes.attachment(s, r, book, userId);
            if (text.trim().isEmpty() && attachment == null) throw new ApiException(ERR_INVALID, "A message needs text or an attachment.");
            long now = System.currentTimeMillis();
            JsonObject t = new JsonObject();
            t.addProperty("id", s.newId());
            t.addProperty("communityId", communityId);
            t.addProperty("name", ticketTitle(text, attachment));
            t.addProperty("ownerUserId", userId);
            t.addProperty("postingUsersWhitelisted", true);
            t.addProperty("dateCreated", now);
            JsonArray members = new JsonArray();
            members.add(userId);
            for (JsonElement a : arr(book, "authors")) if (a.getAsInt() != userId) members.add(a.getAsInt());
            t.add("memberIds", members);
            t.add("postingUserIds", new JsonArray());
            JsonObject m = new JsonObject();
            m.addProperty("id", s.newId());
            m.addProperty("userId", userId);
            m.addProperty("text", text);
            m.addProperty("dateCreated", now);
            m.addProperty("dateLastUpdated", now);
            if (attachment != null) m.add("attachment", attachment);
            m.add("mentions", new JsonArray());
            JsonArray messages = new JsonArray();
            messages.add(m);
            t.add("messages", messages);
            CommunityRoutes.settings(t, userId).addProperty("lastReadDate", now);
            arr(book, "topics").add(t);
            CommunityRoutes.pushTopic(s, book, t);
            JsonObject o = new JsonObject();
            o.add("topicId", t.get("id"));
            o.add("folders", CommunityRoutes.foldersHash(s, book, communityId, userId));
            o.add("newTopic", CommunityRoutes.topicJson(s, book, t, userId));
            return o;
        });
    }

    /** Whether the path's community is a support one (typeId 4); ForumRoutes hands its tickets here. */
    static boolean isSupport(JsonObject book, StubServer.Req r) {
        JsonObject config = CommunityRoutes.configOf(book, r.pathInt("communityId"));
        return config != null && config.has("typeId") && config.get("typeId").getAsInt() == 4;
    }

    /** A ticket's agents (its posting users), paged. */
    static JsonObject agents(StubServer s, StubServer.Req r, JsonObject book) {
        JsonObject t = CommunityRoutes.visibleTopic(s, r, book);
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : arr(t, "postingUserIds")) ids.add(e.getAsInt());
        return CommunityRoutes.userList(s, ids, r, false);
    }

    /**
     * Adds or removes a ticket's agents: oneself (joining or leaving), or others by the opener, an
     * agent or a book author (the app offers the add button to authors); added agents become members.
     */
    static JsonObject postingUsers(StubServer s, StubServer.Req r, JsonObject book, boolean add) {
        JsonObject t = CommunityRoutes.visibleTopic(s, r, book);
        int userId = r.userId();
        List<Integer> ids = CommunityRoutes.ids(r.p("userIds"));
        if (ids.isEmpty()) throw new ApiException(ERR_INVALID, "userIds is required.");
        boolean self = ids.size() == 1 && ids.get(0) == userId;
        if (!self && !CommunityRoutes.mayPost(t, userId) && !LibraryRoutes.isAuthor(book, userId)) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        List<Integer> known = CommunityRoutes.ids(CommunityRoutes.communityUsers(s, book));
        for (int id : ids) {
            if (!add) { CommunityRoutes.remove(arr(t, "postingUserIds"), id); continue; }
            if (!known.contains(id)) throw new ApiException(ERR_NOT_FOUND, "User not found.");
            if (!CommunityRoutes.contains(arr(t, "postingUserIds"), id)) arr(t, "postingUserIds").add(id);
            if (t.has("memberIds") && !CommunityRoutes.contains(arr(t, "memberIds"), id)) arr(t, "memberIds").add(id);
        }
        CommunityRoutes.pushMembers(s, book, t);
        CommunityRoutes.pushTopic(s, book, t);
        // The whole topic list: the app stores it in place of its copy, folders included.
        return CommunityRoutes.foldersHash(s, book, t.get("communityId").getAsInt(), userId);
    }
}
