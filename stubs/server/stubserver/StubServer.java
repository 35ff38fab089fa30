/*
 * Stand-in for the platform's API server (the real one can't be had): a small working replacement
 * of its REST API and websocket on OkHttp's MockWebServer, with in-memory data seeded from
 * /stubserver/seed.json. Used by the tests and by the start command. The app reaches it by setting
 * the system property solvoto.apiEndpoint to url() (no trailing slash).
 *
 * This file is the core: routing, request parsing, sessions, errors, data+hash wrappers, stored
 * files and the websocket. Each area registers its routes from its own file (AccountRoutes,
 * SiteRoutes, LibraryRoutes, ...; a new area adds one register line to the constructor); a route
 * handler returns the JSON to send or throws ApiException. Handlers that change watched data call
 * pushToBook / pushToUser / pushToMedia to send s/ commands to subscribed websockets.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer {

    /** Error ids the app knows: 1 is an invalid session (NetworkServiceUtils). */
    public static final int ERR_INVALID_SESSION = 1;
    public static final int ERR_BAD_LOGIN = 2;
    public static final int ERR_INVALID = 3;
    public static final int ERR_NOT_FOUND = 4;
    public static final int ERR_FORBIDDEN = 5;

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A failed request: sent as {"error":{"id":..,"message":..}} with HTTP 400. */
    public static class ApiException extends RuntimeException {
        final int id;
        public ApiException(int id, String message) { super(message); this.id = id; }
    }

    public interface Handler { JsonElement handle(Req r) throws Exception; }

    /** One uploaded part of a multipart request. */
    public static class Part {
        public String filename, contentType;
        public byte[] data;
    }

    /** A parsed request: path ids, query, form or multipart fields, files and the JSON body. */
    public class Req {
        public final RecordedRequest raw;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public JsonElement json;

        Req(RecordedRequest raw) { this.raw = raw; }

        public String p(String name) { return params.get(name); }
        public String p(String name, String def) { String v = params.get(name); return v == null || v.isEmpty() ? def : v; }
        public int i(String name, int def) { String v = p(name, null); return v == null ? def : Integer.parseInt(v.trim()); }
        public boolean has(String name) { return params.containsKey(name); }
        public int pathInt(String name) { return Integer.parseInt(path.get(name)); }
        /** A required field: missing or empty is an error. */
        public String need(String name) {
            String v = p(name, null);
            if (v == null) throw new ApiException(ERR_INVALID, name + " is required.");
            return v;
        }
        /** The signed-in user of the sessionId sent; unknown or logged out is an invalid session. */
        public int userId() {
            Integer u = sessions.get(p("sessionId", ""));
            if (u == null) throw new ApiException(ERR_INVALID_SESSION, "Your session has expired. Please log in again.");
            return u;
        }
        /** userId() and the {userId} path id must be the same user. */
        public int pathUser() {
            int u = userId();
            if (path.containsKey("userId") && pathInt("userId") != u) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
            return u;
        }
    }

    private static class Route {
        String method; Pattern pattern; List<String> names = new ArrayList<>(); int literals; Handler handler;
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    /** All data: the seed, then whatever requests store. Handlers run one at a time. */
    private JsonObject db;
    /** sessionId -> userId of live sessions. */
    final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Part> storedFiles = new HashMap<>();
    private final Map<WebSocket, Subscriber> sockets = new HashMap<>();
    private int nextId = 1000;

    /** One open websocket: its user and what it subscribed to. */
    private static class Subscriber {
        String sessionId; int userId;
        Set<Integer> books = new HashSet<>(), alertBooks = new HashSet<>(), media = new HashSet<>();
        boolean alerts;
    }

    public StubServer() {
        AccountRoutes.register(this);
        SiteRoutes.register(this);
        LibraryRoutes.register(this);
        BookRoutes.register(this);
        StorageRoutes.register(this);
        AssessmentRoutes.register(this);
        SurveyRoutes.register(this);
        CommunityRoutes.register(this);
        AnnouncementRoutes.register(this);
        HomeRoutes.register(this);
        BroadcastRoutes.register(this);
        ContactRoutes.register(this);
        SupportRoutes.register(this);
        ForumRoutes.register(this);
        TagRoutes.register(this);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
    }

    public void start(int port) throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port);
        reset();
    }

    /** Puts the data back to the seed (ids given out keep counting up). */
    public synchronized void reset() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            String seed = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", url());
            db = JsonParser.parseString(seed).getAsJsonObject();
        }
        nextId = Math.max(nextId, maxId(db) + 1);
        // Files named in the seed ("files": {name: {type, base64}}) are served like uploads.
        for (Map.Entry<String, JsonElement> e : obj(db, "files").entrySet()) {
            Part part = new Part();
            part.filename = e.getKey();
            part.contentType = e.getValue().getAsJsonObject().get("type").getAsString();
            part.data = Base64.getDecoder().decode(e.getValue().getAsJsonObject().get("base64").getAsString());
            storedFiles.put("seed/" + e.getKey(), part);
        }
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:8089; the app appends /api/... */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String websocketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws";
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            for (WebSocket ws : new ArrayList<>(sockets.keySet())) ws.close(1001, "server stopped");
            sockets.clear();
        }
        server.shutdown();
    }

    /** The live data, for tests that set up a case (e.g. the site's registrationMode). */
    public synchronized JsonObject data() { return db; }

    /** The token a reset-password request gave out (what the emailed link carries), or null. */
    public synchronized String resetToken(String email) {
        JsonObject u = find(arr("users"), "email", email.toLowerCase());
        return u == null ? null : str(u, "resetToken");
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on " + s.url() + " (websocket " + s.websocketUrl() + ")");
        Thread.currentThread().join();
    }

    /* ---------- routing ---------- */

    /** Adds a route; {name} segments become path ids. The most literal match wins. */
    public void route(String method, String template, Handler handler) {
        Route r = new Route();
        r.method = method;
        StringBuilder regex = new StringBuilder();
        for (String seg : template.substring(1).split("/")) {
            regex.append('/');
            if (seg.startsWith("{")) { r.names.add(seg.substring(1, seg.length() - 1)); regex.append("([^/]*)"); }
            else { regex.append(Pattern.quote(seg)); r.literals++; }
        }
        r.pattern = Pattern.compile(regex.toString());
        r.handler = handler;
        routes.add(r);
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.equals("/ws")) return openSocket(request);
            if (path.startsWith("/files/")) return serveFile(path.substring("/files/".length()));
            Route best = null; Matcher bestMatch = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (r.method.equals(request.getMethod()) && m.matches() && (best == null || r.literals > best.literals)) {
                    best = r; bestMatch = m;
                }
            }
            if (best == null) return new MockResponse().setResponseCode(404).setBody("{}");
            Req req = parse(request);
            for (int i = 0; i < best.names.size(); i++) req.path.put(best.names.get(i), decode(bestMatch.group(i + 1)));
            JsonElement out;
            synchronized (this) { out = best.handler.handle(req); }
            return json(200, out == null ? new JsonObject() : out);
        } catch (ApiException e) {
            return json(400, error(e.id, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return json(400, error(ERR_INVALID, "Server error: " + e));
        }
    }

    public static JsonObject error(int id, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("id", id);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return o;
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    private Req parse(RecordedRequest request) throws IOException {
        Req r = new Req(request);
        okhttp3.HttpUrl u = request.getRequestUrl();
        for (String n : u.queryParameterNames()) r.params.put(n, u.queryParameter(n));
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type == null || body.length == 0) return r;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(r, type, body);
        } else if (type.startsWith("application/json")) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void parseMultipart(Req r, String type, byte[] body) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String chunk : all.split(Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                Part p = new Part();
                p.filename = file.group(1);
                Matcher ct = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
                p.contentType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                p.data = data;
                r.files.put(name.group(1), p);
            } else {
                r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /* ---------- stored files ---------- */

    /** Keeps an uploaded file and returns the URL it is served from. */
    public synchronized String saveFile(Part part) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        storedFiles.put(id + "/" + name, part);
        return url() + "/files/" + id + "/" + name;
    }

    private synchronized MockResponse serveFile(String key) {
        Part p = storedFiles.get(decode(key));
        if (p == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", p.contentType).setBody(new Buffer().write(p.data));
    }

    /* ---------- data helpers ---------- */

    public synchronized int newId() { return nextId++; }

    /** The largest "id" in the seed, so ids given out never clash with seeded ones. */
    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) max = Math.max(max, maxId(c));
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
            JsonElement v = c.getValue();
            if (c.getKey().equals("id") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) max = Math.max(max, v.getAsInt());
            else max = Math.max(max, maxId(v));
        }
        return max;
    }

    public String newSession(int userId) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, userId);
        return id;
    }

    /** Ends a session and closes its websockets. */
    public void endSession(String sessionId) {
        sessions.remove(sessionId);
        for (Map.Entry<WebSocket, Subscriber> e : new ArrayList<>(sockets.entrySet())) {
            if (sessionId.equals(e.getValue().sessionId)) { e.getKey().close(1000, "logged out"); sockets.remove(e.getKey()); }
        }
    }

    public JsonArray arr(String name) { return arr(db, name); }

    public static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    public static JsonObject obj(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonObject()) o.add(name, new JsonObject());
        return o.getAsJsonObject(name);
    }

    /** The element of the array whose key equals value, or null. */
    public static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    /** Like find, but a missing element is a not-found error. */
    public static JsonObject get(JsonArray a, String key, Object value, String what) {
        JsonObject o = find(a, key, value);
        if (o == null) throw new ApiException(ERR_NOT_FOUND, what + " not found.");
        return o;
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public static String hash(JsonElement data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The data+hash wrapper (*HashModel): data is left out when the client already has this hash. */
    public static JsonObject hashed(JsonElement data, String knownHash) {
        JsonObject o = new JsonObject();
        String h = hash(data);
        o.addProperty("hash", h);
        if (!h.equals(knownHash)) o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    public JsonObject user(int userId) { return get(arr("users"), "id", userId, "User"); }

    public JsonObject book(int bookId) { return get(arr("books"), "id", bookId, "Book"); }

    /* ---------- websocket ---------- */

    private MockResponse openSocket(RecordedRequest request) {
        final String sessionId = request.getRequestUrl().queryParameter("sessionId");
        final Integer userId;
        synchronized (this) { userId = sessions.get(sessionId == null ? "" : sessionId); }
        if (userId == null) return json(400, error(ERR_INVALID_SESSION, "Invalid session."));
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                Subscriber s = new Subscriber();
                s.sessionId = sessionId; s.userId = userId;
                synchronized (StubServer.this) { sockets.put(ws, s); }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (StubServer.this) {
                    Subscriber s = sockets.get(ws);
                    if (s == null) return;
                    JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                    String c = str(m, "command");
                    int bookId = m.has("bookId") ? m.get("bookId").getAsInt() : 0;
                    if ("c/book/subscribe".equals(c)) s.books.add(bookId);
                    else if ("c/book/unsubscribe".equals(c)) s.books.remove(bookId);
                    else if ("c/alert/subscribe".equals(c)) { s.alerts = true; if (bookId > 0) s.alertBooks.add(bookId); }
                    else if ("c/media/subscribeToEncoding".equals(c)) s.media.add(m.get("mediaId").getAsInt());
                    // c/ping keeps the socket open and needs no answer
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) { ws.close(1000, null); }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) { drop(ws); }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) { drop(ws); }
        });
    }

    private synchronized void drop(WebSocket ws) { sockets.remove(ws); }

    private static String message(String command, JsonObject payload) {
        JsonObject m = payload == null ? new JsonObject() : payload.deepCopy();
        m.addProperty("command", command);
        return GSON.toJson(m);
    }

    /** Pushes an s/ command to the sockets subscribed to a book (c/book/subscribe). */
    public synchronized void pushToBook(int bookId, String command, JsonObject payload) {
        for (Map.Entry<WebSocket, Subscriber> e : sockets.entrySet())
            if (e.getValue().books.contains(bookId)) e.getKey().send(message(command, payload));
    }

    /** Pushes an s/ command to every socket of a user that subscribed to alerts (c/alert/subscribe). */
    public synchronized void pushToUser(int userId, String command, JsonObject payload) {
        for (Map.Entry<WebSocket, Subscriber> e : sockets.entrySet())
            if (e.getValue().userId == userId && e.getValue().alerts) e.getKey().send(message(command, payload));
    }

    /** Pushes an s/ command to the sockets waiting for a media item's encoding. */
    public synchronized void pushToMedia(int mediaId, String command, JsonObject payload) {
        for (Map.Entry<WebSocket, Subscriber> e : sockets.entrySet())
            if (e.getValue().media.contains(mediaId)) e.getKey().send(message(command, payload));
    }
}
