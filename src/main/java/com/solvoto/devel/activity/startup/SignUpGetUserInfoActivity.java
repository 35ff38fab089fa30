/*
 * Runs the first sign-up step inside one activity. A fragment collects name and email, and once
 * both pass validation the activity swaps it for the password fragment in the same container. The
 * activity keeps the logo URL and uriData from its intent so moveToPasswordScreen can forward them
 * with the entered name and email. The password fragment then calls setResult and finish on this
 * activity, so its result is what this activity's caller receives.
 */
package com.solvoto.devel.activity.startup;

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
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.ValidationUtils;
import com.solvoto.devel.widgets.RetrieveEditText;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

public class SignUpGetUserInfoActivity extends AbstractActivity {

    private static final String LOG_TAG = SignUpGetUserInfoActivity.class.getName();
    private String logoUrl;
    private String uriData;

    /**
     * Sets no flags, unlike the password screen's intent; the caller receives whatever result the
     * password fragment later sets on this activity.
     */
    public static Intent makeIntent(Context context, String siteLogoUrl, String uriData){
        Intent intent = new Intent(context, SignUpGetUserInfoActivity.class);
        intent.putExtra("siteLogoUrl", siteLogoUrl);
        intent.putExtra("uriData", uriData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setContentView(R.layout.activity_startup);
        setColors(0);
        // The fields stay null when an extra is absent, and both fragments null-check the logo URL
        // before loading it.
        if(getIntent().hasExtra("siteLogoUrl")) {
            logoUrl = getIntent().getStringExtra("siteLogoUrl");
        }
        if(getIntent().hasExtra("uriData")) {
            uriData = getIntent().getStringExtra("uriData");
        }
        // Skipped on recreation because the fragment manager restores whichever fragment was
        // showing, which may already be the password fragment.
        if(savedInstanceState == null) {
            Fragment fragment = SignUpGetUserInfoFragment.newInstance(logoUrl, uriData);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * No back-stack entry is added, so the user-info fragment is removed rather than kept under
     * the password fragment. commitAllowingStateLoss lets the commit go through after state is
     * saved, but the change can be lost if the activity is then recreated.
     */
    protected void moveToPasswordScreen(String name, String email) {
        Fragment fragment = SignUpCreatePasswordActivity.SignUpCreatePasswordFragment.newInstance(logoUrl, name, email, uriData);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }


    public static class SignUpGetUserInfoFragment extends AbstractFragment {

        @BindView(R.id.name_wrapper) TextInputLayout nameWrapper;
        @BindView(R.id.name) RetrieveEditText nameText;
        @BindView(R.id.email_wrapper) TextInputLayout emailWrapper;
        @BindView(R.id.email) RetrieveEditText emailText;
        @BindView(R.id.logo_image) ImageView logoImage;
        @BindView(R.id.continue_next) FButton continueNext;

        private Unbinder unbinder;
        /**
         * Set in onAttach by casting the context, so only a SignUpGetUserInfoActivity can host
         * this fragment; any other host throws ClassCastException.
         */
        private SignUpGetUserInfoActivity activity;

        public static SignUpGetUserInfoFragment newInstance(String siteLogoUrl, String uriData) {
            SignUpGetUserInfoFragment fragment = new SignUpGetUserInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("siteLogoUrl", siteLogoUrl);
            bundle.putString("uriData", uriData);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.signup_user_info_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            //Get passed through arguments
            String logoUrl = "";
            // A key stored with a null value passes containsKey and yields null, hence the null
            // check before Picasso loads the image.
            if(this.getArguments().containsKey("siteLogoUrl")){
                logoUrl = this.getArguments().getString("siteLogoUrl");
            }
            if (logoUrl != null && !logoUrl.isEmpty()) {
                Picasso.with(getActivity()).load(logoUrl).into(logoImage);
            }
            //Setup UI Elements
            nameText.setUnderlineHidden(false);
            emailText.setUnderlineHidden(false);
            // activity is already set here because onAttach runs before onCreateView.
            nameText.setupView(getContext(), nameWrapper, activity.getBookColor());
            emailText.setupView(getContext(), emailWrapper, activity.getBookColor());
            continueNext.setButtonColor(activity.getBookColor());

            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (SignUpGetUserInfoActivity) context;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        @OnClick(R.id.back)
        public void onBack(){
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
            // The && short-circuits, so the email is checked and its error shown only after the
            // name passes.
            if (validateNameData() && validateEmailData()) {
                // The values are passed untrimmed: "  Ann " passes the trimmed name check and
                // reaches the password step as "  Ann ".
                activity.moveToPasswordScreen(nameText.getText().toString(), emailText.getText().toString());
            }
        }

        private boolean validateNameData() {
            boolean isOkayToProceed = false;
            String name = nameText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameText.requestFocus();
                nameText.setError(getString(R.string.sign_up_name_error));
            } else {
                isOkayToProceed = true;
            }
            return isOkayToProceed;
        }

        private boolean validateEmailData() {
            boolean isOkayToProceed = false;
            // The email text is validated and later handed over without trimming, unlike the name
            // check.
            if(ValidationUtils.isEmailValid(emailText.getText().toString())){
                isOkayToProceed = true;
            } else {
                emailText.requestFocus();
                emailText.setError(getString(R.string.sign_up_email_error));
            }
            return isOkayToProceed;
        }
    }
}
