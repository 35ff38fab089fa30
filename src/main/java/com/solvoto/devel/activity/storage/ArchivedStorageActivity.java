/*
 * Shows the archived storage items of one book folder, with a breadcrumb trail in the app bar and
 * a nested fragment that lists the items. onCreate builds the toolbar and trail from the intent
 * extras. If the container is empty, it adds the first fragment, but only once the book config is
 * stored locally, fetching it first if needed. Opening a subfolder pushes a breadcrumb and
 * replaces the fragment, and back pops a breadcrumb and replaces it again. Actions on the shown
 * folder start from its breadcrumb, pass through a bottom sheet and reach the current fragment's
 * confirmation dialogs.
 */
package com.solvoto.devel.activity.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.StorageRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.storage.GetStorageItemsRequest;
import com.solvoto.devel.communication.storage.PostArchiveStorageItemRequest;
import com.solvoto.devel.communication.storage.PostRemoveStorageItemRequest;
import com.solvoto.devel.dialog.BottomSheetStorageArchivedFolderDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.StorageBreadcrumbLayout;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.storage.StorageItemListModel;
import com.solvoto.devel.model.storage.StorageItemModel;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;
import com.solvoto.devel.widgets.GridItemOffsetDecoration;

import java.util.List;

public class ArchivedStorageActivity extends AbstractActivity
{

    /**
     * Tag for log output, the full class name.
     */
    private static final String LOG_TAG = ArchivedStorageActivity.class.getName();

    /**
     * setupToolbar colors appBar and adds the breadcrumb bar to appBarLayout, so both must be
     * bound before it runs.
     */
    @BindView(R.id.appBar) AppBarLayout appBar;
    @BindView(R.id.appBar_layout) LinearLayout appBarLayout;

    /**
     * Trail of (book, folder, name) entries. The last entry is the folder on screen, and back
     * navigation pops from it.
     */
    private StorageBreadcrumbLayout breadcrumbLayout;

