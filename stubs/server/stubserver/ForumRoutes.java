/*
 * Stub server routes (see StubServer): a topic's own changes, for community and forum topics alike,
 * on CommunityRoutes' store: edit (owner, or a book author on a support ticket; also hands the
 * topic over), leave, archive and unarchive (per user), the forum's contributors (whitelist: who
 * may post; blacklist: the other members) and its posting users. Answers carry the user's
 * CommunityFoldersHashModel, with the changed topic as data.modifiedTopic where the app patches
 * one topic (a ticket's edit answers the list alone).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.CommunityRoutes.*;
import static stubserver.StubServer.*;

class ForumRoutes {

    static JsonObject withModified(StubServer s, JsonObject book, JsonObject t, int userId) {
        JsonObject o = foldersHash(s, book, t.get("communityId").getAsInt(), userId);
        o.getAsJsonObject("data").add("modifiedTopic", topicJson(s, book, t, userId));
        return o;
    }

    static void ownerOnly(JsonObject t, int userId) {
        if (t.get("ownerUserId").getAsInt() != userId) throw new ApiException(ERR_FORBIDDEN, "Only the owner may change this topic.");
    }

    /** Gives an open seeded topic its member list, so that one user can leave it. */
    static JsonArray members(StubServer s, JsonObject book, JsonObject t) {
        if (!t.has("memberIds")) {
            JsonArray a = new JsonArray();
            for (int id : memberIds(s, book, t)) a.add(id);
            t.add("memberIds", a);
        }
        return t.getAsJsonArray("memberIds");
    }

    static List<Integer> postingUsers(StubServer s, JsonObject book, JsonObject t, boolean mayPost) {
        List<Integer> out = new ArrayList<>();
        for (int id : memberIds(s, book, t)) if (CommunityRoutes.mayPost(t, id) == mayPost) out.add(id);
        return out;
    }

    static void register(final StubServer s) {
        s.route("PUT", "/api/communities/{communityId}/topics/{topicId}", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            int userId = r.userId();
            // a support ticket's settings are offered to the book's authors too
            boolean ticket = SupportRoutes.isSupport(book, r);
            if (!ticket || !LibraryRoutes.isAuthor(book, userId)) ownerOnly(t, userId);
            if (r.has("title")) {
                String title = r.p("title").trim();
                if (title.isEmpty()) throw new ApiException(ERR_INVALID, "title is required.");
                t.addProperty("name", title);
            }
            if (r.has("description")) t.addProperty("description", r.p("description"));
            if (r.has("usersCanInvite")) t.addProperty("usersCanInvite", Boolean.parseBoolean(r.p("usersCanInvite")));
            if (r.has("ownerUserId")) {
                int owner = r.i("ownerUserId", 0);
                if (!memberIds(s, book, t).contains(owner)) throw new ApiException(ERR_INVALID, "The new owner must be a member.");
                t.addProperty("ownerUserId", owner);
            }
            pushTopic(s, book, t);
            // a ticket answers the whole topic list, which the app stores in place of its copy
            return ticket ? foldersHash(s, book, t.get("communityId").getAsInt(), userId) : withModified(s, book, t, userId);
        });

        s.route("POST", "/api/communities/{communityId}/users/{userId}/topics/leave", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.pathUser();
            r.path.put("topicId", r.need("topicId"));
            JsonObject t = visibleTopic(s, r, book);
            if (t.get("ownerUserId").getAsInt() == userId) throw new ApiException(ERR_INVALID, "The owner must hand the topic over before leaving.");
            remove(members(s, book, t), userId);
            remove(arr(t, "pendingIds"), userId);
            pushMembers(s, book, t);
            return foldersHash(s, book, r.pathInt("communityId"), userId);
        });

        s.route("POST", "/api/communities/{communityId}/users/{userId}/topics/{topicId}/archive", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.pathUser();
            settings(visibleTopic(s, r, book), userId).addProperty("archived", true);
            return foldersHash(s, book, r.pathInt("communityId"), userId);
        });

        s.route("POST", "/api/communities/{communityId}/users/{userId}/topics/{topicId}/unarchive", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.pathUser(), communityId = r.pathInt("communityId");
            JsonObject st = settings(visibleTopic(s, r, book), userId);
            st.addProperty("archived", false);
            if (r.has("folderId")) st.addProperty("folderId", ownFolder(s, communityId, userId, r.i("folderId", 0)).get("id").getAsInt());
            return foldersHash(s, book, communityId, userId);
        });

        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/whitelist-users", r -> {
            JsonObject book = bookOf(s, r);
            if (SupportRoutes.isSupport(book, r)) return SupportRoutes.agents(s, r, book);
            return userList(s, postingUsers(s, book, visibleTopic(s, r, book), true), r, true);
        });

        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/blacklist-users", r -> {
            JsonObject book = bookOf(s, r);
            return userList(s, postingUsers(s, book, visibleTopic(s, r, book), false), r, true);
        });

        // On a restricted topic, add and remove change the whitelist (postingUserIds); on an open
        // one, the blocked users (blockedUserIds). all=true opens posting to every member (add) or
        // restricts it to the owner (remove).
        for (final String action : new String[]{"add", "remove"}) {
            s.route("POST", "/api/communities/{communityId}/topics/{topicId}/posting-users/" + action, r -> {
                JsonObject book = bookOf(s, r);
                if (SupportRoutes.isSupport(book, r)) return SupportRoutes.postingUsers(s, r, book, action.equals("add"));
                JsonObject t = visibleTopic(s, r, book);
                int userId = r.userId();
                ownerOnly(t, userId);
                boolean add = action.equals("add");
                boolean restricted = t.has("postingUsersWhitelisted") && t.get("postingUsersWhitelisted").getAsBoolean();
                if (Boolean.parseBoolean(r.p("all", "false"))) {
                    t.addProperty("postingUsersWhitelisted", !add);
                    t.add("postingUserIds", new JsonArray());
                    t.add("blockedUserIds", new JsonArray());
                } else {
                    List<Integer> ids;
                    if (r.has("segmentId")) ids = SegmentRoutes.members(s, get(s.arr("segments"), "id", r.i("segmentId", 0), "Segment"));
                    else ids = CommunityRoutes.ids(r.p("userIds"));
                    if (ids.isEmpty()) throw new ApiException(ERR_INVALID, "No users given.");
                    JsonArray list = arr(t, restricted ? "postingUserIds" : "blockedUserIds");
                    boolean listed = restricted == add;
                    List<Integer> members = memberIds(s, book, t);
                    for (int id : ids) {
                        remove(list, id);
                        if (listed && members.contains(id)) list.add(id);
                    }
                }
                pushMembers(s, book, t);
                pushTopic(s, book, t);
                return withModified(s, book, t, userId);
            });
        }
    }
}
