/*
 * Shows the shared status of profile fields between the current account user and one contact in a
 * book, and lets the user change each field's status. The activity passes the book and contact IDs
 * from its intent into one fragment, which binds its views, fires two analytics events, then asks
 * the book service for the field access list. Each reply replaces the list's adapter, and the
 * adapter's share callback sends an update request whose reply rebuilds the adapter again, so a
 * change shows only after the server answers. Service callbacks post their view work to the UI
 * thread and check that the fragment is still attached.
 */
package com.solvoto.devel.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.solvoto.devel.adapter.ContactSharedProfileFieldRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.ProfileFieldAccessRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.user.UserProfileFieldSharedStatusEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

/**
 * Activity for displaying contact details
 */

public class ContactShowSharedDetailsActivity extends AbstractActivity
{
    /**
     * Debug log tag; the nested fragment logs under it too.
     */
    private static String LOG_TAG = ContactShowSharedDetailsActivity.class.getSimpleName();

    /**
     * Creates intent for displaying specific contact's details
     * @param context Context in which this is called
     * @param contactBookId ID of book of contact support by member
     * @param userId ID of user support by member
     * @return Intent
     */
    public static Intent makeIntent(Context context, int contactBookId, int userId)
    {
        Intent intent = new Intent(context, ContactShowSharedDetailsActivity.class);
        // onCreate and setupToolbar read these back under the same keys; a missing extra reads as
        // 0.
        intent.putExtra("bookId", contactBookId);
        intent.putExtra("userId", userId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        // The toolbar is set up before the fragment exists, reading the intent on its own.
        setupToolbar();

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, so adding it again would put a second copy in the container.
        if (savedInstanceState == null)
        {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int userId = getIntent().getIntExtra("userId", 0);
            // The IDs travel as fragment arguments so the fragment can read them again when it is
            // recreated.
            Fragment fragment = ContactShowSharedDetailsFragment.newInstance(bookId, userId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Handles setting up the toolbar
     */
    private void setupToolbar()
    {
        int bookId = getIntent().getIntExtra("bookId", 0);
        showBackButton();
        getToolbar().setTitle(getString(R.string.contacts_details_tab_title));
        // Colors the screen for the same bookId extra the fragment receives.
        setColors(bookId);
    }

    /**
     * Holds the shared-field list; its bound views exist only between ButterKnife.bind in
     * onCreateView and unbind in onDestroyView, which is why the service callbacks test isAdded
     * before touching them.
     */
    public static class ContactShowSharedDetailsFragment extends AbstractFragment implements AnalyticsTrackerNotifier
    {
        /**
         * Returned by bind and released in onDestroyView; unbinding twice throws.
         */
        private Unbinder unbinder;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        private LinearLayoutManager layoutManager;

        /**
         * Copied from the arguments in onCreate; userId is the contact, sent as the viewer user ID
         * in both requests.
         */
        private int bookId;
        private int userId;

        /**
         * Creates a new instance of the fragment used to display all user profile fields are shared
         * @param bookId ID of book support by member
         * @param userId ID of user support by member
         * @return Instance of the fragment
         */
        public static ContactShowSharedDetailsFragment newInstance(int bookId, int userId)
        {
            ContactShowSharedDetailsFragment fragment = new ContactShowSharedDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("userId", userId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // getArguments is null unless the fragment was built through newInstance, and these
            // reads would then throw a NullPointerException.
            bookId = getArguments().getInt("bookId");
            userId = getArguments().getInt("userId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // Inflate the layout for this fragment
            final View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_layout, container, false);
            // Fills the four @BindView fields; every call below needs them set.
            unbinder = ButterKnife.bind(this, view);
            // Order matters: setupView needs the bound views, and loadContactDetails shows the
            // spinner and later sets an adapter on the list prepared here.
            setupView();
            // Start and complete analytics events fire back to back each time the view is created.
            showView();
            hideView();
            loadContactDetails();
            return view;
        }

        @Override
        public void onDestroyView()
        {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // Nulls the bound views; callbacks arriving after this must not use them.
            unbinder.unbind();
        }

        /**
         * Handles setting up the list layout
         */
        private void setupView()
        {
            // SRC_IN keeps the spinner drawable's shape and replaces its color with the book
            // color.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);

            emptyText.setWidgetIds(R.mipmap.account_card_details_256dp, R.string.empty_contact_profile_title, R.string.empty_contacts_no_user_profile);
            // Hidden here; initializeAdapter is the only place that makes it visible.
            emptyText.setVisibility(View.GONE);

            listView.setScrollBarColor(activity.getBookColor());

            // Vertical list with no adapter yet; one is attached once data arrives.
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
        }

        /**
         * Loads the contact's shared profile field access
         */
        private void loadContactDetails()
        {
            // The spinner stays until initializeAdapter or the failure callback hides it.
            progressLayout.setVisibility(View.VISIBLE);

            ProfileFieldAccessRequest request = new ProfileFieldAccessRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setViewerUserId(userId);
            // The current account user goes in as userId, the contact as viewer user ID.
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());

            V3BookService.getInstance(getContext()).getRequestorsFieldAccess(request, new V3BookService.BookContactDetailsListener()
            {
                @Override
                public void onEndpointDeprecated()
                {
                    // Runs on the callback's own thread with no UI-thread post, and only while the
                    // fragment still has an activity.
                    if (getActivity() != null)
                    {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onBookContactDetails(ContactDetailsModel model)
                {
                    if (getActivity() != null)
                    {
                        // The listener may be called off the main thread, so view work is posted
                        // to the UI thread.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The screen may have gone between posting and running.
                                if (!isAdded())
                                {
                                    return;
                                }
                                initializeAdapter(model);
                            }
                        });
                    }
                }

                @Override
                public void onBookContactDetailsFailed(final APIError error)
                {
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The spinner is hidden only while the fragment is attached; the
                                // error dialog is shown through the activity while it is present.
                                if (isAdded())
                                {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                // Read again inside the Runnable, since the activity may have gone
                                // by the time it runs.
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null)
                                {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Updates the shared status of a profile field
         * @param sharedFieldId ID of the user profile field
         * @param status New shared status of this user profile field
         */
        private void updateSharedField(int sharedFieldId, UserProfileFieldSharedStatusEnum status)
        {
            // The list is not changed locally; a field's shown status changes only after the
            // server's reply rebuilds the adapter.
            progressLayout.setVisibility(View.VISIBLE);

            ProfileFieldAccessRequest request = new ProfileFieldAccessRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(bookId);
            request.setViewerUserId(userId);
            // Identifies the single field being changed; the other fields match the load request.
            request.setFieldId(sharedFieldId);
            request.setState(status.getId());

            V3BookService.getInstance(getContext()).updateFieldAccess(request, new V3BookService.BookContactDetailsListener()
            {
                @Override
                public void onEndpointDeprecated()
                {
                    if (getActivity() != null)
                    {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onBookContactDetails(final ContactDetailsModel model)
                {
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The screen may have gone between posting and running.
                                if (!isAdded())
                                {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                // The reply carries the whole field list, which replaces the
                                // adapter rather than patching the changed row.
                                initializeAdapter(model);
                            }
                        });
                    }
                }

                @Override
                public void onBookContactDetailsFailed(final APIError error)
                {
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Same failure handling as the load request: spinner hidden only
                                // when attached, dialog only when an activity exists.
                                if (isAdded())
                                {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null)
                                {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Initiates adapter and displays the result in the UI
         * @param model Contact details
         */
        private void initializeAdapter(ContactDetailsModel model)
        {
            progressLayout.setVisibility(View.GONE);
            // A new adapter is built for each reply, so nothing held by a previous adapter carries
            // over.
            ContactSharedProfileFieldRecyclerAdapter adapter = new ContactSharedProfileFieldRecyclerAdapter(getContext(), model, bookId, userId);
            // Share toggles go back through updateSharedField, closing the loop: toggle, server
            // update, new model, new adapter.
            adapter.setListener(new ContactSharedProfileFieldRecyclerAdapter.ShareListener()
            {
                @Override
                public void shareField(int requestedFieldId, UserProfileFieldSharedStatusEnum share)
                {
                    updateSharedField(requestedFieldId, share);
                }
            });
            // A count of exactly one, not zero, is treated as empty; a model yielding one item
            // shows the empty layout. Nothing here hides it again, so it stays until the view is
            // recreated.
            if (adapter.getItemCount() == 1)
            {
                emptyText.setVisibility(View.VISIBLE);
            }
            listView.setAdapter(adapter);
        }

        /**
         * Reports the start of a contact view for this book and contact; onCreateView calls it
         * each time the view is built.
         */
        @Override
        public void showView()
        {
            // fire analytics event
            KnowledgeApp.getInstance().getAnalyticsTracker().contactViewInit(bookId, userId);
        }

        /**
         * Reports completion with the same IDs; onCreateView calls it right after showView.
         */
        @Override
        public void hideView()
        {
            // fire analytics event
            KnowledgeApp.getInstance().getAnalyticsTracker().contactViewComplete(bookId, userId);
        }
    }
}
