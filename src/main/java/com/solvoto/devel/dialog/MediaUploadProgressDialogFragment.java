/*
 * Shows a determinate progress dialog that the user cannot dismiss, with its title, message and
 * maximum taken from the arguments. The caller calls incrementProgress once per finished upload
 * and must dismiss the dialog itself.
 */
package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class MediaUploadProgressDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = MediaUploadProgressDialogFragment.class.getName();

    /**
     * Read only when the dialog is built, so setListener must come before show. It is not kept in
     * the arguments and is lost if the fragment is recreated.
     */
    private DialogInterface.OnShowListener listener;

    public MediaUploadProgressDialogFragment() {
    }

    public static MediaUploadProgressDialogFragment newInstance(String title, String message, int maxProgress) {
        MediaUploadProgressDialogFragment progressDialogFragment = new MediaUploadProgressDialogFragment();

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("dialogTitle", title);
        argumentsBundle.putString("dialogMessage", message);
        argumentsBundle.putInt("dialogUploadCount", maxProgress);

        progressDialogFragment.setArguments(argumentsBundle);

        return progressDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("dialogTitle");
        String message = getArguments().getString("dialogMessage");
        int maxProgress = getArguments().getInt("dialogUploadCount");

        // progress(false, max, true) makes a determinate bar that shows the count out of
        // maxProgress; no back press or outside touch can close it.
        MaterialDialog progressDialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .progress(false, maxProgress, true)
                .showListener(listener)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();

        return progressDialog;
    }

    public void incrementProgress() {
        MaterialDialog dialog = (MaterialDialog) getDialog();

        // getDialog is null before the dialog exists or after it is gone, and the step is then
        // dropped; with maxProgress 5, five calls fill the bar.
        if (dialog != null) {
            dialog.incrementProgress(1);
        }
    }

    public void setListener(DialogInterface.OnShowListener listener) {
        this.listener = listener;
    }
}
