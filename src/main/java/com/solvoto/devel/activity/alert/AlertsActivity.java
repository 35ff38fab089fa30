/*
 * Shows the signed-in user's alerts of one category, loaded from the site alerts endpoint in
 * growing pages and, for the site-wide list, shown first from a stored copy. The activity reads
 * the extras written by makeIntent, sets colours and title, and adds one AlertsFragment; its menu
 * item reaches that fragment and calls markAllRead. The fragment owns the shared state: the alerts
 * list, the server timestamp, and the hasMore, loading and limit values. onCreateView seeds the
 * list from storage and starts loadAlerts, each answer replaces the whole list, and scrolling near
 * the end raises limit and loads again. A tapped row goes through openAlert, which marks it read
 * locally before posting to the server.
 */
package com.solvoto.devel.activity.alert;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.site.GetSiteUserAlertsRequest;
import com.solvoto.devel.communication.site.PostSiteUserAlertsMarkAllReadRequest;
import com.solvoto.devel.communication.site.PostSiteUserAlertsMarkAsReadRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.alert.AlertCategoryEnum;
import com.solvoto.devel.model.alert.AlertListModel;
import com.solvoto.devel.model.alert.AlertModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.preferences.RetrievePreferences;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;

/**
 * Lists the signed-in user's alerts of one category (messages or events), for one book or, with
 * bookId 0, for the whole site. Opening an alert marks it read and goes to the screen it points
 * to; the menu marks them all read.
 */
public class AlertsActivity extends AbstractActivity {

    private static final String LOG_TAG = AlertsActivity.class.getName();

