/*
 * Walks a reader through the assessments of one book against the stub server. The tests cover
 * listing with states, starting and resuming, answering and moving between questions, then
 * scoring, review, retake, certificate download, text and video answers, and server refusals. Each
 * test first calls notTaken so the shared server data holds no progress from earlier tests.
 * Screens are driven through tap, which waits for a text and clicks the nearest clickable view at
 * or above it. The stored progress is read back with progress to check that each screen step also
 * changed examState or answers on the server, and takeSafetyCheck chains the list, detail,
 * navigator and completion screens for the scoring tests.
 */
package com.solvoto.devel.assessment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.assessment.AssessmentCompleteActivity;
import com.solvoto.devel.activity.assessment.AssessmentDetailActivity;
import com.solvoto.devel.activity.assessment.AssessmentQuestionNavigatorActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.service.AssessmentDatabaseService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssessmentTest extends AppTest {

    /**
     * Ids that the server's book and assessment records are looked up by. SAFETY is the
     * two-question check most tests take, REPORT takes a long text answer, and HARNESS a video.
     */
    static final int BOOK = 1, SAFETY = 1001, REPORT = 1011, HARNESS = 1021;

    /** The reader's stored progress of an assessment on the stub server, or null. */
    static JsonObject progress(int userId, int assessmentId) {
        // Locking the server object keeps its JSON from changing while the book's
        // assessmentProgress array is scanned. The first entry matching both user and assessment
        // wins, and null is returned when none matches.
        synchronized (AppHost.server) {
            JsonObject book = stubserver.StubServer.find(AppHost.server.data().getAsJsonArray("books"), "id", BOOK);
            for (JsonElement e : stubserver.StubServer.arr(book, "assessmentProgress")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("userId").getAsInt() == userId && p.get("assessmentId").getAsInt() == assessmentId) return p;
            }
            return null;
        }
    }

    /** Forgets the reader's progress, so the assessment is not taken whatever ran before. */
    static void notTaken(int assessmentId) {
        // Only user 1's entries are dropped, the same user whose progress the tests read with
        // progress(1, ...). Removing through the iterator lets entries go while the array is being
        // walked.
        synchronized (AppHost.server) {
            JsonObject book = stubserver.StubServer.find(AppHost.server.data().getAsJsonArray("books"), "id", BOOK);
            Iterator<JsonElement> it = stubserver.StubServer.arr(book, "assessmentProgress").iterator();
            while (it.hasNext()) {
                JsonObject p = it.next().getAsJsonObject();
                if (p.get("userId").getAsInt() == 1 && p.get("assessmentId").getAsInt() == assessmentId) it.remove();
            }
        }
    }

    /**
     * Depth-first search for a visible TextView whose text equals the given string. A view that is
     * not VISIBLE is skipped along with all its children. Children are tried in order, so the
     * first match in layout order is returned, or null if there is none.
     */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the clickable view that holds the text, as a finger on it would. */
    void tap(Activity activity, String text) {
        host.until(() -> withText(activity.getWindow().getDecorView(), text) != null, 20000);
        // The matching label is often a plain TextView inside a clickable row, so the loop climbs
        // through parents until it reaches one that takes clicks.
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    /** The reader on the assessments tab of the book. */
    Activity assessmentsTab() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        Activity book = host.start(BookDetailPagingActivity.makeIntent(home, BOOK, 4));
        // Returning only once "Field report" is on screen lets callers tap list entries straight
        // away.
        host.until(() -> AppHost.text(book).contains("Field report"), 20000);
        return book;
    }

    /** Starts the safety check from the list and answers its two questions. */
    AssessmentCompleteActivity takeSafetyCheck(String first, String second) {
        tap(assessmentsTab(), "Safety check");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        tap(navigator, first);
        navigator.findViewById(R.id.next).performClick();
        // Next loads the second question asynchronously, so its text is awaited before the second
        // answer is tapped.
        host.until(() -> AppHost.text(navigator).contains("When do you check your harness?"), 20000);
        tap(navigator, second);
        navigator.findViewById(R.id.next).performClick();
        return host.waitFor(AssessmentCompleteActivity.class);
    }

    /**
     * With both assessments reset, the list must show Safety check in the Not Taken state.
     */
    @Test
    public void browseAssessmentsShowsEachWithItsState() {
        notTaken(SAFETY);
        notTaken(REPORT);
        Activity book = assessmentsTab();
        String text = AppHost.text(book);
        assertTrue(text.contains("Safety check"));
        assertTrue(text.contains("Not Taken"));
    }

    /**
     * Start must create IN_PROGRESS progress on the server at once. After one answer, the first
     * back press returns to the previous question and the second leaves the navigator. The list
     * then shows In Progress, and Resume must open question 2, the first unanswered one.
     */
    @Test
    public void startOpensTheFirstQuestionAndResumeTheNextUnanswered() {
        notTaken(SAFETY);
        tap(assessmentsTab(), "Safety check");
        AssessmentDetailActivity detail = host.waitFor(AssessmentDetailActivity.class);
        String text = AppHost.text(detail);
        // Either capitalisation of the question count is accepted.
        assertTrue(text, text.contains("2 questions") || text.contains("2 Questions"));
        assertTrue(text.contains("Minimum passing score: 50%"));
        tap(detail, "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        assertTrue(AppHost.text(navigator).contains("Which gear is required?"));
        assertEquals("IN_PROGRESS", progress(1, SAFETY).get("examState").getAsString());

        tap(navigator, "Helmet");
        navigator.findViewById(R.id.next).performClick();
        host.until(() -> AppHost.text(navigator).contains("1 of 2 answered"), 20000);
        navigator.onBackPressed();
        host.until(() -> AppHost.text(navigator).contains("Which gear is required?"), 20000);
        navigator.onBackPressed();
        Activity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> AppHost.text(book).contains("In Progress"), 20000);
        tap(book, "Safety check");
        AssessmentDetailActivity again = host.waitFor(AssessmentDetailActivity.class);
        assertTrue(AppHost.text(again).contains("In Progress"));
        tap(again, "Resume");
        AssessmentQuestionNavigatorActivity resumed = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        assertTrue(AppHost.text(resumed).contains("When do you check your harness?"));
    }

    /**
     * Next with no choice shows "Please select an answer." and sends nothing, so the stored
     * answers stay empty.
     */
    @Test
    public void answerWithNothingChosenAsksForAnAnswer() {
        notTaken(SAFETY);
        tap(assessmentsTab(), "Safety check");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        navigator.findViewById(R.id.next).performClick();
        AppHost.idle();
        assertEquals("Please select an answer.", dialogText());
        assertEquals(0, progress(1, SAFETY).getAsJsonArray("answers").size());
    }

    /**
     * Breadcrumb labels move between questions: the ▼ label of question 2 jumps forward and
     * "Question 1 > " goes back. None of this navigation may add an answer, so exactly one answer
     * stays stored.
     */
    @Test
    public void previousAndTheBreadcrumbsGoBackToAnAnsweredQuestion() {
        notTaken(SAFETY);
        tap(assessmentsTab(), "Safety check");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        tap(navigator, "Helmet");
        navigator.findViewById(R.id.next).performClick();
        host.until(() -> AppHost.text(navigator).contains("When do you check your harness?"), 20000);
        navigator.findViewById(R.id.previous).performClick();
        host.until(() -> AppHost.text(navigator).contains("Which gear is required?"), 20000);
        tap(navigator, "Question 2 \u25bc");
        host.until(() -> AppHost.text(navigator).contains("When do you check your harness?"), 20000);
        tap(navigator, "Question 1 > ");
        host.until(() -> AppHost.text(navigator).contains("Which gear is required?"), 20000);
        assertEquals(1, progress(1, SAFETY).getAsJsonArray("answers").size());
    }

    @Test
    public void theHighlightedBreadcrumbOffersTheAnsweredQuestionsWhenEveryQuestionHasAStoredAnswer() {
        notTaken(SAFETY);
        // Progress is written directly with an entry for each of the two questions, one with id 0
        // and one with a choice id. The navigator therefore resumes with every question answered,
        // and the highlighted first breadcrumb must offer question 2 in its popup.
        synchronized (AppHost.server) {
            JsonObject p = new JsonObject(), open = new JsonObject(), chosen = new JsonObject();
            open.addProperty("id", 0);
            chosen.addProperty("id", 1006);
            p.addProperty("userId", 1);
            p.addProperty("assessmentId", SAFETY);
            p.addProperty("examState", "IN_PROGRESS");
            p.add("answers", new JsonArray());
            p.getAsJsonArray("answers").add(open);
            p.getAsJsonArray("answers").add(chosen);
            JsonObject book = stubserver.StubServer.find(AppHost.server.data().getAsJsonArray("books"), "id", BOOK);
            stubserver.StubServer.arr(book, "assessmentProgress").add(p);
        }
        tap(assessmentsTab(), "Safety check");
        tap(host.waitFor(AssessmentDetailActivity.class), "Resume");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        tap(navigator, "Question 1 \u25bc > ");
        tapPopupItem("Question 2");
        host.until(() -> AppHost.text(navigator).contains("When do you check your harness?"), 20000);
    }

    /**
     * Helmet and "Before every climb" score 2 of 2, which must show 100%, Passed and a certificate
     * expiry, and leave SUCCEEDED on the server.
     */
    @Test
    public void answeringEveryQuestionScoresTheAssessment() {
        notTaken(SAFETY);
        AssessmentCompleteActivity complete = takeSafetyCheck("Helmet", "Before every climb");
        String text = AppHost.text(complete);
        assertTrue(text, text.contains("100%"));
        assertTrue(text.contains("2 of 2 correct"));
        assertTrue(text.contains("Passed"));
        assertTrue(text.contains("Certificate expires"));
        assertEquals("SUCCEEDED", progress(1, SAFETY).get("examState").getAsString());
    }

    /**
     * A score of 0 of 2 must fail, and the certificate button must be GONE rather than merely
     * disabled.
     */
    @Test
    public void wrongAnswersFailAndNoCertificateIsOffered() {
        notTaken(SAFETY);
        AssessmentCompleteActivity complete = takeSafetyCheck("Sandals", "Once a year");
        String text = AppHost.text(complete);
        assertTrue(text, text.contains("Not Passed"));
        assertTrue(text.contains("0 of 2 correct"));
        assertEquals(View.GONE, complete.findViewById(R.id.download_certificate).getVisibility());
    }

    /**
     * The text is set on the field directly rather than typed. After Next, the result must show
     * Awaiting Grading with that text, the server state must be GRADING, and retake must be
     * hidden.
     */
    @Test
    public void aLongTextAnswerAwaitsGradingAndCannotBeRetaken() {
        notTaken(REPORT);
        tap(assessmentsTab(), "Field report");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        ((TextView) navigator.findViewById(R.id.answer_text)).setText("Checked the scaffolding on level 3.");
        navigator.findViewById(R.id.next).performClick();
        AssessmentCompleteActivity complete = host.waitFor(AssessmentCompleteActivity.class);
        String text = AppHost.text(complete);
        assertTrue(text, text.contains("Awaiting Grading"));
        assertTrue(text.contains("Checked the scaffolding on level 3."));
        assertEquals(View.GONE, complete.findViewById(R.id.retake).getVisibility());
        assertEquals("GRADING", progress(1, REPORT).get("examState").getAsString());
    }

    /**
     * One right and one wrong answer give 1 of 2 = 50%, which meets the 50% minimum shown on the
     * detail screen. The list therefore shows Passed, and tapping the entry opens the review
     * instead of the detail screen.
     */
    @Test
    public void reviewShowsTheScoreAndEachAnswerFromTheList() {
        notTaken(SAFETY);
        takeSafetyCheck("Helmet", "Once a year").onBackPressed();
        Activity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> AppHost.text(book).contains("Passed"), 20000);
        tap(book, "Safety check");
        AssessmentCompleteActivity complete = host.waitFor(AssessmentCompleteActivity.class);
        String text = AppHost.text(complete);
        assertTrue(text, text.contains("50%"));
        assertTrue(text.contains("1 of 2 correct"));
        assertTrue(text.contains("Question 2"));
        assertTrue(text.contains("Once a year"));
    }

    @Test
    public void reviewShowsAQuestionAddedAfterTheAssessmentWasTaken() {
        notTaken(SAFETY);
        AssessmentCompleteActivity taken = takeSafetyCheck("Helmet", "Before every climb");
        // A third question is added to the server's copy of the assessment after it was taken. The
        // wait for the app's stored config to reach 3 questions makes sure the review reads the
        // refreshed config. The finally block removes the question again because later tests share
        // the server data.
        JsonObject added = new JsonObject(), choice = new JsonObject();
        JsonArray questions;
        synchronized (AppHost.server) {
            JsonObject book = stubserver.StubServer.find(AppHost.server.data().getAsJsonArray("books"), "id", BOOK);
            questions = stubserver.StubServer.find(stubserver.StubServer.arr(book, "assessments"), "id", SAFETY).getAsJsonArray("questions");
            choice.addProperty("id", AppHost.server.newId());
            choice.addProperty("text", "The foreman");
            added.addProperty("id", AppHost.server.newId());
            added.addProperty("text", "Who signs the permit?");
            added.addProperty("answerType", "MULTIPLE_CHOICE");
            added.add("answers", new JsonArray());
            added.getAsJsonArray("answers").add(choice);
            questions.add(added);
        }
        try {
            Activity book = host.start(BookDetailPagingActivity.makeIntent(taken, BOOK, 4));
            host.until(() -> AssessmentDatabaseService.getAssessmentConfig(book, BOOK, SAFETY).getQuestions().size() == 3, 20000);
            tap(book, "Safety check");
            AssessmentCompleteActivity complete = host.waitFor(AssessmentCompleteActivity.class);
            host.until(() -> AppHost.text(complete).contains("Who signs the permit?"), 20000);
            assertTrue(AppHost.text(complete).contains("The foreman"));
        } finally {
            synchronized (AppHost.server) {
                questions.remove(added);
            }
        }
    }

    /**
     * Retake must reset the server progress to IN_PROGRESS with no answers, and reopen question 1
     * showing 0 of 2 answered.
     */
    @Test
    public void retakeResetsAndStartsAgainAtTheFirstQuestion() {
        notTaken(SAFETY);
        AssessmentCompleteActivity complete = takeSafetyCheck("Sandals", "Once a year");
        complete.findViewById(R.id.retake).performClick();
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        assertTrue(AppHost.text(navigator).contains("Which gear is required?"));
        assertTrue(AppHost.text(navigator).contains("0 of 2 answered"));
        assertEquals("IN_PROGRESS", progress(1, SAFETY).get("examState").getAsString());
        assertEquals(0, progress(1, SAFETY).getAsJsonArray("answers").size());
    }

    @Test
    public void downloadCertificateFetchesTheCertificateOfAPass() {
        notTaken(SAFETY);
        AssessmentCompleteActivity complete = takeSafetyCheck("Helmet", "Before every climb");
        // The write permission is granted before the click, so the test covers the path where it
        // is already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        complete.findViewById(R.id.download_certificate).performClick();
        DownloadManager downloads = (DownloadManager) complete.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued. Its id is not known, so ids 0 to 9 are tried until
        // one yields a request, and that request's URI must equal the certificateUrl in the stored
        // progress.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 10; id++) request = shadowOf(downloads).getRequest(id);
        assertEquals(progress(1, SAFETY).get("certificateUrl").getAsString(), shadowOf(request).getUri().toString());
    }

    @Test
    public void anAnswerTheServerRefusesShowsItsError() {
        notTaken(SAFETY);
        tap(assessmentsTab(), "Safety check");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        // Calling notTaken again after Start removes the progress the server just created, so the
        // next answer is refused. The server's "not in progress" message must appear in a dialog,
        // and the navigator must stay on question 1.
        notTaken(SAFETY);
        tap(navigator, "Helmet");
        navigator.findViewById(R.id.next).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("not in progress"), 20000);
        assertTrue(AppHost.text(navigator).contains("Which gear is required?"));
    }

    /**
     * Reads the message of the newest dialog, which has to be a MaterialDialog; callers make sure
     * a dialog has already been shown.
     */
    static String dialogText() {
        return ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void aVideoAnswerIsPickedSentAndShownWhileItIsProcessed() throws Exception {
        notTaken(HARNESS);
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The ACTION_PICK handler in host.otherApps returns the offered harness.mp4 only when a
        // video type is asked for, and null otherwise.
        host.otherApps.put(Intent.ACTION_PICK, asked -> "video/*".equals(asked.getType()) ? new Intent().setData(AppHost.offeredFile("harness.mp4", "video/mp4", video)) : null);
        tap(assessmentsTab(), "Harness demo");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        navigator.findViewById(R.id.answer_with_media).performClick();
        AppHost.idle();
        // The media choice dialog's row is found by its label. Unlike tap, the search climbs to
        // the first view that has a click listener.
        View choices = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View attach = withText(choices, "Attach Video");
        while (!attach.hasOnClickListeners()) attach = (View) attach.getParent();
        attach.performClick();
        // The media button going GONE is taken as the sign that the attachment was accepted before
        // Next is pressed.
        host.until(() -> navigator.findViewById(R.id.answer_with_media).getVisibility() == View.GONE, 10000);
        navigator.findViewById(R.id.next).performClick();

        AssessmentCompleteActivity complete = host.waitFor(AssessmentCompleteActivity.class);
        assertTrue(AppHost.text(complete).contains("Awaiting Grading"));
        // The stored attachment must keep the file name and point to a URL that serves the same
        // bytes back. Its transcoding state must be PENDING, which the result screen shows through
        // its transcoding layout.
        JsonObject sent = progress(1, HARNESS).getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonObject("attachment");
        assertEquals("harness.mp4", sent.get("title").getAsString());
        assertTrue(java.util.Arrays.equals(video, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(sent.get("url").getAsString()).build()).execute().body().bytes()));
        assertEquals("PENDING", sent.get("transcodingState").getAsString());
        assertEquals(View.VISIBLE, complete.findViewById(R.id.video_transcoding_layout).getVisibility());
    }

    /**
     * Going back and choosing Sandals instead of Helmet must overwrite the first stored answer.
     * The wait checks that its id changes to 1004, and the count must stay at 1, so nothing was
     * appended.
     */
    @Test
    public void aChangedChoiceToAnAnsweredQuestionReplacesTheStoredAnswer() {
        notTaken(SAFETY);
        tap(assessmentsTab(), "Safety check");
        tap(host.waitFor(AssessmentDetailActivity.class), "Start");
        AssessmentQuestionNavigatorActivity navigator = host.waitFor(AssessmentQuestionNavigatorActivity.class);
        tap(navigator, "Helmet");
        navigator.findViewById(R.id.next).performClick();
        host.until(() -> AppHost.text(navigator).contains("When do you check your harness?"), 20000);
        navigator.findViewById(R.id.previous).performClick();
        host.until(() -> AppHost.text(navigator).contains("Which gear is required?"), 20000);
        tap(navigator, "Sandals");
        navigator.findViewById(R.id.next).performClick();
        host.until(() -> AppHost.text(navigator).contains("When do you check your harness?"), 20000);
        host.until(() -> progress(1, SAFETY).getAsJsonArray("answers").get(0).getAsJsonObject().get("id").getAsInt() == 1004, 10000);
        assertEquals(1, progress(1, SAFETY).getAsJsonArray("answers").size());
    }
}
