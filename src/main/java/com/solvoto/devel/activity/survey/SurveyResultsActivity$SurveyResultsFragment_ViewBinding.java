/*
 * Connects a SurveyResultsFragment to its inflated layout. The constructor finds each annotated
 * view in the source view and stores it on the fragment. It also gives three views click listeners
 * that call the fragment's handler methods. Those three views are kept here so that unbind can
 * remove their listeners later. The fragment creates this binding in onCreateView and calls unbind
 * in onDestroyView. A second unbind throws instead of clearing again.
 */
package com.solvoto.devel.activity.survey;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class SurveyResultsActivity$SurveyResultsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled. unbind sets this to null, and that null is how a
     * repeated unbind is detected.
     */
    private SurveyResultsActivity.SurveyResultsFragment target;

    /**
     * The clear-text icon, kept only so unbind can remove its click listener.
     */
    private View view2131886947;

    /**
     * The view-answers button, kept only so unbind can remove its click listener.
     */
    private View view2131886953;

    /**
     * The retake container. The fragment has no field for it, so this is its only stored
     * reference.
     */
    private View view2131886951;

    @UiThread
    public SurveyResultsActivity$SurveyResultsFragment_ViewBinding(final SurveyResultsActivity.SurveyResultsFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is not in the layout, or if the view is not of the
        // requested class. The quoted description names the field in that error.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        target.dummyView = Utils.findRequiredView(source, R.id.dummy, "field 'dummyView'");
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.filterLayout = Utils.findRequiredViewAsType(source, R.id.filter_layout, "field 'filterLayout'", CardView.class);
        target.recipientsText = Utils.findRequiredViewAsType(source, R.id.recipients, "field 'recipientsText'", AutoCompleteTextView.class);
        // Lookup and cast are separate steps because the same view is needed twice: once for the
        // field and once for the listener. The description names both uses.
        view = Utils.findRequiredView(source, R.id.clear_text, "field 'clearTextImage' and method 'clearTextListener'");
        target.clearTextImage = Utils.castView(view, R.id.clear_text, "field 'clearTextImage'", ImageView.class);
        view2131886947 = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearTextListener();
            }
        });
        target.completeLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'completeLayout'", CardView.class);
        target.completeText = Utils.findRequiredViewAsType(source, R.id.survey_completion, "field 'completeText'", TextView.class);
        target.generatingResultsContainer = Utils.findRequiredViewAsType(source, R.id.generating_results_container, "field 'generatingResultsContainer'", CardView.class);
        target.generatingResultsLayout = Utils.findRequiredViewAsType(source, R.id.generating_results_layout, "field 'generatingResultsLayout'", RelativeLayout.class);
        target.retakeLayout = Utils.findRequiredViewAsType(source, R.id.retake_layout, "field 'retakeLayout'", CardView.class);
        view = Utils.findRequiredView(source, R.id.view_answers, "field 'viewAnswersButton' and method 'viewAnswersListener'");
        target.viewAnswersButton = Utils.castView(view, R.id.view_answers, "field 'viewAnswersButton'", FButton.class);
        view2131886953 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewAnswersListener();
            }
        });
        target.resultsLayout = Utils.findRequiredViewAsType(source, R.id.results_layout, "field 'resultsLayout'", LinearLayout.class);
        // This view has a click handler but no field, so it is looked up without a cast.
        view = Utils.findRequiredView(source, R.id.retake_container, "method 'retakeContainerListener'");
        view2131886951 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retakeContainerListener();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is copied to a local and nulled before the views are cleared. A later unbind
        // therefore sees null and throws.
        SurveyResultsActivity.SurveyResultsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.dummyView = null;
        target.progressLayout = null;
        target.progressBar = null;
        target.filterLayout = null;
        target.recipientsText = null;
        target.clearTextImage = null;
        target.completeLayout = null;
        target.completeText = null;
        target.generatingResultsContainer = null;
        target.generatingResultsLayout = null;
        target.retakeLayout = null;
        target.viewAnswersButton = null;
        target.resultsLayout = null;

        // Removing the listeners matters because each anonymous listener holds the fragment.
        // Without this, a view that outlives the binding would keep the fragment referenced.
        view2131886947.setOnClickListener(null);
        view2131886947 = null;
        view2131886953.setOnClickListener(null);
        view2131886953 = null;
        view2131886951.setOnClickListener(null);
        view2131886951 = null;
    }
}