    /**
     * @param bookId     the book whose alerts are listed, 0 for all of them
     * @param categoryId an AlertCategoryEnum id
     */
    public static Intent makeIntent(Context context, int bookId, int categoryId) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, AlertsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("categoryId", categoryId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // A missing bookId falls back to 0, the site-wide list, and a missing categoryId falls
        // back to MESSAGE.
        int bookId = getIntent().getIntExtra("bookId", 0);
        int categoryId = getIntent().getIntExtra("categoryId", AlertCategoryEnum.MESSAGE.getId());

        setColors(bookId);
        // Any category id other than EVENT gets the messages title, including ids the enum may not
        // define.
        setTitle(getString(AlertCategoryEnum.EVENT.getId() == categoryId ?
                R.string.alerts_events_title : R.string.alerts_messages_title));
        showBackButton();

        // On recreation the fragment manager restores the AlertsFragment already in the container,
        // so a new one is added only on first creation; without this check a second fragment would
        // stack on the restored one.
        if (savedInstanceState == null) {
            Fragment fragment = AlertsFragment.newInstance(bookId, categoryId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_alerts, menu);
        // The fragment is looked up when the item is clicked rather than kept in a field, so the
        // click reaches the instance restored after recreation; returning true consumes the click.
        menu.findItem(R.id.mark_all_read).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof AlertsFragment) {
                    ((AlertsFragment) fragment).markAllRead();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public static class AlertsFragment extends AbstractFragment {

        /**
         * Page size: the first request asks for 50 alerts and each further page adds 50 to the
         * limit.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        private CustomScrollBarRecyclerView listView;
        private RelativeLayout progressLayout;
        private EmptyDataLayout emptyText;

        private int bookId;
        private int categoryId;
        /**
         * Rows the adapter shows; each server answer clears and refills it, and openAlert and
         * markAllRead change the read flag of its items in place.
         */
        private ArrayList<AlertModel> alerts = new ArrayList<>();
        /**
         * The list's server time, sent back when alerts are marked read.
         */
        private long timestamp;
        /**
         * Taken from each answer; the scroll listener asks for more only while this is true.
         */
        private boolean hasMore;
        /**
         * Set when a request starts and cleared in its success or error callback, so the scroll
         * listener cannot start a second request while one is pending.
         */
        private boolean loading;
        /**
         * The endpoint pages by limit alone: each further page asks again for 50 more from the top.
         */
        private int limit = DEFAULT_PAGING_COUNT;
        private AlertsAdapter adapter;

        public static AlertsFragment newInstance(int bookId, int categoryId) {
            AlertsFragment fragment = new AlertsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("categoryId", categoryId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are restored with the fragment, so these ids survive recreation.
            bookId = getArguments().getInt("bookId");
            categoryId = getArguments().getInt("categoryId");
            // The adapter is made here, not in onCreateView, so a rebuilt view reuses it together
            // with the alerts list it reads.
            adapter = new AlertsAdapter();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            listView = (CustomScrollBarRecyclerView) view.findViewById(R.id.list);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            emptyText = (EmptyDataLayout) view.findViewById(R.id.list_empty);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            // The spinner and scroll bar take the colour the activity set for the book.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            emptyText.setWidgetIds(R.mipmap.message_text_outline_256dp, R.string.alerts_empty_title, R.string.alerts_empty_text);
            emptyText.setVisibility(View.GONE);
            listView.setScrollBarColor(activity.getBookColor());

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // With 50 alerts listed and the last visible position at 45 (45 >= 50 - 5),
                    // limit becomes 100 and loadAlerts asks for the first 100, which then replace
                    // the 50.
                    if (!loading && hasMore
                            && layoutManager.findLastVisibleItemPosition() >= alerts.size() - 5) {
                        limit = alerts.size() + DEFAULT_PAGING_COUNT;
                        loadAlerts();
                    }
                }
            });

            // The site-wide lists are kept locally and shown until the server answers.
            if (bookId == 0 && alerts.isEmpty()) {
                // The stored list is read only while nothing is listed, so a rebuilt view keeps
                // alerts already loaded; its timestamp is taken too, so a mark-read sent before
                // the server answers carries a value.
                AlertListModel stored = RetrievePreferences.retrieveAlerts(getContext(), categoryId);
                if (stored != null && stored.getAlerts() != null) {
                    alerts.addAll(stored.getAlerts());
                    timestamp = stored.getTimestamp();
                }
            }
            // The spinner shows only when neither stored nor earlier loaded alerts are on screen.
            progressLayout.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
            // A request is sent on every view creation, whether or not stored alerts were shown.
            loadAlerts();
            return view;
        }

        /**
         * Asks for the first `limit` alerts of the category and book; the answer becomes the whole
         * list, not a page added to it.
         */
        private void loadAlerts() {
            loading = true;

            GetSiteUserAlertsRequest request = new GetSiteUserAlertsRequest();
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCategoryId(categoryId);
            request.setBookId(bookId);
            request.setLimit(limit);

            V3SiteService.getInstance(getContext()).getSiteUserAlerts(request, new V3SiteService.SiteUserAlertsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onSiteUserAlerts(final AlertListModel alertList) {
                    // The answer is moved onto the UI thread before touching views or the list; if
                    // the fragment no longer has an activity it is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // loading is cleared before the isAdded check, so a later scroll
                                // can request again even if this answer is discarded.
                                loading = false;
                                if (!isAdded()) {
                                    return;
                                }
                                // Only site-wide lists are stored, matching the read in
                                // onCreateView; lists for one book are never cached.
                                if (bookId == 0) {
                                    RetrievePreferences.saveAlertList(getContext(), alertList, categoryId);
                                }
                                progressLayout.setVisibility(View.GONE);
                                // Clearing first matters because each request starts from the top:
                                // appending would list the first alerts twice.
                                alerts.clear();
                                if (alertList.getAlerts() != null) {
                                    alerts.addAll(alertList.getAlerts());
                                }
                                // The new timestamp is the one later mark-read requests send.
                                timestamp = alertList.getTimestamp();
                                hasMore = alertList.isHasMore();
                                adapter.notifyDataSetChanged();
                                // The empty view follows the server answer, so an empty reply
                                // hides a stored list and shows the empty message.
                                emptyText.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onSiteUserAlertsError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On error the list is left as it was; the spinner is hidden only
                                // while the fragment is attached, and the dialog needs the
                                // activity.
                                loading = false;
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                if (getActivity() != null) {
                                    ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Marks the alert read (on the server and in the list) and opens what it points to.
         */
        private void openAlert(AlertModel alert) {
            // Only an unread alert is updated and posted; opening one already read just navigates.
            if (!alert.isRead()) {
                // The row turns normal at once; if the post later fails the alert stays shown as
                // read and the failure is only logged.
                alert.setRead(true);
                adapter.notifyDataSetChanged();

                PostSiteUserAlertsMarkAsReadRequest request = new PostSiteUserAlertsMarkAsReadRequest();
                request.setSiteId(KnowledgeApp.getInstance().getSiteId());
                request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setAlertId(alert.getId());
                request.setCategoryId(categoryId);
                // The timestamp of the last loaded list is sent with the alert id.
                request.setTimestamp(timestamp);
                V3SiteService.getInstance(getContext()).postSiteUserAlertsMarkAsRead(request,
                        new V3SiteService.SiteUserAlertsMarkAsReadListener() {
                            @Override
                            public void onEndpointDeprecated() {
                                if (getActivity() != null) {
                                    ((AbstractActivity) getActivity()).performClientCheck();
                                }
                            }

                            @Override
                            public void onSiteUserAlertsMarkAsRead() {
                                LogUtils.d(LOG_TAG, "alert marked as read");
                            }

                            @Override
                            public void onSiteUserAlertsMarkAsReadError(APIError error) {
                                LogUtils.e(LOG_TAG, "Marking the alert as read has failed");
                            }
                        });
            }

            // Navigation does not wait for the mark-read post, and happens only when the alert has
            // entity references and the helper returns an intent for them.
            if (alert.getEntityReferences() != null) {
                Intent intent = AppHelper.getIntentForAlertResult(getContext(), alert);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }

        /**
         * Asks the server to mark every alert of this category and book read, sending the last
         * list timestamp; the rows change only after the server confirms, unlike openAlert.
         */
        public void markAllRead() {
            PostSiteUserAlertsMarkAllReadRequest request = new PostSiteUserAlertsMarkAllReadRequest();
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCategoryId(categoryId);
            request.setTimestamp(timestamp);
            request.setBookId(bookId);

            V3SiteService.getInstance(getContext()).postSiteUserAlertsMarkAllRead(request,
                    new V3SiteService.SiteUserAlertsMarkAsReadListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                ((AbstractActivity) getActivity()).performClientCheck();
                            }
                        }

                        @Override
                        public void onSiteUserAlertsMarkAsRead() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every alert in the current list is flagged read,
                                        // including any stored alerts not yet replaced by a server
                                        // answer.
                                        for (AlertModel alert : alerts) {
                                            alert.setRead(true);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSiteUserAlertsMarkAsReadError(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity is checked again inside the runnable
                                        // because it can go away between posting and running.
                                        if (getActivity() != null) {
                                            ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        /**
         * Two lines per alert: its message (bold while unread) and its date.
         */
        private class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {

            @Override
            public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The platform two-line item supplies text1 for the message and text2 for the
                // date.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                return new AlertViewHolder(view);
            }

            @Override
            public void onBindViewHolder(AlertViewHolder holder, int position) {
                final AlertModel alert = alerts.get(position);
                holder.messageText.setText(alert.getMessage());
                // The typeface is set on every bind because recycled rows keep the style of the
                // alert they showed before.
                holder.messageText.setTypeface(null, alert.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                // A date of 0 or less shows as an empty string, which also clears text left over
                // from a recycled row.
                holder.dateText.setText(alert.getDateCreated() > 0 ?
                        DateUtils.getDate(alert.getDateCreated(), DateUtils.DATE_FORMAT_1) : "");
                // The listener captures this row's alert; notifyDataSetChanged rebinds the rows,
                // so listeners follow a replaced list.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAlert(alert);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return alerts.size();
            }

            /**
             * Holds the two text views so binding does not search the row each time.
             */
            class AlertViewHolder extends RecyclerView.ViewHolder {
                TextView messageText;
                TextView dateText;

                AlertViewHolder(View view) {
                    super(view);
                    messageText = (TextView) view.findViewById(android.R.id.text1);
                    dateText = (TextView) view.findViewById(android.R.id.text2);
                }
            }
        }
    }
}
