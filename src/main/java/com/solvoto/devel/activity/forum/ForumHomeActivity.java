/*
 * Opens a book's forum. The activity titles and colors itself from the stored book config. When
 * the container is empty, it shows a spinner and requests the book data; onGetBookAll then looks
 * up the forum id locally and adds ForumHomeFragment. The fragment fills in
 * UserTopicListFragment's hooks: the empty text, the create-topic and topic-detail intents, the
 * system folder rows, and opening a system folder.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;


import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.UserTopicListFragment;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.EmptyDataLayout;


/**
 * Activity used to show the home view of a book's forum.
 */
public class ForumHomeActivity extends AbstractActivity {

    private static final String LOG_TAG = ForumHomeActivity.class.getName();

    /**
     * The book id is the only extra. onCreate, onGetBookAll and setupToolbar each read it again,
     * defaulting to 0.
     */
    public static Intent makeIntent(final Context context, final int bookId) {
        Intent intent = new Intent(context, ForumHomeActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        setupToolbar();

        // On recreation the fragment manager restores the fragment it already holds, so the book
        // data is fetched and the fragment added only while the container holds none.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            getBookAllData(bookId);
        }
    }

    /**
     * The forum id comes from the local store and stays 0 when no forum config is stored.
     */
    @Override
    protected void onGetBookAll(final BookAllModel contentConfig) {
        hideProgressBar();
        int bookId = getIntent().getIntExtra("bookId", 0);
        int forumId = 0;

        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        CommunityConfigHashModel forumConfigHashModel = dataManager.selectForumConfig(bookId);

        if (forumConfigHashModel != null && forumConfigHashModel.getData() != null) {
            forumId = forumConfigHashModel.getData().getCommunityId();
        }

        // commitAllowingStateLoss lets the add go through even if the book data arrives after the
        // activity has saved its state. In that case the added fragment is not part of the saved
        // state.
        Fragment fragment = ForumHomeFragment.newInstance(bookId, forumId);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Sets the title from the stored book config, enables the up arrow only when an action bar
     * exists, and then applies the book's colors.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        BookConfigModel model = dataManager.selectBookConfigById(bookId).getData();

        if (model != null) {
            setTitle(model.getTitle());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);
    }

    /**
     * Shows the topics of one forum and its system folders (the archive).
     */
    public static class ForumHomeFragment extends UserTopicListFragment {

        public static ForumHomeFragment newInstance(int bookId, int communityId) {
            ForumHomeFragment fragment = new ForumHomeFragment();
            fragment.setArguments(arguments(bookId, communityId));
            return fragment;
        }

        @Override
        protected void setupEmptyText(EmptyDataLayout emptyText) {
            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_community_topics_title,
                    R.string.empty_forum_topics);
        }

        @Override
        protected Intent createTopicIntent() {
            // New topics go to this forum's community id, which is 0 when no forum config was
            // stored.
            return ForumCreateTopicActivity.makeIntent(getContext(), communityId, bookId);
        }

        @Override
        protected Intent topicIntent(int topicId) {
            // Topics of the flat list are in no folder, so folder id 0 is passed.
            return ForumTopicDetailPagingActivity.makeIntent(getActivity(), bookId, communityId, topicId, 0);
        }

        @Override
        protected void addRows(CommunityFoldersModel model) {
            // The base rows are added first, then the system folders from the same model are
            // appended after them.
            super.addRows(model);
            adapter.addSystemFolders(model.getFolders());
        }

        @Override
        protected void onSystemFolderSelected(int position) {
            // The selected position goes straight to the adapter to read the folder id and title,
            // so it must index a system folder row.
            Intent intent = ForumSystemFolderTopicsActivity.makeIntent(
                    getActivity(), communityId, adapter.getId(position),
                    adapter.getTitle(position));
            startActivity(intent);
        }
    }
}
