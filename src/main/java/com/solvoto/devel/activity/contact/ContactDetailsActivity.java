/*
 * Shows one contact's details in a list. The activity hosts a single ContactDetailsFragment built
 * from the bookId and userId intent extras. The fragment fills a RecyclerView either from a stored
 * copy or from a server request. A fresh view logs analytics and requests the details; a recreated
 * view reads the stored copy first and falls back to the request. The detail response and the
 * later field-access response both end in initializeAdapter, which sets the title and installs an
 * adapter whose field-request callback calls updateSharedField.
 */
package com.solvoto.devel.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import com.solvoto.devel.adapter.ContactDetailsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.GetContactDetailsRequest;
import com.solvoto.devel.communication.book.ProfileFieldAccessRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.model.contact.ContactDetailsHashModel;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.user.UserProfileFieldSharedStatusEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

/**
 * ContactDetailsActivity
 * <p>
 * Activity that shows a Contact's details
 */

public class ContactDetailsActivity extends AbstractActivity {

    private static final String LOG_TAG = ContactDetailsActivity.class.getName();

    /**
     * Both extras are read back with a default of 0, so an intent built without them yields book 0
     * and user 0.
     */
    public static Intent makeIntent(Context context, int bookId, int userId) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("userId", userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second one in the
        // container.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int userId = getIntent().getIntExtra("userId", 0);

            Fragment fragment = ContactDetailsFragment.newInstance(bookId, userId);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }


    /**
     * Reads bookId from the intent again instead of sharing the value from onCreate; setColors
     * receives 0 when the extra is absent.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        showBackButton();
        setColors(bookId);
    }

    /**
     * A static nested class with a public no-argument constructor, so Android can recreate it on
     * its own. The pager activity reuses it as a tab.
     */
    public static class ContactDetailsFragment extends AbstractFragment implements AnalyticsTrackerNotifier {

        private int bookId;
        private int userId;

        /**
         * These fields are package-private so the binding class can assign them; they are null
         * between onDestroyView and the next onCreateView.
         */
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        private BookAllModelDataManager dataManager;

        private LinearLayoutManager layoutManager;

        private Unbinder unbinder;

        public ContactDetailsFragment() {

        }

