/*
 * Binds the folder spinner of UnarchiveTopicDialogFragment from its inflated view, failing when
 * that id is missing or is not a Spinner. unbind clears the fragment's field and drops the target,
 * so a second call throws IllegalStateException.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class UnarchiveTopicDialogFragment_ViewBinding implements Unbinder {
  private UnarchiveTopicDialogFragment target;

  @UiThread
  public UnarchiveTopicDialogFragment_ViewBinding(UnarchiveTopicDialogFragment target,
      View source) {
    this.target = target;

    target.foldersSpinner = Utils.findRequiredViewAsType(source, R.id.folder_spinner, "field 'foldersSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnarchiveTopicDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.foldersSpinner = null;
  }
}
