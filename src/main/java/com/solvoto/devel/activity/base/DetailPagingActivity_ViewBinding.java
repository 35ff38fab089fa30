/*
 * Binds the app bar, toolbar, tab strip and pager of a tabbed detail screen as required views on
 * top of the base binding, and clears them again on unbind.
 */
package com.solvoto.devel.activity.base;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of DetailPagingActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class DetailPagingActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private DetailPagingActivity target;

  @UiThread
  public DetailPagingActivity_ViewBinding(DetailPagingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailPagingActivity_ViewBinding(final DetailPagingActivity target, View source) {
    // Runs the base binding first, so the required toolbar lookup below replaces the base's
    // optional one. For this layout a missing toolbar therefore throws.
    super(target, source);

    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_picker, "field 'tabLayout'", TabLayout.class);
    // The pager uses the id container, so layouts for this activity must give that id to a
    // ViewPager, or binding fails on the type check.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DetailPagingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;

    // The base fields are cleared after this class's own, under the base's separate once-only
    // check.
    super.unbind();
  }
}
