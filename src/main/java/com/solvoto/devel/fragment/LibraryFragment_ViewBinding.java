/*
 * Wires LibraryFragment's list and empty-text views from a root view. Each view is looked up by id
 * and checked against its type, and a missing or wrong view fails. unbind nulls both fields. It
 * may run once: the target is cleared first, so a second call throws IllegalStateException.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

/**
 * Binds the views and click handlers of LibraryFragment that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class LibraryFragment_ViewBinding implements Unbinder {
  private LibraryFragment target;

  @UiThread
  public LibraryFragment_ViewBinding(final LibraryFragment target, View source) {
    this.target = target;

    // The list must be a CustomScrollBarRecyclerView; a view of another type fails the cast check.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyText = null;
  }
}
