/*
 * Stub server routes (see StubServer): library endpoints as V3LibraryService sends them (library
 * summary, shelves with book data, organize, per-book user state) and a book's GET {B}/all as
 * V3BookService.getBookServicesAndContent reads it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.*;

class LibraryRoutes {

    /** LocationApprovalTypeEnum ids as assumed here: 0 not asked, 1 approved, 2 denied. */
    static final int LOCATION_APPROVED = 1, LOCATION_DENIED = 2;

    static boolean owns(JsonObject user, int bookId) {
        for (JsonElement shelf : arr(user, "shelves"))
            for (JsonElement id : arr(shelf.getAsJsonObject(), "bookIds"))
                if (id.getAsInt() == bookId) return true;
        return false;
    }

    static JsonObject ownedBook(StubServer s, JsonObject user, int bookId) {
        JsonObject book = s.book(bookId);
        if (!owns(user, bookId)) throw new ApiException(ERR_FORBIDDEN, "This title is not in your library.");
        return book;
    }

    static boolean isAuthor(JsonObject book, int userId) {
        for (JsonElement a : arr(book, "authors")) if (a.getAsInt() == userId) return true;
        return false;
    }

    /** BookFeatureListModel of a book. */
    static JsonObject features(JsonObject book) {
        JsonObject o = new JsonObject();
        o.add("features", arr(book, "features"));
        return o;
    }

    /** BookConfigModel: the stored config with its id and features (data+hash). */
    static JsonObject bookConfig(JsonObject book, String featuresHash) {
        JsonObject c = obj(book, "config").deepCopy();
        c.add("id", book.get("id"));
        c.add("features", hashed(features(book), featuresHash));
        return c;
    }

    /** The stored state record of a user in a book, made on first use. */
    static JsonObject stateRecord(StubServer s, int userId, JsonObject book) {
        int bookId = book.get("id").getAsInt();
        for (JsonElement e : s.arr("bookStates")) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("userId").getAsInt() == userId && st.get("bookId").getAsInt() == bookId) return st;
        }
        JsonObject st = new JsonObject();
        st.addProperty("userId", userId);
        st.addProperty("bookId", bookId);
        st.addProperty("enableLocationTracking", false);
        st.addProperty("contactsNotificationsEnabled", true);
        st.addProperty("dateAssigned", System.currentTimeMillis());
        st.add("profileFields", new JsonArray());
        s.arr("bookStates").add(st);
        return st;
    }

    /** BookUserStateModel computed from the state record and the book. */
    static JsonObject userState(StubServer s, int userId, JsonObject book) {
        JsonObject st = stateRecord(s, userId, book);
        JsonObject d = new JsonObject();
        d.addProperty("daysUntilExpire", 0);
        d.addProperty("videoCallRingCount", 3);
        d.add("dateAssigned", st.get("dateAssigned"));
        d.addProperty("dateExpires", 0);
        d.addProperty("isAuthor", isAuthor(book, userId));
        d.add("contactsNotificationsEnabled", st.get("contactsNotificationsEnabled"));
        d.addProperty("awayMessageEnabled", false);
        JsonObject loc = new JsonObject();
        boolean tracking = st.get("enableLocationTracking").getAsBoolean();
        boolean requested = obj(obj(book, "config"), "userLocationRequestConfig").has("userLocationRequested")
                && obj(obj(book, "config"), "userLocationRequestConfig").get("userLocationRequested").getAsBoolean();
        loc.addProperty("userLocationApprovalAndroid", tracking ? LOCATION_APPROVED : st.has("locationAnswered") ? LOCATION_DENIED : 0);
        loc.addProperty("userLocationRequired", requested && tracking);
        loc.add("userLocationSharingReasons", new JsonArray());
        d.add("userLocationSharingStatus", loc);
        d.add("profileFields", st.get("profileFields"));
        return d;
    }

    /** "12:abc,13:def" as the shelves request sends its per-book hashes. */
    static Map<Integer, String> hashes(String joined) {
        Map<Integer, String> m = new HashMap<>();
        if (joined == null) return m;
        for (String pair : joined.split(",")) {
            int c = pair.indexOf(':');
            if (c > 0) m.put(Integer.parseInt(pair.substring(0, c).trim()), pair.substring(c + 1));
        }
        return m;
    }

    /** The shelves with full book data; a book part whose hash the client sent comes without data. */
    static JsonObject shelvesData(StubServer s, JsonObject user, Map<Integer, String> configHashes,
                                  Map<Integer, String> contentConfigHashes, Map<Integer, String> contentHashes) {
        int userId = user.get("id").getAsInt();
        JsonArray shelves = new JsonArray();
        for (JsonElement e : arr(user, "shelves")) {
            JsonObject shelf = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            if (!shelf.get("id").isJsonNull()) out.add("id", shelf.get("id"));
            out.add("title", shelf.get("title"));
            JsonArray books = new JsonArray();
            for (JsonElement id : arr(shelf, "bookIds")) {
                JsonObject book = s.book(id.getAsInt());
                int bookId = id.getAsInt();
                JsonObject b = new JsonObject();
                b.addProperty("id", bookId);
                b.add("shelfName", shelf.get("title"));
                b.add("userState", hashed(userState(s, userId, book), null));
                b.add("bookConfig", hashed(bookConfig(book, null), configHashes.get(bookId)));
                JsonObject parts = obj(book, "parts");
                if (parts.has("contentConfig")) b.add("contentConfig", hashed(parts.get("contentConfig"), contentConfigHashes.get(bookId)));
                if (parts.has("contentSummary")) b.add("content", hashed(parts.get("contentSummary"), contentHashes.get(bookId)));
                books.add(b);
            }
            out.add("books", books);
            shelves.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("shelves", shelves);
        return data;
    }

    /** LibraryShelvesResponseModel (also stored whole by JsonDatabaseService.insertLibraryJson). */
    static JsonObject shelvesResponse(StubServer s, StubServer.Req r, JsonObject user) {
        JsonObject site = SiteRoutes.site(s, 114);
        Map<Integer, String> none = new HashMap<>();
        // The shelves hash is that of the full data, whatever the client already has.
        String full = hash(shelvesData(s, user, none, none, none));
        JsonObject shelves = new JsonObject();
        shelves.addProperty("hash", full);
        if (!full.equals(r.p("shelvesHash")))
            shelves.add("data", shelvesData(s, user, hashes(r.p("bookConfigHashes")), hashes(r.p("contentConfigHashes")), hashes(r.p("contentHashes"))));
        JsonObject o = new JsonObject();
        o.addProperty("registrationIncomplete", SiteRoutes.registrationIncomplete(site, user));
        o.add("site", hashed(SiteRoutes.summary(site), r.p("siteHash")));
        o.add("shelves", shelves);
        o.add("tutorials", hashed(obj(site, "tutorials"), null));
        o.addProperty("showMobileAd", false);
        return o;
    }

    static void register(final StubServer s) {
        // LibrarySummaryModel: shelves with light book summaries.
        s.route("GET", "/api/libraries/{userId}", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonObject site = SiteRoutes.site(s, 114);
            JsonArray shelves = new JsonArray();
            for (JsonElement e : arr(user, "shelves")) {
                JsonObject shelf = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("id", shelf.get("id"));
                out.add("title", shelf.get("title"));
                JsonArray books = new JsonArray();
                for (JsonElement id : arr(shelf, "bookIds")) {
                    JsonObject config = obj(s.book(id.getAsInt()), "config");
                    JsonObject b = new JsonObject();
                    b.add("id", id);
                    for (String k : new String[]{"title", "shortTitle", "roundedIconUrl", "iconUrl", "backgroundColor"})
                        if (config.has(k)) b.add(k, config.get(k));
                    books.add(b);
                }
                out.add("books", books);
                shelves.add(out);
            }
            JsonObject data = new JsonObject();
            data.add("shelves", shelves);
            JsonObject o = new JsonObject();
            o.addProperty("registrationIncomplete", SiteRoutes.registrationIncomplete(site, user));
            o.add("site", hashed(SiteRoutes.summary(site), r.p("siteHash")));
            o.add("shelves", hashed(data, r.p("shelvesHash")));
            o.addProperty("showMobileAd", false);
            JsonObject message = obj(s.data(), "systemMessage");
            if (message.size() > 0) o.add("systemMessage", message);
            return o;
        });

        s.route("POST", "/api/libraries/{userId}/shelves", r -> shelvesResponse(s, r, s.user(r.pathUser())));

        // Body "shelves": [{"name","id","bookIds"}]; id 0 with an empty name is the general shelf,
        // id 0 with a name a new shelf. The user's shelves become exactly these.
        s.route("POST", "/api/libraries/{userId}/shelves/organize", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonArray shelves = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.need("shelves")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                int id = in.has("id") && !in.get("id").isJsonNull() ? in.get("id").getAsInt() : 0;
                String name = str(in, "name");
                JsonObject shelf = new JsonObject();
                if (id == 0 && (name == null || name.isEmpty())) { shelf.add("id", null); shelf.add("title", null); }
                else { shelf.addProperty("id", id > 0 ? id : s.newId()); shelf.addProperty("title", name); }
                JsonArray bookIds = new JsonArray();
                for (JsonElement b : arr(in, "bookIds")) { ownedBook(s, user, b.getAsInt()); bookIds.add(b); }
                shelf.add("bookIds", bookIds);
                shelves.add(shelf);
            }
            user.add("shelves", shelves);
            return shelvesResponse(s, r, user);
        });

        s.route("GET", "/api/libraries/{userId}/books/{bookId}/state", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonObject book = ownedBook(s, user, r.pathInt("bookId"));
            return hashed(userState(s, user.get("id").getAsInt(), book), r.p("stateHash"));
        });

        s.route("PUT", "/api/libraries/{userId}/books/{bookId}/state", r -> {
            JsonObject user = s.user(r.pathUser());
            int userId = user.get("id").getAsInt();
            JsonObject book = ownedBook(s, user, r.pathInt("bookId"));
            JsonObject st = stateRecord(s, userId, book);
            if (r.has("profileFields")) {
                JsonArray values = st.getAsJsonArray("profileFields");
                for (JsonElement e : JsonParser.parseString(r.p("profileFields")).getAsJsonArray()) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject old = find(values, "fieldId", v.get("fieldId").getAsInt());
                    if (old != null) values.remove(old);
                    values.add(v);
                }
            }
            if (r.has("enableContactsNotifications"))
                st.addProperty("contactsNotificationsEnabled", Boolean.parseBoolean(r.p("enableContactsNotifications")));
            if (r.has("enableLocationTracking")) {
                st.addProperty("enableLocationTracking", Boolean.parseBoolean(r.p("enableLocationTracking")));
                st.addProperty("locationAnswered", true);
            }
            return hashed(userState(s, userId, book), null);
        });

        // BookAllModel: every part of the book as data+hash; a part whose hash the client sends
        // back unchanged comes without data.
        s.route("GET", "/api/books/{bookId}/all", r -> {
            JsonObject user = s.user(r.userId());
            JsonObject book = ownedBook(s, user, r.pathInt("bookId"));
            JsonObject parts = obj(book, "parts");
            JsonObject o = new JsonObject();
            String[][] named = {{"announcements", "announcementsHash"}, {"poster", "posterHash"},
                    {"userProfileConfig", "userProfileConfigHash"}, {"collaborateConfig", "collaborateConfigHash"},
                    {"forumConfig", "forumConfigHash"}, {"supportConfig", "supportConfigHash"},
                    {"tutorials", "tutorialsHash"}, {"contactsConfig", "contactsConfigHash"},
                    {"liveStreamConfig", "liveStreamConfigHash"}, {"contentConfig", null}, {"content", null}};
            JsonObject noTutorials = new JsonObject();
            noTutorials.add("tutorials", new JsonArray());
            for (String[] p : named)
                o.add(p[0], hashed(parts.has(p[0]) ? parts.get(p[0]) : p[0].equals("tutorials") ? noTutorials : new JsonObject(), p[1] == null ? null : r.p(p[1])));
            o.add("userState", hashed(userState(s, user.get("id").getAsInt(), book), r.p("userStateHash")));
            JsonObject config = hashed(bookConfig(book, null), null);
            config.add("data", bookConfig(book, r.p("featuresHash")));
            o.add("bookConfig", config);
            JsonObject message = obj(s.data(), "systemMessage");
            if (message.size() > 0) o.add("systemMessage", message);
            return o;
        });
    }
}
