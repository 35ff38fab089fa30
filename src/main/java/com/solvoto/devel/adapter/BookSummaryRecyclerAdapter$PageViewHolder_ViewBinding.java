/*
 * Binds the page row's container layout and title text by id within the inflated row. Unbind nulls
 * both fields, so the holder drops its view references, and a second unbind throws because target
 * is already null.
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

public class BookSummaryRecyclerAdapter$PageViewHolder_ViewBinding implements Unbinder {
  private BookSummaryRecyclerAdapter.PageViewHolder target;

  @UiThread
  public BookSummaryRecyclerAdapter$PageViewHolder_ViewBinding(
      BookSummaryRecyclerAdapter.PageViewHolder target, View source) {
    this.target = target;

    // Both views must exist under source with the stated types, otherwise binding fails and names
    // the field.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.bookPageTitleText = Utils.findRequiredViewAsType(source, R.id.book_page_title, "field 'bookPageTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSummaryRecyclerAdapter.PageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.bookPageTitleText = null;
  }
}
