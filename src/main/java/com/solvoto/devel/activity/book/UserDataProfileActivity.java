/*
 * Shows and saves one user's profile answers for one book. The activity reads the book id and
 * registration flag from its intent, sets its title, back button and colors, and adds the nested
 * fragment only on first creation. The fragment builds its sections from the locally stored
 * profile config right away, then asks the server for the user's book state and rebuilds them if
 * data comes back. Edits arrive as EventBus FIELD_UPDATED events and are saved through
 * V3LibraryService. In registration mode, a successful save or the back button finishes the
 * activity with a result.
 */
package com.solvoto.devel.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.communication.library.GetPerUserBookInformationRequest;
import com.solvoto.devel.communication.library.PutPerUserBookInformation;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.UserDataFieldsRegisterLayout;
import com.solvoto.devel.layout.UserProfileFieldLayout;
import com.solvoto.devel.layout.UserProfileSectionLayout;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.UserProfileSectionConfigModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileFieldValue;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's profile fields for one book, in the sections of the book's cached profile config.
 * Shown as the book's profile tab, or as the registration gate: then only required fields show,
 * and RESULT_OK is set only once they are saved; anything else closes the book.
 */
public class UserDataProfileActivity extends AbstractActivity {
    /**
     * Log tag shared by the activity and its nested fragment.
     */
    private static final String LOG_TAG = UserDataProfileActivity.class.getName();

