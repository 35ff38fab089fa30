/*
 * Binds the views of the topic members fragment and connects its invite button. The constructor
 * looks up each required view in the inflated layout, stores it in the fragment's fields and
 * attaches a debounced click listener to the button that calls onInviteMembersClickListener.
 * unbind reverses this by clearing the fragment's fields and the listener, and it may run only
 * once per binding.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class CommunityTopicMembersActivity$CommunityTopicMembersFragment_ViewBinding implements Unbinder {
  private CommunityTopicMembersActivity.CommunityTopicMembersFragment target;

  private View fabView;

  @UiThread
  public CommunityTopicMembersActivity$CommunityTopicMembersFragment_ViewBinding(final CommunityTopicMembersActivity.CommunityTopicMembersFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time if the id is missing from the layout or the view has
    // a different type. The quoted description is the text the library puts in that error.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onInviteMembersClickListener'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    // The button view is kept here so unbind can detach its listener after the fragment's own
    // field has been nulled.
    fabView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so the invite screen is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteMembersClickListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityTopicMembersActivity.CommunityTopicMembersFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.fab = null;

    // Removing the listener stops the stored view from keeping the fragment alive after unbinding.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
