/*
 * Shows a book's contacts in two sections: users with recent activity, then all contacts loaded
 * page by page. The activity takes the book id from its intent and sets the title and colors from
 * the locally stored book config. On first creation it shows a spinner and loads book data, and
 * adds ContactsFragment from onGetBookAll. The fragment first fills its adapter from cached lists
 * in preferences. It then fetches the recent-activity list, then the first page of all contacts,
 * and loads later pages as the user scrolls. The loading, hasMore and firstVisiblePosition fields
 * link the scroll listener to the paging callbacks, and a socket event on the EventBus refreshes
 * the recent-activity section.
 */
package com.solvoto.devel.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.BookContactsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.GetBookContactsRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.contact.ContactListModel;
import com.solvoto.devel.model.contact.ContactSummaryModel;
import com.solvoto.devel.model.contact.ContactsConfigModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.preferences.RetrievePreferences;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.socket.model.SocketCommunityModel;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsActivity extends AbstractActivity {

	private static final String LOG_TAG = ContactsActivity.class.getName();
	
	/**
	 * The "bookId" extra is read back in onCreate, setupToolbar and onGetBookAll, each defaulting
	 * to 0 when it is absent.
	 */
	public static Intent makeIntent(Context context, int bookId) {
		Intent intent = new Intent(context, ContactsActivity.class);
		intent.putExtra("bookId", bookId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(LOG_TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		// Runs on every creation, including recreation, so the title and colors are always set
		// even when the fragment is restored.
		setupToolbar();

		// The fragment is added only while the container holds none. On recreation the
		// FragmentManager restores it, so adding it again would stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			showProgressBar();
			int bookId = getIntent().getIntExtra("bookId", 0);
			getBookAllData(bookId);
		}
	}
	
	@Override
	protected void onGetBookAll(BookAllModel contentConfig) {
		hideProgressBar();
		int bookId = getIntent().getIntExtra("bookId", 0);
		Fragment fragment = ContactsFragment.newInstance(bookId);
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
		// activity's state is saved. In that case the transaction is not part of the saved state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, fragment).commitAllowingStateLoss();
	}
	
	private void setupToolbar() {		
		int bookId = getIntent().getIntExtra("bookId", 0);
		
		BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
		// When no config is stored for the book, getData() yields null and the title stays as it
		// was.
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
	 * Holds an adapter that outlives its views and pages through contacts. Each page request is
	 * guarded by the loading and hasMore flags.
	 */
	public static class ContactsFragment extends AbstractFragment implements AnalyticsTrackerNotifier {
		
		@BindView(R.id.progress_bar_layout)
		RelativeLayout progressLayout;
		@BindView(R.id.progress_bar)
		ProgressBar progressBar;
		@BindView(R.id.list)
		CustomScrollBarRecyclerView listView;
		@BindView(R.id.list_empty)
		EmptyDataLayout emptyText;
		private Unbinder unbinder;
		private LinearLayoutManager layoutManager;

		private BookContactsRecyclerAdapter adapter;

		/**
		 * Set when a scroll-triggered page request starts, and cleared in appendResults or on
		 * failure. It stops the scroll listener from sending duplicate requests.
		 */
		private boolean loading = false;
		/**
		 * Number of rows from the end at which the next page is requested.
		 */
		private int visibleThreshold = 5;
		/**
		 * Written by the scroll listener and restored after a page is appended, so the list does
		 * not jump.
		 */
		private int firstVisiblePosition;
		private final int DEFAULT_PAGING_COUNT = 50;
		private final int RC_CONTACT_DETAIL_PAGING = 20;

		private int bookId;
		/**
		 * Comes from the cached list or the last all-contacts response. While false, scrolling
		 * fetches nothing.
		 */
		private boolean hasMore;

		public static ContactsFragment newInstance(int bookId) {
			ContactsFragment fragment = new ContactsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("bookId", bookId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Requires the arguments bundle that newInstance sets. A fragment built any other way
			// has null arguments here.
			bookId = getArguments().getInt("bookId");
            // The adapter is created once per fragment instance, so it keeps its rows when the
            // view is destroyed and rebuilt.
            adapter = new BookContactsRecyclerAdapter(getActivity());


			// EventBus throws if the same subscriber registers twice, hence the check.
			if(!EventBus.getDefault().isRegistered(this)){
				EventBus.getDefault().register(this);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(
					R.layout.recycler_view_layout, container, false);
			unbinder = ButterKnife.bind(this, view);
			setupView();
			// Offset 0 and limit 200 cover the recent-activity list. Passing true chains a request
			// for the first 50 of all contacts once that list arrives.
			fetchContactsWithActivity(0, 200, true);
			return view;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Handles results from the detail screen opened in the contact listener. RESULT_OK
			// removes that user from the recent-activity section.
			if (requestCode == RC_CONTACT_DETAIL_PAGING
					&& resultCode == Activity.RESULT_OK) {
				int userId = data.getIntExtra("communityTopicUserId", 0);
				adapter.removeContactsWithActivity(userId);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// After this the bound view fields are null, which is why the network callbacks check
			// isAdded before touching views.
			unbinder.unbind();

			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(SocketCommandModel event) {
			if ("s/community/topicContentUpdated".equals(event.getCommand())) {
				LogUtils.d(LOG_TAG, "received event TOPIC_UPDATED");
				ContactsConfigModel contactsConfigModel = DatabaseService.getContactsConfig(getContext(), bookId);
				// The cast depends on events with this command being SocketCommunityModel
				// instances. Any other type throws ClassCastException.
				SocketCommunityModel socketCommunityModel = (SocketCommunityModel)event;
				// Reacts only when the event's community is the one configured for this book.
				if (contactsConfigModel != null && contactsConfigModel.getCommunityConfig() != null && socketCommunityModel.getCommunityId() == contactsConfigModel.getCommunityConfig().getCommunityId()) {
					adapter.removeContactsWithActivity();
					// false refreshes the recent-activity section only; the all-contacts pages are
					// left in place.
					fetchContactsWithActivity(0, 200,false);
				}
			}
		}
		
		private void setupView() {
			progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
			
			// Fills the adapter from preferences before it is attached, so cached rows show while
			// requests run.
			loadCachedModels();
			emptyText.setWidgetIds(R.mipmap.contacts_256dp, R.string.empty_contacts_users, R.string.empty_contacts);
			emptyText.setVisibility(View.GONE);
			listView.setScrollBarColor(activity.getBookColor());
			layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			listView.setLayoutManager(layoutManager);

			listView.setAdapter(adapter);

			listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					int visibleItemCount = listView.getChildCount();
					int totalItemCount = layoutManager.getItemCount();

					firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

					// Example: 100 items, 10 visible and first visible 85 gives 90 <= 90, so the
					// next page is requested.
					if (!loading && hasMore &&
							(totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {

						// The next page starts after the all-contacts entries listed so far; headers,
						// recent-activity rows and the loading row do not count.
						fetchAllContacts(adapter.getContactsCount(), DEFAULT_PAGING_COUNT);

						// Setting the flag just after the request is safe because the response is
						// posted to the UI thread later.
						loading = true;
					}
				}
			});

			adapter.setListener(new BookContactsRecyclerAdapter.ContactSelectedListener() {
				@Override
				public void onContactSelected(int position) {
					ContactSummaryModel model = adapter.getContactItem(position);
					Intent intent = ContactDetailsPagingActivity.makeIntent(
							getContext(), bookId, model.getUser().getId(), 0, 0);
					startActivityForResult(intent, RC_CONTACT_DETAIL_PAGING);
					// A row tapped in the recent-activity section is removed at once, because
					// opening it marks the activity as seen.
					if (adapter.isPositionRecentActivity(position)) {
						adapter.removeContactWithActivity(model);
					}
				}
			});
		}
		
		private void loadCachedModels() {
			ContactListModel recentContactsCacheModel = RetrievePreferences
					.retrieveContactsWithActivity(getActivity(),
							bookId);
			ContactListModel contactsCacheModel = RetrievePreferences
					.retrieveContacts(getActivity(), bookId);
			if (recentContactsCacheModel != null) {
				adapter.addContactsWithRecentActivity(recentContactsCacheModel.getContacts());
			}

			if (contactsCacheModel != null) {
				adapter.addContacts(contactsCacheModel.getContacts());
				// hasMore changes only when the all-contacts cache exists.
				hasMore = contactsCacheModel.isHasMore();
			}

			// The spinner is hidden only if both caches were found.
			if (recentContactsCacheModel != null && contactsCacheModel != null) {
				progressLayout.setVisibility(View.GONE);
			} else {
				progressLayout.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}

		private void appendResults(List<ContactSummaryModel> results) {
			// The caller has already set hasMore from this response. If more pages follow, the
			// loading row is moved back to the end.
			if (hasMore) {
				adapter.removeLoadingItem();
                adapter.addContacts(results);
				adapter.addLoadingItem();
				adapter.notifyDataSetChanged();
				emptyText
						.setVisibility(View.GONE);
			} else if (adapter
					.getItemCount() == 0
					&& results != null && results.size() == 0) {
				emptyText
						.setVisibility(View.VISIBLE);
			} else {
				adapter.removeLoadingItem();
                adapter.addContacts(results);
				adapter.notifyDataSetChanged();
				emptyText
						.setVisibility(View.GONE);
			}
			loading = false;

			listView.scrollToPosition(firstVisiblePosition);
		}

		private void fetchAllContacts(final int offset, int limit) {
			GetBookContactsRequest request = new GetBookContactsRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setBookId(bookId);
			request.setOffset(offset);
			request.setLimit(limit);
			V3BookService.getInstance(getActivity()).getContacts(request, new V3BookService.BookContactsListener() {
				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}

				@Override
				public void onBookContents(ContactListModel model) {
					// The response may arrive after the fragment has left its activity, so these
					// checks skip the update.
					if (getActivity() != null && isAdded() && !isDetached()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hasMore = model.isHasMore();
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
									// The first page replaces the list through the cache. It is
									// saved to preferences, then the adapter is cleared and
									// rebuilt from both cached lists.
									if (offset == 0) {
										RetrievePreferences.saveContacts(getContext(), bookId, model);
										adapter.clear();
										loadCachedModels();
										emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
									} else {
										appendResults(model.getContacts());
									}
								}
							}
						});
					}
				}

				@Override
				public void onBookContentsFailed(APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Resetting the flag lets a later scroll retry the failed page.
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
			});
		}

		private void fetchContactsWithActivity(final int offset, final int limit, final boolean fetchContacts) {
			GetBookContactsRequest request = new GetBookContactsRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setBookId(bookId);
			request.setOffset(offset);
			request.setLimit(limit);

			V3BookService.getInstance(getActivity()).getContactsWithActivity(request, new V3BookService.BookContactsListener() {
				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity)getActivity();
						activity.performClientCheck();
					}
				}

				@Override
				public void onBookContents(ContactListModel model) {
					if (getActivity() != null && isAdded() && !isDetached()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									RetrievePreferences.saveContactsWithActivity(getContext(), bookId, model);
									// The recent-activity section is replaced rather than merged.
									// A null or empty response leaves it empty.
									adapter.removeContactsWithActivity();
									if (model.getContacts() != null && model.getContacts().size() > 0) {
										adapter.addContactsWithRecentActivity(model.getContacts());
									}
									if (fetchContacts) {
										// Reached only after a successful recent-activity
										// response. On failure the first page of all contacts is
										// not requested.
										fetchAllContacts( 0, DEFAULT_PAGING_COUNT);
									}
								}
							}
						});
					}
				}

				@Override
				public void onBookContentsFailed(APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									// Only the spinner is cleared here. The loading flag is not
									// used by this request.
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
			});
		}

		@Override
		public void showView() {
			// Sends the analytics event that the contacts list opened for this book. hideView
			// sends the matching completion event.
			KnowledgeApp.getInstance().getAnalyticsTracker().contactsListViewInit(bookId);
		}

		@Override
		public void hideView() {
			KnowledgeApp.getInstance().getAnalyticsTracker().contactsListViewComplete(bookId);
		}
	}
}
