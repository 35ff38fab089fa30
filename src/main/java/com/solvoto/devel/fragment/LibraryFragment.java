/*
 * Shows the library shelves for the current site in a list, read from local storage through
 * LightweightShelvesDataManager when the view is built. The filter dialog sends its result back to
 * this fragment. A single shelf replaces the list contents, while no shelf or the all-shelves id
 * reloads every shelf. Purchase-complete and library-organized events on EventBus start a server
 * shelves request, and on success the shelves are reread locally and the adapter is refreshed on
 * the UI thread. Tapping a row records the book as last viewed and opens either the detail pager
 * or a loading screen, depending on whether the full book is stored locally.
 */
package com.solvoto.devel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.adapter.LibraryRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.communication.library.GetLibraryShelvesRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.library.LightweightShelvesDataManager;
import com.solvoto.devel.dialog.FilterBooksDialogFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter calls back into onFilterShelfPressed and onItemPressed through the listener set in
 * setupAdapter.
 */
public class LibraryFragment extends Fragment implements LibraryRecyclerAdapter.FilterShelfListener {
    private final static String LOG_TAG = LibraryFragment.class.getName();

    @BindView(R.id.list)
    CustomScrollBarRecyclerView listView;

    @BindView(R.id.list_empty)
    TextView emptyText;

    private LibraryRecyclerAdapter adapter;

    /**
     * The list handed to the adapter. It can be swapped for a new instance from the data manager,
     * so refreshAdapter always passes the current one.
     */
    private List<LibraryShelfSummaryModel> shelves;

    /**
     * Starts empty and takes the title of a returned shelf. An empty title is treated as "all
     * shelves" in onActivityResult.
     */
    private String selectedShelfTitle = "";

    private Unbinder unbinder;

    /**
     * The id of the most recently pressed book, taken from the adapter.
     */
    private int bookId;

    /**
     * Used both when linking the filter dialog to this fragment and when matching its result in
     * onActivityResult.
     */
    private final int RC_FILTER_BOOKS = 0;

