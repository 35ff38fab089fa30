/*
 * Wires the new-folder and upload views of a BottomSheetStorageDialogFragment to its
 * newFolderListener and uploadListener methods, and undoes that wiring in unbind. Each view is
 * looked up by id in source, so the constructor needs the inflated layout, and a missing id fails
 * there at once. The DebouncingOnClickListener wrappers collapse rapid repeat taps into one call.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BottomSheetStorageDialogFragment_ViewBinding implements Unbinder {
  private BottomSheetStorageDialogFragment target;

  private View view2131886470;

  private View view2131886471;

  @UiThread
  public BottomSheetStorageDialogFragment_ViewBinding(final BottomSheetStorageDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.new_folder, "method 'newFolderListener'");
    view2131886470 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newFolderListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload, "method 'uploadListener'");
    view2131886471 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because target is already null after the first. Clearing target also
    // stops this binding from holding the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131886470.setOnClickListener(null);
    view2131886470 = null;
    view2131886471.setOnClickListener(null);
    view2131886471 = null;
  }
}
