/*
 * Stub server routes (see StubServer): tags on an entity (entity type 1 is a community message).
 * Stored data: tagDefinitions[] (seed: {id, typeId, label, options[{id, value}]}; typeId as
 * TagTypeEnum: 1 multi select, 2 single select, 3 text, 4 location, 5 date; a date or location tag
 * has one option that carries the value) and entityTags[] {entityTypeId, entityId, tagId, optionId,
 * date, latitude, longitude, userId}. Answers are EntityTagInfoDetailsModel; a change pushes
 * s/community/topicContentUpdated for the topic that holds the message.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

class TagRoutes {

    static boolean isFor(JsonObject t, StubServer.Req r) {
        return t.get("entityTypeId").getAsInt() == r.pathInt("type") && t.get("entityId").getAsInt() == r.pathInt("id");
    }

    static JsonObject tagging(StubServer s, StubServer.Req r, int optionId) {
        for (JsonElement e : s.arr("entityTags")) {
            JsonObject t = e.getAsJsonObject();
            if (isFor(t, r) && t.get("optionId").getAsInt() == optionId) return t;
        }
        return null;
    }

    static void untag(StubServer s, StubServer.Req r, int optionId, int userId) {
        JsonArray all = s.arr("entityTags");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject t = all.get(i).getAsJsonObject();
            if (isFor(t, r) && t.get("optionId").getAsInt() == optionId) {
                if (t.get("userId").getAsInt() != userId) throw new ApiException(ERR_FORBIDDEN, "Only who tagged may remove a tag.");
                all.remove(i);
            }
        }
    }

    /** The community message the entity is, with its topic and book: {book, topic, message}, or null. */
    static JsonObject[] messageHome(StubServer s, StubServer.Req r) {
        if (r.pathInt("type") != 1) return null;
        for (JsonElement b : s.arr("books"))
            for (JsonElement t : arr(b.getAsJsonObject(), "topics"))
                for (JsonElement m : arr(t.getAsJsonObject(), "messages"))
                    if (m.getAsJsonObject().get("id").getAsInt() == r.pathInt("id"))
                        return new JsonObject[]{b.getAsJsonObject(), t.getAsJsonObject(), m.getAsJsonObject()};
        return null;
    }

    static JsonObject details(StubServer s, StubServer.Req r, int userId) {
        JsonArray tags = new JsonArray();
        for (JsonElement e : s.arr("tagDefinitions")) {
            JsonObject def = e.getAsJsonObject();
            JsonObject tag = new JsonObject();
            tag.add("id", def.get("id"));
            tag.add("typeId", def.get("typeId"));
            tag.add("label", def.get("label"));
            JsonArray options = new JsonArray();
            for (JsonElement oe : arr(def, "options")) {
                JsonObject option = oe.getAsJsonObject().deepCopy();
                JsonObject t = tagging(s, r, option.get("id").getAsInt());
                option.addProperty("tagged", t != null);
                option.addProperty("canUntag", t != null && t.get("userId").getAsInt() == userId);
                if (t != null) {
                    for (String k : new String[]{"date", "latitude", "longitude"}) if (t.has(k)) option.add(k, t.get(k));
                    JsonObject u = s.user(t.get("userId").getAsInt());
                    option.addProperty("taggedByUserDisplayName", str(u, "firstName") + " " + str(u, "lastName"));
                }
                options.add(option);
            }
            tag.add("options", options);
            tags.add(tag);
        }
        JsonObject o = new JsonObject();
        o.addProperty("entityId", r.pathInt("id"));
        o.addProperty("entityTypeId", r.pathInt("type"));
        o.addProperty("canTag", true);
        o.add("tags", tags);
        return o;
    }

    /** The message's tagInfo (EntityTagInfoSummaryModel tags): the tagged options of each tag. */
    static JsonObject summary(JsonObject details) {
        JsonArray tags = new JsonArray();
        for (JsonElement e : details.getAsJsonArray("tags")) {
            JsonArray options = new JsonArray();
            for (JsonElement o : e.getAsJsonObject().getAsJsonArray("options")) {
                if (!o.getAsJsonObject().get("tagged").getAsBoolean()) continue;
                JsonObject option = new JsonObject();
                for (String k : new String[]{"value", "date", "latitude", "longitude"})
                    if (o.getAsJsonObject().has(k)) option.add(k, o.getAsJsonObject().get(k));
                options.add(option);
            }
            if (options.size() == 0) continue;
            JsonObject tag = new JsonObject();
            tag.add("typeId", e.getAsJsonObject().get("typeId"));
            tag.add("label", e.getAsJsonObject().get("label"));
            tag.add("options", options);
            tags.add(tag);
        }
        JsonObject o = new JsonObject();
        o.add("tags", tags);
        return o;
    }

    static void register(final StubServer s) {
        s.route("GET", "/api/tags/entities/{type}/{id}/details", r -> {
            int userId = r.userId();
            if (messageHome(s, r) == null) throw new ApiException(ERR_NOT_FOUND, "Nothing to tag.");
            return details(s, r, userId);
        });

        s.route("PUT", "/api/tags/entities/{type}/{id}", r -> {
            int userId = r.userId();
            JsonObject[] home = messageHome(s, r);
            if (home == null) throw new ApiException(ERR_NOT_FOUND, "Nothing to tag.");
            JsonObject def = get(s.arr("tagDefinitions"), "id", r.i("tagId", 0), "Tag");
            int type = def.get("typeId").getAsInt();
            JsonArray options = arr(def, "options");
            if (r.has("untagOptionIds")) {
                for (int id : CommunityRoutes.ids(r.p("untagOptionIds"))) untag(s, r, id, userId);
            } else {
                JsonObject t = new JsonObject();
                t.addProperty("entityTypeId", r.pathInt("type"));
                t.addProperty("entityId", r.pathInt("id"));
                t.add("tagId", def.get("id"));
                t.addProperty("userId", userId);
                if (type == 5 || type == 4) {
                    int optionId = options.get(0).getAsJsonObject().get("id").getAsInt();
                    if (type == 5) t.addProperty("date", Long.parseLong(r.need("date")));
                    else {
                        t.addProperty("latitude", Double.parseDouble(r.need("latitude")));
                        t.addProperty("longitude", Double.parseDouble(r.need("longitude")));
                    }
                    JsonObject old = tagging(s, r, optionId);
                    if (old != null) untag(s, r, optionId, old.get("userId").getAsInt());
                    t.addProperty("optionId", optionId);
                    s.arr("entityTags").add(t);
                } else {
                    java.util.List<Integer> ids = CommunityRoutes.ids(r.need("tagOptionIds"));
                    if (ids.isEmpty()) throw new ApiException(ERR_INVALID, "tagOptionIds is required.");
                    for (int id : ids) {
                        get(options, "id", id, "Tag option");
                        if (type == 2) for (JsonElement o : options) {
                            JsonObject old = tagging(s, r, o.getAsJsonObject().get("id").getAsInt());
                            if (old != null) s.arr("entityTags").remove(old);
                        }
                        if (tagging(s, r, id) == null) {
                            JsonObject one = t.deepCopy();
                            one.addProperty("optionId", id);
                            s.arr("entityTags").add(one);
                        }
                    }
                }
            }
            JsonObject details = details(s, r, userId);
            home[2].add("tagInfo", summary(details));
            home[2].addProperty("dateLastUpdated", System.currentTimeMillis());
            CommunityRoutes.pushTopic(s, home[0], home[1]);
            return details;
        });
    }
}
