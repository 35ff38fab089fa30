package com.solvoto.devel.activity.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.StorageRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.storage.GetStorageItemsRequest;
import com.solvoto.devel.communication.storage.PostStorageItemRequest;
import com.solvoto.devel.dialog.CreateOrEditFolderDialogFragment;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.storage.AddStorageItemResponseModel;
import com.solvoto.devel.model.storage.StorageItemListModel;
import com.solvoto.devel.model.storage.StorageItemModel;
import com.solvoto.devel.model.storage.StorageTypeEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.List;

public class SelectStorageItemActivity extends AbstractActivity {

    private final static String LOG_TAG = SelectStorageItemActivity.class.getName();

    /**
     * Builds the intent that starts this Activity.
     */
    public static Intent makeIntent(final Context context, final int bookId, final int folderId, final String title,
                                    final boolean removeFolders, final boolean removeFiles) {
        Intent intent = new Intent(context, SelectStorageItemActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("title", title);
        intent.putExtra("removeFolders", removeFolders);
        intent.putExtra("removeFiles", removeFiles);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // Setup toolbar for this Activity
        setupToolbar();

        // The fragment is only added while the container is empty. After recreation the fragment manager
        // restores the one already in R.id.container, and adding another would stack a duplicate
        // list over it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // Show progress spinner
            showProgressBar();

            // A missing extra gives bookId 0, which is then used for the database check and the
            // fetch.
            int bookId = getIntent().getIntExtra("bookId", 0);
            // Do we already have config stored in the database?
            if (!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
                // Fetch the config from the API server
                getBookAllData(bookId);
            } else {
                // Hide progress spinner
                hideProgressBar();

                // Create the fragment.
                setupFragment();
            }
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        // Hide progress spinner
        hideProgressBar();

        // Create the fragment.
        setupFragment();
    }

    /**
     * Setup the action bar for our Activity
     */
    private void setupToolbar() {
        // setColors reads the same bookId extra, so colors and content always refer to the same
        // book.
        int bookId = getIntent().getIntExtra("bookId", 0);

        // Set the title from our bundle information
        String title = getIntent().getStringExtra("title");
        setTitle(title);

        if (getSupportActionBar() != null) {
            // Show the back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set the book colors.
        setColors(bookId);
    }

    /**
     * Setup the fragment we will put into our container. Using the fragment to manage our
     * recycler adapter etc. during rotations.
     */
    private void setupFragment() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        // We also need the folder id.
        int folderId = getIntent().getIntExtra("folderId", 0);

        // Determine whether folders or files are excluded from the list
        boolean removeFolders = getIntent().getBooleanExtra("removeFolders", false);
        // Both flags default to false, so a caller that omits them gets folders and files.
        boolean removeFiles = getIntent().getBooleanExtra("removeFiles", false);

        // Create the fragment.
        Fragment f = SelectStorageItemFragment.newInstance(bookId, folderId, removeFolders, removeFiles);
        // commitAllowingStateLoss is used because this can run from the book fetch callback after
        // the Activity state is saved, where a plain commit throws IllegalStateException. If state
        // is lost that way, the fragment is not restored.
        getSupportFragmentManager().beginTransaction().add(R.id.container, f).commitAllowingStateLoss();
    }

    /**
     * Lists storage items and returns the selected folder or attachment to the target fragment.
     */
    public static class SelectStorageItemFragment extends AbstractFragment {

        // This value limits us to 50 items per page
        private final int DEFAULT_PAGING_COUNT = 50;

        private Unbinder unbinder;
        private AbstractActivity activity;
        private int visibleThreshold = 5;
        private int firstVisiblePosition;
        private int bookId;
        private int folderId;
        private int itemId;
        private String flexFilter;
        private boolean hasMore;
        private boolean loading;
        private boolean removeFolders;
        private boolean removeFiles;

        // Binds
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;
        @BindView(R.id.fab)
        FloatingActionButton fab;

        // Recycler adapter instance
        private StorageRecyclerAdapter adapter;


        /**
         * Creates a new instance of the fragment
         *
         * @return the fragment instance
         */
        public static SelectStorageItemFragment newInstance(int bookId, int folderId, boolean removeFolders, boolean removeFiles) {
            SelectStorageItemFragment f = new SelectStorageItemFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("folderId", folderId);
            args.putBoolean("removeFolders", removeFolders);
            args.putBoolean("removeFiles", removeFiles);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host must be an AbstractActivity; any other Activity makes this cast throw
            // ClassCastException.
            activity = (AbstractActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Get the arguments passed to the fragment
            bookId = getArguments().getInt("bookId");
            folderId = getArguments().getInt("folderId");
            itemId = getArguments().getInt("itemId");
            removeFolders = getArguments().getBoolean("removeFolders");
            removeFiles = getArguments().getBoolean("removeFiles");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            // Inflate the appropriate layout here
            View view = inflater.inflate(R.layout.recycler_view_with_fab_layout, container, false);

            // Bind the inflated layout
            unbinder = ButterKnife.bind(this, view);

            // Do view setup
            setupView();

            // Fetch the first page of items
            fetchStorageItems(0, DEFAULT_PAGING_COUNT, flexFilter);

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // Unbind all views
            unbinder.unbind();
        }

        @OnClick(R.id.fab)
        public void fabListener() {
            TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.storage_new_folder), null, null,
                    TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, bookId);

            // Set the listener
            dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                @Override
                public void onTextInputSubmit(String value) {
                    // A null or empty name is ignored and no request is sent.
                    if (!TextUtils.isEmpty(value)) createFolder(value);
                }
            });

