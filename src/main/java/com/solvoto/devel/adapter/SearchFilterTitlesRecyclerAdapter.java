package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.dataManagers.library.LightweightShelvesDataManager;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.library.LibraryBookSummaryModel;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.ui.SearchFilterItem;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the books of the user's library (shelf by shelf, from local data) as title filters. A row
 * starts selected when a BOOK_ID filter names its book. While the rows are disabled (the whole
 * library is searched) they are dimmed, taps are ignored and no row counts as selected.
 */
public class SearchFilterTitlesRecyclerAdapter extends RecyclerView.Adapter<SearchFilterTitlesRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<SearchFilterItem> items;
    private FilterSelectedListener listener;
    private boolean disabled;
    private int lightColor;
    private int darkColor;

    public interface FilterSelectedListener {
        void onFilterSelected(int position);
    }

    public SearchFilterTitlesRecyclerAdapter(Context context, int bookId, List<SearchFilterModel> searchFilters) {
        this.context = context;
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);

        // Same rule as the fragment's library check box: each store entry comes with a false
        // library entry, so the rows start disabled only when library entries outnumber store ones.
        this.disabled = AppHelper.getSearchFiltersByType(searchFilters, SearchFilterTypeEnum.INCLUDE_BOOKS_IN_USER_LIBRARY).size()
                > AppHelper.getSearchFiltersByType(searchFilters, SearchFilterTypeEnum.INCLUDE_BOOKS_FOR_SALE).size();

        createLineItems(AppHelper.getSearchFiltersByType(searchFilters, SearchFilterTypeEnum.BOOK_ID));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchFilterItem item = items.get(position);
        holder.nameText.setText(item.getTitle());
        holder.itemView.setAlpha(disabled ? 0.4f : 1.0f);

        if (item.isSelected() && !disabled) {
            holder.selectedImage.setBackgroundResource(R.mipmap.ic_checkmark_selected_16dp);
            holder.selectedImage.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        } else {
            holder.selectedImage.setBackgroundResource(R.mipmap.ic_checkmark_empty_16dp);
            holder.selectedImage.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(FilterSelectedListener listener) {
        this.listener = listener;
    }

    public void toggleLineItemSelected(int position) {
        SearchFilterItem item = items.get(position);
        item.setSelected(!item.isSelected());
    }

    /**
     * The caller redraws the list after each of these two.
     */
    public void disableLineItems() {
        disabled = true;
    }

    public void enableLineItems() {
        disabled = false;
    }

    /**
     * A new list on each call, in display order; empty while the rows are disabled.
     */
    public List<SearchFilterItem> getSelectedItems() {
        List<SearchFilterItem> selectedItems = new ArrayList<>();
        if (!disabled) {
            for (SearchFilterItem item : items) {
                if (item.isSelected()) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    private void createLineItems(List<SearchFilterModel> bookFilters) {
        items = new ArrayList<>();

        List<LibraryShelfSummaryModel> shelves = new LightweightShelvesDataManager(context).getShelves(KnowledgeApp.getInstance().getSiteId());
        if (shelves == null) {
            return;
        }

        for (LibraryShelfSummaryModel shelf : shelves) {
            if (shelf.getBooks() == null) {
                continue;
            }
            for (LibraryBookSummaryModel book : shelf.getBooks()) {
                items.add(new SearchFilterItem(book.getId(), book.getTitle(), isBookFiltered(bookFilters, book.getId())));
            }
        }
    }

    /**
     * The query is a number: an Integer when set by the titles tab, a Double when read from JSON.
     */
    private boolean isBookFiltered(List<SearchFilterModel> bookFilters, int bookId) {
        for (SearchFilterModel filter : bookFilters) {
            if (filter.getFilterQuery() instanceof Number && ((Number) filter.getFilterQuery()).intValue() == bookId) {
                return true;
            }
        }
        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedImage;
        TextView nameText;

        ViewHolder(View view) {
            super(view);
            selectedImage = (ImageView) view.findViewById(R.id.selected_image);
            nameText = (TextView) view.findViewById(R.id.name);

            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !disabled && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onFilterSelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
