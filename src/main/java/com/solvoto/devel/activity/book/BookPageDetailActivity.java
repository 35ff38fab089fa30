/*
 * Shows a book's content pages in a ViewPager, one fragment per page, with previous/next
 * navigation, video playback per page and analytics events. The activity reads the book, page,
 * seek and section values from its intent. It fetches the book data first if the database lacks
 * it, then flattens all chapters into one page list and creates a fragment for each page. A page
 * change listener keeps the shared current position and page id, sets the title, orientation lock
 * and last-viewed state, and asks the selected fragment to load its video. Each fragment finds its
 * page through the activity, so buildPages must run before setupPager creates fragments. While a
 * video plays, the fragment polls its player every half second to move the bookmark highlight and
 * record the viewed time.
 */
package com.solvoto.devel.activity.book;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.BookVideoContentRecyclerAdapter;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.GetBookAndContentInfoRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractVideoFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookSavedState;
import com.solvoto.devel.model.book.ContentChapterModel;
import com.solvoto.devel.model.book.ContentChapterPageModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.ContentHashModel;
import com.solvoto.devel.model.book.ContentModel;
import com.solvoto.devel.model.book.ContentResponseModel;
import com.solvoto.devel.model.book.TranscodingStateEnum;
import com.solvoto.devel.model.book.TranslateLanguageEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.RetrievePreferences;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

/**
 * Displays book page details with swipe to change functionality
 */
public class BookPageDetailActivity extends AbstractActivity {
    
    private static final String LOG_TAG = BookPageDetailActivity.class.getName();
    
