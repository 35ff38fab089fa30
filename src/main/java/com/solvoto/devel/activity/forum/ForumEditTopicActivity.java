/*
 * Lets the user edit the title and description of an existing forum topic. The activity passes the
 * community and topic ids from its intent to a fragment that reuses the create-topic layout. The
 * fragment fills the fields from the locally stored topic and hides the blacklist section. The
 * toolbar save item calls editTopic, which closes the keyboard, shows a progress overlay and sends
 * an edit request. On success a topic refresh is posted on EventBus and the activity finishes; on
 * failure a server error dialog is shown.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.EditCommunityTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.RetrieveEditText;

import org.greenrobot.eventbus.EventBus;

public class ForumEditTopicActivity extends AbstractActivity {

    /**
     * These extra keys must match the ones read in onCreate; the topic id is stored under
     * communityTopicId.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId) {
        Intent intent = new Intent(context, ForumEditTopicActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        // Extras are read only on a fresh start. A recreated activity keeps the restored fragment,
        // which already holds the ids in its arguments.
        if (savedInstanceState == null) {
            int communityId = getIntent().getIntExtra("communityId", 0);
            int topicId = getIntent().getIntExtra("communityTopicId", 0);
            ForumEditTopicFragment fragment = ForumEditTopicFragment.newInstance(communityId, topicId);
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
                // Assumes the container holds a ForumEditTopicFragment; the cast fails for any
                // other fragment.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    ForumEditTopicFragment editTopicFragment = (ForumEditTopicFragment) fragment;
                    editTopicFragment.editTopic();
                }
                // Not consuming the click lets the activity's normal options-item handling also
                // run.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        showBackButton();
        setTitle(R.string.community_edit_topic);
        // The colours come from the last viewed book id held by the app singleton, because this
        // screen's intent carries no book id.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Uses the same view ids as the create-topic form. It has no whitelist switch, and it hides
     * the blacklist container.
     */
    public static class ForumEditTopicFragment extends AbstractFragment {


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
        RetrieveEditText descriptionText;

        @BindView(R.id.blacklist_layout)
        RelativeLayout blackListLayout;

        /**
         * Set in onCreateView and used in onDestroyView to null the bound fields.
         */
        private Unbinder unbinder;

        /**
         * Read from the arguments in onCreate. They pick the stored topic used to fill the fields
         * and the topic sent in the edit request.
         */
        private int communityId;
        private int topicId;

        /**
         * These keys must match the ones read in onCreate; a missing key reads back as 0.
         */
        public static ForumEditTopicFragment newInstance(int communityId, int topicId) {
            ForumEditTopicFragment fragment = new ForumEditTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", topicId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The create-topic layout is reused here. Binding happens before setupView, which
            // reads the bound fields.
            View view = inflater.inflate(R.layout.forum_create_topic_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Nulls all bound fields, so any callback that runs later must check before touching
            // them.
            unbinder.unbind();
        }

        private void setupView() {
            // change progressbar color
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            topicNameText.setupView(getContext(), topicNameWrapper, activity.getBookColor());
            descriptionText.setupView(getContext(), topicDescriptionWrapper, activity.getBookColor());
            scrollBarView.setScrollBarColor(activity.getBookColor());

            // Looks up the topic in local storage by community and topic id. If nothing is stored,
            // the fields stay empty and the user edits blank text.
            CommunityTopicModel communityTopicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            if (communityTopicModel != null) {
                topicNameText.setText(communityTopicModel.getTitle());
                descriptionText.setText(communityTopicModel.getDescription());
            }
            // The blacklist section of the shared layout is hidden whatever topic is loaded.
            blackListLayout.setVisibility(View.GONE);
        }

        /**
         * Unlike topic creation, no validation runs here: the title and description are sent as
         * typed, including empty or whitespace-only text.
         */
        private void editTopic() {
            KeyboardUtils.closeKeyboardIfShown(getActivity());
            progressBarLayout.setVisibility(View.VISIBLE);
            EditCommunityTopicRequest request = new EditCommunityTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setDescription(descriptionText.getText().toString());
            request.setTitle(topicNameText.getText().toString());
            V3CommunityService.getInstance(getActivity()).editTopic(request, new V3CommunityService.EditTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    // Only asks the activity to run its client check; the overlay is not hidden on
                    // this path.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    if (getActivity() != null) {
                        // Results may arrive off the UI thread, so view updates are posted to it.
                        // getActivity is checked because the fragment may have been detached while
                        // the request ran.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded guards the overlay, which may already be null after
                                // onDestroyView. The refresh event is posted whether or not the
                                // fragment is still attached.
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                // On success the screen closes and returns to whatever started it.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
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
                                // The overlay is hidden only while the fragment is still attached.
                                // The error dialog goes through the activity while it is there.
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
