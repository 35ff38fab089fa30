/*
 * Wires the archived-folder bottom sheet: the constructor assigns the folder_name TextView to
 * target.folderNameText and attaches debounced click listeners for unarchive and remove that call
 * the fragment's handlers. unbind nulls that field, detaches both listeners and releases the
 * views, and throws if called twice.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BottomSheetStorageArchivedFolderDialogFragment_ViewBinding implements Unbinder {
  private BottomSheetStorageArchivedFolderDialogFragment target;

  /**
   * Held so unbind can clear the unarchive listener; the next field does the same for remove.
   */
  private View view2131886465;

  private View view2131886466;

  @UiThread
  public BottomSheetStorageArchivedFolderDialogFragment_ViewBinding(final BottomSheetStorageArchivedFolderDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also casts the view, failing with the field name in the message if
    // folder_name is missing or is not a TextView.
    target.folderNameText = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderNameText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unarchive, "method 'unarchiveListener'");
    view2131886465 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unarchiveListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove, "method 'removeListener'");
    view2131886466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the field be cleared first while the fragment is still reachable to null
    // its view field.
    BottomSheetStorageArchivedFolderDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the TextView reference keeps the fragment from holding a destroyed view.
    target.folderNameText = null;

    view2131886465.setOnClickListener(null);
    view2131886465 = null;
    view2131886466.setOnClickListener(null);
    view2131886466 = null;
  }
}
