/*
 * Backs a MaterialDialog list whose rows are an icon and a label, coloured from a book. The
 * constructor works out a light and a dark colour for the book id; each holder gets a ripple
 * background from them, and each bound icon is tinted with the light colour. Rows are appended
 * through add, which notifies the inserted position. Each press reports the dialog handed over
 * through setDialog, together with the adapter position, to the ItemSelectedListener.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDAdapter;
import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;

import java.util.ArrayList;
import java.util.List;

public class SimpleListRecyclerAdapter extends RecyclerView.Adapter<SimpleListRecyclerAdapter.ViewHolder> implements MDAdapter {
    private List<LineItem> lineItems;
    private ItemSelectedListener listener;
    private MaterialDialog dialog;
    private int lightColor;
    private int darkColor;

    public SimpleListRecyclerAdapter(Context context, int bookId, ItemSelectedListener listener){
        // Both colours are computed once per adapter and shared by every row.
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);
        this.listener = listener;

        // The adapter starts empty; rows come only from add.
        lineItems = new ArrayList<LineItem>();
    }

    @Override
    public SimpleListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        LineItem item = getItem(position);
        viewHolder.labelText.setText(item.name);

        // The icon is set as the background drawable, and that drawable is what gets tinted below.
        viewHolder.image.setBackgroundResource(item.iconRes);
        // mutate stops the colour filter from reaching other users of the same drawable resource,
        // and SRC_IN paints the icon's opaque pixels in lightColor.
        viewHolder.image.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

        // Only the last row hides its separator. Example: with 3 rows, position 2 gives 3 >= 3, so
        // its separator is gone; positions 0 and 1 keep theirs.
        if (position + 1 >= lineItems.size()){
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void add(String name, int iconRes){
        // New rows always go at the end, so the inserted index is size - 1; adding a fourth row
        // notifies position 3.
        lineItems.add(new LineItem(name, iconRes));
        notifyItemInserted(lineItems.size() - 1);
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    /**
     * One row: its label text and the drawable resource used as its icon.
     */
    public class LineItem {
        String name;
        int iconRes;

        public LineItem(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container) RelativeLayout containerLayout;
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.label) TextView labelText;
        @BindView(R.id.separator) View separator;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);

            // Uses the adapter's colours, so the ViewHolder must be an inner class of a
            // constructed adapter.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the stored dialog together with the pressed row's
                    // adapter position.
                    listener.onItemPressed(dialog, getAdapterPosition());
                }
            });
        }
    }

    public interface ItemSelectedListener {
        /**
         * The position can be passed to getItem to find the pressed row.
         */
        void onItemPressed(MaterialDialog dialog, int position);
    }
}
