/*
 * Shows one saved user query for the last viewed book and lets the user edit its title, delete it,
 * or create a segment from it. The activity only hosts SegmentQueryDetailsFragment and passes the
 * query id from its intent into the fragment's arguments. The fragment fetches the query through
 * V3GlobalService whenever its view is created, then builds the expandable list from the returned
 * model. Edit, delete and create-segment each send a request carrying the session id, query id and
 * book id. Their result callbacks post view work with runOnUiThread and first check that the
 * activity and the view or fragment still exist.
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.SegmentQueryDetailsListAdapter;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.AddUserSegmentRequest;
import com.solvoto.devel.communication.book.EditUserQueryRequest;
import com.solvoto.devel.communication.book.RemoveUserQueryRequest;
import com.solvoto.devel.communication.book.UserSegmentQueryDetailsRequest;
import com.solvoto.devel.dialog.EditQueryDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.segment.CreateUserSegmentResponse;
import com.solvoto.devel.model.segment.UserQueryModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

/**
 * Hosts the fragment in R.id.container, with the segments title, a back button and book colors in
 * the toolbar.
 */
public class SegmentQueryDetailsActivity extends AbstractActivity {

    /**
     * Fully qualified class name, also used by the fragment's log calls.
     */
    public static final String LOG_TAG = SegmentQueryDetailsActivity.class.getName();

    /**
     * Convenience method to create a new intent to start the activity
     * @param context Calling Activity/Fragment context
     * @param queryId Integer value of user's query ID
     *
     * @return new intent from context
     */
    public static Intent makeIntent(Context context, int queryId) {
        // The "queryId" key must match the one read back in onCreate, where a missing extra falls
        // back to 0.
        Intent intent = new Intent(context, SegmentQueryDetailsActivity.class);
        intent.putExtra("queryId", queryId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing fragment, and a new transaction here would replace it with
        // a fresh one that refetches.
        if (savedInstanceState == null) {
            // Defaults to 0 when the intent lacks the extra, and that 0 is then sent as the query
            // id.
            int queryId = getIntent().getIntExtra("queryId", 0);
            SegmentQueryDetailsFragment fragment = SegmentQueryDetailsFragment.newInstance(queryId);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Do some final setup for tool bar functionality and colors
     */
    private void setupToolbar() {
        setTitle(getString(R.string.segments_title));
        showBackButton();

        // Toolbar colors follow the book last viewed in the app, the same source the fragment uses
        // for the book id in each of its requests.
        int lastViewedBookId = KnowledgeApp.getInstance().getLastViewedBookId();
        setColors(lastViewedBookId);
    }

    /**
     * Fragment that displays the details of the user's query when initialized
     */
    public static class SegmentQueryDetailsFragment extends AbstractFragment {

        /**
         * Filled by the generated binding in onCreateView and nulled by unbind in onDestroyView,
         * so these are null whenever the fragment has no view.
         */
        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.list) ExpandableListView listView;
        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;

        /**
         * Replaced in initializeAdapter once the query loads; the instance built in onCreate holds
         * a null model.
         */
        private SegmentQueryDetailsListAdapter adapter;
        private Unbinder unbinder;
        private int bookId;
        private int queryId;
        /**
         * Set only when the fetch succeeds and read by initializeAdapter; null before that.
         */
        private UserQueryModel userQueryModel;
        /**
         * Request code given to setTargetFragment for the edit dialog and matched in
         * onActivityResult.
         */
        private final int RC_EDIT_QUERY = 1;

        /**
         * Puts the query id in the arguments bundle so it survives fragment recreation; onCreate
         * reads it back through getArguments, so the fragment has to be built here.
         */
        public static SegmentQueryDetailsFragment newInstance(int queryId) {
            SegmentQueryDetailsFragment fragment = new SegmentQueryDetailsFragment();
            Bundle args = new Bundle();
            args.putInt("queryId", queryId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Read once at creation, so every request from this fragment targets the book that was
            // last viewed at that moment.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            queryId = getArguments().getInt("queryId");

            adapter = new SegmentQueryDetailsListAdapter(getContext(), null);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            // Inflated without attaching, because the fragment manager adds the returned view to
            // the container itself.
            View view = getActivity().getLayoutInflater().
                    inflate(R.layout.segment_details_layout, container, false);

            // Binding must come first, since setupView and loadDetails both touch the bound views.
            unbinder = ButterKnife.bind(this, view);

            setupView();
            // Runs each time the view is recreated, so returning to this fragment refetches the
            // query.
            loadDetails();

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful result for RC_EDIT_QUERY reaches processUpdateQuery, with the new
            // title taken from the "queryName" extra; every other result goes to the default
            // handling.
            if (requestCode == RC_EDIT_QUERY && resultCode == Activity.RESULT_OK) {
                String queryName = data.getStringExtra("queryName");
                processUpdateQuery(queryName);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();

            // Unbind nulls the bound views and clears the button listeners; pending success
            // callbacks rely on progressLayout being null to skip their UI updates.
            unbinder.unbind();
        }

        @OnClick(R.id.previous)
        public void previousListener() {
            // Going back just finishes the host activity.
            getActivity().finish();
        }

        @OnClick(R.id.next)
        public void nextListener() {
            // Because of autoDismiss(false), neither button closes the dialog by itself, so each
            // callback dismisses it after starting the request. Skip passes null, and an empty
            // input ends the same way, since processAddSegment drops empty names.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.segment_details_create_from_query)
                    .content(R.string.segment_details_create_from_query_subheader)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                    .autoDismiss(false)
                    .negativeText(R.string.button_skip)
                    .negativeColor(ContextCompat.getColor(getContext(),
                            R.color.color_black_alpha_55))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            processAddSegment(null);
                            dialog.dismiss();
                        }
                    })
                    .input(getString(R.string.segment_details_segment_name), null,
                            new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    processAddSegment(input.toString());
                                    dialog.dismiss();
                                }
                            }).show();
        }

