/*
 * Stub server routes (see StubServer): site endpoints as V3SiteService and V3UserService send them
 * (summary, registration info, features, site user profile fields, feedback email, registration
 * requests, signup survey).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.StubServer.*;

class SiteRoutes {

    static JsonObject site(StubServer s, int siteId) {
        return get(s.arr("sites"), "id", siteId, "Site");
    }

    /** SiteSummaryModel: the stored summary plus the registration mode. */
    static JsonObject summary(JsonObject site) {
        JsonObject o = obj(site, "summary").deepCopy();
        o.add("id", site.get("id"));
        o.add("registrationMode", site.get("registrationMode"));
        return o;
    }

    /** The site's profile fields with this user's values (UserSiteProfileFieldListModel). */
    static JsonObject profileFields(JsonObject site, JsonObject user) {
        JsonArray fields = new JsonArray();
        JsonObject values = obj(user, "siteProfile");
        for (JsonElement e : arr(site, "profileFields")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            String key = f.get("id").getAsString();
            f.add("value", values.has(key) ? values.get(key) : null);
            fields.add(f);
        }
        JsonObject o = new JsonObject();
        o.add("fields", fields);
        return o;
    }

    /** True while a required site profile field of the user is empty. */
    static boolean registrationIncomplete(JsonObject site, JsonObject user) {
        for (JsonElement e : arr(profileFields(site, user), "fields")) {
            JsonObject f = e.getAsJsonObject();
            String v = str(f, "value");
            if (f.get("required").getAsBoolean() && (v == null || v.trim().isEmpty())) return true;
        }
        return false;
    }

    static void register(final StubServer s) {
        s.route("GET", "/api/sites/summary", r -> {
            JsonObject site = site(s, r.i("siteId", 0));
            JsonObject o = summary(site);
            if ("true".equals(r.p("registrationRequestDetails"))) o.add("registrationRequestConfig", obj(site, "registrationRequestConfig"));
            return o;
        });

        s.route("GET", "/api/sites/{siteId}/registration/introductory-info", r -> {
            JsonObject site = site(s, r.pathInt("siteId"));
            JsonObject o = new JsonObject();
            o.add("registrationMode", site.get("registrationMode"));
            o.addProperty("registrationRequestsIntroductoryText", str(obj(site, "registrationRequestConfig"), "introductoryText"));
            return o;
        });

        s.route("GET", "/api/sites/{siteId}/features", r -> {
            r.userId();
            JsonObject o = new JsonObject();
            o.add("features", arr(site(s, r.pathInt("siteId")), "features"));
            return o;
        });

        s.route("GET", "/api/sites/{siteId}/users/{userId}/profile-fields", r ->
                profileFields(site(s, r.pathInt("siteId")), s.user(r.pathUser())));

        s.route("PUT", "/api/sites/{siteId}/users/{userId}/profile-fields", r -> {
            JsonObject site = site(s, r.pathInt("siteId"));
            JsonObject user = s.user(r.pathUser());
            JsonObject values = obj(user, "siteProfile").deepCopy();
            for (JsonElement e : arr(r.json.getAsJsonObject(), "fields")) {
                JsonObject change = e.getAsJsonObject();
                get(arr(site, "profileFields"), "id", change.get("id").getAsInt(), "Profile field");
                values.add(change.get("id").getAsString(), change.get("value"));
            }
            for (JsonElement e : arr(site, "profileFields")) {
                JsonObject f = e.getAsJsonObject();
                JsonElement v = values.get(f.get("id").getAsString());
                if (f.get("required").getAsBoolean() && (v == null || v.isJsonNull() || v.getAsString().trim().isEmpty()))
                    throw new ApiException(ERR_INVALID, str(f, "name") + " is required.");
            }
            user.add("siteProfile", values);
            return profileFields(site, user);
        });

        s.route("POST", "/api/sites/{siteId}/users/send-feedback-email", r -> {
            site(s, r.pathInt("siteId"));
            JsonObject fb = new JsonObject();
            if (!r.p("sessionId", "").isEmpty()) fb.addProperty("userId", r.userId());
            else fb.addProperty("email", r.need("email"));
            if (r.p("text", null) == null && r.p("error", null) == null && r.files.isEmpty()) throw new ApiException(ERR_INVALID, "Please describe the problem.");
            fb.addProperty("id", s.newId());
            for (String k : new String[]{"text", "error", "platform", "osVersion", "clientVersion"})
                if (r.has(k)) fb.addProperty(k, r.p(k));
            JsonArray files = new JsonArray();
            for (Map.Entry<String, Part> f : r.files.entrySet()) files.add(s.saveFile(f.getValue()));
            fb.add("attachments", files);
            s.arr("feedback").add(fb);
            return null;
        });

        s.route("POST", "/api/sites/{siteId}/registration-requests/add", r -> {
            JsonObject site = site(s, r.pathInt("siteId"));
            String email = r.need("email").trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiException(ERR_INVALID, "Please enter a valid email address.");
            if (find(s.arr("users"), "email", email) != null) throw new ApiException(ERR_INVALID, "An account with this email already exists.");
            JsonObject req = new JsonObject();
            req.addProperty("id", s.newId());
            req.addProperty("fullName", r.need("fullName"));
            req.addProperty("email", email);
            arr(site, "registrationRequests").add(req);
            JsonObject o = new JsonObject();
            o.addProperty("message", str(obj(site, "registrationRequestConfig"), "acceptedText"));
            JsonArray list = new JsonArray();
            list.add(req);
            o.add("requests", list);
            return o;
        });

        s.route("GET", "/api/sites/{siteId}/signup-surveys/active", r -> {
            JsonObject site = site(s, r.pathInt("siteId"));
            JsonObject o = new JsonObject();
            if (site.has("signupSurvey")) o.add("survey", site.get("signupSurvey"));
            return o;
        });
    }
}