            // Show the dialog
            dialogFragment.show(getFragmentManager(), CreateOrEditFolderDialogFragment.DIALOG_TAG);
        }

        /**
         * Sets up the views, colors and the recycler adapter.
         */
        private void setupView() {
            // Start with progress visible
            progressLayout.setVisibility(View.VISIBLE);

            // Set the progress bar color
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(),
                    PorterDuff.Mode.SRC_IN);

            // Set the widget for the empty layout
            this.emptyText.setWidgetIds(R.mipmap.ic_storage_256dp,
                    R.string.empty_storage_title, R.string.empty_storage_folders);

            // Hide the empty layout and apply the book colors
            this.emptyText.setVisibility(View.GONE);
            this.listView.setScrollBarColor(activity.getBookColor());
            this.fab.setColorNormal(activity.getBookColor());
            this.fab.setColorPressed(activity.getBookColorDarkTint());

            // The new folder button is only shown when files are excluded
            if (removeFiles) {
                this.fab.setVisibility(View.VISIBLE);
            } else {
                this.fab.setVisibility(View.GONE);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);

            // Recycler adapter
            adapter = new StorageRecyclerAdapter(getContext(), bookId, StorageRecyclerAdapter.MODE_LIST, true);
            adapter.setListener(new StorageRecyclerAdapter.StorageListener() {
                @Override
                public void onFolderSelected(int position) {
                    // We need the id and name of the folder
                    StorageItemModel model = adapter.getStorageItem(position);
                    Intent intent = new Intent();
                    // The folder id and name are returned under these keys; the target reads them
                    // from the intent.
                    intent.putExtra("folderId", model.getId());
                    intent.putExtra("folderName", model.getName());

                    // Return this data back to our requesting fragment, or to the calling Activity
                    // when no target fragment was set.
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    } else {
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }

                @Override
                public void onItemSelected(int position) {
                    // We need the attachment id of the item
                    StorageItemModel model = adapter.getStorageItem(position);
                    Intent intent = new Intent();
                    // Assumes a selected non-folder item has an attachment; a null attachment
                    // would throw here.
                    intent.putExtra("attachmentId", model.getAttachment().getId());

                    // Return this data back to our requesting fragment, or to the calling Activity
                    // when no target fragment was set.
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    } else {
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }

                @Override
                public void onSettingsSelected(View view, int position) {}
            });

            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Near the end the next page is fetched. Its offset counts the folders and files
                    // listed, not the header and loading rows.
                    if (!loading && hasMore && (layoutManager.getItemCount() - listView.getChildCount()) <= (firstVisiblePosition + visibleThreshold)) {
                        loading = true;
                        fetchStorageItems(adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FOLDER) + adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FILE), DEFAULT_PAGING_COUNT, flexFilter);
                    }
                }
            });
        }

        /**
         * Add items returned from our fetch to the recycler adapter
         */
        private void appendResults(List<StorageItemModel> results) {
            // hasMore is set from the response just before this call. When more pages follow, the
            // loading placeholder is removed, the page appended, then the placeholder added back
            // so it stays last.
            if (hasMore) {
                // Remove loading
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                // Make sure the empty text is hidden
                emptyText.setVisibility(View.GONE);
            } else {
                // The empty layout shows only when the adapter holds nothing and this last page
                // came back with zero items. A null list skips this test and takes the append
                // branch.
                if (adapter.getItemCount() == 0 && results != null && results.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    // Normal last increment
                    // Remove loading item
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                    // Make sure the empty text is hidden
                    emptyText.setVisibility(View.GONE);
                }
            }

            // Clears the in-flight flag once the page has been applied.
            loading = false;
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Fetch storage items from the api
         */
        private void fetchStorageItems(int offset, int limit, String flexFilter) {
            final GetStorageItemsRequest request = new GetStorageItemsRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);
            request.setRemoveFolders(removeFolders);
            request.setRemoveFiles(removeFiles);

            // A folderId of 0 or less sends no folder id, which lists the top level.
            if (folderId > 0) request.setFolderId(folderId);

            V3BookService.getInstance(getActivity()).getStorageItems(request,
                    new V3BookService.StorageItemsListener() {
                        @Override
                        public void onStorageItems(final StorageItemListModel model) {
                            // A response arriving after the fragment has detached is dropped. Work
                            // is moved onto the UI thread before any view is touched.
                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Determine if we have any more items to fetch
                                    hasMore = model.isHasMore();
                                    // hasMore is still recorded when the fragment is not added,
                                    // but views are only touched while it is attached.
                                    if (isAdded()) {
                                        progressLayout.setVisibility(View.GONE);
                                        appendResults(model.getItems());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onStorageItemsFailed(final APIError error) {
                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    if (isAdded()) progressLayout.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    if (activity != null) activity.showServerErrorDialog(error);
                                }
                            });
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
         * If the folder id is > 0 then we create a folder at that level. Otherwise
         * we create it at the top level. The new folder item is added to the list.
         */
        private void createFolder(String folderName) {
            progressLayout.setVisibility(View.VISIBLE);
            PostStorageItemRequest request = new PostStorageItemRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            // The request creates a folder, not a file, using the folder storage type id.
            request.setTypeId(StorageTypeEnum.FOLDER.getId());
            request.setBookId(bookId);
            request.setName(folderName);

            // Uses the same folderId rule as the listing, so the new folder lands in the level
            // being shown.
            if (folderId > 0) request.setFolderId(folderId);

            V3BookService.getInstance(getActivity()).addItemToStorage(request,
                    new V3BookService.AddStorageItemListener() {
                        @Override
                        public void onStorageItemAdded(final AddStorageItemResponseModel model) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                            // The created item is inserted locally rather than
                                            // refetching, so the list keeps its loaded pages.
                                            adapter.addNewItem(model.getItem());
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onStorageItemFailed(final APIError error) {
                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) progressLayout.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    if (activity != null) activity.showServerErrorDialog(error);
                                }
                            });
                        }

                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }
                    }, null);
        }
    }
}
