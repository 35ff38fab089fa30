/*
 * Shows a book's tags as rows in a RecyclerView. The constructor derives a light and a dark color
 * from the book and keeps only tags that have at least one tagged option. onBindViewHolder then
 * fills each row by tag type: a date, a location, or text options joined by commas. Row clicks and
 * remove clicks are forwarded by adapter position to a TagSelectedListener, which must be set with
 * setListener before any click. removeItem only drops the row from the list.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.solvoto.devel.model.tags.EntityTagDetailsModel;
import com.solvoto.devel.model.tags.EntityTagOptionDetailsModel;
import com.solvoto.devel.model.tags.TagTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewTagsRecyclerAdapter extends RecyclerView.Adapter<ViewTagsRecyclerAdapter.ViewHolder> {

    private Context context;
    private int bookId;
    private List<LineItem> lineItems;
    private TagSelectedListener listener;
    private int lightColor;
    private int darkColor;

    public ViewTagsRecyclerAdapter(Context context, int bookId, List<EntityTagDetailsModel> tags) {
        this.context = context;
        this.bookId = bookId;
        // Each ViewHolder reads both colors when it is built, for its ripple backgrounds, and
        // lightColor also tints the date and location icons. Both must therefore be set before any
        // row is created.
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);
        createLineItems(tags);
    }

    public class LineItem {
        EntityTagDetailsModel model;

        public LineItem(EntityTagDetailsModel model) {
            this.model = model;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container) RelativeLayout containerLayout;
        @BindView(R.id.label) TextView labelText;
        @BindView(R.id.name) TextView nameText;
        @BindView(R.id.username) TextView usernameText;
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.remove_tag_layout) RelativeLayout removeLayout;
        @BindView(R.id.separator) View separator;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current index, which is NO_POSITION (-1)
                    // while the adapter is updating. The listener is called directly, so
                    // setListener must have been called first.
                    listener.onTagPressed(getAdapterPosition());
                }
            });
            removeLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTagRemovePressed(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewTagsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so that the layout's params are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewTagsRecyclerAdapter.ViewHolder holder, int position) {

        LineItem lineItem = getItem(position);

        // Date and location tags read only the first option. createLineItems guarantees that at
        // least one option exists, but not that the first option is the tagged one.
        if (TagTypeEnum.DATE.getId() == lineItem.model.getTypeId()) {
            holder.nameText.setText(DateUtils.getDateInUTC(lineItem.model.getOptions().get(0).getDate(), "MMM d, yyyy"));
            holder.usernameText.setText(lineItem.model.getOptions().get(0).getTaggedByUserDisplayName());
            holder.image.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_calendar_24dp));
            // mutate gives this drawable its own state, so tinting it leaves other drawables
            // loaded from the same resource unchanged.
            holder.image.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
            holder.image.setVisibility(View.VISIBLE);
            holder.labelText.setVisibility(View.GONE);

            if (lineItem.model.getOptions().get(0).isCanUntag()) {
                holder.removeLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the remove area occupies.
                holder.removeLayout.setVisibility(View.INVISIBLE);
            }
        } else if (TagTypeEnum.LOCATION.getId() == lineItem.model.getTypeId()) {
            EntityTagOptionDetailsModel locationOptionModel = lineItem.model.getOptions().get(0);
            // Always two decimals, with integer digits only when nonzero: 12.3456 becomes "12.35",
            // 0.5 becomes ".50" and -33.8 becomes "-33.80".
            DecimalFormat df = new DecimalFormat("##.00");
            holder.nameText.setText(df.format(locationOptionModel.getLatitude()) + ", " + df.format(locationOptionModel.getLongitude()));
            holder.usernameText.setText(lineItem.model.getOptions().get(0).getTaggedByUserDisplayName());
            holder.image.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_location_24dp));
            holder.image.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
            holder.image.setVisibility(View.VISIBLE);
            holder.labelText.setVisibility(View.GONE);

            if (lineItem.model.getOptions().get(0).isCanUntag()) {
                holder.removeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.removeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // The label row appears only for a non-empty label, formatted through the string
            // resource.
            if (!TextUtils.isEmpty(lineItem.model.getLabel())) {
                holder.labelText.setText(context.getString(R.string.community_topic_message_tag_label, lineItem.model.getLabel()));
                holder.labelText.setVisibility(View.VISIBLE);
            } else {
                holder.labelText.setVisibility(View.GONE);
            }

            // With exactly one option, that option must be the tagged one createLineItems
            // required, so no tagged check is made here.
            if (lineItem.model.getOptions().size() == 1) {
                holder.nameText.setText(lineItem.model.getOptions().get(0).getValue());
                holder.usernameText.setText(lineItem.model.getOptions().get(0).getTaggedByUserDisplayName());

                if (lineItem.model.getOptions().get(0).isCanUntag()) {
                    holder.removeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.removeLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                StringBuilder optionsText = new StringBuilder();

                for (int i = 0; i < lineItem.model.getOptions().size(); i++) {
                    EntityTagOptionDetailsModel option = lineItem.model.getOptions().get(i);
                    if (option.isTagged()) {
                        optionsText.append(option.getValue());
                        // A comma is added only if some later option is tagged. For A tagged, B
                        // untagged and C tagged, the text is "A, C". For A and B tagged and C
                        // untagged, it is "A, B" with no trailing comma.
                        if (i + 1 < lineItem.model.getOptions().size() && getIndexOfNextTaggedOption(lineItem.model.getOptions(), i + 1) > -1) {
                            optionsText.append(", ");
                        }

                        // Each tagged option overwrites the remove area's visibility, so the last
                        // tagged option in the list decides it.
                        if (option.isCanUntag()) {
                            holder.removeLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.removeLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                holder.nameText.setText(optionsText.toString());
                // The user shown is whoever made the most recent tag, not the one on the first
                // listed option.
                holder.usernameText.setText(getLatestTaggedUser(lineItem.model.getOptions()));
            }

            holder.image.setVisibility(View.GONE);
        }

        // The separator appears under every row but the last: with three rows, positions 0 and 1
        // show it and position 2 hides it.
        if (position < lineItems.size() - 1) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    public EntityTagDetailsModel getTagItem(int position) {
        return lineItems.get(position).model;
    }

    /**
     * Only the list changes. The caller must call a notify method such as notifyItemRemoved for
     * the view to update.
     */
    public void removeItem(int position) {
        lineItems.remove(position);
    }

    public void setListener(TagSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Tags with no tagged option are dropped, which guarantees that every row has at least one
     * option. Each kept tag is added once, and input order is preserved.
     */
    private void createLineItems(List<EntityTagDetailsModel> viewModel) {
        this.lineItems = new ArrayList<>();

        for (EntityTagDetailsModel tag : viewModel) {
            loop: { // to break out of nested loop
                for (EntityTagOptionDetailsModel option : tag.getOptions()) {
                    if (option.isTagged()) {
                        // if this EntityTagDetailsModel has an option that is tagged, add this EntityTagDetailsModel to the list
                        lineItems.add(new LineItem(tag));
                        break loop;
                    }
                }
            }
        }
    }

    /**
     * Returns the display name on the tagged option with the latest date, or an empty string when
     * no option is tagged. Starting at Long.MIN_VALUE means the first tagged option is taken
     * unless its date is that minimum. Because after is strict, equal dates keep the earlier
     * option: for dates 5, 9, 9 the option at index 1 wins.
     */
    private String getLatestTaggedUser(List<EntityTagOptionDetailsModel> options) {
        String taggedByUserDisplayName = "";
        long optionTimestampMillis = Long.MIN_VALUE;

        for (EntityTagOptionDetailsModel option : options) {
            if (option.isTagged()) {
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(option.getDate());
                Calendar c2 = Calendar.getInstance();
                c2.setTimeInMillis(optionTimestampMillis);

                if (c1.after(c2)) {
                    optionTimestampMillis = option.getDate();
                    taggedByUserDisplayName = option.getTaggedByUserDisplayName();
                }
            }
        }

        return taggedByUserDisplayName;
    }

    // if returns -1, there is no next item
    private int getIndexOfNextTaggedOption(List<EntityTagOptionDetailsModel> options, int currentIndex) {
        // The scan includes currentIndex itself, so callers pass i + 1 to look past the current
        // option.
        for (int i = currentIndex; i < options.size(); i++) {
            EntityTagOptionDetailsModel option = options.get(i);
            if (option.isTagged()) {
                return i;
            }
        }
        return -1;
    }

    public interface TagSelectedListener {
        void onTagPressed(int position);

        void onTagRemovePressed(int position);
    }
}
