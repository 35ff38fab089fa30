/*
 * Shows a bottom sheet for one storage folder, with its name and move, rename and archive actions
 * that are forwarded to a StorageFolderListener. newInstance stores the folder name in the
 * arguments Bundle under "folderName". setupDialog inflates the layout, binds the views and writes
 * that name into folderNameText. Each click handler calls the listener first and then dismisses
 * the sheet, so setListener has to be called before the user can tap an action.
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

public class BottomSheetStorageFolderDialogFragment extends BottomSheetDialogFragment {

  public static final String DIALOG_TAG = BottomSheetStorageFolderDialogFragment.class.getName();

  public interface StorageFolderListener {
    void onStorageMoveFolder();

    void onStorageRenameFolder();

    void onStorageArchiveFolder();
  }

  private Unbinder unbinder;

  private StorageFolderListener listener;

  @BindView(R.id.folder_name)
  TextView folderNameText;

  public static BottomSheetStorageFolderDialogFragment newInstance(String folderName) {

    BottomSheetStorageFolderDialogFragment fragment = new BottomSheetStorageFolderDialogFragment();

    Bundle args = new Bundle();
    args.putString("folderName", folderName);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void setupDialog(Dialog dialog, int style) {

    super.setupDialog(dialog, style);

    View contentView = View.inflate(getContext(), R.layout.bottom_sheet_storage_folder_layout,
        null);
    dialog.setContentView(contentView);
    // The Unbinder is kept so that onDestroyView can clear folderNameText and the click listeners
    // attached by this bind.
    unbinder = ButterKnife.bind(this, contentView);

    // Reads back the name stored by newInstance. Arguments survive fragment re-creation, so the
    // name is shown again after the fragment is restored.
    String folderName = getArguments().getString("folderName");
    this.folderNameText.setText(folderName);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.move)
  public void moveListener() {
    this.listener.onStorageMoveFolder();
    this.dismiss();
  }

  @OnClick(R.id.rename)
  public void renameListener() {
    this.listener.onStorageRenameFolder();
    this.dismiss();
  }

  @OnClick(R.id.archive)
  public void archiveListener() {
    this.listener.onStorageArchiveFolder();
    this.dismiss();
  }


  public void setListener(StorageFolderListener listener) {
    this.listener = listener;
  }
}
