/*
 * Binds CommunityTopicInviteMemberPagingActivity's toolbar, view pager, tabs and app bar after the
 * base class has bound its own views, and nulls them again on unbind.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of CommunityTopicInviteMemberPagingActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class CommunityTopicInviteMemberPagingActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private CommunityTopicInviteMemberPagingActivity target;

  @UiThread
  public CommunityTopicInviteMemberPagingActivity_ViewBinding(CommunityTopicInviteMemberPagingActivity target) {
    // The window's decor view is the root that is searched, so every id must be inside the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityTopicInviteMemberPagingActivity_ViewBinding(final CommunityTopicInviteMemberPagingActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The view pager is the
    // view with id container.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_picker, "field 'tabLayout'", TabLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    CommunityTopicInviteMemberPagingActivity target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.appBarLayout = null;

    // This class's fields are cleared before the base bindings.
    super.unbind();
  }
}
