/*
 * Looks up the fragment's five view fields by resource id in the inflated layout and fails at once
 * if any view is missing or has the wrong type. It also routes debounced clicks on the add-members
 * button to addMembersListener. The fragment keeps the returned Unbinder and calls unbind from
 * onDestroyView, which nulls the same fields and removes the click listener so the old view tree
 * is no longer referenced.
 */
package com.solvoto.devel.activity.forum;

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

public class ForumInviteContributorsToTopicActivity$ForumInviteContributorsToTopicFragment_ViewBinding implements Unbinder {
  private ForumInviteContributorsToTopicActivity.ForumInviteContributorsToTopicFragment target;

  /**
   * Kept separately so unbind can detach the click listener after the target's own button field
   * has been cleared.
   */
  private View addMembersView;

  @UiThread
  public ForumInviteContributorsToTopicActivity$ForumInviteContributorsToTopicFragment_ViewBinding(final ForumInviteContributorsToTopicActivity.ForumInviteContributorsToTopicFragment target,
      View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_members, "field 'addMembersButton' and method 'addMembersListener'");
    target.addMembersButton = Utils.castView(view, R.id.add_members, "field 'addMembersButton'", FButton.class);
    addMembersView = view;
    // DebouncingOnClickListener drops clicks that arrive before the current one has finished
    // dispatching, so a fast double tap calls addMembersListener once.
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
    ForumInviteContributorsToTopicActivity.ForumInviteContributorsToTopicFragment target = this.target;
    // A second unbind throws here instead of silently clearing a target that is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.addMembersButton = null;

    addMembersView.setOnClickListener(null);
    addMembersView = null;
  }
}
