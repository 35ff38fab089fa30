/*
 * Stub server routes (see StubServer): session and account endpoints as V3AccountService and
 * V3SystemService send them (login, logout, session, location, users add, reset and set password,
 * client check).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.StubServer.*;

class AccountRoutes {

    static void register(final StubServer s) {
        s.route("POST", "/api/session/login", r -> {
            JsonObject user;
            if (r.p("email", null) != null) {
                user = find(s.arr("users"), "email", r.p("email").trim().toLowerCase());
                if (user == null || !str(user, "password").equals(r.p("password", "")))
                    throw new ApiException(ERR_BAD_LOGIN, "The email or password you entered is incorrect.");
            } else {
                user = s.user(r.userId()); // a login that only renews a session
            }
            JsonObject session = new JsonObject();
            // Every login makes a new session id; no earlier session of the user is ended here.
            String sessionId = s.newSession(user.get("id").getAsInt());
            // The messaging token is stored only when the request carries one, so a login without
            // it keeps the token saved before.
            if (r.has("deviceMessagingToken")) user.addProperty("deviceMessagingToken", r.p("deviceMessagingToken"));
            session.addProperty("sessionId", sessionId);
            session.addProperty("email", str(user, "email"));
            session.addProperty("serverVersion", "stub-1");
            session.addProperty("websocketUrl", s.websocketUrl());
            // The reply carries userView, never the stored user object with its password and
            // tokens.
            session.add("user", userView(user));
            return session;
        });

        s.route("POST", "/api/session/logout", r -> {
            // The result is not used; the call only runs whatever userId() checks before the
            // session is ended.
            r.userId();
            s.endSession(r.p("sessionId"));
            return null;
        });

        s.route("PUT", "/api/session", r -> {
            // A missing token is stored as "", so this request without one replaces any token
            // saved before.
            s.user(r.userId()).addProperty("deviceMessagingToken", r.p("deviceMessagingToken", ""));
            return null;
        });

        s.route("POST", "/api/session/location", r -> {
            int userId = r.userId();
            JsonObject loc = new JsonObject();
            loc.addProperty("userId", userId);
            // need() is used for each field, and parseDouble or parseLong throws on text that is
            // not a number, which this handler does not catch.
            loc.addProperty("locationSessionId", r.need("locationSessionId"));
            loc.addProperty("latitude", Double.parseDouble(r.need("latitude")));
            loc.addProperty("longitude", Double.parseDouble(r.need("longitude")));
            loc.addProperty("locationTimestamp", Long.parseLong(r.need("locationTimestamp")));
            s.arr("locations").add(loc);
            // Still wanted while any of the user's books has location tracking on.
            boolean required = false;
            // Any single matching state turns it on: a user with two books, one with
            // enableLocationTracking true, gets true; a state without the flag counts as off.
            for (JsonElement e : s.arr("bookStates")) {
                JsonObject st = e.getAsJsonObject();
                if (st.get("userId").getAsInt() == userId && st.has("enableLocationTracking")
                        && st.get("enableLocationTracking").getAsBoolean()) required = true;
            }
            JsonObject out = new JsonObject();
            out.addProperty("userLocationRequired", required);
            return out;
        });

        s.route("POST", "/api/sites/{siteId}/users/add", r -> {
            JsonObject site = SiteRoutes.site(s, r.pathInt("siteId"));
            String email = r.need("email").trim().toLowerCase();
            String fullName = r.need("fullName").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiException(ERR_INVALID, "Please enter a valid email address.");
            // Checked before the duplicate-email and mode checks, so a short password is reported
            // even for an address already taken; "abc" fails, "abcd" passes.
            if (r.need("password").length() < 4) throw new ApiException(ERR_INVALID, "The password is too short.");
            if (find(s.arr("users"), "email", email) != null) throw new ApiException(ERR_INVALID, "An account with this email already exists.");
            int mode = site.get("registrationMode").getAsInt();
            // Only mode 4 takes sign-ups without a voucher; with any other mode the voucher
            // parameter must be present, and whether it names a book is checked further down.
            if (mode != 4 && !r.has("voucher")) throw new ApiException(ERR_FORBIDDEN, "This site does not allow sign-up.");
            JsonObject user = new JsonObject();
            int id = s.newId();
            // The name splits at its first space: "Ana Maria Lopez" gives first "Ana" and last
            // "Maria Lopez"; with no space the last name is "".
            int space = fullName.indexOf(' ');
            user.addProperty("id", id);
            user.addProperty("email", email);
            user.addProperty("password", r.p("password"));
            user.addProperty("firstName", space < 0 ? fullName : fullName.substring(0, space));
            user.addProperty("lastName", space < 0 ? "" : fullName.substring(space + 1));
            user.addProperty("userGroupUid", r.p("userGroupUid", ""));
            user.addProperty("surveyAnswers", r.p("surveyAnswers", ""));
            user.add("siteProfile", new JsonObject());
            // A new account gets the site's free books on the general shelf, plus the voucher's book.
            JsonArray bookIds = new JsonArray();
            for (JsonElement b : s.arr("books")) {
                JsonObject book = b.getAsJsonObject();
                // A book counts as the voucher's only when its "voucher" value equals the sent
                // code exactly.
                boolean voucher = r.has("voucher") && r.p("voucher").equals(str(book, "voucher"));
                if (voucher || (book.has("freeOnSignup") && book.get("freeOnSignup").getAsBoolean())) bookIds.add(book.get("id"));
            }
            // Throws only when the finished list is empty, that is, when a voucher was sent and no
            // book was added at all.
            if (r.has("voucher") && bookIds.size() == 0) throw new ApiException(ERR_INVALID, "The voucher code is not valid.");
            JsonObject general = new JsonObject();
            // The general shelf is the one with null id and title.
            general.add("id", null);
            general.add("title", null);
            general.add("bookIds", bookIds);
            JsonArray shelves = new JsonArray();
            shelves.add(general);
            user.add("shelves", shelves);
            // The account is only stored; no session is made, so the app must log in afterwards.
            s.arr("users").add(user);
            return null;
        });

        s.route("POST", "/api/sites/{siteId}/users/reset-password", r -> {
            SiteRoutes.site(s, r.pathInt("siteId"));
            JsonObject user = find(s.arr("users"), "email", r.need("email").trim().toLowerCase());
            if (user == null) throw new ApiException(ERR_NOT_FOUND, "There is no account with this email address.");
            // The emailed link would carry this token; tests read it with resetToken(email).
            user.addProperty("resetToken", UUID.randomUUID().toString().replace("-", ""));
            return null;
        });

        s.route("POST", "/api/sites/{siteId}/users/set-password", r -> {
            SiteRoutes.site(s, r.pathInt("siteId"));
            // The user is found by the token alone; removing it after the change makes it good for
            // one use.
            JsonObject user = find(s.arr("users"), "resetToken", r.need("resetToken"));
            if (user == null) throw new ApiException(ERR_INVALID, "This link has expired. Please ask for a new one.");
            if (r.need("password").length() < 4) throw new ApiException(ERR_INVALID, "The password is too short.");
            user.addProperty("password", r.p("password"));
            user.remove("resetToken");
            return null;
        });

        s.route("POST", "/api/system/client-check", r -> {
            // The session is checked only when a sessionId is sent, so this check also answers
            // without a login.
            if (!r.p("sessionId", "").isEmpty()) r.userId();
            JsonObject message = obj(s.data(), "systemMessage");
            // The reply is a deep copy, so nothing done to it later reaches the stored system
            // message.
            return message.deepCopy();
        });
    }

    /** The user as the app reads it (UserModel): no password or tokens. */
    static JsonObject userView(JsonObject user) {
        // Only the listed keys are copied, and only those the user has; "name" is first and last
        // name joined and trimmed, so "Ana" with an empty last name gives "Ana".
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "email", "firstName", "lastName", "profilePictureUrl"})
            if (user.has(k)) v.add(k, user.get(k));
        String name = (str(user, "firstName") + " " + str(user, "lastName")).trim();
        v.addProperty("name", name);
        v.addProperty("displayName", name);
        return v;
    }
}
