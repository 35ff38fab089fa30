/*
 * Shows one user segment of the last viewed book. The activity hosts a single fragment that first
 * fetches the segment's details and then pages the segment's users into an expandable list as the
 * user scrolls near the bottom. Most network callbacks move onto the UI thread and first check
 * that the fragment still has an activity. The loading flag, hasMore, limit and the adapter's user
 * list are shared by the scroll listener, the paging callbacks, appendResults and resetAdapter, so
 * paging starts only after the first batch arrives. Editing renames the segment and reloads it
 * from offset zero, deleting it opens a new announcement, and the bottom bar either publishes the
 * segment or starts an announcement for it.
 */
package com.solvoto.devel.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.SegmentDetailsListAdapter;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.EditUserSegmentRequest;
import com.solvoto.devel.communication.book.RemoveUserSegmentRequest;
import com.solvoto.devel.communication.book.UserSegmentDetailsRequest;
import com.solvoto.devel.communication.book.UserSegmentUsersRequest;
import com.solvoto.devel.dialog.EditSegmentDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.segment.UserSegmentModel;
import com.solvoto.devel.model.segment.UserSemiAnonymousSummaryListModel;
import com.solvoto.devel.model.segment.UserSemiAnonymousSummaryModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.singleton.SegmentSingleton;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SegmentDetailsActivity extends AbstractActivity {

    public static final String LOG_TAG = SegmentDetailsActivity.class.getName();

    /**
     * The same key carries the segment id in the activity intent, in the fragment arguments and in
     * the bundle posted from nextListener.
     */
    private static final String EXTRA_SEGMENT_ID = "segmentId";

    /**
     * onCreate reads this extra back and falls back to 0 when it is missing.
     */
    public static Intent makeIntent(Context context, int segmentId) {
        Intent i = new Intent(context, SegmentDetailsActivity.class);
        i.putExtra(EXTRA_SEGMENT_ID, segmentId);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // On recreation the fragment manager restores the existing fragment, so a new fragment is
        // built only on first creation.
        if (savedInstanceState == null) {
            int segmentId = getIntent().getIntExtra(EXTRA_SEGMENT_ID, 0);

            SegmentDetailsFragment fragment = SegmentDetailsFragment.newInstance(segmentId);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        setTitle(getString(R.string.segments_title));
        showBackButton();
        // Toolbar colors follow the same last viewed book id that the fragment stores as bookId.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class SegmentDetailsFragment extends AbstractFragment {

        private Unbinder unbinder;

        /**
         * Both values are sent with every request the fragment makes.
         */
        private int segmentId;
        private int bookId;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        private UserSegmentModel userSegmentModel;
        private SegmentDetailsListAdapter adapter;

        @BindView(R.id.list)
        ExpandableListView listView;

        /**
         * Updated on every scroll and put back by appendResults, so the list returns to the same
         * row after a new adapter is set.
         */
        private int firstVisiblePosition;
        /**
         * Starts true so onScroll cannot request a page before the first batch arrives.
         * appendResults clears it, and resetAdapter sets it again.
         */
        private boolean loading = true;

        /**
         * Set from each page of users. It gates further paging in onScroll and is passed to each
         * new adapter.
         */
        private boolean hasMore;
        /**
         * Passed to every users request. A null or empty value leaves the request without a
         * filter.
         */
        private String flexFilter;

        private int previousTotal;
        /**
         * Size of the first batch that loadDetails requests. appendResults sets it to the number
         * of users held, and resetAdapter puts it back to DEFAULT_PAGING_COUNT. Example: after two
         * pages of 50, limit is 100.
         */
        private int limit = 50;
        /**
         * Number of rows from the end of the list at which the next page is requested.
         */
        private int visibleThreshold = 5;

        /**
         * Page size for the batches fetched while scrolling.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;

        @BindView(R.id.next)
        TextView nextText;

        /**
         * Request code attached to the edit dialog so that onActivityResult can recognise its
         * result.
         */
        private final int RC_EDIT_SEGMENT = 1;

        /**
         * The segment id goes into the arguments, where onCreate reads it, so the id survives
         * fragment recreation.
         */
        public static SegmentDetailsFragment newInstance(int segmentId) {
            SegmentDetailsFragment fragment = new SegmentDetailsFragment();

            Bundle args = new Bundle();
            args.putInt(EXTRA_SEGMENT_ID, segmentId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Read once per fragment instance and reused by every request.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            segmentId = getArguments().getInt(EXTRA_SEGMENT_ID);

            // An empty adapter with no segment model exists from the start, so the scroll listener
            // and appendResults can always call getUserList.
            adapter = new SegmentDetailsListAdapter(getContext(), null,
                    new ArrayList<UserSemiAnonymousSummaryModel>(), false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.segment_details_layout, container, false);

            // Views must be bound before setupView and loadDetails touch them.
            unbinder = ButterKnife.bind(this, view);

            setupView();

            // load segment details
            loadDetails();

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result with this request code renames the segment, using the segmentName
            // extra. Anything else goes to the default handling.
            if (requestCode == RC_EDIT_SEGMENT && resultCode == Activity.RESULT_OK) {
                // Update segment name
                String segmentName = data.getStringExtra("segmentName");
                processUpdateSegment(segmentName);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // Clears the bound view fields and click handlers once the view is torn down.
            unbinder.unbind();
        }

        @OnClick(R.id.previous)
        public void previousListener() {
            // The back button simply closes the host activity.
            getActivity().finish();
        }

        @OnClick(R.id.next)
        public void nextListener() {
            SegmentSingleton singleton = SegmentSingleton.getInstance();

            // If returnSegmentId is true, publish the segment instead of opening a new announcement
            if (singleton.isReturnSegmentId()) {
                // publish selected segment
                Bundle bundle = new Bundle();
                // Subscribers receive the segment id under the same key used for the intent extra.
                bundle.putInt(EXTRA_SEGMENT_ID, segmentId);
                EventBusAction action = new EventBusAction();
                action.setType(EventBusActionType.CREATE_SEGMENT);
                action.setBundle(bundle);
                EventBus.getDefault().post(action);

                // reset flag
                singleton.setReturnSegmentId(false);
            } else {
                // Otherwise this segment's id is passed to NewAnnouncementActivity.
                Intent intent = NewAnnouncementActivity.makeIntent(getContext(), segmentId);
                startActivity(intent);
            }
        }

        private void setupView() {
            bottomBarLayout.setBackgroundColor(activity.getBookColor());
            nextText.setText(getString(R.string.segment_details_finish));

            // SRC_IN keeps the spinner's shape and paints it in the book color.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // The spinner stays visible until the first page of users arrives or a request fails.
            progressLayout.setVisibility(View.VISIBLE);

            // Drives paging: each scroll records the position and, when no load is pending and the
            // end is near, asks for the next page.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // not used
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The position is recorded on every scroll, even while a load is pending, so
                    // that appendResults can restore it.
                    SegmentDetailsFragment.this.firstVisiblePosition = firstVisibleItem;

                    if (!loading) {
                        int lastInScreen = firstVisibleItem + visibleItemCount;

                        // Example: first visible 40, 6 visible and 50 rows in total give
                        // lastInScreen 46, which is at least 50 - 5 = 45, so a page is requested.
                        // Its offset is the number of users already held, so the page starts right
                        // after them.
                        if (hasMore && lastInScreen >= totalItemCount - visibleThreshold) {
                            // we have reached the bottom of the list, load more
                            loadUsers(adapter.getUserList().size(), DEFAULT_PAGING_COUNT, flexFilter);
                            // Set right after the request is issued. It is cleared again when the
                            // page arrives or the request fails.
                            loading = true;
                        }
                    }
                }
            });
        }

        /**
         * Fetches the segment itself. On success it stores the model and chains into loadUsers for
         * the first batch, from offset 0 and sized by limit, so the progress layout stays up
         * across both requests.
         */
        private void loadDetails() {
            progressLayout.setVisibility(View.VISIBLE);

            UserSegmentDetailsRequest request = new UserSegmentDetailsRequest();

            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserSegmentId(segmentId);
            request.setBookId(bookId);

            // When the endpoint is deprecated, control passes to the host activity's client check.
            V3GlobalService.getInstance(getContext()).getUserSegment(request, new V3GlobalService.UserSegmentDetailsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegment(final UserSegmentModel model) {
                    // The result is dropped if the fragment has lost its activity. Otherwise the
                    // work moves to the UI thread before touching fields or views.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The model must be stored before the users arrive, because
                                // initializeAdapter passes it to each new adapter.
                                userSegmentModel = model;

                                // load the first batch
                                loadUsers(0, limit, flexFilter);
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded guards the bound view, which may already be unbound when
                                // the failure arrives.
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
         * The limit and flexFilter parameters shadow the fields of the same name. Only the
         * parameters are sent, and neither field is changed here.
         */
        private void loadUsers(int offset, int limit, String flexFilter) {
            UserSegmentUsersRequest request = new UserSegmentUsersRequest();

            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserSegmentId(segmentId);
            request.setBookId(bookId);
            request.setOffset(offset);
            request.setLimit(limit);

            if (!TextUtils.isEmpty(flexFilter)) {
                request.setFlexFilter(flexFilter);
            }

            V3GlobalService.getInstance(getContext()).getUserSegmentUsers(request, new V3GlobalService.UserSegmentUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegmentsUsers(final UserSemiAnonymousSummaryListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                // hasMore is set before appendResults so that the rebuilt adapter
                                // and the next onScroll both see this page's value.
                                hasMore = model.isHasMore();

                                // A null or empty page still goes through appendResults, which
                                // rebuilds the adapter with the new hasMore and clears loading.
                                if (model.getUsers() != null && model.getUsers().size() > 0) {
                                    appendResults(model.getUsers());
                                } else {
                                    appendResults(new ArrayList<UserSemiAnonymousSummaryModel>());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentsUsersFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets a later scroll request the same page
                                // again.
                                loading = false;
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
         * Sends the new title. On success the list is cleared and loadDetails fetches the segment
         * and its first page again, so the adapter receives the renamed model.
         */
        private void processUpdateSegment(String segmentName) {
            EditUserSegmentRequest request = new EditUserSegmentRequest();

            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserSegmentId(segmentId);
            request.setBookId(bookId);
            request.setTitle(segmentName);

            V3GlobalService.getInstance(getContext()).editUserSegment(request, new V3GlobalService.EditUserSegmentListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegmentUpdated() {
                    // The reload runs on the UI thread because resetAdapter touches the list view.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetAdapter();
                                loadDetails();
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentFailed(final APIError error) {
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
         * Removes the segment whose id the adapter reported, then opens NewAnnouncementActivity
         * with no segment id.
         */
        private void processDeleteSegment(int segmentId) {
            RemoveUserSegmentRequest request = new RemoveUserSegmentRequest();

            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserSegmentId(segmentId);
            request.setBookId(bookId);

            V3GlobalService.getInstance(getContext()).removeUserSegment(request, new V3GlobalService.RemoveUserSegmentListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegmentRemoved() {
                    // startActivity needs the fragment to be attached, so the result is ignored
                    // otherwise.
                    if (isAdded()) {
                        Intent intent = NewAnnouncementActivity.makeIntent(getContext());
                        startActivity(intent);
                    }
                }

                @Override
                public void onUserSegmentRemoveFailed(final APIError error) {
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
         * Puts the users already held in front of the incoming page, so the list passed in is
         * changed and becomes the new adapter's list. Example: 50 held plus a page of 50 gives 100
         * users, old ones first, and limit becomes 100.
         */
        private void appendResults(List<UserSemiAnonymousSummaryModel> results) {
            // Combine previous and new results
            List<UserSemiAnonymousSummaryModel> previousResults = adapter.getUserList();

            // Add the previous results to the current results
            results.addAll(0, previousResults);

            initializeAdapter(results);

            limit = adapter.getUserList().size();

            // The recorded scroll position is restored after the new adapter is installed.
            listView.setSelection(firstVisiblePosition);

            loading = false; // we are finished loading
        }

        /**
         * Builds a fresh adapter each time with the current segment model and hasMore, attaches
         * the edit, delete and expand callbacks, and installs the adapter on the list.
         */
        private void initializeAdapter(List<UserSemiAnonymousSummaryModel> results) {
            // load adapter and list
            adapter = new SegmentDetailsListAdapter(getContext(), userSegmentModel, results, hasMore);
            adapter.setListener(new SegmentDetailsListAdapter.SegmentDetailsListener() {
                @Override
                public void onEditSegment(UserSegmentModel model) {
                    // display dialog to edit segment
                    EditSegmentDialogFragment dialogFragment =
                            EditSegmentDialogFragment.newInstance(model.getTitle());
                    // With this target and request code, the dialog's result is delivered to
                    // onActivityResult.
                    dialogFragment.setTargetFragment(SegmentDetailsFragment.this, RC_EDIT_SEGMENT);
                    dialogFragment.show(
                            getFragmentManager(), EditSegmentDialogFragment.DIALOG_TAG);
                }

                @Override
                public void onDeleteSegment(final UserSegmentModel model) {
                    // Deletion runs only after the user confirms. Cancel just dismisses the
                    // dialog.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.segment_details_delete_title)
                            .content(getString(R.string.segment_details_delete_message,
                                    model.getTitle()))
                            .negativeText(android.R.string.cancel)
                            .negativeColor(ContextCompat.getColor(getContext(),
                                    R.color.color_black_alpha_55))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .positiveText(android.R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The id comes from the model the adapter reported, not from
                                    // the segmentId field.
                                    processDeleteSegment(model.getId());
                                }
                            })
                            .show();
                }

                @Override
                public void onGroupClicked(int groupPosition) {
                    // Toggles the clicked group through the list's own expand and collapse calls.
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // only groups of view type 1 get the default click handling
                    SegmentDetailsListAdapter.LineItem item = adapter.getGroup(groupPosition);

                    // Returning true marks the click as handled, so the list does not expand or
                    // collapse that group by itself.
                    return item.viewType != SegmentDetailsListAdapter.VIEW_TYPE_USER;
                }
            });

            listView.setAdapter(adapter);
        }

        /**
         * Empties the held users and installs an empty adapter before a reload. limit returns to
         * the page size so that loadDetails asks for a single page.
         */
        private void resetAdapter() {
            limit = DEFAULT_PAGING_COUNT;

            // clear user list
            adapter.getUserList().clear();
            // The cleared list is handed on, so the new adapter starts empty.
            initializeAdapter(adapter.getUserList());

            // Blocks scroll paging until the reload's first page arrives.
            loading = true;
        }
    }
}