        /**
         * Sets up the view by setting bottom bar and progressBar colors
         * Also enables the progressBar initially
         */
        private void setupView() {
            // The bottom bar and spinner take the host activity's book color; SRC_IN keeps the
            // spinner's shape and alpha while replacing its color.
            bottomBarLayout.setBackgroundColor(activity.getBookColor());

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(),
                    PorterDuff.Mode.SRC_IN);
            // The spinner starts visible so the screen shows loading until loadDetails gets an
            // answer.
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Loads details of the query placed in the request
         * If the call is successful, it inflates the details of the query in the adapter
         */
        private void loadDetails() {
            // Shown again here because this method also runs after a successful edit, right after
            // the spinner was hidden.
            progressLayout.setVisibility(View.VISIBLE);

            UserSegmentQueryDetailsRequest request = new UserSegmentQueryDetailsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserQueryId(queryId);
            request.setBookId(bookId);

            // View work in these callbacks is posted with runOnUiThread, so it runs on the main
            // thread whichever thread delivers the result.
            V3GlobalService.getInstance(getContext()).getUserQuery(request, new
                    V3GlobalService.UserSegmentQueryDetailsListener() {

                        @Override
                        public void onEndpointDeprecated() {
                            // A deprecated endpoint is handed to the host activity's
                            // performClientCheck, but only while the fragment still has an
                            // activity.
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onUserSegmentQuery(final UserQueryModel model) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // progressLayout is null after onDestroyView has unbound
                                        // the views, so a response that arrives once the view is
                                        // gone is dropped.
                                        if (progressLayout == null) {
                                            return;
                                        }
                                        progressLayout.setVisibility(View.GONE);
                                        // The model is stored before the adapter is built because
                                        // initializeAdapter reads it from this field.
                                        userQueryModel = model;
                                        initializeAdapter();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUserSegmentQueryFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The spinner is hidden only while the fragment is still
                                        // added; the error dialog goes through whichever activity
                                        // is still attached.
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }

                                        AbstractActivity activity =
                                                (AbstractActivity) getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }

        /**
         * Processes the update of user's query and calls edit user query call
         * If the call is successful, it automatically refreshes the details of the user's query
         * displayed in the adapter
         *
         * @param queryTitle Title of the query that can be empty or manually inputted by user
         */
        private void processUpdateQuery(String queryTitle) {
            progressLayout.setVisibility(View.VISIBLE);

            EditUserQueryRequest request = new EditUserQueryRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserQueryId(queryId);
            request.setBookId(bookId);
            // The title is sent as given, even when empty, unlike processAddSegment, which leaves
            // out empty names.
            request.setTitle(queryTitle);

            V3GlobalService.getInstance(getContext()).editUserQuery(request, new
                    V3GlobalService.EditUserQueryListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onUserQueryUpdated() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressLayout == null) {
                                            return;
                                        }
                                        progressLayout.setVisibility(View.GONE);
                                        // Hides the spinner and then reloads; loadDetails shows it
                                        // again and rebuilds the list from the server's updated
                                        // query.
                                        loadDetails();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUserQueryFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }

                                        AbstractActivity activity =
                                                (AbstractActivity) getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }

        /**
         * Processes deleting of the user's query by calling remove user query call
         * If the call is successful, it forwards the user to the New Announcement Page
         *
         * @param queryId integer value identifier of the user's query to be deleted
         */
        private void processDeleteQuery(int queryId) {
            progressLayout.setVisibility(View.VISIBLE);

            RemoveUserQueryRequest request = new RemoveUserQueryRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            // The queryId parameter shadows the field; the delete confirmation passes the model's
            // own id.
            request.setUserQueryId(queryId);
            request.setBookId(bookId);

            V3GlobalService.getInstance(getContext()).removeUserQuery(request, new
                    V3GlobalService.RemoveUserQueryListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onUserQueryRemoved() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressLayout == null) {
                                            return;
                                        }
                                        progressLayout.setVisibility(View.GONE);
                                        // After the removal succeeds, the user moves on to
                                        // NewAnnouncementActivity.
                                        Intent intent = NewAnnouncementActivity.makeIntent(getContext());

                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUserQueryRemoveFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }

                                        AbstractActivity activity =
                                                (AbstractActivity) getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }

