/*
 * Hosts a fragment that shows the licence and privacy links before a sign-up or log-in finishes.
 * The fragment reads the user's details and chosen action from the launching intent. For log-in,
 * Get Started simply returns RESULT_OK to the caller. For sign-up, it creates the account, shows a
 * progress dialog and starts the GCM registration service. The activity is registered on EventBus
 * from onCreate, so a GCM_TOKEN event can reach onMessageEvent, which hands the token to the
 * fragment's login. On success, login records licence acceptance, the user id and the session,
 * then finishes this activity or its parent with RESULT_OK.
 */
package com.solvoto.devel.activity.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.account.LoginRequest;
import com.solvoto.devel.communication.account.PostCreateRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.account.EmptyResponseModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.session.PlatformType;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.notifications.GcmRegistrationIntentService;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.service.JsonDatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.Utils;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EULAActivity extends AbstractActivity {

    private static final String LOG_TAG = EULAActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");
        setContentView(R.layout.activity_startup);

        setColors(0);

        // EventBus rejects registering the same subscriber twice, so the check guards against
        // repeat registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Fragment f = EULAFragment.newInstance();
        getSupportFragmentManager().beginTransaction().
                add(R.id.container, f).
                commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the bus from keeping a reference to the destroyed activity and
        // delivering events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN mode delivers the event on the main thread, so the fragment lookup and the login call
     * start on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction action) {
        if (EventBusActionType.GCM_TOKEN == action.getType()) {
            String token = action.getBundle().getString("gcmToken");
            // Only an EULAFragment is ever added to this container, which is what makes the cast
            // hold; with no fragment present, the token is dropped.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f != null) {
                EULAFragment eulaFragment = (EULAFragment) f;
                eulaFragment.login(token);
            }
        }
    }

    public static class EULAFragment extends AbstractFragment {

        @BindView(R.id.logo_image)
        ImageView logoImage;

        @BindView(R.id.txt_eula)
        TextView txtEula;

        @BindView(R.id.txt_privacy_policy)
        TextView txtPrivacyPolicy;

        @BindView(R.id.get_started)
        FButton getStartedButton;

        private Unbinder unbinder;
        /**
         * These strings come straight from intent extras and are null when an extra is absent.
         */
        private String firstName;
        private String email;
        private String password;
        private String action;
        private String logoUrl;
        private String surveyAnswers;
        private String uriData;
        /**
         * Null until signIn runs; the login callbacks dismiss it through dismissSignInDialog.
         */
        private MaterialDialog signInDialog;

        public static EULAFragment newInstance() {
            return new EULAFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            // The extras are reread each time the view is created, so recreating the view picks up
            // the same intent values again.
            firstName = getActivity().getIntent().getStringExtra("firstName");
            email = getActivity().getIntent().getStringExtra("email");
            password = getActivity().getIntent().getStringExtra("password");
            action = getActivity().getIntent().getStringExtra("signUpOrLogIn");
            surveyAnswers = getActivity().getIntent().getStringExtra("signUpSurveyAnswers");
            uriData = getActivity().getIntent().getStringExtra("uriData");

            View userInfoView = getActivity().getLayoutInflater().inflate(R.layout.signup_show_eula_layout, container, false);
            // The returned Unbinder is kept so onDestroyView can clear the bound views and
            // listeners.
            unbinder = ButterKnife.bind(this, userInfoView);

            // Starting from an empty string means a missing or empty siteLogoUrl skips the Picasso
            // load and keeps the layout's own image.
            logoUrl = "";
            if (getActivity().getIntent().hasExtra("siteLogoUrl")) {
                logoUrl = getActivity().getIntent().getStringExtra("siteLogoUrl");
            }

            if(!TextUtils.isEmpty(logoUrl)) {
                Picasso.with(getActivity()).load(logoUrl).into(logoImage);
            }

            // The button and both links share one colour taken from the hosting activity.
            getStartedButton.setButtonColor(activity.getBookColor());
            txtEula.setTextColor(activity.getBookColor());
            txtPrivacyPolicy.setTextColor(activity.getBookColor());


            return userInfoView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Runs after the base teardown and releases the view references bound in onCreateView.
            unbinder.unbind();
        }

        @OnClick(R.id.txt_eula)
        public void onClickEULA() {
            // When offline, a snackbar is shown instead of launching a browser intent for the
            // licence URL.
            if (!((EULAActivity) getActivity()).isOnline()) {
                ((EULAActivity) getActivity()).showOfflineSnackbar();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(getString(R.string.eula_url)))
                );
            }
        }

        @OnClick(R.id.txt_privacy_policy)
        protected void onClickPrivacyPolicy() {
            if (!((EULAActivity) getActivity()).isOnline()) {
                ((EULAActivity) getActivity()).showOfflineSnackbar();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(getString(R.string.privacy_policy_url)))
                );
            }
        }

        @OnClick(R.id.get_started)
        public void getStartedListener() {
            // Hide keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            // The match is trimmed and case-insensitive, so " LogIn " counts as log-in. Every
            // other value, such as "signUp", goes to signUp.
            if (action.trim().equalsIgnoreCase("logIn")) {
                Intent returnIntent = new Intent();
                // No login request is sent on this path; the caller only receives RESULT_OK with
                // an empty intent.
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            } else {
                signUp();
            }
        }

        private void signIn() {
            // The site's background colour tints the indeterminate progress spinner.
            int siteColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();

            signInDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_signing_in)
                    .progress(true, 0)
                    .widgetColor(siteColor)
                    .show();
            // The login request is not sent here. The activity's onMessageEvent waits for a
            // GCM_TOKEN event and passes its token to login, which then dismisses this dialog.
            Intent intent = new Intent(getActivity(), GcmRegistrationIntentService.class);
            intent.putExtra("siteId", KnowledgeApp.getInstance().getSiteId());
            intent.putExtra("clientVersion", KnowledgeApp.getInstance().getClientVersion());
            intent.putExtra("sessionId", "");
            getActivity().startService(intent);
        }

        private void dismissSignInDialog() {
            // The null check covers login callbacks arriving when signIn never created the dialog.
            if (signInDialog != null) {
                signInDialog.dismiss();
            }
        }

        public void signUp() {
            // Voucher and user group come from the query string. For "...?code=AB12&ug=7", voucher
            // is "AB12" and userGroupUid is "7"; a missing parameter becomes an empty string.
            Uri data = Uri.parse(uriData);

            // Sign up the user
            PostCreateRequest postCreateRequest = new PostCreateRequest();
            postCreateRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            postCreateRequest.setFullName(firstName);
            postCreateRequest.setEmail(email);
            postCreateRequest.setPassword(password);
            postCreateRequest.setDeviceUid(Utils.getDeviceUId(getActivity()));
            postCreateRequest.setPlatform(PlatformType.ANDROID);
            postCreateRequest.setVoucher(data.getQueryParameter("code") != null ? data.getQueryParameter("code") : "");
            postCreateRequest.setUserGroupUid(data.getQueryParameter("ug") != null ? data.getQueryParameter("ug") : "");
            postCreateRequest.setSurveyAnswers(surveyAnswers);

            // The request is built first, but when offline nothing is sent and only the snackbar
            // appears.
            if (!((EULAActivity) getActivity()).isOnline()) {
                ((EULAActivity) getActivity()).showOfflineSnackbar();
            } else {
                V3AccountService.getInstance(getActivity()).createAccount(postCreateRequest, new V3AccountService.CreateAccountListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        // Each callback checks getActivity because the response may arrive after
                        // the fragment has been detached.
                        if (getActivity() != null) {
                            AbstractActivity abstractActivity = ((AbstractActivity) getActivity());
                            abstractActivity.performClientCheck();
                        }
                    }

                    @Override
                    public void onAccountCreated(EmptyResponseModel result) {
                        if (getActivity() != null) {
                            // Posting to the UI thread lets signIn create its dialog and start the
                            // service from the main thread, whatever thread delivers the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Non-empty survey answers mark the user as being added to a
                                    // group; for example, "a,b" has length 3 and counts.
                                    boolean addingToGroup = surveyAnswers.length() > 0;
                                    if (addingToGroup) {
                                        // The dialog is prepared but never shown
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.login_content_adding)
                                                .positiveText(R.string.button_ok);
                                    }
                                    // Account creation alone does not log in; signIn starts the
                                    // token step that leads to login.
                                    signIn();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAccountCreatedError(final APIError error) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AbstractActivity abstractActivity = ((AbstractActivity) getActivity());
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

        /**
         * Called from onMessageEvent with the messaging token; it reuses the email and password
         * read from the intent.
         */
        public void login(String token) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            loginRequest.setBookId(KnowledgeApp.getInstance().getGuideId());
            loginRequest.setClientVersion(KnowledgeApp.getInstance().getClientVersion());
            loginRequest.setPlatform(PlatformType.ANDROID);
            // Combines the OS release and device name, for example release "9" and device "X" give
            // "9 (X)".
            loginRequest.setOsVersion(Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");
            loginRequest.setDeviceUid(Utils.getDeviceUId(getActivity()));
            loginRequest.setDeviceMessagingToken(token);
            loginRequest.setEmail(email);
            loginRequest.setPassword(password);

            V3AccountService.getInstance(getActivity()).login(loginRequest, new V3AccountService.LoginListener() {
                @Override
                public void onEndpointDeprecated() {
                    // Each login callback dismisses the progress dialog first, so it closes
                    // whatever the outcome.
                    dismissSignInDialog();
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = ((AbstractActivity) getActivity());
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onLogin(UserSessionLoginResponseModel result) {
                    dismissSignInDialog();
                    if (getActivity() != null) {
                        // The licence is recorded as accepted only after a successful login, not
                        // when Get Started is tapped.
                        PreferencesManagerFactory.getAppInstance().put(SharedPref.HAS_ACCEPTED_LICENCE, true, getActivity());

                        // we've logged in at this point so set the user id
                        KnowledgeApp app = KnowledgeApp.getInstance();
                        // The current user id is stored before the session is saved to the local
                        // JSON database.
                        app.putCurrentAccountUserId(result.getUser().getId());

                        JsonDatabaseService.insertLoginSession(getContext(), result);

                        // When this activity runs inside a parent activity, the result and finish
                        // go to the parent so the whole flow closes.
                        if (getActivity().getParent() == null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            getActivity().getParent().setResult(Activity.RESULT_OK);
                            getActivity().getParent().finish();
                        }
                    }
                }

                @Override
                public void onLoginError(final APIError error) {
                    dismissSignInDialog();
                    if (getActivity() != null) {
                        // The error dialog is posted to the UI thread and skipped if the activity
                        // has gone in the meantime.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractActivity abstractActivity = ((AbstractActivity) getActivity());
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
}
