/*
 * Shows the settings of one support topic. The activity reads a book id, community id and topic id
 * from its intent extras, colours its toolbar for the book and, only on first creation, installs a
 * fragment carrying the same ids. The fragment loads the topic from the local database in
 * onCreate, binds and styles its views, and fills in the description and notification switch in
 * setupView. Tapping the description opens a text dialog whose result is sent as a topic edit, and
 * user toggles of the switch are sent as a settings edit. Both server callbacks hop to the UI
 * thread and touch bound views only while the fragment is still added.
 */
package com.solvoto.devel.activity.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.EditCommunityTopicRequest;
import com.solvoto.devel.communication.community.EditCommunityTopicSettingsRequest;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityNotificationModeEnum;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

import org.greenrobot.eventbus.EventBus;

public class SupportTopicSettingsActivity extends AbstractActivity {
    private final static String LOG_TAG = SupportTopicSettingsActivity.class.getName();

    /**
     * The extra keys written here are the ones onCreate and setupToolbar read back, so they must
     * be changed together.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int communityTopicId) {
        Intent intent = new Intent(context, SupportTopicSettingsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", communityTopicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // Expects extras to be present, as makeIntent provides. Any key that is absent reads as 0.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int communityTopicId = getIntent().getExtras().getInt("communityTopicId", 0);

        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // adding a new one here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            SupportTopicSettingsFragment fragment =
                    SupportTopicSettingsFragment.newInstance(bookId, communityId, communityTopicId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Reads bookId from the extras again, because onCreate calls this before it reads its own
     * copies.
     */
    private void setupToolbar() {
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        showBackButton();
        setColors(bookId);
    }

    /**
     * Holds the topic's ids, its cached model and the bound views. Its lifecycle order is
     * onAttach, onCreate (ids and model), onCreateView (bind and setupView) and onDestroyView
     * (unbind).
     */
    public static class SupportTopicSettingsFragment extends AbstractFragment {

        private int bookId;
        private int communityId;
        private int topicId;

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.ticket_settings_layout)
        LinearLayout ticketSettingsLayout;
        @BindView(R.id.ticket_settings_title)
        TextView ticketSettingsHeaderText;
        @BindView(R.id.ticket_description_layout)
        LinearLayout ticketDescriptionLayout;
        @BindView(R.id.ticket_description_header)
        TextView ticketDescriptionHeaderText;
        @BindView(R.id.ticket_description)
        TextView ticketDescriptionText;

        @BindView(R.id.user_settings_title)
        TextView userSettingsTitleText;
        @BindView(R.id.ticket_notifications)
        TextView ticketNotificationsText;
        @BindView(R.id.ticket_notifications_description)
        TextView ticketNotificationsDescriptionText;
        @BindView(R.id.switch_notification)
        SwitchCompat switchNotification;

        /**
         * Tells a user's tap on the switch apart from programmatic setChecked calls. The touch
         * listener sets it, and the checked-change listener clears it after sending one request.
         */
        private boolean switchNotificationTouched;

        /**
         * Loaded in onCreate and reloaded after a successful description edit. It may be null when
         * the database has no such topic, and both the dialog and setupView allow for that.
         */
        private CommunityTopicModel topicModel;

        private Unbinder unbinder;

