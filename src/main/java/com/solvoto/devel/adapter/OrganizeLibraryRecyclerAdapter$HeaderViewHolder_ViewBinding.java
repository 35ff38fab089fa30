/*
 * Attaches the title text and "more" icon of a shelf header row to an
 * OrganizeLibraryRecyclerAdapter.HeaderViewHolder. The constructor fills the fields from the
 * source view, and unbind clears them once, throwing on any later call.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class OrganizeLibraryRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private OrganizeLibraryRecyclerAdapter.HeaderViewHolder target;

  @UiThread
  public OrganizeLibraryRecyclerAdapter$HeaderViewHolder_ViewBinding(OrganizeLibraryRecyclerAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // The header's click handler is attached to moreImage right after binding, so the R.id.more
    // view must exist in the header layout.
    target.sectionHeaderNameText = Utils.findRequiredViewAsType(source, R.id.title, "field 'sectionHeaderNameText'", TextView.class);
    target.moreImage = Utils.findRequiredViewAsType(source, R.id.more, "field 'moreImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrganizeLibraryRecyclerAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionHeaderNameText = null;
    target.moreImage = null;
  }
}
