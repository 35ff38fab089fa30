/*
 * Finds the four views a survey row needs in its inflated layout and stores them in the
 * SurveyViewHolder's fields, and unbind releases them. The constructor must run before the holder
 * touches any of these fields. unbind works only once, because it drops its own reference to the
 * holder before clearing the fields.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BookSurveyRecyclerAdapter$SurveyViewHolder_ViewBinding implements Unbinder {
  private BookSurveyRecyclerAdapter.SurveyViewHolder target;

  @UiThread
  public BookSurveyRecyclerAdapter$SurveyViewHolder_ViewBinding(
      BookSurveyRecyclerAdapter.SurveyViewHolder target, View source) {
    this.target = target;

    // Every lookup here is required: a missing id or a view of the wrong class stops binding
    // instead of leaving a null field for onBindViewHolder to trip over later.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusText'", TextView.class);
    target.surveyStateText = Utils.findRequiredViewAsType(source, R.id.survey_state, "field 'surveyStateText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSurveyRecyclerAdapter.SurveyViewHolder target = this.target;
    // Clearing target first means a repeated unbind throws here rather than clearing the same
    // holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.titleText = null;
    target.statusText = null;
    target.surveyStateText = null;
  }
}
