/*
 * Shows one book's announcements, adding its fragment only once the activity has fetched the
 * book's data. The activity passes bookId and announcementId from its intent to
 * AnnouncementFragment, which decides once in onCreate whether the user is the book's author.
 * Readers see the stored list at once and loadAnnouncements refreshes it; expanding an
 * announcement posts markAsRead. Authors get every announcement from loadAuthorAnnouncements,
 * which runs again after an edit returns RESULT_OK or a NEW_ANNOUNCEMENT event arrives. In both
 * modes a nonzero announcementId expands and scrolls to that announcement when it is listed.
 */
package com.solvoto.devel.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.adapter.AnnouncementForAuthorRecyclerAdapter;
import com.solvoto.devel.adapter.AnnouncementRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.AnnouncementRequest;
import com.solvoto.devel.communication.book.GetBookSingleFeatureRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dialog.BottomSheetAnnouncementDialogFragment;
import com.solvoto.devel.dialog.BottomSheetBooksDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.announcements.AnnouncementListModel;
import com.solvoto.devel.model.announcements.AnnouncementSummaryListResponseHashModel;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists one book's announcements. Both ids travel as intent extras and then as fragment arguments;
 * an announcement id of 0 opens none in particular.
 */
public class AnnouncementActivity extends AbstractActivity {

    private static final String LOG_TAG = AnnouncementActivity.class.getName();

