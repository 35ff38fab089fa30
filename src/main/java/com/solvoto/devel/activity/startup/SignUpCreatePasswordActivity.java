/*
 * Collects and confirms a password for sign-up, then returns every collected value to whoever
 * started the host activity. The activity only copies its intent extras into the fragment's
 * arguments, and the fragment does the work. On continue the fragment validates both fields and,
 * if online, asks the user service whether a sign-up survey is active. An active survey runs in
 * another activity whose answers return through onActivityResult into surveyAnswers; otherwise
 * goToEULA runs directly. goToEULA packs the values into a RESULT_OK intent and finishes the host.
 */
package com.solvoto.devel.activity.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3UserService;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.launcher.SignupSurveyResponseModel;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.RetrieveEditText;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

public class SignUpCreatePasswordActivity extends AbstractActivity {

    private static final String LOG_TAG = SignUpCreatePasswordActivity.class.getName();

    /**
     * FORWARD_RESULT hands the caller's own reply target to this activity, so the result set here
     * goes to the activity that started the caller, when the caller was itself started for a
     * result.
     */
    public static Intent makeIntent(Context context, String logoUrl, String firstName, String email, String uriData) {
        Intent intent = new Intent(context, SignUpCreatePasswordActivity.class);
        intent.putExtra("siteLogoUrl", logoUrl);
        intent.putExtra("firstName", firstName);
        intent.putExtra("email", email);
        intent.putExtra("uriData", uriData);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setContentView(R.layout.activity_startup);
        setColors(0);
        // Missing extras fall back to empty strings, but uriData is passed on as read, so it is
        // null when that extra is absent.
        String siteLogoUrl = "";
        if (getIntent().hasExtra("siteLogoUrl")) {
            siteLogoUrl = getIntent().getStringExtra("siteLogoUrl");
        }
        String firstName = "";
        if (getIntent().hasExtra("firstName")) {
            firstName = getIntent().getStringExtra("firstName");
        }
        String email = "";
        if (getIntent().hasExtra("email")) {
            email = getIntent().getStringExtra("email");
        }
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = SignUpCreatePasswordFragment.newInstance(siteLogoUrl, firstName, email, getIntent().getStringExtra("uriData"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static class SignUpCreatePasswordFragment extends AbstractFragment {

        @BindView(R.id.password_wrapper) TextInputLayout passwordWrapper;
        @BindView(R.id.password) RetrieveEditText passwordText;
        @BindView(R.id.confirm_password_wrapper) TextInputLayout confirmPasswordWrapper;
        @BindView(R.id.confirm_password) RetrieveEditText confirmPasswordText;
        @BindView(R.id.logo_image) ImageView logoImage;
        @BindView(R.id.continue_next) FButton continueNext;

        private Unbinder unbinder;
        /**
         * Set in onAttach, which runs before onCreateView, so the book-colour calls there can use
         * it.
         */
        private AbstractActivity activity;
        private String firstName;
        private String email;
        private String logoUrl;
        private String uriData;
        /**
         * Request code for the survey activity; onActivityResult ignores results carrying any
         * other code.
         */
        private int surveyRequestCode = 1;
        /**
         * Stays empty unless the survey activity returns RESULT_OK, so goToEULA sends an empty
         * string when no survey was shown.
         */
        private String surveyAnswers = "";


        /**
         * Values go into the arguments Bundle because arguments survive fragment recreation, which
         * re-creates the fragment through the no-argument constructor.
         */
        public static SignUpCreatePasswordFragment newInstance(String siteLogoUrl, String firstName, String email, String uriData) {
            SignUpCreatePasswordFragment signUpCreatePasswordFragment = new SignUpCreatePasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putString("siteLogoUrl", siteLogoUrl);
            bundle.putString("firstName", firstName);
            bundle.putString("email", email);
            bundle.putString("uriData", uriData);
            signUpCreatePasswordFragment.setArguments(bundle);
            return signUpCreatePasswordFragment;
        }

        public SignUpCreatePasswordFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.signup_password_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            //Get passed through arguments
            logoUrl = "";
            // Arguments are re-read on every view creation. A key stored with a null value still
            // passes containsKey and yields null, hence the null check before loading the logo.
            if(this.getArguments().containsKey("siteLogoUrl")){
                logoUrl = this.getArguments().getString("siteLogoUrl");
            }
            if (logoUrl != null && !logoUrl.isEmpty()) {
                Picasso.with(getActivity()).load(logoUrl).into(logoImage);
            }
            firstName = "";
            if(this.getArguments().containsKey("firstName")){
                firstName = this.getArguments().getString("firstName");
            }
            email = "";
            if(this.getArguments().containsKey("email")){
                email = this.getArguments().getString("email");
            }
            uriData = "";
            uriData = this.getArguments().getString("uriData");
            //Setup UI Elements
            passwordText.setUnderlineHidden(false);
            confirmPasswordText.setUnderlineHidden(false);
            passwordText.setupView(getContext(), passwordWrapper, activity.getBookColor());
            confirmPasswordText.setupView(getContext(), confirmPasswordWrapper, activity.getBookColor());
            continueNext.setButtonColor(activity.getBookColor());

            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (AbstractActivity) context;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        @OnClick(R.id.back)
        public void onBack(){
            // Finishing without setResult gives the host's caller RESULT_CANCELED, since only
            // goToEULA sets a result.
            if (activity != null){
                activity.finish();
            }
        }

        @OnClick(R.id.txt_powered_by_retrieve)
        public void onClickRetrieve() {
            Uri uri = Uri.parse("http://www.vendor.example/powered-by");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @OnClick(R.id.continue_next)
        public void onClickContinue() {
            // Invalid input stops here with an error on the offending field, and no request is
            // sent.
            if (validateFormData()) {
                checkIsSurveyActive();
            }
        }

        private void checkIsSurveyActive() {
            // When offline only a snackbar appears, and the user stays on this screen to try
            // again.
            if (!(((AbstractActivity) getActivity()).isOnline())) {
                ((AbstractActivity) getActivity()).showOfflineSnackbar();
            } else {
                V3UserService.getInstance(getActivity()).isSurveyActive(new V3UserService.IsSurveyActiveListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        if (getActivity() != null) {
                            AbstractActivity mainActivity = (AbstractActivity) getActivity();
                            mainActivity.performClientCheck();
                        }
                    }

                    @Override
                    public void onIsSurveyActiveResponse(final SignupSurveyResponseModel model) {
                        // The listener may be called off the UI thread or after the fragment is
                        // detached. getActivity and isAdded guard against a detached fragment
                        // before startActivityForResult or goToEULA touch it.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isAdded()) {
                                        // A null model, a model without a survey, and an inactive
                                        // survey all go straight to goToEULA; only an active
                                        // survey opens the survey screen.
                                        if (model != null && model.getSurvey() != null) {
                                            if (model.getSurvey().isActive()) {
                                                //Go to survey home activity
                                                Intent intent = SignUpSurveyHomeActivity.makeIntent(getActivity(), logoUrl, model.getSurvey());
                                                // Started from the fragment rather than the
                                                // activity, so the result arrives in this fragment's
                                                // onActivityResult with surveyRequestCode.
                                                startActivityForResult(intent, surveyRequestCode);
                                            } else {
                                                //Skip to signup with EULA
                                                goToEULA();
                                            }
                                        } else {
                                            goToEULA();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled survey is ignored here, leaving the user on the password screen with the
            // typed values intact.
            if(requestCode == surveyRequestCode && resultCode == Activity.RESULT_OK) {
                surveyAnswers = data.getStringExtra("signUpSurveyAnswers");
                goToEULA();
            }
        }

        /**
         * Sets the result on the host, not the fragment. This works whether the fragment sits in
         * its own activity or replaced the user-info fragment inside SignUpGetUserInfoActivity.
         */
        public void goToEULA() {
            Intent intent = new Intent();
            intent.putExtra("firstName", firstName);
            intent.putExtra("email", email);
            // Only the password is trimmed here: "abc " typed in both fields passes validation and
            // is sent as "abc".
            intent.putExtra("password", passwordText.getText().toString().trim());
            intent.putExtra("signUpOrLogIn", "signUp");
            intent.putExtra("signUpSurveyAnswers", surveyAnswers);
            intent.putExtra("siteLogoUrl", logoUrl);
            intent.putExtra("uriData", uriData);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        /**
         * The checks run in order and stop at the first failure, so at most one field shows an
         * error per click.
         */
        private boolean validateFormData() {
            boolean isOkayToProceed = false;

            // The first field is trimmed for the emptiness check but the confirm field is not, and
            // equality compares untrimmed text: "abc" and "abc " fail with the match error.
            if (TextUtils.isEmpty(passwordText.getText().toString().trim())) {
                passwordText.requestFocus();
                passwordText.setError(getString(R.string.sign_up_password_error));
            } else if (TextUtils.isEmpty(confirmPasswordText.getText().toString())) {
                confirmPasswordText.requestFocus();
                confirmPasswordText.setError(getString(R.string.sign_up_password_error));
            } else if (!passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                confirmPasswordText.requestFocus();
                confirmPasswordText.setError(getString(R.string.sign_up_password_match_error));
            } else {
                isOkayToProceed = true;
            }
            return isOkayToProceed;
        }
    }
}
