/*
 * Shows the site's required profile fields that the current user has left empty, lets the user
 * fill them in, and sends the values to the server before opening the home screen. The activity
 * sets up the toolbar, adds the fragment to the container once, and forwards the register menu
 * item to the fragment's processFieldSubmission. When its view is created, the fragment fetches
 * the user's fields, keeps the required ones with an empty value in fieldList, and adds one
 * SiteUserDataFieldLayout per entry to siteUserProfileFieldLayout. Both validation and the update
 * request read the current values back from those child layouts by field id.
 */
package com.solvoto.devel.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.contact.ContactTopicSettingsActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.site.GetSiteUserProfileFieldsRequest;
import com.solvoto.devel.communication.site.PutSiteUserProfileFieldsRequest;
import com.solvoto.devel.communication.site.UserSiteProfileFieldListChangeRequestModel;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.SiteUserDataFieldLayout;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.site.UserSiteProfileFieldListModel;
import com.solvoto.devel.model.site.UserSiteProfileFieldModel;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileSimpleField;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for updating any required fields required by a site user.
 */
public class SiteProfileFieldRegistrationActivity extends AbstractActivity {
    private final static String LOG_TAG = SiteProfileFieldRegistrationActivity.class.getName();
    /**
     * Retrieves the intent to allow external activities to use this activity.
     * @param context the activity context
     * @return an intent
     */
    public static Intent makeIntent(Context context) {
        // No extras are attached; the fragment takes the session, site and user from
        // DatabaseService and the KnowledgeApp singleton.
        Intent i = new Intent(context, SiteProfileFieldRegistrationActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // After recreation the fragment manager restores the existing fragment, so adding one here
        // again would put two fragments in the container.
        if (savedInstanceState == null) {
            final Fragment fragment = SiteProfileFieldRegistrationFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_register, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.register);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The fragment is looked up when the item is clicked rather than captured earlier,
                // so after recreation the click reaches the fragment that is currently in the
                // container.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    // The cast assumes this fragment is the only kind ever added to
                    // R.id.container.
                    SiteProfileFieldRegistrationFragment registrationFragment = (SiteProfileFieldRegistrationFragment) fragment;
                    registrationFragment.processFieldSubmission();
                }
                // Returning false leaves the click unconsumed, so the normal menu-item handling
                // still runs afterwards.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Setup the toolbar
     */
    private void setupToolbar() {
        setTitle(getString(R.string.registration_site_title));
        showBackButton();
        setColors(0);
    }

    /**
     * Main worker class for this activity.
     */
    public static class SiteProfileFieldRegistrationFragment extends AbstractFragment {
        /**
         * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
         */
        private Unbinder unbinder;
        /**
         * The host activity, cast when the fragment attaches; a host that is not an
         * AppCompatActivity makes the cast throw. It is passed to each SiteUserDataFieldLayout as
         * its context.
         */
        private AppCompatActivity context;

        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.logo_image) ImageView logoImage;
        @BindView(R.id.scrollView) CustomScrollBarScrollView scrollView;
        @BindView(R.id.site_profile_field_layout) LinearLayout siteUserProfileFieldLayout;
        @BindView(R.id.site_info) TextView siteInfoText;

        /**
         * Required fields that had no value when fetched, in server order. buildFieldLayout adds
         * one child per entry in the same order, and the index that validateFields returns points
         * into this list.
         */
        private List<UserSiteProfileFieldModel> fieldList;
        /**
         * Set only after a successful fetch has built the field layouts. Without it, a tap before
         * the fetch returns would validate an empty list and send an update with no fields.
         */
        private boolean fieldsLoaded;

        /**
         * @return a new fragment instance.
         */
        public static SiteProfileFieldRegistrationFragment newInstance() {
            final SiteProfileFieldRegistrationFragment fragment = new SiteProfileFieldRegistrationFragment();
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = (AppCompatActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fieldList = new ArrayList<>();
            // EventBus throws if a subscriber registers twice, so registration is checked first.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            final View view = getActivity().getLayoutInflater().inflate(R.layout.site_required_field_registration_layout, container, false);
            // Binding must come before setupView and the fetch, because both use the bound views.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            fetchSiteUserProfileFields();
            return view;
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            unbinder.unbind();
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * Receives events fired from subviews notifying the activity that the associated datum has been updated.
         * @param message the event
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusAction message){

            // ThreadMode.MAIN delivers this on the main thread, so the views can be changed
            // directly.
            if(EventBusActionType.SITE_FIELD_UPDATED.equals(message.getType())){
                LogUtils.d(LOG_TAG, "received event SITE_FIELD_UPDATED");
                int id = message.getBundle().getInt("fieldId");
                int inputType = message.getBundle().getInt("fieldType");

                // Boolean, combo and multi-combo fields are skipped here. For any other input
                // type, the bundle's fieldValue string is written into the child layout whose
                // field id matches.
                if(UserProfileConfigInputTypeEnum.BOOLEAN.getId() != inputType
                        && UserProfileConfigInputTypeEnum.COMBO.getId() != inputType
                        && UserProfileConfigInputTypeEnum.MULTI_COMBO.getId() != inputType) {
                    String newValue = message.getBundle().getString("fieldValue");
                    SiteUserDataFieldLayout fieldLayout = getFieldLayout(id);
                    if (fieldLayout != null) {
                        fieldLayout.setFieldValueText(newValue);
                    }
                    siteUserProfileFieldLayout.refreshDrawableState();

                }
            }
        }

        /**
         * Searches the children in order and returns the first one whose model id equals
         * contentId, or null if none matches. Each child is cast to SiteUserDataFieldLayout, so
         * the container may hold only those. For children with ids 7, 12 and 3, a lookup of 12
         * returns the second child.
         */
        public SiteUserDataFieldLayout getFieldLayout(int contentId) {
            SiteUserDataFieldLayout fieldLayout = null;
            for (int i = 0; i < siteUserProfileFieldLayout.getChildCount(); i++) {
                View view = siteUserProfileFieldLayout.getChildAt(i);
                fieldLayout = (SiteUserDataFieldLayout) view;
                if (fieldLayout.getModel().getId() == contentId) {
                    return fieldLayout;
                }
            }
            return null;
        }

        public void processFieldSubmission() {
            if (!fieldsLoaded) {
                return;
            }
            // Returns the first required entry that is still empty. For example, if only the
            // second field is blank it returns 1, and the dialog names fieldList.get(1).
            int index = validateFields();
            if(index > -1){
                new MaterialDialog.Builder(getActivity())
                        .content(getString(R.string.profile_data_field_required_error_message, fieldList.get(index).getName()))
                        .positiveText(android.R.string.ok)
                        .show();
            } else {
                updateFields();
            }
        }

        /**
         * Shows the progress overlay and builds a request with the session, site and user ids. It
         * adds one UserProfileSimpleField per fieldList entry, carrying the entry's id and the
         * text currently in its layout, so every fetched field is sent, changed or not.
         */
        public void updateFields() {
            progressLayout.setVisibility(View.VISIBLE);
            PutSiteUserProfileFieldsRequest request = new PutSiteUserProfileFieldsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            UserSiteProfileFieldListChangeRequestModel changeRequestModel = new UserSiteProfileFieldListChangeRequestModel();
            List<UserProfileSimpleField> changeRequestFields = new ArrayList<>();
            for(UserSiteProfileFieldModel model : fieldList) {
                SiteUserDataFieldLayout fieldLayout = getFieldLayout(model.getId());
                String value = fieldLayout.getFieldValueText();
                UserProfileSimpleField field = new UserProfileSimpleField();
                field.setId(model.getId());
                field.setValue(value);
                changeRequestFields.add(field);
            }
            changeRequestModel.setFields(changeRequestFields);
            request.setChangeRequestModel(changeRequestModel);

            V3SiteService.getInstance(getContext()).updateSiteUserProfileFields(request, new V3SiteService.SiteUserProfileFieldsUpdatedListener() {
                @Override
                public void onSiteUserProfileFieldsUpdateFailed(final APIError error) {
                    // The listener may call back after the fragment has detached or off the main
                    // thread, so the work is posted to the activity's UI thread only while an
                    // activity is present.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // progressLayout is touched only while the fragment is added.
                                if(isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSiteUserProfileFieldsUpdated(UserSiteProfileFieldListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The registration-incomplete flag is cleared before the home
                                // screen starts, and this activity is finished so Back does not
                                // return to it.
                                KnowledgeApp.getInstance().setRegistrationIncomplete(false);
                                // The overlay stays visible until the activity closes, so the
                                // fields cannot be edited in between.
                                progressLayout.setVisibility(View.VISIBLE);
                                Intent intent = HomePagingActivity.makeIntent(getActivity());
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    // Unlike the other callbacks, this one calls performClientCheck on the host
                    // directly, without posting to the UI thread.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Setup the view.
         */
        private void setupView() {
            // Tints the spinner with the book color and shows the overlay, which stays up until
            // the fetch succeeds or fails.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            this.scrollView.setScrollBarColor(activity.getBookColor());
            // Picasso loads the site logo asynchronously into logoImage.
            Picasso.with(getActivity()).load(KnowledgeApp.getInstance().getLogoUrl()).into(this.logoImage);
            this.siteInfoText.setText(getString(R.string.registration_info, KnowledgeApp.getInstance().getSiteName()));
        }

        /**
         * Validates all fields within the field list for required values.
         * @return the index of the first unanswered required field or -1 if valid.
         */
        private int validateFields(){
            // Walks the entries in list order, so the first missing field is the one reported. The
            // value comes from the child layout, not the model, so text the user has entered
            // counts.
            for(int i = 0; i < fieldList.size(); i++){
                UserSiteProfileFieldModel model = fieldList.get(i);
                SiteUserDataFieldLayout fieldLayout = getFieldLayout(model.getId());
                String value = fieldLayout.getFieldValueText();
                if(model.isRequired() && TextUtils.isEmpty(value)){
                    return i;
                }
            }
            return -1;
        }

        /**
         * Build the dynamic field layout dependent on the settings currently provided.
         */
        private void buildFieldLayout() {
            // Children are added in list order, which keeps child order equal to list order. Only
            // the last child hides its separator: with three fields, i = 2 gives 3 >= 3, so only
            // the third one hides it.
            if (fieldList != null) {
                for (int i = 0; i < fieldList.size(); i++) {
                    final UserSiteProfileFieldModel model = fieldList.get(i);
                    final SiteUserDataFieldLayout userDataFieldLayout = new SiteUserDataFieldLayout(context, model, true);
                    siteUserProfileFieldLayout.addView(userDataFieldLayout);

                    if (i + 1 >= fieldList.size()) {
                        userDataFieldLayout.setSeparatorVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Fetch the profile fields of the site user account and keep the required ones that are still empty.
         */
        private void fetchSiteUserProfileFields(){
            // The same session, site and user ids as in the update request identify whose fields
            // are fetched.
            GetSiteUserProfileFieldsRequest request = new GetSiteUserProfileFieldsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());

            V3SiteService.getInstance(getContext()).getSiteUserProfileFields(request, new V3SiteService.SiteUserProfileFieldsListener() {
                @Override
                public void onSiteUserProfileFieldsFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSiteUserProfileFields(final UserSiteProfileFieldListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only required fields that are still empty are kept. For a
                                // response with a required phone that is empty, a required name
                                // that is filled and an optional city that is empty, only phone is
                                // added.
                                for(UserSiteProfileFieldModel fieldModel : model.getFields()){
                                    if(fieldModel.isRequired() && TextUtils.isEmpty(fieldModel.getValue())) {
                                        fieldList.add(fieldModel);
                                    }
                                }
                                progressLayout.setVisibility(View.GONE);
                                // The layouts are built before fieldsLoaded is set, so a
                                // submission never looks up children that do not exist yet.
                                buildFieldLayout();
                                fieldsLoaded = true;
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }
    }
}
