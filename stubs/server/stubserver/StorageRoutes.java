/*
 * Stub server routes (see StubServer): a user's storage in a book, as V3BookService sends its
 * storage calls ({B}/storage/{userId}/items...).
 *
 * Stored data: book.storage[]: {id, userId, type ("FOLDER" or "FILE"), name, folderId (0 is the
 * top level), archived, attachment (FILE only)}. A FILE item's attachment carries the item's own
 * id, so the attachmentId a picker hands back names the item too. An item inside an archived
 * folder is archived with it; lists show folders first, then files, by name.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

class StorageRoutes {

    /** StorageTypeEnum ids. */
    static final int FOLDER = 1, FILE = 2;

    static int typeId(JsonObject item) {
        return "FOLDER".equals(str(item, "type")) ? FOLDER : FILE;
    }

    static int folderOf(JsonObject item) {
        return item.has("folderId") && !item.get("folderId").isJsonNull() ? item.get("folderId").getAsInt() : 0;
    }

    static boolean archivedFlag(JsonObject item) {
        return item.has("archived") && item.get("archived").getAsBoolean();
    }

    /** The book the signed-in user reads, checked against the {userId} of the path. */
    static JsonObject book(StubServer s, StubServer.Req r) {
        int userId = r.pathUser();
        return LibraryRoutes.ownedBook(s, s.user(userId), r.pathInt("bookId"));
    }

    /** One of the user's items; someone else's is as good as missing. */
    static JsonObject item(JsonObject book, int userId, int itemId) {
        JsonObject item = get(arr(book, "storage"), "id", itemId, "Item");
        if (item.get("userId").getAsInt() != userId) throw new ApiException(ERR_NOT_FOUND, "Item not found.");
        return item;
    }

    /** True when the item or a folder above it is archived. */
    static boolean inArchive(JsonObject book, JsonObject item) {
        for (JsonObject i = item; i != null; i = folderOf(i) > 0 ? find(arr(book, "storage"), "id", folderOf(i)) : null) {
            if (archivedFlag(i)) return true;
        }
        return false;
    }

    /** A folder new items or moved items may go into: 0 (the top level) or a live folder of the user. */
    static int targetFolder(JsonObject book, int userId, int folderId) {
        if (folderId <= 0) return 0;
        JsonObject folder = item(book, userId, folderId);
        if (typeId(folder) != FOLDER || inArchive(book, folder)) throw new ApiException(ERR_INVALID, "Choose a folder of your storage.");
        return folderId;
    }

    /** StorageItemModel: id, typeId, name, attachment. */
    static JsonObject model(JsonObject item) {
        JsonObject o = new JsonObject();
        o.add("id", item.get("id"));
        o.addProperty("typeId", typeId(item));
        o.add("name", item.get("name"));
        if (item.has("attachment")) o.add("attachment", item.get("attachment"));
        return o;
    }

    /** AttachmentTypeEnum name of an uploaded file. */
    static String attachmentType(String contentType) {
        if (contentType != null && contentType.startsWith("image/")) return "IMAGE";
        if (contentType != null && contentType.startsWith("video/")) return "VIDEO";
        return "FILE";
    }

    /** The ids of a form's itemIds, e.g. "12" or "12,13". */
    static List<Integer> ids(StubServer.Req r) {
        List<Integer> ids = new ArrayList<>();
        for (String id : r.need("itemIds").split(",")) if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
        return ids;
    }

    /**
     * An attachment the user may store, by id: one of the user's stored files, or an attachment
     * of the book's data outside storage (a message's, for example).
     */
    static JsonObject attachmentById(JsonObject book, int userId, int attachmentId) {
        for (JsonElement e : arr(book, "storage")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("userId").getAsInt() == userId && item.has("attachment")
                    && item.getAsJsonObject("attachment").get("id").getAsInt() == attachmentId) return item.getAsJsonObject("attachment");
        }
        for (Map.Entry<String, JsonElement> e : book.entrySet()) {
            JsonObject found = e.getKey().equals("storage") ? null : findAttachment(e.getValue(), attachmentId);
            if (found != null) return found;
        }
        throw new ApiException(ERR_NOT_FOUND, "Attachment not found.");
    }

    private static JsonObject findAttachment(JsonElement e, int attachmentId) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject f = findAttachment(c, attachmentId);
                if (f != null) return f;
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                JsonElement v = c.getValue();
                if (c.getKey().equals("attachment") && v.isJsonObject() && v.getAsJsonObject().has("id")
                        && v.getAsJsonObject().get("id").getAsInt() == attachmentId) return v.getAsJsonObject();
                JsonObject f = findAttachment(v, attachmentId);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void register(final StubServer s) {
        // StorageItemListModel: one page of a folder (or the top level), or of the archive.
        s.route("GET", "/api/books/{bookId}/storage/{userId}/items", r -> {
            JsonObject book = book(s, r);
            int userId = r.userId();
            int folderId = r.i("folderId", 0);
            boolean archive = "true".equals(r.p("includeArchived"));
            JsonObject parent = folderId > 0 ? item(book, userId, folderId) : null;
            String filter = r.p("flexFilter", "").toLowerCase();
            List<JsonObject> folders = new ArrayList<>(), files = new ArrayList<>();
            for (JsonElement e : arr(book, "storage")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("userId").getAsInt() != userId) continue;
                boolean shown;
                if (parent != null) shown = folderOf(item) == folderId && (inArchive(book, parent) || !archivedFlag(item));
                else if (archive) shown = archivedFlag(item) && (folderOf(item) == 0 || !inArchive(book, find(arr(book, "storage"), "id", folderOf(item))));
                else shown = folderOf(item) == 0 && !archivedFlag(item);
                if (!shown || !str(item, "name").toLowerCase().contains(filter)) continue;
                (typeId(item) == FOLDER ? folders : files).add(item);
            }
            if ("true".equals(r.p("removeFolders"))) folders.clear();
            if ("true".equals(r.p("removeFiles"))) files.clear();
            folders.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
            files.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
            folders.addAll(files);
            int offset = Math.max(0, r.i("offset", 0)), limit = r.i("limit", 50);
            JsonArray page = new JsonArray();
            for (int i = offset; i < folders.size() && i < offset + limit; i++) page.add(model(folders.get(i)));
            JsonObject o = new JsonObject();
            o.addProperty("hasMore", offset + limit < folders.size());
            if (parent != null) o.add("parentFolder", model(parent));
            o.add("items", page);
            return o;
        });

        // AddStorageItemResponseModel: a new folder, an uploaded file, or a stored copy of an attachment.
        s.route("POST", "/api/books/{bookId}/storage/{userId}/items/add", r -> {
            JsonObject book = book(s, r);
            int userId = r.userId();
            int typeId = Integer.parseInt(r.need("typeId"));
            JsonObject item = new JsonObject();
            int id = s.newId();
            item.addProperty("id", id);
            item.addProperty("userId", userId);
            item.addProperty("folderId", targetFolder(book, userId, r.i("folderId", 0)));
            item.addProperty("archived", false);
            if (typeId == FOLDER) {
                item.addProperty("type", "FOLDER");
                item.addProperty("name", r.need("name").trim());
            } else if (typeId == FILE) {
                JsonObject attachment;
                Part file = r.files.get("attachment");
                if (file != null) {
                    attachment = new JsonObject();
                    attachment.addProperty("type", attachmentType(file.contentType));
                    attachment.addProperty("title", file.filename);
                    attachment.addProperty("url", s.saveFile(file));
                    attachment.addProperty("fileSize", file.data.length);
                    Part thumb = r.files.get("attachmentThumbnail");
                    JsonObject t = new JsonObject();
                    t.addProperty("url", thumb != null ? s.saveFile(thumb) : str(attachment, "url"));
                    attachment.add("thumbnail", t);
                } else if (r.has("attachmentId")) {
                    attachment = attachmentById(book, userId, r.i("attachmentId", 0)).deepCopy();
                } else {
                    throw new ApiException(ERR_INVALID, "attachment is required.");
                }
                attachment.addProperty("id", id);
                if (!attachment.has("thumbnail") || attachment.get("thumbnail").isJsonNull()) {
                    JsonObject t = new JsonObject();
                    t.add("url", attachment.get("url"));
                    attachment.add("thumbnail", t);
                }
                item.addProperty("type", "FILE");
                item.addProperty("name", r.p("name", str(attachment, "title")));
                item.add("attachment", attachment);
            } else {
                throw new ApiException(ERR_INVALID, "Unknown item type.");
            }
            arr(book, "storage").add(item);
            JsonObject o = new JsonObject();
            o.add("item", model(item));
            return o;
        });

        // StorageItemModel: renamed, or moved (moveItem) into folderId (none: the top level).
        s.route("PUT", "/api/books/{bookId}/storage/{userId}/items/{itemId}", r -> {
            JsonObject book = book(s, r);
            int userId = r.userId();
            JsonObject item = item(book, userId, r.pathInt("itemId"));
            if (r.has("name")) {
                String name = r.p("name", "").trim();
                if (name.isEmpty()) throw new ApiException(ERR_INVALID, "name is required.");
                item.addProperty("name", name);
            }
            if ("true".equals(r.p("moveItem"))) {
                int folderId = targetFolder(book, userId, r.i("folderId", 0));
                for (JsonObject f = folderId > 0 ? item(book, userId, folderId) : null; f != null; f = folderOf(f) > 0 ? item(book, userId, folderOf(f)) : null) {
                    if (f.get("id").getAsInt() == item.get("id").getAsInt()) throw new ApiException(ERR_INVALID, "A folder can't be moved into itself.");
                }
                item.addProperty("folderId", folderId);
            }
            return model(item);
        });

        s.route("POST", "/api/books/{bookId}/storage/{userId}/items/archive", r -> {
            JsonObject book = book(s, r);
            for (int id : ids(r)) item(book, r.userId(), id).addProperty("archived", true);
            return new JsonObject();
        });

        // An item back from the archive; one whose folder stays archived goes to the top level.
        s.route("POST", "/api/books/{bookId}/storage/{userId}/items/unarchive", r -> {
            JsonObject book = book(s, r);
            for (int id : ids(r)) {
                JsonObject item = item(book, r.userId(), id);
                item.addProperty("archived", false);
                if (inArchive(book, item)) item.addProperty("folderId", 0);
            }
            return new JsonObject();
        });

        // Removes items for good, with everything inside a removed folder.
        s.route("POST", "/api/books/{bookId}/storage/{userId}/items/remove", r -> {
            JsonObject book = book(s, r);
            List<Integer> gone = new ArrayList<>();
            for (int id : ids(r)) { item(book, r.userId(), id); gone.add(id); }
            JsonArray storage = arr(book, "storage");
            for (boolean more = true; more; ) {
                more = false;
                for (int i = storage.size() - 1; i >= 0; i--) {
                    JsonObject item = storage.get(i).getAsJsonObject();
                    int id = item.get("id").getAsInt();
                    if (gone.contains(id) || gone.contains(folderOf(item))) {
                        storage.remove(i);
                        if (!gone.contains(id)) { gone.add(id); more = true; }
                    }
                }
            }
            return new JsonObject();
        });
    }
}
