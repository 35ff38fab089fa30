/*
 * Binds a BottomSheetStorageFolderDialogFragment to its inflated layout. It assigns the
 * folder_name TextView to folderNameText and attaches debouncing click listeners to the move,
 * rename and archive views, which call moveListener, renameListener and archiveListener. Every
 * view is required, so a layout without one of these ids fails in the constructor instead of at
 * click time. unbind reverses all of this and may run only once.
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

public class BottomSheetStorageFolderDialogFragment_ViewBinding implements Unbinder {
  private BottomSheetStorageFolderDialogFragment target;

  private View view2131886467;

  private View view2131886468;

  private View view2131886469;

  @UiThread
  public BottomSheetStorageFolderDialogFragment_ViewBinding(
      final BottomSheetStorageFolderDialogFragment target, View source) {
    this.target = target;

    View view;
    // Checks the view's type as well as its presence, so an id that points at something other than
    // a TextView fails here with the field name in the message.
    target.folderNameText = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderNameText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.move, "method 'moveListener'");
    view2131886467 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.rename, "method 'renameListener'");
    view2131886468 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.renameListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.archive, "method 'archiveListener'");
    view2131886469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.archiveListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fragment's field be cleared after this.target is already null. The
    // null check makes a second unbind throw.
    BottomSheetStorageFolderDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.folderNameText = null;

    view2131886467.setOnClickListener(null);
    view2131886467 = null;
    view2131886468.setOnClickListener(null);
    view2131886468 = null;
    view2131886469.setOnClickListener(null);
    view2131886469 = null;
  }
}
