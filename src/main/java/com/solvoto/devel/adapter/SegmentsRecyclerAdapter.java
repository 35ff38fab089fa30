package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.segment.UserSegmentModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists user segments by title, plus an optional loading row at the end while more pages exist.
 * Tapping a segment reports its position. Apart from clearItems, mutators only edit the rows and
 * the caller notifies.
 */
public class SegmentsRecyclerAdapter extends RecyclerView.Adapter<SegmentsRecyclerAdapter.BaseViewHolder> {
    public static final int VIEW_TYPE_SEGMENT = 0;
    public static final int VIEW_TYPE_LOADING = 1;

    private SegmentsListener listener;
    /**
     * A null entry is the loading row.
     */
    private List<UserSegmentModel> items;
    private int bookColor;

    public SegmentsRecyclerAdapter(Context context, List<UserSegmentModel> segments) {
        this.items = new ArrayList<>(segments);
        bookColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_LOADING == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_centered_list_item, parent, false);
        return new SegmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof SegmentViewHolder) {
            ((SegmentViewHolder) holder).titleText.setText(getSegment(position).getTitle());
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_SEGMENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null for the loading row.
     */
    public UserSegmentModel getSegment(int position) {
        return items.get(position);
    }

    /**
     * Appends the segments after the present rows. A null list adds nothing.
     */
    public void addLineItems(List<UserSegmentModel> segments) {
        if (segments != null) {
            items.addAll(segments);
        }
    }

    public void addLoadingItem() {
        items.add(null);
    }

    /**
     * Removes the loading row, if there is one.
     */
    public void removeLoadingItem() {
        items.remove(null);
    }

    /**
     * Removes every row, the loading row too, and notifies: the screen clears the list before a
     * new search and does not notify when that search finds nothing.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setListener(SegmentsListener listener) {
        this.listener = listener;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SegmentViewHolder extends BaseViewHolder {
        TextView titleText;

        SegmentViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.name);

            view.findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    public interface SegmentsListener {
        void onSelected(int position);
    }
}
