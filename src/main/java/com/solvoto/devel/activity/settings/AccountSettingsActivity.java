/*
 * Shows the account settings screen. The activity sets up its toolbar and adds the settings
 * fragment the first time it is created. The fragment shows the signed-in user's email from the
 * local login-session store. It offers rows to change the password and open the profile, two
 * switches for HD quality and autoplay kept in the app singleton, and a caption-language picker
 * stored in the app preferences under the captions key. Colors for the scroll bar, headers, row
 * ripples and switches come from the host activity's book color and its light and dark tints.
 * Three quick taps on the version text open a dialog with account and session details.
 */
package com.solvoto.devel.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.profile.YourProfileActivity;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.dialog.ChangePasswordDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.captions.CaptionLanguage;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

import java.util.ArrayList;
import java.util.Arrays;

public class AccountSettingsActivity extends AbstractActivity {
    /**
     * Uses the full class name, and the nested fragment logs under the same tag.
     */
    private static final String LOG_TAG = AccountSettingsActivity.class.getName();

    public static Intent makeIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // adding another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = LibrarySettingsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }


    private void setupToolbar() {
        setTitle(getString(R.string.account_settings_title));
        showBackButton();
        setColors(0);
    }

    /**
     * The bound view fields are usable only between the bind in onCreateView and the unbind in
     * onDestroyView.
     */
    public static class LibrarySettingsFragment extends AbstractFragment {

        private Unbinder unbinder;

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;

        @BindView(R.id.user_header)
        TextView userHeaderText;

        @BindView(R.id.user_email)
        TextView userEmailText;

        @BindView(R.id.change_password_layout)
        RelativeLayout changePasswordLayout;

        @BindView(R.id.edit_profile_layout)
        RelativeLayout editProfileLayout;

        @BindView(R.id.library_header)
        TextView libraryHeaderText;

        @BindView(R.id.hd_switch)
        SwitchCompat hdSwitch;

        @BindView(R.id.autoplay_switch)
        SwitchCompat autoplaySwitch;

        @BindView(R.id.video_captions_layout)
        RelativeLayout videoCaptionsLayout;

        @BindView(R.id.video_captions)
        TextView videoCaptionsText;

        @BindView(R.id.app_version)
        TextView appVersionText;

        /**
         * Passed to the change-password dialog as its target request code; onActivityResult
         * matches on the same value.
         */
        private final int RC_CHANGE_PASSWORD = 15;

