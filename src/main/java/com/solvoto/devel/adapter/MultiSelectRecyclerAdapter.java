/*
 * Shows profile field values as rows the user can select or deselect by tapping. createLineItems
 * builds the state list once, marking a row selected when its field id appears in
 * selectedFieldIds. A tap flips the row's state and notifies that row, so onBindViewHolder
 * recolors its marker. The selection lives only in the LineItem list, and getSelectedFields reads
 * it back in list order.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.UserProfileSimpleField;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectRecyclerAdapter extends RecyclerView.Adapter<MultiSelectRecyclerAdapter.ViewHolder> {

    /**
     * Both colors come from the book id. lightColor tints selected markers, and the pair forms
     * each row's ripple.
     */
    private int lightColor;
    private int darkColor;

    private Context context;

    private List<LineItem> lineItems;

    public MultiSelectRecyclerAdapter(Context context, int bookId, List<UserProfileSimpleField> selectableFields, List<Integer> selectedFieldIds) {
        this.context = context;

        lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        darkColor = ColorHelper.applyDarkTint(context, bookId);

        createLineItems(selectableFields, selectedFieldIds);
    }

    /**
     * Holds one row's state. hideSeparator stays false except on the last row.
     */
    public class LineItem {
        UserProfileSimpleField model;
        boolean isSelected;
        boolean hideSeparator;

        public LineItem(UserProfileSimpleField model, boolean selected) {
            this.model = model;
            this.isSelected = selected;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.multi_select_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LineItem line = getItem(position);

        holder.nameText.setText(line.model.getValue());

        if (line.isSelected) {
            // mutate() gives this marker its own drawable state, so tinting one row does not tint
            // other rows that share the same background drawable.
            holder.selectedImage.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        } else {
            holder.selectedImage.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
        }

        // Both branches set visibility because holders are recycled between the last row and the
        // others.
        if (line.hideSeparator) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    /**
     * Builds a new list on each call, in row order, and returns an empty list when nothing is
     * selected.
     */
    public List<UserProfileSimpleField> getSelectedFields() {
        ArrayList<UserProfileSimpleField> selectedFields = new ArrayList<>();

        for (LineItem lineItem : lineItems) {
            if (lineItem.isSelected) {
                selectedFields.add(lineItem.model);
            }
        }

        return selectedFields;
    }

    // Callers toggle the item with toggleSelectedField() and then notify the adapter of the change for proper animation
    public void toggleSelectedField(int position) {

        // Change state of specific item in lineItems
        if (lineItems.get(position).isSelected) {
            // This only flips the flag and does not notify the adapter. A position outside the
            // list, such as -1, makes lineItems.get throw.
            lineItems.get(position).isSelected = false;

        } else {
            lineItems.get(position).isSelected = true;
        }
    }

    private void createLineItems(List<UserProfileSimpleField> selectableFields, List<Integer> selectedFieldIds) {
        lineItems = new ArrayList<>();

        for (int i = 0; i < selectableFields.size(); i++) {
            UserProfileSimpleField selectableField = selectableFields.get(i);
            LineItem lineItem;

            // Matching is a contains check on the id list for each field, so duplicate ids in
            // selectedFieldIds change nothing, and ids with no matching field are ignored.
            if (selectedFieldIds.contains(selectableField.getId())) {
                // If the IDs in the selectable list and the current selection list match, then the User has already chosen the specified field and the new item is selected
                lineItem = new LineItem(selectableField, true);
            } else {
                lineItem = new LineItem(selectableField, false);
            }

            // Hide the separator on the last item
            if (i+1>=selectableFields.size()) {
                // Example: with three fields, i = 2 gives 3 >= 3, so only the third row hides its
                // separator. With one field, that single row hides it.
                lineItem.hideSeparator = true;
            }

            lineItems.add(lineItem);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selection_layout)
        RelativeLayout selectionLayout;
        @BindView(R.id.selected)
        ImageView selectedImage;
        @BindView(R.id.name)
        TextView nameText;
        @BindView(R.id.separator)
        View separator;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Starts the marker with no filter. The real tint is applied on each bind from the
            // row's selection state.
            selectedImage.getBackground().setColorFilter(null);
            selectionLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));

            selectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The inner holder calls the adapter directly: it toggles the state, then
                    // notifies that row so it is rebound with the new marker color.
                    toggleSelectedField(getAdapterPosition());
                    notifyItemChanged(getAdapterPosition());
                }
            });

        }
    }
}
