/*
 * Shows the members of a community topic in a paged list and lets the user pick one as the new
 * owner, returning that user's id to the caller. The activity only sets up its toolbar and places
 * the fragment; the community and topic ids travel through intent extras and then fragment
 * arguments. Each page takes two chained requests: the topic endpoint returns user ids and a
 * has-more flag, then the community endpoint fetches those users' details, which appendResults
 * adds to the adapter. Scrolling near the end asks for the next page from nextOffset, and the
 * loading flag guards against overlapping page requests.
 */
package com.solvoto.devel.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.CommunityListMembersAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityTopicGetUsersModel;
import com.solvoto.devel.model.community.CommunityTopicUserModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CommunityChangeOwnerActivity extends AbstractActivity {

	public static final String LOG_TAG = CommunityChangeOwnerActivity.class.getName();
	
	/**
	 * Owns the list, the paging state and both network calls. Its fields live as long as the
	 * fragment instance, so the adapter, nextOffset and limit carry over when only the view is
	 * destroyed and recreated.
	 */
	public static class CommunityChangeOwnerFragment extends AbstractFragment {
		@BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
		@BindView(R.id.progress_bar) ProgressBar progressBar;
		@BindView(R.id.list) CustomScrollBarRecyclerView listView;
		@BindView(R.id.list_empty) TextView emptyText;
		
		/**
		 * Starts true so that scrolling cannot request a second page before the first load has
		 * answered.
		 */
		private boolean loading = true;
		/**
		 * Set from each topic response. While true, the adapter keeps a loading row at the end and
		 * scrolling may fetch more.
		 */
		private boolean hasMore;
		/**
		 * Recorded on every scroll and reused by appendResults to restore the scroll position
		 * after the adapter is refreshed.
		 */
		private int firstVisiblePosition;
		private int communityId;
		private int topicId;
		private int bookId;
		private CommunityListMembersAdapter adapter;
		private LinearLayoutManager layoutManager;
		private int limit = 50;
		// Rows the server has sent so far, the current account's user (not shown) included.
		private int nextOffset;
		/**
		 * How close, in rows, the end of the list may come before the next page is requested; see
		 * the worked example in onScrolled.
		 */
		private int visibleThreshold = 5;
		/**
		 * Page size for every scroll-triggered request after the first load.
		 */
		private final int DEFAULT_PAGING_COUNT = 50;
		private Unbinder unbinder;

		public CommunityChangeOwnerFragment() {
		}

		/**
		 * Uses the same argument keys that onCreate reads back, so the ids survive the system
		 * recreating the fragment.
		 */
		public static CommunityChangeOwnerFragment newInstance(int communityId, int topicId) {
			CommunityChangeOwnerFragment fragment = new CommunityChangeOwnerFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("communityId", communityId);
			bundle.putInt("communityTopicId", topicId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			communityId = getArguments().getInt("communityId");
			topicId = getArguments().getInt("communityTopicId");
			bookId = KnowledgeApp.getInstance().getLastViewedBookId();
			// Built once per fragment instance rather than once per view, starting empty;
			// setupView attaches it to the list.
			adapter = new CommunityListMembersAdapter(getActivity(), new ArrayList<>());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LogUtils.d(LOG_TAG, "onCreateView called");
			View view = getActivity().getLayoutInflater().inflate(R.layout.community_change_owner_layout, container, false);
			// Binding must come before setupView and loadResults, since both touch the bound
			// views.
			unbinder = ButterKnife.bind(this, view);
			setupView();
			// The first load starts at offset 0 with the current limit, which is 50 on first
			// display.
			loadResults(0, limit);
			return view;
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			setHasOptionsMenu(false);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.cab_search, menu);
			// The shared search menu is inflated, but its search item is hidden on this screen.
			menu.findItem(R.id.search_action).setVisible(false);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Nulls the bound view fields; the binding throws if it is unbound twice.
			unbinder.unbind();
		}

		private void setupView() {
			// The spinner and the list's scrollbar both take the host activity's book color.
			progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
			progressLayout.setVisibility(View.VISIBLE);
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
					// Example: with 51 items, 10 children on screen and the first visible row at
					// 36, 51 - 10 = 41 <= 36 + 5, so the next page is requested. A load in
					// progress or hasMore being false blocks the request.
					if (!loading && hasMore && totalItemCount-visibleItemCount <= (firstVisiblePosition + visibleThreshold)) {
						// The next page starts after the rows the server has sent. Setting loading
						// right after the call stops further scroll events from sending duplicate
						// requests before appendResults clears it.
						loadResults(nextOffset, DEFAULT_PAGING_COUNT);
						loading = true;
					}
				}
			});
			adapter.setListener(new CommunityListMembersAdapter.MembersListener() {
				@Override
				public void onMemberSelected(int position) {
					// position is the tapped adapter row; the confirm text inserts the first and
					// last name joined by a space.
					final CommunityUserModel model = adapter.getUserItem(position);
					new MaterialDialog.Builder(getActivity())
							.content(getString(R.string.community_settings_change_owner_confirm, model.getFirstName() + " " + model.getLastName()))
							.positiveText(android.R.string.ok)
							.negativeText(android.R.string.cancel)
							.negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									// The chosen user's id goes back to the caller under the
									// "userId" extra with RESULT_OK, and the activity then closes.
									Intent intent = new Intent();
									intent.putExtra("userId", model.getId());
									getActivity().setResult(RESULT_OK, intent);
									getActivity().finish();
								}
							}).show();
				}
			});
		}

		/**
		 * First of two chained requests: asks the topic endpoint for limit rows from offset. On
		 * success it passes the user ids to getCommunityUsersData, which in turn calls
		 * appendResults.
		 */
		private void loadResults(int offset, int limit) {
			// Hides the empty message while a request runs; appendResults may show it again.
			emptyText.setVisibility(View.GONE);
			GetUsersInTopicRequest request = new GetUsersInTopicRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setCommunityId(communityId);
			request.setTopicId(topicId);
			request.setOffset(offset);
			request.setLimit(limit);

			V3CommunityService.getInstance(getActivity()).getUsersInTopic(request, new V3CommunityService.UsersInTopicListener() {
				@Override
				public void onEndpointDeprecated() {
					// Acts only while the fragment is still attached; the host activity performs
					// the client check.
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity) getActivity();
						activity.performClientCheck();
					}
				}
				@Override
				public void onUsersInTopicSucceeded(final CommunityTopicGetUsersModel model) {
					// The response is dropped if the fragment has left its activity, so no view is
					// touched after detaching. Views are only updated inside runOnUiThread.
					if (getActivity() != null && isAdded() && !isDetached()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hasMore = model.isHasMore();
								// hasMore comes from this topic response and is read later by
								// appendResults. A null or empty page makes no second request and
								// goes straight to appendResults with an empty list.
								if (model.getUsers() != null && model.getUsers().size() > 0) {
									// Example: offset 50 and a page of 50 rows give nextOffset
									// 100, even if one of those rows is the current account and is
									// never displayed.
									nextOffset = offset + model.getUsers().size();
									List<Integer> idsNeeded = new ArrayList<>();
									for (CommunityTopicUserModel userModel : model.getUsers()) {
										// The current account cannot be picked as the new owner,
										// so its id is left out of the detail request.
										if (userModel.getUser().getId() != KnowledgeApp.getInstance().getCurrentAccountUserId()) {
											idsNeeded.add(userModel.getUser().getId());
										}
									}
									// The progress layout stays visible until this second request
									// answers.
									getCommunityUsersData(getUserIdString(idsNeeded));
								} else {
									// An empty or null page ends here: the spinner hides, and
									// appendResults either shows the empty message or drops the
									// loading row.
									progressLayout.setVisibility(View.GONE);
									appendResults(new ArrayList<CommunityUserHashModel>());
								}
							}
						});
					}
				}
				@Override
				public void onUsersInTopicFailed(final APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cleared even when the fragment is no longer added, so a later
								// scroll can retry the page.
								loading = false;
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
									// Drops the trailing loading row, since no page is coming.
									adapter.removeLoadingItem();
									adapter.notifyDataSetChanged();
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
		 * Second request: fetches the full user records for the given ids in this community.
		 * Success ends in appendResults; failure hides the spinner and shows the server error
		 * through the host activity.
		 */
		private void getCommunityUsersData(String commaSeparatedIds) {
			GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
			request.setSessionId(DatabaseService.getSessionId(getActivity()));
			request.setCommunityId(communityId);
			request.setUserIds(commaSeparatedIds);
			request.setForMyself(false);

			V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
				@Override
				public void onEndpointDeprecated() {
					if (getActivity() != null) {
						AbstractActivity activity = (AbstractActivity) getActivity();
						activity.performClientCheck();
					}
				}
				@Override
				public void onGetUsersSucceeded(final CommunityUserListModel model) {
					if (getActivity() != null && isAdded() && !isDetached()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressLayout.setVisibility(View.GONE);
								appendResults(model.getUsers());
							}
						});
					}
				}
				@Override
				public void onGetUsersFailed(final APIError error) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									progressLayout.setVisibility(View.GONE);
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
		 * Adds a fetched page to the adapter. While more pages remain, the loading row is moved so
		 * it stays last. Otherwise it is removed, or, if the list is still empty and the page had
		 * no rows, the empty message shows instead. Either way loading is cleared so the next
		 * scroll can fetch, and the list returns to the last recorded first visible row.
		 */
		private void appendResults(List<CommunityUserHashModel> results) {
			if (hasMore) {
				adapter.removeLoadingItem();
				adapter.addLineItems(results);
				adapter.addLoadingItem();
				adapter.notifyDataSetChanged();
				// Keeps limit equal to the number of rows the server has sent, so a recreated view
				// reloads them all from offset 0 in one request.
				limit = nextOffset;
			}
			else {
				if (adapter.getItemCount() == 0 && results != null && results.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);

				} else {
					adapter.removeLoadingItem();
					adapter.addLineItems(results);
					adapter.notifyDataSetChanged();
				}
				limit = nextOffset;
			}
			loading = false;
			listView.scrollToPosition(firstVisiblePosition);
		}

		/**
		 * Removes repeated ids while keeping their first-seen order, then joins the rest with
		 * commas. For example, [7, 3, 7, 9] gives "7,3,9".
		 */
		private String getUserIdString(List<Integer> list) {
			List<Integer> userIds = new ArrayList<>();
			int id;
			StringBuilder sb=  new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				id = list.get(i);
				if (!userIds.contains(id)) {
					userIds.add(id);
				}
			}
			for (int i = 0; i < userIds.size(); i++) {
				id = userIds.get(i);
				sb.append(id);
				if (i+1 < userIds.size()) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
    }

	/**
	 * Extras use the keys that onCreate reads; a missing id is read as 0 there.
	 */
	public static Intent makeIntent(Context context, int communityId, int communityTopicId) {
		Intent intent = new Intent(context, CommunityChangeOwnerActivity.class);
		intent.putExtra("communityId", communityId);
		intent.putExtra("communityTopicId", communityTopicId);
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(LOG_TAG, "onCreate called");
		// If we are being re-initialized after a previous shutdown, we
		// can restore some state here.
		setupToolbar();
		// Only on first creation. After a restart, the fragment manager restores the existing
		// fragment, so adding another here would put a second copy in the container.
		if (savedInstanceState == null) {
			int communityId = getIntent().getExtras().getInt("communityId", 0);
			int communityTopicId = getIntent().getExtras().getInt("communityTopicId", 0);
			CommunityChangeOwnerFragment fragment = CommunityChangeOwnerFragment.newInstance(communityId, communityTopicId);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}
	}

	private void setupToolbar() {
		// The toolbar colors are taken from the last viewed book id.
		setTitle(getString(R.string.community_settings_change_owner));
		showBackButton();
		setColors(KnowledgeApp.getInstance().getLastViewedBookId());
	}
}