        /**
         * The ids go into the arguments bundle rather than fields, so they survive the fragment
         * being recreated by the system.
         */
        public static SupportTopicSettingsFragment newInstance(int bookId, int communityId, int communityTopicId) {
            SupportTopicSettingsFragment topicFragment = new SupportTopicSettingsFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", communityTopicId);
            topicFragment.setArguments(args);
            return topicFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
            // Can return null, in which case the description and switch are left as the layout
            // defines them.
            topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.support_topic_settings_layout, container, false);
            // Kept so that onDestroyView can clear the bindings. After that, every bound view
            // field is null until the next onCreateView.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.cab_search, menu);
            // Inflates the shared search menu but keeps its search action hidden on this screen.
            menu.findItem(R.id.search_action).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @OnClick(R.id.ticket_description_layout)
        public void ticketDescriptionListener() {
            String textInputDialogTitle = BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_ticket_description));
            // The dialog is prefilled with the current description, or with nothing when no topic
            // model was found.
            TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(
                    textInputDialogTitle,
                    topicModel != null ? topicModel.getDescription() : null,
                    null,
                    TextInputDialogFragment.DIALOG_TYPE_LONG_TEXT,
                    bookId);
            dialog.setListener(new TextInputDialogFragment.TextInputListener() {
                @Override
                public void onTextInputSubmit(String inputValue) {
                    // The submitted text goes straight to the server. The screen updates only
                    // after the edit succeeds.
                    updateTopicDescription(inputValue);
                }
            });
            dialog.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }

        /**
         * Called from onCreateView and again after a successful description edit. Each run
         * reapplies colours and texts and replaces, rather than adds to, the two switch listeners.
         */
        private void setupView() {

            scrollView.setScrollBarColor(activity.getBookColor());
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            ticketSettingsHeaderText.setTextColor(activity.getBookColor());
            userSettingsTitleText.setTextColor(activity.getBookColor());

            ticketDescriptionLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));

            // Set text
            ticketSettingsHeaderText.setText(BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_ticket_settings)));
            ticketDescriptionHeaderText.setText(BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_ticket_description)));
            ticketNotificationsText.setText(BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_user_notifications)));
            ticketNotificationsDescriptionText.setText(BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_user_notifications_description)));

            // Returning false leaves the touch unconsumed, so the switch still toggles normally.
            // This listener only marks the change as user-made.
            switchNotification.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switchNotificationTouched = true;
                    return false;
                }
            });
            switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // For example, when setupView later calls updateNotificationSwitch(true),
                    // setChecked fires this callback with the flag still false, so no request is
                    // sent for the initial state.
                    if (switchNotificationTouched) {
                        // Recolours the switch for its new state before sending the request. The
                        // setChecked inside does not change the state again, so it causes no
                        // second callback.
                        updateNotificationSwitch(isChecked);
                        updateNotification(isChecked);
                        // Reset so that the next programmatic change, such as the rollback after a
                        // failure, is not sent to the server.
                        switchNotificationTouched = false;
                    }
                }
            });

            // init notifications
            if (topicModel != null) {
                // Only DEFAULT counts as notifications on. A missing user state, a missing mode or
                // any other mode shows the switch as off.
                if (topicModel.getUserState() != null
                        && topicModel.getUserState().getNotificationMode() != null
                        && topicModel.getUserState().getNotificationMode() == CommunityNotificationModeEnum.DEFAULT) {
                    updateNotificationSwitch(true);
                } else {
                    updateNotificationSwitch(false);
                }

                // init description
                if (!TextUtils.isEmpty(topicModel.getDescription())) {
                    ticketDescriptionText.setText(topicModel.getDescription());
                } else {
                    ticketDescriptionText.setText(BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_ticket_no_description)));
                }
            }

            // only show ticket settings to the book author
            if (DatabaseService.isBookAuthor(getContext(), bookId)) {
                ticketSettingsLayout.setVisibility(View.VISIBLE);
            } else {
                ticketSettingsLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the track and thumb colours before the checked state: book colours when on, and the
         * gray and disabled colours when off.
         */
        private void updateNotificationSwitch(boolean isChecked) {
            if (isChecked) {
                switchNotification.getTrackDrawable().setColorFilter(activity.getBookColorLightTint(), PorterDuff.Mode.SRC_IN);
                switchNotification.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                switchNotification.setChecked(true);
            } else {
                switchNotification.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                switchNotification.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                switchNotification.setChecked(false);
            }
        }

        /**
         * Maps the switch state to a notification mode, DEFAULT when on and NONE when off. On
         * success nothing changes because the switch already shows the new state. On failure the
         * switch is flipped back.
         */
        private void updateNotification(final boolean enabled) {
            EditCommunityTopicSettingsRequest request = new EditCommunityTopicSettingsRequest();
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            if (enabled) {
                request.setNotificationMode(CommunityNotificationModeEnum.DEFAULT);
            } else {
                request.setNotificationMode(CommunityNotificationModeEnum.NONE);
            }
            V3CommunityService.getInstance(getActivity()).editTopicSettings(request, new V3CommunityService.EditTopicSettingsListener() {
                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint triggers the activity's client check, and only if the
                    // fragment still has an activity.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSettingsSucceeded(CommunityFoldersHashModel communityFoldersHash) {
                    // nothing to do
                }

                @Override
                public void onEditTopicSettingsFailed(final APIError error) {
                    if (getActivity() != null) {
                        // The failure may arrive off the main thread, so the rollback and dialog
                        // are posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server did not store the change, so the switch returns to
                                // its previous state while the views are still bound.
                                if (isAdded()) {
                                    // The touch flag is false at this point, so this rollback's
                                    // checked change does not send the opposite request.
                                    updateNotificationSwitch(!enabled);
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

        /**
         * Shows the progress overlay and sends the new description. On success, the topic is read
         * again from the database, the views are rebuilt and REFRESH_TOPIC is posted. On failure,
         * the overlay is hidden and a server error dialog is shown.
         */
        private void updateTopicDescription(String newDescription) {
            // The overlay stays visible until a success or failure callback hides it. A
            // deprecated-endpoint callback leaves it in place.
            progressBarLayout.setVisibility(View.VISIBLE);

            EditCommunityTopicRequest editRequest = new EditCommunityTopicRequest();
            editRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            editRequest.setCommunityId(communityId);
            editRequest.setTopicId(topicId);
            editRequest.setDescription(newDescription);

            V3CommunityService.getInstance(getActivity()).editTopic(editRequest, new V3CommunityService.EditTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSucceeded(final CommunityFoldersHashModel communityFoldersHash) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                    // The new description is not applied from newDescription
                                    // directly. The topic is reread and setupView redraws the
                                    // description text and switch from it.
                                    topicModel = DatabaseService.getCommunityTopic(getContext(), communityId, topicId);
                                    setupView();
                                }
                                // Posted even when the fragment is no longer added, so other
                                // screens listening on the default bus can still refresh the
                                // topic.
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                            }
                        });
                    }
                }

                @Override
                public void onEditTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After onDestroyView the bound views are null. The spinner is
                                // hidden only while the fragment is added, and the error dialog
                                // only while there is still an activity.
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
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
