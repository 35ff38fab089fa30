/*
 * Connects a library book row's holder to its container, cover image and auto-fitting title views
 * by finding each in the row view. unbind nulls the same three fields, so the holder stops
 * referencing the views.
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

public class LibraryRecyclerAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private LibraryRecyclerAdapter.BookViewHolder target;

  @UiThread
  public LibraryRecyclerAdapter$BookViewHolder_ViewBinding(LibraryRecyclerAdapter.BookViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has a different type,
    // including the title, which must be an AutofitTextView.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.bookImage = Utils.findRequiredViewAsType(source, R.id.book_image, "field 'bookImage'", ImageView.class);
    target.bookTitleText = Utils.findRequiredViewAsType(source, R.id.book_title, "field 'bookTitleText'", AutofitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryRecyclerAdapter.BookViewHolder target = this.target;
    // Throwing on a second call means each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.bookImage = null;
    target.bookTitleText = null;
  }
}
