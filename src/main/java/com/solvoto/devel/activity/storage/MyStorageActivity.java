/*
 * Lets a user browse a book's storage folders. The activity shows a breadcrumb trail in the app
 * bar and puts one grid fragment in the container for the folder being shown. The fragment loads
 * that folder's items in pages from the book service, creates folders, uploads files, and moves,
 * renames or archives items. Back pops a crumb and opens the folder of the new last crumb. Tapping
 * the last crumb opens actions for the shown folder, which run through the current fragment.
 * Network callbacks hop to the UI thread and check isAdded before they touch views, because the
 * scroll listener and those callbacks share the fragment's paging flags.
 */
package com.solvoto.devel.activity.storage;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.StorageRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.storage.GetStorageItemsRequest;
import com.solvoto.devel.communication.storage.PostArchiveStorageItemRequest;
import com.solvoto.devel.communication.storage.PostStorageItemRequest;
import com.solvoto.devel.communication.storage.PutStorageItemRequest;
import com.solvoto.devel.dialog.BottomSheetStorageDialogFragment;
import com.solvoto.devel.dialog.BottomSheetStorageFolderDialogFragment;
import com.solvoto.devel.dialog.CreateOrEditFolderDialogFragment;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.MediaUploadFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.layout.StorageBreadcrumbLayout;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.storage.AddStorageItemResponseModel;
import com.solvoto.devel.model.storage.StorageItemListModel;
import com.solvoto.devel.model.storage.StorageItemModel;
import com.solvoto.devel.model.storage.StorageTypeEnum;
import com.solvoto.devel.model.ui.CountingFileData;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.AnalyticsTracker;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;
import com.solvoto.devel.widgets.GridItemOffsetDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows "My Storage" as a breadcrumb trail over a MyStorageFragment for the folder currently
 * shown. The trail's last crumb always names the folder currently shown.
 */
public class MyStorageActivity extends AbstractActivity {

	private static final String LOG_TAG = MyStorageActivity.class.getName();

	/**
	 * Given the book's colour in setupToolbar.
	 */
	@BindView(R.id.appBar)
	AppBarLayout appBar;
	/**
	 * Holds the breadcrumb layout, which setupToolbar appends on every onCreate.
	 */
	@BindView(R.id.appBar_layout)
	LinearLayout appBarLayout;

	/**
	 * Built in setupToolbar. It starts with two crumbs, the storage root (folder 0) and the folder
	 * from the intent, and its last crumb is the folder the container shows.
	 */
	private StorageBreadcrumbLayout breadcrumbLayout;

	/**
	 * Builds the launch intent. setupToolbar and setupFragment read these extras, and a missing id
	 * reads as 0, which the fragment treats as the root because it sends a folder id only when the
	 * id is above 0.
	 */
	public static Intent makeIntent(Context context, int bookId, int folderId, String folderName) {
		Intent intent = new Intent(context, MyStorageActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("folderId", folderId);
		intent.putExtra("folderName", folderName);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d(LOG_TAG, "onCreate called");
		setupToolbar();

		// When the activity is recreated, the fragment manager restores the existing fragment, so
		// a new one is added only while the container holds none. The toolbar and breadcrumbs are views, so
		// they are rebuilt on every call.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			// The spinner stays up until book data exists, because the fragment is added only
			// after that.
			showProgressBar();

			int bookId = getIntent().getIntExtra("bookId", 0);
			// If the book's config is not stored yet, it is fetched first and onGetBookAll adds
			// the fragment. Otherwise the fragment is added at once.
			if (!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
				getBookAllData(bookId);
			} else {
				hideProgressBar();
				setupFragment();
			}
		}
	}