    /**
     * The arguments bundle is empty, so nothing is read from it later.
     */
    public static LibraryFragment newInstance() {
        LibraryFragment f = new LibraryFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here for the life of the fragment. onDestroyView unregisters, so onCreateView
        // registers again when a new view is built for the same instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreateView called");
        View v = inflater.inflate(R.layout.your_library_layout, container, false);
        unbinder = ButterKnife.bind(this, v);
        // EventBus throws if a subscriber registers twice, so registration is skipped when
        // onCreate already did it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Shelves must be loaded before setupAdapter, which picks between the filled list and an
        // empty one based on this value.
        shelves = new LightweightShelvesDataManager(getActivity()).getShelves(KnowledgeApp.getInstance().getSiteId());
        setupAdapter();

        final int color = ColorHelper.getColor(getContext(),
                KnowledgeApp.getInstance().getSiteId(),
                RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();

        listView.setScrollBarColor(color);
        // A zero change duration stops rows from cross-fading when refreshAdapter calls
        // notifyDataSetChanged.
        listView.getItemAnimator().setChangeDuration(0);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        LogUtils.d(LOG_TAG, "in onActivityResult");
        if (requestCode == RC_FILTER_BOOKS) {
            if (responseCode == Activity.RESULT_OK) {
                LogUtils.d(LOG_TAG, "inside RC_FILTER_BOOKS result");
                // The dialog returns the chosen shelf under the "shelf" extra. It can be null when
                // no shelf was picked.
                LibraryShelfSummaryModel shelf = data.getParcelableExtra("shelf");
                if (shelf != null) {
                    selectedShelfTitle = shelf.getTitle();
                }

                // no single shelf chosen: get all shelves again
                if (shelf == null || selectedShelfTitle.isEmpty() || shelf.getId() == FilterBooksDialogFragment.ALL_SHELF_ID) {
                    // Example: a returned shelf with ALL_SHELF_ID, or one with an empty title,
                    // reloads every stored shelf. A shelf with another id and a title leaves a
                    // one-item list.
                    shelves.clear();
                    shelves = new LightweightShelvesDataManager(getActivity()).getShelves(KnowledgeApp.getInstance().getSiteId());
                } else {
                    // The existing list is reused. It is emptied and given only the chosen shelf,
                    // and refreshAdapter then rebuilds the rows from it.
                    shelves.clear();
                    shelves.add(shelf);
                }

                // Relies on the adapter created in setupAdapter during onCreateView.
                refreshAdapter();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(LOG_TAG, "onDestroyView called");
        // Clears the bound views, which is why the event callback below checks getView before
        // touching the list.
        unbinder.unbind();

        // Stops events from arriving while there is no view to update.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Only a completed purchase or a reorganized library triggers a
     * reload, and every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusActionType event) {
        if (EventBusActionType.PURCHASE_COMPLETE == event ||
                EventBusActionType.LIBRARY_ORGANIZED == event) {

            // These changes store the full library only, so the summary the shelves are read
            // from is fetched again first.
            GetLibraryShelvesRequest request = new GetLibraryShelvesRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            // The listener may answer after the fragment has left its activity, so each step
            // checks the activity and view before using them.
            V3LibraryService.getInstance(getContext()).getShelves(request, new V3LibraryService.GetLibraryShelvesListener() {
                @Override
                public void onGetLibraryShelves(SystemMessageModel systemMessageModel) {
                    // With no activity attached, the response is dropped and the shelves are not
                    // reread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view can be destroyed between posting the Runnable and
                                // running it, so this is checked again at run time.
                                if (getView() == null || getActivity() == null) {
                                    return;
                                }
                                shelves = new LightweightShelvesDataManager(getActivity()).getShelves(KnowledgeApp.getInstance().getSiteId());
                                refreshAdapter();
                            }
                        });
                    }
                }

                @Override
                public void onGetLibraryShelvesFailed(APIError error) {
                    // On failure the list keeps whatever it showed before; only a log line is
                    // written.
                    LogUtils.e(LOG_TAG, "Reloading the library has failed");
                }

                @Override
                public void onInvalidSession() {
                }

                @Override
                public void onEndpointDeprecated() {
                }
            });

        }
    }

    @Override
    public void onFilterShelfPressed() {
        LogUtils.d(LOG_TAG, "onFilterShelfPressed called");

        FilterBooksDialogFragment filterBooksDialog = FilterBooksDialogFragment.newInstance();
        // Links the dialog to this fragment under RC_FILTER_BOOKS, the code onActivityResult
        // checks for the chosen shelf.
        filterBooksDialog.setTargetFragment(this, RC_FILTER_BOOKS);
        filterBooksDialog.show(getFragmentManager(), FilterBooksDialogFragment.DIALOG_TAG);
    }

    @Override
    public void onItemPressed(int position) {
        LogUtils.d(LOG_TAG, "onItemPressed called");

        // The adapter maps the row position to a book id, which is kept in the field and passed
        // on.
        bookId = adapter.getBookId(position);
        getBookData(bookId);
    }

    private void getBookData(int bookId) {
        // The book is stored as last viewed before any activity starts, so this happens whichever
        // screen opens.
        KnowledgeApp.getInstance().putLastViewedBookId(bookId);
        launchBookDetailsActivity(bookId);
    }

    private void launchBookDetailsActivity(int bookId) {
        LogUtils.d(LOG_TAG, "launchBookDetailsActivity called");

        BookAllModelDataManager dbBook = new BookAllModelDataManager(getContext());
        // A null result means the full book model is not in local storage.
        BookAllModel model = dbBook.selectBookAll(bookId);

        Intent intent;

        // Example: if book 42 has no stored BookAllModel, BookLoadingActivity opens; otherwise the
        // detail pager opens directly.
        if (model == null) {
            intent = BookLoadingActivity.makeIntent(getActivity(), bookId);
        } else {
            intent = BookDetailPagingActivity.makeIntent(getContext(), bookId);
        }

        startActivity(intent);
        // Applies the right-to-left slide to the activity switch just started.
        getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    private void setupAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(mLayoutManager);
        // Detaches any earlier adapter before the new one is attached below.
        listView.setAdapter(null);

        if (shelves != null && shelves.size() > 0) {
            // With shelves present the adapter wraps that list, and the empty message is hidden.
            adapter = new LibraryRecyclerAdapter(
                    getActivity(),
                    shelves);
            adapter.setListener(this);

            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            // With no shelves the adapter starts on a new empty list, and the listener is still
            // set so later refreshes can fill it and stay clickable.
            adapter = new LibraryRecyclerAdapter(getActivity(), new ArrayList<LibraryShelfSummaryModel>());
            adapter.setListener(this);
        }

        listView.setAdapter(adapter);
    }

    private void refreshAdapter() {
        // Rebuilds the adapter rows from the current shelves list, then redraws every row at once.
        adapter.createLineItems(shelves);
        adapter.notifyDataSetChanged();

        // The empty message follows the list size, for example shown after a reload that returns
        // zero shelves.
        if (shelves.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }
}
