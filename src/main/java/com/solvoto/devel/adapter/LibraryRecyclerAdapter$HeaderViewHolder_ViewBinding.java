/*
 * Connects a library section header holder to its name text and filter text by finding both in the
 * header view. unbind nulls the two fields again.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class LibraryRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private LibraryRecyclerAdapter.HeaderViewHolder target;

  @UiThread
  public LibraryRecyclerAdapter$HeaderViewHolder_ViewBinding(LibraryRecyclerAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // The header name is found under the shared title id, so the header layout must define a
    // TextView with that id.
    target.sectionHeaderNameText = Utils.findRequiredViewAsType(source, R.id.title, "field 'sectionHeaderNameText'", TextView.class);
    target.sectionFilterText = Utils.findRequiredViewAsType(source, R.id.section_filter, "field 'sectionFilterText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryRecyclerAdapter.HeaderViewHolder target = this.target;
    // Throwing on a second call means each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionHeaderNameText = null;
    target.sectionFilterText = null;
  }
}
