/*
 * Shows a one-field text dialog prefilled with a query name and hands the edited name back to the
 * fragment that opened it. The name arrives through the arguments bundle set in newInstance and is
 * read back in onCreateDialog. On submit, non-empty text goes to the target fragment's
 * onActivityResult as RESULT_OK with a "queryName" extra. Empty text leaves the dialog open with
 * an error on the field. The caller must call setTargetFragment before showing, because the result
 * is delivered straight to that fragment.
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

public class EditQueryDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = EditQueryDialogFragment.class.getName();

    /**
     * Kept public and empty so the framework can recreate the fragment; state travels only in the
     * arguments.
     */
    public EditQueryDialogFragment() {

    }

    /**
     * Stores the name under "queryName", the same key that onCreateDialog reads and that the
     * result extra uses.
     */
    public static EditQueryDialogFragment newInstance(String queryName) {
        EditQueryDialogFragment editQueryDialogFragment = new EditQueryDialogFragment();

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("queryName", queryName);
        editQueryDialogFragment.setArguments(argumentsBundle);

        return editQueryDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String currentQueryName = getArguments().getString("queryName");

        // autoDismiss(false) stops buttons from closing the dialog by themselves, so the cancel
        // and successful-submit paths call dismiss explicitly and an empty entry keeps the dialog
        // up.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.segment_details_query_edit_title)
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
                .input(
                        getString(R.string.segment_details_query_name),
                        currentQueryName,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // isEmpty is true only for null or zero length, so a name made of
                                // spaces is accepted as is.
                                if (!TextUtils.isEmpty(input)) {
                                    Intent data = new Intent();
                                    data.putExtra("queryName", input.toString());

                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                    dialog.dismiss();
                                } else if (dialog.getInputEditText() != null) {
                                    dialog.getInputEditText().setError(getString(R.string.segment_details_query_name_error));
                                }
                            }
                        }
                )
                .build();



        return dialog;
    }
}
