/*
 * Stub server routes (see StubServer): the home screen's endpoints. The store (books for sale as
 * V3SiteService.getBooksForSale reads them, and the purchase V3LibraryService.postBookPurchase
 * records), the user's profile (V3UserService), the site user's alerts (V3SiteService) with the
 * s/alert/unseenCountsUpdated push, and the search (V3GlobalService.search).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

class HomeRoutes {

    /** AlertCategoryEnum ids. */
    static final int MESSAGE = 1, EVENT = 2;

    /** SearchFilterTypeEnum ids the search reads. */
    static final int TEXT = 1, BOOK_ID = 2, FEATURE_ID = 3, INCLUDE_BOOKS_FOR_SALE = 4, COMMUNITY_TOPIC_ID = 5, INCLUDE_BOOKS_IN_USER_LIBRARY = 6;
    /** SearchEntityTypeEnum ids of the results. */
    static final int CONTENT_PAGE = 1, BOOK_ANNOUNCEMENT = 6, BOOK = 21;
    /** BookFeatureTypeEnum ids of the parts searched. */
    static final int FEATURE_CONTENT = 1, FEATURE_ANNOUNCEMENTS = 2;

    static boolean forSale(JsonObject book) {
        return book.has("forSale") && book.get("forSale").getAsBoolean();
    }

    /** BookContentSummaryModel of a book for sale: its config with the store category. */
    static JsonObject saleSummary(JsonObject book) {
        JsonObject config = LibraryRoutes.bookConfig(book, null);
        JsonObject siteConfig = new JsonObject();
        siteConfig.add("category", book.get("category"));
        config.add("siteConfig", siteConfig);
        JsonObject o = new JsonObject();
        o.add("id", book.get("id"));
        o.add("bookConfig", hashed(config, null));
        return o;
    }

    /** UserDetailsModel; the thumbnail object is always there, its url null without a picture. */
    static JsonObject details(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("firstName", user.get("firstName"));
        o.add("lastName", user.get("lastName"));
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", str(user, "profilePicUrl"));
        o.add("profilePicThumbnail", thumbnail);
        return o;
    }

    static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static JsonArray alertsOf(StubServer s, int userId, int categoryId, int bookId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (intOf(a, "userId") == userId && intOf(a, "categoryId") == categoryId
                    && (bookId == 0 || intOf(a, "bookId") == bookId)) out.add(a);
        }
        return out;
    }

    /** Tells the user's sockets the new unseen (unread) counts. */
    static void pushCounts(StubServer s, int userId) {
        JsonObject counts = new JsonObject();
        for (int category : new int[]{MESSAGE, EVENT}) {
            int unread = 0;
            for (JsonElement e : alertsOf(s, userId, category, 0))
                if (!e.getAsJsonObject().get("read").getAsBoolean()) unread++;
            counts.addProperty(category == MESSAGE ? "unseenMessageAlertCount" : "unseenEventAlertCount", unread);
        }
        s.pushToUser(userId, "s/alert/unseenCountsUpdated", counts);
    }

    static JsonObject ref(int typeId, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("entityTypeId", typeId);
        o.addProperty("entityId", id);
        return o;
    }

    static JsonObject result(String title, String body, JsonObject... refs) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("body", body);
        JsonArray a = new JsonArray();
        for (JsonObject r : refs) a.add(r);
        o.add("entityReferences", a);
        return o;
    }

    /** SearchFilterTypeEnum ids of the location filters (a point and the miles around it north-south and east-west) and date filters (UTC midnight of a day; the end day counts). */
    static final int ONLY_LOCATED = 7, LATITUDE = 8, MILES_LON = 11, DATE_START = 12, DATE_END = 13;

    /** Whether a hit dated `date` (0: no date) of community message `messageId` (0: none) passes the date and location filters; a message's location is its location tag. */
    static boolean inRange(StubServer s, JsonArray filters, long date, int messageId) {
        JsonObject at = null;
        for (JsonElement e : messageId > 0 ? s.arr("entityTags") : new JsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (intOf(t, "entityTypeId") == 1 && intOf(t, "entityId") == messageId && t.has("latitude")) at = t;
        }
        double[] region = new double[4];
        for (JsonElement e : filters) {
            int type = intOf(e.getAsJsonObject(), "filterTypeId");
            JsonElement q = e.getAsJsonObject().get("filterQuery");
            if (type == ONLY_LOCATED && q.getAsBoolean() && at == null) return false;
            if (type >= LATITUDE && type <= MILES_LON) region[type - LATITUDE] = q.getAsDouble();
            if (date > 0 && ((type == DATE_START && date < (long) q.getAsDouble()) || (type == DATE_END && date >= (long) q.getAsDouble() + 86400000L))) return false;
        }
        if (at == null || region[2] + region[3] == 0) return true;
        return Math.abs(at.get("latitude").getAsDouble() - region[0]) * 69.05 <= region[2]
                && Math.abs(at.get("longitude").getAsDouble() - region[1]) * 69.05 * Math.cos(Math.toRadians(region[0])) <= region[3];
    }

    static boolean matches(String text, String... fields) {
        for (String f : fields) if (f != null && f.toLowerCase().contains(text)) return true;
        return false;
    }

    /** Book hits, then page, announcement and community message hits of the books the user owns. */
    static JsonArray search(StubServer s, JsonObject user, JsonArray filters) {
        String text = null;
        java.util.Set<Integer> onlyBooks = new java.util.HashSet<>();
        int onlyFeature = -1, topicId = 0;
        boolean forSale = false, library = true, libraryAsked = false;
        for (JsonElement e : filters) {
            JsonObject f = e.getAsJsonObject();
            JsonElement q = f.get("filterQuery");
            switch (intOf(f, "filterTypeId")) {
                case TEXT: text = q.getAsString().trim().toLowerCase(); break;
                case BOOK_ID: onlyBooks.add((int) q.getAsDouble()); break;
                case FEATURE_ID: onlyFeature = (int) q.getAsDouble(); break;
                case COMMUNITY_TOPIC_ID: topicId = (int) q.getAsDouble(); break;
                case INCLUDE_BOOKS_FOR_SALE: forSale |= q.getAsBoolean(); break;
                // The library is searched unless every library filter says no.
                case INCLUDE_BOOKS_IN_USER_LIBRARY: library = (libraryAsked && library) || q.getAsBoolean(); libraryAsked = true; break;
            }
        }
        if (text == null || text.isEmpty()) throw new ApiException(ERR_INVALID, "Please enter something to search for.");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("books")) {
            JsonObject book = e.getAsJsonObject();
            int bookId = book.get("id").getAsInt();
            boolean owned = LibraryRoutes.owns(user, bookId);
            if (!onlyBooks.isEmpty() && !onlyBooks.contains(bookId)) continue;
            if (!(owned && library) && !(forSale && forSale(book) && !owned)) continue;
            JsonObject config = obj(book, "config");
            if (onlyFeature < 0 && matches(text, str(config, "title"), str(config, "description")))
                out.add(result(str(config, "title"), str(config, "description"), ref(BOOK, bookId)));
            if (!owned) continue;
            JsonObject parts = obj(book, "parts");
            if ((onlyFeature < 0 || onlyFeature == FEATURE_CONTENT) && parts.has("content"))
                for (JsonElement c : arr(parts.getAsJsonObject("content"), "chapters"))
                    for (JsonElement p : arr(c.getAsJsonObject(), "pages")) {
                        JsonObject page = p.getAsJsonObject();
                        if (matches(text, str(page, "title"), str(page, "bodyHtml")))
                            out.add(result(str(page, "title"), str(page, "bodyHtml"), ref(BOOK, bookId), ref(CONTENT_PAGE, page.get("id").getAsInt())));
                    }
            if ((onlyFeature < 0 || onlyFeature == FEATURE_ANNOUNCEMENTS) && parts.has("announcements"))
                for (JsonElement a : arr(parts.getAsJsonObject("announcements"), "announcements")) {
                    JsonObject ann = a.getAsJsonObject();
                    if (matches(text, str(ann, "title"), str(ann, "body")) && inRange(s, filters, ann.has("datePosted") && !ann.get("datePosted").isJsonNull() ? ann.get("datePosted").getAsLong() : 0, 0))
                        out.add(result(str(ann, "title"), str(ann, "body"), ref(BOOK, bookId), ref(BOOK_ANNOUNCEMENT, ann.get("id").getAsInt())));
                }
            CommunityRoutes.searchMessages(s, user, book, text, onlyFeature, topicId, filters, out);
        }
        return out;
    }

    static void register(final StubServer s) {
        s.route("GET", "/api/sites/{siteId}/books/for-sale", r -> {
            r.userId();
            SiteRoutes.site(s, r.pathInt("siteId"));
            JsonArray books = new JsonArray();
            for (JsonElement e : s.arr("books"))
                if (forSale(e.getAsJsonObject())) books.add(saleSummary(e.getAsJsonObject()));
            JsonObject o = new JsonObject();
            o.add("books", books);
            return o;
        });

        // A paid store order: the book goes on the user's first shelf; the answer is the library.
        s.route("POST", "/api/libraries/{userId}/books/purchase", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonObject book = s.book(Integer.parseInt(r.need("bookId")));
            if (!forSale(book)) throw new ApiException(ERR_INVALID, "This title is not for sale.");
            if (LibraryRoutes.owns(user, book.get("id").getAsInt())) throw new ApiException(ERR_INVALID, "This title is already in your library.");
            JsonObject purchase = new JsonObject();
            purchase.addProperty("id", s.newId());
            purchase.add("userId", user.get("id"));
            purchase.add("bookId", book.get("id"));
            purchase.addProperty("storeTransactionId", r.need("storeTransactionId"));
            for (String k : new String[]{"storeTransactionDate", "purchaseType", "localePrice", "localeCountryCode", "localeCurrencyCode"})
                purchase.addProperty(k, r.p(k));
            s.arr("purchases").add(purchase);
            JsonArray shelves = arr(user, "shelves");
            if (shelves.size() == 0) {
                JsonObject general = new JsonObject();
                general.add("id", null);
                general.add("title", null);
                shelves.add(general);
            }
            arr(shelves.get(0).getAsJsonObject(), "bookIds").add(book.get("id"));
            return LibraryRoutes.shelvesResponse(s, r, user);
        });

        s.route("GET", "/api/sites/{siteId}/users/{userId}", r -> {
            SiteRoutes.site(s, r.pathInt("siteId"));
            return details(s.user(r.pathUser()));
        });

        // Multipart: names, a new picture, or a password change (currentPassword must match).
        s.route("PUT", "/api/sites/{siteId}/users/{userId}", r -> {
            SiteRoutes.site(s, r.pathInt("siteId"));
            JsonObject user = s.user(r.pathUser());
            if (r.has("password")) {
                if (!r.p("currentPassword", "").equals(str(user, "password")))
                    throw new ApiException(ERR_INVALID, "Your current password is not correct.");
                user.addProperty("password", r.p("password"));
            }
            if (r.has("firstName")) user.addProperty("firstName", r.p("firstName"));
            if (r.has("lastName")) user.addProperty("lastName", r.p("lastName"));
            if (r.files.containsKey("profilePic")) user.addProperty("profilePicUrl", s.saveFile(r.files.get("profilePic")));
            JsonObject o = new JsonObject();
            o.add("id", user.get("id"));
            o.add("firstName", user.get("firstName"));
            o.add("lastName", user.get("lastName"));
            o.addProperty("displayName", str(user, "firstName") + " " + str(user, "lastName"));
            return o;
        });

        // AlertListModel: the newest first, the first `limit` of them.
        s.route("GET", "/api/sites/{siteId}/users/{userId}/alerts", r -> {
            SiteRoutes.site(s, r.pathInt("siteId"));
            int userId = r.pathUser();
            JsonArray all = alertsOf(s, userId, r.i("categoryId", MESSAGE), r.i("bookId", 0));
            java.util.List<JsonObject> sorted = new java.util.ArrayList<>();
            for (JsonElement e : all) sorted.add(e.getAsJsonObject());
            sorted.sort((a, b) -> Long.compare(b.get("dateCreated").getAsLong(), a.get("dateCreated").getAsLong()));
            int limit = r.i("limit", 50);
            JsonArray page = new JsonArray();
            for (int i = 0; i < sorted.size() && i < limit; i++) {
                JsonObject a = sorted.get(i);
                JsonObject out = new JsonObject();
                for (String k : new String[]{"id", "typeId", "message", "dateCreated", "read", "entityReferences"}) out.add(k, a.get(k));
                page.add(out);
            }
            JsonObject o = new JsonObject();
            o.add("alerts", page);
            o.addProperty("timestamp", System.currentTimeMillis());
            o.addProperty("hasMore", sorted.size() > limit);
            return o;
        });

        s.route("POST", "/api/sites/{siteId}/users/{userId}/alerts/{alertId}/mark-as-read", r -> {
            int userId = r.pathUser();
            JsonObject alert = get(s.arr("alerts"), "id", r.pathInt("alertId"), "Alert");
            if (intOf(alert, "userId") != userId) throw new ApiException(ERR_NOT_FOUND, "Alert not found.");
            alert.addProperty("read", true);
            pushCounts(s, userId);
            return null;
        });

        // Marks read what the list the client saw (alertListTimestamp) held.
        s.route("POST", "/api/sites/{siteId}/users/{userId}/alerts/mark-all-read", r -> {
            int userId = r.pathUser();
            long before = Long.parseLong(r.p("alertListTimestamp", String.valueOf(Long.MAX_VALUE)));
            for (JsonElement e : alertsOf(s, userId, Integer.parseInt(r.need("categoryId")), r.i("bookId", 0))) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("dateCreated").getAsLong() <= before) a.addProperty("read", true);
            }
            pushCounts(s, userId);
            return null;
        });

        // SearchModel: the page [offset, offset+limit) of the hits, and whether more follow.
        s.route("POST", "/api/search", r -> {
            JsonObject user = s.user(r.userId());
            JsonObject body = r.json.getAsJsonObject();
            JsonArray filters = arr(body, "filters");
            JsonArray hits = search(s, user, filters);
            int offset = intOf(body, "offset"), limit = body.has("limit") ? body.get("limit").getAsInt() : 50;
            JsonArray page = new JsonArray();
            for (int i = offset; i < hits.size() && i < offset + limit; i++) page.add(hits.get(i));
            JsonObject query = new JsonObject();
            query.addProperty("hasMore", hits.size() > offset + limit);
            query.add("filters", filters);
            JsonObject o = new JsonObject();
            o.add("query", query);
            o.add("results", page);
            return o;
        });
    }
}
