/*
 * Lets the user create a forum topic in a community and then opens that topic. The activity reads
 * the community and book ids from its intent, colours its toolbar by book, and places a fragment
 * with the title, description and whitelist switch in the container. The toolbar save item finds
 * that fragment and calls createTopic, which validates the title, shows a progress overlay and
 * sends an add-topic request. The callbacks return to the UI thread. On success they post a topic
 * refresh on EventBus and replace this screen with the new topic's detail screen; on failure they
 * show a server error dialog.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.PostAddTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.RetrieveEditText;

import org.greenrobot.eventbus.EventBus;

public class ForumCreateTopicActivity extends AbstractActivity {

    private static String LOG_TAG = ForumCreateTopicActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate; bookId selects the toolbar colours, and both ids are
     * passed on to the fragment.
     */
    private int bookId;
    private int communityId;

    /**
     * These extra keys must match the ones read in onCreate. The argument order here is community
     * then book, while the fragment factory takes book then community.
     */
    public static Intent makeIntent(Context context, int communityId, int bookId) {
        Intent intent = new Intent(context, ForumCreateTopicActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("bookId", bookId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0. Both ids are read before setupToolbar because setColors uses
        // bookId.
        bookId = getIntent().getIntExtra("bookId", 0);
        communityId = getIntent().getIntExtra("communityId", 0);
        setupToolbar();
        // A fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment with its arguments, so adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            ForumCreateTopicFragment fragment = ForumCreateTopicFragment.newInstance(bookId, communityId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The container is assumed to hold a ForumCreateTopicFragment; any other fragment
                // there would fail the cast.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    ForumCreateTopicFragment createTopicFragment = (ForumCreateTopicFragment) fragment;
                    createTopicFragment.createTopic();
                }
                // Returning false does not consume the click, so the activity's usual options-item
                // handling still runs afterwards.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        showBackButton();
        getToolbar().setTitle(R.string.community_create_topic_button);
        setColors(bookId);
    }

    /**
     * Form fragment whose view fields are filled by ButterKnife in onCreateView and set back to
     * null in onDestroyView. createTopic reads these fields directly, so it must only run while
     * the view is bound.
     */
    public static class ForumCreateTopicFragment extends AbstractFragment {


        @BindView(R.id.topic_name)
        RetrieveEditText topicNameText;

        @BindView(R.id.topic_name_wrapper)
        TextInputLayout topicNameWrapper;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollBarView;


        @BindView(R.id.topic_description_wrapper)
        TextInputLayout topicDescriptionWrapper;

        @BindView(R.id.topic_description)
        RetrieveEditText description;

        @BindView(R.id.whitelist)
        SwitchCompat whitelistSwitch;


        /**
         * Copied from the arguments bundle in onCreate; the fragment manager keeps the arguments
         * when it recreates the fragment.
         */
        private int communityId;
        private int bookId;
        /**
         * Returned by ButterKnife.bind; unbinding it in onDestroyView nulls every bound field.
         */
        private Unbinder unbinder;


        /**
         * The ids travel in the arguments bundle rather than in constructor parameters so the
         * system can recreate the fragment with them.
         */
        public static ForumCreateTopicFragment newInstance(int bookId, int communityId) {
            ForumCreateTopicFragment fragment = new ForumCreateTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("communityId", communityId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            communityId = getArguments().getInt("communityId");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Binding must happen before setupView, which dereferences the bound fields.
            View view = inflater.inflate(R.layout.forum_create_topic_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // After this call the bound fields are null, which the success callback relies on when
            // it checks progressBarLayout.
            unbinder.unbind();
        }

        /**
         * Tints each control with the colour returned by getBookColor on the inherited activity
         * field and wires up the whitelist switch.
         */
        private void setupView() {
            // change progressbar color
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            topicNameText.setUnderlineHidden(false);
            topicNameText.setupView(getContext(), topicNameWrapper, activity.getBookColor());
            description.setUnderlineHidden(false);
            description.setupView(getContext(), topicDescriptionWrapper, activity.getBookColor());
            scrollBarView.setScrollBarColor(activity.getBookColor());
            whitelistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling the switch also hides the soft keyboard, using the switch's window
                    // token.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(whitelistSwitch.getWindowToken(), 0);
                    // When checked, the track gets the light tint and the thumb the full book
                    // colour; when unchecked, both fall back to fixed grey colour resources.
                    if (isChecked) {
                        whitelistSwitch.getTrackDrawable().setColorFilter(activity.getBookColorLightTint(), PorterDuff.Mode.SRC_IN);
                        whitelistSwitch.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                    } else {
                        whitelistSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                        whitelistSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                    }
                }
            });
            // The listener is registered first, so if this call changes the state, the tinting and
            // keyboard handling also run for the initial checked state.
            whitelistSwitch.setChecked(true);
        }

        /**
         * If validation fails nothing is sent, and the error appears on the title field instead.
         */
        private void createTopic() {
            if (validate()) {
                // The overlay stays visible until a success or failure callback hides it;
                // onEndpointDeprecated does not hide it.
                progressBarLayout.setVisibility(View.VISIBLE);
                PostAddTopicRequest request = new PostAddTopicRequest();
                request.setSessionId(DatabaseService.getSessionId(getActivity()));
                request.setCommunityId(communityId);
                // Title and description are sent as typed and untrimmed, even though validation
                // trims. For example, a title of "  Hi " passes and is sent with its spaces.
                request.setDescription(description.getText().toString());
                request.setTitle(topicNameText.getText().toString());
                request.setUsersCanInvite(true);
                // The flag is the inverse of the switch: checked sends false, and unchecked sends
                // true.
                request.setPostingUsersWhitelisted(whitelistSwitch.isChecked() ? false : true);
                V3CommunityService.getInstance(getActivity()).addNewTopic(request, new V3CommunityService.CommunityAddTopicListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        // getActivity returns null once the fragment is detached, so every
                        // callback checks it before using the activity.
                        if (getActivity() != null) {
                            AbstractActivity activity = (AbstractActivity) getActivity();
                            activity.performClientCheck();
                        }
                    }

                    @Override
                    public void onAddTopicSucceeded(final int topicId, CommunityFoldersModel communityFoldersModel) {
                        if (getActivity() != null) {
                            // The callbacks may arrive off the UI thread, so view work is posted
                            // through runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The refresh event is posted before the attachment checks, so
                                    // subscribers are told even if this screen has already gone.
                                    EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                    // A null value here means onDestroyView has already unbound
                                    // the views while the request was running.
                                    if (progressBarLayout != null) {
                                        progressBarLayout.setVisibility(View.GONE);
                                    }
                                    // Checked again because the runnable runs later than the outer
                                    // check.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Starts the detail screen of the new topic with the returned
                                    // topicId, then finishes this activity so that pressing back
                                    // does not return to the filled form.
                                    Intent intent = ForumTopicDetailPagingActivity.makeIntent(getActivity(), bookId, communityId, topicId, 0);
                                    startActivity(intent);
                                    getActivity().finish();

                                }
                            });
                        }
                    }

                    @Override
                    public void onAddTopicFailed(final APIError error) {
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The overlay is hidden only while the fragment is still
                                    // attached. The error dialog goes through the activity while
                                    // it is still available.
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

        /**
         * Only the title is required. It is trimmed, so "   " counts as empty; on failure, focus
         * moves to the title field and the field shows the error text. The description may be left
         * empty.
         */
        private boolean validate() {
            boolean valid = true;
            String topicName = topicNameText.getText().toString().trim();
            if (TextUtils.isEmpty(topicName)) {
                topicNameText.requestFocus();
                topicNameText.setError(getString(R.string.community_create_topic_name_error));
                valid = false;
            }
            return valid;
        }
    }
}
