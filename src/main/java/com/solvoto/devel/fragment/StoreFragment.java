/*
 * Shows the site's books for sale in a recycler list grouped by category. Loading is deferred: the
 * request starts when the page first becomes visible, again when a recreated view finds an earlier
 * load completed, and again on each purchase-complete event. All three paths meet in
 * getBooksForSale, which shares the requestComplete flag with the visibility and restore logic. On
 * a successful response, setupAdapter rebuilds the groups and the adapter on the UI thread. A tap
 * on a row either fetches the full book and opens its detail screen, or opens the store details
 * screen.
 */
package com.solvoto.devel.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.store.StoreDetailsActivity;
import com.solvoto.devel.adapter.StoreRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.book.GetBookServicesAndContentRequest;
import com.solvoto.devel.communication.site.GetBooksForSaleRequest;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.dialog.SystemMessageDialogFragment;
import com.solvoto.devel.helper.BookHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookContentSummaryListModel;
import com.solvoto.devel.model.book.BookContentSummaryModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the adapter's listener in setupAdapter, so row taps arrive in onItemPressed.
 */
public class StoreFragment  extends Fragment implements StoreRecyclerAdapter.StoreListener {

    private final static String LOG_TAG = StoreFragment.class.getName();

    private StoreRecyclerAdapter adapter;
    private Unbinder unbinder;
    /**
     * Set to false at the start of each request and to true only in the success callback. It is
     * saved in onSaveInstanceState and restored in onCreateView.
     */
    private boolean requestComplete;

    @BindView(R.id.progress_bar_layout)
    RelativeLayout progressBarLayout;

    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;

    @BindView(R.id.list)
    CustomScrollBarRecyclerView listView;

    @BindView(R.id.list_empty)
    EmptyDataLayout emptyText;

    /**
     * Replaced with a new list on every successful response in setupAdapter.
     */
    protected ArrayList<BookContentSummaryModel> booksForSale;

    /**
     * Takes no arguments; the site and account come from the KnowledgeApp singleton at request
     * time.
     */
    public static StoreFragment newInstance() {

        StoreFragment f = new StoreFragment();

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration starts here, but onDestroyView unregisters, so onCreateView registers again
        // for every recreated view.
        super.onCreate(savedInstanceState);

        // register for EventBus events
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        LogUtils.d(LOG_TAG, "onCreateView called");

        if (savedInstanceState != null) {
            // Restoring the flag tells whether a list was already loaded, in which case the
            // recreated view fetches it again below.
            this.requestComplete = savedInstanceState.getBoolean("requestComplete");
        }

        // register for EventBus events if the view was destroyed and recreated
        if(!EventBus.getDefault().isRegistered(this)){
            // The isRegistered check avoids a second registration on the first pass, when onCreate
            // has already registered.
            EventBus.getDefault().register(this);
        }

        // inflate the recycler view layout
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);

        //set the ButterKnife view injector
        unbinder = ButterKnife.bind(this, view);

        // setup the contents of this tab fragment
        setupView();

        // When the earlier request had not completed, nothing is fetched here. setupView has just
        // shown the progress bar, which stays until a later fetch succeeds.
        if (requestComplete) {
            getBooksForSale();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so a recreated fragment knows a list had loaded and can reload it for the new
        // view.
        outState.putBoolean("requestComplete", requestComplete);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fetch starts each time the page becomes visible while no success has been recorded.
        // Because the flag is reset when a request starts, showing the page again while a request
        // is in flight starts another request.
        if (isVisibleToUser && !requestComplete) {
            getBooksForSale();
        }
    }

    @Override
    public void onItemPressed(int position, boolean isAuthed, BookContentSummaryModel book) {
        LogUtils.d(LOG_TAG, "onItemPressed called");

        // The nested config is read only when isAuthed is true, because the && short-circuits. An
        // authed book with a positive config id loads its full data; every other case opens store
        // details by the summary's own id.
        if(isAuthed && book.getBookConfig().getData().getId() > 0){
            getBookData(book.getBookConfig().getData().getId());
        }
        else {
            Intent intent = StoreDetailsActivity.makeIntent(getActivity(), book.getId());
            startActivity(intent);
        }
    }

