/*
 * Shows one notification switch for a contact's topic and keeps it in step with the server. The
 * activity reads four ids from its launch intent, styles its toolbar, and on first creation places
 * a fragment that carries the same ids as arguments. When its view is created, the fragment loads
 * the topic through V3BookService and sets the switch from the topic's notification mode. A
 * user-driven toggle sends an edit request through V3CommunityService. Service failures show a
 * server error dialog, and a deprecated endpoint triggers a client check on the activity.
 */
package com.solvoto.devel.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.forum.ForumTopicSettingsActivity;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.book.GetContactTopicRequest;
import com.solvoto.devel.communication.community.EditCommunityTopicSettingsRequest;
import com.solvoto.devel.fragment.AbstractFragment;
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

public class ContactTopicSettingsActivity extends AbstractActivity {

    private final static String LOG_TAG = ContactTopicSettingsActivity.class.getName();

    /**
     * The extra keys must match the ones read in onCreate: "bookId", "userId", "communityId" and
     * "communityTopicId". userId is the contact's, whose topic is loaded.
     */
    public static Intent makeIntent(Context context, int bookId, int userId, int communityId,int topicId) {
        Intent intent = new Intent(context, ContactTopicSettingsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("userId", userId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // Any missing key falls back to 0, which is then passed on to the fragment unchanged.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int userId = getIntent().getExtras().getInt("userId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);

        // On recreation the fragment manager restores the earlier fragment with its arguments, so
        // a new one is created only on first launch.
        if (savedInstanceState == null) {
            ContactTopicSettingsFragment fragment = ContactTopicSettingsFragment.newInstance(bookId, userId, communityId, topicId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

    }

    private void setupToolbar() {
        // setupToolbar runs before onCreate reads the extras, so it reads bookId from the intent
        // itself.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        showBackButton();

        setColors(bookId);
    }

    public static class ContactTopicSettingsFragment extends AbstractFragment {

        /**
         * These four fields are filled by the ViewBinding class in onCreateView and set back to
         * null by unbind in onDestroyView.
         */
        @BindView(R.id.switch_notification)
        SwitchCompat switchNotification;

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        /**
         * Returned by ButterKnife.bind in onCreateView and used once in onDestroyView.
         */
        private Unbinder unbinder;
        /**
         * Copied from the arguments in onCreate; bookId and userId select the topic to load, while
         * communityId and topicId address the settings edit.
         */
        private int bookId;
        private int userId;
        private int communityId;
        private int topicId;

        // Set on touch so that only user-initiated switch changes are sent to the server
        private boolean switchNotificationTouched;

        /**
         * The ids travel as arguments so they survive fragment recreation; the keys must match the
         * ones read in onCreate.
         */
        public static ContactTopicSettingsFragment newInstance(int bookId, int userId, int communityId, int topicId) {
            ContactTopicSettingsFragment fragment = new ContactTopicSettingsFragment();

            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("userId", userId);
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            userId = getArguments().getInt("userId");
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.contacts_topic_settings_layout, container, false);
            // Binding has to come before loadTopic, since setupView writes to the bound views when
            // the result arrives.
            unbinder = ButterKnife.bind(this, view);

            // The topic is fetched each time the view is created, so the switch shows the server's
            // state again after the view is rebuilt.
            loadTopic();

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
            // With false, onCreateOptionsMenu below is not called for this fragment, so it adds no
            // menu items.
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.cab_search, menu);
            menu.findItem(R.id.search_action).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Looks up the contact's topic by userId and bookId under the stored session id. Success
         * and failure results are posted to the UI thread before any view or dialog is touched.
         */
        private void loadTopic() {
            final GetContactTopicRequest request = new GetContactTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(userId);
            request.setBookId(bookId);

            V3BookService.getInstance(getActivity()).getContactTopic(request, new V3BookService.ContactTopicListener() {
                @Override
                public void onContactTopic(final CommunityTopicModel model) {
                    if (ContactTopicSettingsFragment.this.getActivity() != null)
                        ContactTopicSettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been removed while the request ran;
                                // without this check setupView would work on a fragment that is no
                                // longer added.
                                if (isAdded()) {
                                    setupView(model);
                                }
                            }
                        });
                }

                @Override
                public void onContactTopicFailed(final APIError error) {
                    if (ContactTopicSettingsFragment.this.getActivity() != null)
                        ContactTopicSettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is fetched again inside the runnable because it can
                                // go away between posting and running.
                                AbstractActivity activity = (AbstractActivity) ContactTopicSettingsFragment.this.getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });

                }

                @Override
                public void onEndpointDeprecated() {
                    if (ContactTopicSettingsFragment.this.getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) ContactTopicSettingsFragment.this.getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Tints the scroll bar and spinner, installs the touch and change listeners, then sets the
         * starting state. The listeners exist before the starting state is set, but the touch flag
         * is still false, so that setChecked call sends nothing.
         */
        private void setupView(final CommunityTopicModel topicModel) {

            scrollView.setScrollBarColor(activity.getBookColor());
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            switchNotification.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switchNotificationTouched = true;
                    // Returning false leaves the touch unconsumed, so the switch still handles it
                    // and toggles.
                    return false;
                }
            });

            switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: the initial setChecked(true) from setupView fires here with the
                    // flag false and is ignored. A user tap sets the flag, the toggle arrives with
                    // isChecked false, the switch turns gray, NONE is sent, and the flag is reset.
                    if (switchNotificationTouched) {
                        // This calls setChecked with the state the switch already has, so
                        // CompoundButton fires no second change event.
                        updateNotificationSwitch(isChecked);
                        updateNotification(isChecked);
                        switchNotificationTouched = false;
                    }
                }
            });

            // A null model leaves the switch as the layout defines it.
            if (topicModel != null) {
                // Only DEFAULT counts as on; a null user state, a null mode or any other mode
                // shows the switch as off.
                if (topicModel.getUserState() != null && topicModel.getUserState().getNotificationMode() != null && topicModel.getUserState().getNotificationMode() == CommunityNotificationModeEnum.DEFAULT) {
                    updateNotificationSwitch(true);
                } else {
                    updateNotificationSwitch(false);
                }
            }
        }

        /**
         * Sets the track and thumb colors before setChecked: book tint and book color when on,
         * gray resources when off.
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
         * Builds the edit request for the current account's user rather than the contact's userId,
         * with DEFAULT for on and NONE for off.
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
            // With refresh false, a successful edit posts no event and keeps the screen open; the
            // switch already shows the new state.
            updateTopicSettings(request, false);
        }

        /**
         * Sends the edit and routes the listener callbacks. Success and failure are posted to the
         * UI thread, while a deprecated endpoint goes straight to the activity's client check.
         */
        private void updateTopicSettings(final EditCommunityTopicSettingsRequest request, final boolean refresh) {
            V3CommunityService.getInstance(getActivity()).editTopicSettings(request, new V3CommunityService.EditTopicSettingsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (ContactTopicSettingsFragment.this.getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) ContactTopicSettingsFragment.this.getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSettingsSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    if (ContactTopicSettingsFragment.this.getActivity() != null)
                        ContactTopicSettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With refresh true, the method posts REFRESH_TOPIC for the topic
                                // screen and closes this one. The only caller here passes false,
                                // so this branch does not run from this screen.
                                if (refresh) {
                                    EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC); // to refresh when coming back to topic
                                    ContactTopicSettingsFragment.this.getActivity().finish();
                                }
                            }
                        });
                }

                @Override
                public void onEditTopicSettingsFailed(final APIError error) {
                    if (ContactTopicSettingsFragment.this.getActivity() != null)
                        ContactTopicSettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is fetched again here because it may be gone by the
                                // time the runnable runs.
                                AbstractActivity activity = (AbstractActivity) ContactTopicSettingsFragment.this.getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });

                }
            });

        }
    }

}
