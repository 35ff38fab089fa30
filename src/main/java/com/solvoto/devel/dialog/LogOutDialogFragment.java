/*
 * Confirms logout with two site-colored buttons and, on OK, signs the user out and restarts the
 * app at the launcher. OK shows a tinted spinner while a logout request carrying the stored
 * session id is sent. On success the stored user and book ids are zeroed, table data is removed,
 * the socket is disconnected, and LauncherActivity starts on a cleared stack. A
 * deprecated-endpoint reply instead asks the host activity for a client check. Button clicks reach
 * this class through LogOutDialogFragment_ViewBinding.
 */
package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.launcher.LauncherActivity;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.account.LogoutRequest;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.utils.Utils;

import info.hoang8f.widget.FButton;

public class LogOutDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and reused in logOutListener to tint the spinner, so it is filled
     * before either button can be pressed.
     */
    private int siteColor;
    public static final String DIALOG_TAG = LogOutDialogFragment.class.getName();

    /**
     * Created on the first OK press and reused on later presses.
     */
    private ProgressDialog progress = null;

    @BindView(R.id.btn_cancel) FButton cancelButton;
    @BindView(R.id.btn_ok) FButton okButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.logout_layout, null);

        ButterKnife.bind(this, contentView);

        siteColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        cancelButton.setButtonColor(siteColor);
        okButton.setButtonColor(siteColor);

        return new MaterialDialog.Builder(getActivity())
                .customView(contentView, false)
                .autoDismiss(false)
                .build();
    }

    @OnClick(R.id.btn_cancel)
    public void cancelLogOutListener(){
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void logOutListener(){
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            // mutate gives this drawable its own state, so the color filter does not spread to
            // other progress bars that share it.
            Drawable d = (new ProgressBar(getActivity())).getIndeterminateDrawable().mutate();
            d.setColorFilter(siteColor, PorterDuff.Mode.SRC_IN);

            progress.setIndeterminateDrawable(d);
        }

        progress.setMessage("Logging out...");
        progress.show();

        LogoutRequest request = new LogoutRequest();
        request.setSessionId(DatabaseService.getSessionId(getContext()));

        V3AccountService.getInstance(getActivity()).logout(request, new V3AccountService.LogoutListener() {
            @Override
            public void onLogout() {
                if (progress != null)
                    progress.dismiss();

                // Null when the fragment has been detached before the reply; the local cleanup and
                // restart are then skipped, though the spinner is already dismissed.
                if (getActivity() != null) {
                    KnowledgeApp.getInstance().putCurrentAccountUserId(0);
                    KnowledgeApp.getInstance().putLastViewedBookId(0);
                    Utils.removeAllTableData(getActivity());

                    WebSocketClient.getInstance().disconnect();

                    Intent intent = new Intent(getActivity(), LauncherActivity.class);
                    // CLEAR_TOP with NEW_TASK clears the activities above the launcher, and
                    // finishing the current one keeps back from returning to the signed-out
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onEndpointDeprecated() {
                if (progress != null)
                    progress.dismiss();

                if(getActivity() != null) {
                    // Assumes the host is an AbstractActivity; any other host throws
                    // ClassCastException.
                    AbstractActivity abstractActivity = ((AbstractActivity)getActivity());
                    abstractActivity.performClientCheck();
                }
            }
        });
    }
}
