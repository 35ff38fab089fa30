/*
 * Finds the fragment's five widgets in the given root view, stores them in its fields, and
 * attaches a debounced click handler on the add-members button that calls addMembersListener.
 * unbind reverses this by nulling those fields and detaching the handler. The constructor needs an
 * inflated layout holding every id, because each lookup is required and fails when the id is
 * absent.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import info.hoang8f.widget.FButton;

public class CommunityInviteMembersToTopicActivity$CommunityInviteMembersToTopicFragment_ViewBinding implements Unbinder {
  private CommunityInviteMembersToTopicActivity.CommunityInviteMembersToTopicFragment target;

  /**
   * Keeps the button view so unbind can detach its click listener after the fragment's field has
   * been nulled.
   */
  private View view2131886504;

  @UiThread
  public CommunityInviteMembersToTopicActivity$CommunityInviteMembersToTopicFragment_ViewBinding(final CommunityInviteMembersToTopicActivity.CommunityInviteMembersToTopicFragment target,
      View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
    // One lookup serves both the field and the click binding, so the error text names both in case
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.add_members, "field 'addMembersButton' and method 'addMembersListener'");
    target.addMembersButton = Utils.castView(view, R.id.add_members, "field 'addMembersButton'", FButton.class);
    view2131886504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMembersListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityInviteMembersToTopicActivity.CommunityInviteMembersToTopicFragment target = this.target;
    // A second unbind throws instead of passing silently, because target is nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.addMembersButton = null;

    view2131886504.setOnClickListener(null);
    view2131886504 = null;
  }
}
