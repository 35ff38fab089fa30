/*
 * Binds RequestAccessActivity's toolbar and app bar after the base bindings, and nulls both on
 * unbind.
 */
package com.solvoto.devel.activity.launcher;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of RequestAccessActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class RequestAccessActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private RequestAccessActivity target;

  @UiThread
  public RequestAccessActivity_ViewBinding(RequestAccessActivity target) {
    // The window's decor view is the root searched for both ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestAccessActivity_ViewBinding(final RequestAccessActivity target, View source) {
    super(target, source);

    this.target = target;

    // A missing view or one of another type throws here, at bind time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    RequestAccessActivity target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appBarLayout = null;

    // The base bindings are cleared after this class's own fields.
    super.unbind();
  }
}
