package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of FilterBooksDialogFragment that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class FilterBooksDialogFragment_ViewBinding implements Unbinder {
  private FilterBooksDialogFragment target;

  @UiThread
  public FilterBooksDialogFragment_ViewBinding(final FilterBooksDialogFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterBooksDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
