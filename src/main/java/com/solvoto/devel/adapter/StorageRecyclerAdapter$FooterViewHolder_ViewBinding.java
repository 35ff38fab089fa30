/*
 * Fills the FooterViewHolder's progressBarLayout and progressBar fields from its item view by id
 * when constructed, and unbind nulls them so the holder no longer holds those views. The target is
 * kept only between those two calls.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of FooterViewHolder that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class StorageRecyclerAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private StorageRecyclerAdapter.FooterViewHolder target;

  @UiThread
  public StorageRecyclerAdapter$FooterViewHolder_ViewBinding(final StorageRecyclerAdapter.FooterViewHolder target, View source) {
    this.target = target;

    // Both lookups are required: a missing id or a view of another class makes the constructor
    // throw, naming the field.
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageRecyclerAdapter.FooterViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLayout = null;
    target.progressBar = null;
  }
}
