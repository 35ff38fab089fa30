/*
 * Shows book features as RecyclerView rows, each with a title and a check mark drawn from the
 * item's selected flag. Taps reach the listener by position. toggleLineItemSelected flips that
 * item's flag, and getSelectedItems collects the flagged items. Both colors come from the given
 * book: the light one tints a set check mark and the dark one the tap ripple. The items list is
 * kept by reference, so flags changed here show in the caller's list.
 */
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
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.ui.SearchFilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists book features as search filters with a check mark each. Selection lives in the items;
 * a tap is only reported, and the caller toggles and redraws the row.
 */
public class SearchFilterExtensionsRecyclerAdapter extends RecyclerView.Adapter<SearchFilterExtensionsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<SearchFilterItem> items;
    /**
     * Null until setListener is called, and taps are dropped while it is null.
     */
    private FilterSelectedListener listener;
    private int lightColor;
    private int darkColor;

    public interface FilterSelectedListener {
        void onFilterSelected(int position);
    }

    public SearchFilterExtensionsRecyclerAdapter(Context context, int bookId, List<SearchFilterItem> items) {
        this.context = context;
        this.items = items;
        // Both colors are derived once from bookId and do not follow later changes.
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);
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

        // Both branches set the image and its tint, because a recycled holder may still show the
        // other state.
        if (item.isSelected()) {
            holder.selectedImage.setBackgroundResource(R.mipmap.ic_checkmark_selected_16dp);
            // mutate gives this view its own drawable state, so the color filter does not spread
            // to other rows that load the same resource.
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

    /**
     * Only the flag changes here, and the caller redraws the row. An out-of-range position throws
     * from the list.
     */
    public void toggleLineItemSelected(int position) {
        SearchFilterItem item = items.get(position);
        item.setSelected(!item.isSelected());
    }

    /**
     * A new list on each call, in display order.
     */
    public List<SearchFilterItem> getSelectedItems() {
        List<SearchFilterItem> selectedItems = new ArrayList<>();
        for (SearchFilterItem item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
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
                    // The position is read at click time.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onFilterSelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
