/*
 * Robolectric tests that drive the survey screens as a user would: they sign in, open book 1, pick
 * its surveys tab, and tap rows, buttons and dialog actions. Before and after those steps, the
 * tests read and edit the stub server's stored survey progress directly to set up and check each
 * case. Every helper that touches that progress locks AppHost.server, so it does not run at the
 * same time as other code that locks the same object. The view helpers walk the window's view tree
 * for visible text. The navigation helpers build on each other, so each test reaches its question
 * through the real list and Next buttons. Most steps wait with host.until rather than assert at
 * once, because screens fill in only after server replies.
 */
package com.solvoto.devel.survey;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.survey.SurveyActivity;
import com.solvoto.devel.activity.survey.SurveyAnswerActivity;
import com.solvoto.devel.activity.survey.SurveyResultsActivity;
import com.solvoto.devel.activity.survey.SurveySubmissionsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends AppTest {

    /**
     * BOOK is the book opened through the loading screen; the other three are survey ids, matched
     * against each progress entry's surveyId field.
     */
    static final int BOOK = 1, FEEDBACK = 1101, POLL = 1121, EVIDENCE = 1131;

    /**
     * Gives book 1's surveyProgress array from the stub server's data. Tests add and remove
     * entries in it to arrange what the app reads next, and callers hold the server's lock around
     * that use.
     */
    static JsonArray stored() {
        JsonObject book = stubserver.StubServer.find(AppHost.server.data().getAsJsonArray("books"), "id", BOOK);
        return stubserver.StubServer.arr(book, "surveyProgress");
    }

    /** The reader's stored progress of a survey on the stub server, or null. */
    static JsonObject progress(int surveyId) {
        // The lock keeps this scan from interleaving with other code that locks the same server
        // object.
        synchronized (AppHost.server) {
            for (JsonElement e : stored()) {
                JsonObject p = e.getAsJsonObject();
                // userId 1 is the reader as these tests store it. The first match is returned, and
                // storeProgress clears older entries first, so only one is expected.
                if (p.get("userId").getAsInt() == 1 && p.get("surveyId").getAsInt() == surveyId) return p;
            }
            return null;
        }
    }

    /** Forgets the reader's progress, so the survey is not taken whatever ran before. */
    static void notTaken(int surveyId) {
        synchronized (AppHost.server) {
            // Removal goes through the iterator, so every matching entry is dropped during the
            // loop without a ConcurrentModificationException. When nothing matches, the array is
            // left unchanged.
            Iterator<JsonElement> it = stored().iterator();
            while (it.hasNext()) {
                JsonObject p = it.next().getAsJsonObject();
                if (p.get("userId").getAsInt() == 1 && p.get("surveyId").getAsInt() == surveyId) it.remove();
            }
        }
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the string. A view
     * that is not VISIBLE cuts off its whole subtree, so text on hidden layouts is never found.
     * contentEquals compares against any CharSequence, spanned text included.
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
        // Waits up to 20 seconds because screens fill in after server replies. The search is then
        // repeated to get the view itself.
        host.until(() -> withText(activity.getWindow().getDecorView(), text) != null, 20000);
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        // The matched label is often not clickable itself. The loop above climbs to the nearest
        // clickable ancestor, such as a list row, and clicks that. idle then lets the work the
        // click posted run before the caller goes on.
        view.performClick();
        AppHost.idle();
    }

    /**
     * Returns the newest dialog Robolectric recorded, cast to MaterialDialog. The tests that call
     * this expect the app's last dialog to be of that type.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the tab of that title, when the book has built its tabs. */
    static boolean pickTab(Activity activity, String title) {
        // tabs is null until the layout is built, and the loop condition then returns false so
        // host.until tries again. Titles compare ignoring case, so "SURVEY" also matches a tab
        // titled "Survey".
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_picker);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                return true;
            }
        }
        return false;
    }

    /** The texts shown by the book's surveys tab (tab 8, SurveyFragment). */
    static String surveysText(BookDetailPagingActivity book) {
        StringBuilder out = new StringBuilder();
        // Only SurveyFragments that already have a view contribute. An empty result therefore
        // means the list is not on screen yet.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof SurveyActivity.SurveyFragment && f.getView() != null) collect(f.getView(), out);
        }
        return out.toString();
    }

    /**
     * Appends the text of each visible, non-empty TextView with a newline, depth first, and skips
     * hidden subtrees. One line per label lets callers test order with indexOf or count lines that
     * equal a string exactly.
     */
    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Signs in, opens the book and picks its surveys tab, as a user does. */
    BookDetailPagingActivity surveysTab(String email, String password) {
        // Each call signs in afresh, starts the loading screen for book 1 and waits for the detail
        // screen that follows it.
        HomePagingActivity home = signIn(email, password);
        host.start(BookLoadingActivity.makeIntent(home, BOOK));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The book may build its tabs again as its parts arrive; the tab is picked until the list shows.
        host.until(() -> pickTab(book, "SURVEY") && surveysText(book).contains("Quick poll"), 30000);
        // The book is returned only once its survey list shows the poll, so callers can tap any
        // survey row straight away.
        return book;
    }

    /** The reader at the given question of the feedback survey, from the list. */
    SurveyAnswerActivity question(String text) {
        // Reaches the question the real way: open the surveys tab as the reader and tap the
        // feedback row. It then waits until the answer screen on top shows the wanted question
        // text.
        tap(surveysTab(READER, READER_PASSWORD), "Course feedback");
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains(text), 20000);
        return (SurveyAnswerActivity) host.top();
    }

    /**
     * Clicks Next and waits for a different answer screen that shows the text. The check
     * host.top() != current stops the old screen, still on top for a moment, from meeting the
     * wait.
     */
    SurveyAnswerActivity next(Activity current, String text) {
        current.findViewById(R.id.next).performClick();
        host.until(() -> host.top() != current && host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains(text), 20000);
        return (SurveyAnswerActivity) host.top();
    }

    /**
     * Replaces the reader's progress on the survey with one entry holding a single choice answer,
     * marked submitted or not. notTaken runs first so progress() finds only this entry. The lock
     * is re-entrant, so calling notTaken and then locking again is fine.
     */
    static void storeProgress(int surveyId, boolean submitted, int questionId, int choiceId) {
        notTaken(surveyId);
        synchronized (AppHost.server) {
            JsonObject answer = new JsonObject();
            answer.addProperty("questionId", questionId);
            answer.addProperty("answerChoiceId", choiceId);
            JsonObject p = new JsonObject();
            p.addProperty("userId", 1);
            p.addProperty("surveyId", surveyId);
            p.addProperty("submitted", submitted);
            p.add("answers", new JsonArray());
            p.getAsJsonArray("answers").add(answer);
            stored().add(p);
        }
    }

    @Test
    public void browseSurveysGroupsThemByStateAndResumesAtTheNextQuestion() {
        // Feedback is left in progress with one stored answer and not submitted. The poll is
        // stored as submitted.
        storeProgress(FEEDBACK, false, 1102, 1103);
        storeProgress(POLL, true, 1122, 1123);
        BookDetailPagingActivity list = surveysTab(READER, READER_PASSWORD);
        // The pager's current page must be the tab titled SURVEY, which shows that surveysTab
        // actually selected it and did not only find its text.
        assertEquals("SURVEY", ((TabLayout) list.findViewById(R.id.tab_picker)).getTabAt(((ViewPager) list.findViewById(R.id.container)).getCurrentItem()).getText().toString());
        String text = surveysText(list);
        // Order checks through indexOf: the In Progress header, then the feedback row, then the
        // Taken header, then the poll row. A missing header gives -1 and fails the first check.
        assertTrue(text, text.indexOf("In Progress") < text.indexOf("Course feedback"));
        assertTrue(text, text.indexOf("Course feedback") < text.indexOf("Taken"));
        assertTrue(text, text.indexOf("Taken") < text.indexOf("Quick poll"));
        // Tapping the partly answered survey resumes at the second question, the one after the
        // stored answer, instead of starting over.
        tap(list, "Course feedback");
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains("What should we add?"), 20000);
    }

    @Test
    public void answerEachQuestionUntilTheResults() {
        notTaken(FEEDBACK);
        // Starts from no stored progress, so the first question is shown as 1 of 3.
        SurveyAnswerActivity first = question("How useful was the guide?");
        assertTrue(AppHost.text(first).contains("Question 1 of 3"));
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        // Each answer reaches the server when Next is pressed. After the first Next, the stored
        // progress, which did not exist before, already holds one answer.
        assertEquals(1, progress(FEEDBACK).getAsJsonArray("answers").size());
        ((TextView) second.findViewById(R.id.text_answer)).setText("Videos of the harness check.");
        // The text answer is typed straight into the field; Next sends it.
        SurveyAnswerActivity third = next(second, "Which region do you work in?");
        tap(third, "South");
        third.findViewById(R.id.next).performClick();
        // Next on the last question submits the survey, and the results screen follows.
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        assertTrue(AppHost.text(results).contains("Thanks for your feedback!"));
        JsonObject p = progress(FEEDBACK);
        assertTrue(p.get("submitted").getAsBoolean());
        // Answers are stored in question order: index 1 holds the typed text and index 2 the
        // chosen region's answerChoiceId.
        assertEquals("Videos of the harness check.", p.getAsJsonArray("answers").get(1).getAsJsonObject().get("text").getAsString());
        assertEquals(1108, p.getAsJsonArray("answers").get(2).getAsJsonObject().get("answerChoiceId").getAsInt());
    }

    @Test
    public void anEmptyAnswerIsNotSentAndLongTextShowsWhatIsLeft() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        // Next with no choice picked must show the prompt dialog and send nothing. The progress
        // therefore stays absent, not just empty.
        first.findViewById(R.id.next).performClick();
        AppHost.idle();
        assertEquals("Please select an answer.", dialog().getContentView().getText().toString());
        assertNull(progress(FEEDBACK));

        tap(first, "Somewhat");
        SurveyAnswerActivity second = next(first, "What should we add?");
        TextView answer = (TextView) second.findViewById(R.id.text_answer);
        TextView left = (TextView) second.findViewById(R.id.text_characters_left);
        // With 1500 characters the remaining count stays hidden. At 1800 it shows and reads 200,
        // which fits a 2000-character limit (2000 − 1800 = 200).
        answer.setText(new String(new char[1500]).replace('\0', 'a'));
        assertEquals(View.GONE, left.getVisibility());
        answer.setText(new String(new char[1800]).replace('\0', 'a'));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("200", left.getText().toString());
    }

    @Test
    public void skipAnOptionalQuestionAfterConfirming() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        // The first question offers no skip item in the toolbar, while the second question, the
        // text one, does.
        assertFalse(((AbstractActivity) first).getToolbar().getMenu().findItem(R.id.skip).isVisible());
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        assertTrue(second.getToolbar().getMenu().findItem(R.id.skip).isVisible());
        // The menu action is fired directly and the confirm dialog's positive button pressed. The
        // skip is stored as an answer entry for question 1105 with skipped set to true.
        second.getToolbar().getMenu().performIdentifierAction(R.id.skip, 0);
        AppHost.idle();
        assertEquals("Skip Question", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        host.until(() -> host.top() != second && AppHost.text(host.top()).contains("Which region do you work in?"), 20000);
        JsonObject skipped = progress(FEEDBACK).getAsJsonArray("answers").get(1).getAsJsonObject();
        assertEquals(1105, skipped.get("questionId").getAsInt());
        assertTrue(skipped.get("skipped").getAsBoolean());
    }

    @Test
    public void myResultsShowAndHideMyAnswers() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        ((TextView) second.findViewById(R.id.text_answer)).setText("A glossary.");
        SurveyAnswerActivity third = next(second, "Which region do you work in?");
        tap(third, "North");
        third.findViewById(R.id.next).performClick();
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        // The results screen loads its content after it opens, so the test waits for View Answers
        // before asserting. The typed answer stays hidden until View Answers is tapped and is
        // hidden again by Hide Answers.
        host.until(() -> AppHost.text(results).contains("View Answers"), 20000);
        assertFalse(AppHost.text(results).contains("A glossary."));
        tap(results, "View Answers");
        assertTrue(AppHost.text(results).contains("A glossary."));
        tap(results, "Hide Answers");
        assertFalse(AppHost.text(results).contains("A glossary."));
    }

    @Test
    public void resultsNotOpenToReadersShowOnlyMyAnswersAndNoRetake() {
        notTaken(POLL);
        // The poll is opened from the list and shows one question, so Next on it submits straight
        // away.
        tap(surveysTab(READER, READER_PASSWORD), "Quick poll");
        SurveyAnswerActivity poll = host.waitFor(SurveyAnswerActivity.class);
        tap(poll, "Yes");
        assertTrue(AppHost.text(poll), AppHost.text(poll).contains("Would you recommend today's course?"));
        poll.findViewById(R.id.next).performClick();
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        host.until(() -> AppHost.text(results).contains("View Answers"), 20000);
        // This poll's results screen hides the retake layout. View Answers still shows the
        // reader's own choice.
        assertEquals(View.GONE, results.findViewById(R.id.retake_layout).getVisibility());
        tap(results, "View Answers");
        assertTrue(AppHost.text(results).contains("Yes"));
    }

    @Test
    public void retakeStartsAgainAtTheFirstQuestion() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        ((TextView) second.findViewById(R.id.text_answer)).setText("More maps.");
        SurveyAnswerActivity third = next(second, "Which region do you work in?");
        tap(third, "North");
        third.findViewById(R.id.next).performClick();
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        // Retake is triggered through its container view. It must clear the stored progress and
        // reopen the first question.
        results.findViewById(R.id.retake_container).performClick();
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains("How useful was the guide?"), 20000);
        assertNull(progress(FEEDBACK));
    }

    @Test
    public void authorFindsAUserAndSeesTheirAnswers() {
        // The author opening a survey lands on its results screen, not on the answer screen.
        tap(surveysTab(AUTHOR, AUTHOR_PASSWORD), "Course feedback");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        AutoCompleteTextView users = (AutoCompleteTextView) results.findViewById(R.id.recipients);
        // Typing part of a name makes the recipient box look users up. The test waits for exactly
        // one suggestion so that position 0 is that user. The click listener is called directly
        // because no popup row is tapped.
        users.setText("alex");
        host.until(() -> users.getAdapter().getCount() == 1, 20000);
        users.getOnItemClickListener().onItemClick(null, null, 0, 0);
        host.until(() -> AppHost.text(results).contains("More field photos."), 20000);
        // Picking the suggestion fills the box with the user's full name and loads that user's
        // answers.
        assertEquals("Alex Author", users.getText().toString());
    }

    @Test
    public void authorSeesEverySubmissionToAQuestion() {
        tap(surveysTab(AUTHOR, AUTHOR_PASSWORD), "Course feedback");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        // Tapping a question's text on the results screen opens the list of every submission to
        // it.
        tap(results, "What should we add?");
        SurveySubmissionsActivity submissions = host.waitFor(SurveySubmissionsActivity.class);
        host.until(() -> AppHost.text(submissions).contains("More field photos."), 20000);
        assertTrue(AppHost.text(submissions).contains("Alex Author"));
    }

    @Test
    public void submissionsToAnAnonymousSurveyNameNoOne() {
        // Seeds one submitted poll answer from the reader. The anonymous poll must label that
        // submission Anonymous and show the reader's name nowhere.
        storeProgress(POLL, true, 1122, 1123);
        tap(surveysTab(AUTHOR, AUTHOR_PASSWORD), "Quick poll");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        tap(results, "Would you recommend today's course?");
        SurveySubmissionsActivity submissions = host.waitFor(SurveySubmissionsActivity.class);
        host.until(() -> AppHost.text(submissions).contains("Submitted by Anonymous"), 20000);
        assertFalse(AppHost.text(submissions).contains("Riley"));
    }

    @Test
    public void anAnswerToASurveySubmittedElsewhereFailsWithTheOfferToRetry() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        // While the first question is on screen, a submitted entry with no answers is added
        // directly to the server. The answer sent on Next must then fail with the retry message,
        // keep the reader on the same screen and leave the stored answers empty.
        synchronized (AppHost.server) {
            JsonObject done = new JsonObject();
            done.addProperty("userId", 1);
            done.addProperty("surveyId", FEEDBACK);
            done.addProperty("submitted", true);
            done.add("answers", new JsonArray());
            stored().add(done);
        }
        tap(first, "Very");
        first.findViewById(R.id.next).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != null && dialog().getContentView() != null
                && "Your answer could not be sent. Please try again.".equals(dialog().getContentView().getText().toString()), 20000);
        assertTrue(host.top() == first);
        assertEquals(0, progress(FEEDBACK).getAsJsonArray("answers").size());
    }

    static byte[] served(String url) throws java.io.IOException {
        // Fetches a URL with a new OkHttp client and returns the whole body. The test compares it
        // with the bytes it offered for each attachment.
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void attachmentAnswersAreSentAndResultsWaitWhileTheVideoIsProcessed() throws Exception {
        notTaken(EVIDENCE);
        // The bytes offered as the checklist and as the video. Later each stored attachment URL is
        // fetched and compared byte for byte.
        byte[] checklist = "%PDF-1.4 checklist".getBytes("UTF-8"), video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("checklist.pdf", "application/pdf", checklist)));
        host.otherApps.put(Intent.ACTION_PICK, asked -> "video/*".equals(asked.getType()) ? new Intent().setData(AppHost.offeredFile("site.mp4", "video/mp4", video)) : null);
        tap(surveysTab(READER, READER_PASSWORD), "Site evidence");
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains("Attach your site checklist."), 20000);
        SurveyAnswerActivity first = (SurveyAnswerActivity) host.top();
        first.findViewById(R.id.fab_file).performClick();
        host.until(() -> AppHost.text(first).contains("checklist.pdf"), 10000);
        SurveyAnswerActivity second = next(first, "Send a video of the site.");
        ((FloatingActionMenu) second.findViewById(R.id.fab_video)).toggle(false);
        // The video menu is opened without animation before its select button is clicked.
        second.findViewById(R.id.fab_select_video).performClick();
        host.until(() -> AppHost.text(second).contains("site.mp4"), 10000);
        // A second selection on the same question shows the app's video error dialog. Its positive
        // button closes it before Next submits.
        second.findViewById(R.id.fab_select_video).performClick();
        AppHost.idle();
        assertEquals(second.getString(R.string.survey_answer_video_error), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        second.findViewById(R.id.next).performClick();

        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        // Just after submitting, the results screen shows its generating layout and hides View
        // Answers while the video attachment's transcodingState is PENDING.
        assertEquals(View.VISIBLE, results.findViewById(R.id.generating_results_layout).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.view_answers).getVisibility());
        JsonArray answers = progress(EVIDENCE).getAsJsonArray("answers");
        JsonObject file = answers.get(0).getAsJsonObject().getAsJsonObject("attachment");
        // file and sent are the attachment objects inside the entry that progress returned; no
        // copy is made here, so reading sent again after the wait sees the server's later state.
        JsonObject sent = answers.get(1).getAsJsonObject().getAsJsonObject("attachment");
        assertEquals("checklist.pdf", file.get("title").getAsString());
        assertTrue(java.util.Arrays.equals(checklist, served(file.get("url").getAsString())));
        assertEquals("site.mp4", sent.get("title").getAsString());
        assertTrue(java.util.Arrays.equals(video, served(sent.get("url").getAsString())));
        assertEquals("PENDING", sent.get("transcodingState").getAsString());

        // Once the server reports COMPLETE, within 30 seconds, View Answers appears and the
        // generating layout is gone.
        host.until(() -> AppHost.text(results).contains("View Answers"), 30000);
        assertEquals("COMPLETE", sent.get("transcodingState").getAsString());
        assertEquals(View.GONE, results.findViewById(R.id.generating_results_layout).getVisibility());
        tap(results, "View Answers");
        assertTrue(AppHost.text(results).contains("checklist.pdf"));
        assertTrue(AppHost.text(results).contains("site.mp4"));
    }

    @Test
    public void aSentFileAnswerIsKeptWhenTheSurveysCannotBeRefreshed() throws Exception {
        // Only the file question is answered; the point is what happens when a refresh fails just
        // after the answer is stored.
        notTaken(EVIDENCE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("checklist.pdf", "application/pdf", new byte[]{'%', 'P', 'D', 'F'})));
        tap(surveysTab(READER, READER_PASSWORD), "Site evidence");
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains("Attach your site checklist."), 20000);
        SurveyAnswerActivity first = (SurveyAnswerActivity) host.top();
        first.findViewById(R.id.fab_file).performClick();
        host.until(() -> AppHost.text(first).contains("checklist.pdf"), 10000);
        first.findViewById(R.id.next).performClick();
        // The answer lands; the book leaves the reader's library before the surveys are refreshed.
        while (progress(EVIDENCE) == null || callsInFlight()) Thread.sleep(20);
        // The loop above polls every 20 ms until the answer is stored and no call is pending.
        // Emptying the shelf therefore affects only the refresh that follows. The shelf's book
        // list is saved first so it can be put back.
        JsonObject shelf = AppHost.server.user(1).getAsJsonArray("shelves").get(0).getAsJsonObject();
        JsonElement owned = shelf.get("bookIds");
        synchronized (AppHost.server) {
            shelf.add("bookIds", new JsonArray());
        }
        // Waits until the app has finished the failing refresh and hidden its progress overlay
        // while the book is off the shelf.
        host.until(() -> !callsInFlight() && first.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE, 20000);
        synchronized (AppHost.server) {
            shelf.add("bookIds", owned);
        }
        // With the shelf restored, the file answer must still count, so Next leads on to the video
        // question.
        next(first, "Send a video of the site.");
    }

    @Test
    public void leavingTheResultsWhileTheRetakeIsOnItsWayKeepsTheAppRunning() throws Exception {
        // Starts from a submitted feedback entry, so the list opens the results screen, which
        // offers a retake.
        storeProgress(FEEDBACK, true, 1102, 1103);
        tap(surveysTab(READER, READER_PASSWORD), "Course feedback");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        host.until(() -> AppHost.text(results).contains("View Answers"), 20000);
        results.findViewById(R.id.retake_container).performClick();
        // backBeforeTheAnswersAreHandled comes from AppTest and leaves the results screen while
        // the retake is under way. Afterwards the stored progress must be gone.
        backBeforeTheAnswersAreHandled(round -> true);
        assertNull(progress(FEEDBACK));
    }

    @Test
    public void aReaderOpensTheResultsOfATakenSurveyAndSeesNoPublishState() {
        storeProgress(POLL, true, 1122, 1123);
        BookDetailPagingActivity list = surveysTab(READER, READER_PASSWORD);
        // A reader's list must not contain the published status label anywhere; the author test
        // below expects it.
        assertFalse(surveysText(list).contains(list.getString(R.string.announcement_status_published)));
        tap(list, "Quick poll");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        host.until(() -> AppHost.text(results).contains("View Answers"), 20000);
    }

    @Test
    public void authorSeesThePublishStateOfEachSurvey() {
        BookDetailPagingActivity list = surveysTab(AUTHOR, AUTHOR_PASSWORD);
        String published = list.getString(R.string.announcement_status_published);
        String text = surveysText(list);
        // Exactly three lines must equal the published label. Because collect puts each label on
        // its own line, a longer text that only contains the word does not count. The
        // anonymous-answers note must also appear.
        assertEquals(3, java.util.Arrays.stream(text.split("\n")).filter(published::equals).count());
        assertTrue(text.contains(list.getString(R.string.survey_anon_answers)));
    }

    @Test
    public void aTextAnswerStopsAt2000Characters() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        TextView answer = (TextView) second.findViewById(R.id.text_answer);
        // 2100 characters are set, but the field keeps only the first 2000, so the count shows 0
        // left. The full 2000 characters reach the server after Next.
        answer.setText(new String(new char[2100]).replace('\0', 'a'));
        assertEquals(2000, answer.getText().length());
        assertEquals("0", ((TextView) second.findViewById(R.id.text_characters_left)).getText().toString());
        next(second, "Which region do you work in?");
        assertEquals(2000, progress(FEEDBACK).getAsJsonArray("answers").get(1).getAsJsonObject().get("text").getAsString().length());
    }
}
