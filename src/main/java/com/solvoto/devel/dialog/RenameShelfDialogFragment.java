/*
 * Shelf naming dialog. newInstance puts the current name and id in the arguments, and
 * onCreateDialog picks the rename title when a name is given, the add title otherwise, and
 * prefills the input with that name. A non-empty entry goes with the id to the target fragment's
 * onActivityResult under the target request code and RESULT_OK, and then the dialog closes. Cancel
 * only closes it. The caller must set a target fragment before showing.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;

/**
 * Single-input dialog for naming a shelf, used both to add one (empty name) and to rename one. The
 * name goes back to the target fragment under "shelfName", with the shelf's id under "shelfId".
 */
public class RenameShelfDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = RenameShelfDialogFragment.class.getName();

    public static RenameShelfDialogFragment newInstance(String shelfName, int shelfId) {
        RenameShelfDialogFragment fragment = new RenameShelfDialogFragment();

        Bundle args = new Bundle();
        args.putString("shelfName", shelfName);
        args.putInt("shelfId", shelfId);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null or empty name picks the add title and an empty field; for example, "Fiction"
        // picks the rename title and prefills "Fiction".
        final String shelfName = getArguments().getString("shelfName");
        final int shelfId = getArguments().getInt("shelfId");

        // With autoDismiss off, an empty name keeps the dialog open with an error.
        return new MaterialDialog.Builder(getActivity())
                .title(!TextUtils.isEmpty(shelfName) ? R.string.organize_library_rename_shelf : R.string.organize_library_add_shelf)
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
                .input(getString(R.string.organize_library_shelf_name), shelfName,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Only a zero-length entry is refused; isEmpty checks length, so a
                                // name of spaces passes.
                                if (!TextUtils.isEmpty(input)) {
                                    Intent data = new Intent();
                                    data.putExtra("shelfName", input.toString());
                                    data.putExtra("shelfId", shelfId);
                                    // Called directly rather than through an activity result, so
                                    // the target handles the name while this dialog is still
                                    // showing; getTargetFragment must not be null here.
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                    dialog.dismiss();
                                } else if (dialog.getInputEditText() != null) {
                                    // The error is set only when the input view exists.
                                    dialog.getInputEditText().setError(getString(R.string.organize_library_shelf_name_error));
                                }
                            }
                        })
                .build();
    }
}
