/*
 * Renders one tag on an entity as a label line and a value line. A summary form is built from
 * EntityTagSummaryModel and reports taps to a TagListener; a details form is built from
 * EntityTagDetailsModel. Both constructors read the book's background color, inflate and bind the
 * same layout, then hand the model to a setup method. That method shows the value by tag type: a
 * UTC date, a latitude/longitude pair, one option value, or a comma-separated list of values.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.tags.TagLocationActivity;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.tags.EntityTagDetailsModel;
import com.solvoto.devel.model.tags.EntityTagOptionDetailsModel;
import com.solvoto.devel.model.tags.EntityTagSummaryModel;
import com.solvoto.devel.model.tags.TagOptionModel;
import com.solvoto.devel.model.tags.TagTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

public class TagLayout extends FrameLayout {
    private Context context;
    private TagListener listener;
    private int lightColor;
    /**
     * Passed to TagLocationActivity when a location tag is tapped.
     */
    private int bookId;

    @BindView(R.id.container_layout)
    FrameLayout containerLayout;
    @BindView(R.id.separator)
    View separator;
    @BindView(R.id.tag_label)
    TextView tagLabelText;
    @BindView(R.id.tag_name)
    TextView tagNameText;
    @BindView(R.id.tag_layout)
    LinearLayout tagLayout;

    /**
     * Details form; the listener is stored but only setupSummaryLayout attaches it to taps.
     */
    public TagLayout(Context context, int bookId, EntityTagDetailsModel tagDetailsModel, TagListener listener) {
        super(context);
        this.context = context;
        this.bookId = bookId;
        this.listener = listener;
        // The book's background color, which only the summary form applies to its text.
        RetrieveColor retrieveColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK);
        lightColor = retrieveColor.getBackgroundColor();

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        View v = li.inflate(R.layout.tag_layout, this, true);
        ButterKnife.bind(this, v);

        setupDetailsLayout(tagDetailsModel);
    }

    public TagLayout(Context context, int bookId, EntityTagSummaryModel tagSummaryModel, TagListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        RetrieveColor retrieveColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK);
        lightColor = retrieveColor.getBackgroundColor();

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        View v = li.inflate(R.layout.tag_layout, this, true);
        ButterKnife.bind(this, v);

        setupSummaryLayout(tagSummaryModel);
    }

    /**
     * Date and location tags read options.get(0), so their option list must not be empty.
     */
    private void setupSummaryLayout(final EntityTagSummaryModel summaryModel) {
        tagLabelText.setTextColor(lightColor);
        tagNameText.setTextColor(lightColor);

        // A non-empty label is placed into the tag-label format string; an empty or null label
        // hides the line.
        if (!TextUtils.isEmpty(summaryModel.getLabel())) {
            tagLabelText.setText(context.getString(R.string.community_topic_message_tag_label, summaryModel.getLabel()));
        } else {
            tagLabelText.setVisibility(View.GONE);
        }

        // Only the first option's date is shown, formatted as "MMM d, yyyy" in UTC.
        if (TagTypeEnum.DATE.getId() == summaryModel.getTypeId()) {
            tagNameText.setText(DateUtils.getDateInUTC(summaryModel.getOptions().get(0).getDate(), "MMM d, yyyy"));
        } else if (TagTypeEnum.LOCATION.getId() == summaryModel.getTypeId()) {
            final TagOptionModel optionDetailsModel = summaryModel.getOptions().get(0);
            // "##.00" always keeps two decimals, e.g. a latitude of 51.5074 is shown as "51.51".
            DecimalFormat myFormatter = new DecimalFormat("##.00");
            String latitude = myFormatter.format(optionDetailsModel.getLatitude());
            String longitude = myFormatter.format(optionDetailsModel.getLongitude());
            tagNameText.setText(latitude + ", " + longitude);
            containerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = TagLocationActivity.makeIntent(context, bookId,
                            optionDetailsModel.getLatitude(), optionDetailsModel.getLongitude());
                    context.startActivity(intent);
                }
            });
        } else if (summaryModel.getOptions().size() == 1) {
            TagOptionModel optionDetailsModel = summaryModel.getOptions().get(0);
            tagNameText.setText(optionDetailsModel.getValue());
        } else {
            // Values are joined with ", " and the last one gets no separator, e.g. A, B, C gives
            // "A, B, C"; an empty option list gives an empty string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < summaryModel.getOptions().size(); i++) {
                TagOptionModel optionDetailsModel = summaryModel.getOptions().get(i);
                builder.append(optionDetailsModel.getValue());
                if (i + 1 < summaryModel.getOptions().size()) {
                    builder.append(", ");
                }
            }
            tagNameText.setText(builder.toString());
        }

        // Registered after the type branch, so it replaces any click listener set above; a tap
        // passes this layout and the summary model to the listener and is ignored when the
        // listener is null.
        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTagPressed(TagLayout.this, summaryModel);
                }
            }
        });
    }

    /**
     * Details form: keeps the layout's default text colors and passes no taps to TagListener.
     */
    private void setupDetailsLayout(final EntityTagDetailsModel detailsModel) {
        if (!TextUtils.isEmpty(detailsModel.getLabel())) {
            tagLabelText.setText(context.getString(R.string.community_topic_message_tag_label, detailsModel.getLabel()));
        } else {
            tagLabelText.setVisibility(View.GONE);
        }

        if (TagTypeEnum.DATE.getId() == detailsModel.getTypeId()) {
            tagNameText.setText(DateUtils.getDateInUTC(detailsModel.getOptions().get(0).getDate(), "MMM d, yyyy"));
        } else if (TagTypeEnum.LOCATION.getId() == detailsModel.getTypeId()) {
            final EntityTagOptionDetailsModel optionDetailsModel = detailsModel.getOptions().get(0);
            DecimalFormat myFormatter = new DecimalFormat("##.00");
            String latitude = myFormatter.format(optionDetailsModel.getLatitude());
            String longitude = myFormatter.format(optionDetailsModel.getLongitude());
            tagNameText.setText(latitude + ", " + longitude);
            // A tap opens TagLocationActivity with the full coordinates, not the rounded ones
            // shown in the text.
            containerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = TagLocationActivity.makeIntent(context, bookId,
                            optionDetailsModel.getLatitude(), optionDetailsModel.getLongitude());
                    context.startActivity(intent);
                }
            });
        } else if (detailsModel.getOptions().size() == 1) {
            EntityTagOptionDetailsModel optionDetailsModel = detailsModel.getOptions().get(0);
            tagNameText.setText(optionDetailsModel.getValue());
        } else {
            StringBuilder builder = new StringBuilder();
            // Only options flagged as tagged are listed; e.g. X tagged, Y not, Z tagged gives "X,
            // Z".
            List<EntityTagOptionDetailsModel> taggedTags = Func.filter(detailsModel.getOptions(), new Predicate<EntityTagOptionDetailsModel>() {
                @Override
                public boolean apply(EntityTagOptionDetailsModel entityTagOptionDetailsModel) {
                    return entityTagOptionDetailsModel.isTagged();
                }
            });

            // When no option is tagged, tagNameText is left with whatever text the layout gives
            // it.
            if (taggedTags != null && taggedTags.size() > 0) {
                for (int i = 0; i < taggedTags.size() ; i++) {
                    EntityTagOptionDetailsModel optionDetailsModel = taggedTags.get(i);
                    builder.append(optionDetailsModel.getValue());
                    if (i + 1 < taggedTags.size()) {
                        builder.append(", ");
                    }
                }
                tagNameText.setText(builder.toString());
            }
        }
    }

    /**
     * Applies any View visibility constant (VISIBLE, INVISIBLE or GONE) to the divider.
     */
    public void setSeparatorVisibility(int visibility) {
        separator.setVisibility(visibility);
    }

    /**
     * Fired with the tapped layout and its summary model; only the summary form calls it.
     */
    public interface TagListener {
        void onTagPressed(FrameLayout layout, EntityTagSummaryModel summaryModel);
    }
}
