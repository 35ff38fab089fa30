/*
 * Binds the fragment's view fields to views found in an inflated layout and attaches a click
 * handler to the add-members button that calls the fragment's addMembersListener. unbind reverses
 * this by nulling each field and detaching the listener. The constructor has to run before the
 * fragment reads any bound field. Calling unbind a second time throws because target has already
 * been cleared.
 */
package com.solvoto.devel.activity.support;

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

public class SupportAddAgentsActivity$SupportAddAgentsFragment_ViewBinding implements Unbinder {
  private SupportAddAgentsActivity.SupportAddAgentsFragment target;

  /**
   * Holds the same view as addMembersButton, so unbind can still detach its click listener after
   * the fragment's field is nulled.
   */
  private View view2131886504;

  @UiThread
  public SupportAddAgentsActivity$SupportAddAgentsFragment_ViewBinding(
      final SupportAddAgentsActivity.SupportAddAgentsFragment target, View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
    // A required lookup fails if the id is missing from source, and the quoted description names
    // the field and method in that failure.
    view = Utils.findRequiredView(source, R.id.add_members, "field 'addMembersButton' and method 'addMembersListener'");
    target.addMembersButton = Utils.castView(view, R.id.add_members, "field 'addMembersButton'", FButton.class);
    view2131886504 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not post the
    // selection twice.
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
    SupportAddAgentsActivity.SupportAddAgentsFragment target = this.target;
    // target is read and cleared first, so a repeated unbind fails at once instead of nulling
    // fields again.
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
