/*
 * Sets MyStorageActivity's appBar and appBarLayout fields to the views with the matching ids once
 * the base binding has run. Unbind nulls them again.
 */
package com.solvoto.devel.activity.storage;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.LinearLayout;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of MyStorageActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class MyStorageActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private MyStorageActivity target;

  @UiThread
  public MyStorageActivity_ViewBinding(MyStorageActivity target) {
    // The decor view is the search root, so this works only after the layout is in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyStorageActivity_ViewBinding(final MyStorageActivity target, View source) {
    super(target, source);

    this.target = target;

    // Missing or mistyped views fail at once, and the error names the field.
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar_layout, "field 'appBarLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyStorageActivity target = this.target;
    // Unbind works once; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.appBarLayout = null;

    super.unbind();
  }
}
