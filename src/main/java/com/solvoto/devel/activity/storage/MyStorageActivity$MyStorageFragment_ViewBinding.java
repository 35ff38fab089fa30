/*
 * Binds the storage fragment's views and its floating-button click. The constructor runs the
 * parent binding first, then looks up each required id in the inflated source view, casts it to
 * the field's type and stores it on the target fragment. Clicks on the fab go to fabListener
 * through a debouncing listener. unbind reverses this, clearing its own fields before calling the
 * parent, and it may run only once.
 */
package com.solvoto.devel.activity.storage;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.fragment.MediaUploadFragment_ViewBinding;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class MyStorageActivity$MyStorageFragment_ViewBinding extends MediaUploadFragment_ViewBinding {
  private MyStorageActivity.MyStorageFragment target;

  private View fabView;

  @UiThread
  public MyStorageActivity$MyStorageFragment_ViewBinding(final MyStorageActivity.MyStorageFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabListener'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    // The fab view is kept apart from target.fab so that unbind can still detach the click
    // listener after the fragment's field has been nulled.
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabListener();
      }
    });
  }

  @Override
  public void unbind() {
    MyStorageActivity.MyStorageFragment target = this.target;
    // A null target means unbind has already run, so a second call throws instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.fab = null;

    fabView.setOnClickListener(null);
    fabView = null;

    super.unbind();
  }
}
