/*
 * Binds the four view fields of a survey submission row holder: the clickable result layout, the
 * attachment container, and the answer and user texts. Each field is looked up by resource ID with
 * a type check. Unbind nulls them and may run only once per binding.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SurveyQuestionSubmissionRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder target;

    @UiThread
    public SurveyQuestionSubmissionRecyclerAdapter$ItemViewHolder_ViewBinding(SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // Each lookup throws when its ID is missing from source or the view has another type,
        // naming the field in the message.
        target.resultLayout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'resultLayout'", LinearLayout.class);
        target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
        target.answerText = Utils.findRequiredViewAsType(source, R.id.survey_answer, "field 'answerText'", TextView.class);
        target.userText = Utils.findRequiredViewAsType(source, R.id.survey_user, "field 'userText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated unbind fails at the check above.
        this.target = null;

        target.resultLayout = null;
        target.attachmentLayout = null;
        target.answerText = null;
        target.userText = null;
    }
}
