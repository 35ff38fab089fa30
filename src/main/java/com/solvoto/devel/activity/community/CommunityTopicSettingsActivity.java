/*
 * Shows the settings for one community topic: a notification switch and rows for leaving,
 * archiving, moving and editing it. The activity reads book, community, topic and folder ids from
 * the intent that started it and prepares its toolbar for the book. On first creation it places a
 * fragment built from the same ids. The fragment loads the topic from the local database, binds
 * and tints its views with the host's book colours, and sends each change to the community
 * service. The move and change-owner flows come back through onActivityResult by request code.
 * Each request shows a progress overlay. Successes that change the topic's placement post
 * REFRESH_TOPIC and close the screen, while failures hide the overlay and show the server error.
 */
package com.solvoto.devel.activity.community;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.EditCommunityTopicRequest;
import com.solvoto.devel.communication.community.EditCommunityTopicSettingsRequest;
import com.solvoto.devel.communication.community.LeaveTopicRequest;
import com.solvoto.devel.dialog.MoveTopicDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.community.CommunityFolderModel;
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

public class CommunityTopicSettingsActivity extends AbstractActivity {
    private final static String LOG_TAG = CommunityTopicSettingsActivity.class.getName();

    /**
     * Stores the four ids under the keys that onCreate reads back. The topic id travels as
     * "communityTopicId", so any reader must use that key.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int folderId) {
        Intent intent = new Intent(context, CommunityTopicSettingsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("folderId", folderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        // Runs before the ids below are read, so it takes bookId from the intent itself.
        setupToolbar();
        // Requires an intent with extras, as makeIntent builds. A missing id falls back to 0, and
        // a missing folderId to -1.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
        int folderId = getIntent().getExtras().getInt("folderId", -1);
        // Only on first creation. After a restore the fragment manager re-creates the earlier
        // fragment with its saved arguments, and replacing it again would throw that instance
        // away.
        if (savedInstanceState == null) {
            CommunityTopicSettingsFragment fragment =
                    CommunityTopicSettingsFragment.newInstance(bookId, communityId, topicId, folderId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        showBackButton();
        setColors(bookId);
    }

    public static class CommunityTopicSettingsFragment extends AbstractFragment {
        /**
         * Request codes for the two flows whose results arrive in onActivityResult. The move
         * dialog reports back as this fragment's target, and the owner change comes through
         * startActivityForResult.
         */
        private final int RC_MOVE_TOPIC = 20;
        private final int RC_CHANGE_TOPIC_OWNER = 21;
        private int bookId;
        private int topicId;
        private int communityId;
        private int folderId;
        /**
         * Read once in onCreate and may be null. When it is null, setupView leaves the switch and
         * the edit row as the layout has them, and leaving takes the non-owner path.
         */
        private CommunityTopicModel topicModel;

        private Unbinder unbinder;
        /**
         * Holds the name of the request being sent. It is cleared to an empty string when a leave,
         * archive or settings request succeeds; failures and the owner change leave it unchanged.
         */
        private String endpointTag;

