/*
 * Screen for one forum topic's settings: the activity reads book, community and topic ids from its
 * intent, sets up the toolbar and hosts a fragment that does the work. The fragment loads the
 * topic from the local database in onCreate, binds its views in onCreateView and, in setupView,
 * tints them, installs switch listeners and applies the stored notification, whitelist and owner
 * state. Toggling a switch or confirming archive sends a request through V3CommunityService. Each
 * request shows a progress overlay first; its callbacks move back to the UI thread to hide it,
 * post REFRESH_TOPIC on the EventBus or show an error dialog. Switch listeners act only after a
 * touch, so setChecked calls made by the code itself send nothing.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.EditCommunityTopicSettingsRequest;
import com.solvoto.devel.communication.community.LeaveTopicRequest;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityNotificationModeEnum;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

import org.greenrobot.eventbus.EventBus;

public class ForumTopicSettingsActivity extends AbstractActivity {
    private final static String LOG_TAG = ForumTopicSettingsActivity.class.getName();

    /**
     * The extra keys must match those read in onCreate and setupToolbar; the topic id travels
     * under the key communityTopicId.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId) {
        final Intent intent = new Intent(context, ForumTopicSettingsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // A missing extra reads as 0.
        final int bookId = getIntent().getExtras().getInt("bookId", 0);
        final int communityId = getIntent().getExtras().getInt("communityId", 0);
        final int topicId = getIntent().getExtras().getInt("communityTopicId", 0);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so replacing it again would discard the restored one for a fresh instance.
        if (savedInstanceState == null) {
            ForumTopicSettingsFragment fragment = ForumTopicSettingsFragment.newInstance(bookId,
                    communityId, topicId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Reads the book id from the extras again and passes it to setColors; it runs in onCreate
     * before the fragment is added.
     */
    private void setupToolbar() {
        final int bookId = getIntent().getExtras().getInt("bookId", 0);

        showBackButton();
        setColors(bookId);
    }

    /**
     * Fragment holding the topic settings UI; its ids come from arguments so they survive
     * recreation.
     */
    public static class ForumTopicSettingsFragment extends AbstractFragment {
        /**
         * Ids copied from arguments in onCreate; topicModel is the local database copy and may be
         * null, in which case setupView leaves the switches and rows as the layout defines them.
         */
        private int bookId, communityId, topicId;
        private CommunityTopicModel topicModel;

        private Unbinder unbinder;

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.switch_notification)
        SwitchCompat switchNotification;

        @BindView(R.id.whitelist_layout)
        LinearLayout whitelistLayout;

        @BindView(R.id.whitelist)
        SwitchCompat whitelistSwitch;

        @BindView(R.id.archive_topic_layout)
        LinearLayout archiveTopicLayout;

        @BindView(R.id.img_archive_topic)
        ImageView archiveTopicImage;

        @BindView(R.id.edit_topic_layout)
        LinearLayout editTopicLayout;

        @BindView(R.id.img_edit_topic)
        ImageView editTopicImage;

        /**
         * Set by a touch on the switch and cleared by its checked-change listener, which tells a
         * user toggle apart from the setChecked in updateNotificationSwitch.
         */
        private boolean switchNotificationTouched;
        /**
         * Same role as switchNotificationTouched for the whitelist switch.
         */
        private boolean whitelistTouched;

        /**
         * The ids go into the arguments bundle rather than fields so the framework can recreate
         * the fragment with them.
         */
        public static ForumTopicSettingsFragment newInstance(int bookId, int communityId, int topicId) {
            ForumTopicSettingsFragment fragment = new ForumTopicSettingsFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // getInt without a default yields 0 for a missing key.
            bookId = getArguments().getInt("bookId");
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
            // Looked up by community and topic id; the result may be null, which setupView checks
            // before reading it.
            topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            final View view = getActivity().getLayoutInflater().inflate(R.layout.forum_topic_settings_layout, container, false);

            // Binding must come before setupView, which dereferences the bound views; the unbinder
            // is kept for onDestroyView.
            unbinder = ButterKnife.bind(this, view);

            setupView();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // After this the bound view fields are null, which matters for request callbacks that
            // arrive later.
            unbinder.unbind();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // Declares that this fragment contributes no items to the options menu.
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.cab_search, menu);
            menu.findItem(R.id.search_action).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Shows a confirmation dialog; only OK starts the archive request, while Cancel just
         * closes the dialog.
         */
        @OnClick(R.id.archive_topic_layout)
        public void onArchiveTopicClickListener() {
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.community_settings_archive_topic_message)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // processArchiveTopic returns once the request is started, so the
                            // dialog closes straight away while the overlay stays until a
                            // callback.
                            processArchiveTopic();
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        @OnClick(R.id.edit_topic_layout)
        public void onEditTopicClickListener() {
            // The edit screen receives the community and topic ids; the book id is not passed.
            final Intent editTopicIntent = ForumEditTopicActivity.makeIntent(getActivity(), communityId, topicId);
            startActivity(editTopicIntent);
        }

        /**
         * Listeners are installed before the stored state is applied, so the setChecked calls
         * below do reach the listeners; the false touch flags are what stop those calls from
         * sending requests.
         */
        private void setupView() {
            scrollView.setScrollBarColor(activity.getBookColor());

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            archiveTopicImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            editTopicImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            archiveTopicLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            editTopicLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));

            // Returning false leaves the touch to the switch, which then toggles; the flag is
            // therefore set before onCheckedChanged runs.
            switchNotification.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switchNotificationTouched = true;
                    return false;
                }
            });

            switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Example: setupView calls updateNotificationSwitch(true), setChecked(true)
                    // fires this listener with the flag false, and nothing is sent; a user tap
                    // sets the flag, the toggle lands here, the switch is recoloured, a request
                    // goes out and the flag is cleared.
                    if (switchNotificationTouched) {
                        // The switch already holds checked, so the setChecked inside does not
                        // notify the listener again, since CompoundButton only notifies on a real
                        // change.
                        updateNotificationSwitch(checked);

                        // Update the server notification to the same status as the switch
                        updateNotification(checked);

                        // Cleared so a later setChecked by the code is not taken for a user
                        // toggle.
                        switchNotificationTouched = false;
                    }
                }
            });

            whitelistSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    whitelistTouched = true;
                    return false;
                }
            });

            whitelistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (whitelistTouched) {
                        // Recolours the whitelist switch; as with notifications, the repeated
                        // setChecked causes no second callback.
                        updateWhitelistSwitch(checked);

                        // Update the server whitelist to the same status as the switch
                        updateWhitelist(checked);

                        whitelistTouched = false;
                    }
                }
            });

            // With no stored topic the switches and the owner-only rows keep their layout state.
            if (topicModel != null) {
                // Notifications show as on only for the DEFAULT mode; a null user state, a null
                // mode or any other mode shows them as off.
                if (topicModel.getUserState() != null
                        && topicModel.getUserState().getNotificationMode() != null
                        && topicModel.getUserState().getNotificationMode() == CommunityNotificationModeEnum.DEFAULT) {
                    updateNotificationSwitch(true);
                } else {
                    updateNotificationSwitch(false);
                }

                // On means posting is not restricted, the reverse of the stored flag.
                updateWhitelistSwitch(!topicModel.isPostingIsRestricted());

                // The whitelist, edit and archive rows are shown when the current account owns the
                // topic or is author of the app's last viewed book; otherwise they are hidden.
                if ((topicModel.getOwner() != null && topicModel.getOwner().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId())
                        || DatabaseService.isBookAuthor(getContext(), KnowledgeApp.getInstance().getLastViewedBookId())) {
                    whitelistLayout.setVisibility(View.VISIBLE);
                    editTopicLayout.setVisibility(View.VISIBLE);
                    archiveTopicLayout.setVisibility(View.VISIBLE);
                } else {
                    whitelistLayout.setVisibility(View.GONE);
                    editTopicLayout.setVisibility(View.GONE);
                    archiveTopicLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * On: light book tint for the track and book colour for the thumb; off: gray track and
         * disabled-colour thumb. The filters are applied before setChecked.
         */
        private void updateNotificationSwitch(boolean checked) {
            if (checked) {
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
         * Same colouring scheme as updateNotificationSwitch, applied to the whitelist switch.
         */
        private void updateWhitelistSwitch(boolean checked) {
            if (checked) {
                whitelistSwitch.getTrackDrawable().setColorFilter(activity.getBookColorLightTint(), PorterDuff.Mode.SRC_IN);
                whitelistSwitch.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                whitelistSwitch.setChecked(true);
            } else {
                whitelistSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                whitelistSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                whitelistSwitch.setChecked(false);
            }
        }

        /**
         * Maps the switch to a mode: true sends DEFAULT and false sends NONE, the same mapping
         * setupView uses to read the mode back.
         */
        private void updateNotification(boolean isNotificationEnabled) {
            EditCommunityTopicSettingsRequest request = new EditCommunityTopicSettingsRequest();
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            if (isNotificationEnabled) {
                request.setNotificationMode(CommunityNotificationModeEnum.DEFAULT);
            } else {
                request.setNotificationMode(CommunityNotificationModeEnum.NONE);
            }

            // refresh is false, so success only hides the overlay and the screen stays open.
            updateTopicSettings(request, false);
        }

        /**
         * setAll(true) makes the request cover every user: on adds all users to the posting list,
         * off removes all of them.
         */
        private void updateWhitelist(boolean isWhitelistEnabled) {
            PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setAll(true);

            if (isWhitelistEnabled) {
                whitelistTopic(request);
            } else {
                blacklistTopic(request);
            }
        }

        /**
         * Adds all users to the posting users list
         */
        private void whitelistTopic(PostingUsersInTopicRequest request) {
            // The overlay stays until the success or failure callback hides it.
            progressBarLayout.setVisibility(View.VISIBLE);

            V3CommunityService.getInstance(getActivity()).addPostingUsersForTopic(request,
                    new V3CommunityService.PostingUsersListener() {
                        @Override
                        public void onPostingUsersSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                            // Callbacks are moved onto the UI thread with runOnUiThread; when the
                            // fragment has no activity any more, the update is skipped.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarLayout.setVisibility(View.GONE);
                                        // Other subscribers are told to reload the topic while
                                        // this screen stays open.
                                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onPostingUsersFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view may already be destroyed while the activity
                                        // still exists. The overlay is touched only while the
                                        // fragment is added, but the error is still reported
                                        // through the activity while it is there.
                                        if (isAdded()) {
                                            progressBarLayout.setVisibility(View.GONE);
                                        }
                                        // getActivity is read again inside the runnable because
                                        // the fragment may detach between posting and running it.
                                        final AbstractActivity activity = (AbstractActivity) getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onEndpointDeprecated() {
                            // performClientCheck is called on the callback's thread with no
                            // runOnUiThread hop.
                            if (getActivity() != null) {
                                final AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }
                    });
        }

        /**
         * Removes all users from the posting users list
         */
        private void blacklistTopic(PostingUsersInTopicRequest request) {
            // Follows the same path as whitelistTopic, but calls removePostingUsersForTopic.
            progressBarLayout.setVisibility(View.VISIBLE);

            V3CommunityService.getInstance(getActivity()).removePostingUsersForTopic(request,
                    new V3CommunityService.PostingUsersListener() {
                        @Override
                        public void onPostingUsersSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarLayout.setVisibility(View.GONE);
                                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onPostingUsersFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The overlay is touched only while the fragment is added;
                                        // the error dialog still goes through the activity if one
                                        // exists.
                                        if (isAdded()) {
                                            progressBarLayout.setVisibility(View.GONE);
                                        }
                                        final AbstractActivity activity = (AbstractActivity) getActivity();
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
                                final AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }
                    });
        }

        /**
         * With refresh true, success posts REFRESH_TOPIC and closes the activity; with false it
         * only hides the overlay. updateNotification, the caller here, passes false.
         */
        private void updateTopicSettings(EditCommunityTopicSettingsRequest request, final boolean refresh) {
            progressBarLayout.setVisibility(View.VISIBLE);

            V3CommunityService.getInstance(getActivity()).editTopicSettings(request,
                    new V3CommunityService.EditTopicSettingsListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                final AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onEditTopicSettingsSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarLayout.setVisibility(View.GONE);

                                        if (refresh) {
                                            EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                            // Closes the settings screen after subscribers have
                                            // been told to refresh.
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onEditTopicSettingsFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressBarLayout.setVisibility(View.GONE);
                                        }
                                        // The error dialog needs the activity, so it is skipped
                                        // once the fragment is detached.
                                        final AbstractActivity activity = (AbstractActivity) getActivity();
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
         * Archives the topic with a LeaveTopicRequest carrying session, user, community and topic
         * ids. Success posts REFRESH_TOPIC and closes the screen; failure shows the server error
         * dialog.
         */
        private void processArchiveTopic() {
            progressBarLayout.setVisibility(View.VISIBLE);

            LeaveTopicRequest request = new LeaveTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            request.setTopicId(topicId);

            V3CommunityService.getInstance(getActivity()).archiveTopic(request,
                    new V3CommunityService.ArchiveTopicListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                final AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onArchiveTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hidden before finish, while the fragment is still
                                        // attached.
                                        progressBarLayout.setVisibility(View.GONE);

                                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                        // Leaves the settings of a topic that has just been
                                        // archived.
                                        getActivity().finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onArchiveTopicFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            // Guarded because the view may already be unbound when
                                            // the failure arrives.
                                            progressBarLayout.setVisibility(View.GONE);
                                        }
                                        final AbstractActivity activity = (AbstractActivity) getActivity();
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
