/*
 * Binds HomePagingActivity's tab layout and view pager from the window's decor view after the base
 * bindings, and clears both on unbind.
 */
package com.solvoto.devel.activity.home;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of HomePagingActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class HomePagingActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private HomePagingActivity target;

  @UiThread
  public HomePagingActivity_ViewBinding(HomePagingActivity target) {
    // The decor view is the search root, so both ids must be inside this activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomePagingActivity_ViewBinding(final HomePagingActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The view pager is the
    // view with id container.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_picker, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    HomePagingActivity target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;

    // The base bindings are cleared last.
    super.unbind();
  }
}
