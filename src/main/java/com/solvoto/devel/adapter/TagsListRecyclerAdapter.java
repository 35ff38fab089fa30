/*
 * Turns a tag details model into a flat list of rows and shows them in a RecyclerView, with one
 * row kind for each tag type and a header in front of the grouped types. createLineItems fills
 * lineItems in the constructor and again in updateTags. getItemViewType hands each row's viewType
 * to onCreateViewHolder, which inflates the matching layout, and onBindViewHolder fills that
 * layout from the row's tag or option. Two colors derived from the book id tint selected markers
 * and build the ripple backgrounds set in each holder's constructor. Taps on a row or its remove
 * control go to the AddTagListener as a row index plus an option index, so setListener must be
 * called before rows can be tapped.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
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
import com.solvoto.devel.model.tags.EntityTagInfoDetailsModel;
import com.solvoto.devel.model.tags.EntityTagOptionDetailsModel;
import com.solvoto.devel.model.tags.TagTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TagsListRecyclerAdapter extends RecyclerView.Adapter<TagsListRecyclerAdapter.BaseViewHolder> {

    /**
     * The rows in display order. The position the holders pass to the listener, and the
     * groupPosition given to updateTag, index into this list.
     */
    private List<LineItem> lineItems;
    private Context context;

    /**
     * Codes stored in LineItem.viewType. onCreateViewHolder and the separator checks compare
     * against these same values, so each must stay distinct.
     */
    private int VIEW_TYPE_HEADER = 0;
    private int VIEW_TYPE_SIMPLE_TEXT = 1;
    private int VIEW_TYPE_SINGLE_SELECT = 2;
    private int VIEW_TYPE_MULTI_SELECT = 3;
    private int VIEW_TYPE_DATE = 4;
    private int VIEW_TYPE_LOCATION = 5;

    /**
     * lightColor tints selected markers and header titles. Both colors build the ripple
     * backgrounds and the radio tint in the holder constructors.
     */
    private int lightColor;
    private int darkColor;

    private AddTagListener listener;

    /**
     * Colors are resolved from bookId first and the rows are built from details before the
     * constructor returns, so the adapter can be attached right away.
     */
    public TagsListRecyclerAdapter(Context context, int bookId, EntityTagInfoDetailsModel details) {
        this.context = context;
        lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        darkColor = ColorHelper.applyDarkTint(context, bookId);
        createLineItems(details);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Each branch inflates with attachToRoot false, because RecyclerView attaches the row
        // itself. The holder constructor then binds the views and installs the click handlers.
        if (VIEW_TYPE_HEADER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_header_item, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (VIEW_TYPE_SIMPLE_TEXT == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_list_item, parent, false);
            viewHolder = new SimpleTextViewHolder(view);
        } else if (VIEW_TYPE_SINGLE_SELECT == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_button_tag_item, parent, false);
            viewHolder = new SingleSelectViewHolder(view);
        } else if (VIEW_TYPE_MULTI_SELECT == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_tag_item, parent, false);
            viewHolder = new MultiSelectViewHolder(view);
        } else if (VIEW_TYPE_DATE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_tag_item, parent, false);
            viewHolder = new DateViewHolder(view);
        }  else if (VIEW_TYPE_LOCATION == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_tag_item, parent, false);
            viewHolder = new LocationViewHolder(view);
        }

        // Every holder class extends BaseViewHolder, so the cast holds for each holder created
        // above.
        return (BaseViewHolder)viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Dispatch below is by holder class, not item.viewType. It agrees with the view type
        // because onCreateViewHolder pairs each type with exactly one holder class.
        final LineItem item = getItem(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            // Header rows have no model. Their groupTitle is the label of the first tag of that
            // group.
            headerViewHolder.titleText.setText(item.groupTitle);
            headerViewHolder.titleText.setTextColor(lightColor);
        } else if (holder instanceof SimpleTextViewHolder) {
            SimpleTextViewHolder simpleTextViewHolder = (SimpleTextViewHolder)holder;

            // Simple text, date and location rows read the tag's first option, so these tags need
            // at least one option.
            simpleTextViewHolder.nameText.setText(item.model.getOptions().get(0).getValue());
            // A non-empty tagged-by name is how the adapter decides that an option is selected.
            // mutate() gives this row's drawable its own state, so the tint does not spread to
            // other views sharing the same background.
            if (!TextUtils.isEmpty(item.model.getOptions().get(0).getTaggedByUserDisplayName())) {
                simpleTextViewHolder.checkmarkImage.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

                // INVISIBLE rather than GONE keeps the remove control's space, so the row layout
                // does not shift between tagged and untagged.
                if (item.model.getOptions().get(0).isCanUntag()) {
                    simpleTextViewHolder.removeTagLayout.setVisibility(View.VISIBLE);
                } else {
                    simpleTextViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                simpleTextViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                simpleTextViewHolder.checkmarkImage.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
            }

            // A separator is only shown between consecutive items of the same type
            if (position < lineItems.size() - 1) {
                // Example: for rows SIMPLE_TEXT, SIMPLE_TEXT, HEADER, position 0 shows a
                // separator, position 1 hides it because the next row is a header, and the last
                // row hides it because nothing follows.
                LineItem nextItem = getItem(position + 1);
                if (nextItem.viewType == VIEW_TYPE_SIMPLE_TEXT) {
                    simpleTextViewHolder.separator.setVisibility(View.VISIBLE);
                } else {
                    simpleTextViewHolder.separator.setVisibility(View.GONE);
                }
            } else {
                simpleTextViewHolder.separator.setVisibility(View.GONE);
            }
        } else if (holder instanceof SingleSelectViewHolder) {
            SingleSelectViewHolder singleSelectViewHolder = (SingleSelectViewHolder)holder;

            // The option index is stored on the holder so its click handlers can report which
            // option this row shows, not just the row position.
            singleSelectViewHolder.optionPosition = item.optionPosition;
            singleSelectViewHolder.nameText.setText(item.optionModel.getValue());
            if (!TextUtils.isEmpty(item.optionModel.getTaggedByUserDisplayName())) {

                // The checked state is set in both branches because holders are recycled, and a
                // previous row's state would otherwise remain.
                singleSelectViewHolder.selectedButton.setChecked(true);

                if (item.optionModel.isCanUntag()) {
                    singleSelectViewHolder.removeTagLayout.setVisibility(View.VISIBLE);
                } else {
                    singleSelectViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                singleSelectViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                singleSelectViewHolder.selectedButton.setChecked(false);
            }

            if (position < lineItems.size() - 1) {
                LineItem nextItem = getItem(position + 1);
                // Consecutive single-select rows can come from different tags, so a separator also
                // appears across a tag boundary when the type matches.
                if (nextItem.viewType == VIEW_TYPE_SINGLE_SELECT) {
                    singleSelectViewHolder.separator.setVisibility(View.VISIBLE);
                } else {
                    singleSelectViewHolder.separator.setVisibility(View.GONE);
                }
            } else {
                singleSelectViewHolder.separator.setVisibility(View.GONE);
            }
        } else if (holder instanceof MultiSelectViewHolder) {
            MultiSelectViewHolder multiSelectViewHolder = (MultiSelectViewHolder)holder;

            // This follows the single-select pattern, but shows selection by tinting the checkmark
            // background instead of checking a radio button.
            multiSelectViewHolder.optionPosition = item.optionPosition;
            multiSelectViewHolder.nameText.setText(item.optionModel.getValue());
            if (!TextUtils.isEmpty(item.optionModel.getTaggedByUserDisplayName())) {
                multiSelectViewHolder.checkmarkImage.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

                if (item.optionModel.isCanUntag()) {
                    multiSelectViewHolder.removeTagLayout.setVisibility(View.VISIBLE);
                } else {
                    multiSelectViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                multiSelectViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                multiSelectViewHolder.checkmarkImage.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
            }

            if (position < lineItems.size() - 1) {
                LineItem nextItem = getItem(position + 1);
                if (nextItem.viewType == VIEW_TYPE_MULTI_SELECT) {
                    multiSelectViewHolder.separator.setVisibility(View.VISIBLE);
                } else {
                    multiSelectViewHolder.separator.setVisibility(View.GONE);
                }
            } else {
                multiSelectViewHolder.separator.setVisibility(View.GONE);
            }
        } else if (holder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder)holder;

            if (!TextUtils.isEmpty(item.model.getOptions().get(0).getTaggedByUserDisplayName())) {
                dateViewHolder.selectedImage.setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
                // The first option's date is formatted by DateUtils in UTC with a month, day and
                // year pattern.
                dateViewHolder.nameText.setText(DateUtils.getDateInUTC(item.model.getOptions().get(0).getDate(), "MMM d, yyyy"));
                dateViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_black));

                if (item.model.getOptions().get(0).isCanUntag()) {
                    dateViewHolder.removeTagLayout.setVisibility(View.VISIBLE);
                } else {
                    dateViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // Every property is reset to the untagged look, with a prompt text, a grey icon
                // and translucent text, because a recycled holder may still carry a tagged row's
                // values.
                dateViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                dateViewHolder.selectedImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_600), PorterDuff.Mode.SRC_IN);
                dateViewHolder.nameText.setText(context.getString(R.string.tags_select_date));
                dateViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_black_alpha_55));
            }
        } else if (holder instanceof LocationViewHolder) {
            LocationViewHolder locationViewHolder = (LocationViewHolder)holder;

            if (!TextUtils.isEmpty(item.model.getOptions().get(0).getTaggedByUserDisplayName())) {
                locationViewHolder.selectedImage.setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

                if (item.model.getOptions().get(0).isCanUntag()) {
                    locationViewHolder.removeTagLayout.setVisibility(View.VISIBLE);
                } else {
                    locationViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                }
                // Pattern ##.00 always prints two decimals and drops a leading zero: 12.3456
                // becomes 12.35 and 0.5 becomes .50.
                DecimalFormat formatter = new DecimalFormat("##.00");
                locationViewHolder.nameText.setText(formatter.format(item.model.getOptions().get(0).getLatitude()) + ", " + formatter.format(item.model.getOptions().get(0).getLongitude()));
                locationViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                locationViewHolder.removeTagLayout.setVisibility(View.INVISIBLE);
                locationViewHolder.selectedImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_600), PorterDuff.Mode.SRC_IN);
                locationViewHolder.nameText.setText(context.getString(R.string.tags_select_location));
                locationViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_black_alpha_55));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes this value to onCreateViewHolder, which is how each row gets its
        // layout.
        return lineItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    /**
     * Returns null for header rows, because they are built without a model.
     */
    public EntityTagDetailsModel getTagModel(int position) {
        return lineItems.get(position).model;
    }

    /**
     * The option is replaced in the tag's own options list, which every row of that tag shares,
     * but only the row at groupPosition gets the new optionModel. For a row built without an
     * option this sets optionModel too, and getSelectedTagCount then reads it. Nothing is redrawn
     * until the caller notifies the adapter.
     */
    public void updateTag(EntityTagOptionDetailsModel optionModel, int groupPosition, int optionPosition) {
        lineItems.get(groupPosition).model.getOptions().set(optionPosition, optionModel);
        lineItems.get(groupPosition).optionModel = optionModel;
    }

    /**
     * The rows are rebuilt from the new details, but the display changes only after the caller
     * notifies the adapter.
     */
    public void updateTags(EntityTagInfoDetailsModel details) {
        lineItems.clear();
        createLineItems(details);
    }

    /**
     * Counts rows whose option has a non-empty tagged-by name; header rows are skipped because
     * their model is null. Example: a multi-select tag with three options, two of them tagged,
     * plus one tagged date tag gives 3.
     */
    public int getSelectedTagCount() {
        int selectedCount = 0;
        for (LineItem item : lineItems) {
            if (item.model != null) {
                if (item.optionModel == null) {
                    // A row built without an option (simple text, date, location) falls back to
                    // the tag's first option.
                    if (!TextUtils.isEmpty(item.model.getOptions().get(0).getTaggedByUserDisplayName())) {
                        selectedCount++;
                    }
                } else {
                    if (!TextUtils.isEmpty(item.optionModel.getTaggedByUserDisplayName())) {
                        selectedCount++;
                    }
                }
            }
        }
        return selectedCount;
    }

    public void setListener(AddTagListener listener) {
        this.listener = listener;
    }

    /**
     * The tags are walked in order. Simple text, date and location tags each add one row, and
     * single and multi select tags add one row per option. A tag whose type id matches none of the
     * five types adds nothing.
     */
    private void createLineItems(EntityTagInfoDetailsModel details) {
        lineItems = new ArrayList<>();

        // A header is added only before the first tag of each grouped type
        boolean hasSingleSelect = false;
        boolean hasMultiSelect = false;
        boolean hasLocation = false;
        boolean hasDate = false;

        // Example: tags single A with 2 options, multi B with 1, and single C with 1 give rows
        // HEADER(A), A0, A1, HEADER(B), B0, C0. C gets no header of its own, so its label is never
        // shown.
        for (EntityTagDetailsModel tagDetails : details.getTags()) {
            if (TagTypeEnum.SIMPLE_TEXT.getId() == tagDetails.getTypeId()){
                // Simple text tags get no header row.
                lineItems.add(new LineItem(tagDetails.getLabel(), tagDetails, VIEW_TYPE_SIMPLE_TEXT));
            } else if (TagTypeEnum.SINGLE_SELECT.getId() == tagDetails.getTypeId()) {

                if (!hasSingleSelect) {
                    hasSingleSelect = true;
                    // The header takes this tag's label and a null model, so the whole group is
                    // titled after its first tag.
                    lineItems.add(new LineItem(tagDetails.getLabel(), null, VIEW_TYPE_HEADER));
                }


                for (int i = 0; i < tagDetails.getOptions().size(); i++) {
                    EntityTagOptionDetailsModel option = tagDetails.getOptions().get(i);
                    // i is the option's index within this tag. Clicks and updateTag use it as
                    // optionPosition to address the option.
                    lineItems.add(new LineItem(tagDetails.getLabel(), tagDetails, option, i, VIEW_TYPE_SINGLE_SELECT));
                }
            } else if (TagTypeEnum.MULTI_SELECT.getId() == tagDetails.getTypeId()) {

                if (!hasMultiSelect) {
                    hasMultiSelect = true;
                    lineItems.add(new LineItem(tagDetails.getLabel(), null, VIEW_TYPE_HEADER));
                }

                for (int i = 0; i < tagDetails.getOptions().size(); i++) {
                    EntityTagOptionDetailsModel option = tagDetails.getOptions().get(i);
                    lineItems.add(new LineItem(tagDetails.getLabel(), tagDetails, option, i, VIEW_TYPE_MULTI_SELECT));
                }
            } else if (TagTypeEnum.DATE.getId() == tagDetails.getTypeId()) {
                if (!hasDate) {
                    hasDate = true;
                    lineItems.add(new LineItem(tagDetails.getLabel(), null, VIEW_TYPE_HEADER));
                }

                // Date and location tags each add one row, whose holder reads option 0.
                lineItems.add(new LineItem(tagDetails.getLabel(), tagDetails, VIEW_TYPE_DATE));
            } else if (TagTypeEnum.LOCATION.getId() == tagDetails.getTypeId()) {
                if (!hasLocation) {
                    hasLocation = true;
                    lineItems.add(new LineItem(tagDetails.getLabel(), null, VIEW_TYPE_HEADER));
                }

                lineItems.add(new LineItem(tagDetails.getLabel(), tagDetails, VIEW_TYPE_LOCATION));
            }
        }
    }

    /**
     * This is the common supertype for every row kind. optionPosition is assigned only when single
     * and multi select rows are bound; the other holders pass a literal 0 to the listener instead.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        int optionPosition;

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {

        @BindView(R.id.title)
        TextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills titleText through the matching ViewBinding class, and throws
            // if the id is missing.
            ButterKnife.bind(this, itemView);
        }
    }

    public class SimpleTextViewHolder extends BaseViewHolder {


        @BindView(R.id.container)
        RelativeLayout containerLayout;

        @BindView(R.id.name)
        TextView nameText;

        @BindView(R.id.checkmark)
        ImageView checkmarkImage;

        @BindView(R.id.remove_tag_layout)
        RelativeLayout removeTagLayout;

        @BindView(R.id.separator)
        View separator;

        SimpleTextViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkmark background starts without a filter; onBindViewHolder applies the
            // selected or grey tint on each bind.
            checkmarkImage.getBackground().setColorFilter(null);
            // Ripple backgrounds depend only on the book colors, so they are built once per holder
            // and not on every bind.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, so it stays current after rows
                    // move. The option index is 0 because this row kind shows a single option.
                    listener.onItemPressed(getAdapterPosition(), 0);
                }
            });

            removeTagLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            removeTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemoved(getAdapterPosition(), 0);
                }
            });
        }
    }

    public class SingleSelectViewHolder extends BaseViewHolder {

        @BindView(R.id.container)
        RelativeLayout containerLayout;

        @BindView(R.id.name)
        TextView nameText;

        @BindView(R.id.selected)
        AppCompatRadioButton selectedButton;

        @BindView(R.id.remove_tag_layout)
        RelativeLayout removeTagLayout;

        @BindView(R.id.separator)
        View separator;

        SingleSelectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The radio tint is a color state list built from the two book colors, so the checked
            // and unchecked looks need no work at bind time.
            CompoundButtonCompat.setButtonTintList(selectedButton, ColorHelper.getColorStateList(lightColor, darkColor));

            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // optionPosition is read when the click happens, so it reflects the last row
                    // bound to this recycled holder.
                    listener.onItemPressed(getAdapterPosition(), optionPosition);
                }
            });

            removeTagLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            removeTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemoved(getAdapterPosition(), optionPosition);
                }
            });
        }
    }

    public class MultiSelectViewHolder extends BaseViewHolder {

        @BindView(R.id.container)
        RelativeLayout containerLayout;

        @BindView(R.id.name)
        TextView nameText;

        @BindView(R.id.selected)
        ImageView checkmarkImage;

        @BindView(R.id.remove_tag_layout)
        RelativeLayout removeTagLayout;

        @BindView(R.id.separator)
        View separator;

        MultiSelectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // As in the simple text holder, the filter is cleared here and set again on each bind.
            checkmarkImage.getBackground().setColorFilter(null);
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the row index and the option index inside the tag,
                    // which together locate the option for updateTag.
                    listener.onItemPressed(getAdapterPosition(), optionPosition);
                }
            });

            removeTagLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            removeTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemoved(getAdapterPosition(), optionPosition);
                }
            });
        }
    }

    public class LocationViewHolder extends BaseViewHolder {

        @BindView(R.id.container)
        RelativeLayout containerLayout;

        @BindView(R.id.name)
        TextView nameText;

        @BindView(R.id.remove_tag_layout)
        RelativeLayout removeTagLayout;

        @BindView(R.id.selected)
        ImageView selectedImage;

        LocationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Location rows tint selectedImage itself on bind, so only the backgrounds and
            // handlers are set up here.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Option index 0 matches the single option that location rows read.
                    listener.onItemPressed(getAdapterPosition(), 0);
                }
            });

            removeTagLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            removeTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemoved(getAdapterPosition(), 0);
                }
            });
        }
    }

    public class DateViewHolder extends BaseViewHolder {

        @BindView(R.id.container)
        RelativeLayout containerLayout;

        @BindView(R.id.name)
        TextView nameText;

        @BindView(R.id.remove_tag_layout)
        RelativeLayout removeTagLayout;

        @BindView(R.id.selected)
        ImageView selectedImage;

        DateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Date rows follow the location pattern: backgrounds and handlers are set once, and
            // text and tint are set on each bind.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemPressed(getAdapterPosition(), 0);
                }
            });

            removeTagLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            removeTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A remove tap reports option 0, the only option a date row shows.
                    listener.onItemRemoved(getAdapterPosition(), 0);
                }
            });
        }
    }

    /**
     * A single display row. Header rows have a null model. Select option rows set optionModel and
     * optionPosition, and other rows leave optionModel null and optionPosition 0.
     */
    public class LineItem {
        String groupTitle;
        EntityTagDetailsModel model;
        EntityTagOptionDetailsModel optionModel;
        int optionPosition;
        int viewType;

        /**
         * This constructor is used for headers and single-row tag types. optionModel stays null,
         * which getSelectedTagCount uses to fall back to option 0.
         */
        public LineItem(String groupTitle, EntityTagDetailsModel model, int viewType) {
            this.groupTitle = groupTitle;
            this.model = model;
            this.viewType = viewType;
        }

        /**
         * This constructor is used once per option of a select tag. At creation, optionModel is
         * the object at optionPosition in model's options.
         */
        public LineItem(String groupTitle, EntityTagDetailsModel model, EntityTagOptionDetailsModel optionModel, int optionPosition, int viewType) {
            this.groupTitle = groupTitle;
            this.model = model;
            this.optionModel = optionModel;
            this.optionPosition = optionPosition;
            this.viewType = viewType;

        }
    }

    /**
     * position is the adapter row index and can be passed to getItem or getTagModel.
     * optionPosition is the option's index inside that tag, or 0 for rows with a single option.
     */
    public interface AddTagListener {
        void onItemPressed(int position, int optionPosition);
        void onItemRemoved(int position, int optionPosition);
    }
}
