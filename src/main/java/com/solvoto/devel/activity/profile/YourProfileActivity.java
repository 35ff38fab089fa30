/*
 * Shows and edits the signed-in user's profile: a host activity adds a fragment that loads the
 * user's details and lets the user change first name, last name and picture. When the view is
 * created, a site feature flag picks the path. With the flag on, the site's extra profile fields
 * are fetched first and kept in fieldListModel, and then the user details are fetched. With it
 * off, only the user details are fetched. Once details arrive, setupFormData fills the names and
 * picture and adds one row per site field. Name and picture changes go through updateProfile,
 * while site field edits arrive as EventBus events and are resent as a full list by updateFields.
 */
package com.solvoto.devel.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.apiv3Services.V3UserService;
import com.solvoto.devel.communication.site.GetSiteUserProfileFieldsRequest;
import com.solvoto.devel.communication.site.PutSiteUserProfileFieldsRequest;
import com.solvoto.devel.communication.site.UserSiteProfileFieldListChangeRequestModel;
import com.solvoto.devel.communication.user.GetUserDetailRequest;
import com.solvoto.devel.communication.user.UpdateUserProfileRequest;
import com.solvoto.devel.dataManagers.session.UserDataManager;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.MediaFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.SiteUserDataFieldLayout;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.site.SiteFeatureTypeEnum;
import com.solvoto.devel.model.site.UserSiteProfileFieldListModel;
import com.solvoto.devel.model.site.UserSiteProfileFieldModel;
import com.solvoto.devel.model.user.UserDetailsModel;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileSimpleField;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CircularImageView;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts a YourProfileFragment in R.id.container under a toolbar titled with the profile title.
 */
public class YourProfileActivity extends AbstractActivity {

    private static final String LOG_TAG = YourProfileActivity.class.getName();

    /**
     * Stores the book id as an int extra under the key "bookId".
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, YourProfileActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores it, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = YourProfileFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    private void setupToolbar() {
        setTitle(getString(R.string.your_profile_title));
        showBackButton();
        setColors(0);
    }

    /**
     * Runs the profile form. It needs an AbstractActivity host (see onAttach), and its view fields
     * are valid only between onCreateView and onDestroyView.
     */
    public static class YourProfileFragment extends MediaFragment {
        /**
         * The request code checked in onActivityResult for a completed password change.
         */
        private final int RC_CHANGE_PASSWORD = 15;

        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.scrollview) CustomScrollBarScrollView scrollView;
        @BindView(R.id.picture_layout) RelativeLayout pictureLayout;
        @BindView(R.id.profile_image) CircularImageView profileImage;
        @BindView(R.id.first_name_layout) RelativeLayout firstNameLayout;
        @BindView(R.id.first_name) TextView firstNameText;
        @BindView(R.id.last_name_layout) RelativeLayout lastNameLayout;
        @BindView(R.id.last_name) TextView lastNameText;
        @BindView(R.id.site_profile_field_layout) LinearLayout siteUserProfileFieldLayout;

        private Unbinder unbinder;
        /**
         * The host activity, cast in onAttach. It is used as the Context for each site field row.
         */
        private AbstractActivity context;
        /**
         * Null until the site field fetch succeeds, and it stays null when the feature is off. In
         * that case setupFormData adds no rows.
         */
        private UserSiteProfileFieldListModel fieldListModel;

        public static YourProfileFragment newInstance() {
            return new YourProfileFragment();
        }

