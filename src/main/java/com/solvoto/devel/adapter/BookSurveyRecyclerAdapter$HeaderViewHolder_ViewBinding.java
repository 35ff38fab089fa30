/*
 * Connects the header holder's titleText field to the R.id.title view inside the row and clears
 * that field again when unbind is called.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BookSurveyRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private BookSurveyRecyclerAdapter.HeaderViewHolder target;

  @UiThread
  public BookSurveyRecyclerAdapter$HeaderViewHolder_ViewBinding(
      BookSurveyRecyclerAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // The lookup is required, so if there is no view with this id, or the view is not a TextView,
    // binding fails instead of leaving the field null.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSurveyRecyclerAdapter.HeaderViewHolder target = this.target;
    // Because target is set to null just below, a second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
  }
}