        /**
         * Processes adding segment based on the query from user's query call
         * If the call is successful, it forwards the user to the Details of the new user's
         * segment object
         * @param segmentName name identifier of the user's segment. Can be empty or manually
         *                    inputted by user
         */
        private void processAddSegment(String segmentName) {
            // Unlike the other requests, this one does not show the spinner before it is sent.
            AddUserSegmentRequest request = new AddUserSegmentRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserQueryId(queryId);
            request.setBookId(bookId);

            // Null or empty names leave the title unset. For example, Skip (null) and an empty
            // input ("") both send no title, while "Spring" is sent as the title.
            if (!TextUtils.isEmpty(segmentName)) {
                request.setTitle(segmentName);
            }

            V3GlobalService.getInstance(getContext()).addUserSegment(request, new
                    V3GlobalService.AddUserSegmentListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onUserSegmentAdded(final CreateUserSegmentResponse response) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressLayout == null) {
                                            return;
                                        }
                                        progressLayout.setVisibility(View.GONE);
                                        // Opens the new segment's details, using the id from the
                                        // create response.
                                        Intent intent = SegmentDetailsActivity
                                                .makeIntent(getContext(),
                                                        response.getUserSegmentId());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUserSegmentAddedFailed(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }

                                        AbstractActivity activity =
                                                (AbstractActivity) getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }

        /**
         * Initializes adapter by listening and observing to the click of options inside of the
         * adapter
         */
        private void initializeAdapter() {
            //Create and assign adapter to listView
            adapter = new SegmentQueryDetailsListAdapter(getContext(), userQueryModel);
            // Adapter events come back here: edit opens the title dialog, delete asks for
            // confirmation, and group taps toggle expansion.
            adapter.setListener(new SegmentQueryDetailsListAdapter.SegmentDetailsListener() {
                @Override
                public void onEditQuery(UserQueryModel model) {
                    // The dialog is prefilled with the current title and targets this fragment
                    // with RC_EDIT_QUERY, which onActivityResult checks before updating.
                    EditQueryDialogFragment dialogFragment =
                            EditQueryDialogFragment.newInstance(model.getTitle());
                    dialogFragment.setTargetFragment(SegmentQueryDetailsFragment.this,
                            RC_EDIT_QUERY);
                    dialogFragment.show(getFragmentManager(), EditQueryDialogFragment.DIALOG_TAG);
                }

                @Override
                public void onDeleteQuery(final UserQueryModel model) {
                    // Cancel only dismisses the dialog; OK starts the delete with the model's id.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.segment_details_query_delete_title)
                            .content(getString(R.string.segment_details_delete_message,
                                    model.getTitle()))
                            .negativeText(android.R.string.cancel)
                            .negativeColor(ContextCompat.getColor(getContext(),
                                    R.color.color_black_alpha_55))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })

                            .positiveText(android.R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    processDeleteQuery(model.getId());
                                }
                            })
                            .show();
                }

                @Override
                public void onGroupClicked(int listPosition) {
                    // Toggles the group. For example, an expanded group at position 2 collapses,
                    // and a collapsed one expands.
                    if (listView.isGroupExpanded(listPosition)) {
                        listView.collapseGroup(listPosition);
                    } else {
                        listView.expandGroup(listPosition);
                    }
                }
            });

            // Returning true consumes the click so the list does not expand or collapse the group
            // itself. That happens for each group whose view type is not VIEW_TYPE_CRITERION,
            // while criterion groups fall through to the list's default handling.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View
                        view, int groupPosition, long id) {
                    SegmentQueryDetailsListAdapter.LineItem lineItem = adapter.getGroup(groupPosition);
                    // Groups of view type 1 are handled by the list itself; others consume the click
                    return lineItem.viewType != SegmentQueryDetailsListAdapter.VIEW_TYPE_CRITERION;
                }
            });

            // Each call attaches a freshly built adapter, so every reload, such as after an edit,
            // rebuilds the whole list from the new model.
            listView.setAdapter(adapter);
        }
    }
}