        /**
         * The ids go into the arguments Bundle because it is restored with a recreated fragment;
         * onCreate reads them back.
         */
        public static ContactDetailsFragment newInstance(int bookId, int userId) {
            ContactDetailsFragment fragment = new ContactDetailsFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("userId", userId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // getArguments is filled only when the fragment is built through newInstance or
            // restored from such an instance.
            bookId = getArguments().getInt("bookId");
            userId = getArguments().getInt("userId");

            // Used only by fetchContactFromDB, to read the stored copy of the contact.
            dataManager = new BookAllModelDataManager(getContext());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            // Inflates with attachToRoot false because the fragment manager attaches the returned
            // view to the container itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            setupView();

            // A saved state means a recreation, so stored data is tried first. A fresh view
            // reports analytics init and complete back to back and then always goes to the server.
            if (savedInstanceState != null) {
                fetchContactFromDB();
            } else {
                showView();
                hideView();

                loadContactDetails();
            }

            return view;
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();

            // Runs after super, so the four view fields stay valid until the base class has
            // finished its own teardown.
            unbinder.unbind();
        }

        private void setupView() {
            // Tints the spinner and the list scrollbar with the host activity's book colour. The
            // spinner stays visible and the empty layout hidden until data or an error arrives.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            listView.setScrollBarColor(activity.getBookColor());

            // A vertical linear layout, so the adapter's rows stack top to bottom.
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
        }

        /**
         * Sends the session, book and contact ids. The listener may run off the main thread, so
         * each result is posted with runOnUiThread before any view is touched.
         */
        private void loadContactDetails() {
            progressLayout.setVisibility(View.VISIBLE);
            GetContactDetailsRequest request = new GetContactDetailsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setUserId(userId);

            V3BookService.getInstance(getContext()).getContactDetails(request, new V3BookService.BookContactDetailsListener() {
                @Override
                public void onEndpointDeprecated() {
                    // Hands control to the host's performClientCheck directly, without posting to
                    // the UI thread.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onBookContactDetails(final ContactDetailsModel model) {
                    // getActivity is checked before posting, and isAdded is checked again inside,
                    // because the fragment can detach between the post and the run.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // initializeAdapter hides the spinner itself, so this branch
                                    // does not.
                                    initializeAdapter(model);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBookContactDetailsFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // On failure the spinner is hidden, the list keeps whatever it
                                    // showed before, and the host activity shows the error dialog.
                                    progressLayout.setVisibility(View.GONE);

                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Asks the server for access to one field of the shown contact, on behalf of the current
         * account, with state REQUESTED. The reply carries the whole ContactDetailsModel, so the
         * list is rebuilt from it.
         */
        private void updateSharedField(final int sharedFieldId) {
            progressLayout.setVisibility(View.VISIBLE);

            ProfileFieldAccessRequest request = new ProfileFieldAccessRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            // The viewer is the signed-in account; userId is the contact being viewed.
            request.setViewerUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setUserId(userId);
            request.setBookId(bookId);
            request.setFieldId(sharedFieldId);
            request.setState(UserProfileFieldSharedStatusEnum.REQUESTED.getId());

            V3BookService.getInstance(getContext()).updateFieldAccess(request, new V3BookService.BookContactDetailsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onBookContactDetails(final ContactDetailsModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    initializeAdapter(model);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBookContactDetailsFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });

        }

        /**
         * Falls back to the network when the stored model, its data or its user is null. For
         * example, a stored row with no user leads to loadContactDetails, so initializeAdapter is
         * never given a stored model without a user.
         */
        private void fetchContactFromDB() {
            ContactDetailsHashModel model = dataManager.selectContactDetails(userId, bookId);

            // Short-circuit order matters: each getter is called only after the previous one
            // returned non-null.
            if (model == null || model.getData() == null || model.getData().getUser() == null) {
                loadContactDetails();
            } else {
                initializeAdapter(model.getData());
            }
        }

        /**
         * Expects model.getUser() to be non-null. If either name is empty the title uses the
         * no-name string with the id; for example, first name "Ann", last name "" and id 42 format
         * survey_user_no_name with "42". Otherwise "Ann" and "Lee" give "Ann  Lee", with two
         * spaces.
         */
        private void initializeAdapter(ContactDetailsModel model) {
            progressLayout.setVisibility(View.GONE);

            if (TextUtils.isEmpty(model.getUser().getFirstName()) || TextUtils.isEmpty(model.getUser().getLastName())) {
                getActivity().setTitle(getString(R.string.survey_user_no_name, Integer.toString(model.getUser().getId())));
            } else {
                String firstName = model.getUser().getFirstName();
                String lastName = model.getUser().getLastName();
                getActivity().setTitle(firstName + "  " + lastName);
            }

            // Each call builds a new adapter that replaces the previous one. Its requestField
            // callback goes to updateSharedField, whose reply comes back here, so the cycle is
            // request, reply, new adapter.
            ContactDetailsRecyclerAdapter adapter = new ContactDetailsRecyclerAdapter(getContext(), bookId, model);

            adapter.setListener(new ContactDetailsRecyclerAdapter.RequestFieldListener() {
                @Override
                public void requestField(int requestedFieldId) {
                    updateSharedField(requestedFieldId);
                }
            });

            listView.setAdapter(adapter);
        }

        /**
         * showView and hideView come from AnalyticsTrackerNotifier and report the start and
         * completion of viewing this book and user.
         */
        @Override
        public void showView() {
            KnowledgeApp.getInstance().getAnalyticsTracker().contactViewInit(bookId, userId);
        }

        @Override
        public void hideView() {
            KnowledgeApp.getInstance().getAnalyticsTracker().contactViewComplete(bookId, userId);
        }
    }

}
