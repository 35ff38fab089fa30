/*
 * Binds the section header's single TextView, found by the id title, into the holder and clears it
 * again on unbind. Unbind works once, because the nulled target makes a second call throw.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BookSummaryRecyclerAdapter$SectionViewHolder_ViewBinding implements Unbinder {
  private BookSummaryRecyclerAdapter.SectionViewHolder target;

  @UiThread
  public BookSummaryRecyclerAdapter$SectionViewHolder_ViewBinding(
      BookSummaryRecyclerAdapter.SectionViewHolder target, View source) {
    this.target = target;

    // The id must exist under source as a TextView, otherwise binding fails with the quoted field
    // name.
    target.sectionHeaderText = Utils.findRequiredViewAsType(source, R.id.title, "field 'sectionHeaderText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSummaryRecyclerAdapter.SectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionHeaderText = null;
  }
}
