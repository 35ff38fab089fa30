/*
 * Binds the toolbar and progress bar that an AbstractActivity layout may contain. The other
 * activity bindings extend this class and call its constructor first.
 */
package com.solvoto.devel.activity.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of AbstractActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class AbstractActivity_ViewBinding implements Unbinder {
  private AbstractActivity target;

  @UiThread
  public AbstractActivity_ViewBinding(AbstractActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbstractActivity_ViewBinding(final AbstractActivity target, View source) {
    this.target = target;

    // Optional lookups leave a field null when the layout lacks that id, so base code must cope
    // with a missing toolbar or progress bar. A subclass can make one mandatory with a required
    // lookup after super.
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Subclass bindings call this last, so a repeated unbind already fails in the subclass before
    // reaching here.
    this.target = null;

    target.progressBar = null;
    target.toolbar = null;
  }
}
