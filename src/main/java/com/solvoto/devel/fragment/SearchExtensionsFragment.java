/*
 * Lists book features as search filters the user can toggle, and turns the selected ones back into
 * feature filters. newInstance stores a book id and the current filters in the arguments, and
 * onCreate reads them back along with the book's colour. When the view is created, setupView fills
 * the list: a positive book id uses that book's stored features, and any other id uses every
 * feature type. A row starts selected when its type id is among the incoming FEATURE_ID filters.
 * getSelectedSearchFilters reads the adapter's selection at any time.
 */
package com.solvoto.devel.fragment;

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
import com.solvoto.devel.adapter.SearchFilterExtensionsRecyclerAdapter;
import com.solvoto.devel.contract.SearchFilterFragmentListener;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookFeatureListHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.book.EnablementStateEnum;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.ui.SearchFilterItem;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchExtensionsFragment extends Fragment implements SearchFilterFragmentListener
{

    private static final String LOG_TAG = SearchExtensionsFragment.class.getName();

    @BindView(R.id.list) CustomScrollBarRecyclerView listView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
    @BindView(R.id.list_empty) EmptyDataLayout emptyText;

    private Unbinder unbinder;

    private ArrayList<SearchFilterModel> searchFilters;
    private int bookId;
    private int lightColor;
    private SearchFilterExtensionsRecyclerAdapter adapter;

    /**
     * The fragment must be created here: onCreate reads "bookId" and "searchFilters" from the
     * arguments and has no fallback.
     */
    public static SearchExtensionsFragment newInstance(int bookId, ArrayList<SearchFilterModel> filters)
    {
        final SearchExtensionsFragment instance = new SearchExtensionsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putSerializable("searchFilters", filters);

        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        bookId = getArguments().getInt("bookId");
        searchFilters = (ArrayList<SearchFilterModel>)getArguments().getSerializable("searchFilters");

        // The book's colour is worked out once and then used for the progress bar and the scroll
        // bar.
        lightColor = ColorHelper.getColor(getContext(), bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.d(LOG_TAG, "onCreateView called");

        // Inflates through the activity's inflater, not the one passed in, with attachToRoot
        // false.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_layout, container, false);

        unbinder = ButterKnife.bind(this, view);
        setupView();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Returns an empty list while there is no adapter, for example before the view exists or when
     * the book has no features. Each selected item becomes a FEATURE_ID filter whose query is that
     * item's id, the feature type id.
     */
    @Override
    public List<SearchFilterModel> getSelectedSearchFilters()
    {
        List<SearchFilterModel> results = new ArrayList<SearchFilterModel>();

        if (adapter == null)
        {
            return results;
        }

        List<SearchFilterItem> selectedItems = adapter.getSelectedItems();

        for(SearchFilterItem item : selectedItems)
        {
            SearchFilterModel model = new SearchFilterModel();
            model.setFilterTypeId(SearchFilterTypeEnum.FEATURE_ID.getId());
            model.setFilterQuery(item.getId());
            results.add(model);
        }

        return results;
    }

    private void setupView()
    {
        // The progress overlay is shown and then hidden at the end of this same synchronous call,
        // because the features are loaded from local data.
        progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        progressLayout.setVisibility(View.VISIBLE);
        emptyText.setWidgetIds(R.mipmap.ic_empty_96dp, R.string.empty_content_title, R.string.empty_content_user);
        emptyText.setVisibility(View.GONE);
        listView.setScrollBarColor(lightColor);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        // With a book id, only that book's stored features are offered. A missing or empty feature
        // list shows the empty state and leaves the adapter null.
        if (bookId > 0)
        {
            BookAllModelDataManager dataManager = new BookAllModelDataManager(getContext());
            BookFeatureListHashModel featureListHashModel = dataManager.selectFeatures(bookId);

            if(featureListHashModel != null && featureListHashModel.getData() != null && featureListHashModel.getData().getFeatures() != null && featureListHashModel.getData().getFeatures().size() > 0)
            {
                buildAdapter(featureListHashModel.getData().getFeatures());
            }
            else
            {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // general search, so all features
            buildAdapter(convertBookFeatureTypesToModels());
        }

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Only ENABLED features become rows. Each row starts selected when findSearchFilterModel finds
     * its type id among the incoming filters.
     */
    private void buildAdapter(List<BookFeatureModel> features)
    {
        List<SearchFilterItem> filterItems = new ArrayList<SearchFilterItem>();

        for(BookFeatureModel feature : features)
        {
            if(EnablementStateEnum.ENABLED ==  feature.getEnabled())
            {
                filterItems.add(new SearchFilterItem(feature.getTypeId(), feature.getTitle(), findSearchFilterModel(feature.getTypeId())));
            }
        }

        adapter = new SearchFilterExtensionsRecyclerAdapter(getContext(), bookId, filterItems);
        listView.setAdapter(adapter);

        adapter.setListener(new SearchFilterExtensionsRecyclerAdapter.FilterSelectedListener()
        {
            @Override
            public void onFilterSelected(int position)
            {
                // Toggles the tapped row's selection and redraws only that row.
                adapter.toggleLineItemSelected(position);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Scans the incoming filters for a FEATURE_ID filter whose query, read as an Integer, equals
     * typeId. Example: a FEATURE_ID filter with query 4 makes feature type 4 start selected.
     * Filters of other types are ignored.
     */
    private boolean findSearchFilterModel(int typeId)
    {
        boolean found = false;

        for(SearchFilterModel filterModel : searchFilters)
        {
            if(filterModel.getFilterTypeId() == SearchFilterTypeEnum.FEATURE_ID.getId())
            {
                int value = (Integer)filterModel.getFilterQuery();

                if(value == typeId)
                {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Builds one enabled model for each BookFeatureTypeEnum value, using its id and label, so a
     * general search offers every feature type.
     */
    private List<BookFeatureModel> convertBookFeatureTypesToModels()
    {
        List<BookFeatureModel> results = new ArrayList<BookFeatureModel>();

        List<BookFeatureTypeEnum> types = BookFeatureTypeEnum.getAll();

        for(BookFeatureTypeEnum type : types)
        {
            BookFeatureModel model = new BookFeatureModel();
            model.setTypeId(type.getId());
            model.setTitle(type.getLabel());
            model.setEnabled(EnablementStateEnum.ENABLED);

            results.add(model);
        }

        return results;
    }
}
