/*
 * Error dialog for an APIError passed as a Parcelable argument. onCreateDialog takes its message,
 * or a generic network message when the error or its message is missing, and shows it under the
 * server error title. OK has no callback of its own. The neutral technical-assistance button
 * starts that screen with the same message.
 */
package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;
import com.solvoto.devel.model.error.APIError;

/**
 * Shows an error's message with OK. The second button opens technical assistance with the message
 * filled in as the error that brought the user there.
 */
public class ServerErrorDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = ServerErrorDialogFragment.class.getName();

    public static ServerErrorDialogFragment newInstance(APIError apiError) {
        ServerErrorDialogFragment fragment = new ServerErrorDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("apiError", apiError);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null when newInstance was given null, which the message check below handles.
        APIError apiError = getArguments().getParcelable("apiError");

        // An error without a message shows the generic one.
        final String message = apiError != null && !TextUtils.isEmpty(apiError.getMessage())
                ? apiError.getMessage() : getString(R.string.network_generic_error);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.server_error_title)
                .content(message)
                .positiveText(R.string.button_ok)
                .neutralText(R.string.technical_assistance_title)
                .neutralColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // message is final so this callback can capture it; the text sent is the
                        // one shown, generic fallback included.
                        startActivity(TechnicalAssistanceActivity.makeIntent(getActivity(), message));
                    }
                })
                .build();
    }
}