        /**
         * These views are filled by the binding in onCreateView and set to null in onDestroyView,
         * so they can be used only while the view exists.
         */
        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.switch_notification)
        SwitchCompat switchNotification;
        @BindView(R.id.relative_leave_topic)
        RelativeLayout leaveTopicLayout;
        @BindView(R.id.img_leave_topic)
        ImageView leaveTopicImage;
        @BindView(R.id.relative_archive_topic)
        RelativeLayout archiveTopicLayout;
        @BindView(R.id.img_archive_topic)
        ImageView archiveTopicImage;
        @BindView(R.id.topic_folder)
        TextView topicFolderText;
        @BindView(R.id.move_topic)
        RelativeLayout moveTopicLayout;
        @BindView(R.id.img_move_topic)
        ImageView moveTopicImage;
        @BindView(R.id.relative_edit_topic)
        RelativeLayout editTopicLayout;
        @BindView(R.id.img_edit_topic)
        ImageView editTopicImage;

        /**
         * The arguments use the same keys as the activity's extras. The fragment manager keeps
         * arguments across re-creation, which is why onCreate reads the ids from them.
         */
        public static CommunityTopicSettingsFragment newInstance(int bookId, int communityId, int topicId, int folderId) {
            CommunityTopicSettingsFragment fragment = new CommunityTopicSettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", topicId);
            bundle.putInt("folderId", folderId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These reads give no default, so a missing key yields 0, including for folderId.
            bookId = this.getArguments().getInt("bookId");
            communityId = this.getArguments().getInt("communityId");
            topicId = this.getArguments().getInt("communityTopicId");
            folderId = this.getArguments().getInt("folderId");
            topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // Inflates with attach set to false: container only supplies layout parameters,
            // because the fragment manager adds the returned view itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.community_topic_settings_layout, container, false);
            // Must come before setupView, which uses the bound views. The returned unbinder is
            // kept for onDestroyView.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Releases the view references taken in onCreateView; a later onCreateView binds a
            // fresh view.
            unbinder.unbind();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Passing false means the fragment doesn't ask for an options menu, so
            // onCreateOptionsMenu below runs only if something enables the menu later.
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Inflates the shared search menu but hides its search action, so this screen shows no
            // search item.
            inflater.inflate(R.menu.cab_search, menu);
            menu.findItem(R.id.search_action).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Acts only on RESULT_OK, so a cancelled move or owner change leaves the screen as it
            // was.
            if (requestCode == RC_MOVE_TOPIC && resultCode == Activity.RESULT_OK) {
                LogUtils.d(LOG_TAG, "inside RC_MOVE_TOPIC result");
                progressBarLayout.setVisibility(View.VISIBLE);
                // The chosen folder comes as the "folderId" extra, 0 if absent. This local shadows
                // the field, which keeps the folder the screen was opened with.
                int folderId = data.getIntExtra("folderId", 0);
                updateMoveTopic(folderId);
            } else if (requestCode == RC_CHANGE_TOPIC_OWNER && resultCode == Activity.RESULT_OK) {
                LogUtils.d(LOG_TAG, "inside RC_CHANGE_TOPIC_OWNER result");
                // The new owner's id, 0 if the extra is absent. updateTopicOwner hands over
                // ownership and, once that succeeds, leaves the topic.
                int userId = data.getIntExtra("userId", 0);
                updateTopicOwner(userId);
            }
        }

        /**
         * The dialog depends on ownership and member count. An owner who is the only member gets
         * an OK-only notice and nothing else happens. Example: the owner with memberCount 3
         * confirms, then processChangeOwner, CommunityChangeOwnerActivity, onActivityResult with
         * RC_CHANGE_TOPIC_OWNER, updateTopicOwner, and finally processLeaveTopic.
         */
        @OnClick(R.id.relative_leave_topic)
        public void onLeaveTopicClickListener() {
            if (topicModel != null && topicModel.getOwner() != null && topicModel.getOwner().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId()
                    && topicModel.getMemberCount() == 1) {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.community_settings_leave_topic_only_user)
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.community_settings_leave_topic_message)
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Checks ownership again when the user confirms. An owner hands
                                // the topic to someone else first, and the actual leave happens
                                // only after that change succeeds; other members leave at once.
                                if (topicModel != null && topicModel.getOwner() != null && topicModel.getOwner().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId()) {
                                    processChangeOwner();
                                } else {
                                    processLeaveTopic();
                                }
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
        }

        /**
         * The archive request is sent only after the user confirms; cancel just closes the dialog.
         */
        @OnClick(R.id.relative_archive_topic)
        public void onArchiveTopicClickListener() {
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.community_settings_archive_topic_message)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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

        @OnClick(R.id.move_topic)
        public void onMoveTopicListener() {
            // Passes the folder the screen was opened with. Making this fragment the target under
            // RC_MOVE_TOPIC lets the chosen folder reach onActivityResult.
            MoveTopicDialogFragment dialogFragment = MoveTopicDialogFragment.newInstance(communityId, folderId);
            dialogFragment.setTargetFragment(CommunityTopicSettingsFragment.this, RC_MOVE_TOPIC);
            dialogFragment.show(getFragmentManager(), MoveTopicDialogFragment.DIALOG_TAG);
        }

        @OnClick(R.id.relative_edit_topic)
        public void onEditTopicClickListener() {
            // Started without a request code, so nothing on this screen reacts when the edit
            // screen closes.
            Intent editTopicIntent = CommunityEditTopicActivity.makeIntent(getActivity(), communityId, topicId);
            startActivity(editTopicIntent);
        }

        /**
         * Tints the scroll bar, spinner, icons and row ripples from the host's book colours. It
         * then sets the switch and the edit row's visibility from the stored topic, and fills in
         * the folder name.
         */
        private void setupView() {
            scrollView.setScrollBarColor(activity.getBookColor());
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            leaveTopicImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            archiveTopicImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            moveTopicImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            editTopicImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            leaveTopicLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            archiveTopicLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            moveTopicLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            editTopicLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            // Attached before the setChecked calls below, so a call that changes the switch's
            // state from its layout value also runs this listener: it tints the switch and sends
            // the mode to the server.
            switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked uses the book's tints; unchecked uses fixed grey colours.
                    if (isChecked) {
                        switchNotification.getTrackDrawable().setColorFilter(activity.getBookColorLightTint(), PorterDuff.Mode.SRC_IN);
                        switchNotification.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                    } else {
                        switchNotification.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                        switchNotification.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                    }
                    // Each state change sends a settings request, whether the user or setChecked
                    // caused it. With refresh false, a success only hides the overlay and the
                    // screen stays open.
                    updateNotification(isChecked);
                }
            });

            // setup the switch and topic owner view.
            if (topicModel != null) {
                // Only DEFAULT counts as on. A missing user state or any other mode shows the
                // switch off.
                if (topicModel.getUserState() != null
                        && topicModel.getUserState().getNotificationMode() == CommunityNotificationModeEnum.DEFAULT) {
                    switchNotification.setChecked(true);
                } else {
                    switchNotification.setChecked(false);
                }
                // Only the topic's owner sees the edit row. It is hidden when there is no owner or
                // the owner is another user.
                if (topicModel.getOwner() != null && topicModel.getOwner().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId()) {
                    editTopicLayout.setVisibility(View.VISIBLE);
                } else {
                    editTopicLayout.setVisibility(View.GONE);
                }
            }

            setFolderName();
        }

        /**
         * Looks up the folder the screen was opened with. If it isn't stored locally, the text
         * keeps its layout value.
         */
        private void setFolderName() {
            CommunityFolderModel model = DatabaseService.getCommunityFolder(getContext(), communityId, folderId);
            if (model != null) {
                topicFolderText.setText(model.getTitle());
            }
        }

        /**
         * Started for a result so the chosen user comes back through onActivityResult under
         * RC_CHANGE_TOPIC_OWNER.
         */
        private void processChangeOwner() {
            Intent intent = CommunityChangeOwnerActivity.makeIntent(getActivity(), communityId, topicId);
            startActivityForResult(intent, RC_CHANGE_TOPIC_OWNER);
        }

        /**
         * Sends a leave request for the current account. On success it posts REFRESH_TOPIC and
         * closes the activity; on failure it hides the overlay and shows the server error. The
         * folder data in the reply is not used.
         */
        private void processLeaveTopic() {
            progressBarLayout.setVisibility(View.VISIBLE);
            LeaveTopicRequest request = new LeaveTopicRequest();
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            endpointTag = "leaveTopic";

            V3CommunityService.getInstance(getActivity()).leaveTopic(request, new V3CommunityService.LeaveTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    // The service marks the endpoint as outdated, so the host activity runs its
                    // client check instead of reporting an error.
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onLeaveTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    endpointTag = "";
                    // The service may call back after the user has left or on another thread.
                    // These checks and runOnUiThread keep view work on the main thread and only
                    // while the fragment is attached.
                    if (getActivity() != null && isAdded() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);
                                // Posted before finishing so subscribers elsewhere can reload the
                                // topic.
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                getActivity().finish();
                            }
                        });

                    }
                }

                @Override
                public void onLeaveTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error dialog is still shown after the fragment is removed,
                                // as long as an activity is present.
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if (abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Runs the same flow as processLeaveTopic against the archive endpoint, with the same
         * request type and the same four fields.
         */
        private void processArchiveTopic() {
            progressBarLayout.setVisibility(View.VISIBLE);
            LeaveTopicRequest request = new LeaveTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            endpointTag = "archiveTopic";

            V3CommunityService.getInstance(getActivity()).archiveTopic(request, new V3CommunityService.ArchiveTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onArchiveTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    endpointTag = "";
                    if (getActivity() != null && isAdded() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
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
                                    progressBarLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if (abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Maps the switch to a mode: on becomes DEFAULT and off becomes NONE. In setupView, any
         * mode other than DEFAULT shows as off.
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
            updateTopicSettings(request, false);
        }

        /**
         * Changes only the folder. refresh is true, so a success posts REFRESH_TOPIC and closes
         * the screen now that the topic sits in another folder.
         */
        private void updateMoveTopic(int folderId) {
            EditCommunityTopicSettingsRequest request = new EditCommunityTopicSettingsRequest();
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setFolderId(folderId);
            updateTopicSettings(request, true);
        }

        /**
         * Shared by the notification and move updates. refresh decides whether a success only
         * hides the overlay (false) or also posts REFRESH_TOPIC and finishes the activity (true).
         */
        private void updateTopicSettings(final EditCommunityTopicSettingsRequest request, final boolean refresh) {
            progressBarLayout.setVisibility(View.VISIBLE);
            endpointTag = "editTopicSettings";

            V3CommunityService.getInstance(getActivity()).editTopicSettings(request, new V3CommunityService.EditTopicSettingsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSettingsSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    endpointTag = "";
                    if (getActivity() != null && isAdded() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An answer that lands after the fragment has left its activity
                                // is dropped, as the failure callback does.
                                if (!isAdded()) {
                                    return;
                                }
                                progressBarLayout.setVisibility(View.GONE);
                                if (refresh) {
                                    EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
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
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if (abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Hands the topic to ownerId and, on success, goes straight into processLeaveTopic, so the
         * former owner leaves once a new owner is set.
         */
        private void updateTopicOwner(int ownerId) {
            progressBarLayout.setVisibility(View.VISIBLE);
            EditCommunityTopicRequest request = new EditCommunityTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOwnerUserId(ownerId);

            V3CommunityService.getInstance(getActivity()).editTopic(request, new V3CommunityService.EditTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the leave once the view is gone, because processLeaveTopic
                                // uses progressBarLayout. Otherwise the overlay shown at the start
                                // stays up until the leave finishes.
                                if (getView() == null) {
                                    return;
                                }
                                processLeaveTopic();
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
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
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
