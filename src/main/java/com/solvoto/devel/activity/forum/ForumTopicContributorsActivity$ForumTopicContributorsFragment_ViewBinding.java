/*
 * Binds the contributors fragment's views from the given root view into the fragment's fields and
 * sends taps on the fab to fabListener through a debouncing click listener. unbind reverses this
 * by nulling every bound field and detaching the click listener. It works only once: a second
 * unbind throws.
 */
package com.solvoto.devel.activity.forum;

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

public class ForumTopicContributorsActivity$ForumTopicContributorsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as cleared.
   */
  private ForumTopicContributorsActivity.ForumTopicContributorsFragment target;

  /**
   * Keeps the fab view so that unbind can still remove its click listener after the fragment's fab
   * field has been nulled.
   */
  private View view2131886521;

  @UiThread
  public ForumTopicContributorsActivity$ForumTopicContributorsFragment_ViewBinding(final ForumTopicContributorsActivity.ForumTopicContributorsFragment target,
      View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    // findRequiredView fails with an error naming the field and method if the layout lacks this
    // id.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabListener'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", com.github.clans.fab.FloatingActionButton.class);
    view2131886521 = view;
    // The debouncing listener filters clicks that arrive in quick succession before it calls
    // fabListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForumTopicContributorsActivity.ForumTopicContributorsFragment target = this.target;
    // Reading into a local variable and then nulling the field makes a second unbind fail at once
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.fab = null;

    // Uses the stored view because target.fab is already null by this point.
    view2131886521.setOnClickListener(null);
    view2131886521 = null;
  }
}
