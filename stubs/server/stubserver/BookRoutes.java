/*
 * Stub server routes (see StubServer): a book's contents, pages and media as V3BookService and
 * V3AccountService send them: the user profile config, GET /api/contents/{contentId}, page media
 * uploads, adding a page and usage events.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stubserver.StubServer.*;

class BookRoutes {

    /** The book whose content config has this content id, owned by the user. */
    static JsonObject bookOfContent(StubServer s, JsonObject user, int contentId) {
        for (JsonElement e : s.arr("books")) {
            JsonObject book = e.getAsJsonObject();
            JsonObject config = obj(obj(book, "parts"), "contentConfig");
            if (config.has("id") && config.get("id").getAsInt() == contentId)
                return LibraryRoutes.ownedBook(s, user, book.get("id").getAsInt());
        }
        throw new ApiException(ERR_NOT_FOUND, "Content not found.");
    }

    /** AttachmentTypeEnum name for an uploaded file's content type. */
    static String attachmentType(String contentType) {
        if (contentType == null) return "FILE";
        if (contentType.startsWith("image/")) return "IMAGE";
        if (contentType.startsWith("video/")) return "VIDEO";
        return "FILE";
    }

    /** The page as the contents summary lists it: no video or attachments. */
    static JsonObject summaryPage(JsonObject page) {
        JsonObject p = page.deepCopy();
        p.remove("video");
        p.remove("attachments");
        return p;
    }

    static void register(final StubServer s) {
        // BookUserProfileConfigResponseHashModel: the book's profile sections.
        s.route("GET", "/api/books/{bookId}/user-profile/config", r -> {
            JsonObject book = LibraryRoutes.ownedBook(s, s.user(r.userId()), r.pathInt("bookId"));
            return hashed(obj(obj(book, "parts"), "userProfileConfig"), r.p("configHash"));
        });

        // ContentResponseModel: the chapters (left out when "hash" is unchanged) and the config.
        s.route("GET", "/api/contents/{contentId}", r -> {
            JsonObject book = bookOfContent(s, s.user(r.userId()), r.pathInt("contentId"));
            JsonObject parts = obj(book, "parts");
            JsonObject o = new JsonObject();
            o.add("content", hashed(obj(parts, "content"), r.p("hash")));
            o.add("config", hashed(obj(parts, "contentConfig"), null));
            return o;
        });

        // Multipart "content" file with scope PAGE -> AttachmentModel, kept for pages/add.
        s.route("POST", "/api/books/{bookId}/media/add", r -> {
            int userId = r.userId();
            JsonObject book = LibraryRoutes.ownedBook(s, s.user(userId), r.pathInt("bookId"));
            if (!LibraryRoutes.isAuthor(book, userId)) throw new ApiException(ERR_FORBIDDEN, "Only authors add media.");
            Part file = r.files.get("content");
            if (file == null || file.data.length == 0) throw new ApiException(ERR_INVALID, "content is required.");
            JsonObject a = new JsonObject();
            a.addProperty("id", s.newId());
            a.addProperty("title", file.filename);
            a.addProperty("type", attachmentType(file.contentType));
            a.addProperty("url", s.saveFile(file));
            a.addProperty("fileSize", file.data.length);
            a.addProperty("transcodingState", "COMPLETE");
            a.add("captions", new JsonArray());
            a.add("variations", new JsonArray());
            arr(book, "media").add(a);
            return a;
        });

        // Adds a page to a chapter (chapterId 0 with newChapterName makes a new chapter) -> {pageId}.
        s.route("POST", "/api/contents/{contentId}/chapters/{chapterId}/pages/add", r -> {
            int userId = r.userId();
            JsonObject book = bookOfContent(s, s.user(userId), r.pathInt("contentId"));
            if (!LibraryRoutes.isAuthor(book, userId)) throw new ApiException(ERR_FORBIDDEN, "Only authors add pages.");
            String title = r.need("title").trim();
            if (title.isEmpty()) throw new ApiException(ERR_INVALID, "title is required.");
            JsonObject parts = obj(book, "parts");
            JsonArray chapters = arr(obj(parts, "content"), "chapters");
            JsonArray summaryChapters = arr(obj(parts, "contentSummary"), "chapters");
            int chapterId = r.pathInt("chapterId");
            JsonObject chapter, summaryChapter;
            if (chapterId == 0) {
                chapter = new JsonObject();
                chapter.addProperty("id", s.newId());
                chapter.addProperty("title", r.need("newChapterName"));
                chapter.addProperty("sortOrder", chapters.size() + 1);
                chapter.add("pages", new JsonArray());
                chapters.add(chapter);
                summaryChapter = chapter.deepCopy();
                summaryChapters.add(summaryChapter);
            } else {
                chapter = get(chapters, "id", chapterId, "Chapter");
                summaryChapter = find(summaryChapters, "id", chapterId);
            }
            JsonArray media = arr(book, "media");
            JsonObject page = new JsonObject();
            page.addProperty("id", s.newId());
            page.addProperty("sortOrder", arr(chapter, "pages").size() + 1);
            page.addProperty("title", title);
            page.addProperty("bodyHtml", r.p("bodyHtml", ""));
            page.addProperty("bodyHeading", r.p("bodyHeading", title));
            page.add("headings", new JsonArray());
            if (r.i("videoAttachmentId", 0) != 0)
                page.add("video", get(media, "id", r.i("videoAttachmentId", 0), "Video"));
            JsonArray attachments = new JsonArray();
            for (String id : r.p("attachmentIds", "").split(","))
                if (!id.trim().isEmpty()) attachments.add(get(media, "id", id.trim(), "Attachment"));
            page.add("attachments", attachments);
            arr(chapter, "pages").add(page);
            if (summaryChapter != null) arr(summaryChapter, "pages").add(summaryPage(page));
            JsonObject o = new JsonObject();
            o.add("pageId", page.get("id"));
            return o;
        });

        // "events": JSON list of RecordEventModel; kept per book and user.
        s.route("POST", "/api/books/{bookId}/record-event", r -> {
            int userId = r.userId();
            LibraryRoutes.ownedBook(s, s.user(userId), r.pathInt("bookId"));
            for (JsonElement e : JsonParser.parseString(r.need("events")).getAsJsonArray()) {
                JsonObject event = e.getAsJsonObject();
                event.addProperty("userId", userId);
                event.addProperty("bookId", r.pathInt("bookId"));
                s.arr("bookEvents").add(event);
            }
            return new JsonObject();
        });
    }
}
