/*
 * Lets the user browse a book's storage folders and pick a destination, then either saves an
 * attachment there or moves an existing item there. The activity keeps a breadcrumb trail in the
 * app bar that starts with a root entry for folder 0. The fragment shows one
 * SelectStorageItemFragment per folder in child_container, and when a folder is chosen it adds a
 * breadcrumb and loads that folder. Back presses and breadcrumb taps call navigate, which reloads
 * a folder taken from the trail. The Move action is offered only when attachmentId or itemId is
 * positive; it sends a request to V3BookService using the folder from
 * breadcrumbLayout.getBreadcrumb() and finishes on success.
 */
package com.solvoto.devel.activity.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.storage.PostStorageItemRequest;
import com.solvoto.devel.communication.storage.PutStorageItemRequest;
import com.solvoto.devel.layout.StorageBreadcrumbLayout;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.storage.AddStorageItemResponseModel;
import com.solvoto.devel.model.storage.StorageItemModel;
import com.solvoto.devel.model.storage.StorageTypeEnum;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class StorageItemNavigatorActivity extends AbstractActivity {

    private static final String LOG_TAG = StorageItemNavigatorActivity.class.getName();

    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.appBar_layout)
    LinearLayout appBarLayout;

    /**
     * Built anew in setupToolbar on every onCreate, so a recreated activity has only the root
     * entry. The restored fragment's onCreateView also loads folder 0, so trail and content both
     * restart at the root.
     */
    private StorageBreadcrumbLayout breadcrumbLayout;

    /**
     * A positive attachmentId selects saving that attachment and a positive itemId selects moving
     * that item. With both at 0 there is no Move action and the screen only browses and returns a
     * selection. removeFolders and removeFiles are passed through to every folder fragment.
     */
    public static Intent makeIntent(Context context, int bookId, int attachmentId, int itemId, String title, boolean removeFolders, boolean removeFiles) {
        Intent intent = new Intent(context, StorageItemNavigatorActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("attachmentId", attachmentId);
        intent.putExtra("itemId", itemId);
        intent.putExtra("title", title);
        intent.putExtra("removeFolders", removeFolders);
        intent.putExtra("removeFiles", removeFiles);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // Same guard as StorageHomeActivity: a fragment restored into container must not get a
        // second copy.
        if(getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showProgressBar();

            int bookId = getIntent().getIntExtra("bookId", 0);

            if(!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
                getBookAllData(bookId);
            } else {
                hideProgressBar();
                setupFragment();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Final so the anonymous click listener below can read them.
        final int attachmentId = getIntent().getIntExtra("attachmentId", 0);
        final int itemId = getIntent().getIntExtra("itemId", 0);

        // When both ids are positive, the attachment path wins at the branch below.
        if(attachmentId > 0 || itemId > 0) {
            getMenuInflater().inflate(R.menu.cab_move_item, menu);

            MenuItem saveMenuItem = menu.findItem(R.id.move);
            saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The container is empty until the config fetch finishes and setupFragment
                    // runs, so a tap before then does nothing.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if(fragment != null) {
                        // The root breadcrumb carries folder 0, so moving while still at the root
                        // sends folderId 0.
                        int folderId = breadcrumbLayout.getBreadcrumb().getFolderId();
                        // Disabled while the request runs; a failure rebuilds the menu.
                        item.setEnabled(false);
                        if(attachmentId > 0) {
                            saveAttachmentToFolder(attachmentId, folderId);
                        } else {
                            moveItemToFolder(itemId, folderId);
                        }
                    }
                    // Returning false lets normal dispatch go on to onOptionsItemSelected, which
                    // ignores any id but home.
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // An entry is removed before the check, so whether back stays in the activity depends on
        // what is left. While entries remain, their folder is reloaded; once none are left, the
        // default back behaviour runs and the activity closes.
        breadcrumbLayout.removeBreadcrumb();

        if(breadcrumbLayout.hasBreadcrumbs()) {
            StorageBreadcrumbLayout.StorageBreadcrumb breadcrumb = breadcrumbLayout.getBreadcrumb();
            navigate(breadcrumb.getFolderId());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, so it steps out of one folder instead of leaving the
        // screen. The keyboard is closed first.
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtils.closeKeyboardIfShown(this);
            onBackPressed();
        }

        return false;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.navigator_layout);
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();
        setupFragment();
    }

    /**
     * Called by the fragment when a chosen folder is opened, just before that folder is loaded.
     */
    public void addBreadcrumb(int bookId, int folderId, String folderName) {
        breadcrumbLayout.addBreadcrumb(bookId, folderId, folderName);
    }

    /**
     * Does nothing unless container already holds the navigator fragment, for example before the
     * config fetch completes.
     */
    public void navigate(int folderId) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment instanceof StorageItemNavigatorFragment) {
            StorageItemNavigatorFragment navigatorFragment = (StorageItemNavigatorFragment)fragment;
            navigatorFragment.loadChildFragment(folderId);
        }
    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        String title = getIntent().getStringExtra("title");

        setTitle(title);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);

        breadcrumbLayout = new StorageBreadcrumbLayout(StorageItemNavigatorActivity.this);
        breadcrumbLayout.setListener(new StorageBreadcrumbLayout.StorageBreadcrumbListener() {
            @Override
            public void onStorageBreadCrumbPressed(int folderId) {
                navigate(folderId);
            }

            // Left empty, so tapping the current breadcrumb neither reloads nor navigates.
            @Override
            public void onLastStorageBreadCrumbPressed() {
            }
        });
        // Root entry for folder 0; its label is the my storage string passed through
        // BrandingService for this book.
        breadcrumbLayout.addBreadcrumb(bookId, 0, BrandingService.replaceStorage(StorageItemNavigatorActivity.this, bookId, getString(R.string.storage_my_storage)));
        appBarLayout.addView(breadcrumbLayout);

        appBar.setBackgroundColor(bookColor);
    }

    private void setupFragment() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        boolean removeFolders = getIntent().getBooleanExtra("removeFolders", false);
        boolean removeFiles = getIntent().getBooleanExtra("removeFiles", false);

        Fragment fragment = StorageItemNavigatorFragment.newInstance(bookId, removeFolders, removeFiles);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Sends a POST request for a FILE-type storage item in folderId, carrying only the attachment
     * id. Callbacks are moved onto the UI thread with runOnUiThread before they touch views.
     * Success shows a toast and closes the activity.
     */
    private void saveAttachmentToFolder(final int attachmentId, int folderId) {
        showProgressBar();

        int bookId = getIntent().getIntExtra("bookId", 0);

        PostStorageItemRequest addRequest = new PostStorageItemRequest();
        addRequest.setSessionId(DatabaseService.getSessionId(this));
        addRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
        addRequest.setTypeId(StorageTypeEnum.FILE.getId());
        addRequest.setFolderId(folderId);
        addRequest.setBookId(bookId);
        Attachment attachment = new Attachment();
        attachment.setId(attachmentId);
        addRequest.setAttachment(attachment);

        V3BookService.getInstance(StorageItemNavigatorActivity.this).addItemToStorage(addRequest, new V3BookService.AddStorageItemListener() {
            @Override
            public void onStorageItemAdded(AddStorageItemResponseModel response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        Toast toast = Toast.makeText(StorageItemNavigatorActivity.this, R.string.storage_save_attachment_successful, Toast.LENGTH_LONG);
                        toast.show();

                        finish();
                    }
                });
            }

            @Override
            public void onStorageItemFailed(final APIError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        // Rebuilding the menu calls onCreateOptionsMenu again, which gives a
                        // fresh, enabled Move item in place of the one disabled on tap.
                        invalidateOptionsMenu();
                        showServerErrorDialog(error);
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        }, null);
    }

    /**
     * Sends a PUT edit with moveItem set, changing only the folder of an existing item.
     */
    private void moveItemToFolder(final int itemId, int folderId) {
        showProgressBar();

        int bookId = getIntent().getIntExtra("bookId", 0);

        PutStorageItemRequest editRequest = new PutStorageItemRequest();
        editRequest.setSessionId(DatabaseService.getSessionId(this));
        editRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
        editRequest.setBookId(bookId);
        editRequest.setItemId(itemId);
        editRequest.setFolderId(folderId);
        editRequest.setMoveItem(true);

        V3BookService.getInstance(StorageItemNavigatorActivity.this).editStorageItem(editRequest, new V3BookService.ModifyStorageItemListener() {
            @Override
            public void onStorageItemModified(StorageItemModel model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        Toast toast = Toast.makeText(StorageItemNavigatorActivity.this, R.string.storage_move_attachment_successful, Toast.LENGTH_LONG);
                        toast.show();

                        finish();

                        // Posted after finish(), which only schedules the close, so this still
                        // runs. A registered StorageHomeFragment reloads its my storage tab on
                        // receipt.
                        EventBus.getDefault().post(EventBusActionType.MOVE_STORAGE_ITEM);
                    }
                });
            }

            @Override
            public void onStorageItemModifiedFailed(final APIError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        invalidateOptionsMenu();
                        showServerErrorDialog(error);
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        }, null);
    }

    /**
     * Holds one SelectStorageItemFragment for the current folder and sets itself as that child's
     * target, so picks come back through onActivityResult. It reaches its host through a cast in
     * onAttach.
     */
    public static class StorageItemNavigatorFragment extends Fragment {

        private Unbinder unbinder;

        private int bookId;
        private boolean removeFolders;
        private boolean removeFiles;

        private StorageItemNavigatorActivity activity;

        public static StorageItemNavigatorFragment newInstance(int bookId, boolean removeFolders, boolean removeFiles) {
            StorageItemNavigatorFragment fragment = new StorageItemNavigatorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putBoolean("removeFolders", removeFolders);
            bundle.putBoolean("removeFiles", removeFiles);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Throws ClassCastException if the fragment is attached to any other activity.
            activity = (StorageItemNavigatorActivity)context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            removeFolders = getArguments().getBoolean("removeFolders");
            removeFiles = getArguments().getBoolean("removeFiles");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.child_fragment_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            // Each new view starts at the root folder 0, matching the root breadcrumb.
            loadChildFragment(0);

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

            // The request code must match the one passed to setTargetFragment in
            // loadChildFragment. Any other code or a result that is not RESULT_OK skips straight
            // to super.
            if(requestCode == RC_SELECT_FOLDER && resultCode == Activity.RESULT_OK) {
                LogUtils.d(LOG_TAG, "RC_SELECT_FOLDER received");

                // A RESULT_OK result must carry data, since getIntExtra on null resultData would
                // throw.
                int attachmentId = resultData.getIntExtra("attachmentId", 0);
                int folderId = resultData.getIntExtra("folderId", 0);
                String folderName = resultData.getStringExtra("folderName");

                // A positive folderId opens that folder: for example folderId 12 named Reports
                // adds a breadcrumb and loads folder 12. A folderId of 0 is treated as a final
                // pick: with attachmentId 5 the caller gets bookId and 5 back, and the activity
                // closes.
                if(folderId > 0) {
                    activity.addBreadcrumb(bookId, folderId, folderName);
                    loadChildFragment(folderId);
                } else {
                    Intent data = new Intent();
                    data.putExtra("bookId", bookId);
                    data.putExtra("attachmentId", attachmentId);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, resultData);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            unbinder.unbind();
        }

        /**
         * replace with no back stack keeps a single folder fragment in child_container; going back
         * is handled through the breadcrumbs instead.
         */
        private void loadChildFragment(int parentFolderId) {
            Fragment fragment = SelectStorageItemActivity.SelectStorageItemFragment.newInstance(bookId, parentFolderId, removeFolders, removeFiles);
            fragment.setTargetFragment(this, RC_SELECT_FOLDER);
            getChildFragmentManager().beginTransaction().replace(R.id.child_container, fragment).commitAllowingStateLoss();
        }

        /**
         * Request code shared by setTargetFragment and the check in onActivityResult; only the
         * match between the two matters.
         */
        private int RC_SELECT_FOLDER = 60;
    }
}
