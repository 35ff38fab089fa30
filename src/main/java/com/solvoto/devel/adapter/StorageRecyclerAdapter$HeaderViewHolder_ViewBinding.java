package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of HeaderViewHolder that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class StorageRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private StorageRecyclerAdapter.HeaderViewHolder target;

  @UiThread
  public StorageRecyclerAdapter$HeaderViewHolder_ViewBinding(final StorageRecyclerAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageRecyclerAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
  }
}
