/*
 * Presents a change-password form in a MaterialDialog and submits it to the user service.
 * onCreateDialog inflates the three password fields, binds them and tints them with the current
 * site's color. The positive button calls changePassword, which validates the input, shows a
 * progress dialog and sends an UpdateUserProfileRequest with the current and new passwords. The
 * service callbacks hide the progress and then do one of three things: trigger a client check,
 * report success to the target fragment and dismiss, or show a server error. The hosting activity
 * must be an AbstractActivity, and a target fragment must be set before submitting.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3UserService;
import com.solvoto.devel.communication.user.UpdateUserProfileRequest;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.widgets.RetrieveEditText;

public class ChangePasswordDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = ChangePasswordDialogFragment.class.getName();
    /**
     * Created on the first showProgress call and reused on later submissions. It stays null until
     * then, which is why hideProgress checks it.
     */
    private ProgressDialog progress = null;

    @BindView(R.id.current_password_wrapper)
    TextInputLayout currentPasswordWrapper;
    @BindView(R.id.current_password)
    RetrieveEditText currentPasswordText;

    @BindView(R.id.new_password_wrapper)
    TextInputLayout newPasswordWrapper;
    @BindView(R.id.new_password)
    RetrieveEditText newPasswordText;

    @BindView(R.id.confirm_password_wrapper)
    TextInputLayout confirmPasswordWrapper;
    @BindView(R.id.confirm_password)
    RetrieveEditText confirmPasswordText;

    /**
     * Background color of the current site, computed in onCreateDialog. It tints both the password
     * fields and the progress spinner.
     */
    private int siteColor;

    public ChangePasswordDialogFragment() {
    }

    public static ChangePasswordDialogFragment newInstance() {
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_password_dialog, null);

        ButterKnife.bind(this, view);

        siteColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();

        currentPasswordText.setUnderlineHidden(false);
        currentPasswordText.setupView(getContext(), currentPasswordWrapper, siteColor);

        newPasswordText.setUnderlineHidden(false);
        newPasswordText.setupView(getContext(), newPasswordWrapper, siteColor);

        confirmPasswordText.setUnderlineHidden(false);
        confirmPasswordText.setupView(getContext(), confirmPasswordWrapper, siteColor);

        // autoDismiss(false) keeps the dialog open after the positive button is pressed, so a
        // failed validation leaves the form on screen. Only a successful update or cancel
        // dismisses it.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.profile_change_password)
                .customView(view, false)
                .autoDismiss(false)
                .inputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .positiveText(this.getString(R.string.complete_profile_submit))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        changePassword();
                    }
                })
                .negativeText(android.R.string.cancel)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    public void changePassword() {
        if (validateData()) {
            KeyboardUtils.closeKeyboardIfShown(getActivity());
            showProgress();

            // Built from app-wide state: the site id and current account user id come from
            // KnowledgeApp, and the session id from DatabaseService. fullName is set to an empty
            // string, and only the two password fields carry form input.
            UpdateUserProfileRequest userProfileRequest = new UpdateUserProfileRequest();
            userProfileRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            userProfileRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            userProfileRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            userProfileRequest.setFullName("");
            userProfileRequest.setCurrentPassword(currentPasswordText.getText().toString());
            userProfileRequest.setPassword(newPasswordText.getText().toString());

            V3UserService.getInstance(getActivity()).updateUserProfile(userProfileRequest, new V3UserService.UpdateProfileListener() {
                @Override
                public void onEndpointDeprecated() {
                    // On a deprecated endpoint the form stays open and the activity's client check
                    // takes over. getActivity returns null once the fragment is detached, hence
                    // the guard.
                    hideProgress();
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onProfileUpdated(UserModel updatedUserModel) {
                    hideProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    // Reports success through the target fragment's onActivityResult with
                    // RESULT_OK and the activity's own Intent, then closes the dialog. This is
                    // skipped if the fragment has been detached.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    dismiss();
                }

                @Override
                public void onProfileUpdateFailed(final APIError error) {
                    if (getActivity() != null) {
                        // Hiding the progress and showing the error are posted to the UI thread.
                        // The activity is read again inside run because the fragment can detach
                        // before the Runnable executes.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if (abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            // mutate gives this spinner its own drawable state, so the site-color filter does not
            // tint other progress bars that share the same drawable.
            Drawable drawable = new ProgressBar(getActivity()).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(siteColor, PorterDuff.Mode.SRC_IN);
            progress.setIndeterminateDrawable(drawable);
        }
        progress.setMessage("Please wait..");
        progress.show();
    }

    private void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, focusing that field and setting
     * its error. The rules are: the current password is not blank; the new password is at least 4
     * characters after trimming; the confirmation equals the new password, compared untrimmed. For
     * example, a new password "abc" fails the length check. A new password " abcd" passes the
     * length check, but a confirmation "abcd" then fails the match because the comparison keeps
     * spaces.
     */
    private boolean validateData() {
        boolean result = true;
        if (TextUtils.isEmpty(currentPasswordText.getText().toString().trim())) {
            result = false;
            currentPasswordText.requestFocus();
            currentPasswordText.setError(getString(R.string.sign_up_password_error));
        } else if (TextUtils.isEmpty(newPasswordText.getText().toString().trim()) || newPasswordText.getText().toString().trim().length() < 4) {
            result = false;
            newPasswordText.requestFocus();
            newPasswordText.setError(getString(R.string.sign_up_password_error));
        } else if (!newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
            result = false;
            confirmPasswordText.requestFocus();
            confirmPasswordText.setError(getString(R.string.sign_up_password_match_error));
        }
        return result;
    }
}
