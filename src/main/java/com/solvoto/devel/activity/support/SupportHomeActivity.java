package com.solvoto.devel.activity.support;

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
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.EmptyDataLayout;


/**
 * Activity used to show the home view of a book's support: the user's tickets.
 */
public class SupportHomeActivity extends AbstractActivity {

    private static final String LOG_TAG = SupportHomeActivity.class.getName();

    public static Intent makeIntent(final Context context, final int bookId) {
        Intent intent = new Intent(context, SupportHomeActivity.class);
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
     * The support community id comes from the local store and stays 0 when no support config is
     * stored.
     */
    @Override
    protected void onGetBookAll(final BookAllModel contentConfig) {
        hideProgressBar();
        int bookId = getIntent().getIntExtra("bookId", 0);
        int supportId = 0;

        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        CommunityConfigHashModel supportConfigHashModel = dataManager.selectSupportConfig(bookId);

        if (supportConfigHashModel != null && supportConfigHashModel.getData() != null) {
            supportId = supportConfigHashModel.getData().getCommunityId();
        }

        Fragment fragment = SupportHomeFragment.newInstance(bookId, supportId);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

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
     * Shows the user's tickets (the topics of the support community). The empty texts use the
     * book's own name for a ticket and an agent.
     */
    public static class SupportHomeFragment extends UserTopicListFragment {

        public static SupportHomeFragment newInstance(int bookId, int communityId) {
            SupportHomeFragment fragment = new SupportHomeFragment();
            fragment.setArguments(arguments(bookId, communityId));
            return fragment;
        }

        @Override
        protected void setupEmptyText(EmptyDataLayout emptyText) {
            String emptyDataTitle = BrandingService.replaceSupportTopicBrandingSingular(getContext(),
                    bookId, getString(R.string.empty_support_topics_title));
            String topicsEmptyText = BrandingService.replaceSupportMemberBrandingSingluar(getContext(),
                    bookId, BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId,
                            getString(R.string.empty_support_topics)));
            emptyText.setWidgetText(R.mipmap.ic_ticket_256dp, emptyDataTitle, topicsEmptyText);
        }

        @Override
        protected Intent createTopicIntent() {
            return SupportCreateTicketActivity.makeIntent(getContext(), bookId, communityId);
        }

        @Override
        protected Intent topicIntent(int topicId) {
            // Call id 0: the ticket opens without a call.
            return SupportTopicDetailPagingActivity.makeIntent(getActivity(), bookId, communityId, topicId, 0);
        }
    }
}
