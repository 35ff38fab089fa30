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
 * Shows a one-field text dialog prefilled with a segment name and returns the edited name to the
 * fragment that opened it. newInstance puts the current name in the arguments under "segmentName",
 * and onCreateDialog reads it back as the field's prefill. A non-empty submission reaches the
 * target fragment's onActivityResult with RESULT_OK and a "segmentName" extra, then the dialog
 * closes. An empty submission marks the field with an error and stays open. setTargetFragment must
 * be called before show, since the result is pushed directly to that fragment.
 */
public class EditSegmentDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = EditSegmentDialogFragment.class.getName();

    /**
     * Public no-argument constructor so the framework can recreate the fragment; the name lives
     * only in the arguments.
     */
    public EditSegmentDialogFragment() {

    }

    public static EditSegmentDialogFragment newInstance(String segmentName) {
        EditSegmentDialogFragment editSegmentDialogFragment = new EditSegmentDialogFragment();

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("segmentName", segmentName);
        editSegmentDialogFragment.setArguments(argumentsBundle);

        return editSegmentDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String currentSegmentName = getArguments().getString("segmentName");

        // With autoDismiss off, pressing a button does not close the dialog by itself, which is
        // what lets an invalid entry stay on screen; cancel and a valid submit dismiss explicitly.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.segment_details_edit_title)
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
                        getString(R.string.segment_details_segment_name),
                        currentSegmentName,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // TextUtils.isEmpty rejects only null and zero-length input, so
                                // whitespace-only names pass.
                                if (!TextUtils.isEmpty(input)) {
                                    Intent data = new Intent();
                                    data.putExtra("segmentName", input.toString());

                                    // Uses the request code the caller gave to setTargetFragment,
                                    // so the caller can tell this result apart.
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                    dialog.dismiss();
                                } else if (dialog.getInputEditText() != null) {
                                    dialog.getInputEditText().setError(getString(R.string.segment_details_name_error));
                                }
                            }
                        }
                )
                .build();



        return dialog;
    }
}
