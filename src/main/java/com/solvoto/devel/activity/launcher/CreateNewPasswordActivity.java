/*
 * Lets a user choose a new password after a reset; the launching intent carries the reset token
 * and a line of text shown above the fields. Both text fields share one validation, which enables
 * the continue button only when the trimmed password has at least 6 characters and the
 * confirmation matches it exactly. Continue sends the token and password to the account service
 * while a progress dialog shows. Success finishes the activity, an API error shows a server error
 * dialog, and a deprecated endpoint calls performClientCheck.
 */
package com.solvoto.devel.activity.launcher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.account.SetPasswordRequest;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

/**
 * The Activity Create New Password Activity is a Activity that asks for user new
 * password <b>Usage:</b><br>
 * <p>
 * To launch this Activity, you must create the intent as follows:<br>
 * </p>
 * <pre>
 * Intent intent = CreateNewPasswordActivity.makeIntent(context, resetToken, passwordText);
 * startActivity(intent);
 * </pre>
 */
public class CreateNewPasswordActivity extends AbstractActivity {
    private static final String LOG_TAG = CreateNewPasswordActivity.class.getName();

    @BindView(R.id.logo_image)
    ImageView logoImage;

    @BindView(R.id.continue_next)
    FButton continueButton;

    @BindView(R.id.confirm_password)
    EditText confirmPassword;

    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.back)
    TextView back;

    @BindView(R.id.txt_password_text)
    TextView txtPasswordText;

    /**
     * Read from the launching intent in onCreate and sent unchanged along with the new password.
     */
    String resetToken;

    /**
     * Created on the first reset attempt and reused for later ones.
     */
    private ProgressDialog progress = null;

    /**
     * Creates the intent for the Activity using the given Context.
     *
     * @param context The context that will launch the intent.
     * @return The new intent to be launched.
     */
    static public Intent makeIntent(Context context, String resetToken, String passwordText) {
        Intent intent = new Intent(context, CreateNewPasswordActivity.class);
        // These keys must match the ones read in onCreate. The passwordText extra is only
        // displayed and is never sent as the password.
        intent.putExtra("resetToken", resetToken);
        intent.putExtra("password", passwordText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        // Bind views to Butter Knife first.
        ButterKnife.bind(this);
        // Apply the color theme.
        setColors(0);
        resetToken = getIntent().getStringExtra("resetToken");
        // This text is only shown; the password sent to the server comes from the password field.
        txtPasswordText.setText(getIntent().getStringExtra("password"));
        // Load logo image.
        if (KnowledgeApp.getInstance().getLogoUrl() != null && !KnowledgeApp.getInstance().getLogoUrl().isEmpty()) {
            Picasso.with(this).load(KnowledgeApp.getInstance().getLogoUrl()).into(logoImage);
        }
        // The button starts disabled because both fields start empty, and only an edit that passes
        // validateFormData enables it.
        continueButton.setEnabled(false);

        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs after each edit in either field, so the button state reflects
                // both fields together.
                if (validateFormData()) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (validateFormData()) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Called when setView method is called, Provides the layout for Create New Password Activity
     */
    @Override
    protected void setView() {
        setContentView(R.layout.signup_password_layout);
    }

    @OnClick(R.id.continue_next)
    public void onContinueClick() {
        resetPassword();
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        finish();
    }

    private void resetPassword() {
        // When offline, only a snackbar is shown; no request is made and no dialog appears.
        if (!isOnline()) {
            showOfflineSnackbar();
        } else {
            if (progress == null) {
                progress = new ProgressDialog(this);
                // The spinner drawable is mutated before it is tinted with bookColor, so the tint
                // does not spread to other progress bars that share the same drawable state.
                Drawable d = new ProgressBar(this).getIndeterminateDrawable().mutate();
                d.setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
                progress.setIndeterminateDrawable(d);
            }
            progress.setMessage("Please wait..");
            progress.show();
            SetPasswordRequest setPasswordRequest = new SetPasswordRequest();
            setPasswordRequest.setResetToken(resetToken);
            // The password is sent untrimmed, even though validation measures its trimmed length.
            setPasswordRequest.setPassword(password.getText().toString());
            V3AccountService.getInstance(this).setPassword(setPasswordRequest, new V3AccountService.SetPasswordListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    performClientCheck();
                }

                @Override
                public void onPasswordSet() {
                    // The success and error callbacks switch to the UI thread before they dismiss
                    // the dialog or finish the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            LogUtils.i(LOG_TAG, "FINISHING CreateNewPasswordActivity");
                            finish();

                        }
                    });
                }

                @Override
                public void onPasswordSetError(APIError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            showServerErrorDialog(error);
                        }
                    });
                }
            });
        }
    }

    private boolean validateFormData() {
        boolean isValidate = false;
        // Example: " abc12 " trims to 5 characters and fails, while "abc123" passes this length
        // check.
        if (TextUtils.isEmpty(password.getText().toString().trim()) || password.getText().toString().trim().length() < 6) {
            isValidate = false;
        } else {
            isValidate = true;
        }
        if (isValidate) {
            // The match compares the untrimmed texts, so "abc123" and "abc123 " differ. A mismatch
            // also puts an error on the confirmation field, even while the user is still typing in
            // the password field.
            if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                confirmPassword.setError(getString(R.string.sign_up_password_match_error));
                isValidate = false;
            } else {
                isValidate = true;
            }
        }
        return isValidate;
    }
}
