/*
 * Stub server routes (see StubServer): a book's assessments as V3BookService.getAssessments reads
 * them, and start, answer (multipart) and reset as V3SiteService sends them. The book's stored
 * assessments carry "correct" on their answers (never sent); each user's progress is kept in the
 * book's "assessmentProgress" list, its answers in question order.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

class AssessmentRoutes {

    /** AssessmentConfigModel: the stored assessment without the correct flags. */
    static JsonObject config(JsonObject a) {
        JsonObject c = a.deepCopy();
        for (JsonElement q : arr(c, "questions"))
            for (JsonElement ans : arr(q.getAsJsonObject(), "answers")) ans.getAsJsonObject().remove("correct");
        return c;
    }

    /** The user's stored progress for an assessment, made (not taken) on first use. */
    static JsonObject record(JsonObject book, int userId, int assessmentId) {
        for (JsonElement e : arr(book, "assessmentProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsInt() == userId && p.get("assessmentId").getAsInt() == assessmentId) return p;
        }
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("assessmentId", assessmentId);
        clear(p);
        arr(book, "assessmentProgress").add(p);
        return p;
    }

    static void clear(JsonObject p) {
        p.addProperty("examState", "NONE");
        p.addProperty("certificationState", "NONE");
        p.addProperty("videoMinutesViewed", 0);
        p.addProperty("score", 0);
        p.addProperty("expirationDate", 0);
        p.add("answers", new JsonArray());
        p.add("correctAnswers", new JsonArray());
        p.add("certificateUrl", null);
        p.addProperty("certificateMediaId", 0);
    }

    /** AssessmentProgressModel of a stored record. */
    static JsonObject progress(JsonObject p) {
        SurveyRoutes.transcode(arr(p, "answers"));
        JsonObject o = p.deepCopy();
        o.remove("userId");
        return o;
    }

    static JsonObject assessment(JsonObject book, int id) {
        return get(arr(book, "assessments"), "id", id, "Assessment");
    }

    /** AssessmentResponseModel: one assessment's config and the user's progress. */
    static JsonObject response(JsonObject a, JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("config", hashed(config(a), null));
        o.add("progress", hashed(progress(p), null));
        return o;
    }

    /** Scores a finished assessment: graded by hand when any answer is not multiple choice. */
    static void finish(StubServer s, JsonObject a, JsonObject p) {
        JsonArray questions = arr(a, "questions");
        JsonArray answers = arr(p, "answers");
        JsonArray correct = new JsonArray();
        boolean manual = false;
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            if (!"MULTIPLE_CHOICE".equals(str(q, "answerType"))) { manual = true; continue; }
            JsonObject chosen = find(arr(q, "answers"), "id", answers.get(i).getAsJsonObject().get("id").getAsInt());
            if (chosen != null && chosen.has("correct") && chosen.get("correct").getAsBoolean()) correct.add(q.get("id"));
        }
        p.add("correctAnswers", correct);
        if (manual) { p.addProperty("examState", "GRADING"); return; }
        int score = questions.size() == 0 ? 0 : correct.size() * 100 / questions.size();
        p.addProperty("score", score);
        boolean passed = score >= a.get("minimumPassingScore").getAsInt();
        p.addProperty("examState", passed ? "SUCCEEDED" : "FAILED");
        if (passed && a.get("hasCertificate").getAsBoolean()) {
            Part certificate = new Part();
            certificate.filename = "certificate.pdf";
            certificate.contentType = "application/pdf";
            certificate.data = ("Certificate: " + str(a, "certificationName")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            p.addProperty("certificateUrl", s.saveFile(certificate));
            p.addProperty("certificateMediaId", s.newId());
            p.addProperty("certificationState", "READY");
            int days = a.get("completedAssessmentValidDuration").getAsInt();
            if (days > 0) p.addProperty("expirationDate", System.currentTimeMillis() + days * 86400000L);
        }
    }

    static void register(final StubServer s) {
        // AssessmentListResponseModel: configs and progress as data+hash lists.
        s.route("GET", "/api/books/{bookId}/assessments", r -> {
            JsonObject user = s.user(r.userId());
            int userId = user.get("id").getAsInt();
            JsonObject book = LibraryRoutes.ownedBook(s, user, r.pathInt("bookId"));
            JsonArray configs = new JsonArray(), progressList = new JsonArray();
            for (JsonElement e : arr(book, "assessments")) {
                JsonObject a = e.getAsJsonObject();
                configs.add(hashed(config(a), null));
                progressList.add(hashed(progress(record(book, userId, a.get("id").getAsInt())), null));
            }
            JsonObject configData = new JsonObject(), progressData = new JsonObject();
            configData.add("assessments", configs);
            progressData.add("progressList", progressList);
            JsonObject o = new JsonObject();
            o.add("assessments", hashed(configData, r.p("assessmentConfigListHash")));
            o.add("progress", hashed(progressData, r.p("assessmentProgressListHash")));
            return o;
        });

        // Not taken becomes in progress; in progress or finished comes back as it is.
        s.route("POST", "/api/sites/{siteId}/users/{userId}/books/{bookId}/assessments/{assessmentId}/start", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonObject book = LibraryRoutes.ownedBook(s, user, r.pathInt("bookId"));
            JsonObject a = assessment(book, r.pathInt("assessmentId"));
            JsonObject p = record(book, user.get("id").getAsInt(), a.get("id").getAsInt());
            if ("NONE".equals(str(p, "examState"))) p.addProperty("examState", "IN_PROGRESS");
            return response(a, p);
        });

        // One answer: answerId (multiple choice), answerText (long text) or a video. Questions are
        // answered in order; answering the last one scores the assessment.
        s.route("POST", "/api/sites/{siteId}/users/{userId}/books/{bookId}/assessments/{assessmentId}/answer", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonObject book = LibraryRoutes.ownedBook(s, user, r.pathInt("bookId"));
            JsonObject a = assessment(book, r.pathInt("assessmentId"));
            JsonObject p = record(book, user.get("id").getAsInt(), a.get("id").getAsInt());
            if (!"IN_PROGRESS".equals(str(p, "examState"))) throw new ApiException(ERR_INVALID, "This assessment is not in progress.");
            JsonArray questions = arr(a, "questions");
            JsonObject q = get(questions, "id", r.need("questionId"), "Question");
            int index = 0;
            while (questions.get(index).getAsJsonObject() != q) index++;
            JsonArray answers = arr(p, "answers");
            if (index > answers.size()) throw new ApiException(ERR_INVALID, "Answer the earlier questions first.");
            JsonObject answer = new JsonObject();
            answer.addProperty("id", 0);
            if (r.has("answerId")) {
                get(arr(q, "answers"), "id", r.p("answerId"), "Answer");
                answer.addProperty("id", Integer.parseInt(r.p("answerId")));
            } else if (!r.p("answerText", "").trim().isEmpty()) {
                answer.addProperty("textAnswer", r.p("answerText"));
            } else if (r.files.containsKey("answerVideo")) {
                answer.add("attachment", SurveyRoutes.answerAttachment(s, r.files.get("answerVideo"), "VIDEO"));
            } else {
                throw new ApiException(ERR_INVALID, "An answer is required.");
            }
            if (index < answers.size()) answers.set(index, answer); else answers.add(answer);
            if (answers.size() == questions.size()) finish(s, a, p);
            return hashed(progress(p), null);
        });

        s.route("POST", "/api/sites/{siteId}/users/{userId}/books/{bookId}/assessments/{assessmentId}/reset", r -> {
            JsonObject user = s.user(r.pathUser());
            JsonObject book = LibraryRoutes.ownedBook(s, user, r.pathInt("bookId"));
            JsonObject a = assessment(book, r.pathInt("assessmentId"));
            if (!a.get("allowRetake").getAsBoolean()) throw new ApiException(ERR_FORBIDDEN, "This assessment cannot be retaken.");
            JsonObject p = record(book, user.get("id").getAsInt(), a.get("id").getAsInt());
            clear(p);
            return response(a, p);
        });
    }
}
