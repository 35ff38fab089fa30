/*
 * Looks up five required views in the inflated layout and stores them on the fragment, keeping the
 * fab view apart so its click listener can be detached later. The constructor must run before
 * unbind, and unbind may run only once.
 */
package com.solvoto.devel.fragment;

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

/**
 * Binds the fragment's view fields by id and wires the fab click. unbind reverses both. A subclass
 * without a binding of its own (the forum's and the support's lists) is bound by this one.
 */
public class UserTopicListFragment_ViewBinding implements Unbinder {
  private UserTopicListFragment target;

  /**
   * Kept past the constructor only so unbind can remove the fab's listener.
   */
  private View view2131886521;

  @UiThread
  public UserTopicListFragment_ViewBinding(final UserTopicListFragment target,
      View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    // A required lookup throws when the id is missing, so a layout without a fab fails at bind
    // time, not on tap.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabClickListener'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131886521 = view;
    // The debouncing listener filters rapid repeat taps before fabClickListener runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClickListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserTopicListFragment target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.fab = null;

    // Detaching the listener releases the anonymous class's captured reference to the fragment.
    view2131886521.setOnClickListener(null);
    view2131886521 = null;
  }
}
