/*
 * Shows one active search filter as a small tappable chip with a type label and a value label,
 * both chosen from the filter's type id, and reports taps to a listener. The constructor stores
 * the model, community id and listener, inflates and binds the views, and only then calls
 * setupLayout, because setupLayout writes into the bound TextViews. Book titles and community
 * topic titles are looked up through a data manager and DatabaseService while the chip is built,
 * so the labels reflect the data at construction time.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.service.DatabaseService;

public class SearchFilterLayout extends FrameLayout {

    @BindView(R.id.container_layout)
    FrameLayout containerLayout;

    @BindView(R.id.filter_type)
    TextView filterTypeText;

    @BindView(R.id.filter_name)
    TextView filterNameText;

    private SearchFilterModel filterModel;
    private SearchFilterListener listener;
    private int communityId;

    public SearchFilterLayout(Context context, SearchFilterModel model, int communityId, SearchFilterListener listener) {
        super(context);
        filterModel = model;
        this.listener = listener;
        this.communityId = communityId;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated children are added to this FrameLayout and
        // the returned view is this layout, so the binding searches this chip's own children.
        View view = mInflater.inflate(R.layout.search_filter_layout, this, true);
        ButterKnife.bind(this, view);

        // The labels are filled only once, so a later change to the model is not shown.
        setupLayout();
    }

    private void setupLayout() {
        // The type id is resolved again in each branch. An id that matches none of the six handled
        // types leaves both labels at their layout defaults, but the click listener is still
        // attached.
        if (SearchFilterTypeEnum.findById(filterModel.getFilterTypeId()) == SearchFilterTypeEnum.BOOK_ID) {
            BookAllModelDataManager dataManager = new BookAllModelDataManager(getContext());
            // For book filters the query is cast to Integer. If no book or no book data is found,
            // both labels keep their layout text.
            BookConfigHashModel book = dataManager.selectBookConfigById((Integer) filterModel.getFilterQuery());
            if (book != null && book.getData() != null) {
                filterTypeText.setText(getContext().getString(R.string.search_filter_title));
                filterNameText.setText(book.getData().getTitle());
            }

        } else if (SearchFilterTypeEnum.findById(filterModel.getFilterTypeId()) == SearchFilterTypeEnum.FEATURE_ID) {
            filterTypeText.setText(getContext().getString(R.string.search_filter_extension));
            // The feature id is cast to int and the enum constant's name is shown as it stands.
            filterNameText.setText(BookFeatureTypeEnum.findById((int) filterModel.getFilterQuery()).name());

        } else if (SearchFilterTypeEnum.findById(filterModel.getFilterTypeId()) == SearchFilterTypeEnum.TEXT) {
            filterTypeText.setText(getContext().getString(R.string.search_filter_text));
            filterNameText.setText(filterModel.getFilterQuery().toString());

        } else if (SearchFilterTypeEnum.findById(filterModel.getFilterTypeId()) == SearchFilterTypeEnum.LOCATION_LATITUDE) {
            filterTypeText.setText(getContext().getString(R.string.search_filter_location));
            filterNameText.setText(getContext().getString(R.string.search_filter_location_text));

        } else if (SearchFilterTypeEnum.findById(filterModel.getFilterTypeId()) == SearchFilterTypeEnum.DATE_START) {
            filterTypeText.setText(getContext().getString(R.string.search_filter_date));
            filterNameText.setText(filterModel.getFilterQuery().toString());

        } else if (SearchFilterTypeEnum.findById(filterModel.getFilterTypeId()) == SearchFilterTypeEnum.COMMUNITY_TOPIC_ID) {
            filterTypeText.setText(getContext().getString(R.string.search_filter_topic));

            // The topic id is parsed from the query's string form, so both an Integer and a
            // numeric String work, and a non-numeric query throws NumberFormatException. The
            // lookup is scoped to the community id given to the constructor.
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getContext(), communityId, Integer.parseInt(filterModel.getFilterQuery().toString()));
            if (topicModel != null) {
                filterNameText.setText(topicModel.getTitle());
            }
        }

        // The listener receives this chip and its model, so a receiver that holds several chips
        // can tell which one was tapped. Taps are ignored while the listener is null.
        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchFilterClicked(SearchFilterLayout.this, filterModel);
                }
            }
        });
    }

    public SearchFilterModel getFilterModel() {
        return filterModel;
    }

    /**
     * Callback for taps on a filter chip.
     */
    public interface SearchFilterListener{
        void onSearchFilterClicked(FrameLayout layout, SearchFilterModel model);
    }
}