    public static Intent makeIntent(Context context, int bookId, int announcementId) {
        // These keys must match those read in onCreate, onGetBookAll and setupToolbar, each of
        // which defaults to 0.
        Intent intent = new Intent(context, AnnouncementActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("announcementId", announcementId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        // The toolbar is set up on every creation, recreation included, since the activity does
        // not keep the title itself.
        setupToolbar();
        // On recreation the fragment manager restores the fragment that was already added, so the
        // book data is fetched and the fragment added only while the container holds no fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The spinner is shown while the book data is fetched and hidden in onGetBookAll.
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            getBookAllData(bookId);
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        // The fetched model is not used here; only the intent extras go to the fragment.
        hideProgressBar();

        int bookId = getIntent().getIntExtra("bookId", 0);
        int announcementId = getIntent().getIntExtra("announcementId", 0);

        Fragment fragment = AnnouncementFragment.newInstance(bookId, announcementId);
        // commitAllowingStateLoss does not throw when the activity state has already been saved,
        // as commit() would; the cost is that this add may be lost if the activity is then
        // recreated from that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(this);
        // The title is set from the stored book config; with no config the title stays as it was.
        BookConfigModel bookConfigModel = bookAllModelDataManager.selectBookConfigById(bookId).getData();
        if (bookConfigModel != null) {
            setTitle(bookConfigModel.getTitle());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The book colours are applied here and later read by the fragment through getBookColor.
        setColors(bookId);
    }

    /**
     * Readers see the announcements stored for the book (refreshed from the server), one expanded
     * at a time; opening one marks it read. Authors see every announcement with its audience,
     * publish and push state, and can edit them; their "more" menu offers a new announcement.
     */
    public static class AnnouncementFragment extends AbstractFragment {

        /**
         * These four views are set by ButterKnife.bind in onCreateView and cleared by unbind in
         * onDestroyView, so the network callbacks check listView before touching them.
         */
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;

        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        private Unbinder unbinder;

        /**
         * Request code for EditAnnouncementActivity. A RESULT_OK reply reloads the list.
         */
        private final int RC_EDIT_ANNOUNCEMENT = 10;

        /**
         * Kept so the expanded announcement can be scrolled to the top after the list is rebuilt.
         */
        private LinearLayoutManager layoutManager;
        /**
         * Reader-mode adapter; null until showStoredAnnouncements finds stored data, and replaced
         * each time it runs.
         */
        private AnnouncementRecyclerAdapter adapter;
        /**
         * Author-mode adapter, made once per view in setupView and refilled by each author load.
         */
        private AnnouncementForAuthorRecyclerAdapter authorAdapter;

        private int bookId;
        private int announcementId;
        /**
         * Id of the reader announcement currently expanded, 0 when none is; it starts as the
         * announcement given to the screen.
         */
        private int expandedAnnouncementId;
        /**
         * Decided once in onCreate and used for the mode, adapter and empty text; the menu checks
         * authorship again at click time.
         */
        private boolean isBookAuthor;

        public static AnnouncementFragment newInstance(int bookId, int announcementId) {
            AnnouncementFragment fragment = new AnnouncementFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("announcementId", announcementId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            announcementId = getArguments().getInt("announcementId");
            // Starting from announcementId makes the first reader list expand that announcement.
            expandedAnnouncementId = announcementId;
            isBookAuthor = DatabaseService.isBookAuthor(getContext(), bookId);

            // Both adapters and the composer of the "more" menu read the last viewed book.
            KnowledgeApp.getInstance().putLastViewedBookId(bookId);

            // The fragment inflates no menu of its own; it hooks a listener onto the host's "more"
            // item when that item exists.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            // Binding must come before setupView and the loads, which use the bound views.
            unbinder = ButterKnife.bind(this, view);
            // Registration is undone in onDestroyView; EventBus throws if the same subscriber is
            // registered twice, so the pair must stay matched per view.
            EventBus.getDefault().register(this);

            setupView();

            if (isBookAuthor) {
                loadAuthorAnnouncements();
            } else {
                // The stored copy shows at once; the request refreshes it.
                showStoredAnnouncements();
                loadAnnouncements();
            }

            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            MenuItem moreMenuItem = menu.findItem(R.id.more);
            if (moreMenuItem != null) {
                moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Authors get the book options plus "create announcement".
                        if (DatabaseService.isBookAuthor(getContext(), bookId)) {
                            BottomSheetAnnouncementDialogFragment bottomSheetDialogFragment = new BottomSheetAnnouncementDialogFragment();
                            bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
                        } else {
                            BottomSheetBooksDialogFragment bottomSheetDialogFragment = new BottomSheetBooksDialogFragment();
                            bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
                        }
                        // Returning false leaves the click unconsumed, so other handling of the
                        // item can still run.
                        return false;
                    }
                });
            }
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only edits started from the author list use this request code; a cancelled edit
            // leaves the list as is.
            if (requestCode == RC_EDIT_ANNOUNCEMENT && resultCode == Activity.RESULT_OK) {
                loadAuthorAnnouncements();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // After unbind the bound views are null, which the pending callbacks test through
            // listView.
            unbinder.unbind();
            EventBus.getDefault().unregister(this);
        }

        /**
         * MAIN mode delivers the event on the main thread, so the load can start from here
         * directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionType) {
            // Posted by the composer once an announcement is added.
            if (EventBusActionType.NEW_ANNOUNCEMENT == actionType && isBookAuthor) {
                loadAuthorAnnouncements();
            }
        }

        private void setupView() {
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            listView.setScrollBarColor(activity.getBookColor());

            emptyText.setWidgetIds(R.mipmap.message_text_outline_256dp, R.string.empty_announcements_title,
                    isBookAuthor ? R.string.empty_announcements_author : R.string.empty_announcements);
            emptyText.setVisibility(View.GONE);

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);

            // The reader adapter is not set here; showStoredAnnouncements sets it once stored data
            // exists.
            if (isBookAuthor) {
                authorAdapter = new AnnouncementForAuthorRecyclerAdapter(getContext());
                authorAdapter.setListener(new AnnouncementForAuthorRecyclerAdapter.AnnouncementsForAuthorListener() {
                    @Override
                    public void onAnnouncementPressed(int position) {
                        // Negative positions are ignored, here and in the other row callbacks.
                        if (position < 0) {
                            return;
                        }
                        // Author expansion is not recorded in any field, unlike the reader's
                        // expandedAnnouncementId.
                        authorAdapter.toggleExpanded(position, !authorAdapter.isExpanded(position));
                        authorAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onEditAnnouncementPressed(int position) {
                        if (position < 0) {
                            return;
                        }
                        Intent intent = EditAnnouncementActivity.makeIntent(getContext(), bookId,
                                authorAdapter.getAnnouncement(position).getId());
                        // The result comes back to onActivityResult under RC_EDIT_ANNOUNCEMENT.
                        startActivityForResult(intent, RC_EDIT_ANNOUNCEMENT);
                    }

                    @Override
                    public void onAttachmentPressed(int position) {
                        if (position >= 0) {
                            openAttachment(authorAdapter.getAnnouncement(position).getAttachment());
                        }
                    }
                });
                listView.setAdapter(authorAdapter);
            }

            // The spinner stays until stored data or a server answer arrives.
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the reader list from the stored announcements. The adapter takes its rows when
         * built, so a new one is made each time. The announcement given to the screen, once
         * listed, is expanded, scrolled to and marked read.
         */
        private void showStoredAnnouncements() {
            // With nothing stored the method returns early, leaving the spinner and any earlier
            // adapter as they were.
            AnnouncementSummaryListResponseHashModel stored =
                    new BookAllModelDataManager(getContext()).selectAnnouncement(bookId);
            if (stored.getData() == null) {
                return;
            }
            progressLayout.setVisibility(View.GONE);

            adapter = new AnnouncementRecyclerAdapter(getContext(), stored.getData());
            adapter.setListener(new AnnouncementRecyclerAdapter.AnnouncementListener() {
                @Override
                public void onAnnouncementPressed(int position) {
                    if (position < 0) {
                        return;
                    }
                    boolean expand = !adapter.isExpanded(position);
                    adapter.toggleExpanded(position, expand);
                    adapter.notifyDataSetChanged();
                    // Tapping an expanded announcement collapses it and records 0; tapping a
                    // collapsed one records its id and posts markAsRead, on every expand, read or
                    // not.
                    expandedAnnouncementId = expand ? adapter.getItem(position).getId() : 0;
                    if (expand) {
                        markAsRead(expandedAnnouncementId);
                    }
                }

                @Override
                public void onAttachmentPressed(int position) {
                    if (position >= 0) {
                        openAttachment(adapter.getItem(position).getAttachment());
                    }
                }
            });
            listView.setAdapter(adapter);

            // An empty stored list shows the empty view.
            emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

            // The expanded announcement stays expanded, and in view, when the list is rebuilt (a
            // new adapter starts at the top).
            if (expandedAnnouncementId != 0 && adapter.getItemCount() > 0) {
                // The position returned is used only if the item there has the wanted id;
                // otherwise nothing is expanded or scrolled.
                int position = adapter.getAnnouncementPosition(expandedAnnouncementId);
                if (adapter.getItem(position).getId() == expandedAnnouncementId) {
                    adapter.toggleExpanded(position, true);
                    adapter.notifyDataSetChanged();
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    // The announcement given to the screen is marked read once.
                    if (expandedAnnouncementId == announcementId) {
                        markAsRead(announcementId);
                        // Clearing it stops later rebuilds from posting again, while
                        // expandedAnnouncementId still keeps the announcement expanded.
                        announcementId = 0;
                    }
                }
            }
        }

        /**
         * Requests the reader's announcements with the stored hash. The service stores the answer
         * and then calls back without it, so the stored copy is shown again.
         */
        private void loadAnnouncements() {
            // An empty hash is sent when nothing is stored yet.
            String hash = new BookAllModelDataManager(getContext()).selectAnnouncement(bookId).getHash();

            GetBookSingleFeatureRequest request = new GetBookSingleFeatureRequest();
            request.setBookId(bookId);
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setHash(hash != null ? hash : "");

            V3BookService.getInstance(getContext()).getBookAnnouncements(request, new V3BookService.BookAnnouncementsListener() {
                @Override
                public void onBookAnnouncements() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // listView is null once the view has been destroyed, so a late
                                // answer does nothing.
                                if (isAdded() && listView != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    showStoredAnnouncements();
                                    // A null adapter means nothing was stored even after the
                                    // refresh, so the empty view shows.
                                    if (adapter == null) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Requests every announcement of the book, published or not, for its author.
         */
        private void loadAuthorAnnouncements() {
            // Unlike the reader load, no stored hash is sent and nothing is shown before the
            // answer.
            GetBookSingleFeatureRequest request = new GetBookSingleFeatureRequest();
            request.setBookId(bookId);
            request.setSessionId(DatabaseService.getSessionId(getContext()));

            V3BookService.getInstance(getContext()).getAllBookAnnouncements(request, new V3BookService.BookAllAnnouncementsListener() {
                @Override
                public void onBookAllAnnouncements(final AnnouncementListModel models) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && listView != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    // Clearing before adding replaces the list, so a reload after
                                    // an edit or a new announcement lists no duplicates.
                                    authorAdapter.clear();
                                    // A null answer or one without announcements leaves the list
                                    // empty and the empty view shown.
                                    if (models != null && models.getAnnouncements() != null) {
                                        authorAdapter.addItems(models);
                                    }
                                    authorAdapter.notifyDataSetChanged();
                                    emptyText.setVisibility(authorAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                                    // The id is cleared after the first non-empty list whether or
                                    // not it was found; for example, if announcement 7 is not in
                                    // that list, a later reload that includes it will not expand
                                    // it or jump to it.
                                    if (announcementId != 0 && authorAdapter.getItemCount() > 0) {
                                        int position = authorAdapter.findAnnouncementAtPosition(announcementId);
                                        if (authorAdapter.getAnnouncement(position).getId() == announcementId) {
                                            authorAdapter.toggleExpanded(position, true);
                                            authorAdapter.notifyDataSetChanged();
                                            layoutManager.scrollToPositionWithOffset(position, 0);
                                        }
                                        announcementId = 0;
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * The server also marks the earlier announcements read (the service sends
         * includeAllPrevious).
         */
        private void markAsRead(int id) {
            AnnouncementRequest request = new AnnouncementRequest();
            request.setBookId(bookId);
            request.setAnnouncementId(id);
            request.setSessionId(DatabaseService.getSessionId(getContext()));

            // Success is only logged; the list is not changed by the reply.
            V3BookService.getInstance(getContext()).postAnnouncementMarkAsRead(request, new V3BookService.BookAnnouncementReadListener() {
                @Override
                public void onBookAnnouncementRead() {
                    LogUtils.d(LOG_TAG, "announcement marked as read");
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Videos open in the player, images in the image viewer. File attachments show in the
         * thumbnail row, which handles its own taps.
         */
        private void openAttachment(AttachmentModel attachment) {
            // A row without an attachment does nothing.
            if (attachment == null) {
                return;
            }
            // Attachments other than video and image are not opened here.
            if (AttachmentTypeEnum.VIDEO == attachment.getType()) {
                String mediaPath = AppHelper.getVideoURI(attachment);
                // An empty video path opens nothing.
                if (!TextUtils.isEmpty(mediaPath)) {
                    Intent intent = MediaViewerActivity.makeIntent(getContext(), AttachmentTypeEnum.VIDEO.name(),
                            mediaPath, attachment.getId(), BookFeatureTypeEnum.ANNOUNCEMENTS.getId());
                    startActivity(intent);
                }
            } else if (AttachmentTypeEnum.IMAGE == attachment.getType()) {
                // The image viewer gets the attachment URL parsed as a Uri.
                Intent intent = ImageViewerActivity.makeIntent(getContext(), Uri.parse(attachment.getUrl()));
                startActivity(intent);
            }
        }
    }
}
