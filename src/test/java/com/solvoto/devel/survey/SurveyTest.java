package com.solvoto.devel.survey;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SurveyTest extends AppTest {

    static final int BOOK = 1, FEEDBACK = 1101, POLL = 1121;

    static JsonArray stored() {
        JsonObject book = stubserver.StubServer.find(AppHost.server.data().getAsJsonArray("books"), "id", BOOK);
        return stubserver.StubServer.arr(book, "surveyProgress");
    }

    /** The reader's stored progress of a survey on the stub server, or null. */
    static JsonObject progress(int surveyId) {
        synchronized (AppHost.server) {
            for (JsonElement e : stored()) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("userId").getAsInt() == 1 && p.get("surveyId").getAsInt() == surveyId) return p;
            }
            return null;
        }
    }

    /** Forgets the reader's progress, so the survey is not taken whatever ran before. */
    static void notTaken(int surveyId) {
        synchronized (AppHost.server) {
            Iterator<JsonElement> it = stored().iterator();
            while (it.hasNext()) {
                JsonObject p = it.next().getAsJsonObject();
                if (p.get("userId").getAsInt() == 1 && p.get("surveyId").getAsInt() == surveyId) it.remove();
            }
        }
    }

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
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    Activity surveysTab(String email, String password) {
        HomePagingActivity home = signIn(email, password);
        host.start(BookLoadingActivity.makeIntent(home, BOOK));
        host.waitFor(BookDetailPagingActivity.class);
        Activity book = host.start(SurveyActivity.makeIntent(home, BOOK));
        host.until(() -> AppHost.text(book).contains("Quick poll"), 20000);
        return book;
    }

    /** The reader at the given question of the feedback survey, from the list. */
    SurveyAnswerActivity question(String text) {
        tap(surveysTab(READER, READER_PASSWORD), "Course feedback");
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains(text), 20000);
        return (SurveyAnswerActivity) host.top();
    }

    SurveyAnswerActivity next(Activity current, String text) {
        current.findViewById(R.id.next).performClick();
        host.until(() -> host.top() != current && host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains(text), 20000);
        return (SurveyAnswerActivity) host.top();
    }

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
        storeProgress(FEEDBACK, false, 1102, 1103);
        storeProgress(POLL, true, 1122, 1123);
        Activity list = surveysTab(READER, READER_PASSWORD);
        String text = AppHost.text(list);
        assertTrue(text, text.indexOf("In Progress") < text.indexOf("Course feedback"));
        assertTrue(text, text.indexOf("Course feedback") < text.indexOf("Taken"));
        assertTrue(text, text.indexOf("Taken") < text.indexOf("Quick poll"));
        tap(list, "Course feedback");
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains("What should we add?"), 20000);
    }

    @Test
    public void answerEachQuestionUntilTheResults() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        assertTrue(AppHost.text(first).contains("Question 1 of 3"));
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        assertEquals(1, progress(FEEDBACK).getAsJsonArray("answers").size());
        ((TextView) second.findViewById(R.id.text_answer)).setText("Videos of the harness check.");
        SurveyAnswerActivity third = next(second, "Which region do you work in?");
        tap(third, "South");
        third.findViewById(R.id.next).performClick();
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        assertTrue(AppHost.text(results).contains("Thanks for your feedback!"));
        JsonObject p = progress(FEEDBACK);
        assertTrue(p.get("submitted").getAsBoolean());
        assertEquals("Videos of the harness check.", p.getAsJsonArray("answers").get(1).getAsJsonObject().get("text").getAsString());
        assertEquals(1108, p.getAsJsonArray("answers").get(2).getAsJsonObject().get("answerChoiceId").getAsInt());
    }

    @Test
    public void anEmptyAnswerIsNotSentAndLongTextShowsWhatIsLeft() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
        first.findViewById(R.id.next).performClick();
        AppHost.idle();
        assertEquals("Please select an answer.", dialog().getContentView().getText().toString());
        assertNull(progress(FEEDBACK));

        tap(first, "Somewhat");
        SurveyAnswerActivity second = next(first, "What should we add?");
        TextView answer = (TextView) second.findViewById(R.id.text_answer);
        TextView left = (TextView) second.findViewById(R.id.text_characters_left);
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
        assertFalse(((AbstractActivity) first).getToolbar().getMenu().findItem(R.id.skip).isVisible());
        tap(first, "Very");
        SurveyAnswerActivity second = next(first, "What should we add?");
        assertTrue(second.getToolbar().getMenu().findItem(R.id.skip).isVisible());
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
        tap(surveysTab(READER, READER_PASSWORD), "Quick poll");
        SurveyAnswerActivity poll = host.waitFor(SurveyAnswerActivity.class);
        tap(poll, "Yes");
        poll.findViewById(R.id.next).performClick();
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        host.until(() -> AppHost.text(results).contains("View Answers"), 20000);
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
        results.findViewById(R.id.retake_container).performClick();
        host.until(() -> host.top() instanceof SurveyAnswerActivity && AppHost.text(host.top()).contains("How useful was the guide?"), 20000);
        assertNull(progress(FEEDBACK));
    }

    @Test
    public void authorFindsAUserAndSeesTheirAnswers() {
        tap(surveysTab(AUTHOR, AUTHOR_PASSWORD), "Course feedback");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        AutoCompleteTextView users = (AutoCompleteTextView) results.findViewById(R.id.recipients);
        users.setText("alex");
        host.until(() -> users.getAdapter().getCount() == 1, 20000);
        users.getOnItemClickListener().onItemClick(null, null, 0, 0);
        host.until(() -> AppHost.text(results).contains("More field photos."), 20000);
        assertEquals("Alex Author", users.getText().toString());
    }

    @Test
    public void authorSeesEverySubmissionToAQuestion() {
        tap(surveysTab(AUTHOR, AUTHOR_PASSWORD), "Course feedback");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        tap(results, "What should we add?");
        SurveySubmissionsActivity submissions = host.waitFor(SurveySubmissionsActivity.class);
        host.until(() -> AppHost.text(submissions).contains("More field photos."), 20000);
        assertTrue(AppHost.text(submissions).contains("Alex Author"));
    }

    @Test
    public void submissionsToAnAnonymousSurveyNameNoOne() {
        storeProgress(POLL, true, 1122, 1123);
        tap(surveysTab(AUTHOR, AUTHOR_PASSWORD), "Quick poll");
        SurveyResultsActivity results = host.waitFor(SurveyResultsActivity.class);
        tap(results, "Would you recommend the course?");
        SurveySubmissionsActivity submissions = host.waitFor(SurveySubmissionsActivity.class);
        host.until(() -> AppHost.text(submissions).contains("Submitted by Anonymous"), 20000);
        assertFalse(AppHost.text(submissions).contains("Riley"));
    }

    @Test
    public void anAnswerToASurveySubmittedElsewhereFailsWithTheOfferToRetry() {
        notTaken(FEEDBACK);
        SurveyAnswerActivity first = question("How useful was the guide?");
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
}
