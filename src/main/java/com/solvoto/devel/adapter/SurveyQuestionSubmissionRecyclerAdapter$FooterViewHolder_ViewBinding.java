/*
 * Binds the survey footer holder's progress bar layout to its view in the inflated row, and clears
 * it on unbind, which may run only once.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SurveyQuestionSubmissionRecyclerAdapter$FooterViewHolder_ViewBinding implements Unbinder {
    private SurveyQuestionSubmissionRecyclerAdapter.FooterViewHolder target;

    @UiThread
    public SurveyQuestionSubmissionRecyclerAdapter$FooterViewHolder_ViewBinding(SurveyQuestionSubmissionRecyclerAdapter.FooterViewHolder target, View source) {
        this.target = target;

        // Throws if the progress bar ID is missing from source or the view found there is not a
        // RelativeLayout.
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SurveyQuestionSubmissionRecyclerAdapter.FooterViewHolder target = this.target;
        // A second unbind finds target already null and throws, so the field is cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBarLayout = null;
    }
}
