/*
 * Covers building audience criteria for a segment, starting from audience option 4 of the
 * composer, which opens the criteria list. Each criterion is made in
 * SegmentCriteriaBuilderActivity by picking a category, then a criterion template, then an
 * operator and a value. Each layout appears only after the previous pick, and next returns to the
 * list with a one-line summary such as "Profile - contains ile". Submitting the list opens a
 * dialog for query and segment names; the negative button skips the names. SegmentDetailsActivity
 * then lists the matching users, and the stored userQueries record holds the criteria as JSON.
 * Validation errors come either as a dialog or as an error on an EditText, and each test checks
 * which one.
 */
package com.solvoto.devel.announcement;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.NewAnnouncementActivity;
import com.solvoto.devel.activity.announcement.SegmentCriteriaBuilderActivity;
import com.solvoto.devel.activity.announcement.SegmentCriteriaListActivity;
import com.solvoto.devel.activity.announcement.SegmentDetailsActivity;
import com.solvoto.devel.activity.announcement.SegmentQueriesActivity;
import com.solvoto.devel.layout.SegmentCriteriaBuilderCategoryLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderComboLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderNumberLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderOperatorLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderTemplateLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderTextLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CriteriaTest extends AnnouncementAppTest {

    /** Picks the spinner row that shows the given text. */
    void select(View layout, int id, String text) {
        // Each row view is built from the adapter and searched with withText; the first row that
        // contains the text is selected, and if none does an AssertionError names the missing
        // text.
        Spinner spinner = (Spinner) layout.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (withText(row, text) != null) {
                spinner.setSelection(i);
                // The spinner reports the pick on its next layout pass.
                long until = System.currentTimeMillis() + 200;
                // Polls until 200 ms have passed so the layout pass can deliver the selection;
                // 5000 is only host.until's upper limit.
                host.until(() -> System.currentTimeMillis() > until, 5000);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the spinner");
    }

    SegmentCriteriaListActivity openCriteriaList() {
        NewAnnouncementActivity composer = openComposer();
        // Audience option 4 leads to the criteria list screen.
        pickAudience(composer, 4);
        return host.waitFor(SegmentCriteriaListActivity.class);
    }

    @Test
    public void authorBuildsACriterionIntoAQueryAndSegment() {
        SegmentCriteriaListActivity list = openCriteriaList();
        list.findViewById(R.id.next).performClick();
        // Submitting an empty criteria list is refused with an error dialog.
        assertEquals(list.getString(R.string.queries_criteria_list_submit_error), dialogText());
        ok();

        list.findViewById(R.id.add_criteria_layout).performClick();
        SegmentCriteriaBuilderActivity builder = host.waitFor(SegmentCriteriaBuilderActivity.class);
        View root = builder.getWindow().getDecorView();
        // The builder fills its layouts asynchronously, so each step waits for the next layout
        // class to appear before using it.
        host.until(() -> find(root, SegmentCriteriaBuilderCategoryLayout.class) != null, 10000);
        builder.findViewById(R.id.next).performClick();
        assertEquals(builder.getString(R.string.queries_criteria_select_criteria_error), dialogText());
        ok();
        select(find(root, SegmentCriteriaBuilderCategoryLayout.class), R.id.spinner, "Profile");
        host.until(() -> find(root, SegmentCriteriaBuilderTemplateLayout.class) != null, 10000);
        select(find(root, SegmentCriteriaBuilderTemplateLayout.class), R.id.criteria_spinner, "First name");
        host.until(() -> find(root, SegmentCriteriaBuilderOperatorLayout.class) != null, 10000);
        builder.findViewById(R.id.next).performClick();
        assertEquals(builder.getString(R.string.queries_criteria_select_operator_error), dialogText());
        ok();
        select(find(root, SegmentCriteriaBuilderOperatorLayout.class), R.id.spinner, "contains");
        EditText text = (EditText) find(root, SegmentCriteriaBuilderTextLayout.class).findViewById(R.id.text);
        builder.findViewById(R.id.next).performClick();
        // A missing text value is reported on the EditText itself, not in a dialog, so no ok() is
        // needed before typing.
        assertEquals(builder.getString(R.string.queries_criteria_text_invalid), text.getError().toString());
        AppHost.idle();
        text.setText("ile");
        builder.findViewById(R.id.next).performClick();

        // host.top() == list confirms the builder has finished and the list is in front again,
        // showing the new criterion's summary.
        host.until(() -> host.top() == list && AppHost.text(list).contains("Profile - contains ile"), 10000);
        list.findViewById(R.id.next).performClick();
        AppHost.idle();
        ((EditText) dialog().getCustomView().findViewById(R.id.query_name)).setText("Has ile");
        ((EditText) dialog().getCustomView().findViewById(R.id.segment_name)).setText("Ile crew");
        // The positive button saves under both names, so a query and a segment are each stored
        // with those titles.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        SegmentDetailsActivity details = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> AppHost.text(details).contains("Riley Reader"), 10000);
        assertFalse(AppHost.text(details).contains("Alex Author"));
        JsonObject query = stored("userQueries", "title", "Has ile");
        // The stored criteria are compared as exact JSON text, so the field order and the string
        // form of the typed value both matter.
        assertEquals("[{\"id\":31,\"operatorId\":2,\"rightValues\":[\"ile\"]}]", query.get("criteria").toString());
        // The new segment refers to the new query through that query's id.
        assertEquals(query.get("id"), stored("segments", "title", "Ile crew").get("userQueryId"));
    }

    @Test
    public void authorPicksASavedQueryIntoTheCriteria() {
        SegmentCriteriaListActivity list = openCriteriaList();
        list.findViewById(R.id.select_existing_query).performClick();
        SegmentQueriesActivity queries = host.waitFor(SegmentQueriesActivity.class);
        host.until(() -> AppHost.text(queries).contains("Named Riley"), 10000);
        tap(withText(queries, "Named Riley"));
        host.until(() -> host.top() == list && AppHost.text(list).contains("Profile - is Riley"), 10000);
        // Picking a saved query closes the queries screen and copies its criteria into the list.
        assertTrue(queries.isFinishing() || queries.isDestroyed());
    }

    /** Opens the builder from the criteria list and picks a category and a criterion. */
    SegmentCriteriaBuilderActivity build(SegmentCriteriaListActivity list, String category, String criterion) {
        // Returns as soon as the criterion is picked, leaving the operator and value to the
        // caller.
        list.findViewById(R.id.add_criteria_layout).performClick();
        SegmentCriteriaBuilderActivity builder = host.waitFor(SegmentCriteriaBuilderActivity.class);
        View root = builder.getWindow().getDecorView();
        host.until(() -> find(root, SegmentCriteriaBuilderCategoryLayout.class) != null, 10000);
        select(find(root, SegmentCriteriaBuilderCategoryLayout.class), R.id.spinner, category);
        host.until(() -> find(root, SegmentCriteriaBuilderTemplateLayout.class) != null, 10000);
        select(find(root, SegmentCriteriaBuilderTemplateLayout.class), R.id.criteria_spinner, criterion);
        return builder;
    }

    void next(SegmentCriteriaBuilderActivity builder) {
        // Idling after the click ensures any error dialog or field error exists before the caller
        // reads it.
        builder.findViewById(R.id.next).performClick();
        AppHost.idle();
    }

    @Test
    public void aCriterionPickedBeforeTheCategoryChangedIsNotKept() {
        SegmentCriteriaListActivity list = openCriteriaList();
        SegmentCriteriaBuilderActivity builder = build(list, "Profile", "First name");
        View root = builder.getWindow().getDecorView();
        select(find(root, SegmentCriteriaBuilderOperatorLayout.class), R.id.spinner, "contains");
        // The category is changed after a criterion and an operator were chosen, so the earlier
        // pick must be dropped.
        select(find(root, SegmentCriteriaBuilderCategoryLayout.class), R.id.spinner, "Title activity");
        host.until(() -> find(root, SegmentCriteriaBuilderTemplateLayout.class) != null, 10000);
        next(builder);
        // The new category shows its template layout with nothing selected, so next reports a
        // missing criterion.
        assertEquals(builder.getString(R.string.queries_criteria_select_criteria_error), dialogText());
    }

    @Test
    public void numberCriterionIsCheckedAndTheNamesMayBeSkipped() {
        SegmentCriteriaListActivity list = openCriteriaList();
        SegmentCriteriaBuilderActivity builder = build(list, "Title activity", "Days since the title was assigned");
        View root = builder.getWindow().getDecorView();
        select(find(root, SegmentCriteriaBuilderOperatorLayout.class), R.id.spinner, "at least");
        EditText number = (EditText) find(root, SegmentCriteriaBuilderNumberLayout.class).findViewById(R.id.number);
        next(builder);
        // An empty number is invalid; the next tries show that "x1" is also refused while "0" is
        // accepted as a value.
        assertEquals(builder.getString(R.string.queries_criteria_number_invalid), number.getError().toString());
        number.setText("x1");
        next(builder);
        assertEquals(builder.getString(R.string.queries_criteria_number_invalid), number.getError().toString());
        number.setText("0");
        next(builder);
        host.until(() -> host.top() == list && AppHost.text(list).contains("Title activity - at least 0 days"), 10000);

        int queries = stored("userQueries").size();
        list.findViewById(R.id.next).performClick();
        AppHost.idle();
        // The negative button skips naming, yet the assertion below still expects exactly one more
        // stored query.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        SegmentDetailsActivity details = host.waitFor(SegmentDetailsActivity.class);
        // At least 0 days matches every user, so both users are listed.
        host.until(() -> AppHost.text(details).contains("Riley Reader") && AppHost.text(details).contains("Alex Author"), 10000);
        assertEquals(queries + 1, stored("userQueries").size());
    }

    @Test
    public void rangeComboBooleanAndDateCriteria() {
        SegmentCriteriaListActivity list = openCriteriaList();
        SegmentCriteriaBuilderActivity range = build(list, "Title activity", "Days since assigned, between");
        View root = range.getWindow().getDecorView();
        EditText min = (EditText) root.findViewById(R.id.number_min), max = (EditText) root.findViewById(R.id.number_max);
        next(range);
        // The range has two fields, and with both empty the error is placed on the minimum field.
        assertEquals(range.getString(R.string.queries_criteria_number_invalid), min.getError().toString());
        min.setText("0");
        max.setText("100000");
        next(range);
        host.until(() -> host.top() == list, 10000);

        SegmentCriteriaBuilderActivity combo = build(list, "Profile", "Last name");
        next(combo);
        // A combo criterion needs an option picked, and the missing pick is reported in a dialog.
        assertEquals(combo.getString(R.string.queries_criteria_select_option_error), dialogText());
        ok();
        select(find(combo.getWindow().getDecorView(), SegmentCriteriaBuilderComboLayout.class), R.id.spinner, "Reader");
        next(combo);
        host.until(() -> host.top() == list, 10000);

        // The boolean and date criteria go through with their default values and need no input.
        next(build(list, "Profile", "Is an author"));
        host.until(() -> host.top() == list, 10000);
        next(build(list, "Title activity", "Title assigned since"));
        host.until(() -> host.top() == list, 10000);

        list.findViewById(R.id.next).performClick();
        AppHost.idle();
        ((EditText) dialog().getCustomView().findViewById(R.id.query_name)).setText("Four rules");
        // Only a query name is given; the segment name field is left as it is.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor(SegmentDetailsActivity.class);
        String criteria = stored("userQueries", "title", "Four rules").get("criteria").toString();
        // Criteria are stored in the order they were added. The prefix ends where the fourth
        // criterion's values begin, so the date value is not checked while the first three values
        // are matched exactly, including the boolean false.
        assertTrue(criteria, criteria.startsWith("[{\"id\":35,\"rightValues\":[\"0\",\"100000\"]},{\"id\":32,\"rightValues\":[\"Reader\"]},{\"id\":33,\"rightValues\":[false]},{\"id\":36,\"rightValues\":["));
    }
}
