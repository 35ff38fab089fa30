/*
 * Wires OrganizeLibraryFragment's list, fab, progress bar and progress layout from a root view.
 * The fab also gets a debouncing click listener that calls the fragment's onClick, and it is kept
 * in view_fab so unbind can detach that listener. unbind nulls the four fields and the listener.
 * The target is cleared first, so a second call throws IllegalStateException.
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

/**
 * Binds the views and click handlers of OrganizeLibraryFragment that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class OrganizeLibraryFragment_ViewBinding implements Unbinder {
  private OrganizeLibraryFragment target;

  private View view_fab;

  @UiThread
  public OrganizeLibraryFragment_ViewBinding(final OrganizeLibraryFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view_fab = view;
    // Debouncing ignores a repeat tap that comes right after the first, so one quick double tap
    // runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrganizeLibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.fab = null;
    target.progress_bar = null;
    target.progressBarLayout = null;

    // Removing the listener drops the anonymous class, which holds the fragment, from the fab
    // view.
    view_fab.setOnClickListener(null);
    view_fab = null;
  }
}