    /**
     * The extra keys "bookId" and "registration" must match what onCreate reads. The RESULT_OK or
     * RESULT_CANCELED set in registration mode reaches the caller only if it starts this activity
     * for a result.
     */
    public static Intent makeIntent(Context context, int bookId, boolean isRegistration) {
        Intent intent = new Intent(context, UserDataProfileActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("registration", isRegistration);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // A missing extra gives book id 0, and that value then drives every config lookup and the
        // colors.
        int bookId = getIntent().getIntExtra("bookId", 0);
        boolean isRegistration = getIntent().getBooleanExtra("registration", false);

        // Registration gets a fixed title and no back button. The tab uses the book's stored title
        // when a config is cached, and otherwise keeps the default title.
        if (isRegistration) {
            setTitle(getString(R.string.registration_site_title));
        } else {
            BookConfigHashModel bookConfigHashModel = new BookAllModelDataManager(this).selectBookConfigById(bookId);
            if (bookConfigHashModel != null && bookConfigHashModel.getData() != null) {
                setTitle(bookConfigHashModel.getData().getTitle());
            }
            showBackButton();
        }
        setColors(bookId);

        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // only when there is no saved state avoids a duplicate in the container.
        if (savedInstanceState == null) {
            Fragment fragment = UserDataProfileFragment.newInstance(bookId, isRegistration);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Builds a section layout per config section and saves the answers with the per-user book
     * state. In the tab each edit is saved at once; when registering, the register button saves.
     */
    public static class UserDataProfileFragment extends AbstractFragment {
        /**
         * Views from user_data_profile_layout. onDestroyView sets sectionsLayout to null, and
         * buildSections then treats the view as gone.
         */
        private RelativeLayout progressLayout;
        private ProgressBar progressBar;
        private TextView infoText;
        private LinearLayout sectionsLayout;

        /**
         * Section layouts on screen, in config order. getFieldLayout and processFieldSubmission
         * walk this list, and it is emptied on every rebuild and when the view is destroyed.
         */
        private List<UserProfileSectionLayout> sectionLayouts = new ArrayList<>();
        private int bookId;
        private boolean isRegistration;

        /**
         * The values go into the arguments rather than fields because arguments survive
         * recreation, and onCreate reads them back from there.
         */
        public static UserDataProfileFragment newInstance(int bookId, boolean isRegistration) {
            UserDataProfileFragment fragment = new UserDataProfileFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("bookId", bookId);
            arguments.putBoolean("registration", isRegistration);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            isRegistration = getArguments().getBoolean("registration");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // Inflated with attachToRoot false, because the fragment manager attaches the returned
            // view itself.
            View view = inflater.inflate(R.layout.user_data_profile_layout, container, false);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            infoText = (TextView) view.findViewById(R.id.user_data_profile_info);
            sectionsLayout = (LinearLayout) view.findViewById(R.id.user_data_profile_sections);

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // When no book config is cached, the registration info text stays hidden.
            if (isRegistration) {
                BookConfigHashModel bookConfigHashModel = new BookAllModelDataManager(getContext()).selectBookConfigById(bookId);
                if (bookConfigHashModel != null && bookConfigHashModel.getData() != null) {
                    infoText.setText(getString(R.string.registration_info, bookConfigHashModel.getData().getTitle()));
                    infoText.setVisibility(View.VISIBLE);
                }
            }

            // Sections are built from the cache first so they show before the network call
            // returns; fetchUserState may rebuild them later.
            buildSections();
            fetchUserState();
            return view;
        }

        /**
         * Subscribed only while resumed, so a profile tab under the registration screen does not
         * take that screen's edits.
         */
        @Override
        public void onResume() {
            super.onResume();
            // The isRegistered check keeps a second onResume from registering twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // Field layouts are destroyed before the list is cleared. Once sectionsLayout is null,
            // a late fetchUserState callback finds no view, and buildSections returns early.
            for (UserProfileSectionLayout sectionLayout : sectionLayouts) {
                sectionLayout.destroyFieldLayouts();
            }
            sectionLayouts.clear();
            sectionsLayout = null;
        }

        /**
         * FIELD_UPDATED from a field layout: text answers are shown in the field, and in the tab
         * the answers are saved unless a required field is left empty.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusAction message) {
            // Event types other than FIELD_UPDATED are ignored.
            if (EventBusActionType.FIELD_UPDATED.equals(message.getType())) {
                LogUtils.d(LOG_TAG, "received event FIELD_UPDATED");
                int fieldConfigId = message.getBundle().getInt("fieldConfigId");
                UserProfileConfigInputTypeEnum fieldType = message.getBundle().getParcelable("fieldType");
                UserProfileFieldLayout fieldLayout = getFieldLayout(fieldConfigId);
                // An event whose field id is in none of the shown sections is dropped.
                if (fieldLayout == null) {
                    return;
                }

                // Only the text-like types copy the sent string into the field; other input types
                // are not touched here.
                if (UserProfileConfigInputTypeEnum.TEXT_FIELD == fieldType
                        || UserProfileConfigInputTypeEnum.TEXT_AREA == fieldType
                        || UserProfileConfigInputTypeEnum.INTEGER == fieldType) {
                    fieldLayout.setFieldValueText(message.getBundle().getString("fieldValue"));
                }

                if (!isRegistration) {
                    // Each tab save sends a list holding just the edited field. A required field
                    // that fails validation is never sent; the dialog appears instead.
                    if (fieldLayout.getFieldConfigModel().isRequired() && !fieldLayout.validateField()) {
                        showRequiredFieldDialog(fieldLayout);
                    } else {
                        List<UserProfileFieldValue> profileFields = new ArrayList<>();
                        profileFields.add(fieldLayout.getProfileFieldValue());
                        saveFields(profileFields);
                    }
                }
            }
        }

        /**
         * Sections are searched in order and the first match wins, so if two sections held the
         * same id, the earlier one would be returned. Returns null when nothing matches.
         */
        private UserProfileFieldLayout getFieldLayout(int fieldConfigId) {
            for (UserProfileSectionLayout sectionLayout : sectionLayouts) {
                UserProfileFieldLayout fieldLayout = sectionLayout.getFieldlayout(fieldConfigId);
                if (fieldLayout != null) {
                    return fieldLayout;
                }
            }
            return null;
        }

        /**
         * The message names the field from its config. The dialog only informs and leaves the
         * field as it is.
         */
        private void showRequiredFieldDialog(UserProfileFieldLayout fieldLayout) {
            new MaterialDialog.Builder(getActivity())
                    .content(getString(R.string.profile_data_field_required_error_message, fieldLayout.getFieldConfigModel().getName()))
                    .positiveText(android.R.string.ok)
                    .show();
        }

        /**
         * Register button: the first empty required field is named in a dialog, else every
         * answered field is saved.
         */
        private void processFieldSubmission() {
            // Example: with fields A valid, B empty and optional, and C empty and required, A is
            // collected, B is skipped, the dialog names C, and nothing is sent.
            List<UserProfileFieldValue> profileFields = new ArrayList<>();
            for (UserProfileSectionLayout sectionLayout : sectionLayouts) {
                for (UserProfileFieldLayout fieldLayout : sectionLayout.getFieldLayouts()) {
                    // An optional field that fails validation is left out instead of blocking the
                    // save.
                    if (fieldLayout.validateField()) {
                        profileFields.add(fieldLayout.getProfileFieldValue());
                    } else if (fieldLayout.getFieldConfigModel().isRequired()) {
                        showRequiredFieldDialog(fieldLayout);
                        return;
                    }
                }
            }
            saveFields(profileFields);
        }

        /**
         * Refreshes the cached per-user state. The stored hash is sent, so an unchanged state comes
         * back without data and the sections stay as built; a changed one rebuilds them.
         */
        private void fetchUserState() {
            GetPerUserBookInformationRequest request = new GetPerUserBookInformationRequest();
            // The session id and user id are read at call time, from the local store and the app
            // singleton.
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            BookUserStateResponseHashModel stateHashModel = new PerUserBookInformationDataManager(getContext()).selectPerUserBookState(bookId);
            // When no state or no hash is cached, the request carries an empty hash rather than
            // null.
            if (stateHashModel != null && stateHashModel.getHash() != null) {
                request.setStateHash(stateHashModel.getHash());
            } else {
                request.setStateHash("");
            }

            V3LibraryService.getInstance(getContext()).getPerUserBookInformation(request, new V3LibraryService.PutUserBookInformationListener() {
                @Override
                public void onSucceeded(final BookUserStateResponseHashModel model) {
                    // buildSections does not take the model. It reads the cached config again, so
                    // the response only triggers the rebuild, which runs on the UI thread because
                    // it touches views.
                    if (getActivity() != null && model != null && model.getData() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildSections();
                            }
                        });
                    }
                }

                @Override
                public void onError(APIError error) {
                    // A failed refresh only logs, and the sections built from the cache stay on
                    // screen.
                    LogUtils.e(LOG_TAG, "Refreshing the user state has failed");
                }

                @Override
                public void onEndpointDeprecated() {
                    // On a deprecated endpoint the host activity runs its client check; a detached
                    // fragment does nothing.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * One section layout per section of the cached profile config; when registering, the
         * register buttons go below the sections. Any sections already shown are replaced.
         */
        private void buildSections() {
            // The view may be gone when the state request returns.
            if (!isAdded() || sectionsLayout == null) {
                return;
            }
            // Every rebuild hides the progress overlay, including one shown by a save still in
            // flight.
            progressLayout.setVisibility(View.GONE);
            // Old field layouts are destroyed before their views are removed, the same order as in
            // onDestroyView, so after a rebuild the list holds only the new sections.
            for (UserProfileSectionLayout sectionLayout : sectionLayouts) {
                sectionLayout.destroyFieldLayouts();
            }
            sectionLayouts.clear();
            sectionsLayout.removeAllViews();

            BookUserProfileConfigResponseHashModel configHashModel = new BookAllModelDataManager(getContext()).selectUserDataProfile(bookId);
            // With no cached config or no sections the area stays empty, but in registration the
            // buttons are still added.
            if (configHashModel != null && configHashModel.getData() != null && configHashModel.getData().getSections() != null) {
                for (UserProfileSectionConfigModel sectionConfigModel : configHashModel.getData().getSections()) {
                    UserProfileSectionLayout sectionLayout = new UserProfileSectionLayout(activity, sectionConfigModel, isRegistration);
                    sectionsLayout.addView(sectionLayout);
                    sectionLayouts.add(sectionLayout);
                }
            }

            if (isRegistration) {
                // The buttons are added last so they sit below all sections. Each rebuild
                // recreates them and their listeners.
                UserDataFieldsRegisterLayout registerLayout = new UserDataFieldsRegisterLayout(getContext(), activity.getBookColorLightTint());
                registerLayout.getRegisterButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processFieldSubmission();
                    }
                });
                registerLayout.getBackButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                });
                sectionsLayout.addView(registerLayout);
            }
        }

        /**
         * Sends the answers with PUT .../books/{bookId}/state; the server keeps the other fields'
         * answers and the service caches the returned state. When registering, a save closes the
         * screen with RESULT_OK.
         */
        private void saveFields(List<UserProfileFieldValue> profileFields) {
            // The overlay stays up until a callback runs. Success and error both hide it, but only
            // while the fragment is still added.
            progressLayout.setVisibility(View.VISIBLE);
            PutPerUserBookInformation request = new PutPerUserBookInformation();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            // The list holds one value for a tab edit, or every valid answer at registration. If
            // no field is valid and none is required, an empty list is still sent.
            request.setProfileFields(profileFields);

            V3LibraryService.getInstance(getContext()).putPerUserBookInformation(request, new V3LibraryService.PutUserBookInformationListener() {
                @Override
                public void onSucceeded(BookUserStateResponseHashModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                // Registration ends only on a successful save, with RESULT_OK. An
                                // error leaves the screen open.
                                if (isRegistration) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                // The server error is shown in the host activity's dialog, and the
                                // answers stay on screen so the user can press register again.
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }
    }
}