	/**
	 * Back walks up the trail, because navigate keeps no fragment back stack. For example, with
	 * [My Storage(0), A(12), B(34)], back removes B and opens folder 12. When no crumb is left
	 * after the removal, the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		breadcrumbLayout.removeBreadcrumb();
		if (breadcrumbLayout.hasBreadcrumbs()) {
			StorageBreadcrumbLayout.StorageBreadcrumb breadcrumb = breadcrumbLayout.getBreadcrumb();
			navigate(breadcrumb.getBookId(), breadcrumb.getFolderId());
		} else {
			super.onBackPressed();
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back after the keyboard is closed. The method returns
        // false for every item, including home.
        if (item.getItemId() == android.R.id.home) {
			KeyboardUtils.closeKeyboardIfShown(this);
			onBackPressed();
        }

        return false;
    }

	/**
	 * Callback for the book data requested in onCreate. Adding the fragment here ensures it starts
	 * only once that data has arrived.
	 */
	@Override
	protected void onGetBookAll(BookAllModel contentConfig) {
		hideProgressBar();
		setupFragment();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.navigator_layout);
	}

	/**
	 * Each call replaces the fragment in the container. getFragment then finds the most
	 * recently added one.
	 */
	public void navigate(int bookId, int folderId) {
		// Create the fragment
		Fragment fragment = MyStorageFragment.newInstance(bookId, folderId);

		// Add the fragment to the 'container' layout
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * The fragment calls this before navigate, so the new last crumb names the folder about to be
	 * shown.
	 */
	public void addBreadcrumb(int bookId, int folderId, String folderName) {
		breadcrumbLayout.addBreadcrumb(bookId, folderId, folderName);
	}

	/**
	 * Swaps the last crumb for one with the new name, so renaming the shown folder updates the
	 * trail without changing its depth.
	 */
	public void removeAndAddLastBreadcrumb(int bookId, int folderId, String folderName) {
		breadcrumbLayout.removeBreadcrumb();
		breadcrumbLayout.addBreadcrumb(bookId, folderId, folderName);
	}

	private void setupToolbar() {
		// Read with default 0, the same defaults that setupFragment uses.
		final int bookId = getIntent().getIntExtra("bookId", 0);
		final int folderId = getIntent().getIntExtra("folderId", 0);
		final String folderName = getIntent().getStringExtra("folderName");

		setTitle(getString(R.string.storage_my_storage));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// setColors runs before appBar is painted with bookColor below.
		setColors(bookId);

		breadcrumbLayout = new StorageBreadcrumbLayout(this);
		// Tapping an earlier crumb replaces the fragment with that crumb's folder. Tapping the
		// last crumb opens the action sheet for the folder being shown.
		breadcrumbLayout.setListener(new StorageBreadcrumbLayout.StorageBreadcrumbListener() {
			@Override
			public void onStorageBreadCrumbPressed(int folderId) {
				navigate(bookId, folderId);
			}

			@Override
			public void onLastStorageBreadCrumbPressed() {
				showStorageFolderDialogFragment();
			}
		});
		// Both crumbs are added even when folderId is 0. The root crumb's label goes through
		// BrandingService.replaceStorage.
		breadcrumbLayout.addBreadcrumb(bookId, 0, BrandingService.replaceStorage(this, bookId, getString(R.string.storage_my_storage)));
		breadcrumbLayout.addBreadcrumb(bookId, folderId, folderName);
		appBarLayout.addView(breadcrumbLayout);
		appBar.setBackgroundColor(bookColor);
	}

	/**
	 * Uses add rather than replace because onCreate calls this only while the container is empty.
	 */
	private void setupFragment() {
		int bookId = getIntent().getIntExtra("bookId", 0);
		int folderId = getIntent().getIntExtra("folderId", 0);

		// Create the fragment
		Fragment fragment = MyStorageFragment.newInstance(bookId, folderId);

		// Add the fragment to the 'container' layout
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
	}

	/**
	 * Returns null when the container is empty. Any other fragment type there would fail the cast
	 * with a ClassCastException.
	 */
	private MyStorageFragment getFragment() {
		MyStorageFragment fragment = null;
		Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (containerFragment != null) {
			fragment = (MyStorageFragment)containerFragment;
		}

		return fragment;
	}

	private void showStorageFolderDialogFragment() {
		// Setup bottom sheet with the actions for the current folder.
		final StorageBreadcrumbLayout.StorageBreadcrumb breadcrumb = breadcrumbLayout.getBreadcrumb();
		// The crumb is captured when the sheet opens, so its actions target the folder that was
		// last at that moment.
		final BottomSheetStorageFolderDialogFragment bottomSheetDialogFragment = BottomSheetStorageFolderDialogFragment.newInstance(breadcrumb.getFolderName());
		bottomSheetDialogFragment.setListener(new BottomSheetStorageFolderDialogFragment.StorageFolderListener() {
			@Override
			public void onStorageMoveFolder() {
				// Passing true marks the action as one on the folder being shown. On success the
				// fragment then goes back a level, or for a rename it updates the last crumb. When
				// the container is empty, nothing happens.
				MyStorageFragment fragment = getFragment();
				if (fragment != null) {
					fragment.showMoveDialog(breadcrumb.getFolderId(), true);
				}
			}

			@Override
			public void onStorageRenameFolder() {
				MyStorageFragment fragment = getFragment();
				if (fragment != null) {
					fragment.showRenameDialog(breadcrumb.getFolderId(), breadcrumb.getFolderName(), true);
				}
			}

			@Override
			public void onStorageArchiveFolder() {
				MyStorageFragment fragment = getFragment();
				if (fragment != null) {
					fragment.showArchivedDialog(breadcrumb.getFolderId(), true);
				}
			}
		});
		bottomSheetDialogFragment.show(getSupportFragmentManager(), BottomSheetStorageFolderDialogFragment.DIALOG_TAG);
	}

	//=========================================================================
	// Static fragment that displays storage items.
	//=========================================================================
	public static class MyStorageFragment extends MediaUploadFragment {

		/**
		 * These views are bound in onCreateView and must exist before setupView or any network
		 * callback touches them.
		 */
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

		/**
		 * Replaced on every setupView, so each full reload starts from an empty list.
		 */
		private StorageRecyclerAdapter adapter;
		/**
		 * Kept so that setupView can remove the previous decoration before adding a new one.
		 * Otherwise the offsets would stack on each reload.
		 */
		private GridItemOffsetDecoration itemDecoration;
		/**
		 * loading blocks a second page request while one is in flight. hasMore is taken from the
		 * last page response. fromNavBar says a move or archive targets the shown folder, so
		 * success leaves it with back.
		 */
		private boolean loading, hasMore, fromNavBar;
		/**
		 * The next page is fetched once itemCount minus childCount is at most firstVisiblePosition
		 * plus this. With 52 rows and 10 on screen, that means 42 <= first + 5, so it fires from
		 * position 37 onward.
		 */
		private int visibleThreshold = 5;
		private final int DEFAULT_PAGING_COUNT = 50;
		/**
		 * Request code set on the add sheet, whose choice comes back through onActivityResult.
		 */
		private final int RC_ADD_STORAGE_ITEM = 55;
		/**
		 * Updated by the scroll listener and restored after each page is appended.
		 */
		private int firstVisiblePosition;
		/**
		 * Set while upload progress is being reported. Cleared when the item add succeeds or
		 * fails, and in appendResults. While set, a new upload shows a notice instead of opening
		 * the chooser.
		 */
		private boolean pendingEndpointCall;
		// filters
		private int bookId, folderId;
		private String flexFilter;

		/**
		 * Stores the ids as arguments, which onCreate reads back. Create this fragment through
		 * newInstance so that getArguments is not null.
		 */
		public static MyStorageFragment newInstance(int bookId, int folderId) {
			MyStorageFragment fragment = new MyStorageFragment();
			// supply arguments to fragment
			Bundle bundle = new Bundle();
			bundle.putInt("bookId", bookId);
			bundle.putInt("folderId", folderId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			bookId = getArguments().getInt("bookId");
			folderId = getArguments().getInt("folderId");
			// Registration is guarded because loadSockets registers again on each onResume.
			if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
				org.greenrobot.eventbus.EventBus.getDefault().register(this);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			loadSockets();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LogUtils.d(LOG_TAG, "onCreateView called");
			View view = inflater.inflate(R.layout.my_storage_layout, container, false);
			unbinder = ButterKnife.bind(this, view);
			// setupView installs a fresh adapter and layout manager before the first page is
			// requested at offset 0.
			setupView();
			fetchStorageItems(0, DEFAULT_PAGING_COUNT, flexFilter);
			listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// The cast holds because setupView always installs a GridLayoutManager.
					GridLayoutManager layoutManager = (GridLayoutManager)listView.getLayoutManager();
					firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
					// Near the end the next page is fetched. Its offset counts the folders and files
					// listed, not the header and loading rows.
					if (!loading && hasMore && (layoutManager.getItemCount() - listView.getChildCount()) <= (firstVisiblePosition + visibleThreshold)) {
						// Set before the request so that later scroll events do not send
						// duplicates. appendResults or the failure callback clear it.
						loading = true;
						// For example, with 30 folders and 20 files listed, the next request
						// starts at offset 50.
						fetchStorageItems(adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FOLDER) + adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FILE), DEFAULT_PAGING_COUNT, flexFilter);
					}
				}
			});

			return view;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregistered only here, so events are still received while the fragment is paused or
			// stopped.
			if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
				org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only an OK result from the add sheet is handled. data is read without a null check.
			if (requestCode == RC_ADD_STORAGE_ITEM && resultCode == Activity.RESULT_OK) {
				int result = data.getIntExtra("returnResult", 0);

				if (result == BottomSheetStorageDialogFragment.FOLDER_RESULT) {
					showAddFolderDialog();
				} else if (result == BottomSheetStorageDialogFragment.UPLOAD_RESULT) {
					// Only one upload can run at a time.
					if (!pendingEndpointCall) {
						attachmentChooserIntent();
					} else {
						new MaterialDialog.Builder(getActivity())
								.content(R.string.community_upload_in_progress)
								.positiveText(android.R.string.ok)
								.show();
					}
				}
			}
			// The parent receives every result, including this request code.
			super.onActivityResult(requestCode, resultCode, data);
		}

		@SuppressWarnings("unused")
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(EventBusActionType type) {
			// A move started from the last crumb relocates the folder being shown, so it leaves
			// with back, which pops the crumb. Any other move reloads the list from offset 0.
			if (EventBusActionType.MOVE_STORAGE_ITEM.equals(type)) {
				LogUtils.d(LOG_TAG, "received event MOVE_STORAGE_ITEM");
				if (fromNavBar) {
					fromNavBar = false;
					getActivity().onBackPressed();
				} else {
					setupView();
					fetchStorageItems(0, DEFAULT_PAGING_COUNT, flexFilter);
				}
			}
		}

		@OnClick(R.id.fab)
		public void fabListener() {
            final BottomSheetStorageDialogFragment bottomSheetDialogFragment = new BottomSheetStorageDialogFragment();
            // The target fragment and request code route the sheet's choice back to
            // onActivityResult.
            bottomSheetDialogFragment.setTargetFragment(this, RC_ADD_STORAGE_ITEM);
            bottomSheetDialogFragment.show(getFragmentManager(), BottomSheetStorageDialogFragment.DIALOG_TAG);
		}

		@Override
		public void handleMediaAttachment(Attachment attachment) {
			// Called with the chosen attachment and turns it into a file item in the current
			// folder.
			createItem(attachment);
		}

		@SuppressWarnings("unused")
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(SocketCommandModel model) {
			// Reloads the whole list from offset 0 when this socket command arrives.
			if ("s/media/updated".equals(model.getCommand())) {
				LogUtils.d(LOG_TAG, "received event MEDIA_UPDATED");
				setupView();
				fetchStorageItems(0, DEFAULT_PAGING_COUNT, flexFilter);
			}
		}

		public void showArchivedDialog(final int itemId, boolean fromNavBar) {
			// The flag is stored before the dialog appears, so it is set whether the user confirms
			// or cancels.
			this.fromNavBar = fromNavBar;

			new MaterialDialog.Builder(getActivity())
					.title(R.string.storage_archive_title)
					.content(R.string.storage_archive_description)
					.positiveText(R.string.storage_archive_submit)
					.positiveColor(activity.getBookColor())
					.negativeText(android.R.string.cancel)
					.negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							archiveItem(itemId);
							dialog.dismiss();
						}
					})
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					})
					.show();
		}

		public void showRenameDialog(final int itemId, String name, final boolean parentFolder) {
			// The field is prefilled with the current name. The submitted value goes to renameItem
			// without an empty check, unlike new folders.
			TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.storage_rename_title), name, null, TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, bookId);
			dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
				@Override
				public void onTextInputSubmit(String value) {
					renameItem(itemId, value, parentFolder);
				}
			});
			dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
		}

		public void showMoveDialog(int itemId, boolean fromNavBar) {
			// Sets the flag that onMessageEvent reads when a MOVE_STORAGE_ITEM event arrives.
			this.fromNavBar = fromNavBar;
			Intent intent = StorageItemNavigatorActivity.makeIntent(getActivity(), bookId, 0, itemId, getString(R.string.storage_move_folder_title), false, true);
			startActivity(intent);
		}

		//=========================================================================
		// Storage fetching / deleting
		//=========================================================================
		private void showAddFolderDialog() {
			TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.storage_new_folder), null, null, TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, bookId);
			dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
				@Override
				public void onTextInputSubmit(String value) {
					// A blank name creates no folder.
					if (!TextUtils.isEmpty(value)) {
						createFolder(value);
					}
				}
			});
			dialogFragment.show(getFragmentManager(), CreateOrEditFolderDialogFragment.DIALOG_TAG);
		}

		//=========================================================================
		// Websocket support
		//=========================================================================
		private void loadSockets() {
			// Initializes the shared socket client once and connects only if initialization
			// succeeds. The bus registration also covers a fragment resumed after onDestroy
			// unregistered it.
			if (!WebSocketClient.getInstance().isInitialized()) {
				if (WebSocketClient.getInstance().initialize(getActivity())) {
					WebSocketClient.getInstance().connect();
				}
			}
			if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
				org.greenrobot.eventbus.EventBus.getDefault().register(this);
			}
		}

		//=========================================================================
		// Setup / teardown
		//=========================================================================
		private void setupView() {
			// Resets the whole list UI: spinner shown, empty view hidden, new layout manager,
			// decoration and adapter. Every full reload comes through here.
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

			// empty data text and images
			emptyText.setWidgetIds(R.mipmap.ic_storage_256dp, R.string.empty_storage_title, R.string.empty_storage_items);
			emptyText.setVisibility(View.GONE);

			// listview
			listView.setScrollBarColor(activity.getBookColor());
			// Floating action button
			fab.setColorNormal(activity.getBookColor());
			fab.setColorPressed(activity.getBookColorDarkTint());
			// A two-column grid. spanSizeLookup widens header rows to both columns.
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
			layoutManager.setSpanSizeLookup(spanSizeLookup);
			listView.setLayoutManager(layoutManager);
			if (itemDecoration != null) {
				listView.removeItemDecoration(itemDecoration);
			}
			// Spacing of 4dp is converted to pixels for the device.
			itemDecoration = new GridItemOffsetDecoration(spanSizeLookup, 0, 0, (int)AppUtils.pxFromDp(getContext(), 4f));
			listView.addItemDecoration(itemDecoration);

			adapter = new StorageRecyclerAdapter(getContext(), bookId, StorageRecyclerAdapter.MODE_GRID, false);
			adapter.setListener(new StorageRecyclerAdapter.StorageListener() {
				@Override
				public void onFolderSelected(int position) {
					final StorageItemModel model = adapter.getStorageItem(position);
					AnalyticsTracker.getInstance(getActivity()).storageItemView(bookId, model.getId());
					// Inside this activity, folders open in place of this fragment with a new crumb.
					// From any other host, they open in a new MyStorageActivity.
					if (getActivity() instanceof MyStorageActivity) {
						MyStorageActivity myStorageActivity = (MyStorageActivity)getActivity();
						myStorageActivity.addBreadcrumb(bookId, model.getId(), model.getName());
						myStorageActivity.navigate(bookId, model.getId());
					} else {
						Intent intent = makeIntent(getContext(), bookId, model.getId(), model.getName());
						startActivity(intent);
					}
				}

				@Override
				public void onItemSelected(int position) {

				}

				@Override
				public void onSettingsSelected(View view, int position) {
					final StorageItemModel itemModel = adapter.getStorageItem(position);
					// The menu depends on the item's type id. Folders get move, rename and
					// archive, and files also get download. Other types get no menu.
					if (StorageTypeEnum.FOLDER.getId() == itemModel.getTypeId()) {
						final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
						popupMenu.getMenuInflater().inflate(R.menu.popup_folder_storage_options, popupMenu.getMenu());
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
									case R.id.move:
										// false marks an item inside the list, so on success the
										// list is updated in place rather than going back.
										showMoveDialog(itemModel.getId(), false);
										break;

									case R.id.rename:
										showRenameDialog(itemModel.getId(), itemModel.getName(), false);
										break;

									case R.id.archive:
										showArchivedDialog(itemModel.getId(), false);
										break;
								}
								// Returns false after each action.
								return false;
							}
						});
						popupMenu.show();
					} else if (StorageTypeEnum.FILE.getId() == itemModel.getTypeId()) {
						final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
						popupMenu.getMenuInflater().inflate(R.menu.popup_file_storage_options, popupMenu.getMenu());
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
									case R.id.move:
										showMoveDialog(itemModel.getId(), false);
										break;

									case R.id.rename:
										showRenameDialog(itemModel.getId(), itemModel.getName(), false);
										break;

									case R.id.archive:
										showArchivedDialog(itemModel.getId(), false);
										break;

									case R.id.download:
										// Download uses the file's attachment URL and title.
										AnalyticsTracker.getInstance(getActivity()).storageItemFileDownload(bookId, itemModel.getAttachment().getId());
										AppHelper.downloadMedia(getContext(), itemModel.getAttachment().getUrl(), itemModel.getAttachment().getTitle());
										break;
								}
								return false;
							}
						});
						popupMenu.show();
					}
				}
			});
			listView.setAdapter(adapter);
		}

		// view types 0 and 2 span the full width of the grid
		GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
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
		 * Three cases. When more pages remain, the loading row moves to the new end. When the
		 * first page comes back empty, the empty view is shown. Otherwise this is the final page,
		 * and its items are appended without a loading row.
		 */
		private void appendResults(List<StorageItemModel> results) {
			if (hasMore) {
				adapter.removeLoadingItem();
				adapter.addLineItems(results);
				adapter.addLoadingItem();
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(View.GONE);
			} else if (adapter.getItemCount() == 0 && results != null && results.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);
			} else {
				adapter.removeLoadingItem();
				adapter.addLineItems(results);
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(View.GONE);
			}
			// Both flags are reset so that scrolling can page again and a new upload can start.
			loading = false;
			pendingEndpointCall = false;

			// The list returns to the first position the scroll listener saved.
			listView.scrollToPosition(firstVisiblePosition);
			updateListDecorator();
		}

		private void updateListDecorator() {
			// The decoration needs folder and file counts to place its offsets, so it must be
			// updated after every change to the list.
			int folderCount = adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FOLDER);
			int fileCount = adapter.getCountForType(StorageRecyclerAdapter.VIEW_TYPE_STORAGE_FILE);
			itemDecoration.updateCounts(folderCount, fileCount);
		}

		private void fetchStorageItems(int offset, int limit, String flexFilter) {
			GetStorageItemsRequest request = new GetStorageItemsRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
			request.setBookId(bookId);
			request.setOffset(offset);
			request.setLimit(limit);
			request.setFlexFilter(flexFilter);

			// A folder id of 0 or below leaves the folder unset, which requests the root's items.
			if (folderId > 0) {
				request.setFolderId(folderId);
			}

			V3BookService.getInstance(getActivity()).getStorageItems(request, new V3BookService.StorageItemsListener() {
				@Override
				public void onStorageItems(final StorageItemListModel model) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// hasMore is stored even when the fragment is detached. The views
								// are touched only while it is added.
								hasMore = model.isHasMore();
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
									appendResults(model.getItems());
								}
							}
						});
					}
				}

				@Override
				public void onStorageItemsFailed(final APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clearing loading lets a later scroll retry the failed page.
								loading = false;
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
								}
								AbstractActivity activity = (AbstractActivity)getActivity();
								if (activity != null) {
									activity.showServerErrorDialog(error);
								}
							}
						});
					}
				}

				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						// A deprecated endpoint starts the host's client check instead of showing
						// an error.
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}
			});
		}

		/**
		 * The new folder goes into the current folder and is added to the adapter from the
		 * response, without a refetch.
		 */
		private void createFolder(String folderName) {
			progressLayout.setVisibility(View.VISIBLE);

			PostStorageItemRequest request = new PostStorageItemRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
			request.setTypeId(StorageTypeEnum.FOLDER.getId());
			request.setBookId(bookId);
			request.setName(folderName);

			if (folderId > 0) {
				request.setFolderId(folderId);
			}

			V3BookService.getInstance(getActivity()).addItemToStorage(request, new V3BookService.AddStorageItemListener() {
				@Override
				public void onStorageItemAdded(final AddStorageItemResponseModel model) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
									// Hidden because the list is no longer empty after the add.
									emptyText.setVisibility(View.GONE);
									adapter.addNewItem(model.getItem());
									adapter.notifyDataSetChanged();
									updateListDecorator();
								}
							}
						});
					}
				}

				@Override
				public void onStorageItemFailed(final APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
								}
								AbstractActivity activity = (AbstractActivity)getActivity();
								if (activity != null) {
									activity.showServerErrorDialog(error);
								}
							}
						});
					}
				}

				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}
			}, null);
		}

		/**
		 * Uploads the attachment as a file item. The progress listener sets pendingEndpointCall on
		 * every chunk and forwards progress to the parent's display, and success or failure clears
		 * the flag.
		 */
		private void createItem(final Attachment attachment) {
			PostStorageItemRequest request = new PostStorageItemRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
			request.setTypeId(StorageTypeEnum.FILE.getId());
			request.setBookId(bookId);
			request.setName(attachment.getName());
			request.setAttachment(attachment);

			if (folderId > 0) {
				request.setFolderId(folderId);
			}

			V3BookService.getInstance(getActivity()).addItemToStorage(request, new V3BookService.AddStorageItemListener() {
				@Override
				public void onStorageItemAdded(final AddStorageItemResponseModel model) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									pendingEndpointCall = false;
									progressLayout.setVisibility(View.GONE);
									emptyText.setVisibility(View.GONE);
									adapter.addNewItem(model.getItem());
									adapter.notifyDataSetChanged();
									updateListDecorator();
									clearLastAddedMessageId();

									// if media is a video, subscribe to the encoding
									if ((StorageTypeEnum.FILE.getId() == model.getItem().getTypeId()) && model.getItem().getAttachment() != null && AttachmentTypeEnum.VIDEO == model.getItem().getAttachment().getType()) {
										WebSocketClient.getInstance().subscribeToEncoding(model.getItem().getAttachment().getId());
									}
								}
							}
						});
					}
				}

				@Override
				public void onStorageItemFailed(final APIError error) {
					// Cleared before the activity check, so the flag resets even when the fragment
					// has no activity.
					pendingEndpointCall = false;
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
								}
								AbstractActivity activity = (AbstractActivity)getActivity();
								if (activity != null) {
									activity.showServerErrorDialog(error);
								}
							}
						});
					}
				}

				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}
			}, new CountingFileRequestBody.ProgressListener() {
				@Override
				public void transferred(final String filename, final long progress, final long total) {
					if (getActivity() != null) {
						// Set on each progress report so that onActivityResult refuses a second
						// upload meanwhile.
						pendingEndpointCall = true;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									CountingFileData fileData = new CountingFileData();
									fileData.setFilename(filename);
									fileData.setProgress(progress);
									fileData.setTotal(total);
									fileData.setType(attachment.getType());
									updateMediaProgress(fileData);
								}
							}
						});
					}
				}
			});
		}

		/**
		 * On success, an archive started from the last crumb leaves with back. Otherwise the item
		 * is removed from the list, and the empty view appears when no rows remain. The toast
		 * shows in both cases.
		 */
		private void archiveItem(final int itemId) {
			progressLayout.setVisibility(View.VISIBLE);

			PostArchiveStorageItemRequest request = new PostArchiveStorageItemRequest();
			request.setSessionId(DatabaseService.getSessionId(getContext()));
			request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
			request.setBookId(bookId);
			// Sends only the single id given.
			request.setItemIds(itemId);

			V3BookService.getInstance(getContext()).archiveStorageItem(request, new V3BookService.ArchiveStorageItemListener() {
				@Override
				public void onStorageItemArchived() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
									if (fromNavBar) {
										fromNavBar = false;
										getActivity().onBackPressed();
									} else {
										adapter.removeItem(itemId);
										adapter.notifyDataSetChanged();
										updateListDecorator();
										if (adapter.getItemCount() == 0) {
											emptyText.setVisibility(View.VISIBLE);
										}
									}
									Toast.makeText(getContext(), R.string.storage_archive_successful, Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}

				@Override
				public void onStorageItemArchiveFailed(final APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
								}
								AbstractActivity activity = (AbstractActivity)getActivity();
								if (activity != null) {
									activity.showServerErrorDialog(error);
								}
							}
						});
					}
				}

				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}
			});
		}

		private void renameItem(final int itemId, final String value, final boolean parentFolder) {
			progressLayout.setVisibility(View.VISIBLE);

			PutStorageItemRequest request = new PutStorageItemRequest();
			request.setSessionId(DatabaseService.getSessionId(getContext()));
			request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
			request.setBookId(bookId);
			request.setItemId(itemId);
			request.setName(value);

			V3BookService.getInstance(getContext()).editStorageItem(request, new V3BookService.ModifyStorageItemListener() {
				@Override
				public void onStorageItemModified(final StorageItemModel model) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									// When the renamed item is the folder being shown, the last
									// crumb is rewritten with the returned id and the submitted
									// name.
									if (parentFolder && getActivity() instanceof MyStorageActivity) {
										MyStorageActivity myStorageActivity = (MyStorageActivity)getActivity();
										myStorageActivity.removeAndAddLastBreadcrumb(bookId, model.getId(), value);
									}

									progressLayout.setVisibility(View.GONE);
									// The adapter entry for itemId is replaced with the server's
									// model.
									adapter.updateItem(itemId, model);
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}

				@Override
				public void onStorageItemModifiedFailed(final APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
								}
								AbstractActivity activity = (AbstractActivity)getActivity();
								if (activity != null) {
									activity.showServerErrorDialog(error);
								}
							}
						});
					}
				}

				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}
			}, null);
		}
	}
}
