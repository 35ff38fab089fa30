/*
 * Wires MoveTopicDialogFragment's views from a root view: the folder spinner, and the
 * create-folder image, which also gets a debouncing click listener that calls onCreateNewFolder.
 * The clicked view is kept so unbind can remove its listener. unbind nulls the target's fields and
 * that listener, and a second call throws IllegalStateException.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of MoveTopicDialogFragment that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class MoveTopicDialogFragment_ViewBinding implements Unbinder {
  private MoveTopicDialogFragment target;

  private View view_create_new_folder;

  @UiThread
  public MoveTopicDialogFragment_ViewBinding(final MoveTopicDialogFragment target, View source) {
    this.target = target;

    View view;
    target.foldersSpinner = Utils.findRequiredViewAsType(source, R.id.folder_spinner, "field 'foldersSpinner'", Spinner.class);
    // Looked up once and used both as the field and as the click source; a missing id fails here
    // with a message naming the field and the method.
    view = Utils.findRequiredView(source, R.id.create_new_folder, "field 'createFolderImage' and method 'onCreateNewFolder'");
    target.createFolderImage = Utils.castView(view, R.id.create_new_folder, "field 'createFolderImage'", ImageView.class);
    view_create_new_folder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateNewFolder();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoveTopicDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind throw.
    this.target = null;

    target.foldersSpinner = null;
    target.createFolderImage = null;

    view_create_new_folder.setOnClickListener(null);
    view_create_new_folder = null;
  }
}
