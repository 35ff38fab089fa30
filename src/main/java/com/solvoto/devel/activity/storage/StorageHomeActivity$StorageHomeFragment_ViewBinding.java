/*
 * Binds the storage home fragment's four view fields from an inflated layout. Clicks on its two
 * row layouts go to the fragment's methods through debouncing listeners. The clicked views are
 * kept so that unbind can detach their listeners. The constructor runs once per inflated view and
 * unbind may follow once; a second unbind throws.
 */
package com.solvoto.devel.activity.storage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class StorageHomeActivity$StorageHomeFragment_ViewBinding implements Unbinder {
  private StorageHomeActivity.StorageHomeFragment target;

  private View view2131886875;

  private View view2131886877;

  @UiThread
  public StorageHomeActivity$StorageHomeFragment_ViewBinding(final StorageHomeActivity.StorageHomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with a message built from this description string when the id is not
    // in source, so a layout without the row stops binding right away.
    view = Utils.findRequiredView(source, R.id.my_storage_layout, "field 'myStorageLayout' and method 'myStorageListener'");
    target.myStorageLayout = Utils.castView(view, R.id.my_storage_layout, "field 'myStorageLayout'", LinearLayout.class);
    view2131886875 = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap does
    // not replace the child fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myStorageListener();
      }
    });
    target.myStorageText = Utils.findRequiredViewAsType(source, R.id.my_storage, "field 'myStorageText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.archived_layout, "field 'archivedLayout' and method 'archivedLayout'");
    target.archivedLayout = Utils.castView(view, R.id.archived_layout, "field 'archivedLayout'", LinearLayout.class);
    view2131886877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.archivedLayout();
      }
    });
    target.archivedText = Utils.findRequiredViewAsType(source, R.id.archived, "field 'archivedText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageHomeActivity.StorageHomeFragment target = this.target;
    // target is cleared before the fields, so any later unbind call reaches this throw instead of
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myStorageLayout = null;
    target.myStorageText = null;
    target.archivedLayout = null;
    target.archivedText = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // classes, which captured target.
    view2131886875.setOnClickListener(null);
    view2131886875 = null;
    view2131886877.setOnClickListener(null);
    view2131886877 = null;
  }
}
