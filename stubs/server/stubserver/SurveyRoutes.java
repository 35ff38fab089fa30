/*
 * Stub server routes (see StubServer): a book's surveys as V3BookService reads them (list, results,
 * a question's submissions, users with progress) and answer (multipart), reset and progress as
 * V3SiteService sends them. Each user's progress is kept in the book's "surveyProgress" list, its
 * answers in question order; answering every question submits the survey. An uploaded video
 * answer is PENDING (transcoding) for TRANSCODE_MILLIS, then COMPLETE.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

/**
 * Serves survey routes from JSON kept on the book. Each route first goes through book() for
 * access, and record() finds the user's progress entry. progress() runs transcode() on the stored
 * answers before deep-copying them, so a pending video is turned COMPLETE in the stored record
 * itself, and only when progress is read after its estimated time. The answer route rebuilds the
 * answer list in question order, replacing any earlier answer to the same question, and marks the
 * survey submitted once that list is as long as the question list. Reset drops the entry, so a
 * later answer starts a fresh record.
 */
class SurveyRoutes {

    static JsonObject survey(JsonObject book, int id) {
        return get(arr(book, "surveys"), "id", id, "Survey");
    }

    /** The user's stored progress for a survey, or null when none is stored. */
    static JsonObject record(JsonObject book, int userId, int surveyId) {
        for (JsonElement e : arr(book, "surveyProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsInt() == userId && p.get("surveyId").getAsInt() == surveyId) return p;
        }
        return null;
    }

    /** How long an uploaded video answer is transcoding (PENDING) before it is COMPLETE. */
    static final long TRANSCODE_MILLIS = 8000;

    /** AttachmentModel of an uploaded answer file; a video is PENDING until it is transcoded. */
    static JsonObject answerAttachment(StubServer s, Part file, String type) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", s.newId());
        attachment.addProperty("title", file.filename);
        attachment.addProperty("url", s.saveFile(file));
        attachment.addProperty("type", type);
        attachment.addProperty("fileSize", file.data.length);
        JsonObject thumbnail = new JsonObject();
        thumbnail.add("url", attachment.get("url"));
        attachment.add("thumbnail", thumbnail);
        long now = System.currentTimeMillis();
        attachment.addProperty("transcodingState", "VIDEO".equals(type) ? "PENDING" : "COMPLETE");
        attachment.addProperty("processingStartTime", now);
        attachment.addProperty("processingEstimatedCompletionTime", "VIDEO".equals(type) ? now + TRANSCODE_MILLIS : now);
        return attachment;
    }