    /**
     * The three extras are read back by setupToolbar and setupFragment, where a missing id becomes
     * 0. For example, makeIntent(ctx, 7, 12, name) opens folder 12 of book 7 below a root crumb
     * for folder 0.
     */
    public static Intent makeIntent(Context context, int bookId, int folderId, String folderName)
    {
        Intent intent = new Intent(context, ArchivedStorageActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("folderName", folderName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // Runs on every creation, recreation included, so the trail is rebuilt from the extras
        // with only its two starting entries.
        setupToolbar();

        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only while the container holds none.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The spinner stays up until the book config is known to be stored and the fragment
            // can be added.
            showProgressBar();

            int bookId = getIntent().getIntExtra("bookId", 0);

            // If the config is missing, it is loaded first, and onGetBookAll below then hides the
            // spinner and adds the fragment; otherwise the fragment is added at once.
            if (!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
                getBookAllData(bookId);
            }
            else {
                hideProgressBar();
                setupFragment();
            }
        }
    }

    /**
     * Pops the shown folder's crumb and shows the new last one, or leaves when none remain.
     * Example: with the trail [root 0, 12, 30], back shows folder 12, the next back shows root
     * folder 0, and a third back falls through to the default handling.
     */
    @Override
    public void onBackPressed()
    {
        breadcrumbLayout.removeBreadcrumb();

        if (breadcrumbLayout.hasBreadcrumbs()) {
            StorageBreadcrumbLayout.StorageBreadcrumb breadcrumb = breadcrumbLayout.getBreadcrumb();
            navigate(breadcrumb.getBookId(), breadcrumb.getFolderId());
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it walks the breadcrumb trail one step
        // instead of leaving the screen at once.
        if (id == android.R.id.home)
        {
            KeyboardUtils.closeKeyboardIfShown(this);
            onBackPressed();
        }
        return false;
    }

    /**
     * Called after the book data has loaded: the spinner shown in onCreate is hidden and the first
     * fragment is added.
     */
    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();
        setupFragment();
    }

    @Override
    protected void setView() {
        // This layout provides the container, appBar and appBar_layout views that the transactions
        // and setupToolbar use.
        setContentView(R.layout.navigator_layout);
    }

    /**
     * Replaces the fragment without a back stack entry, because back navigation runs through the
     * breadcrumbs. commitAllowingStateLoss also commits after state has been saved, at the risk of
     * losing this change on restore.
     */
    public void navigate(int bookId, int folderId)
    {
        Fragment fragment = ArchivedStorageFragment.newInstance(bookId, folderId);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The fragment calls this before navigate, so the top of the trail always matches the folder
     * being shown.
     */
    public void addBreadcrumb(int bookId, int folderId, String folderName)
    {
        breadcrumbLayout.addBreadcrumb(bookId, folderId, folderName);
    }

    private void setupToolbar()
    {
        final int bookId = getIntent().getIntExtra("bookId", 0);
        final int folderId = getIntent().getIntExtra("folderId", 0);
        String folderName = getIntent().getStringExtra("folderName");

        setTitle(getString(R.string.storage_archived));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before bookColor is applied to the app bar at the end of this method.
        setColors(bookId);

        breadcrumbLayout = new StorageBreadcrumbLayout(this);
        // Tapping an earlier crumb shows that folder in the same book. Tapping the last crumb
        // opens the action sheet for the folder on screen.
        breadcrumbLayout.setListener(new StorageBreadcrumbLayout.StorageBreadcrumbListener()
        {
            @Override
            public void onStorageBreadCrumbPressed(int folderId)
            {
                navigate(bookId, folderId);
            }

            @Override
            public void onLastStorageBreadCrumbPressed()
            {
                showArchivedStorageFolderDialogFragment();
            }
        });

        // The trail starts with a root entry for folder 0, named with the branded "my storage"
        // text, followed by the folder that was opened.
        breadcrumbLayout.addBreadcrumb(bookId, 0,
                BrandingService.replaceStorage(this, bookId, getString(R.string.storage_my_storage)));
        breadcrumbLayout.addBreadcrumb(bookId, folderId, folderName);

        appBarLayout.addView(breadcrumbLayout);
        appBar.setBackgroundColor(bookColor);
    }

    /**
     * Uses add rather than replace, because onCreate calls this only while the container holds no
     * fragment.
     */
    private void setupFragment()
    {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int folderId = getIntent().getIntExtra("folderId", 0);

        Fragment fragment = ArchivedStorageFragment.newInstance(bookId, folderId);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }


    /**
     * The cast holds because only setupFragment and navigate put fragments into the container, and
     * both use ArchivedStorageFragment. Returns null while the container is still empty.
     */
    private ArchivedStorageFragment getFragment()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment != null ? (ArchivedStorageFragment) fragment : null;
    }

    private void showArchivedStorageFolderDialogFragment()
    {
        // The breadcrumb is captured when the sheet opens, so both actions target the folder that
        // was shown at that moment.
        final StorageBreadcrumbLayout.StorageBreadcrumb breadcrumb = breadcrumbLayout.getBreadcrumb();

        BottomSheetStorageArchivedFolderDialogFragment bottomSheetDialogFragment =
                BottomSheetStorageArchivedFolderDialogFragment.newInstance(breadcrumb.getFolderName());
        bottomSheetDialogFragment.setListener(new BottomSheetStorageArchivedFolderDialogFragment.StorageArchivedFolderListener()
        {
            @Override
            public void onStorageUnarchiveFolder()
            {
                // Passing true marks the action as aimed at the shown folder, so on success the
                // fragment goes back one level instead of removing a row.
                ArchivedStorageFragment fragment = getFragment();
                if (fragment != null)
                    fragment.showUnarchivedDialog(breadcrumb.getFolderId(), true);
            }

            @Override
            public void onStorageRemoveFolder()
            {
                ArchivedStorageFragment fragment = getFragment();
                if (fragment != null)
                    fragment.showRemoveDialog(breadcrumb.getFolderId(), true);
            }
        });
        bottomSheetDialogFragment.show(getSupportFragmentManager(),
                BottomSheetStorageArchivedFolderDialogFragment.DIALOG_TAG);
    }


    /**
     * Lists one folder's archived items in a two-column grid with full-width headers. The first
     * page of 50 loads when the view is created, and further pages load while scrolling near the
     * end. Each item can be unarchived or removed after a confirmation dialog.
     */
    public static class ArchivedStorageFragment extends AbstractFragment
    {
        //the minimum number of items to have below current scroll position before loading more
        private int visibleThreshold = 5;
        /**
         * Page size of the first request and of each next page fetched on scrolling.
         */
        private final int DEFAULT_PAGING_COUNT = 50;
        /**
         * Saved on each scroll and restored by appendResults after a page is added, so redrawing
         * the list does not move the view.
         */
        private int firstVisiblePosition;

        private StorageRecyclerAdapter adapter;
        /**
         * Its spacing depends on the folder and file counts, which updateListDecorator keeps
         * current.
         */
        private GridItemOffsetDecoration itemDecoration;
        private String flexFilter;

        /**
         * Host activity, set in onAttach; supplies the book color for the spinner, scroll bar and
         * dialog buttons.
         */
        private AbstractActivity activity;
        /**
         * Kept from the bind in onCreateView and released in onDestroyView.
         */
        private Unbinder unbinder;

        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.list) CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty) EmptyDataLayout emptyText;

