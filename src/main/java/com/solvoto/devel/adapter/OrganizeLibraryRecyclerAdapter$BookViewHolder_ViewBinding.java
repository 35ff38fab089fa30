/*
 * Attaches the three views of a book row to an OrganizeLibraryRecyclerAdapter.BookViewHolder and
 * detaches them again. The constructor looks each id up under the source view and stores the typed
 * view in the holder's package-visible field. unbind nulls those fields and drops the holder, so
 * it can succeed only once per binding.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import me.grantland.widget.AutofitTextView;

public class OrganizeLibraryRecyclerAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private OrganizeLibraryRecyclerAdapter.BookViewHolder target;

  @UiThread
  public OrganizeLibraryRecyclerAdapter$BookViewHolder_ViewBinding(OrganizeLibraryRecyclerAdapter.BookViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is absent under source or
    // holds another view type, so the inflated layout must contain all three ids.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.bookImage = Utils.findRequiredViewAsType(source, R.id.book_image, "field 'bookImage'", ImageView.class);
    target.bookTitleText = Utils.findRequiredViewAsType(source, R.id.book_title, "field 'bookTitleText'", AutofitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrganizeLibraryRecyclerAdapter.BookViewHolder target = this.target;
    // target is nulled by the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.bookImage = null;
    target.bookTitleText = null;
  }
}
