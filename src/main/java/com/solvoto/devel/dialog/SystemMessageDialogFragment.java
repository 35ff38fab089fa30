package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.model.session.SystemMessageModel;

/**
 * Shows a message the server sends about the site, a book or this client. A message with an action
 * button opens its URL. A message that blocks the app has no way past it; any other one has a
 * continue button, which tells the listener (when one is set) and closes the dialog.
 */
public class SystemMessageDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = SystemMessageDialogFragment.class.getName();

    public interface SystemMessageListener {
        void onSystemMessageContinue();
    }

    private SystemMessageListener listener;

    public static SystemMessageDialogFragment newInstance(SystemMessageModel systemMessageModel) {
        SystemMessageDialogFragment fragment = new SystemMessageDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("systemMessage", systemMessageModel);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SystemMessageModel model = getArguments().getParcelable("systemMessage");

        // Back and outside taps do nothing; only the buttons leave the dialog.
        setCancelable(false);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .content(model.getText())
                .autoDismiss(false);

        if (!TextUtils.isEmpty(model.getActionButtonText()) && !TextUtils.isEmpty(model.getActionUrl())) {
            builder.positiveText(model.getActionButtonText())
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(model.getActionUrl())));
                        }
                    });
        }

        if (!model.isBlocksApp()) {
            builder.negativeText(R.string.system_message_continue)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onSystemMessageContinue();
                            }
                        }
                    });
        }

        return builder.build();
    }

    public void setListener(SystemMessageListener listener) {
        this.listener = listener;
    }
}
