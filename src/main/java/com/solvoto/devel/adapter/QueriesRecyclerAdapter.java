/*
 * Shows saved queries by title in a RecyclerView, with a spinner row that can sit at the end while
 * further pages load. Each row is a LineItem holding either a query or the footer flag.
 * getItemViewType reads that flag so onCreateViewHolder inflates the matching layout. The last
 * viewed book supplies two colors: the light one tints the footer spinner and the dark one colors
 * the ripple of tapped rows. The caller changes the list through the add, clear and remove methods
 * and then notifies the adapter.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.segment.UserQueryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved user queries by title, with an optional loading row at the end while more pages
 * exist. Only the list changes in the add and remove methods; the caller notifies.
 */
public class QueriesRecyclerAdapter extends RecyclerView.Adapter<QueriesRecyclerAdapter.BaseViewHolder> {

    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    /**
     * Queries and the footer share one list, so positions passed to the listener and to getQuery
     * count the footer too.
     */
    private List<LineItem> lineItems;
    private QueriesListener listener;
    private int lightColor;
    private int darkColor;

    public interface QueriesListener {
        void onSelected(int position);
    }

    public QueriesRecyclerAdapter(Context context, List<UserQueryModel> queries) {
        // Both colors are read once here, so a later change of the last viewed book does not
        // recolor an existing adapter.
        this.lightColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getLastViewedBookId());

        lineItems = new ArrayList<>();
        addLineItems(queries);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_centered_list_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Footer rows have nothing to bind, because their spinner tint is set once when the holder
        // is created.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).nameText.setText(getQuery(position).getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return lineItems.get(position).isFooter ? FOOTER : ITEM;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public void setListener(QueriesListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for the loading row.
     */
    public UserQueryModel getQuery(int position) {
        return lineItems.get(position).query;
    }

    /**
     * Appends after whatever is already in the list, including a loading row. The loading row
     * stays last only if it is removed before a page is added.
     */
    public void addLineItems(List<UserQueryModel> queries) {
        for (UserQueryModel query : queries) {
            lineItems.add(new LineItem(query, false));
        }
    }

    public void clearItems() {
        lineItems.clear();
    }

    public void addLoadingItem() {
        lineItems.add(new LineItem(null, true));
    }

    /**
     * Scans the whole list and keeps the last footer it meets, so each call removes at most one
     * loading row, matched by the identity of that LineItem. With no footer the list is left
     * unchanged.
     */
    public void removeLoadingItem() {
        LineItem footerItem = null;
        for (LineItem lineItem : lineItems) {
            if (lineItem.isFooter) {
                footerItem = lineItem;
            }
        }
        if (footerItem != null) {
            lineItems.remove(footerItem);
        }
    }

    private static class LineItem {
        UserQueryModel query;
        boolean isFooter;

        LineItem(UserQueryModel query, boolean isFooter) {
            this.query = query;
            this.isFooter = isFooter;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * This class is not static, so each holder reads the adapter's darkColor and whatever listener
     * is set at the time of the click.
     */
    public class ItemViewHolder extends BaseViewHolder {
        TextView nameText;

        ItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);

            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is skipped while the holder has no adapter position, as happens
                    // during a removal or before a pending layout.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        FooterViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
