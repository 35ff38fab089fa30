/*
 * Bottom sheet that shows a folder name and offers unarchive and remove, forwarding either choice
 * to a StorageArchivedFolderListener before dismissing itself. newInstance places the name in the
 * fragment arguments, setupDialog inflates the layout, binds views with ButterKnife and shows the
 * name, and onDestroyView releases the binding. setListener must be called before either button is
 * tapped, because the handlers call the listener without a null check.
 */
package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;

public class BottomSheetStorageArchivedFolderDialogFragment extends BottomSheetDialogFragment {
  /**
   * The class name, usable as a tag when the sheet is shown or looked up by a fragment manager.
   */
  public static final String DIALOG_TAG = BottomSheetStorageArchivedFolderDialogFragment.class.getName();

  @BindView(R.id.folder_name)
  TextView folderNameText;

  private Unbinder unbinder;
  private StorageArchivedFolderListener listener;

  /**
   * Stores the name under "folderName" in the arguments Bundle, the same key setupDialog reads
   * back. Arguments survive the system re-creating the fragment, unlike plain fields.
   */
  public static BottomSheetStorageArchivedFolderDialogFragment newInstance(String folderName) {
    BottomSheetStorageArchivedFolderDialogFragment fragment = new BottomSheetStorageArchivedFolderDialogFragment();
    Bundle args = new Bundle();
    args.putString("folderName", folderName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    View contentView = View.inflate(getContext(), R.layout.bottom_sheet_storage_archived_folder_layout, null);
    dialog.setContentView(contentView);
    // folderNameText is assigned only by this bind, so the setText below must come after it.
    unbinder = ButterKnife.bind(this, contentView);
    // If the fragment was created without newInstance, getArguments() returns null and this line
    // throws.
    String folderName = getArguments().getString("folderName");
    folderNameText.setText(folderName);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Clears folderNameText and the click listeners. A second call would throw, so this must run
    // once per bind.
    unbinder.unbind();
  }

  @OnClick(R.id.unarchive)
  public void unarchiveListener() {
    // The listener is told before dismiss, while the sheet is still attached.
    listener.onStorageUnarchiveFolder();
    dismiss();
  }

  @OnClick(R.id.remove)
  public void removeListener() {
    listener.onStorageRemoveFolder();
    dismiss();
  }

  public void setListener(StorageArchivedFolderListener listener) {
    this.listener = listener;
  }

  /**
   * Implemented by whoever opens the sheet, to act on the folder.
   */
  public interface StorageArchivedFolderListener {
    void onStorageUnarchiveFolder();
    void onStorageRemoveFolder();
  }
}
