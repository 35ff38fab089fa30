/*
 * Stub server routes (see StubServer): user segments and user queries as V3GlobalService sends
 * them (/api/user-segments..., /api/user-queries..., categories, criterion-templates).
 *
 * Stored in the top-level arrays "segments" ({id, title, ownerUserId, bookId, userQueryId or
 * userIds}) and "userQueries" ({id, title, ownerUserId, bookId, criteria as CriterionModel sends
 * them}). The seed's "criterionCategories" and "criterionTemplates" describe what a criterion may
 * test; each template names, in "field", the user value it is checked against (firstName,
 * lastName, days: days since the book was assigned, author, assigned: date assigned). A query's users are the book's users that meet all its criteria; a
 * segment made from a query follows the query.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

class SegmentRoutes {

    static final long DAY = 24L * 60 * 60 * 1000;

    /** The book a request is scoped to (bookId; a site-wide request uses the user's first book). */
    static int scope(StubServer s, StubServer.Req r, JsonObject user) {
        int bookId = r.i("bookId", 0);
        if (bookId > 0) {
            AnnouncementRoutes.author(s, r, bookId);
            return bookId;
        }
        if (r.i("siteId", 0) <= 0) throw new ApiException(ERR_INVALID, "bookId or siteId is required.");
        return 0;
    }

    static JsonObject owned(StubServer s, String array, int id, int userId, String what) {
        JsonObject o = get(s.arr(array), "id", id, what);
        if (o.get("ownerUserId").getAsInt() != userId) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        return o;
    }

    /** The value of a user that a template's field names. */
    static Object value(StubServer s, JsonObject user, int bookId, String field) {
        int userId = user.get("id").getAsInt();
        switch (field) {
            case "firstName": case "lastName": return str(user, field);
            case "author": return LibraryRoutes.isAuthor(s.book(bookId), userId);
            default:
                long assigned = LibraryRoutes.stateRecord(s, userId, s.book(bookId)).get("dateAssigned").getAsLong();
                return field.equals("assigned") ? assigned : (System.currentTimeMillis() - assigned) / DAY;
        }
    }

    static boolean meets(StubServer s, JsonObject user, int bookId, JsonObject criterion) {
        JsonObject template = get(s.arr("criterionTemplates"), "id", criterion.get("id").getAsInt(), "Criterion");
        String field = str(template, "field");
        JsonArray values = criterion.has("rightValues") && criterion.get("rightValues").isJsonArray()
                ? criterion.getAsJsonArray("rightValues") : arr(criterion, "leftValues");
        if (values.size() == 0) throw new ApiException(ERR_INVALID, "A criterion needs a value.");
        int operator = criterion.has("operatorId") && !criterion.get("operatorId").isJsonNull() ? criterion.get("operatorId").getAsInt() : 0;
        Object v = value(s, user, bookId, field);
        switch (field) {
            case "firstName": case "lastName": {
                String have = v == null ? "" : ((String) v).toLowerCase(), want = values.get(0).getAsString().toLowerCase();
                return operator == 2 ? have.contains(want) : have.equals(want);
            }
            case "author": return (Boolean) v == values.get(0).getAsBoolean();
            case "assigned": return (Long) v >= values.get(0).getAsLong();
            default: {
                long days = (Long) v;
                if (values.size() > 1) return days >= values.get(0).getAsLong() && days <= values.get(1).getAsLong();
                return operator == 4 ? days <= values.get(0).getAsLong() : days >= values.get(0).getAsLong();
            }
        }
    }

    /** The ids of the book's users that meet every criterion of the query. */
    static List<Integer> matching(StubServer s, JsonObject query) {
        int bookId = query.get("bookId").getAsInt();
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : s.arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!LibraryRoutes.owns(u, bookId)) continue;
            boolean all = true;
            for (JsonElement c : arr(query, "criteria")) all &= meets(s, u, bookId, c.getAsJsonObject());
            if (all) ids.add(u.get("id").getAsInt());
        }
        return ids;
    }

    /** The ids of a segment's users. */
    static List<Integer> members(StubServer s, JsonObject segment) {
        if (segment.has("userQueryId") && !segment.get("userQueryId").isJsonNull()) {
            JsonObject query = find(s.arr("userQueries"), "id", segment.get("userQueryId").getAsInt());
            return query == null ? new ArrayList<Integer>() : matching(s, query);
        }
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : arr(segment, "userIds")) ids.add(e.getAsInt());
        return ids;
    }

    /** The stored items of the user in the request's scope, filtered by title, newest first. */
    static JsonArray listed(StubServer s, StubServer.Req r, String array) {
        int userId = r.userId();
        int bookId = scope(s, r, s.user(userId));
        int owner = r.i("ownerUserId", 0);
        int queryId = r.i("userQueryId", 0);
        String filter = r.p("flexFilter", "").toLowerCase();
        JsonArray out = new JsonArray();
        JsonArray all = s.arr(array);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (bookId > 0 && o.get("bookId").getAsInt() != bookId) continue;
            if (owner > 0 && o.get("ownerUserId").getAsInt() != owner) continue;
            if (queryId > 0 && (!o.has("userQueryId") || o.get("userQueryId").isJsonNull() || o.get("userQueryId").getAsInt() != queryId)) continue;
            if (!str(o, "title").toLowerCase().contains(filter)) continue;
            JsonObject item = new JsonObject();
            item.add("id", o.get("id"));
            item.add("title", o.get("title"));
            out.add(item);
        }
        return out;
    }

    /** UserQueryCriterionModel of a stored criterion, with the texts a reader sees. */
    static JsonObject criterionModel(StubServer s, JsonObject c) {
        JsonObject template = get(s.arr("criterionTemplates"), "id", c.get("id").getAsInt(), "Criterion");
        JsonObject o = new JsonObject();
        o.add("criterionTypeId", template.get("id"));
        o.addProperty("entityId", 0);
        o.addProperty("entityTypeId", 0);
        o.add("entityName", null);
        JsonObject category = get(s.arr("criterionCategories"), "id", template.get("categoryId").getAsInt(), "Category");
        JsonObject cat = new JsonObject();
        cat.add("id", category.get("id"));
        cat.add("title", category.get("title"));
        o.add("category", cat);
        for (String side : new String[]{"left", "right"}) {
            JsonObject expression = template.has(side + "Expression") && template.get(side + "Expression").isJsonObject() ? template.getAsJsonObject(side + "Expression") : null;
            o.add(side + "Expression", expression == null ? null : expression.get("text"));
            JsonArray values = c.has(side + "Values") && c.get(side + "Values").isJsonArray() ? c.getAsJsonArray(side + "Values") : new JsonArray();
            o.add(side + "Values", values);
            JsonArray readable = new JsonArray();
            for (JsonElement v : values) {
                String text = v.getAsString();
                if (expression != null) for (JsonElement opt : arr(expression, "options"))
                    if (text.equals(str(opt.getAsJsonObject(), "value"))) text = str(opt.getAsJsonObject(), "label");
                readable.add(text);
            }
            o.add("readable" + (side.equals("left") ? "Left" : "Right") + "Values", readable);
        }
        if (c.has("operatorId") && !c.get("operatorId").isJsonNull()) {
            JsonObject op = find(arr(template, "operators"), "id", c.get("operatorId").getAsInt());
            if (op != null) o.add("operator", op);
        }
        return o;
    }

    static JsonObject newSegment(StubServer s, StubServer.Req r, int userId, int bookId) {
        JsonObject segment = new JsonObject();
        segment.addProperty("id", s.newId());
        segment.addProperty("ownerUserId", userId);
        segment.addProperty("bookId", bookId);
        if (r.has("userQueryId")) {
            JsonObject query = owned(s, "userQueries", r.i("userQueryId", 0), userId, "Query");
            segment.add("userQueryId", query.get("id"));
            segment.addProperty("title", r.p("title", str(query, "title")));
        } else {
            JsonArray ids = new JsonArray();
            for (String id : r.p("userIds", "").split(",")) {
                if (id.trim().isEmpty()) continue;
                JsonObject u = s.user(Integer.parseInt(id.trim()));
                if (bookId > 0 && !LibraryRoutes.owns(u, bookId)) throw new ApiException(ERR_INVALID, "A user picked does not have this title.");
                ids.add(u.get("id"));
            }
            if (ids.size() == 0) throw new ApiException(ERR_INVALID, "Pick at least one user or a query.");
            segment.add("userIds", ids);
            segment.addProperty("title", r.p("title", "Segment " + segment.get("id").getAsInt()));
        }
        return segment;
    }

    static void register(final StubServer s) {
        s.route("GET", "/api/user-segments", r -> AnnouncementRoutes.page(listed(s, r, "segments"), r, "segments"));

        s.route("GET", "/api/user-segments/{segmentId}", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            JsonObject segment = owned(s, "segments", r.pathInt("segmentId"), userId, "Segment");
            JsonObject o = new JsonObject();
            o.add("id", segment.get("id"));
            o.add("title", segment.get("title"));
            return o;
        });

        s.route("GET", "/api/user-segments/{segmentId}/users", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            JsonObject segment = owned(s, "segments", r.pathInt("segmentId"), userId, "Segment");
            String filter = r.p("flexFilter", "").toLowerCase();
            JsonArray users = new JsonArray();
            for (int id : members(s, segment)) {
                JsonObject u = s.user(id);
                String name = str(u, "firstName") + " " + str(u, "lastName");
                if (!name.toLowerCase().contains(filter)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("displayName", name);
                users.add(item);
            }
            JsonObject o = AnnouncementRoutes.page(users, r, "users");
            o.add("sites", new JsonArray());
            return o;
        });

        s.route("PUT", "/api/user-segments/{segmentId}", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            JsonObject segment = owned(s, "segments", r.pathInt("segmentId"), userId, "Segment");
            String title = r.p("title", "").trim();
            if (title.isEmpty()) throw new ApiException(ERR_INVALID, "A segment needs a name.");
            segment.addProperty("title", title);
            return new JsonObject();
        });

        s.route("POST", "/api/user-segments/remove", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            s.arr("segments").remove(owned(s, "segments", r.i("userSegmentId", 0), userId, "Segment"));
            return new JsonObject();
        });

        // CreateUserSegmentResponse: from a query (userQueryId) or from picked users (userIds, comma-separated).
        s.route("POST", "/api/user-segments/add", r -> {
            int userId = r.userId();
            int bookId = scope(s, r, s.user(userId));
            JsonObject segment = newSegment(s, r, userId, bookId);
            s.arr("segments").add(segment);
            JsonObject o = new JsonObject();
            o.add("userSegmentId", segment.get("id"));
            o.addProperty("userCount", members(s, segment).size());
            return o;
        });

        s.route("GET", "/api/user-queries", r -> AnnouncementRoutes.page(listed(s, r, "userQueries"), r, "queries"));

        s.route("GET", "/api/user-queries/categories", r -> {
            r.userId();
            JsonArray categories = new JsonArray();
            for (JsonElement e : s.arr("criterionCategories")) categories.add(e);
            JsonObject o = new JsonObject();
            o.add("categories", categories);
            return o;
        });

        // CriterionTemplateListModel of a category, without the server's own "field"/"categoryId".
        s.route("GET", "/api/user-queries/criterion-templates", r -> {
            r.userId();
            int categoryId = Integer.parseInt(r.need("categoryId"));
            get(s.arr("criterionCategories"), "id", categoryId, "Category");
            JsonArray criteria = new JsonArray();
            for (JsonElement e : s.arr("criterionTemplates")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                if (t.get("categoryId").getAsInt() != categoryId) continue;
                t.remove("field");
                t.remove("categoryId");
                criteria.add(t);
            }
            JsonObject o = new JsonObject();
            o.add("criteria", criteria);
            o.add("options", new JsonArray());
            return o;
        });

        s.route("GET", "/api/user-queries/{queryId}", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            JsonObject query = owned(s, "userQueries", r.pathInt("queryId"), userId, "Query");
            JsonObject o = new JsonObject();
            o.add("id", query.get("id"));
            o.add("title", query.get("title"));
            JsonArray criteria = new JsonArray();
            for (JsonElement c : arr(query, "criteria")) criteria.add(criterionModel(s, c.getAsJsonObject()));
            o.add("criteria", criteria);
            return o;
        });

        // JSON body CreateUserQueryRequestModel -> CreateUserQueryResponseModel.
        s.route("POST", "/api/user-queries/add", r -> {
            int userId = r.userId();
            if (r.json == null || !r.json.isJsonObject()) throw new ApiException(ERR_INVALID, "A query is required.");
            JsonObject in = r.json.getAsJsonObject();
            int bookId = in.has("bookId") ? in.get("bookId").getAsInt() : 0;
            r.params.put("bookId", Integer.toString(bookId));
            scope(s, r, s.user(userId));
            JsonArray criteria = arr(in, "criteria");
            if (criteria.size() == 0) throw new ApiException(ERR_INVALID, "A query needs at least one criterion.");
            JsonObject query = new JsonObject();
            query.addProperty("id", s.newId());
            query.addProperty("title", in.has("title") ? in.get("title").getAsString() : "Query " + query.get("id").getAsInt());
            query.addProperty("ownerUserId", userId);
            query.addProperty("bookId", bookId);
            query.add("criteria", criteria);
            List<Integer> users = matching(s, query);
            s.arr("userQueries").add(query);
            JsonObject o = new JsonObject();
            o.add("userQueryId", query.get("id"));
            o.addProperty("userCount", users.size());
            return o;
        });

        s.route("PUT", "/api/user-queries/{queryId}", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            JsonObject query = owned(s, "userQueries", r.pathInt("queryId"), userId, "Query");
            String title = r.p("title", "").trim();
            if (title.isEmpty()) throw new ApiException(ERR_INVALID, "A query needs a name.");
            query.addProperty("title", title);
            return new JsonObject();
        });

        // A query's segments go with it.
        s.route("POST", "/api/user-queries/remove", r -> {
            int userId = r.userId();
            scope(s, r, s.user(userId));
            JsonObject query = owned(s, "userQueries", r.i("userQueryId", 0), userId, "Query");
            s.arr("userQueries").remove(query);
            JsonArray segments = s.arr("segments");
            for (int i = segments.size() - 1; i >= 0; i--) {
                JsonObject segment = segments.get(i).getAsJsonObject();
                if (segment.has("userQueryId") && segment.get("userQueryId").equals(query.get("id"))) segments.remove(i);
            }
            return new JsonObject();
        });
    }
}
