/*
 * Runs the login screen: it checks the entered email and password, may send the user through a
 * licence screen first, then signs in once a messaging token arrives, stores the session and
 * finishes with RESULT_OK. Sign-in is split across several calls. logInListener stores the trimmed
 * credentials, and processSignIn either starts EULAActivity for RC_EULA or calls signIn. signIn
 * only shows a progress dialog and starts GcmRegistrationIntentService; the login(token) request
 * itself runs when a GCM_TOKEN event reaches onMessageEvent. Sign-up goes out to
 * SignUpGetUserInfoActivity, comes back through onActivityResult into startEULA, and after
 * acceptance rejoins processSignIn with the sign-up credentials, while deep links carried as
 * intentAction and uriData extras are routed by handleDeepLinking. The fields emailAddress,
 * password and dialog carry state between these steps.
 */
package com.solvoto.devel.activity.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.startup.EULAActivity;
import com.solvoto.devel.activity.startup.SignUpGetUserInfoActivity;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.account.LoginRequest;
import com.solvoto.devel.communication.account.PostCreateRequest;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.session.PlatformType;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.model.site.RegistrationConfigModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.notifications.GcmRegistrationIntentService;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.service.JsonDatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.Utils;
import com.solvoto.devel.utils.ValidationUtils;
import com.solvoto.devel.widgets.RetrieveEditText;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AbstractActivity {
    private static final String LOG_TAG = LoginActivity.class.getName();

    /**
     * Request codes told apart in onActivityResult; they must stay distinct, or a sign-up result
     * would be taken for a licence acceptance.
     */
    private static final int RC_EULA = 60;
    private static final int RC_SIGNUP_COMPLETE = 61;

    @BindView(R.id.scrollView) NestedScrollView scrollView;
    @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.email_wrapper) TextInputLayout emailWrapper;
    @BindView(R.id.email) RetrieveEditText etEmail;
    @BindView(R.id.password_wrapper) TextInputLayout passwordWrapper;
    @BindView(R.id.password) RetrieveEditText etPassword;
    @BindView(R.id.sign_up) TextView signUpText;
    @BindView(R.id.logo_image) ImageView logoImage;
    @BindView(R.id.log_in) FButton loginButton;

    /**
     * Credentials sent by login when the token event arrives; they are set either from the form in
     * logInListener or from the sign-up result in startEULA, so they must be assigned before
     * processSignIn runs.
     */
    private String emailAddress;
    private String password;
    /**
     * Progress dialog created in signIn; it stays null until then, which is why both login
     * callbacks check it before dismissing.
     */
    private MaterialDialog dialog;

    public static Intent makeIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * The two extras use the keys that onNewIntent and setupView read back; uriData is treated as
     * a deep link only when intentAction equals Intent.ACTION_VIEW.
     */
    public static Intent makeIntent(Context context, String intentAction, String uriData) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("intentAction", intentAction);
        intent.putExtra("uriData", uriData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The isRegistered guard keeps a second register call for the same subscriber from
        // reaching EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Register with the event bus so we can receive events.
            EventBus.getDefault().register(this);
        }

        // setupView runs after ButterKnife.bind because it uses the bound views.
        setupView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.d(LOG_TAG, "onNewIntent called");

        // Handle intent case
        String intentAction = intent.getStringExtra("intentAction");

        // The null check comes first, so a missing extra does not throw. Unlike setupView, this
        // path handles the link in every registration mode.
        if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
            handleDeepLinking(intent.getStringExtra("uriData"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_EULA) {
            if (resultCode == RESULT_OK) {
                // User has agreed to EULA agreement so now sign in
                PreferencesManagerFactory.getAppInstance().put(SharedPref.HAS_ACCEPTED_LICENCE, true, this);
                // The flag stored just above makes processSignIn take its signIn branch instead of
                // reopening the licence screen; any other result code leaves the user on this
                // screen.
                processSignIn();
            }
        } else if (requestCode == RC_SIGNUP_COMPLETE && resultCode == RESULT_OK) {
            // Go to the EULA screen
            startEULA(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity, so no GCM_TOKEN event can
        // start a login after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.login_layout);
    }

    /**
     * Delivered on the main thread. Only GCM_TOKEN events are acted on: the token from the event
     * bundle becomes the device messaging token, sent with whatever emailAddress and password were
     * stored last.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction eventBusAction) {
        if (EventBusActionType.GCM_TOKEN == eventBusAction.getType()) {
            String token = eventBusAction.getBundle().getString("gcmToken");
            login(token);

        }
    }

    @OnClick(R.id.log_in)
    public void logInListener() {
        if (validateFormData()) {
            emailAddress = etEmail.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            processSignIn();
        }
    }

    @OnClick(R.id.forgot_password)
    public void forgotPasswordListener() {
        // autoDismiss(false) keeps the dialog open after the reset button is pressed. An invalid
        // address therefore only puts an error on the input so the user can retry, and the dialog
        // closes only once resetPassword has started or on cancel.
        new MaterialDialog.Builder(this).content(R.string.forgot_password_header).autoDismiss(false)

                .input(getString(R.string.login_email_hint), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (!ValidationUtils.isEmailValid(input.toString())) {
                            dialog.getInputEditText().setError(getString(R.string.forgot_password_email_error));
                        } else {
                            resetPassword(input.toString());
                            dialog.dismiss();
                        }
                    }
                })

                .positiveText(R.string.forgot_password_reset)

                .negativeText(android.R.string.cancel)
                .negativeColor(ContextCompat.getColor(this, R.color.color_black_alpha_55))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Needed because autoDismiss is off, so the cancel button would otherwise
                        // leave the dialog showing.
                        dialog.dismiss();
                    }
                }).show();
    }

    @OnClick(R.id.need_help)
    public void needHelpListener() {
        Intent intent = TechnicalAssistanceActivity.makeIntent(this);
        startActivity(intent);
    }

    @OnClick(R.id.sign_up)
    public void signUpListener() {
        // Passes an empty uriData, so sign-up starts without any deep-link data.
        signUpListener("");
    }

    @OnClick(R.id.txt_powered_by_retrieve)
    public void onClickRetrieve() {
        Uri uri = Uri.parse("http://www.poweredsite.example/powered-by");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void setupView() {
        // setColors(0) is called before bookColor is used to tint the progress bar, the login
        // button, the sign-up text and both inputs.
        setColors(0);

        progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        // The progress overlay starts hidden; resetPassword shows it and its callbacks hide it
        // again.
        progressLayout.setVisibility(View.GONE);

        loginButton.setButtonColor(bookColor);
        signUpText.setTextColor(bookColor);

        etEmail.setUnderlineHidden(false);
        etPassword.setUnderlineHidden(false);
        etEmail.setupView(this, emailWrapper, bookColor);
        etPassword.setupView(this, passwordWrapper, bookColor);

        // The registration mode decides the sign-up link. Private and web-only hide it, restricted
        // hides it but still follows a launch deep link, request-only shows the request-access
        // label, open shows the sign-up label, and any other value hides it. signUpListener later
        // routes by this label text, so the labels set here decide which screen a tap opens.
        if ((KnowledgeApp.getInstance().getRegistrationMode() == RegistrationConfigModel.REGISTRATION_MODE_PRIVATE) ||
                (KnowledgeApp.getInstance().getRegistrationMode() == RegistrationConfigModel.REGISTRATION_OPEN_WEB_ONLY) )
        {
            // hide sign up
            signUpText.setVisibility(View.GONE);
        }
        else if (KnowledgeApp.getInstance().getRegistrationMode() == RegistrationConfigModel.REGISTRATION_MODE_RESTRICTED) {
            // hide sign up but still handle deep links
            signUpText.setVisibility(View.GONE);

            // Handle intent case
            if (getIntent().hasExtra("intentAction")) {
                LogUtils.i(LOG_TAG, "INTENT_ACTION = " + getIntent().getStringExtra("intentAction"));

                // In this method, launch deep links are followed only in restricted mode; in every
                // other mode the extras on the starting intent are not read here.
                if (getIntent().getStringExtra("intentAction").equals(Intent.ACTION_VIEW)) {
                    handleDeepLinking(getIntent().getStringExtra("uriData"));
                }
            }
        }
        else if (KnowledgeApp.getInstance().getRegistrationMode() == RegistrationConfigModel.REGISTRATION_MODE_REQUEST_ONLY) {
            // unhide sign up to request access text
            signUpText.setText(getResources().getString(R.string.login_request_access));
            signUpText.setVisibility(View.VISIBLE);
        } else if (KnowledgeApp.getInstance().getRegistrationMode() == RegistrationConfigModel.REGISTRATION_OPEN) {
            // unhide sign up text
            signUpText.setText(getResources().getString(R.string.login_sign_up));
            signUpText.setVisibility(View.VISIBLE);
        } else {
            // hide if not valid
            signUpText.setVisibility(View.GONE);
        }

        // The logo is loaded only when a URL is set; otherwise logoImage is left as it is.
        if (!TextUtils.isEmpty(KnowledgeApp.getInstance().getLogoUrl())) {
            Picasso.with(this).load(KnowledgeApp.getInstance().getLogoUrl()).into(logoImage);
        }

        // Add listener so we know when the keyboard is open and adjust screen accordingly
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Scroll screen depending on whether the keyboard is visible or not
                        if (isOpen) {
                            // An open keyboard jumps to the scroll view's bottom position so the
                            // lower part of the form stays in view; a closed one goes back to its
                            // top position.
                            scrollView.scrollTo(0, scrollView.getBottom());
                        } else {
                            scrollView.scrollTo(0, scrollView.getTop());
                        }
                    }
                });
    }

    /**
     * Email is checked before password, so each tap marks only the first empty field; with both
     * blank, only the email gets focus and an error. Values are trimmed, so whitespace-only input
     * counts as empty, and no email format check is made here, unlike the forgot-password dialog.
     */
    private boolean validateFormData() {
        boolean isFormDataValid = false;

        // Check that an email was entered
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.sign_up_email_error));
        }
        // Check that a password was entered
        else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.sign_up_password_error));
        }
        // All the data is good to go
        else {
            isFormDataValid = true;
        }

        return isFormDataValid;
    }

    private void signUpListener(String uriData) {
        // Check if request access if sign-up then go to different intent
        String buttonText = signUpText.getText().toString();

        // Routing depends on the label text set in setupView. In request-only mode the label
        // equals login_request_access (compared ignoring case) and opens RequestAccessActivity;
        // otherwise sign-up starts for a result, which onActivityResult turns into the licence
        // step.
        if (buttonText.equalsIgnoreCase(getString(R.string.login_request_access))) {
            Intent intent = RequestAccessActivity.makeIntent(this);
            startActivity(intent);
        } else {
            Intent intent = SignUpGetUserInfoActivity.makeIntent(this, KnowledgeApp.getInstance().getLogoUrl(), uriData);
            startActivityForResult(intent, RC_SIGNUP_COMPLETE);
        }
    }

    private void handleDeepLinking(String uriData) {
        Uri data = Uri.parse(uriData);

        // Only the path is logged, the query may carry a password key
        LogUtils.i(LOG_TAG, "handleDeepLinking: path = " + data.getPath());

        // Matching uses contains on the whole string, in this order. A link containing both
        // "welcome" and "signup" goes to password creation, and one containing both "register" and
        // "signup" starts sign-up without passing uriData. A link matching none of the words does
        // nothing.
        if (uriData.contains("reset-password") ||
                uriData.contains("welcome")) {
            // keyValue is null when the link has no key query parameter.
            String keyValue = data.getQueryParameter("key");
            String passwordText;

            // Update question text and send user to password creation flow
            if (data.toString().contains("reset-password")) {
                // A reset-password link gets the update wording; a welcome link gets the
                // first-time question wording.
                passwordText = getString(R.string.sign_up_password_update);
            } else {
                passwordText = getString(R.string.sign_up_password_question);
            }

            Intent resetPasswordIntent = CreateNewPasswordActivity.makeIntent(this, keyValue, passwordText);
            startActivity(resetPasswordIntent);

        } else if (uriData.contains("register")) {
            // Go straight to sign up
            signUpListener();

        } else if (uriData.contains("signup")) {
            // Go straight to sign up
            signUpListener(uriData);
        }
    }

    private void startEULA(Intent data) {
        Intent intent = new Intent(this, EULAActivity.class);
        // The sign-up result is forwarded to the licence screen marked as signUp; survey answers
        // and logo URL default to empty strings when the result lacks them.
        String fullName = data.getStringExtra("firstName");
        String email = data.getStringExtra("email");
        String password = data.getStringExtra("password");
        String uriData = data.getStringExtra("uriData");

        String signUpSurveyAnswers = "";
        if (data.hasExtra("signUpSurveyAnswers")) {
            signUpSurveyAnswers = data.getStringExtra("signUpSurveyAnswers");
        }

        String siteLogoUrl = "";
        if (data.hasExtra("siteLogoUrl")) {
            siteLogoUrl = data.getStringExtra("siteLogoUrl");
        }

        // Stored here because, once the licence is accepted, processSignIn leads to login(token),
        // which sends these fields instead of reading the form.
        emailAddress = email;
        this.password = password;

        intent.putExtra("firstName", fullName);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("signUpOrLogIn", "signUp");
        intent.putExtra("signUpSurveyAnswers", signUpSurveyAnswers);
        intent.putExtra("siteLogoUrl", siteLogoUrl);
        intent.putExtra("uriData", uriData);

        startActivityForResult(intent, RC_EULA);
    }

    /**
     * The licence screen opens only when the app acts as the site and no acceptance has been
     * saved; otherwise, or once acceptance has set the flag, sign-in starts directly. The licence
     * intent carries the raw form text marked as logIn, with the app's logo URL.
     */
    private void processSignIn() {
        // Go to EULA screen (if this guide acts as the site but EULA hasn't been accepted yet) or sign in
        if (KnowledgeApp.getInstance().isActAsSite() && !(PreferencesManagerFactory.getAppInstance().getBoolean(SharedPref.HAS_ACCEPTED_LICENCE, this))) {
            // launch EULA
            Intent intent = new Intent(this, EULAActivity.class);
            intent.putExtra("firstName", "");
            intent.putExtra("email", etEmail.getText().toString());
            intent.putExtra("password", etPassword.getText().toString());
            intent.putExtra("signUpOrLogIn", "logIn");
            intent.putExtra("signUpSurveyAnswers", "");
            intent.putExtra("siteLogoUrl", KnowledgeApp.getInstance().getLogoUrl());
            startActivityForResult(intent, RC_EULA);
        } else {
            signIn();
        }
    }

    private void signIn() {
        // siteColor is taken from the site's background colour and only tints the progress dialog.
        int siteColor = ColorHelper.getColor(this, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();
        dialog = new MaterialDialog.Builder(this).content(R.string.login_signing_in).progress(true, 0).widgetColor(siteColor).show();

        // No login request is sent here: the registration service starts with the site id, the
        // client version and an empty session id, and login runs later when a GCM_TOKEN event
        // reaches onMessageEvent.
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        intent.putExtra("siteId", KnowledgeApp.getInstance().getSiteId());
        intent.putExtra("clientVersion", KnowledgeApp.getInstance().getClientVersion());
        intent.putExtra("sessionId", "");

        startService(intent);
    }

    private void login(String token) {
        LoginRequest request = new LoginRequest();
        request.setSiteId(KnowledgeApp.getInstance().getSiteId());
        request.setBookId(KnowledgeApp.getInstance().getGuideId());
        request.setClientVersion(KnowledgeApp.getInstance().getClientVersion());
        request.setPlatform(PlatformType.ANDROID);
        // Release and device name are combined; for example release "9" with device name "X" gives
        // "9 (X)".
        request.setOsVersion(Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");
        request.setDeviceUid(Utils.getDeviceUId(this));
        request.setDeviceMessagingToken(token);
        request.setEmail(emailAddress);
        request.setPassword(password);

        // A deprecated endpoint hands off to performClientCheck. Success records the user id,
        // stores the session, closes the dialog and finishes with RESULT_OK for the caller. An
        // error closes the dialog and shows the server error on the UI thread.
        V3AccountService.getInstance(this).login(request, new V3AccountService.LoginListener() {
            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }

            @Override
            public void onLogin(UserSessionLoginResponseModel loginResponseModel) {
                KnowledgeApp knowledgeApp = KnowledgeApp.getInstance();
                knowledgeApp.putCurrentAccountUserId(loginResponseModel.getUser().getId());

                JsonDatabaseService.insertLoginSession(LoginActivity.this, loginResponseModel);

                // Null when this login ran without signIn having created the dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoginError(final APIError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showServerErrorDialog(error);
                    }
                });
            }
        });
    }

    private void resetPassword(String username) {
        // The overlay stays up until one of the result callbacks below hides it.
        progressLayout.setVisibility(View.VISIBLE);

        PostCreateRequest request = new PostCreateRequest();
        request.setSiteId(KnowledgeApp.getInstance().getSiteId());
        request.setEmail(username);

        V3AccountService.getInstance(this).resetPassword(request, new V3AccountService.ResetPasswordListener() {
            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }

            @Override
            public void onPasswordReset() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);

                        // Success only shows a confirmation dialog; the login form is left as it
                        // is.
                        new MaterialDialog.Builder(LoginActivity.this)
                                .title(getString(R.string.forgot_password_reset_success_title))
                                .content(getString(R.string.forgot_password_reset_success)).show();
                    }
                });
            }

            @Override
            public void onPasswordResetError(final APIError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);

                        showServerErrorDialog(error);
                    }
                });
            }
        });
    }
}