        private int bookId;
        private int folderId;
        /**
         * Set by the scroll listener while a further page is in flight, so repeated scroll events
         * do not send duplicate requests. Both the result and the failure path clear it.
         */
        private boolean loading;
        /**
         * Server flag from the latest page. It is false until the first response arrives, so no
         * scroll fetch can start before the first page is in.
         */
        private boolean hasMore;
        /**
         * Written by both dialog openers and read in the success callbacks. True means the action
         * targeted the shown folder, so the screen navigates back; false means a single row is
         * removed.
         */
        private boolean fromNavBar;

        public ArchivedStorageFragment() {
            //empty constructor
        }

        /**
         * Arguments survive recreation, and onCreate reads them back. Creating the fragment
         * without this method leaves getArguments null there.
         */
        public static ArchivedStorageFragment newInstance(int bookId, int folderId)
        {
            ArchivedStorageFragment fragment = new ArchivedStorageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("folderId", folderId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host must be an AbstractActivity, or this cast throws.
            activity = (AbstractActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            folderId = getArguments().getInt("folderId");
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState)
        {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.basic_storage_layout, container, false);

            // Binding has to come before setupView, which uses every bound view.
            unbinder = ButterKnife.bind(this, view);

            setupView();

            // Runs on each view creation with a new adapter from setupView, so the list is always
            // rebuilt from offset 0.
            fetchStorageItems(0, DEFAULT_PAGING_COUNT, flexFilter);

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // Clears the view fields bound in onCreateView.
            unbinder.unbind();
        }

        private void setupView()
        {
            // Covers the list until the first page answers or fails.
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // Set up now but hidden; appendResults and the removal callbacks show it when nothing
            // is left to list.
            emptyText.setWidgetIds(R.mipmap.ic_storage_256dp,
                    R.string.empty_storage_archived_title, R.string.empty_storage_archived_items);
            emptyText.setVisibility(View.GONE);

            listView.setScrollBarColor(activity.getBookColor());

            // Two columns; spanSizeLookup gives headers the full row width.
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
            listView.setLayoutManager(layoutManager);

            // spanSizeLookup only reads adapter when layout runs, which is after setAdapter further
            // down in this method.
            itemDecoration = new GridItemOffsetDecoration(spanSizeLookup, 0,  0,
                    (int) AppUtils.pxFromDp(getContext(), 4f));
            listView.addItemDecoration(itemDecoration);

            adapter = new StorageRecyclerAdapter(getContext(), bookId, StorageRecyclerAdapter.MODE_GRID, false);
            adapter.setListener(new StorageRecyclerAdapter.StorageListener()
            {
                @Override
                public void onFolderSelected(int position)
                {
                    // Inside this activity, the breadcrumb is pushed before the fragment is
                    // replaced, which keeps the trail in step. Any other host starts a new
                    // ArchivedStorageActivity for the folder instead.
                    StorageItemModel model = adapter.getStorageItem(position);

                    if (getActivity() instanceof ArchivedStorageActivity) {
                        ArchivedStorageActivity archivedStorageActivity = (ArchivedStorageActivity) getActivity();
                        archivedStorageActivity.addBreadcrumb(bookId, model.getId(), model.getName());
                        archivedStorageActivity.navigate(bookId, model.getId());
                    }
                    else {
                        Intent intent = ArchivedStorageActivity.makeIntent(getContext(), bookId, model.getId(), model.getName());
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemSelected(int position) {
                    //empty
                }

                @Override
                public void onSettingsSelected(View view, int position)
                {
                    // The item is read when the menu opens. Both menu actions pass false, so a
                    // successful action removes only this row.
                    final StorageItemModel itemModel = adapter.getStorageItem(position);

                    PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_archived_storage_options, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            switch (item.getItemId())
                            {
                                case R.id.unarchive:
                                    showUnarchivedDialog(itemModel.getId(), false);
                                    break;
                                case R.id.remove:
                                    showRemoveDialog(itemModel.getId(), false);
                                    break;
                            }

                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    // Example trigger: with 120 items, 10 children on screen and first visible row
                    // 106, 120 - 10 = 110 <= 106 + 5 = 111, so the next page is requested.
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Near the end the next page is fetched. Its offset counts the folders and files
                    // listed, not the header and loading rows.
                    if (!loading && hasMore && (layoutManager.getItemCount() - listView.getChildCount()) <= (firstVisiblePosition + visibleThreshold)) {
                        loading = true;
                        // After a first page of 30 folders and 20 files, the request asks for
                        // offset 50 and limit 50.
                        fetchStorageItems(adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FOLDER) + adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FILE), DEFAULT_PAGING_COUNT, flexFilter);
                    }
                }
            });
        }

        /**
         * Adds one page to the adapter; hasMore already holds that page's flag. While more pages
         * remain, the loading row is removed, the items are added, and the loading row goes back
         * at the end. On the last page the loading row is dropped for good. An empty adapter and
         * an empty page together show only the empty state.
         */
        private void appendResults(List<StorageItemModel> results)
        {
            if (hasMore)
            {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
            }
            else
            {
                //empty results
                if (adapter.getItemCount() == 0 && results != null && results.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.GONE);
                }
            }

            // Clearing loading re-enables the scroll trigger for the next page.
            loading = false;
            // Returns the list to the row that was first visible before notifyDataSetChanged.
            listView.scrollToPosition(firstVisiblePosition);
            updateListDecorator();
        }