    /**
     * Delivered on the main thread, so getBooksForSale starts from the UI thread just as the
     * lifecycle paths do.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventBusActionType message) {
        if(EventBusActionType.PURCHASE_COMPLETE == message){
            getBooksForSale();
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        LogUtils.d(LOG_TAG, "onDestroyView called");
        // Clears the bound view fields; the success callback checks getView() before it touches
        // them.
        unbinder.unbind();

        // unregister event bus if registered
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void setupView() {

        // get the app's site color light
        int SiteColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        // The color is looked up with the site id in place of a book id, so every store list uses
        // the same site color.
        listView.setScrollBarColor(SiteColor);

        // show the progress bar
        progressBarLayout.setVisibility(View.VISIBLE);

        // tint the indeterminate progress bar with the site color
        progress_bar.getIndeterminateDrawable().setColorFilter(SiteColor, PorterDuff.Mode.SRC_IN);

        // Hidden until setupAdapter decides from the response whether anything is shown.
        emptyText.setVisibility(View.GONE);
    }

    private void getBooksForSale() {
        // Cleared first so that, until this request succeeds, becoming visible again starts a new
        // fetch.
        requestComplete = false;

        GetBooksForSaleRequest booksForSaleRequest = new GetBooksForSaleRequest();
        booksForSaleRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());

        LoginSessionDataManager loginSessionDataManager = new LoginSessionDataManager(getActivity());
        UserSessionLoginResponseModel  userSessionLoginResponseModel = loginSessionDataManager.selectById(KnowledgeApp.getInstance().getCurrentAccountUserId());

        // Falls back to an empty session id when the current account user has no stored login.
        String sessionId ="";
        if(userSessionLoginResponseModel != null) sessionId = userSessionLoginResponseModel.getSessionId();
        booksForSaleRequest.setSessionId(sessionId);

        V3SiteService v3SiteService = V3SiteService.getInstance(getActivity());
        // Only deprecation and success are handled here. Until a success arrives, requestComplete
        // stays false and the progress bar remains visible.
        v3SiteService.getBooksForSale(booksForSaleRequest, new V3SiteService.BooksForSaleListener() {
            @Override
            public void onEndpointDeprecated() {
                if(getActivity() != null) {
                    AbstractActivity abstractActivity = (AbstractActivity)getActivity();
                    // The cast requires the hosting activity to extend AbstractActivity.
                    abstractActivity.performClientCheck();
                }
            }

            @Override
            public void onBooksForSaleSuccess(final BookContentSummaryListModel booksForSale) {
                // Set before the UI post, so the load counts as done even if the view is gone by
                // the time the post runs.
                requestComplete = true;
                if(getActivity() != null) {
                    // The UI work is posted to the main thread through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been destroyed between the response and this post;
                            // without it the bound fields are null.
                            if(getView() != null) {
                                setupAdapter(booksForSale);
                            }
                        }
                    });
                }
            }

        });
    }

    private void getBookData(final int bookId)
    {
        // Shown before the online check. The offline, error and success paths each dismiss it.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.progress_dialog_loading_message));
        progress.show();

        // The cast requires the hosting activity to be HomePagingActivity, because the offline
        // check and snackbar come from it.
        HomePagingActivity homeActivity = (HomePagingActivity)getActivity();
        final GetBookServicesAndContentRequest getBookAllRequest = BookHelper.buildRequest(getActivity(), bookId);

        // When offline, no request is sent and only the snackbar is shown.
        if(!homeActivity.isOnline())
        {
            progress.dismiss();
            homeActivity.showOfflineSnackbar();
        } else {
            V3BookService v3BookService = V3BookService.getInstance(homeActivity);
            v3BookService.getBookServicesAndContent(getBookAllRequest, new V3BookService.BookServicesAndContentListener() {
                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity abstractActivity = (AbstractActivity)getActivity();
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onBookServicesAndContentError(final APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The dialog is dismissed only while the fragment is still
                                // attached. The error dialog is shown through the activity
                                // whenever one exists.
                                if(isAdded()) {
                                    progress.dismiss();
                                }
                                AbstractActivity abstractActivity = (AbstractActivity)getActivity();
                                if(abstractActivity != null) {
                                    abstractActivity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBookServicesAndContent(final BookAllModel bookAllModel) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();

                                // A system message is shown first, and the book opens only after
                                // the user continues from it. Without a message, the book opens at
                                // once.
                                if(bookAllModel.getSystemMessage() != null) {
                                    SystemMessageDialogFragment dialogFragment = SystemMessageDialogFragment.newInstance(bookAllModel.getSystemMessage());
                                    dialogFragment.setListener(new SystemMessageDialogFragment.SystemMessageListener() {
                                        @Override
                                        public void onSystemMessageContinue() {
                                            processBook(bookId);
                                        }
                                    });
                                    dialogFragment.show(getFragmentManager(), SystemMessageDialogFragment.DIALOG_TAG);
                                } else {
                                    processBook(bookId);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onInvalidSession() {
                }
            });
        }
    }

    /**
     * Records the book as last viewed before opening its detail screen.
     */
    private void processBook(int bookId)
    {
        // store the most recently viewed bookId in the KnowledgeApp instance
        KnowledgeApp.getInstance().putLastViewedBookId(bookId);
        System.out.println("IAP: Calling BookDetailPagingActivity with BookId: " + Integer.toString(bookId));
        Intent intent = BookDetailPagingActivity.makeIntent(getActivity(), bookId);
        startActivity(intent);
    }

