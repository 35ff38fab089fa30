package com.solvoto.devel.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.community.CommunityTopicMessageActivity;
import com.solvoto.devel.adapter.ContactTopicMessagesRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;

import java.util.ArrayList;

/**
 * Topic message screen opened from a contact; it requires the posting user to be in the local
 * database before the fragment loads.
 */
public class ContactTopicMessageActivity extends CommunityTopicMessageActivity
{
    private static final String LOG_TAG = ContactTopicMessageActivity.class.getName();




    /**
     * Creates intent for displaying a specific topic message, or creating a new topic message
     * Leave messageId 0 for creating a new topic message
     * @param context Context in which this is called
     * @param bookId ID of book that contact is supported by current member in, and that community relates to
     * @param communityId ID of community
     * @param topicId ID of topic
     * @param messageId ID of the topic message
     * @param userId ID of user who posted the topic message
     * @return Intent
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int messageId, int userId)
    {
        // All five extras are always put, so getIntent().getExtras() is non-null for intents built
        // here.
        Intent intent = new Intent(context, ContactTopicMessageActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        // A message ID of 0 opens the screen in create mode.
        intent.putExtra("communityTopicMessageId", messageId);
        intent.putExtra("communityTopicUserId", userId);
        return intent;
    }

    @Override
    protected void onLoad()
    {
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int userId = getIntent().getExtras().getInt("communityTopicUserId", 0);

        CommunityUserModel userModel = DatabaseService.getUserInCommunity(this, communityId, userId);

        // When the poster is not cached locally, the sequence is: fetch book data, then
        // onGetBookAll, then fetchUserData, then queryCommunityConfig.
        if (userModel == null)
        {
            showProgressBar();

            getBookAllData(bookId);
        }
        else
        {
            loadFragment();
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig)
    {
       fetchUserData();
    }

    @Override
    protected void setupToolbar()
    {
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int userId = getIntent().getExtras().getInt("communityTopicUserId", 0);
        showBackButton();

        // The title is set only when the user is found locally; loadFragment calls this again, so
        // the title appears on that pass if the user is then stored.
        CommunityUserModel userModel = DatabaseService.getUserInCommunity(this, communityId, userId);
        if (userModel != null)
        {
            setTitle(getString(R.string.community_topic_message_search_user, userModel.getFirstName() + " " + userModel.getLastName()));
        }

        setColors(bookId);
    }

    @Override
    protected void loadFragment()
    {
        setupToolbar();
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
        int messageId = getIntent().getExtras().getInt("communityTopicMessageId", 0);
        int userId = getIntent().getExtras().getInt("communityTopicUserId", 0);

        ContactTopicMessageFragment fragment = ContactTopicMessageFragment.newInstance(bookId, communityId, topicId, messageId, userId);
        // replace rather than add, so repeated loads leave one fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Retrieves user data for specified user
     */
    private void fetchUserData()
    {
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int userId = getIntent().getExtras().getInt("communityTopicUserId", 0);

        GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setCommunityId(communityId);
        // Only the single poster is requested; the ID goes as a string and the limit of 50 is far
        // above that.
        request.setUserIds(String.valueOf(userId));
        request.setLimit(50);
        request.setForMyself(false);


        V3CommunityService.getInstance(this).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener()
        {
            @Override
            public void onEndpointDeprecated()
            {
                // Unlike the failure path, this is not posted to the UI thread.
                performClientCheck();
            }

            @Override
            public void onGetUsersSucceeded(CommunityUserListModel userListModel)
            {
                // The returned list is not read here; success only moves on to the community
                // config step.
                queryCommunityConfig();
            }

            @Override
            public void onGetUsersFailed(final APIError error)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showServerErrorDialog(error);
                    }
                });
            }
        });
    }


    /**
     * Fragment for displaying a specific topic message, or creating a new topic message
     *
     */
    public static class ContactTopicMessageFragment extends CommunityTopicMessageFragment
    {



        /**
         * Creates a new instance of the fragment used to display a specific topic message, or creating a new topic message
         * Leave messageId 0 for creating a new topic message
         * @param bookId ID of book that community is associated with and that contact is supported in by current member
         * @param communityId ID of community
         * @param topicId ID of community topic
         * @param messageId ID of community topic message
         * @param userId user who posted topic message
         * @return Instance of the fragment
         */
        public static ContactTopicMessageFragment newInstance(int bookId, int communityId, int topicId, int messageId, int userId)
        {
            ContactTopicMessageFragment fragment = new ContactTopicMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", topicId);
            bundle.putInt("communityTopicMessageId", messageId);
            bundle.putInt("communityTopicUserId", userId);

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        protected void setAdapter()
        {
            // The adapter starts with an empty list and is filled later.
            adapter = new ContactTopicMessagesRecyclerAdapter(getContext(), bookId, messageId, new ArrayList<>());
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void setBottomBarVisibility()
        {
            // A message ID of 0, or any negative value, is create mode and shows the bottom bar; a
            // positive ID is view-only and hides it.
            if (messageId > 0)
            {
                // this is a view
                setBottomBarVisibility(View.GONE);
            }
            else
            {
                // this is a create
                setBottomBarVisibility(View.VISIBLE);
            }
        }


    }
}
