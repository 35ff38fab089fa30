/*
 * Bottom sheet with two actions that reports the choice to its target fragment rather than to a
 * listener. Each click builds an Intent whose "returnResult" extra is FOLDER_RESULT or
 * UPLOAD_RESULT, calls the target fragment's onActivityResult with RESULT_OK and the target
 * request code, then dismisses. setTargetFragment must be called before a click; otherwise
 * getTargetFragment() returns null and the handler throws.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;

public class BottomSheetStorageDialogFragment extends BottomSheetDialogFragment {

  /**
   * Values of the "returnResult" extra: 0 means new folder, and UPLOAD_RESULT, 1, means upload.
   */
  public static final int FOLDER_RESULT = 0;
  public static final int UPLOAD_RESULT = 1;
  public static final String DIALOG_TAG = BottomSheetStorageDialogFragment.class.getName();

  private Unbinder unbinder;

  @Override public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    View contentView = View.inflate(getContext(), R.layout.bottom_sheet_storage_layout, null);
    dialog.setContentView(contentView);
    unbinder = ButterKnife.bind(this, contentView);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.new_folder)
  public void newFolderListener() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("returnResult",FOLDER_RESULT);
    // A direct synchronous call, so the target handles the result before this sheet is dismissed.
    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,returnIntent);
    dismiss();
  }

  @OnClick(R.id.upload)
  public void uploadListener() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("returnResult",UPLOAD_RESULT);
    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,returnIntent);
    dismiss();
  }
}