        public YourProfileFragment() {
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // This cast throws ClassCastException if the fragment is attached to an activity that
            // is not an AbstractActivity.
            this.context = (AbstractActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // EventBus throws if the same subscriber registers twice, so registration is guarded.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = inflater.inflate(R.layout.profile_layout, container, false);
            // Binding must happen before either fetch, because both fetches immediately show
            // progressLayout.
            unbinder = ButterKnife.bind(this, view);

            // With the feature on, fetchSiteUserProfileFields chains into fetchUserData, so the
            // form is built only after both responses and its rows come from the field list.
            if  (DatabaseService.isSiteFeatureEnabled(getContext(), SiteFeatureTypeEnum.LIBRARY_PROFILE_FIELDS.getId())) {
                fetchSiteUserProfileFields();
            } else {
                fetchUserData();
            }

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful result for the password request code shows the success dialog.
            // Every request is still forwarded to super below.
            if (requestCode == RC_CHANGE_PASSWORD && resultCode == Activity.RESULT_OK) {
                getActivity().runOnUiThread(new Runnable() {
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
            LogUtils.d(LOG_TAG, "onDestroyView called");

            // After this call every bound view is null. Callbacks still running must not touch
            // them unless isAdded holds.
            unbinder.unbind();

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * Shrinks the chosen picture to a 200×200 thumbnail, shows it at once and uploads it as
         * the new profile picture.
         */
        @Override
        public void handleMediaAttachment(Attachment attachment) {
            Bitmap bmImage = null;
            try {
                // getBitmap decodes the full image. extractThumbnail then scales and centre-crops
                // it to exactly 200×200.
                bmImage = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), attachment.getUri()), 200, 200);
                if (bmImage != null) {
                    File file = saveBitmapImage(bmImage);
                    Uri thumbnailUrl = Uri.fromFile(file);
                    // The URI and path are pointed at the saved thumbnail file, so both the
                    // preview and the upload use the small image.
                    attachment.setUri(thumbnailUrl);
                    attachment.setPath(thumbnailUrl.getPath());
                }
            } catch (IOException e) {
                LogUtils.d(LOG_TAG, e.getMessage());
            }
            // The picture is shown before the server confirms it; a failed upload leaves it on
            // screen and only raises an error dialog.
            Picasso.with(getContext()).load(attachment.getUri()).into(profileImage);
            updateProfile(attachment);
        }

        /**
         * Handle the broadcast event
         *
         * @param eventBusAction the event containing the updated field data
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusAction eventBusAction) {
            // Only SITE_FIELD_UPDATED events are handled; every other event type is ignored.
            if (EventBusActionType.SITE_FIELD_UPDATED.equals(eventBusAction.getType())) {
                LogUtils.d(LOG_TAG, "received event SITE_FIELD_UPDATED");
                // Bundle.getInt returns 0 when the key is absent, so an event without a field id
                // matches only a row whose id is 0.
                int fieldId = eventBusAction.getBundle().getInt("fieldId");
                int fieldType = eventBusAction.getBundle().getInt("fieldType");
                if (UserProfileConfigInputTypeEnum.BOOLEAN.getId() != fieldType &&
                        UserProfileConfigInputTypeEnum.COMBO.getId() != fieldType &&
                        UserProfileConfigInputTypeEnum.MULTI_COMBO.getId() != fieldType) {
                    // Boolean and combo fields don't take their value from the event
                    String fieldValue = eventBusAction.getBundle().getString("fieldValue");
                    // Null when no row carries this id, for example when the rows have not been
                    // built yet. In that case nothing is set.
                    SiteUserDataFieldLayout fieldLayout = getFieldLayout(fieldId);
                    if (fieldLayout != null) {
                        fieldLayout.setFieldValueText(fieldValue);
                    }
                    siteUserProfileFieldLayout.refreshDrawableState();
                }
                // This runs for every field type, including those skipped above. It sends the
                // current text of every row, not just the changed one.
                updateFields();
            }
        }

        @OnClick(R.id.picture_layout)
        public void pictureLayoutListener() {
            // The popup is anchored to the picture row and offers either choosing an existing
            // photo or taking a new one.
            PopupMenu popup = new PopupMenu(getActivity(), pictureLayout);
            popup.setGravity(Gravity.RIGHT);
            popup.getMenuInflater().inflate(R.menu.popup_your_profile_options, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.choose_photo:
                            photoChooserIntent();
                            break;
                        case R.id.take_photo:
                            cameraIntentPhoto();
                            break;
                    }
                    // Returning false for every item, including the two handled above, reports the
                    // click as not consumed.
                    return false;
                }
            });
            popup.show();
        }

        @OnClick(R.id.first_name_layout)
        public void firstNameListener() {
            // The dialog starts with the current first name. On submit the label is updated first,
            // because updateProfile reads both names back from the labels.
            TextInputDialogFragment fragment = TextInputDialogFragment.newInstance(
                    getString(R.string.profile_first_name), firstNameText.getText().toString(), null,
                    TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, 0);
            fragment.setListener(new TextInputDialogFragment.TextInputListener() {
                public void onTextInputSubmit(String text) {
                    firstNameText.setText(text);
                    updateProfile(null);
                }
            });
            fragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }

        @OnClick(R.id.last_name_layout)
        public void lastNameListener() {
            // Same flow as the first name: the label is updated, then both trimmed names are sent,
            // with no picture.
            TextInputDialogFragment fragment = TextInputDialogFragment.newInstance(
                    getString(R.string.profile_last_name), lastNameText.getText().toString(), null,
                    TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, 0);
            fragment.setListener(new TextInputDialogFragment.TextInputListener() {
                public void onTextInputSubmit(String text) {
                    lastNameText.setText(text);
                    updateProfile(null);
                }
            });
            fragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }

        /**
         * Applies the book colours to the clickable rows, scroll bar and spinner, then fills in
         * the user data and builds the site field rows.
         */
        private void setupFormData(UserDetailsModel detailModel) {
            firstNameLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            lastNameLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            pictureLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            scrollView.setScrollBarColor(activity.getBookColor());
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // A null model leaves the names and picture as they are, while the colours and field
            // rows are still applied.
            if (detailModel != null) {
                firstNameText.setText(detailModel.getFirstName());
                lastNameText.setText(detailModel.getLastName());
                Picasso.with(getContext()).load(detailModel.getProfilePicThumbnail().getUrl()).into(profileImage);
            }

            // Rows are appended without clearing the container, so each call adds a full set. The
            // rows follow the order of the field list.
            if (fieldListModel != null && fieldListModel.getFields() != null) {
                for (int i = 0; i < fieldListModel.getFields().size(); i++) {
                    UserSiteProfileFieldModel model = fieldListModel.getFields().get(i);
                    SiteUserDataFieldLayout siteProfileField = new SiteUserDataFieldLayout(context, model, false);
                    siteUserProfileFieldLayout.addView(siteProfileField);
                    // This hides the separator on the last row only. With 3 fields, i=2 gives 3 >=
                    // 3, so the third row has no separator.
                    if ((i + 1) >= fieldListModel.getFields().size()) {
                        siteProfileField.setSeparatorVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Scans the container's children in order and returns the first row whose model id equals
         * fieldId, or null if none matches. Every child is cast to SiteUserDataFieldLayout, so the
         * container must hold only such rows.
         */
        public SiteUserDataFieldLayout getFieldLayout(int fieldId) {
            SiteUserDataFieldLayout fieldLayout;
            for (int i = 0; i < siteUserProfileFieldLayout.getChildCount(); i++) {
                View view = siteUserProfileFieldLayout.getChildAt(i);
                fieldLayout = (SiteUserDataFieldLayout) view;
                if (fieldLayout.getModel().getId() == fieldId) {
                    return fieldLayout;
                }
            }
            return null;
        }

        /**
         * Fetches the current account's details for the current site. On success it hides the
         * spinner and fills the form; on failure it hides the spinner and shows the server error.
         */
        private void fetchUserData() {
            progressLayout.setVisibility(View.VISIBLE);
            GetUserDetailRequest request = new GetUserDetailRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            V3UserService.getInstance(getContext()).getUserDetails(request, new V3UserService.GetUserDetailsListener() {
                public void onUserDetails(final UserDetailsModel detailModel) {
                    // The response arrives on the service's thread. It is posted to the UI thread
                    // only while an activity is still attached, and is otherwise dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Views are cleared by unbind in onDestroyView, so the form is
                                // filled only while the fragment is added.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    setupFormData(detailModel);
                                }
                            }
                        });
                    }
                }

                public void onUserDetailsFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                // The error dialog is shown through whichever activity is attached
                                // when the runnable runs, and is skipped if none is.
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                // Unlike the other callbacks, this one calls performClientCheck directly on the
                // callback's thread without posting to the UI thread.
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Fetches the site's profile field definitions and values for the current user. It runs
         * first when the site feature is on.
         */
        private void fetchSiteUserProfileFields() {
            progressLayout.setVisibility(View.VISIBLE);
            GetSiteUserProfileFieldsRequest request = new GetSiteUserProfileFieldsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            V3SiteService.getInstance(getContext()).getSiteUserProfileFields(request, new V3SiteService.SiteUserProfileFieldsListener() {
                public void onSiteUserProfileFieldsFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                // Stores the list, then loads the user details. The list must be set before
                // setupFormData runs, or no field rows would be built.
                public void onSiteUserProfileFields(UserSiteProfileFieldListModel listModel) {
                    fieldListModel = listModel;
                    fetchUserData();
                }

                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Sends every site field's current value. There is one entry per field in fieldListModel,
         * and each value is read from the row with the same id. It therefore depends on
         * setupFormData having built a row for every field.
         */
        private void updateFields() {
            PutSiteUserProfileFieldsRequest request = new PutSiteUserProfileFieldsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());

            UserSiteProfileFieldListChangeRequestModel changeRequestModel = new UserSiteProfileFieldListChangeRequestModel();
            List<UserProfileSimpleField> changeRequestFields = new ArrayList<>();
            for (UserSiteProfileFieldModel model : fieldListModel.getFields()) {
                SiteUserDataFieldLayout layout = getFieldLayout(model.getId());
                String value = layout.getFieldValueText();
                UserProfileSimpleField changeRequestField = new UserProfileSimpleField();
                changeRequestField.setId(model.getId());
                changeRequestField.setValue(value);
                changeRequestFields.add(changeRequestField);
            }
            changeRequestModel.setFields(changeRequestFields);
            request.setChangeRequestModel(changeRequestModel);

            V3SiteService.getInstance(getContext()).updateSiteUserProfileFields(request, new V3SiteService.SiteUserProfileFieldsUpdatedListener() {
                public void onSiteUserProfileFieldsUpdateFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                // Success needs no action because the rows already show the new values.
                public void onSiteUserProfileFieldsUpdated(final UserSiteProfileFieldListModel listModel) {
                }

                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Sends both trimmed names and, when an attachment is given, its file path as the new
         * picture. A null attachment means the update carries the names only.
         */
        private void updateProfile(Attachment attachment) {
            UpdateUserProfileRequest request = new UpdateUserProfileRequest();
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setFirstName(firstNameText.getText().toString().trim());
            request.setLastName(lastNameText.getText().toString().trim());
            if (attachment != null) {
                request.setProfilePicPath(attachment.getPath());
                // A 200×200 crop at the origin matches the 200×200 thumbnail from
                // handleMediaAttachment, so the crop covers the whole image.
                request.setProfilePicCropHeight(200);
                request.setProfilePicCropWidth(200);
                request.setProfilePicCropX(0);
                request.setProfilePicCropY(0);
            }
            progressLayout.setVisibility(View.VISIBLE);
            // The keyboard is closed because this call usually follows a text input dialog.
            KeyboardUtils.closeKeyboardIfShown(getActivity());
            V3UserService.getInstance(getActivity()).updateUserProfile(request, new V3UserService.UpdateProfileListener() {
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                public void onProfileUpdated(final UserModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                UserDataManager userDataManager = new UserDataManager(getActivity());
                                // The locally stored user is replaced only when verify accepts the
                                // returned user's id. Otherwise only the dialog is shown.
                                if (userDataManager.verify(model.getId())) {
                                    userDataManager.update(model);
                                }
                                new MaterialDialog.Builder(getActivity())
                                        .content(R.string.profile_data_field_update_successful)
                                        .positiveText(android.R.string.ok)
                                        .show();
                            }
                        });
                    }
                }

                public void onProfileUpdateFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
