/*
 * Stub server routes (see StubServer): community endpoints as V3CommunityService sends them, for
 * every kind of community (collaborate, forum, support, direct messages); a community is found by
 * its id in a book's parts (collaborateConfig, forumConfig, supportConfig, contactsConfig).
 *
 * Stored data:
 * - book.topics[]: {id, communityId, name, description, ownerUserId, usersCanInvite,
 *   postingUsersWhitelisted, dateCreated, memberIds[], pendingIds[], postingUserIds[],
 *   messages[], settings{userId: {folderId, notificationMode, archived, lastReadDate}}};
 *   a seeded topic without memberIds is open to every user of the book.
 * - message: {id, userId, text, dateCreated, dateLastUpdated, deleted, attachment, mentions[]};
 *   an attachment is an uploaded file or a FILE item of the user's storage (book.storage[].attachment).
 * - communityFolders[] (top level): {id, communityId, userId, title}; a user gets a "General"
 *   folder on first use.
 * Topic lists are computed per user (CommunityFoldersModel: ordinary folders with their topics,
 * then the non-empty system folders, and every topic in "topics"). A change to a topic's
 * messages pushes s/community/topicContentUpdated to the book, to members s/community/topicMembersUpdated.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.*;

class CommunityRoutes {

    /** UserFolderTypeEnum names the app reads, and the fixed ids of the system folders. */
    static final String INVITES = "INVITES", ARCHIVED = "ARCHIVED";
    static final int INVITES_FOLDER_ID = 1, ARCHIVED_FOLDER_ID = 3;
    static final int PAGE = 50;
    static final String[] CONFIG_PARTS = {"collaborateConfig", "forumConfig", "supportConfig"};

    /* ---------- lookups ---------- */

    /** The config of a community, as a book part holds it, or null. */
    static JsonObject configOf(JsonObject book, int communityId) {
        JsonObject parts = obj(book, "parts");
        List<JsonObject> configs = new ArrayList<>();
        for (String p : CONFIG_PARTS) if (parts.has(p)) configs.add(parts.getAsJsonObject(p));
        if (parts.has("contactsConfig") && parts.getAsJsonObject("contactsConfig").has("communityConfig"))
            configs.add(parts.getAsJsonObject("contactsConfig").getAsJsonObject("communityConfig"));
        for (JsonObject c : configs)
            if (c.has("communityId") && c.get("communityId").getAsInt() == communityId) return c;
        return null;
    }

    /** The book a community belongs to; the user must own it. */
    static JsonObject bookOf(StubServer s, StubServer.Req r) {
        int communityId = r.pathInt("communityId");
        JsonObject user = s.user(r.userId());
        for (JsonElement e : s.arr("books")) {
            JsonObject book = e.getAsJsonObject();
            if (configOf(book, communityId) != null) {
                if (!LibraryRoutes.owns(user, book.get("id").getAsInt())) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
                return book;
            }
        }
        throw new ApiException(ERR_NOT_FOUND, "Community not found.");
    }

    /** The users of a community: those who own its book. */
    static List<JsonObject> communityUsers(StubServer s, JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("users"))
            if (LibraryRoutes.owns(e.getAsJsonObject(), book.get("id").getAsInt())) out.add(e.getAsJsonObject());
        return out;
    }

    static List<JsonObject> topics(JsonObject book, int communityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(book, "topics"))
            if (e.getAsJsonObject().get("communityId").getAsInt() == communityId) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject topic(JsonObject book, int communityId, int topicId) {
        for (JsonObject t : topics(book, communityId)) if (t.get("id").getAsInt() == topicId) return t;
        throw new ApiException(ERR_NOT_FOUND, "Topic not found.");
    }

    static boolean contains(JsonArray a, int id) {
        for (JsonElement e : a) if (e.getAsInt() == id) return true;
        return false;
    }

    static void remove(JsonArray a, int id) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsInt() == id) a.remove(i);
    }

    /** Member ids of a topic: its memberIds, or every user of the book for an open seeded topic. */
    static List<Integer> memberIds(StubServer s, JsonObject book, JsonObject topic) {
        List<Integer> ids = new ArrayList<>();
        if (topic.has("memberIds")) for (JsonElement e : topic.getAsJsonArray("memberIds")) ids.add(e.getAsInt());
        else for (JsonObject u : communityUsers(s, book)) ids.add(u.get("id").getAsInt());
        return ids;
    }

    static boolean isPending(JsonObject topic, int userId) {
        return contains(arr(topic, "pendingIds"), userId);
    }

    /** A topic the user is in or invited to; others are not found. */
    static JsonObject visibleTopic(StubServer s, StubServer.Req r, JsonObject book) {
        JsonObject t = topic(book, r.pathInt("communityId"), r.pathInt("topicId"));
        int u = r.userId();
        if (!memberIds(s, book, t).contains(u) && !isPending(t, u)) throw new ApiException(ERR_NOT_FOUND, "Topic not found.");
        return t;
    }

    /** The per-user settings record of a topic, made on first use. */
    static JsonObject settings(JsonObject topic, int userId) {
        JsonObject all = obj(topic, "settings");
        String key = String.valueOf(userId);
        if (!all.has(key)) {
            JsonObject st = new JsonObject();
            st.addProperty("notificationMode", "DEFAULT");
            st.addProperty("archived", false);
            st.addProperty("lastReadDate", 0);
            all.add(key, st);
        }
        return all.getAsJsonObject(key);
    }

    static List<JsonObject> folders(StubServer s, int communityId, int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("communityFolders")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("communityId").getAsInt() == communityId && f.get("userId").getAsInt() == userId) out.add(f);
        }
        if (out.isEmpty()) out.add(addFolder(s, communityId, userId, "General"));
        return out;
    }

    static JsonObject addFolder(StubServer s, int communityId, int userId, String title) {
        JsonObject f = new JsonObject();
        f.addProperty("id", s.newId());
        f.addProperty("communityId", communityId);
        f.addProperty("userId", userId);
        f.addProperty("title", title);
        s.arr("communityFolders").add(f);
        return f;
    }

    /** A folder of the user's own, or a not-found error. */
    static JsonObject ownFolder(StubServer s, int communityId, int userId, int folderId) {
        for (JsonObject f : folders(s, communityId, userId)) if (f.get("id").getAsInt() == folderId) return f;
        throw new ApiException(ERR_NOT_FOUND, "Folder not found.");
    }

    /* ---------- JSON as the app's models read it ---------- */

    static String username(JsonObject u) {
        String name = str(u, "username");
        return name != null ? name : (str(u, "firstName") + str(u, "lastName")).toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** CommunityUserModel. */
    static JsonObject userData(StubServer s, JsonObject u) {
        JsonObject d = new JsonObject();
        d.add("id", u.get("id"));
        d.add("firstName", u.get("firstName"));
        d.add("lastName", u.get("lastName"));
        d.addProperty("username", username(u));
        JsonObject pic = new JsonObject();
        pic.addProperty("url", s.url() + "/files/seed/logo.png");
        d.add("profilePicThumbnail", pic);
        return d;
    }

    /** CommunityUserHashModel: id, hash and data. */
    static JsonObject userHash(StubServer s, int userId) {
        JsonObject d = userData(s, s.user(userId));
        JsonObject o = hashed(d, null);
        o.addProperty("id", userId);
        return o;
    }

    static JsonObject idOnly(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    static long lastUpdated(JsonObject m) {
        return m.has("dateLastUpdated") ? m.get("dateLastUpdated").getAsLong() : m.get("dateCreated").getAsLong();
    }

    /** CommunityMessageModel; the author comes as an id, its data from GET {C}/users/{ids}. */
    static JsonObject message(JsonObject m) {
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.addProperty("typeId", m.has("typeId") ? m.get("typeId").getAsInt() : 0);
        o.add("dateCreated", m.get("dateCreated"));
        o.addProperty("dateLastUpdated", lastUpdated(m));
        o.addProperty("canEditUntil", 0);
        o.addProperty("deleted", m.has("deleted") && m.get("deleted").getAsBoolean());
        o.add("text", m.get("text"));
        o.add("author", idOnly(m.get("userId").getAsInt()));
        if (m.has("attachment")) o.add("attachment", m.get("attachment"));
        JsonObject tagInfo = m.has("tagInfo") ? m.getAsJsonObject("tagInfo").deepCopy() : new JsonObject();
        tagInfo.addProperty("entityTypeId", m.has("entityTypeId") ? m.get("entityTypeId").getAsInt() : 1);
        tagInfo.add("entityId", m.get("id"));
        tagInfo.addProperty("canTag", true);
        o.add("tagInfo", tagInfo);
        o.add("mentions", arr(m, "mentions"));
        return o;
    }

    static int unreadCount(JsonObject topic, int userId) {
        long lastRead = settings(topic, userId).get("lastReadDate").getAsLong();
        int n = 0;
        for (JsonElement e : arr(topic, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userId").getAsInt() != userId && m.get("dateCreated").getAsLong() > lastRead
                    && !(m.has("deleted") && m.get("deleted").getAsBoolean())) n++;
        }
        return n;
    }

    static boolean mayPost(JsonObject topic, int userId) {
        boolean restricted = topic.has("postingUsersWhitelisted") && topic.get("postingUsersWhitelisted").getAsBoolean();
        // Restricted: only postingUserIds (a whitelist) may post; else all but blockedUserIds.
        if (topic.get("ownerUserId").getAsInt() == userId) return true;
        return restricted ? contains(arr(topic, "postingUserIds"), userId) : !contains(arr(topic, "blockedUserIds"), userId);
    }

    /** CommunityTopicModel as seen by one user. */
    static JsonObject topicJson(StubServer s, JsonObject book, JsonObject t, int userId) {
        JsonObject st = settings(t, userId);
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.addProperty("memberCount", memberIds(s, book, t).size());
        o.add("title", t.get("name"));
        o.add("description", t.get("description"));
        o.addProperty("isPublic", !t.has("memberIds"));
        o.addProperty("isDefault", false);
        o.addProperty("usersCanInvite", t.has("usersCanInvite") && t.get("usersCanInvite").getAsBoolean());
        o.addProperty("postingIsRestricted", t.has("postingUsersWhitelisted") && t.get("postingUsersWhitelisted").getAsBoolean());
        o.addProperty("dateCreated", t.has("dateCreated") ? t.get("dateCreated").getAsLong() : 0);
        o.add("owner", userHash(s, t.get("ownerUserId").getAsInt()));
        JsonObject us = new JsonObject();
        us.addProperty("unreadCount", unreadCount(t, userId));
        us.add("lastReadDate", st.get("lastReadDate"));
        us.add("archived", st.get("archived"));
        us.addProperty("invitationPending", isPending(t, userId));
        us.addProperty("userMayPost", mayPost(t, userId));
        us.add("notificationMode", st.get("notificationMode"));
        o.add("userState", us);
        return o;
    }

    static JsonObject folderJson(int id, String title, String type, JsonArray topics) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("title", title);
        if (type != null) f.addProperty("type", type);
        f.add("topics", topics);
        return f;
    }

    /** CommunityFoldersModel of a user: own folders with their topics, then invites and archived. */
    static JsonObject foldersData(StubServer s, JsonObject book, int communityId, int userId) {
        List<JsonObject> own = folders(s, communityId, userId);
        JsonArray[] inFolder = new JsonArray[own.size()];
        for (int i = 0; i < own.size(); i++) inFolder[i] = new JsonArray();
        JsonArray invites = new JsonArray(), archived = new JsonArray(), all = new JsonArray();
        for (JsonObject t : topics(book, communityId)) {
            boolean pending = isPending(t, userId);
            if (!pending && !memberIds(s, book, t).contains(userId)) continue;
            JsonObject json = topicJson(s, book, t, userId);
            JsonObject st = settings(t, userId);
            all.add(json);
            if (pending) { invites.add(json); continue; }
            if (st.get("archived").getAsBoolean()) { archived.add(json); continue; }
            int index = 0;
            for (int i = 0; i < own.size(); i++)
                if (st.has("folderId") && own.get(i).get("id").getAsInt() == st.get("folderId").getAsInt()) index = i;
            inFolder[index].add(json);
        }
        JsonArray folders = new JsonArray();
        for (int i = 0; i < own.size(); i++) folders.add(folderJson(own.get(i).get("id").getAsInt(), str(own.get(i), "title"), null, inFolder[i]));
        if (invites.size() > 0) folders.add(folderJson(INVITES_FOLDER_ID, "Invitations", INVITES, invites));
        if (archived.size() > 0) folders.add(folderJson(ARCHIVED_FOLDER_ID, "Archived", ARCHIVED, archived));
        JsonObject d = new JsonObject();
        d.addProperty("hasMoreTopics", false);
        d.addProperty("topicsSortedAscending", false);
        d.add("folders", folders);
        d.add("topics", all);
        return d;
    }

    static JsonObject foldersHash(StubServer s, JsonObject book, int communityId, int userId) {
        return hashed(foldersData(s, book, communityId, userId), null);
    }

    /** A user list (CommunityUserListModel) of the given ids, paged by offset and limit. */
    static JsonObject userList(StubServer s, List<Integer> ids, StubServer.Req r, boolean withData) {
        String filter = r.p("flexFilter", "").toLowerCase();
        List<Integer> hits = new ArrayList<>();
        for (int id : ids) {
            JsonObject u = s.user(id);
            String name = (str(u, "firstName") + " " + str(u, "lastName") + " " + username(u)).toLowerCase();
            if (name.contains(filter)) hits.add(id);
        }
        int offset = Math.max(0, r.i("offset", 0)), limit = limit(r);
        JsonArray users = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++)
            users.add(withData ? userHash(s, hits.get(i)) : idOnly(hits.get(i)));
        JsonObject o = new JsonObject();
        o.addProperty("hasMore", offset + limit < hits.size());
        o.add("users", users);
        return o;
    }

    /** The page size asked for; none (or 0, as the mention lookup sends) is a page of PAGE. */
    static int limit(StubServer.Req r) {
        int limit = r.i("limit", PAGE);
        return limit > 0 ? limit : PAGE;
    }

    static List<Integer> ids(List<JsonObject> users) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject u : users) out.add(u.get("id").getAsInt());
        return out;
    }

    /** Ids of a comma-separated list. */
    static List<Integer> ids(String joined) {
        List<Integer> out = new ArrayList<>();
        if (joined != null) for (String p : joined.split(",")) if (!p.trim().isEmpty()) out.add(Integer.parseInt(p.trim()));
        return out;
    }

    /** Messages newest first, as {hasMore, messages}. */
    static JsonObject messageList(List<JsonObject> newestFirst, boolean hasMore) {
        JsonArray list = new JsonArray();
        for (JsonObject m : newestFirst) list.add(message(m));
        JsonObject o = new JsonObject();
        o.addProperty("hasMore", hasMore);
        o.add("messages", list);
        return o;
    }

    static List<JsonObject> newestFirst(JsonObject topic) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = arr(topic, "messages");
        for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i).getAsJsonObject());
        return out;
    }

    /** Tells the book's sockets that a topic's content changed. */
    static void pushTopic(StubServer s, JsonObject book, JsonObject topic) {
        JsonObject p = new JsonObject();
        p.add("communityId", topic.get("communityId"));
        p.add("topicId", topic.get("id"));
        s.pushToBook(book.get("id").getAsInt(), "s/community/topicContentUpdated", p);
    }

    static void pushMembers(StubServer s, JsonObject book, JsonObject topic) {
        JsonObject p = new JsonObject();
        p.add("topicId", topic.get("id"));
        s.pushToBook(book.get("id").getAsInt(), "s/community/topicMembersUpdated", p);
    }

    /** "@username" words of the text that name users of the topic, as mention models. */
    static JsonArray mentions(StubServer s, List<Integer> members, String text) {
        JsonArray out = new JsonArray();
        if (text == null) return out;
        Matcher m = Pattern.compile("@([A-Za-z0-9_.]+)").matcher(text);
        while (m.find()) {
            for (int id : members) {
                if (username(s.user(id)).equals(m.group(1))) {
                    JsonObject mention = new JsonObject();
                    mention.addProperty("startPosition", m.start());
                    mention.addProperty("length", m.end() - m.start());
                    mention.add("user", idOnly(id));
                    out.add(mention);
                }
            }
        }
        return out;
    }

    static String attachmentType(String contentType) {
        if (contentType == null) return "FILE";
        if (contentType.startsWith("image/")) return "IMAGE";
        if (contentType.startsWith("video/")) return "VIDEO";
        return "FILE";
    }

    /** AttachmentModel of an uploaded file (and its video thumbnail), or of a stored item. */
    static JsonObject attachment(StubServer s, StubServer.Req r, JsonObject book, int userId) {
        JsonObject a = new JsonObject();
        Part file = r.files.get("attachment");
        if (file != null) {
            a.addProperty("id", s.newId());
            a.addProperty("type", attachmentType(file.contentType));
            a.addProperty("title", file.filename);
            a.addProperty("url", s.saveFile(file));
            a.addProperty("fileSize", file.data.length);
            Part thumb = r.files.get("attachmentThumbnail");
            JsonObject t = new JsonObject();
            t.addProperty("url", thumb != null ? s.saveFile(thumb) : str(a, "url"));
            a.add("thumbnail", t);
            return a;
        }
        if (r.has("attachmentId")) {
            JsonObject item = get(arr(book, "storage"), "id", r.i("attachmentId", 0), "Stored item");
            if (item.has("userId") && item.get("userId").getAsInt() != userId) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
            if (!item.has("attachment")) throw new ApiException(ERR_INVALID, "Only a file can be attached.");
            return item.getAsJsonObject("attachment").deepCopy();
        }
        return null;
    }

    /**
     * SearchEntityTypeEnum ids of a message hit, {feature, community, topic, message}: collaborate,
     * forum, support, then direct messages (whose hits also name the contact, CONTACT_USER).
     */
    static final int[][] SEARCH_TYPES = {{7, 9, 10, 11}, {10, 17, 18, 19}, {12, 23, 24, 25}, {9, 26, 27, 28}};
    static final int CONTACT_USER = 15;

    /** The search's hits among the messages of the book's community, forum, support and direct topics the user is in. */
    static void searchMessages(StubServer s, JsonObject user, JsonObject book, String text, int onlyFeature, int topicId, JsonArray filters, JsonArray out) {
        int userId = user.get("id").getAsInt(), bookId = book.get("id").getAsInt();
        JsonObject parts = obj(book, "parts");
        for (int kind = 0; kind < SEARCH_TYPES.length; kind++) {
            boolean direct = kind == CONFIG_PARTS.length;
            JsonObject config = !direct ? parts.getAsJsonObject(CONFIG_PARTS[kind])
                    : parts.has("contactsConfig") ? parts.getAsJsonObject("contactsConfig").getAsJsonObject("communityConfig") : null;
            int[] types = SEARCH_TYPES[kind];
            if (config == null || (onlyFeature >= 0 && onlyFeature != types[0])) continue;
            int communityId = config.get("communityId").getAsInt();
            for (JsonObject t : topics(book, communityId)) {
                int id = t.get("id").getAsInt();
                List<Integer> members = memberIds(s, book, t);
                if ((topicId > 0 && id != topicId) || !members.contains(userId)) continue;
                int contact = 0;
                for (int member : members) if (member != userId) contact = member;
                for (JsonObject m : newestFirst(t))
                    if (!(m.has("deleted") && m.get("deleted").getAsBoolean()) && HomeRoutes.matches(text, str(m, "text"))
                            && HomeRoutes.inRange(s, filters, m.get("dateCreated").getAsLong(), m.get("id").getAsInt())) {
                        JsonObject message = HomeRoutes.ref(types[3], m.get("id").getAsInt());
                        JsonObject hit = HomeRoutes.result(str(m, "text"), str(t, "name"), HomeRoutes.ref(HomeRoutes.BOOK, bookId),
                                HomeRoutes.ref(types[1], communityId), HomeRoutes.ref(types[2], id), direct ? HomeRoutes.ref(CONTACT_USER, contact) : message);
                        // the message stays the last reference, which gives the hit its type
                        if (direct) hit.getAsJsonArray("entityReferences").add(message);
                        out.add(hit);
                    }
            }
        }
    }

    static void register(final StubServer s) {
        // CommunityConfigHashModel.
        s.route("GET", "/api/communities/{communityId}/config", r -> {
            JsonObject book = bookOf(s, r);
            return hashed(configOf(book, r.pathInt("communityId")), r.p("configHash"));
        });

        s.route("GET", "/api/communities/{communityId}/users/{userId}/topics", r -> {
            JsonObject book = bookOf(s, r);
            return foldersHash(s, book, r.pathInt("communityId"), r.pathUser());
        });

        // The paged topic list (forum): topics sorted by date, filtered by title.
        s.route("GET", "/api/communities/{communityId}/users/{userId}/topic-list", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.pathUser();
            JsonObject d = foldersData(s, book, r.pathInt("communityId"), userId);
            List<JsonObject> hits = new ArrayList<>();
            String filter = r.p("flexFilter", "").toLowerCase();
            for (JsonElement e : d.getAsJsonArray("topics"))
                if (str(e.getAsJsonObject(), "title").toLowerCase().contains(filter)) hits.add(e.getAsJsonObject());
            boolean ascending = Boolean.parseBoolean(r.p("sortAscending", "false"));
            hits.sort((a, b) -> Long.compare(a.get("dateCreated").getAsLong(), b.get("dateCreated").getAsLong()) * (ascending ? 1 : -1));
            int offset = Math.max(0, r.i("offset", 0)), limit = limit(r);
            JsonArray page = new JsonArray();
            for (int i = offset; i < hits.size() && i < offset + limit; i++) page.add(hits.get(i));
            d.add("topics", page);
            d.addProperty("hasMoreTopics", offset + limit < hits.size());
            d.addProperty("topicsSortedAscending", ascending);
            return hashed(d, r.p("topicListHash"));
        });

        s.route("GET", "/api/communities/{communityId}/preview-messages", r -> {
            JsonObject book = bookOf(s, r);
            int total = 0;
            for (JsonElement e : foldersData(s, book, r.pathInt("communityId"), r.userId()).getAsJsonArray("topics"))
                total += e.getAsJsonObject().getAsJsonObject("userState").get("unreadCount").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("totalUnreadMessageCount", total);
            return o;
        });

        s.route("POST", "/api/communities/{communityId}/users/{userId}/folders/add", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.pathUser(), communityId = r.pathInt("communityId");
            String title = r.need("title").trim();
            if (title.isEmpty()) throw new ApiException(ERR_INVALID, "title is required.");
            folders(s, communityId, userId);
            JsonObject f = addFolder(s, communityId, userId, title);
            JsonObject o = new JsonObject();
            o.add("folderId", f.get("id"));
            o.add("folders", foldersHash(s, book, communityId, userId));
            return o;
        });

        s.route("POST", "/api/communities/{communityId}/topics/add", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.userId(), communityId = r.pathInt("communityId");
            String title = r.need("title").trim();
            if (title.isEmpty()) throw new ApiException(ERR_INVALID, "title is required.");
            JsonObject t = new JsonObject();
            t.addProperty("id", s.newId());
            t.addProperty("communityId", communityId);
            t.addProperty("name", title);
            if (r.has("description")) t.addProperty("description", r.p("description"));
            t.addProperty("ownerUserId", userId);
            t.addProperty("usersCanInvite", Boolean.parseBoolean(r.p("usersCanInvite", "false")));
            t.addProperty("postingUsersWhitelisted", Boolean.parseBoolean(r.p("postingUsersWhitelisted", "false")));
            t.addProperty("dateCreated", System.currentTimeMillis());
            JsonArray members = new JsonArray();
            members.add(userId);
            // A forum's topics (typeId 2) are open to every user of the book.
            if (configOf(book, communityId).get("typeId").getAsInt() != 2) t.add("memberIds", members);
            t.add("messages", new JsonArray());
            if (r.has("folderId")) settings(t, userId).addProperty("folderId", ownFolder(s, communityId, userId, r.i("folderId", 0)).get("id").getAsInt());
            arr(book, "topics").add(t);
            JsonObject o = new JsonObject();
            o.add("topicId", t.get("id"));
            o.add("folders", foldersHash(s, book, communityId, userId));
            o.add("newTopic", topicJson(s, book, t, userId));
            return o;
        });

        // Users of the community (paged, filtered by name), or the given ids with their data.
        s.route("GET", "/api/communities/{communityId}/users", r -> {
            JsonObject book = bookOf(s, r);
            return userList(s, ids(communityUsers(s, book)), r, true);
        });

        s.route("GET", "/api/communities/{communityId}/users/{userIds}", r -> {
            JsonObject book = bookOf(s, r);
            List<Integer> known = ids(communityUsers(s, book));
            JsonArray users = new JsonArray();
            for (int id : ids(r.path.get("userIds"))) if (known.contains(id)) users.add(userHash(s, id));
            JsonObject o = new JsonObject();
            o.addProperty("hasMore", false);
            o.add("users", users);
            return o;
        });

        // CommunityTopicGetUsersModel: members, then those invited (pending).
        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/users", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            List<Integer> all = memberIds(s, book, t);
            for (JsonElement e : arr(t, "pendingIds")) all.add(e.getAsInt());
            JsonObject page = userList(s, all, r, true);
            JsonArray users = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("users")) {
                JsonObject tu = new JsonObject();
                tu.add("user", e);
                tu.addProperty("pending", isPending(t, e.getAsJsonObject().get("id").getAsInt()));
                users.add(tu);
            }
            page.add("users", users);
            return page;
        });

        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/mentionable-users", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            return userList(s, memberIds(s, book, t), r, true);
        });

        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/inviteable-users", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            List<Integer> members = memberIds(s, book, t), out = new ArrayList<>();
            // A support ticket's candidates are the book's authors who are not yet its agents.
            JsonObject config = configOf(book, r.pathInt("communityId"));
            if (config.has("typeId") && config.get("typeId").getAsInt() == 4) {
                for (JsonElement a : arr(book, "authors")) if (!contains(arr(t, "postingUserIds"), a.getAsInt())) out.add(a.getAsInt());
                return userList(s, out, r, false);
            }
            for (int id : ids(communityUsers(s, book))) if (!members.contains(id) && !isPending(t, id)) out.add(id);
            return userList(s, out, r, false);
        });

        // Invites the given users, a segment's users (as SegmentRoutes.members finds them) or everyone of the book.
        s.route("POST", "/api/communities/{communityId}/topics/{topicId}/invite", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            int userId = r.userId();
            if (t.get("ownerUserId").getAsInt() != userId && !(t.has("usersCanInvite") && t.get("usersCanInvite").getAsBoolean()))
                throw new ApiException(ERR_FORBIDDEN, "Only the owner may invite to this topic.");
            List<Integer> invited;
            if (Boolean.parseBoolean(r.p("inviteEveryone", "false"))) invited = ids(communityUsers(s, book));
            else if (r.has("userSegmentId")) invited = SegmentRoutes.members(s, get(s.arr("segments"), "id", r.i("userSegmentId", 0), "Segment"));
            else invited = ids(r.p("userIds"));
            if (invited.isEmpty()) throw new ApiException(ERR_INVALID, "Nobody to invite.");
            List<Integer> members = memberIds(s, book, t), known = ids(communityUsers(s, book));
            for (int id : invited)
                if (known.contains(id) && !members.contains(id) && !isPending(t, id)) arr(t, "pendingIds").add(id);
            pushMembers(s, book, t);
            pushTopic(s, book, t);
            return new JsonObject();
        });

        // Messages newest first: before a message id (paging up), or changed since a date.
        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/messages", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            int userId = r.userId();
            List<JsonObject> all = newestFirst(t), out = new ArrayList<>();
            boolean hasMore = false;
            if (r.has("sinceDate")) {
                long since = Long.parseLong(r.p("sinceDate"));
                for (JsonObject m : all) if (lastUpdated(m) >= since) out.add(m);
            } else {
                int before = r.i("beforeMessageId", 0);
                boolean started = before == 0;
                for (JsonObject m : all) {
                    if (started && !(m.has("deleted") && m.get("deleted").getAsBoolean())) {
                        if (out.size() == PAGE) { hasMore = true; break; }
                        out.add(m);
                    }
                    if (m.get("id").getAsInt() == before) started = true;
                }
            }
            if (Boolean.parseBoolean(r.p("markAsRead", "false"))) {
                if (isPending(t, userId)) {
                    remove(arr(t, "pendingIds"), userId);
                    arr(t, "memberIds").add(userId);
                }
                settings(t, userId).addProperty("lastReadDate", System.currentTimeMillis());
            }
            return messageList(out, hasMore);
        });

        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/messages/{messageId}/surrounding-messages", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            List<JsonObject> all = newestFirst(t);
            int at = -1;
            for (int i = 0; i < all.size(); i++) if (all.get(i).get("id").getAsInt() == r.pathInt("messageId")) at = i;
            if (at < 0) throw new ApiException(ERR_NOT_FOUND, "Message not found.");
            return messageList(all.subList(Math.max(0, at - 10), Math.min(all.size(), at + 11)), false);
        });

        s.route("POST", "/api/communities/{communityId}/topics/{topicId}/messages/add", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            int userId = r.userId();
            List<Integer> members = memberIds(s, book, t);
            if (!members.contains(userId) || !mayPost(t, userId)) throw new ApiException(ERR_FORBIDDEN, "You may not post in this topic.");
            String text = r.p("text", "");
            JsonObject attachment = attachment(s, r, book, userId);
            if (text.trim().isEmpty() && attachment == null) throw new ApiException(ERR_INVALID, "A message needs text or an attachment.");
            JsonObject m = new JsonObject();
            m.addProperty("id", s.newId());
            m.addProperty("userId", userId);
            m.addProperty("text", text);
            long now = System.currentTimeMillis();
            m.addProperty("dateCreated", now);
            m.addProperty("dateLastUpdated", now);
            if (attachment != null) m.add("attachment", attachment);
            m.add("mentions", mentions(s, members, text));
            arr(t, "messages").add(m);
            settings(t, userId).addProperty("lastReadDate", now);
            pushTopic(s, book, t);
            JsonObject o = new JsonObject();
            o.add("messageId", m.get("id"));
            JsonArray list = new JsonArray();
            list.add(message(m));
            o.add("messages", list);
            return o;
        });

        // The topic's attachments, newest first (CommunityTopicAttachmentListModel).
        s.route("GET", "/api/communities/{communityId}/topics/{topicId}/attachments", r -> {
            JsonObject book = bookOf(s, r);
            JsonObject t = visibleTopic(s, r, book);
            List<JsonObject> withFiles = new ArrayList<>();
            for (JsonObject m : newestFirst(t))
                if (m.has("attachment") && !(m.has("deleted") && m.get("deleted").getAsBoolean())) withFiles.add(m);
            int offset = Math.max(0, r.i("offset", 0)), limit = limit(r);
            JsonArray list = new JsonArray();
            for (int i = offset; i < withFiles.size() && i < offset + limit; i++) {
                JsonObject m = withFiles.get(i);
                JsonObject a = new JsonObject();
                a.add("messageId", m.get("id"));
                a.add("datePosted", m.get("dateCreated"));
                a.add("attachment", m.get("attachment"));
                a.add("postedBy", userHash(s, m.get("userId").getAsInt()));
                list.add(a);
            }
            JsonObject o = new JsonObject();
            o.addProperty("hasMore", offset + limit < withFiles.size());
            o.add("attachments", list);
            return o;
        });

        // The user's own settings of a topic: notifications, folder.
        s.route("PUT", "/api/communities/{communityId}/users/{userId}/topics/{topicId}", r -> {
            JsonObject book = bookOf(s, r);
            int userId = r.pathUser(), communityId = r.pathInt("communityId");
            JsonObject t = visibleTopic(s, r, book);
            JsonObject st = settings(t, userId);
            if (r.has("notificationMode")) {
                String mode = r.p("notificationMode");
                if (!mode.equals("DEFAULT") && !mode.equals("NONE")) throw new ApiException(ERR_INVALID, "Unknown notification mode.");
                st.addProperty("notificationMode", mode);
            }
            if (r.has("folderId")) st.addProperty("folderId", ownFolder(s, communityId, userId, r.i("folderId", 0)).get("id").getAsInt());
            return foldersHash(s, book, communityId, userId);
        });
    }
}