    /**
     * Set by the page change listener each time a page is selected.
     */
    private BookPageDetailFragment currentFragment;
    /**
     * Both are filled by buildPages from stored data and stay null if nothing is stored. The
     * fragment's reload request reads their hashes.
     */
    private ContentHashModel contentWithHash;
    private ContentConfigHashModel contentConfigWithHash;
    private ViewPagerAdapter adapter;
    /**
     * Every page of every chapter in chapter order. Index i here is pager position i, because
     * setupPager creates one fragment per entry in the same order.
     */
    private List<ContentChapterPageModel> pages;
    /**
     * Stays -1 until a page id matches. It is saved and restored along with currentPageId so
     * recreation returns to the page shown last.
     */
    private int currentPagePosition = -1;
    private int currentPageId;
    private int bookId;
    private int bookSectionId;
    /**
     * Playback start in milliseconds, as the division by 1000 in the page listener shows. Only the
     * initially selected page's fragment receives it. onPause refreshes it from the player, and
     * setSeek zeroes it.
     */
    private int seek;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.container)
    ViewPager viewPager;

    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent makeIntent(Context context, int bookId, int pageId, int seek, int bookContentSectionIdentifier) {
        Intent goToPageDetail = new Intent(context, BookPageDetailActivity.class);
        goToPageDetail.putExtra("bookId", bookId);
        goToPageDetail.putExtra("pageId", pageId);
        goToPageDetail.putExtra("seek", seek);
        goToPageDetail.putExtra("sectionIdentifier", bookContentSectionIdentifier);
        return goToPageDetail;
    }

    public ContentHashModel getContentWithHash() {
        return contentWithHash;
    }

    public ContentConfigHashModel getContentConfigWithHash() {
        return contentConfigWithHash;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lockOrientation = false;
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Missing extras default to -1, except the section identifier, which defaults to 0 because
        // getInt is called without a default.
        bookId = getIntent().getExtras().getInt("bookId", -1);
        currentPageId = getIntent().getExtras().getInt("pageId", -1);
        seek = getIntent().getExtras().getInt("seek", -1);
        bookSectionId = getIntent().getExtras().getInt("sectionIdentifier");

        // Saved position and page id override the intent page after recreation.
        if (savedInstanceState != null) {
            currentPagePosition = savedInstanceState.getInt("currentPosition");
            currentPageId = savedInstanceState.getInt("currentPageId");
        }

        // Without stored content, the book is fetched first, and onGetBookAll then does the same
        // toolbar, page and pager setup as the other branch.
        if (!DatabaseService.isBookContentStoredInDatabase(this, bookId)) {
            showProgressBar();
            getBookAllData(bookId);
        } else {
            setupToolbar();
            buildPages();
            setupPager();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPagePosition);
        outState.putInt("currentPageId", currentPageId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // getCurrentFragment returns null until setupPager has created the adapter, for
            // example while content is still loading.
            BookPageDetailFragment fragment = (BookPageDetailFragment) getCurrentFragment();
            if (fragment != null) {
                // When the window loses focus, queued analytics are flushed with the current
                // playback position.
                fragment.drainEventQueue();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the player position so the page listener can store it later, in seconds, as the
        // last viewed time.
        BookPageDetailFragment fragment = (BookPageDetailFragment) getCurrentFragment();
        if (fragment != null) {
            seek = fragment.getCurrentPosition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.view_pager_base);
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        super.onGetBookAll(contentConfig);
        hideProgressBar();
        setupToolbar();
        buildPages();
        setupPager();
    }

    /**
     * Rebuilds the list from scratch on every call, and the fragment's reload path also calls it.
     * The list stays empty when the stored config or content is missing. The nested loop keeps
     * chapter order and then page order inside each chapter.
     */
    public void buildPages() {
        pages = new ArrayList<>();
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(this);
        contentConfigWithHash = bookAllModelDataManager.selectContentConfigById(bookId);
        if (contentConfigWithHash != null && contentConfigWithHash.getData() != null) {
            contentWithHash = bookAllModelDataManager.selectContentById(contentConfigWithHash.getData().getId());
            if (contentWithHash != null && contentWithHash.getData() != null) {
                ContentModel content = contentWithHash.getData();
                for (ContentChapterModel chapter : content.getChapters()) {
                    for (ContentChapterPageModel page : chapter.getPages()) {
                        pages.add(page);
                    }
                }
            }
        }
    }

    private void setupToolbar() {
        showBackButton();
        setColors(bookId);
    }

    /**
     * Creates one fragment per page. Only the page matching currentPageId receives seek, and all
     * others start at 0. For example, with page ids 11, 12, 13 and currentPageId 12, the position
     * becomes 1 and only the fragment for 12 receives seek.
     */
    private void setupPager() {
        List<Fragment> list = new ArrayList<>();
        for (ContentChapterPageModel page : pages) {
            if (page.getId() == currentPageId) {
                setTitle(page.getTitle());
                currentPagePosition = pages.indexOf(page);
            }

            BookPageDetailFragment f;
            if (page.getId() == currentPageId) {
            f = BookPageDetailFragment.newInstance(bookId, page.getId(), seek, bookSectionId);
            } else {
                f = BookPageDetailFragment.newInstance(bookId, page.getId(), 0, bookSectionId);
            }

            list.add(f);
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // ViewPager raises an offscreen limit below 1 to 1, so the neighbouring fragments are
        // still created and kept.
        viewPager.setOffscreenPageLimit(0);

        // Selects the page before the listener is registered, so this call does not notify the
        // listener. The posted call below does that once the pending setup has run.
        viewPager.setCurrentItem(getSelectedPositionInViewPager());
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Forces one selection pass for the starting page, which updates footer, title,
        // orientation and video. Position usually equals currentPagePosition at that point, so no
        // duplicate analytics event is sent.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });

        ContentChapterPageModel chapterPageModel = getPageById(currentPageId);
        if (chapterPageModel != null) {
            setTitle(chapterPageModel.getTitle());
        }
        // Once the listener is registered, this selects the page again. It reaches the listener
        // only if the position differs from the current item.
        viewPager.setCurrentItem(currentPagePosition);

        // The initial page's view events are sent here because the listener sends them only when
        // the position changes.
        KnowledgeApp.getInstance().getAnalyticsTracker().contentPageViewInit(bookId, currentPageId);
        KnowledgeApp.getInstance().getAnalyticsTracker().contentPageViewComplete(bookId, currentPageId);
    }

    /**
     * Returns 0 when no page matches, while currentPagePosition itself stays unchanged in that
     * case.
     */
    public int getSelectedPositionInViewPager() {
        for (int i = 0; i < pages.size(); i++) {
            ContentChapterPageModel page = pages.get(i);
            if (page.getId() == currentPageId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear scan by id, returning the first match or null.
     */
    public ContentChapterPageModel getPageById(int id) {
        ContentChapterPageModel page = null;

        for (ContentChapterPageModel p : pages) {
            if (p.getId() == id) {
                page = p;
                break;
            }
        }

        return page;
    }

    /**
     * Relies on currentPagePosition having been updated by the page listener. The pager's own
     * selection then runs the listener again for the new page.
     */
    public void goToNextPage() {
        if (isNextPageAvailable()) {
            viewPager.setCurrentItem(currentPagePosition + 1);
        }
    }

    public void goToPreviousPage() {
        if (isPreviousPageAvailable()) {
            viewPager.setCurrentItem(currentPagePosition - 1);
        }
    }

    /**
     * With 5 pages at position 4, 5 > 5 is false, so there is no next page.
     */
    public boolean isNextPageAvailable() {
        return pages.size() > currentPagePosition + 1;
    }

    /**
     * Called before autoplay moves on, so the next page's last viewed time starts from 0.
     */
    public void setSeek() {
        seek = 0;
    }

    /**
     * At position 0, -1 >= 0 is false. The size check only matters if the position is beyond the
     * list.
     */
    public boolean isPreviousPageAvailable() {
        return pages.size() > (currentPagePosition - 1) && (currentPagePosition - 1) >= 0;
    }

    /**
     * Null before setupPager has built the adapter.
     */
    private Fragment getCurrentFragment() {
        return adapter != null ? adapter.getItem(viewPager.getCurrentItem()) : null;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // An event is due only when the position really changes, so the posted initial call
            // and repeated selections of the same page are not counted twice.
            boolean sendEvent = false;
            if(currentPagePosition != position) {
                sendEvent = true;
            }

            currentPagePosition = position;
            // call fragment refresh logic
            Fragment fragment = getCurrentFragment();
            // The cast assumes every pager item is a page fragment, which setupPager guarantees.
            currentFragment = (BookPageDetailFragment) fragment;
            currentFragment.updateFooterText();

            // Pager position indexes pages directly because both share one order.
            ContentChapterPageModel pageModel = pages.get(currentPagePosition);
            if (null != pageModel) {
                // Video pages may rotate freely for fullscreen playback. Other pages go back to
                // the base activity's locked orientation.
                if(null != pageModel.getVideo()) {
                    lockOrientation = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    lockOrientation = true;
                    setLockOrientation();
                }
                currentPageId = pageModel.getId();

                if(sendEvent) {
                    KnowledgeApp.getInstance().getAnalyticsTracker().contentPageViewInit(bookId, currentPageId);
                    KnowledgeApp.getInstance().getAnalyticsTracker().contentPageViewComplete(bookId, currentPageId);
                }

                setTitle(pageModel.getTitle());
                // On a page change the last viewed time is 0. Otherwise it is seek in seconds, so
                // seek 125000 stores 125.
                KnowledgeApp.getInstance()
                        .putLastPageViewedForCurrentGuide(currentPageId)
                        .putLastTimeViewedForCurrentGuide(sendEvent ? 0 : seek / 1000);

                // Any failure while loading the video is logged and swallowed so that selecting
                // the page still completes.
                try {
                    currentFragment.loadChapter();
                } catch (Exception ex) {
                    LogUtils.d(LOG_TAG, "page has no video");
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * One page's screen: its content list with bookmarks and attachments, the footer navigation,
     * and video playback built on the parent video fragment's player and surface.
     */
    public static class BookPageDetailFragment extends AbstractVideoFragment {
        /**
         * Milliseconds between playback polls.
         */
        private final int VIDEO_POLL_TIME = 500;
        
        @BindView(R.id.card_video)
        CardView cardVideo;

        /**
         * Fields marked Nullable may be missing from the layout in use. Footer text and bottom bar
         * uses check them for null.
         */
        @Nullable
        @BindView(R.id.video_content_list)
        CustomScrollBarRecyclerView videoContentList;

        @Nullable
        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;

        @Nullable
        @BindView(R.id.previous)
        TextView previousText;

        @Nullable
        @BindView(R.id.attachments)
        TextView attachmentsText;

        @Nullable
        @BindView(R.id.next)
        TextView nextText;

        @Nullable
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.page_content_layout)
        RelativeLayout pageContentLayout;

        @BindView(R.id.footer_layout)
        CardView footerLayout;

        @BindView(R.id.chapter_video_container)
        RelativeLayout chapterVideoContainer;

        @BindView(R.id.video_toolbar_action_fullscreen)
        ImageView videoFullscreenImage;

        @BindView(R.id.video_reload)
        FButton reloadVideoButton;

        private BookVideoContentRecyclerAdapter adapter;
        /**
         * Set in onAttach, and used for page lookup, navigation and the toolbar.
         */
        private BookPageDetailActivity parentActivity;
        private ContentChapterPageModel page;
        private ProgressDialog mProgressDialog;
        private BookConfigHashModel bookConfigWithHash;
        private int bookId;
        private boolean isVideoFullScreen;
        private int viewingPageId;
        private int bookContentSectionIdentifier;
        /**
         * Playback start in milliseconds for the next loadVideo. It comes from the arguments on
         * first creation, from saved state after recreation, or from a pressed bookmark.
         */
        private int designatedStartTime;
        /**
         * Target of a pending bookmark jump in milliseconds. 0 means no jump is pending.
         */
        private int bookmarkClickedTime = 0;
        private int preferredLanguageId;
        private Unbinder unbinder;
        /**
         * Non-null while a polling loop has been started. startPollingHandler uses it to avoid
         * starting a second loop.
         */
        private Handler pollForVideoHandler;
        /**
         * Attachment id being downloaded. The completion receiver resets it to 0.
         */
        private int downloadingMediaId;
        /**
         * Tracks whether onComplete is registered, so onDestroyView unregisters it only once.
         */
        private boolean receiverRegistered = false;

        /**
         * "chapterId" carries the page id. onCreate reads all four keys.
         */
        public static BookPageDetailFragment newInstance(int bookId, int chapterId, int seek, int bookContentSectionIdentifier) {
            BookPageDetailFragment f = new BookPageDetailFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("chapterId", chapterId);
            args.putInt("seek", seek);
            args.putInt("sectionIdentifier", bookContentSectionIdentifier);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Assumes the host is always a BookPageDetailActivity, which is the only activity this
            // class calls back into.
            parentActivity = (BookPageDetailActivity) getActivity();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            viewingPageId = getArguments().getInt("chapterId");
            bookContentSectionIdentifier = getArguments().getInt("sectionIdentifier", -1);
            BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(getContext());
            bookConfigWithHash = bookAllModelDataManager.selectBookConfigById(bookId);
            // The seek argument applies only to first creation, so a later recreation does not
            // replay from the original start.
            if (savedInstanceState == null) {
                designatedStartTime = getArguments().getInt("seek");
            }
            String lastUsedLanguage = PreferencesManagerFactory.getAppInstance().getString(SharedPref.CAPTIONS, this.getActivity());
            // An id above 0 enables the translated audio lookup in loadChapter.
            preferredLanguageId = TranslateLanguageEnum.getTranslationLanguageIdFromCCLanguage(lastUsedLanguage);

            // Retaining keeps this instance and its player fields across configuration changes,
            // and onCreate is not called again for a retained fragment.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.book_page_detail_layout, container, false);
            unbinder = ButterKnife.bind(BookPageDetailFragment.this, view);
            // Requires the activity's page list to be built already, which setupPager guarantees
            // by building it before creating fragments.
            page = parentActivity.getPageById(viewingPageId);
            if (savedInstanceState != null) {
                designatedStartTime = savedInstanceState.getInt("seek");
                downloadingMediaId = savedInstanceState.getInt("mediaId");
            }

            // setupAdapter runs first so the content list has its adapter before setupView sets
            // the layout manager.
            setupAdapter();
            setupView();
            return view;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            // Only a fragment that is added and shown pauses or resumes its player as the user
            // swipes away from or back to it.
            if(isVisible() && mediaPlayer != null) {
                if (!isVisibleToUser) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            LogUtils.d(LOG_TAG, "onResume called");
            updateFooterText();
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // The receiver is removed and polling stopped after unbinding, so no callback is left
            // that would touch the cleared views.
            unbinder.unbind();
            if (receiverRegistered) {
                getActivity().unregisterReceiver(onComplete);
                receiverRegistered = false;
            }
            tearDownPollingHander();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The position is saved only when the parent reports an active surface holder and a
            // player exists. Otherwise the start time stays as before.
            if (hasActiveHolder && mediaPlayer != null) {
                designatedStartTime = mediaPlayer.getCurrentPosition();
                outState.putInt("seek", designatedStartTime);
            }

            outState.putInt("mediaId", downloadingMediaId);
        }

        @OnClick(R.id.previous)
        @Optional
        public void previousListener() {
            // Reapplies the ripple background with the book's tints before navigating.
            previousText.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(),
                    activity.getBookColorDarkTint())
            );

            parentActivity.goToPreviousPage();
        }

        @OnClick(R.id.attachments)
        @Optional
        public void attachmentsListener() {
            // Scrolls the list to the first attachment row.
            int pos = adapter.findFirstPositionOfViewType(BookVideoContentRecyclerAdapter.VIEW_TYPE_ATTACHMENT);
            videoContentList.smoothScrollToPosition(pos);
        }

        @OnClick(R.id.next)
        @Optional
        public void nextListener() {
            // Closes the current video view segment before leaving the page.
            completeVideoViewEvent();

            nextText.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(),
                    activity.getBookColorDarkTint())
            );

            parentActivity.goToNextPage();
        }

        @OnClick(R.id.video_reload)
        @Optional
        public void videoReloadListener() {
            // Fetches the content again using the stored hashes. On success, the pages are rebuilt
            // and this page's view and video are reloaded.
            progressBarLayout.setVisibility(View.VISIBLE);
            GetBookAndContentInfoRequest request = new GetBookAndContentInfoRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setHash(parentActivity.getContentWithHash().getHash());
            request.setConfigHash(parentActivity.getContentConfigWithHash().getHash());
            request.setContentId(parentActivity.getContentConfigWithHash().getData().getId());
            // The callbacks run UI work through runOnUiThread. A null activity means the fragment
            // is detached, and the work is skipped.
            V3BookService.getInstance(getContext()).getContents(request, new V3BookService.ContentChaptersListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity actvity = (AbstractActivity) getActivity();
                        actvity.performClientCheck();
                    }
                }

                @Override
                public void onContentChapters(ContentResponseModel contentModel) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarLayout.setVisibility(View.GONE);
                            parentActivity.buildPages();
                            // The lookup is repeated because buildPages replaced the page objects.
                            page = parentActivity.getPageById(viewingPageId);
                            try {
                                setupView();
                                loadChapter();
                            } catch (Exception ex) {
                                LogUtils.d(LOG_TAG, "page has no video");
                            }
                        }
                    });
                }

                @Override
                public void onContentChaptersNotReady() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onContentChaptersFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checks that the fragment is still added before touching its
                                // progress view.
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

        /**
         * INVISIBLE keeps the previous button's space in the layout, while GONE removes the next
         * button entirely.
         */
        public void updateFooterText() {
            if (previousText != null) {
                if (parentActivity.isPreviousPageAvailable()) {
                    previousText.setVisibility(View.VISIBLE);
                } else {
                    previousText.setVisibility(View.INVISIBLE);
                }
            }

            if (nextText != null) {
                if (parentActivity.isNextPageAvailable()) {
                    nextText.setVisibility(View.VISIBLE);
                } else {
                    nextText.setVisibility(View.GONE);
                }
            }
        }

        public void drainEventQueue() {
            if (this.mediaPlayer != null) {
                // Player position in milliseconds, passed as a float end time.
                float endTime = this.mediaPlayer.getCurrentPosition();
                KnowledgeApp.getInstance().getAnalyticsTracker().drainQueue(bookId, endTime);
            }
        }

        /**
         * Starts an analytics segment at the current position. It does nothing without a page, a
         * page video or a player, and completeVideoViewEvent closes the segment.
         */
        public void initiateVideoViewEvent() {
            if (page != null) {
                if (page.getVideo() != null && this.mediaPlayer != null) {
                    KnowledgeApp.getInstance().getAnalyticsTracker().contentVideoViewEventInit(bookId, page.getVideo().getId(), this.mediaPlayer.getCurrentPosition());
                }
            }
        }

        public void completeVideoViewEvent() {
            if (page != null) {
                if (page.getVideo() != null && this.mediaPlayer != null) {
                    KnowledgeApp.getInstance().getAnalyticsTracker().contentVideoViewEventComplete(bookId, page.getVideo().getId(), this.mediaPlayer.getCurrentPosition());
                }
            }
        }

        private void setupView() {
            // loadChapter decides the card's final visibility.
            cardVideo.setVisibility(View.GONE); // initially hide the card until we receive video status of page
            reloadVideoButton.setButtonColor((activity).getBookColor());
            if (previousText != null && nextText != null) {
                previousText.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                        activity.getBookColorLightTint(),
                        activity.getBookColorDarkTint())
                );

                nextText.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                        activity.getBookColorLightTint(),
                        activity.getBookColorDarkTint())
                );
            }

            // The page must be non-null here. The attachments link is shown only when the page has
            // at least one attachment.
            if (page.getAttachments() == null || page.getAttachments().size() <= 0) {
                attachmentsText.setVisibility(View.INVISIBLE);
            } else {
                attachmentsText.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                        activity.getBookColorLightTint(),
                        activity.getBookColorDarkTint())
                );
                attachmentsText.setVisibility(View.VISIBLE);
            }

            if(bottomBarLayout != null) {
                bottomBarLayout.setBackgroundColor(activity.getBookColor());
            }

            // A video still pending transcoding shows the optimization notice and gets no player.
            // Any other case, including pages without video, gets a new player.
            if (page.getVideo() != null && TranscodingStateEnum.PENDING == page.getVideo().getTranscodingState()) {
                videoOptimizationLayout.setVisibility(View.VISIBLE);
                chapter_video_loading.setVisibility(View.GONE);
                chapter_video_surface.setVisibility(View.GONE);
            }
            else {
                videoOptimizationLayout.setVisibility(View.GONE);
                chapter_video_loading.setVisibility(View.VISIBLE);
                chapter_video_surface.setVisibility(View.VISIBLE);
                // The parent video fragment receives surface callbacks through this fragment.
                videoHolder = chapter_video_surface.getHolder();
                videoHolder.addCallback(this);

                // Any earlier player is released before a new one replaces it, for example on
                // reload.
                releaseMediaPlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
            }

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            videoContentList.setLayoutManager(llm);
        }

        private void setupAdapter() {

            // The adapter is created only when the layout has the content list.
            if (videoContentList != null) {
                videoContentList.setScrollBarColor(ContextCompat.getColor(getActivity(), R.color.color_gray));
                adapter = new BookVideoContentRecyclerAdapter(getActivity(), page, bookId, bookConfigWithHash,
                        bookConfigWithHash.getData().getTitle(),page.getTitle());

                adapter.setListener(new BookVideoContentRecyclerAdapter.BookVideoContentListener() {
                    @Override
                    public void onBookmarkPressed(int position) {
                        BookVideoContentRecyclerAdapter.LineItem lineItem = adapter.getItem(position);
                        if(null == lineItem) {
                            return;
                        }

                        if (mediaPlayer == null)
                        {
                            return;
                        }

                        completeVideoViewEvent();
                        // Polling starts only if no loop is running yet, so repeated bookmark
                        // presses do not stack loops.
                        startPollingHandler();

                        BookVideoContentRecyclerAdapter.BookmarkLineItem bookmarkLineItem = (BookVideoContentRecyclerAdapter.BookmarkLineItem) lineItem;
                        // Bookmark times are in seconds and stored in milliseconds, so a bookmark
                        // at 90 s saves 90000 and seeks to 90000.
                        BookSavedState state = new BookSavedState(bookId, page.getId(), bookmarkLineItem.startTimeInSeconds * 1000, page.getTitle());
                        RetrievePreferences.saveBookState(getActivity(), state);

                        // Marks a pending jump, so the poller keeps the bookmark indicator cleared
                        // until playback reaches the target.
                        bookmarkClickedTime = bookmarkLineItem.startTimeInSeconds * 1000;
                        mediaPlayer.seekTo(bookmarkClickedTime);
                        designatedStartTime = (bookmarkLineItem.startTimeInSeconds * 1000);
                        // Opens a new analytics segment starting at the bookmark position.
                        initiateVideoViewEvent();
                    }

                    @Override
                    public void onContentPressed(int position) {
                    }

                    @Override
                    public void onAttachmentPressed(int position) {
                        BookVideoContentRecyclerAdapter.LineItem lineItem = adapter.getItem(position);
                        downloadingMediaId = lineItem.attachmentModel.getId();
                        // One receiver is registered per download and unregisters on its first
                        // completion broadcast, or in onDestroyView. It does not compare download ids.
                        getActivity().registerReceiver(onComplete,
                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        receiverRegistered = true;
                        KnowledgeApp.getInstance().getAnalyticsTracker().contentFileDownloadInit(bookId, downloadingMediaId);
                        AppHelper.downloadMedia(getContext(), lineItem.attachmentModel.getUrl(), lineItem.attachmentModel.getTitle());
                    }
                });
                // Disables the change animation, so bookmark highlights updated on each poll do
                // not flash.
                videoContentList.getItemAnimator().setChangeDuration(0); // disables flashy animation on item change.
                videoContentList.setAdapter(adapter);
            }

            // scroll to the requested section, if any
            if (bookContentSectionIdentifier != -1) {
                int pos = adapter.findFirstPositionOfViewType(bookContentSectionIdentifier);
                videoContentList.smoothScrollToPosition(pos);
            }
        }

        @Override
        public int getCurrentPosition() {
            // Returns 0 when there is no player, which the activity stores as seek in onPause.
            return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
        }

        /**
         * Records the download completion, resets the download id and unregisters itself through
         * the context that delivered the broadcast.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                KnowledgeApp.getInstance().getAnalyticsTracker().contentFileDownloadComplete(bookId, downloadingMediaId);

                downloadingMediaId = 0;
                receiverRegistered = false;
                ctxt.unregisterReceiver(this);
            }
        };

        /**
         * Fullscreen hides the footer and the activity toolbar and sets the window fullscreen
         * flag. Half screen restores all three.
         */
        private void changeToFullScreenVideo() {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cardVideo.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            parentActivity.getToolbar().setVisibility(View.GONE);
        }

        private void changeToHalfScreenVideo() {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cardVideo.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            parentActivity.getToolbar().setVisibility(View.VISIBLE);
        }

        /**
         * Plays the page video, or the first audio variation in the preferred language whose
         * transcoding is complete. A chosen variation takes the captions of the original video.
         * Low and high resolution URLs both come from the chosen model. A landscape orientation
         * starts fullscreen and hides the fullscreen toggle. loadVideo starts from
         * designatedStartTime. Callers catch any exception from this method.
         */
        public void loadChapter() throws IOException {
            AttachmentModel video = page.getVideo();
            AttachmentModel translatedVideo = null;
            if (null != video) {
                if(preferredLanguageId > 0 && video.getAudioVariations() != null && video.getAudioVariations().size() > 0) {
                    translatedVideo = Func.first(video.getAudioVariations(),
                            new Predicate<AttachmentModel>() {
                        @Override
                        public boolean apply(AttachmentModel model) {
                            return (model.getLanguageTypeId() == preferredLanguageId && model.getTranscodingState().equals(TranscodingStateEnum.COMPLETE));
                        }
                    });
                    if (translatedVideo != null) {
                        translatedVideo.setCaptions(video.getCaptions());
                    }
                }

                cardVideo.setVisibility(View.VISIBLE);
                int currentOrientation = getResources().getConfiguration().orientation;

                // Look for translated version of video to play
                AttachmentModel modelToUse = (translatedVideo != null) ? translatedVideo : video;
                Uri lowResUri = Uri.parse(AppHelper.getLowestResolutionVideoFromAttachment(modelToUse));
                Uri highResUri = Uri.parse(AppHelper.getHighestResolutionVideoFromAttachment(modelToUse));
                loadVideo(lowResUri, highResUri, designatedStartTime, modelToUse);
                if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                    changeToFullScreenVideo();
                    videoFullscreenImage.setVisibility(View.GONE);
                } else {
                    videoFullscreenImage.setVisibility(View.VISIBLE);
                    changeToHalfScreenVideo();
                }
            } else {
                changeToHalfScreenVideo();
                LogUtils.d(LOG_TAG, "PAGE DOES NOT HAVE VIDEO!");
            }

            // The card's final visibility depends only on whether the page has a video.
            cardVideo.setVisibility(page.getVideo() == null ? View.GONE : View.VISIBLE);
        }

        /**
         * Each start opens an analytics segment, and each pause or stop closes it.
         */
        @Override
        public void start() {
            super.start();
            initiateVideoViewEvent();
        }

        @Override
        public void pause() {
            super.pause();
            completeVideoViewEvent();
        }

        @Override
        public void stop() {
            // A segment is closed on stop only when the surface holder is active.
            if (hasActiveHolder) {
                completeVideoViewEvent();
            }
            super.stop();
        }

        /**
         * Scrubbing while playing closes the current segment, and finishing the scrub opens a new
         * one at the new position.
         */
        @Override
        public void startedScrubbing(int pos) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                completeVideoViewEvent();
            }
        }

        @Override
        public void finishedScrubbing(int pos) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                initiateVideoViewEvent();
            }
        }

        @Override
        public void onSeeked(int pos) {

        }

        @Override
        public void jumpForward(int pos) {
            // A jump closes the open segment only if playback was running, but it always opens a
            // new segment at the new position.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    completeVideoViewEvent();
                }
                initiateVideoViewEvent();
            }
        }

        @Override
        public void jumpBackward(int pos) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    completeVideoViewEvent();
                }

                initiateVideoViewEvent();
            }
        }

        /**
         * With autoplay on, the activity's seek is zeroed, the pager moves on when a next page
         * exists and polling stops. With autoplay off, polling keeps running.
         */
        @Override
        public void onCompletion(MediaPlayer player) {
            completeVideoViewEvent();
            if (PreferencesManagerFactory.getAppInstance().getBoolean(SharedPref.AUTOPLAY_NEXT_PAGE, getContext())) {
                parentActivity.setSeek();
                if (parentActivity.isNextPageAvailable()) {
                    parentActivity.goToNextPage();
                }
                tearDownPollingHander();
            }
        }

        @Override
        protected void willLoadVideo() {

        }

        @Override
        protected void didLoadVideo() {
            initiateVideoViewEvent();
            startPollingHandler();
        }

        /**
         * At most one loop runs. The first tick fires after the poll interval, and the runnable
         * reschedules itself after that.
         */
        private void startPollingHandler() {
            if (pollForVideoHandler == null) {
                pollForVideoHandler = new Handler();
                pollForVideoHandler.postDelayed(videoPollingRunnable, VIDEO_POLL_TIME);
            }
        }

        private void tearDownPollingHander() {
            if (pollForVideoHandler != null) {
                LogUtils.d(LOG_TAG, "removing videoPollingRunnable callback");
                pollForVideoHandler.removeCallbacks(videoPollingRunnable);
                pollForVideoHandler = null;
            }
        }

        /**
         * Each tick stores the position in seconds as the last viewed time, updates the bookmark
         * highlight and reschedules itself. The loop ends once the player is null. With a pending
         * jump, the indicator stays cleared until playback reaches the target. For example, with a
         * target of 90000, position 89500 only clears the indicator, while position 90100
         * highlights for second 90 and ends the jump.
         */
        final Runnable videoPollingRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int secondPosition = currentPosition / 1000;
                    KnowledgeApp.getInstance().putLastTimeViewedForCurrentGuide(secondPosition);

                    if (bookmarkClickedTime != 0) {
                        adapter.clearIndicator(BookVideoContentRecyclerAdapter.VIEW_TYPE_BOOKMARK);
                        // playback has reached the clicked bookmark
                        if (bookmarkClickedTime <= currentPosition) {
                            adapter.updateBookmarkSelection(secondPosition);
                            bookmarkClickedTime = 0;
                        }
                    } else { // no pending bookmark jump
                        adapter.updateBookmarkSelection(secondPosition);
                    }
                    pollForVideoHandler.postDelayed(videoPollingRunnable, VIDEO_POLL_TIME);
                }
            }
        };

        /**
         * The layout changes only in portrait, because landscape is already fullscreen from
         * loadChapter. The flag flips in every orientation.
         */
        @Override
        public void toggleFullScreen(boolean phoneOrientationDetected) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (isVideoFullScreen) {
                    changeToHalfScreenVideo();
                } else {
                    changeToFullScreenVideo();
                }
            }

            isVideoFullScreen = !isVideoFullScreen;
        }
    }
}
