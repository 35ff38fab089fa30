/*
 * Shows a forum topic's messages, or a single message, in a fragment hosted by this activity.
 * onLoad goes straight to loadFragment when the topic is stored locally; otherwise it fetches the
 * book data first under a progress bar. loadFragment rebuilds the fragment's arguments from the
 * launch intent. The fragment swaps in the forum message adapter and shows the reply bar only for
 * the full list.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.community.CommunityTopicMessageActivity;
import com.solvoto.devel.adapter.ForumTopicMessagesRecyclerAdapter;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.service.DatabaseService;

import java.util.ArrayList;

public class ForumTopicMessageActivity extends CommunityTopicMessageActivity {
    private static final String LOG_TAG = ForumTopicMessageActivity.class.getName();

    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int messageId){
        Intent intent = new Intent(context, ForumTopicMessageActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("communityTopicMessageId", messageId);

        return intent;
    }

    @Override
    protected void onLoad() {
        if(!DatabaseService.isForumTopicStoredInDatabase(this, bookId, communityId, topicId)) {
            showProgressBar();
            getBookAllData(bookId);
        } else {
            loadFragment();
        }
    }

    @Override
    protected void loadFragment() {
        setupToolbar();
        // The ids are read again from the intent extras into locals that shadow the inherited
        // fields, defaulting to 0 when absent; these are the same keys makeIntent writes.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int communityTopicId = getIntent().getExtras().getInt("communityTopicId", 0);
        int communityTopicMessageId = getIntent().getExtras().getInt("communityTopicMessageId", 0);

        ForumTopicMessageFragment fragment = ForumTopicMessageFragment.newInstance(bookId, communityId, communityTopicId, communityTopicMessageId);
        // Using replace rather than add leaves only this fragment in the container, even if
        // loadFragment runs more than once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public static class ForumTopicMessageFragment extends CommunityTopicMessageActivity.CommunityTopicMessageFragment{
        /**
         * The arguments use the same keys as the activity's intent extras.
         */
        public static ForumTopicMessageFragment newInstance(int bookId, int communityId, int topicId, int messageId) {
            ForumTopicMessageFragment fragment = new ForumTopicMessageFragment();
            Bundle args = new Bundle();

            args.putInt("bookId", bookId);
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            args.putInt("communityTopicMessageId", messageId);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void setAdapter() {
            // The adapter starts with an empty list and receives the book and message ids.
            adapter = new ForumTopicMessagesRecyclerAdapter(getContext(), bookId, messageId, new ArrayList<>());
        }

        @Override
        protected void setBottomBarVisibility() {
            CommunityTopicModel topic = DatabaseService.getCommunityTopic(getContext(), communityId, topicId);
            if(topic != null && topic.getUserState() != null) {
                // The reply bar shows only when the user may post and messageId is 0, the full
                // topic view. Opened from the detail tabs with id 0 it shows; opened for message
                // 42 it is hidden. If the topic or its user state is missing, the visibility is
                // left unchanged.
                if(topic.getUserState().isUserMayPost() && messageId == 0) {
                    setBottomBarVisibility(View.VISIBLE);
                } else {
                    setBottomBarVisibility(View.GONE);
                }
            }
        }
    }

}
