/*
 * Attaches a debounced click listener to the add_filter_layout view of a SearchAddFilterLayout,
 * calling addFilterListener, and removes it in unbind. With no view fields to fill, the binding
 * stores only the clicked view.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SearchAddFilterLayout_ViewBinding implements Unbinder {
  private SearchAddFilterLayout target;

  private View addFilterView;

  @UiThread
  public SearchAddFilterLayout_ViewBinding(SearchAddFilterLayout target) {
    this(target, target);
  }

  @UiThread
  public SearchAddFilterLayout_ViewBinding(final SearchAddFilterLayout target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_filter_layout, "method 'addFilterListener'");
    addFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFilterListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target marks the binding as undone, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Detaching the listener releases the anonymous class's hold on the layout.
    addFilterView.setOnClickListener(null);
    addFilterView = null;
  }
}