    /** Marks the answers' videos whose transcoding time has passed COMPLETE. */
    static void transcode(JsonArray answers) {
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            if (!a.has("attachment") || a.get("attachment").isJsonNull()) continue;
            JsonObject attachment = a.getAsJsonObject("attachment");
            if ("PENDING".equals(str(attachment, "transcodingState"))
                    && attachment.get("processingEstimatedCompletionTime").getAsLong() <= System.currentTimeMillis())
                attachment.addProperty("transcodingState", "COMPLETE");
        }
    }

    /** SurveyProgressModel: the stored answers (or none) without the user id. */
    static JsonObject progress(JsonObject p, int surveyId) {
        if (p != null) transcode(arr(p, "answers"));
        JsonObject o = new JsonObject();
        o.addProperty("surveyId", surveyId);
        o.addProperty("submitted", p != null && p.get("submitted").getAsBoolean());
        o.add("answers", p == null ? new JsonArray() : arr(p, "answers").deepCopy());
        return o;
    }

    /** UserSummaryModel of a user. */
    static JsonObject summary(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("firstName", u.get("firstName"));
        o.add("lastName", u.get("lastName"));
        o.addProperty("name", str(u, "firstName") + " " + str(u, "lastName"));
        return o;
    }

    /** The book, which the session user owns; an author-only request also needs authorship. */
    static JsonObject book(StubServer s, StubServer.Req r, boolean authorOnly) {
        JsonObject user = s.user(r.userId());
        JsonObject book = LibraryRoutes.ownedBook(s, user, r.pathInt("bookId"));
        if (authorOnly && !LibraryRoutes.isAuthor(book, r.userId())) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        return book;
    }

    /** The {userId} of the path: the session user, or any user when an author of the book asks. */
    static int pathUser(StubServer.Req r, JsonObject book) {
        int u = r.pathInt("userId");
        if (u != r.userId() && !LibraryRoutes.isAuthor(book, r.userId())) throw new ApiException(ERR_FORBIDDEN, "Not allowed.");
        return u;
    }

    static void register(final StubServer s) {
        // BookSurveysModel: the published surveys and the user's progress, as data+hash lists.
        s.route("GET", "/api/books/{bookId}/surveys", r -> {
            JsonObject book = book(s, r, false);
            JsonArray configs = new JsonArray(), progressList = new JsonArray();
            for (JsonElement e : arr(book, "surveys")) {
                JsonObject c = e.getAsJsonObject();
                if (!"PUBLISHED".equals(str(c, "state"))) continue;
                configs.add(hashed(c, null));
                JsonObject p = record(book, r.userId(), c.get("id").getAsInt());
                if (p != null) progressList.add(hashed(progress(p, c.get("id").getAsInt()), null));
            }
            JsonObject configData = new JsonObject(), progressData = new JsonObject();
            configData.add("surveys", configs);
            progressData.add("progress", progressList);
            JsonObject o = new JsonObject();
            o.add("surveys", hashed(configData, r.p("surveyConfigListHash")));
            o.add("progress", hashed(progressData, r.p("surveyProgressListHash")));
            return o;
        });

        // One answer: answerChoiceId, value, text or an answerAttachment file; none is a skip.
        s.route("POST", "/api/sites/{siteId}/users/{userId}/books/{bookId}/surveys/{surveyId}/answer", r -> {
            JsonObject book = book(s, r, false);
            int userId = s.user(r.pathUser()).get("id").getAsInt();
            JsonObject c = survey(book, r.pathInt("surveyId"));
            JsonArray questions = arr(c, "questions");
            JsonObject q = get(questions, "id", r.need("questionId"), "Question");
            JsonObject p = record(book, userId, c.get("id").getAsInt());
            if (p != null && p.get("submitted").getAsBoolean()) throw new ApiException(ERR_INVALID, "This survey is already submitted.");
            JsonObject answer = new JsonObject();
            answer.add("questionId", q.get("id"));
            if (r.has("answerChoiceId")) {
                get(arr(q, "answerChoices"), "id", r.p("answerChoiceId"), "Answer choice");
                answer.addProperty("answerChoiceId", Integer.parseInt(r.p("answerChoiceId")));
            } else if (r.has("value")) {
                answer.addProperty("numberValue", Integer.parseInt(r.p("value")));
            } else if (!r.p("text", "").trim().isEmpty()) {
                if (r.p("text").length() > 2000) throw new ApiException(ERR_INVALID, "The answer is longer than 2000 characters.");
                answer.addProperty("text", r.p("text"));
            } else if (r.files.containsKey("answerAttachment")) {
                answer.add("attachment", answerAttachment(s, r.files.get("answerAttachment"), str(q, "answerType")));
            } else if (q.get("required").getAsBoolean()) {
                throw new ApiException(ERR_INVALID, "This question needs an answer.");
            } else {
                answer.addProperty("skipped", true);
            }
            if (p == null) {
                p = new JsonObject();
                p.addProperty("userId", userId);
                p.add("surveyId", c.get("id"));
                p.addProperty("submitted", false);
                p.add("answers", new JsonArray());
                arr(book, "surveyProgress").add(p);
            }
            // Answers are kept in question order, one per question.
            JsonArray answers = new JsonArray();
            for (JsonElement qe : questions) {
                int qid = qe.getAsJsonObject().get("id").getAsInt();
                JsonObject old = qid == q.get("id").getAsInt() ? answer : find(arr(p, "answers"), "questionId", qid);
                if (old != null) answers.add(old);
            }
            p.add("answers", answers);
            p.addProperty("submitted", answers.size() == questions.size());
            JsonObject o = new JsonObject();
            o.add("progress", hashed(progress(p, c.get("id").getAsInt()), null));
            o.add("survey", hashed(c, null));
            return o;
        });

        s.route("POST", "/api/sites/{siteId}/users/{userId}/books/{bookId}/surveys/{surveyId}/reset", r -> {
            JsonObject book = book(s, r, false);
            int userId = s.user(r.pathUser()).get("id").getAsInt();
            JsonObject c = survey(book, r.pathInt("surveyId"));
            if (!c.get("allowRetake").getAsBoolean()) throw new ApiException(ERR_FORBIDDEN, "This survey cannot be retaken.");
            JsonObject p = record(book, userId, c.get("id").getAsInt());
            if (p != null) arr(book, "surveyProgress").remove(p);
            return hashed(progress(null, c.get("id").getAsInt()), null);
        });

        s.route("GET", "/api/sites/{siteId}/users/{userId}/books/{bookId}/surveys/{surveyId}/progress", r -> {
            JsonObject book = book(s, r, false);
            int userId = pathUser(r, book);
            JsonObject c = survey(book, r.pathInt("surveyId"));
            return hashed(progress(record(book, userId, c.get("id").getAsInt()), c.get("id").getAsInt()), r.p("surveyUserProgressHash"));
        });

        // SurveyResultModel: per question the answer and skip counts, the count of each choice or
        // number, and the session user's own answer. Authors always; others when results are open.
        s.route("GET", "/api/books/{bookId}/surveys/{surveyId}/results", r -> {
            JsonObject book = book(s, r, false);
            JsonObject c = survey(book, r.pathInt("surveyId"));
            if (!c.get("allowResultsToBeViewed").getAsBoolean() && !LibraryRoutes.isAuthor(book, r.userId()))
                throw new ApiException(ERR_FORBIDDEN, "The results of this survey are not shown.");
            JsonObject mine = record(book, r.userId(), c.get("id").getAsInt());
            JsonArray out = new JsonArray();
            for (JsonElement qe : arr(c, "questions")) {
                int qid = qe.getAsJsonObject().get("id").getAsInt();
                int count = 0, skipped = 0;
                JsonArray aggregates = new JsonArray();
                for (JsonElement pe : arr(book, "surveyProgress")) {
                    JsonObject a = find(arr(pe.getAsJsonObject(), "answers"), "questionId", qid);
                    if (a == null) continue;
                    if (a.has("skipped") && a.get("skipped").getAsBoolean()) { skipped++; continue; }
                    count++;
                    String key = a.has("answerChoiceId") ? "answerChoiceId" : a.has("numberValue") ? "numberValue" : null;
                    if (key == null) continue;
                    JsonObject agg = find(aggregates, key, a.get(key).getAsInt());
                    if (agg == null) {
                        agg = new JsonObject();
                        agg.add(key, a.get(key));
                        agg.addProperty("count", 0);
                        aggregates.add(agg);
                    }
                    agg.addProperty("count", agg.get("count").getAsInt() + 1);
                }
                JsonObject o = new JsonObject();
                o.addProperty("questionId", qid);
                o.addProperty("count", count);
                o.addProperty("skippedCount", skipped);
                o.add("userAnswer", mine == null ? null : find(arr(mine, "answers"), "questionId", qid));
                o.add("aggregateAnswers", aggregates);
                out.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("questions", out);
            return o;
        });

        // SurveyUserListResponseModel: users with progress whose name or email holds flexFilter.
        s.route("GET", "/api/books/{bookId}/surveys/{surveyId}/users-with-progress", r -> {
            JsonObject book = book(s, r, true);
            JsonObject c = survey(book, r.pathInt("surveyId"));
            String filter = r.p("flexFilter", "").toLowerCase();
            JsonArray users = new JsonArray();
            for (JsonElement pe : arr(book, "surveyProgress")) {
                JsonObject p = pe.getAsJsonObject();
                if (p.get("surveyId").getAsInt() != c.get("id").getAsInt()) continue;
                JsonObject u = s.user(p.get("userId").getAsInt());
                String text = (str(u, "firstName") + " " + str(u, "lastName") + " " + str(u, "email")).toLowerCase();
                if (!text.contains(filter)) continue;
                JsonObject o = new JsonObject();
                o.add("id", u.get("id"));
                o.add("firstName", u.get("firstName"));
                o.add("lastName", u.get("lastName"));
                o.addProperty("displayName", str(u, "firstName") + " " + str(u, "lastName"));
                users.add(o);
            }
            JsonArray page = new JsonArray();
            int offset = r.i("offset", 0), limit = r.i("limit", 50);
            for (int i = offset; i < users.size() && i < offset + limit; i++) page.add(users.get(i));
            JsonObject o = new JsonObject();
            o.add("users", page);
            return o;
        });

        // SurveyResultUserAnswerListModel: every answer to one question, paged; an anonymous user
        // when the survey records anonymously.
        s.route("GET", "/api/books/{bookId}/surveys/{surveyId}/questions/{questionId}/results", r -> {
            JsonObject book = book(s, r, true);
            JsonObject c = survey(book, r.pathInt("surveyId"));
            int qid = get(arr(c, "questions"), "id", r.pathInt("questionId"), "Question").get("id").getAsInt();
            JsonArray all = new JsonArray();
            for (JsonElement pe : arr(book, "surveyProgress")) {
                JsonObject p = pe.getAsJsonObject();
                if (p.get("surveyId").getAsInt() != c.get("id").getAsInt()) continue;
                JsonObject a = find(arr(p, "answers"), "questionId", qid);
                if (a == null) continue;
                JsonObject o = a.deepCopy();
                JsonObject anonymous = new JsonObject();
                anonymous.addProperty("id", 0);
                anonymous.addProperty("name", "Anonymous");
                o.add("user", c.get("recordAnonymously").getAsBoolean() ? anonymous : summary(s.user(p.get("userId").getAsInt())));
                all.add(o);
            }
            int offset = r.i("offset", 0), limit = r.i("limit", 20);
            JsonArray page = new JsonArray();
            for (int i = offset; i < all.size() && i < offset + limit; i++) page.add(all.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("hasMore", offset + limit < all.size());
            o.add("userAnswers", page);
            return o;
        });
    }
}
