/*
 * Shows the users of a community who can still be invited to one topic, lets the user pick several
 * of them, and sends one invitation request for all of them. The activity only hosts the fragment
 * and a toolbar search field; submitting a query or leaving the field clears the fragment's list
 * and reloads its first 50 rows with that filter. The fragment loads each page in two steps, first
 * the invitable user ids and then those users' details, and adds them through appendResults while
 * a scroll listener asks for the next page near the end. After a successful invite it fetches the
 * user's topics, then opens CommunityTopicDetailPagingActivity and finishes.
 */
package com.solvoto.devel.activity.community;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.CommunityMembersRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetInvitableUsersInTopicRequest;
import com.solvoto.devel.communication.community.GetUserTopicsRequest;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.PostInviteUsersToTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

public class CommunityInviteMembersToTopicActivity extends AbstractActivity {
    private static final String LOG_TAG = CommunityInviteMembersToTopicActivity.class.getName();

    /**
     * Puts the ids under the same extra keys that onCreate reads back, so callers should build the
     * intent here to keep the keys matching.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId) {
        Intent intent = new Intent(context, CommunityInviteMembersToTopicActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // The fragment is added only on first creation, because after a recreation the fragment
        // manager restores the existing one and a second would stack in the container. Missing
        // extras fall back to 0.
        if(savedInstanceState == null) {
            int communityId = getIntent().getExtras().getInt("communityId", 0);
            int topicId = getIntent().getExtras().getInt("communityTopicId", 0);

            CommunityInviteMembersToTopicFragment fragment = CommunityInviteMembersToTopicFragment.newInstance(communityId, topicId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search_action).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.community_search_user_to_invite_in_topic));
        // Losing focus acts as cancelling the search: the field collapses, the menu is rebuilt,
        // and the list reloads unfiltered from offset 0.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    showProgressBar();

                    searchView.onActionViewCollapsed();
                    supportInvalidateOptionsMenu();
                    //Clearing the original results here
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if(fragment != null) {
                        // The cast relies on the container holding this fragment, which onCreate
                        // places there.
                        CommunityInviteMembersToTopicFragment inviteMembersFragment = (CommunityInviteMembersToTopicFragment) fragment;
                        inviteMembersFragment.clearAdapter();
                        inviteMembersFragment.loadResults(0, 50, "");
                    }
                }
            }
        });
        // Only a submitted query reloads the list, with the query text as filter and paging
        // restarted at offset 0; typing alone changes nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                showProgressBar();

                //Clearing the original results here
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if(fragment != null) {
                    CommunityInviteMembersToTopicFragment inviteMembersFragment = (CommunityInviteMembersToTopicFragment) fragment;
                    inviteMembersFragment.clearAdapter();
                    inviteMembersFragment.loadResults(0, 50, s);
                }
                // Returning false lets the SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }

    private void setupToolbar() {
        showBackButton();
        getToolbar().setTitle(getString(R.string.community_invite_members));
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Holds the selectable member list, the selection and the paging state, and issues the invite
     * request.
     */
    public static class CommunityInviteMembersToTopicFragment extends AbstractFragment {
        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.list) CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty) TextView emptyText;
        @BindView(R.id.add_members) FButton addMembersButton;
        private Unbinder unbinder;
        private LinearLayoutManager layoutManager;
        private CommunityMembersRecyclerAdapter adapter;
        private int communityId;
        private int topicId;
        /**
         * Ids of the users picked for invitation; handed to the adapter, saved across recreation,
         * and joined into the invite request.
         */
        private ArrayList<Integer> selectedUserIds;
        /**
         * Set from each invitable-users response; it decides whether appendResults keeps a
         * trailing loading item and whether scrolling asks for another page.
         */
        private boolean hasMore;
        private int firstVisiblePosition;
        /**
         * Starts true, so the scroll listener allows no load until the first page has pushed the
         * item count past previousTotal.
         */
        private boolean loading = true;
        /**
         * Item count seen when the last load completed; loading clears only once the count grows
         * past it.
         */
        private int previousTotal = 0;
        /**
         * Number of rows left before the end at which scrolling triggers the next page.
         */
        private int visibleThreshold = 5;
        /**
         * Rows requested when the view is built; appendResults sets it to the number of user rows
         * shown, so a view rebuilt for the same instance reloads that many rows at once.
         */
        private int limit = 50;
        /**
         * Filter of the last request, reused by paging and by a rebuilt view; null until a search
         * runs.
         */
        private String flexFilter;
        /**
         * Page size for each scroll-triggered load.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        public static CommunityInviteMembersToTopicFragment newInstance(int communityId, int topicId) {
            CommunityInviteMembersToTopicFragment fragment = new CommunityInviteMembersToTopicFragment();
            Bundle args = new Bundle();
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");

            selectedUserIds = new ArrayList<>();

            adapter = new CommunityMembersRecyclerAdapter(getActivity(), new ArrayList<>(), selectedUserIds);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.community_generic_users_layout, container, false);

            unbinder = ButterKnife.bind(this, view);

            // The selection is restored before setupView so the new adapter and the button's count
            // start from the saved list.
            if (savedInstanceState != null) {
                selectedUserIds = savedInstanceState.getIntegerArrayList("selectedUsers");
            }

            setupView();
            // Because limit and flexFilter are fields, a view rebuilt while the fragment instance
            // lives reloads the same filter and row count it showed before.
            loadResults(0, limit, flexFilter);

            return view;
        }

        @OnClick(R.id.add_members)
        public void addMembersListener() {
            progressLayout.setVisibility(View.VISIBLE);
            PostInviteUsersToTopicRequest request = new PostInviteUsersToTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setUserIds(getUserIdString(selectedUserIds));
            V3CommunityService.getInstance(getActivity()).inviteUsersToTopic(request, new V3CommunityService.EmptyReturnListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onSuccess() {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The service callback may arrive off the UI thread, so the
                                // follow-up request is started from a posted runnable.
                                getTopics();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may be detached by the time the runnable runs, and
                                // then its bound views are null after unbind.
                                if(isAdded() == true) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if(abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Runs only after a successful invite. The topics in the response are not read; their
         * arrival moves the screen on to the topic detail for this community and topic, and this
         * activity finishes so Back does not return to the invite list.
         */
        private void getTopics() {
            GetUserTopicsRequest request = new GetUserTopicsRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            V3CommunityService.getInstance(getActivity()).getTopics(request, new V3CommunityService.CommunityTopicsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onTopicsReceived(CommunityFoldersModel communityFoldersModel) {
                    // The fragment is checked on the callback thread and again inside the
                    // runnable, because it can be removed in between.
                    if(getActivity() != null && isAdded() == true && isDetached() == false) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded() == true) {
                                    progressLayout.setVisibility(View.GONE);
                                    int bookId = KnowledgeApp.getInstance().getLastViewedBookId();
                                    Intent intent = CommunityTopicDetailPagingActivity.makeIntent(getContext(), bookId, communityId, topicId, 0);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTopicsError(APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded() == true) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if(abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // Saves the selection so onCreateView can restore it after recreation.
            outState.putIntegerArrayList("selectedUsers", selectedUserIds);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // After this the bound fields are null; the network callbacks check getView or isAdded
            // before touching them.
            unbinder.unbind();
        }

        /**
         * Resets paging to its first-load state. With loading true and previousTotal 0, the scroll
         * listener waits for the fresh first page; with hasMore false, nothing pages until the new
         * response says more rows exist. Callers follow it with loadResults from offset 0.
         */
        public void clearAdapter() {
            loading = true;
            hasMore = false;
            firstVisiblePosition = 0;
            previousTotal = 0;

            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }

        private void setupView() {
            // A new adapter is built each time the view is built, and it gets the current
            // selection list so that restored picks show as selected.
            adapter = new CommunityMembersRecyclerAdapter(getActivity(), new ArrayList<>(), selectedUserIds);

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            addMembersButton.setButtonColor(activity.getBookColor());
            // The button label is a plural resource filled with the number of selected users, and
            // it is refreshed on every toggle.
            addMembersButton.setText(getResources().getQuantityString(R.plurals.community_topic_invite_members, selectedUserIds.size(), selectedUserIds.size()));
            listView.setScrollBarColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            // Endless scroll, for example: a first page of 50 users plus the loading item gives 51
            // > previousTotal 0, so loading clears and previousTotal becomes 51. With 10 rows
            // visible and threshold 5, the next load fires once 51 - 10 <= first + 5, i.e. when
            // the first visible row reaches 36.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // The offset is the item count minus the trailing loading item, 51 - 1 = 50 in
                    // the example, so the next page starts right after the rows already shown.
                    if (!loading && hasMore && (totalItemCount - visibleItemCount)
                            <= (firstVisiblePosition + visibleThreshold)) {
                        //load more items
                        loadResults(adapter.getItemCount()-1, DEFAULT_PAGING_COUNT, flexFilter);
                        // Setting loading right after the request blocks repeat requests while
                        // scrolling continues; it clears when the item count grows or when the
                        // request fails.
                        loading = true;
                    }
                }
            });

            adapter.setListener(new CommunityMembersRecyclerAdapter.MemberSelectedListener() {
                @Override
                public void onMemberSelected(int position) {
                    // isSelected still reports the state before this tap, because the adapter is
                    // toggled only afterwards.
                    if(adapter.isSelected(position) == false) {
                        selectedUserIds.add(adapter.getUserModel(position).getId());
                    } else {
                        // Integer.valueOf makes this remove(Object), which drops the id; a plain
                        // int would call remove(int) and drop by index.
                        selectedUserIds.remove(Integer.valueOf(adapter.getUserModel(position).getId()));
                    }

                    adapter.toggleLineItemSelected(position);
                    adapter.notifyItemChanged(position);
                    addMembersButton.setText(getResources().getQuantityString(R.plurals.community_topic_invite_members, selectedUserIds.size(), selectedUserIds.size()));
                }
            });
        }

        /**
         * When more pages exist, the loading item is removed, the page is added, and the loading
         * item is put back at the end, so limit = count - 1 counts user rows only (50 users plus
         * loader gives limit 50). On the last page, the empty text appears only when the list had
         * no rows and the page is empty. Otherwise the page is added without a loader, and limit
         * equals the count.
         */
        private void appendResults(List<CommunityUserHashModel> models) {
            //updating the adapter
            if(hasMore == true) {
                adapter.removeLoadingItem();
                adapter.addLineItems(models);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();

                limit = adapter.getItemCount()-1;
            } else {
                if (adapter.getItemCount() == 0 && models != null && models.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(models);
                    adapter.notifyDataSetChanged();
                }

                limit = adapter.getItemCount();
            }

            // Scrolls to the row the scroll listener last recorded (0 after clearAdapter), so the
            // refresh keeps the reader at the same row.
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Step one of a page load: it fetches only the ids of invitable users for this offset,
         * limit and filter, then passes them to getCommunityUsersData for the details that
         * appendResults shows. The filter is stored first, so paging and a rebuilt view reuse it.
         */
        private void loadResults(int offset, int limit, String flexFilter) {
            // remembered so that paging keeps the current search filter
            this.flexFilter = flexFilter;
            emptyText.setVisibility(View.GONE);

            GetInvitableUsersInTopicRequest request = new GetInvitableUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);
            V3CommunityService.getInstance(getActivity()).getInvitableUsersInTopic(request, new V3CommunityService.GetInvitableUsersInTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onInvitableUsersInTopicSucceeded(final CommunityUserListModel model) {
                    //now getting the names of all the users coming in
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // hasMore is set here, before appendResults runs in the later
                                // details callback, so appendResults sees this page's value.
                                hasMore = model.isHasMore();
                                if(model.getUsers() != null && model.getUsers().size() > 0) {
                                    List<Integer> idsNeeded = new ArrayList<>();
                                    for (CommunityUserHashModel userModel : model.getUsers()) {
                                        idsNeeded.add(userModel.getId());
                                    }
                                    // Rows are added only once the details arrive; the progress
                                    // overlay stays visible until then.
                                    getCommunityUsersData(getUserIdString(idsNeeded));
                                } else if(getView() != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    appendResults(new ArrayList<>());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onInvitableUsersInTopicFailed(APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading on failure lets a later scroll retry the same
                                // page.
                                loading = false;
                                if(isAdded() == true) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if(abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Step two of a page load: it fetches full user records for the comma-separated ids from
         * loadResults and appends them.
         */
        private void getCommunityUsersData(String data) {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setUserIds(data);
            request.setForMyself(false);
            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onGetUsersSucceeded(final CommunityUserListModel model) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once onDestroyView has run, getView is null and the result is
                                // dropped instead of touching unbound views.
                                if(getView() != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    appendResults(model.getUsers());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onGetUsersFailed(APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (isAdded() == true) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity abstractActivity = (AbstractActivity) getActivity();
                                if(abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Joins the ids with commas and no trailing separator, e.g. [3, 7, 9] becomes "3,7,9"; an
         * empty list gives an empty string. Each element is unboxed to int, so a null entry
         * throws.
         */
        private String getUserIdString(List<Integer> ids) {
            StringBuilder userIds = new StringBuilder();

            for(int i=0; i<ids.size(); i++){
                int userId = ids.get(i);
                userIds.append(userId);

                if(i+1 < ids.size()) {
                    userIds.append(",");
                }
            }

            return userIds.toString();
        }
    }
}