    private void setupAdapter(final BookContentSummaryListModel responseModel){
        this.booksForSale = new ArrayList<BookContentSummaryModel>(responseModel.getBooks());
         // create new layout manager for the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A fresh layout manager is set on every rebuild, including the reloads after a purchase.
        listView.setLayoutManager(layoutManager);

        // detach the old adapter
        listView.setAdapter(null);

        // group the books by category; categories are prefixed with a space
        TreeMap<String, ArrayList<BookContentSummaryModel>> booksCategoryHash = new TreeMap<String, ArrayList<BookContentSummaryModel>>();
        // Books are grouped in a TreeMap, so groups come out in String order. Named categories get
        // a leading space, which sorts before letters. For example, categories "Math", "Art" and
        // an empty one give the keys " Art", " Math" and "Others" in that order, so "Others"
        // follows the named groups.
        if(booksForSale != null && booksForSale.size() > 0){
            for(BookContentSummaryModel book : booksForSale)
            {
                BookConfigHashModel bookConfig = book.getBookConfig();
                if(bookConfig != null && bookConfig.getData() != null)
                {
                    String category = bookConfig.getData().getSiteConfig().getCategory();
                    // A book with a null or empty category goes into the "Others" group.
                    if(category != null && !category.equals(""))
                    {
                        if(booksCategoryHash.containsKey(" "+category))
                        {
                            booksCategoryHash.get(" "+category).add(book);
                        }
                        else
                        {
                            ArrayList<BookContentSummaryModel> tempArray = new ArrayList<BookContentSummaryModel>();
                            tempArray.add(book);
                            booksCategoryHash.put(" "+category, tempArray);
                        }
                    }
                    else
                    {
                        if(booksCategoryHash.containsKey("Others"))
                        {
                            booksCategoryHash.get("Others").add(book);
                        }
                        else
                        {
                            ArrayList<BookContentSummaryModel> tempArray = new ArrayList<BookContentSummaryModel>();
                            tempArray.add(book);
                            booksCategoryHash.put("Others", tempArray);
                        }
                    }
                    // Any book with config data makes the list non-empty, so the empty layout is
                    // hidden.
                    emptyText.setVisibility(View.GONE);
                }
                else
                {
                    // Books without config data are left out of every group. Here the empty layout
                    // shows only while no group exists yet. The last book processed decides the
                    // final state: [configured, unconfigured] leaves it hidden, while
                    // [unconfigured] alone shows it.
                    emptyText.setVisibility(booksCategoryHash.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }
        else{
            // display emptyText
            emptyText.setVisibility(View.VISIBLE);
        }

        // The adapter is built even when the map is empty; in that case the empty layout set above
        // is what the user sees.
        this.adapter = new StoreRecyclerAdapter(getActivity(), booksCategoryHash);
        adapter.setListener(this);
        // This is the only place the progress bar is hidden, so it stays visible until a response
        // has been laid out.
        progressBarLayout.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());

    }
}
