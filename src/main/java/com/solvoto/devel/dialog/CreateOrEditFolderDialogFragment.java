/*
 * Asks for a folder name in a MaterialDialog input field. The dialog is titled for editing when a
 * name is passed in and for adding otherwise. A non-empty entry is put on the hosting activity's
 * Intent as the "folder" extra and delivered to the target fragment's onActivityResult with
 * RESULT_OK. An empty entry shows an error and keeps the dialog open. A target fragment must be
 * set before the user submits.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;

public class CreateOrEditFolderDialogFragment extends DialogFragment {
  public static final String DIALOG_TAG = CreateOrEditFolderDialogFragment.class.getName();

  public static CreateOrEditFolderDialogFragment newInstance(String folderName) {
    CreateOrEditFolderDialogFragment createOrEditFolderDialogFragment
        = new CreateOrEditFolderDialogFragment();
    Bundle args = new Bundle();
    args.putString("folderName", folderName);
    createOrEditFolderDialogFragment.setArguments(args);

    return createOrEditFolderDialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A null or empty name selects the folder_add title. Any other name selects folder_edit and is
    // prefilled in the input.
    String folderName = getArguments().getString("folderName");
    return new MaterialDialog.Builder(getActivity())
        .title(!TextUtils.isEmpty(folderName) ? R.string.folder_edit : R.string.folder_add)
        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        .autoDismiss(false)
        .negativeText(android.R.string.cancel)
        .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
          }
        })
        .input(getString(R.string.folder_name), folderName,
            new MaterialDialog.InputCallback() {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input) {
                if (!TextUtils.isEmpty(input)) {
                  // The result rides on the activity's own Intent rather than a new one, so the
                  // "folder" extra stays on that Intent after the dialog closes.
                  getActivity().getIntent().putExtra("folder", input.toString());
                  getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                      getActivity().getIntent());
                  dialog.dismiss();
                } else if (dialog.getInputEditText() != null) {
                  dialog.getInputEditText().setError(getString(R.string.folder_error));
                }
              }
            }).build();
  }
}
