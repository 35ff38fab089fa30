/*
 * Shows one book as a row of tabs, one page for each enabled feature of the book, with search,
 * message and event badges and a more menu in the toolbar. onCreate builds the tabs from locally
 * stored book data, and onGetBookAll builds them again whenever a book model is delivered. That
 * second path may first ask for location permission or location settings, and onActivityResult
 * resumes it. Socket commands arrive through EventBus and keep the badge counts current. Page
 * changes record the selected tab and tell analytics-aware fragments when they are shown or
 * hidden.
 */
package com.solvoto.devel.activity.book;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.alert.AlertsActivity;
import com.solvoto.devel.activity.announcement.AnnouncementActivity;
import com.solvoto.devel.activity.assessment.AssessmentActivity;
import com.solvoto.devel.activity.base.DetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityHomeActivity;
import com.solvoto.devel.activity.contact.ContactsActivity;
import com.solvoto.devel.activity.forum.ForumHomeActivity;
import com.solvoto.devel.activity.liveStream.LiveStreamActivity;
import com.solvoto.devel.activity.permission.LocationPermissionActivity;
import com.solvoto.devel.activity.poster.PosterActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.activity.storage.StorageHomeActivity;
import com.solvoto.devel.activity.support.SupportHomeActivity;
import com.solvoto.devel.activity.survey.SurveyActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.communication.library.PutPerUserBookInformation;
import com.solvoto.devel.dataManagers.TutorialsDataManager;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.dialog.BottomSheetBooksDialogFragment;
import com.solvoto.devel.dialog.TutorialFeatureDialogFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.layout.NotificationBadgeLayout;
import com.solvoto.devel.model.alert.AlertCategoryEnum;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookFeatureListHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.EnablementStateEnum;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.site.TutorialListModel;
import com.solvoto.devel.model.site.TutorialScopeEnum;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.model.user.LocationApprovalTypeEnum;
import com.solvoto.devel.model.user.LocationSharingRequestReasonModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.LocationService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketAlertUpdatedModel;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailPagingActivity extends DetailPagingActivity {
	private static final String LOG_TAG = BookDetailPagingActivity.class.getName();
	private BookAllModelDataManager dataManager;
	private BookAllModel bookAllModel;
	/**
	 * Feature id to open on, read from the "bookFeatureId" extra, where -1 means none. setupTabs
	 * and the tutorial completion callback use it to move the pager to that tab.
	 */
	private int selectedFeatureId;
	/**
	 * True while the activity was launched for an incoming call. onResume clears it after its
	 * first use.
	 */
	private boolean isVideoCall;
	/**
	 * These three ids stay -1 when loadData finds no matching config, and they are passed to the
	 * community, forum and support fragments in that state.
	 */
	private int communityId = -1;
	private int forumId = -1;
	private int supportId = -1;
	/**
	 * Pager position of the current tab, updated by pageChangeListener and used by the search menu
	 * item to find the feature filter.
	 */
	private int selectedTab;
	/**
	 * Fragment last told showView, so that the next page change can call hideView on it.
	 */
	private Fragment visibleFragment;
	/**
	 * Request codes for the permission dialog and the system location settings screen.
	 * RC_LOCATION_SETTINGS is also compared against result codes in onActivityResult.
	 */
	private final int RC_PERMISSION = 10;
	private final int RC_LOCATION_SETTINGS = 11;

	private NotificationBadgeLayout messageBadgeLayout;
	private NotificationBadgeLayout eventBadgeLayout;
	private ArrayList<TabFragment> fragmentsList;

	/**
	 * Every overload stores the book id under "bookId", and the extra keys here must match the
	 * ones read in onCreate and setupTabs.
	 */
	public static Intent makeIntent(Context context, int bookId) {
		Intent intent = new Intent(context, BookDetailPagingActivity.class);
		intent.putExtra("bookId", bookId);

		return intent;
	}

	/**
	 * Opens the book on a specific feature.
	 */
	public static Intent makeIntent(Context context, int bookId, int selectedFeatureId) {
		Intent intent = new Intent(context, BookDetailPagingActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookFeatureId", selectedFeatureId);

		return intent;
	}

	/**
	 * The announcement id is read back in setupTabs only when an announcements tab is built, and
	 * it defaults to 0 there.
	 */
	public static Intent makeIntent(Context context, int bookId, int announcementId,
			int selectedFeatureId) {
		Intent intent = new Intent(context, BookDetailPagingActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("announcementId", announcementId);
		intent.putExtra("bookFeatureId", selectedFeatureId);

		return intent;
	}

	/**
	 * The flag is stored as "notificationIsIncomingCall", which suppresses tutorials and postpones
	 * the registration check.
	 */
	public static Intent makeIntent(Context context, int bookId, int selectedFeatureId,
			boolean isVideoCall) {
		Intent intent = new Intent(context, BookDetailPagingActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookFeatureId", selectedFeatureId);
		intent.putExtra("notificationIsIncomingCall", isVideoCall);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These extras are read before loadData because setupTabs needs both of them to pick the
		// starting tab and to decide whether to show tutorials.
		selectedFeatureId = getIntent().getIntExtra("bookFeatureId", -1);
		isVideoCall = getIntent().getBooleanExtra("notificationIsIncomingCall", false);
		dataManager = new BookAllModelDataManager(this);
		// The cached model gives setupToolbar a title straight away, and tabs are built from local
		// data before any book model arrives in onGetBookAll.
		bookAllModel = dataManager.selectBookAll(bookId);
		setupToolbar();
		getBookAllData(bookId);
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Postpones the registration check only on the first resume after a call launch, and the
		// flag is then cleared so that later resumes behave normally.
		if (isVideoCall) {
			postponeRegistrationCheck = true;
			isVideoCall = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The socket unsubscribe is tied to EventBus registration, so it runs only when this
		// activity is registered.
		if (EventBus.getDefault().isRegistered(this)) {
			WebSocketClient.getInstance().unsubscribeToBook(bookId);
			EventBus.getDefault().unregister(this);
		}

		// The location service is stopped on every destroy, whether or not it was started.
		stopService(new Intent(this, LocationService.class));
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			// Flushes queued analytics for this book each time the window loses focus.
			KnowledgeApp.getInstance().getAnalyticsTracker().drainQueue(bookId, 0.0F);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result from LocationPermissionActivity. OK enables tracking and starts the service. A
		// result code equal to RC_LOCATION_SETTINGS does the same only when location services are
		// on, and also rebuilds the tabs. Any other code disables tracking. The book data is
		// requested again in all three cases.
		if (requestCode == RC_PERMISSION) {
			if (resultCode == Activity.RESULT_OK) {
				updateLocationTracking(true);
				startService(LocationService.makeIntent(this));
			} else if (resultCode == RC_LOCATION_SETTINGS) {
				if (AppUtils.isLocationServicesEnabled(this)) {
					updateLocationTracking(true);
					startService(LocationService.makeIntent(this));

					loadData();
				}
			} else {
				updateLocationTracking(false);
			}

			getBookAllData(bookId);
		} else if (requestCode == RC_LOCATION_SETTINGS) {
			if (AppUtils.isLocationServicesEnabled(this)) {
				updateLocationTracking(true);
				startService(LocationService.makeIntent(this));

				loadData();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cab_library, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The book id filter is always added. The feature filter is added only when the
				// current tab position resolves to a feature.
				ArrayList<SearchFilterModel> filters = new ArrayList<>();
				SearchFilterModel filterBook = new SearchFilterModel();
				filterBook.setFilterTypeId(SearchFilterTypeEnum.BOOK_ID.getId());
				filterBook.setFilterQuery(bookId);
				filters.add(filterBook);

				SearchFilterModel filterFeature = new SearchFilterModel();
				filterFeature.setFilterTypeId(SearchFilterTypeEnum.FEATURE_ID.getId());
				BookFeatureModel feature = DatabaseService.getFeatureFromPosition(
						BookDetailPagingActivity.this, bookId, selectedTab);
				if (feature != null) {
					filterFeature.setFilterQuery(feature.getTypeId());
					filters.add(filterFeature);
				}

				Intent intent = SearchActivity.makeIntent(BookDetailPagingActivity.this, bookId, filters);
				startActivity(intent);

				// Returning false leaves the click unconsumed, so normal menu handling still runs
				// after the search activity starts.
				return false;
			}
		});

		MenuItem messages = menu.findItem(R.id.messages);

		// The badge layouts are kept in fields so that onMessageEvent can update their counts
		// later.
		messageBadgeLayout = (NotificationBadgeLayout) messages.getActionView();
		messageBadgeLayout.setAlertBackground(
				ContextCompat.getDrawable(this, R.mipmap.ic_message_outline_32dp));
		messageBadgeLayout.setUnreadCountTextColor(bookColor);
		messageBadgeLayout.setListener(new NotificationBadgeLayout.NotificationBadgeListener() {
			@Override
			public void onPressed() {
				Intent intent = AlertsActivity.makeIntent(BookDetailPagingActivity.this, bookId, AlertCategoryEnum.MESSAGE.getId());
				startActivity(intent);
			}
		});

		MenuItem events = menu.findItem(R.id.events);

		eventBadgeLayout = (NotificationBadgeLayout) events.getActionView();
		eventBadgeLayout.setAlertBackground(
				ContextCompat.getDrawable(this, R.mipmap.ic_bell_outline_32dp));
		eventBadgeLayout.setUnreadCountTextColor(bookColor);
		eventBadgeLayout.setListener(new NotificationBadgeLayout.NotificationBadgeListener() {
			@Override
			public void onPressed() {
				Intent intent = AlertsActivity.makeIntent(BookDetailPagingActivity.this, bookId, AlertCategoryEnum.EVENT.getId());
				startActivity(intent);
			}
		});

		// Counts are seeded from the app singleton only in act-as-site mode. Otherwise the badges
		// wait for socket updates.
		if (KnowledgeApp.getInstance().isActAsSite()) {
			int unreadMessage = KnowledgeApp.getInstance().getAlertMessageCount();
			int unreadEvent = KnowledgeApp.getInstance().getAlertEventCount();
			messageBadgeLayout.setUnreadCount(unreadMessage);
			eventBadgeLayout.setUnreadCount(unreadEvent);
		}

		MenuItem menuItem = menu.findItem(R.id.more);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				BottomSheetBooksDialogFragment bottomSheetDialogFragment =
						new BottomSheetBooksDialogFragment();
				bottomSheetDialogFragment.show(getSupportFragmentManager(),
						bottomSheetDialogFragment.getTag());
				return false;
			}
		});

		// Both the more menu item and the search item return false after their own action.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button triggers back navigation, and the item is still passed on to the
		// superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void setView() {
		setContentView(R.layout.tabs_pager_base);
	}

	/**
	 * Rebuilds the toolbar and then decides whether location must be set up before the tabs are
	 * built. Only when the book config requests location and the user's Android approval equals
	 * APPROVED does the location path run. In every other case, including a null config or a null
	 * user state, loadData is called directly.
	 */
	@Override
	protected void onGetBookAll(BookAllModel bookAllModel) {
		this.bookAllModel = bookAllModel;
		setupToolbar();

		BookUserStateResponseHashModel bookUserStateResponseHashModel = new PerUserBookInformationDataManager(this).selectPerUserBookState(bookId);

		if (bookAllModel.getBookConfig() != null
				&& bookAllModel.getBookConfig().getData().getUserLocationRequestConfig() != null
				&& bookAllModel.getBookConfig().getData().getUserLocationRequestConfig()
				.isUserLocationRequested()) {
			if (bookUserStateResponseHashModel != null
					&& bookUserStateResponseHashModel.getData() != null
					&& bookUserStateResponseHashModel.getData().getUserLocationSharingStatus() != null
					&& bookUserStateResponseHashModel.getData().getUserLocationSharingStatus()
					.getUserLocationApprovalAndroid() ==
					LocationApprovalTypeEnum.APPROVED.getId()) {
				// True means the permission dialog was launched, so nothing more happens here and
				// onActivityResult takes over. False means fine location is already granted.
				boolean result = checkLocationPermission(this, 99);

				if (!result) {
					if (AppUtils.isLocationServicesEnabled(this)) {
						startService(LocationService.makeIntent(this));

						loadData();
					} else {
						// The progress bar is hidden before leaving for settings. The
						// RC_LOCATION_SETTINGS result then resumes the flow.
						hideProgressBar();

						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, RC_LOCATION_SETTINGS);
					}
				}
			} else {
				loadData();
			}
		} else {
			loadData();
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SocketCommandModel event) {
		// Once the socket connects, the activity subscribes to this book's updates, and onDestroy
		// unsubscribes again.
		if ("connected".equals(event.getCommand())) {
			LogUtils.d(LOG_TAG, "received event CONNECTED");

			WebSocketClient.getInstance().subscribeToBook(bookId);
		} else if ("s/alert/unseenCountsUpdated".equals(event.getCommand())) {
			LogUtils.d(LOG_TAG, "received event ALERTS_UPDATED");

			// The cast assumes that events with this command are always SocketAlertUpdatedModel
			// instances. The null checks cover badges not yet inflated and counts absent from the
			// update.
			SocketAlertUpdatedModel alertUpdated = (SocketAlertUpdatedModel) event;
			if (messageBadgeLayout != null && alertUpdated.getUnseenMessageAlertCount() != null) {
				messageBadgeLayout.setUnreadCount(alertUpdated.getUnseenMessageAlertCount());
			}

			if (eventBadgeLayout != null && alertUpdated.getUnseenEventAlertCount() != null) {
				eventBadgeLayout.setUnreadCount(alertUpdated.getUnseenEventAlertCount());
			}
		}
	}

	/**
	 * Titles longer than 30 characters are replaced by the short title, so a 42-character title
	 * shows the short one while a 30-character title is shown whole. Only bookAllModel itself is
	 * null-checked, and its config, data and title are assumed present.
	 */
	private void setupToolbar() {
		if (bookAllModel != null) {
			getSupportActionBar().setTitle(
					bookAllModel.getBookConfig().getData().getTitle().length() > 30 ?
							bookAllModel.getBookConfig().getData().getShortTitle() : bookAllModel.getBookConfig().getData().getTitle());
		}

		// The back button is shown only when no guide control code is set.
		if (TextUtils.isEmpty(KnowledgeApp.getInstance().getGuideControlCode())) {
			showBackButton();
		}
	}

	/**
	 * The community, forum and support ids must be resolved before setupTabs, because each
	 * fragment receives its id when it is created.
	 */
	private void loadData() {
		CommunityConfigHashModel communitiesModel = dataManager.selectCommunityConfig(bookId);
		if (communitiesModel != null && communitiesModel.getData() != null) {
			communityId = communitiesModel.getData().getCommunityId();
		}

		CommunityConfigHashModel forumModel = dataManager.selectForumConfig(bookId);
		if (forumModel != null && forumModel.getData() != null) {
			forumId = forumModel.getData().getCommunityId();
		}

		CommunityConfigHashModel supportModel = dataManager.selectSupportConfig(bookId);
		if (supportModel != null && supportModel.getData() != null) {
			supportId = supportModel.getData().getCommunityId();
		}

		setupTabs();
	}

	/**
	 * Builds a new adapter on every call, so each rebuild replaces all pages. Only features whose
	 * enabled state is ENABLED become tabs, and they appear in the order they are stored. Feature
	 * types not matched below produce no tab.
	 */
	private void setupTabs() {
		fragmentsList = new ArrayList<>();
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		BookFeatureListHashModel featuresModel = new BookAllModelDataManager(this).selectFeatures(bookId);

		if (featuresModel.getData() != null && featuresModel.getData().getFeatures() != null) {
			for (BookFeatureModel feature : featuresModel.getData().getFeatures()) {
				if (feature.getEnabled() != null && feature.getEnabled().equals(EnablementStateEnum.ENABLED)) {
					if (feature.getTypeId() == BookFeatureModel.POSTER) {
						Fragment fragment = PosterActivity.PosterFragment.newInstance(bookId);
						// Each tab title is the feature title in upper case.
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.CONTENT) {
						Fragment fragment = BookContentsActivity.BookContentsFragment.newInstance(bookId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.ANNOUNCEMENTS) {
						// When the intent carries no announcement id, 0 is passed to the fragment.
						int announcementId = getIntent().getIntExtra("announcementId", 0);
						Fragment fragment =
								AnnouncementActivity.AnnouncementFragment.newInstance(bookId,
										announcementId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.USER_PROFILE) {
						Fragment fragment =
								UserDataProfileActivity.UserDataProfileFragment.newInstance(bookId, false);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.ASSESSMENTS) {
						Fragment fragment =
								AssessmentActivity.AssessmentFragment.newInstance(bookId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.SURVEY) {
						Fragment fragment =
								SurveyActivity.SurveyFragment.newInstance(bookId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.COMMUNITY) {
						Fragment fragment =
								CommunityHomeActivity.CommunityHomeFragment.newInstance(bookId,
										communityId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.FORUM) {
						Fragment fragment =
								ForumHomeActivity.ForumHomeFragment.newInstance(bookId, forumId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.SUPPORT) {
						Fragment fragment =
								SupportHomeActivity.SupportHomeFragment.newInstance(bookId, supportId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.CONTACTS) {
						Fragment fragment =
								ContactsActivity.ContactsFragment.newInstance(bookId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.LIVE_STREAM) {
						Fragment fragment =
								LiveStreamActivity.LiveStreamFragment.newInstance(bookId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					} else if (feature.getTypeId() == BookFeatureModel.STORAGE) {
						Fragment fragment = StorageHomeActivity.StorageHomeFragment.newInstance(bookId);
						TabFragment tabFragment = new TabFragment(feature.getTitle().toUpperCase(), fragment);
						fragmentsList.add(tabFragment);
					}
				}
			}
		}

		// Adapter order equals fragmentsList order, which lets the title loop below use the same
		// index.
		for (TabFragment tab : fragmentsList) {
			adapter.addFragment(tab.getFragment());
		}

		viewPager.setAdapter(adapter);
		// Removing the listener before adding it keeps repeated setupTabs calls from registering
		// it twice on the same pager.
		viewPager.removeOnPageChangeListener(pageChangeListener);
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Titles are set from fragmentsList after the tab layout is linked to the pager, with tab
		// i matching fragment i.
		tabLayout.setupWithViewPager(viewPager, true);
		tabLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < fragmentsList.size(); i++) {
			//noinspection ConstantConditions
			tabLayout.getTabAt(i).setText(fragmentsList.get(i).getTitle());
		}

		// Feature tutorials are skipped entirely while the activity is handling an incoming call.
		if (!isVideoCall) {
			TutorialListModel featureTutorials =
					DatabaseService.getBookFeaturesTutorial(this, bookId);
			if (featureTutorials != null) {
				initTutorials(bookId, featureTutorials,
						new TutorialFeatureDialogFragment.TutorialFeatureVisibleListener() {
							@Override
							public void tutorialFeatureVisible(int bookFeatureId) {
								int position = DatabaseService.getFeatureTabPosition(
										BookDetailPagingActivity.this, bookId, bookFeatureId);
								// onPageSelected is called directly as well, so selection and
								// analytics state update even if the position is already the
								// current page.
								pageChangeListener.onPageSelected(position);
								viewPager.setCurrentItem(position);
							}

							@Override
							public void tutorialCompleted() {
								TutorialsDataManager tutorialsDataManager = new TutorialsDataManager(
										BookDetailPagingActivity.this);
								// The book tutorial is marked as viewed only when verify passes,
								// and the pager then moves to the requested feature, if any.
								if (tutorialsDataManager.verify(TutorialScopeEnum.BOOK, bookId)) {
									tutorialsDataManager
											.updateViewed(TutorialScopeEnum.BOOK, bookId, true);
								}

								if (selectedFeatureId != -1) {
									int position = DatabaseService.getFeatureTabPosition(
											BookDetailPagingActivity.this, bookId, selectedFeatureId);
									viewPager.setCurrentItem(position);
								}
							}
						});
			}
		}

		if (selectedFeatureId != -1) {
			// Assumes the stored tab position for the feature matches the index at which this
			// method added it, which depends on how many enabled features come before it.
			int position = DatabaseService.getFeatureTabPosition(this, bookId, selectedFeatureId);

			viewPager.setCurrentItem(position);
		}

		// With four or more tabs the strip becomes scrollable, while three or fewer keep the
		// default mode.
		if (fragmentsList.size() > 3) {
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}

		// The two-argument getColorStateList exists from API 23, and older versions use the
		// deprecated one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tabLayout.setTabTextColors(
					getResources().getColorStateList(R.color.tab_selector, null));
		} else {
			//noinspection deprecation
			tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
		}

		//Hide if only one tab
		if (fragmentsList.size() == 1) {
			// Exactly one tab hides the strip. Zero tabs leave it visible.
			tabLayout.setVisibility(View.GONE);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
		}

		// Because the condition short-circuits, checkRegistrationActivityLaunch is not called at
		// all when the check is postponed, and tutorials show only when that check returns false.
		if (!postponeRegistrationCheck && !checkRegistrationActivityLaunch()) {
			showTutorials();
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The previously visible fragment is told to hide before the new one is told to show,
			// and fragments that are not AnalyticsTrackerNotifier instances are skipped.
			selectedTab = position;

			Fragment currentFrag = getCurrentFragment();
			if (visibleFragment != null && visibleFragment instanceof AnalyticsTrackerNotifier) {
				((AnalyticsTrackerNotifier) visibleFragment).hideView();
			}

			visibleFragment = currentFrag;
			if (visibleFragment instanceof AnalyticsTrackerNotifier) {
				((AnalyticsTrackerNotifier) visibleFragment).showView();
			}

			KeyboardUtils.hideKeyboard(BookDetailPagingActivity.this);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private Fragment getCurrentFragment() {
		// Reads from the adapter's list at the pager's current index.
		return adapter.getItem(viewPager.getCurrentItem());
	}

	/**
	 * Returns true only when fine location is not yet granted and LocationPermissionActivity was
	 * started. The supplied context builds the intent, the requestType is passed through to that
	 * activity, and the result comes back under RC_PERMISSION.
	 */
	private boolean checkLocationPermission(
			Activity context, int requestType) {
		boolean permissionRequested = false;

		ArrayList<String> permissions = new ArrayList<>();

		addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);

		//We are requesting permissions so start the proper dialog then return true
		if (permissions.size() > 0) {
			permissionRequested = true;

			Intent intent = LocationPermissionActivity.makeIntent(context, permissions,
					buildPermissionMessageString(), requestType);
			startActivityForResult(intent, RC_PERMISSION);
		}

		return permissionRequested;
	}

	private void addPermission(List<String> permissionsList, String permission) {
		// A permission is added only when it is not already granted, so an empty list means
		// nothing needs asking.
		if (ActivityCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
	}

	/**
	 * Builds a message that uses br tags as line breaks, and relies on the location request config
	 * being present, as onGetBookAll has already checked. The reasons header is added only when
	 * the reasons list is non-empty. A reason is listed only when both its viewer text and its
	 * downside are non-empty, so of two reasons where one has an empty downside, only one line is
	 * added.
	 */
	private String buildPermissionMessageString() {
		StringBuilder builder = new StringBuilder();
		builder = builder.append(getString(R.string.permissions_message_location));

		List<LocationSharingRequestReasonModel> locationSharingReasonsList =
				bookAllModel.getBookConfig().getData().getUserLocationRequestConfig()
						.getUserLocationRequestReasons();
		if (locationSharingReasonsList != null && locationSharingReasonsList.size() > 0) {
			builder = builder.append("<br /><br />");
			builder = builder.append(getString(R.string.permissions_message_location_reasons)).append("<br /><br />");
			for (LocationSharingRequestReasonModel locationSharingReason : locationSharingReasonsList) {
				if (!TextUtils.isEmpty(locationSharingReason.getUserLocationSharingReasonModel().getViewerText()) &&
						!TextUtils.isEmpty(locationSharingReason.getUserLocationSharingReasonModel()
								.getViewerDownside().toLowerCase())) {
					builder = builder.append("&#8226&#032;");
					builder = builder.append(
							getString(R.string.permissions_message_location_reason, locationSharingReason.getUserLocationSharingReasonModel().getViewerText(),
									locationSharingReason.getUserLocationSharingReasonModel().getViewerDownside())).append("<br /><br />");
				}
			}
		}

		return builder.toString();
	}

	private void updateLocationTracking(boolean enabled) {
		// Sends this user's location tracking choice for the book to the server, and the success
		// response is ignored.
		PutPerUserBookInformation request = new PutPerUserBookInformation();
		request.setSessionId(DatabaseService.getSessionId(this));
		request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
		request.setBookId(bookId);
		request.setEnableLocationTracking(enabled);

		V3LibraryService.getInstance(this).putPerUserBookInformation(request, new V3LibraryService.PutUserBookInformationListener() {
			@Override
			public void onSucceeded(BookUserStateResponseHashModel bookUserStateResponseHashModel) {

			}

			@Override
			public void onError(final APIError error) {
				// The error dialog is posted through runOnUiThread so that it is shown on the main
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showServerErrorDialog(error);
					}
				});
			}

			@Override
			public void onEndpointDeprecated() {
				// A deprecated endpoint leads to the client version check instead of an error
				// dialog.
				performClientCheck();
			}
		});
	}

	/**
	 * Pairs a tab's display title with its page fragment while setupTabs builds the adapter and
	 * tab labels.
	 */
	private class TabFragment {
		private String title;
		private Fragment fragment;

		TabFragment(String title, Fragment fragment) {
			this.title = title;
			this.fragment = fragment;
		}

		public Fragment getFragment() {
			return fragment;
		}

		public String getTitle() {
			return title;
		}
	}
}