        private void showUnarchivedDialog(final int itemId, boolean fromNavBar)
        {
            // Stored in a field because the request's success callback reads it later, not this
            // call.
            this.fromNavBar = fromNavBar;

            // Confirming sends the unarchive request; cancelling only closes the dialog.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.storage_unarchive_title)
                    .content(R.string.storage_unarchive_description)
                    .positiveText(R.string.storage_unarchive_submit)
                    .positiveColor(activity.getBookColor())
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                    .onPositive(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            unarchiveItem(itemId);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        private void showRemoveDialog(final int itemId, boolean fromNavBar)
        {
            // Same role as in showUnarchivedDialog: the remove callbacks read this flag.
            this.fromNavBar = fromNavBar;

            // Confirming sends the remove request; cancelling only closes the dialog.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.storage_remove_title)
                    .content(R.string.storage_remove_description)
                    .positiveText(R.string.storage_remove_submit)
                    .positiveColor(activity.getBookColor())
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                    .onPositive(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            removeItem(itemId);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        /**
         * Called after each page and each single removal, so the spacing always matches the rows
         * in the adapter.
         */
        private void updateListDecorator()
        {
            int folderCount = adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FOLDER);
            int fileCount = adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FILE);
            itemDecoration.updateCounts(folderCount, fileCount);
        }

        // view types 0 and 2 span the full row, all other items take one column
        private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Returning 2, the grid's column count, puts each header alone on its row, while
                // folders and files pair up two per row. The adapter is read only at layout time.
                switch (adapter.getItemViewType(position)) {
                    case StorageRecyclerAdapter.VIEW_TYPE_FOLDER_HEADER:
                    case StorageRecyclerAdapter.VIEW_TYPE_FILE_HEADER:
                        return 2;
                    default:
                        return 1;
                }
            }
        };

        /**
         * Builds the page request from the session, the current account's user, the book and the
         * paging values.
         */
        private void fetchStorageItems(int offset, int limit, String flexFilter)
        {
            GetStorageItemsRequest request = new GetStorageItemsRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);

            // A folder id above 0 lists that folder. For 0, such as the root crumb or a missing
            // extra, no folder is sent and archived items are requested instead.
            if (folderId > 0)
                request.setFolderId(folderId);
            else
                request.setIncludeArchived(true);

