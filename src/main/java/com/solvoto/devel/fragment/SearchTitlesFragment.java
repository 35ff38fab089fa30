package com.solvoto.devel.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.adapter.SearchFilterTitlesRecyclerAdapter;
import com.solvoto.devel.contract.SearchFilterFragmentListener;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.ui.SearchFilterItem;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Search tab for picking titles to restrict a search to, plus library and store check boxes. The
 * choice is read back through getSelectedSearchFilters.
 */
public class SearchTitlesFragment extends Fragment implements SearchFilterFragmentListener {

    private static final String LOG_TAG = SearchTitlesFragment.class.getName();

    private Unbinder unbinder;
    private int bookId;
    private ArrayList<SearchFilterModel> searchFilters;
    private int lightColor, darkColor;
    private SearchFilterTitlesRecyclerAdapter adapter;

    @BindView(R.id.progress_bar_layout)
    RelativeLayout progressLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.search_library)
    AppCompatCheckBox searchLibraryCheckBox;
    @BindView(R.id.include_store)
    AppCompatCheckBox includeStoreCheckBox;
    @BindView(R.id.list)
    CustomScrollBarRecyclerView listView;
    @BindView(R.id.list_empty)
    EmptyDataLayout emptyText;

    /**
     * Filters go into the arguments as Serializable so they survive fragment recreation. onCreate
     * reads them back under the same keys.
     */
    public static SearchTitlesFragment newInstance(int bookId, ArrayList<SearchFilterModel> searchFilters) {
        SearchTitlesFragment f = new SearchTitlesFragment();

        Bundle args = new Bundle();
        args.putInt("bookId", bookId);
        args.putSerializable("searchFilters", searchFilters);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the bookId
        this.bookId = getArguments().getInt("bookId");

        // get search filters
        this.searchFilters = (ArrayList<SearchFilterModel>) getArguments().getSerializable("searchFilters");

        // set up the look and feel
        this.lightColor = ColorHelper.getColor(getContext(), this.bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        // Both colors must be set before setupView, which tints the progress bar, scroll bar and
        // check boxes with them.
        this.darkColor  = ColorHelper.applyDarkTint(getContext(), this.bookId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        LogUtils.d(LOG_TAG, "onCreateView called");

        // get the inflated view
        View view = getActivity().getLayoutInflater().inflate(R.layout.search_filter_titles_layout, container, false);

        //set the ButterKnife view injector
        unbinder = ButterKnife.bind(this, view);

        // setup the contents of this tab fragment
        setupView();

        return view;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // onCreateView must have run first, or unbinder is still null.
        unbinder.unbind();
    }

    @OnClick(R.id.search_library)
    public void searchLibraryListener() {
        // A checked library box disables the per-title rows and unchecking enables them again.
        // Every row's state changes, so the whole list is redrawn.
        if(searchLibraryCheckBox.isChecked()) {
            adapter.disableLineItems();
        } else {
            adapter.enableLineItems();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the adapter and check boxes, so the view must exist. Order is one BOOK_ID filter per
     * selected title, then the library filter, then the two store filters. With two titles and
     * both boxes checked the list holds 2 + 1 + 2 = 5 entries.
     */
    @Override
    public List<SearchFilterModel> getSelectedSearchFilters() {

        List<SearchFilterModel> result = new ArrayList<>();

        List<SearchFilterItem> selectedFilters = adapter.getSelectedItems();

        for(SearchFilterItem item : selectedFilters) {
            SearchFilterModel searchFilterModel = new SearchFilterModel();
            searchFilterModel.setFilterTypeId(SearchFilterTypeEnum.BOOK_ID.getId());
            searchFilterModel.setFilterQuery(item.getId());
            result.add(searchFilterModel);
        }

        if(searchLibraryCheckBox.isChecked()) {
            // for including books the user has in their library
            SearchFilterModel searchFilterModel = new SearchFilterModel();
            searchFilterModel.setFilterTypeId(SearchFilterTypeEnum.INCLUDE_BOOKS_IN_USER_LIBRARY.getId());
            searchFilterModel.setFilterQuery(true);
            result.add(searchFilterModel);
        }

        // The store box adds two entries: books for sale set to true, and the library-inclusion
        // type set to false.
        if(includeStoreCheckBox.isChecked()) {
            // for including books for sale
            SearchFilterModel forSaleSearchFilterModel = new SearchFilterModel();
            forSaleSearchFilterModel.setFilterTypeId(SearchFilterTypeEnum.INCLUDE_BOOKS_FOR_SALE.getId());
            forSaleSearchFilterModel.setFilterQuery(true);

            // for excluding books in user library
            SearchFilterModel containsSearchFilterModel = new SearchFilterModel();
            containsSearchFilterModel.setFilterTypeId(SearchFilterTypeEnum.INCLUDE_BOOKS_IN_USER_LIBRARY.getId());
            containsSearchFilterModel.setFilterQuery(false);

            result.add(forSaleSearchFilterModel);
            result.add(containsSearchFilterModel);
        }

        return result;
    }

    private void setupView() {

        // set up progress bar
        progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        progressLayout.setVisibility(View.VISIBLE);

        // set up empty layout for adverse conditions
        emptyText.setWidgetIds(R.mipmap.ic_empty_96dp, R.string.empty_content_title, R.string.empty_content_user);
        emptyText.setVisibility(View.GONE);

        // set up scroll bar colors
        listView.setScrollBarColor(lightColor);

        // create the checked state for all filters
        List<SearchFilterModel> includeAllBooksSearchFilter = AppHelper.getSearchFiltersByType(searchFilters, SearchFilterTypeEnum.INCLUDE_BOOKS_IN_USER_LIBRARY);
        List<SearchFilterModel> includeStoreSearchFilter    = AppHelper.getSearchFiltersByType(searchFilters, SearchFilterTypeEnum.INCLUDE_BOOKS_FOR_SALE);

        // The store box starts checked when any for-sale filter is present. Each store entry comes
        // with a false library entry, so the library box starts checked only when library entries
        // outnumber store entries.
        if(includeAllBooksSearchFilter.size() > includeStoreSearchFilter.size()) {
            searchLibraryCheckBox.setChecked(true);
        }

        if(includeStoreSearchFilter.size() > 0) {
            includeStoreCheckBox.setChecked(true);
        }

        // set up the check box colors
        CompoundButtonCompat.setButtonTintList(searchLibraryCheckBox, ColorHelper.getColorStateList(lightColor, darkColor));
        CompoundButtonCompat.setButtonTintList(includeStoreCheckBox, ColorHelper.getColorStateList(lightColor, darkColor));

        // Hiding the store box also clears any checked state set above, since
        // getSelectedSearchFilters still reads it.
        if(!KnowledgeApp.getInstance().isStoreAvailable()) {
            includeStoreCheckBox.setChecked(false);
            includeStoreCheckBox.setVisibility(View.GONE);
        }

        // create new layout manager for the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        // setup the adapter
        adapter = new SearchFilterTitlesRecyclerAdapter(getContext(), bookId, searchFilters);
        listView.setAdapter(adapter);

        // setup the adapter listener
        adapter.setListener(new SearchFilterTitlesRecyclerAdapter.FilterSelectedListener() {
            // A tap flips only that row, so only that row is redrawn.
            @Override
            public void onFilterSelected(final int position) {

                // when a filter is tapped, toggle the item selected
                adapter.toggleLineItemSelected(position);

                // update this filter list item visually
                adapter.notifyItemChanged(position);
            }
        });

        // turn off progress bar
        progressLayout.setVisibility(View.GONE);
    }
}