        public static LibrarySettingsFragment newInstance() {
            return new LibrarySettingsFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // The view is not attached to the container here because the fragment manager attaches
            // the view this method returns.
            View view = getActivity().getLayoutInflater().inflate(R.layout.account_settings_layout,
                    container, false);
            // Binding must come before setupView, which reads every bound field.
            unbinder = ButterKnife.bind(this, view);

            setupView();
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result for the change-password request shows the confirmation; every
            // result is still passed to super afterwards.
            if (requestCode == RC_CHANGE_PASSWORD && resultCode == Activity.RESULT_OK) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(getActivity())
                                .content(R.string.profile_data_field_update_successful)
                                .positiveText(android.R.string.ok)
                                .show();
                    }
                });
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Nulls the view fields and removes the row click listeners, so the fragment holds no
            // views after its view is destroyed.
            unbinder.unbind();
        }

        @OnClick(R.id.change_password_layout)
        public void changePasswordListener() {
            ChangePasswordDialogFragment dialogFragment = ChangePasswordDialogFragment.newInstance();
            // Lets the dialog reach this fragment and report back under RC_CHANGE_PASSWORD.
            dialogFragment.setTargetFragment(this, RC_CHANGE_PASSWORD);
            dialogFragment.show(getFragmentManager(), ChangePasswordDialogFragment.DIALOG_TAG);
        }

        @OnClick(R.id.edit_profile_layout)
        public void editProfileListener() {
            Intent intent = YourProfileActivity.makeIntent(getActivity(), 0);
            startActivity(intent);
        }

        @OnClick(R.id.video_captions_layout)
        public void videoCaptionsListener() {
            // A fresh list in the same order as the dialog items, so the index the dialog returns
            // maps straight back to a language string.
            final ArrayList<String> languages = new ArrayList<>(
                    Arrays.asList(CaptionLanguage.getStringArray()));
            String lastUsed = PreferencesManagerFactory.getAppInstance().getString(SharedPref.CAPTIONS, getActivity());
            int selectedIndex;
            // With no stored caption the first language is preselected; otherwise the stored
            // string's position is used, e.g. a stored value matching the third entry preselects
            // index 2.
            if (TextUtils.isEmpty(lastUsed)) {
                selectedIndex = 0;
            } else {
                selectedIndex = getLanguage(lastUsed);
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.account_settings_video_captions)
                    .items(languages)
                    .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which,
                                                   CharSequence text) {
                            // which is the position in languages, whose order matches the list
                            // shown in the dialog.
                            String language = languages.get(which);
                            CaptionLanguage captionLanguage =
                                    CaptionLanguage.findByLanguage(language);
                            // The stored value is captionLanguage.getLanguage(), which getLanguage
                            // later matches against the same string array when this dialog
                            // reopens.
                            PreferencesManagerFactory.getAppInstance().put(SharedPref.CAPTIONS, captionLanguage.getLanguage(), getActivity());
                            videoCaptionsText.setText(language);
                            return false;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .show();
        }

        /**
         * Fills the account section, tints the views, connects the two switches and shows the
         * stored caption language and the version.
         */
        private void setupView() {
            LoginSessionDataManager dataManager = new LoginSessionDataManager(getActivity());

        /* Set up Account Header Section */
            UserSessionLoginResponseModel model = dataManager.selectById(KnowledgeApp.getInstance().getCurrentAccountUserId());
            userEmailText.setText(model.getEmail());

            scrollView.setScrollBarColor(activity.getBookColor());
            userHeaderText.setTextColor(activity.getBookColor());
            libraryHeaderText.setTextColor(activity.getBookColor());

            // The three rows share one ripple built from the activity's light and dark book tints.
            changePasswordLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(),
                    activity.getBookColorDarkTint()));

            editProfileLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(),
                    activity.getBookColorDarkTint()));
            videoCaptionsLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(),
                    activity.getBookColorDarkTint()));

            // Listeners are registered before the setChecked calls below, so a setChecked that
            // changes the state also runs the tint and store logic.
            hdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked uses the book tint for the track and the book color for the thumb;
                    // unchecked uses the two gray color resources.
                    if (isChecked) {
                        hdSwitch.getTrackDrawable().setColorFilter(activity.getBookColorLightTint(), PorterDuff.Mode.SRC_IN);
                        hdSwitch.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                    } else {
                        hdSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                        hdSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                    }
                    // Writes the new state back to the app singleton, where the initial value is
                    // also read from below.
                    KnowledgeApp.getInstance().withQualityHd(isChecked);
                }
            });

            autoplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        autoplaySwitch.getTrackDrawable().setColorFilter(activity.getBookColorLightTint(), PorterDuff.Mode.SRC_IN);
                        autoplaySwitch.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                    } else {
                        autoplaySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                        autoplaySwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                    }
                    KnowledgeApp.getInstance().withAutoPlay(isChecked);
                }
            });
            hdSwitch.setChecked(KnowledgeApp.getInstance().isQualityHd());
            autoplaySwitch.setChecked(KnowledgeApp.getInstance().shouldAutoPlay());
            String captions = PreferencesManagerFactory.getAppInstance().getString(SharedPref.CAPTIONS, getActivity());
            // Shows the raw stored caption string, which is empty until a language has been
            // picked.
            videoCaptionsText.setText(captions);
            handleAppVersionTouch();
        }

        /**
         * Sets the version label and installs the tap counter that opens the account detail
         * dialog.
         */
        private void handleAppVersionTouch() {
            appVersionText.setText(getString(R.string.account_settings_version, "9.17"));
            appVersionText.setOnTouchListener(new View.OnTouchListener() {
                Handler handler = new Handler();

                // The counter state lives in this listener instance and persists across touches
                // for as long as the view keeps the listener.
                int numberOfTaps = 0;
                long lastTapTimeMs = 0;
                long touchDownMs = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownMs = System.currentTimeMillis();
                            break;

                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacksAndMessages(null);

                            // A press held longer than the tap timeout is not counted and restarts
                            // the sequence.
                            if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
                                //it was not a tap

                                numberOfTaps = 0;
                                lastTapTimeMs = 0;
                                break;
                            }

                            // Taps at 0, 200 and 400 ms with a 300 ms double-tap timeout count 1,
                            // 2, 3 and open the dialog on the third; a 500 ms gap starts the count
                            // again at 1.
                            if ((numberOfTaps > 0)
                                    && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                                numberOfTaps += 1;
                            } else {
                                numberOfTaps = 1;
                            }

                            lastTapTimeMs = System.currentTimeMillis();


                            // The count is not reset after the dialog opens, so a further quick
                            // tap makes the count 4 and opens it again.
                            if (numberOfTaps >= 3) {
                                showAppDetail();
                            }
                            break;
                    }
                    // Returning true consumes every event, so the text view receives no normal
                    // click handling.
                    return true;
                }
            });
        }

        /**
         * Fills a custom layout with the site id, user id and email from the app singleton and the
         * session id from the database service.
         */
        private void showAppDetail() {
            // Inflated without a parent because the dialog hosts the view.
            final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.account_settings_account_information, null);
            TextView textSiteId = (TextView) dialoglayout.findViewById(R.id.site_id);
            TextView textUserId = (TextView) dialoglayout.findViewById(R.id.user_id);
            TextView textEmail = (TextView) dialoglayout.findViewById(R.id.email);
            TextView textSId = (TextView) dialoglayout.findViewById(R.id.session_id);
            textSiteId.setText(getString(R.string.account_settings_site_id, Integer.toString(KnowledgeApp.getInstance().getSiteId())));
            textUserId.setText(getString(R.string.account_settings_user_id, Integer.toString(KnowledgeApp.getInstance().getCurrentAccountUserId())));
            textEmail.setText(getString(R.string.account_settings_user_email, KnowledgeApp.getInstance().getAccountEmail()));
            textSId.setText(DatabaseService.getSessionId(getActivity()));
            // Touching outside does not close the dialog; only the OK button dismisses it.
            new MaterialDialog.Builder(getActivity())
                    .customView(dialoglayout, true)
                    .canceledOnTouchOutside(false)
                    .positiveText(android.R.string.ok)
                    .show();
        }

        /**
         * Returns the position of the exact, case-sensitive match in the caption language array,
         * or -1 if nothing matches.
         */
        private int getLanguage(String language) {
            final ArrayList<String> languages = new ArrayList<>(
                    Arrays.asList(CaptionLanguage.getStringArray()));
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).equals(language)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