            // Every callback except onEndpointDeprecated posts its work to the UI thread before
            // touching fields or views.
            V3BookService.getInstance(getActivity()).getStorageItems(request,
                    new V3BookService.StorageItemsListener() {
                        @Override
                        public void onStorageItems(final StorageItemListModel model)
                        {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // hasMore is updated even when the fragment is detached;
                                        // views are only touched while it is still added.
                                        hasMore = model.isHasMore();

                                        if (isAdded())
                                        {
                                            progressLayout.setVisibility(View.GONE);
                                            appendResults(model.getItems());
                                        }
                                    }
                                });
                        }

                        @Override
                        public void onStorageItemsFailed(final APIError error)
                        {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing loading lets a later scroll retry the same
                                        // offset, because hasMore keeps its last value.
                                        loading = false;
                                        if (isAdded())
                                            progressLayout.setVisibility(View.GONE);

                                        AbstractActivity activity = (AbstractActivity) getActivity();
                                        if (activity != null)
                                            activity.showServerErrorDialog(error);
                                    }
                                });
                        }

                        // The deprecated-endpoint case is passed to the host's client check
                        // directly, without posting to the UI thread.
                        @Override
                        public void onEndpointDeprecated()
                        {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }
                    });
        }

        /**
         * Shows the spinner and sends the unarchive request for one item. On success, either the
         * screen steps back a level or the row leaves the list. On failure, the spinner hides and
         * the host shows an error dialog.
         */
        private void unarchiveItem(final int itemId)
        {
            progressLayout.setVisibility(View.VISIBLE);

            PostArchiveStorageItemRequest request = new PostArchiveStorageItemRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            request.setItemIds(itemId);

            V3BookService.getInstance(getContext())
                    .unarchiveStorageItem(request, new V3BookService.UnarchiveStorageItemListener()
                    {
                        @Override
                        public void onStorageItemUnarchived()
                        {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded())
                                        {
                                            progressLayout.setVisibility(View.GONE);

                                            // fromNavBar is reset here so that a later row action
                                            // is not mistaken for a folder action.
                                            if (fromNavBar)
                                            {
                                                fromNavBar = false;
                                                // The activity pops the crumb of the folder that was
                                                // just unarchived and shows its parent folder.
                                                getActivity().onBackPressed();
                                            }
                                            else
                                            {
                                                // The row is dropped locally without reloading the
                                                // page, and the decoration counts follow.
                                                adapter.removeItem(itemId);
                                                adapter.notifyDataSetChanged(); //FIXME: When do we need to use notifyItemRemoved?
                                                updateListDecorator();

                                                // If nothing is left in the adapter, the empty state
                                                // takes the list's place.
                                                if (adapter.getItemCount() == 0)
                                                    emptyText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onStorageItemUnarchiveFailed(final APIError error)
                        {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded())
                                            progressLayout.setVisibility(View.GONE);

                                        AbstractActivity activity = (AbstractActivity) getActivity();
                                        if (activity != null)
                                            activity.showServerErrorDialog(error);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onEndpointDeprecated()
                        {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }
                    });
        }

        /**
         * Works like unarchiveItem, but sends a remove request and passes the id as a string.
         */
        private void removeItem(final int itemId)
        {
            progressLayout.setVisibility(View.VISIBLE);

            PostRemoveStorageItemRequest request = new PostRemoveStorageItemRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            request.setItemIds(String.valueOf(itemId));

            V3BookService.getInstance(getContext())
                    .removeStorageItem(request, new V3BookService.RemoveStorageItemListener() {
                        @Override
                        public void onStorageItemRemoved()
                        {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded())
                                        {
                                            progressLayout.setVisibility(View.GONE);

                                            // As after unarchiving: the flag is reset, and the
                                            // activity steps back to the parent folder.
                                            if (fromNavBar)
                                            {
                                                fromNavBar = false;
                                                getActivity().onBackPressed();
                                            }
                                            else
                                            {
                                                // The removed row is dropped locally; the decoration
                                                // and the empty state are updated as after
                                                // unarchiving.
                                                adapter.removeItem(itemId);
                                                adapter.notifyDataSetChanged(); //FIXME: When do we need to use notifyItemRemoved?
                                                updateListDecorator();

                                                if (adapter.getItemCount() == 0)
                                                    emptyText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onStorageItemRemoveFailed(final APIError error)
                        {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The spinner shown when the request started is hidden
                                        // before the error dialog appears.
                                        if (isAdded())
                                            progressLayout.setVisibility(View.GONE);

                                        AbstractActivity activity = (AbstractActivity) getActivity();
                                        if (activity != null)
                                            activity.showServerErrorDialog(error);
                                    }
                                });
                        }

                        @Override
                        public void onEndpointDeprecated()
                        {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }
                    });
        }
    }
}
