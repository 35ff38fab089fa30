/*
 * Backs a RecyclerView that shows a topic's messages, split into per-day sections that each open
 * with a date header row, plus an optional loading footer row. Messages live in two structures:
 * lineItemGroups maps each creation day to its message rows, and lineItems is the flat list whose
 * indexes are the adapter positions. addLineItems rebuilds lineItems from the groups, while
 * addNewItem, updateItem and removeLineItem edit both structures in place. Binding picks a holder
 * by the row's view type and fills author, avatar, time, mention spans, inline code, tags and
 * attachments. None of the mutators call notify methods, so callers must refresh the view
 * themselves.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.tags.ViewTagsActivity;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.helper.PrettifyHighlighter;
import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.layout.MediaItemVideoLayout;
import com.solvoto.devel.layout.TagLayout;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityMessageMentionModel;
import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.tags.EntityTagInfoSummaryModel;
import com.solvoto.devel.model.tags.EntityTagSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.widgets.CircularImageView;
import com.solvoto.devel.widgets.RoundedBackgroundSpan;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.DateTime;

/**
 * A {@link RecyclerView.Adapter} for displaying community topic messages.
 */
public class CommunityTopicMessagesRecyclerAdapter
        extends RecyclerView.Adapter<CommunityTopicMessagesRecyclerAdapter.BaseViewHolder> {

    /**
     * View type ids stored in each LineItem and returned by getItemViewType; onCreateViewHolder
     * maps each id to a layout, and VIEW_TYPE_FOOTER is the case that falls to its final else
     * branch.
     */
    protected static final int VIEW_TYPE_ITEM_DEFAULT = 0;
    protected static final int VIEW_TYPE_ITEM_CODE = 1;
    protected static final int VIEW_TYPE_ITEM_QUOTE = 2;
    protected static final int VIEW_TYPE_ITEM_EMOTE = 3;
    protected static final int VIEW_TYPE_ITEM_EVENT = 4;
    protected static final int VIEW_TYPE_DATE = 5;
    protected static final int VIEW_TYPE_FOOTER = 6;

    /**
     * Passed to ColorHelper, TagLayout, ViewTagsActivity and MediaItemLayout so colours and
     * navigation follow the current book.
     */
    protected int bookId;
    /**
     * The row whose message id equals this value gets selectedColor as its background; every other
     * row gets white.
     */
    protected int highlightedMessageId;
    /**
     * Book background colour, used for mention backgrounds, the container ripple and the footer
     * progress tint.
     */
    protected int lightColor;
    protected int darkColor;
    /**
     * Light background colour of the book, used only to mark the highlighted message.
     */
    protected int selectedColor;
    protected Context context;
    /**
     * Flat list backing the adapter positions, holding date headers, message rows and at most the
     * loading footers that addLoadingItem inserts.
     */
    protected List<LineItem> lineItems;
    /**
     * Keyed by the start of the creation day in milliseconds; sortLineItemGroups keeps the key
     * order newest first, and each group holds its rows in the reverse of their order in
     * lineItems.
     */
    protected LinkedHashMap<Long, List<LineItem>> lineItemGroups;
    protected PrettifyHighlighter prettifyHighlighter;
    /**
     * May be null; every callback site checks it before calling.
     */
    protected TopicMessagesListener listener;

    /**
     * Constructor for {@link CommunityTopicMessagesRecyclerAdapter}. Takes a {@link Context} and
     * a list of {@link CommunityMessageModel} for the data.
     *
     * @param context           {@link Context}
     * @param list              {@link CommunityMessageModel} objects to populate with
     */
    public CommunityTopicMessagesRecyclerAdapter(Context context,
                                                 int bookId,
                                                 int highlightedMessageId,
                                                 List<CommunityMessageModel> list) {
        this.context = context;
        // The group map and the highlighter must exist before createLineItems runs, because
        // addLineItems fills the map and prettifies code messages.
        lineItemGroups = new LinkedHashMap<Long, List<LineItem>>();
        this.bookId = bookId;
        this.highlightedMessageId = highlightedMessageId;

        // The light and dark colours also feed the ripple built in each ItemViewHolder.
        RetrieveColor color = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK);
        lightColor = color.getBackgroundColor();
        darkColor = ColorHelper.applyDarkTint(context, bookId);
        selectedColor = color.getLightBackgroundColor();
        prettifyHighlighter = new PrettifyHighlighter();

        // Builds the initial rows; a null list would fail in addLineItems' loop.
        createLineItems(list);
    }

    /**
     * Each message view type inflates its own layout; any id not matched, in practice
     * VIEW_TYPE_FOOTER, gets the pagination footer.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        if (VIEW_TYPE_ITEM_DEFAULT == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_topic_message_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (VIEW_TYPE_ITEM_CODE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_topic_message_code, parent, false);
            holder = new ItemCodeViewHolder(view);
        } else if (VIEW_TYPE_ITEM_QUOTE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_topic_message_quote, parent, false);
            holder = new ItemQuoteViewHolder(view);
        } else if (VIEW_TYPE_ITEM_EMOTE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_topic_message_emote, parent, false);
            holder = new ItemEmoteViewHolder(view);
        } else if (VIEW_TYPE_ITEM_EVENT == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_topic_message_event, parent, false);
            holder = new ItemEventViewHolder(view);
        } else if (VIEW_TYPE_DATE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_topic_date_item, parent, false);
            holder = new ItemDateViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    /**
     * The code, quote, emote and event holders all extend ItemViewHolder, so they must be tested
     * before the plain ItemViewHolder branch or they would be bound as default messages.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ItemCodeViewHolder) {
            final CommunityTopicMessagesRecyclerAdapter.LineItem item = getItem(position);

            ItemCodeViewHolder itemViewHolder = (ItemCodeViewHolder) holder;
            // Code rows show the precomputed prettified text instead of running buildMentions, and
            // they skip attachments.
            buildContainer(itemViewHolder, position);
            itemViewHolder.contentText.setText(item.prettifiedText);
        } else if (holder instanceof ItemQuoteViewHolder) {
            final ItemQuoteViewHolder itemQuoteViewHolder = (ItemQuoteViewHolder) holder;
            buildItemView(itemQuoteViewHolder, position);
            // The divider can only take the text's height after layout, so a one-shot listener
            // sets it to 2dp wide and as tall as the content text.
            itemQuoteViewHolder.contentText.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v,
                                int left,
                                int top,
                                int right,
                                int bottom,
                                int oldLeft,
                                int oldTop,
                                int oldRight,
                                int oldBottom) {
                            // Removing the listener first keeps it from firing again on later
                            // layouts or piling up across rebinds of the same holder.
                            itemQuoteViewHolder.contentText.removeOnLayoutChangeListener(this);
                            ViewGroup.LayoutParams lp = itemQuoteViewHolder.divider.getLayoutParams();
                            lp.width = (int) AppUtils.pxFromDp(context, 2);
                            lp.height = v.getHeight();
                            itemQuoteViewHolder.divider.setLayoutParams(lp);
                        }
                    });
        } else if (holder instanceof ItemEmoteViewHolder) {
            CommunityMessageModel item = getItemMessageModel(position);
            CommunityUserModel userModel = item.getAuthor().getData();
            ItemEmoteViewHolder itemViewHolder = (ItemEmoteViewHolder) holder;
            // Emote rows skip buildContainer and show the author's full name in bold in front of
            // the text, rendered as HTML.
            String messageString = "<b>" + userModel.getFirstName() + " " + userModel.getLastName() + "</b> " +
                    item.getText();
            itemViewHolder.contentText.setText(AppUtils.fromHtml(messageString));
            buildTags(itemViewHolder.tagsLayout, item);
            // buildAttachments reads the content text to decide whether to hide it, so the text
            // has to be set first.
            buildAttachments(itemViewHolder, item);
        } else if (holder instanceof ItemEventViewHolder) {
            CommunityMessageModel item = getItemMessageModel(position);

            ItemEventViewHolder itemViewHolder = (ItemEventViewHolder) holder;
            // Event text is rendered as HTML with no author line or avatar.
            itemViewHolder.contentText.setText(AppUtils.fromHtml(item.getText()));
            buildTags(itemViewHolder.tagsLayout, item);
            buildAttachments(itemViewHolder, item);
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            buildItemView(itemViewHolder, position);
        } else if (holder instanceof ItemDateViewHolder) {
            ItemDateViewHolder itemViewHolder = (ItemDateViewHolder) holder;
            CommunityMessageModel item = getItemMessageModel(position);
            // A header row's model carries only the formatted day string set in addLineItems or
            // addNewItem.
            itemViewHolder.dateText.setText(item.getText());
        } else {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The footer has no model; binding just shows the spinner tinted with the book colour.
            viewHolder.progressBarLayout.setVisibility(View.VISIBLE);
            viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(this.lightColor,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Any message holder may carry a video attachment whose transcoding listener must be cleared
     * before the holder is reused.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);

        // Unregister any listeners from the attached items.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // buildAttachments always clears the attachment container before adding one
            // MediaItemLayout, so a single child can be cast to that type.
            if (itemViewHolder.attachmentLayout.getChildCount() == 1) {
                MediaItemLayout layout = (MediaItemLayout) itemViewHolder.attachmentLayout.getChildAt(0);

                LinearLayout attachmentLayout = layout.getAttachmentLayout();

                if (attachmentLayout.getChildCount() == 1) {
                    View attachmentLayoutView = attachmentLayout.getChildAt(0);

                    if (attachmentLayoutView instanceof MediaItemVideoLayout) {
                        MediaItemVideoLayout mediaItemVideoLayout = (MediaItemVideoLayout) attachmentLayoutView;
                        mediaItemVideoLayout.clearTranscodingListener();
                    }
                }
            }
        }
    }

    /**
     * The view type comes straight from the line item, so headers, footer and each message kind
     * recycle separately.
     */
    @Override
    public int getItemViewType(int position) {
        LineItem item = getLineItem(position);
        return item.viewType;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    /**
     * Returns null for the footer row, whose LineItem has no model.
     */
    public CommunityMessageModel getItemMessageModel(int position) {
        return lineItems.get(position).model;
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    /**
     * Identity is the message id, matched against message rows only.
     */
    public void addOrUpdateItem(CommunityMessageModel model) {
        if (!isExistingItem(model)) {
            addNewItem(model);
        } else {
            updateItem(model);
        }
    }

    /**
     * The flat list loses at most one row with this id, while every group drops all matches; the
     * date header stays even if its group becomes empty.
     */
    public void removeLineItem(CommunityMessageModel model) {
        LineItem itemToRemove = null;
        // The scan runs to the end, so if an id repeated, the last match is the one removed.
        for (LineItem lineItem : lineItems) {
            if (isViewItem(lineItem.viewType)) {
                if (lineItem.model.getId() == model.getId()) {
                    itemToRemove = lineItem;
                }
            }
        }

        if (itemToRemove != null) {
            lineItems.remove(itemToRemove);
        }

        // Groups hold only message rows, so their models are never null here.
        for (List<LineItem> group : lineItemGroups.values()) {
            // Walking backwards keeps removals from shifting the indexes still to be visited.
            for (int i = group.size() - 1; i >= 0; i--) {
                if (group.get(i).model.getId() == model.getId()) {
                    group.remove(i);
                }
            }
        }
    }

    /**
     * Holder for all message rows; its subclasses reuse these bindings and click handlers, and
     * positions are read at click time through getAdapterPosition.
     */
    public class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.message_time) TextView timeText;
        @BindView(R.id.message_from) TextView fromText;
        @BindView(R.id.profile_image) CircularImageView profileImage;
        @BindView(R.id.message_content) TextView contentText;
        @BindView(R.id.root_layout) RelativeLayout rootLayout;
        @BindView(R.id.message_container) RelativeLayout containerLayout;
        @BindView(R.id.tags_layout) FlowLayout tagsLayout;
        @BindView(R.id.attachment_layout) LinearLayout attachmentLayout;
        @BindView(R.id.top_layout) LinearLayout topLayout;

        ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Tapping the name or the avatar reports the row position so the listener can look up
            // the author.
            fromText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUserPressed(getAdapterPosition());
                    }
                }
            });

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUserPressed(getAdapterPosition());
                    }
                }
            });

            // Each holder gets its own ripple background built from the book colours.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onMessagePressed(containerLayout, getAdapterPosition());
                    }

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // The content text is clickable for its mention spans and would take the long press
            // itself, so the press is passed on to the container to reach onMessagePressed.
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    containerLayout.setSelected(true);
                    containerLayout.setPressed(true);
                    // Selected and pressed are set first so the container shows its pressed look
                    // during the forwarded long click.
                    containerLayout.performLongClick();
                    return false;
                }
            });
        }
    }

    /**
     * Adds the vertical bar that the bind step sizes to the text height.
     */
    public class ItemQuoteViewHolder extends ItemViewHolder {
        @BindView(R.id.divider) View divider;

        ItemQuoteViewHolder(View view) {
            super(view);
        }
    }

    public class ItemCodeViewHolder extends ItemViewHolder {
        ItemCodeViewHolder(View view) {
            super(view);
        }
    }

    public class ItemEmoteViewHolder extends ItemViewHolder {
        ItemEmoteViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class ItemEventViewHolder extends ItemViewHolder {
        ItemEventViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the day header row, showing only the header text.
     */
    public class ItemDateViewHolder extends BaseViewHolder {
        @BindView(R.id.date) TextView dateText;

        ItemDateViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for the loading row shown while more messages are fetched.
     */
    public class FooterViewHolder extends BaseViewHolder {
        @BindView(R.id.progress_bar_layout) RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Common base so the adapter can be typed over all holder kinds.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }
    }

    /**
     * One row of the list; the model is null only for the loading footer.
     */
    private static class LineItem {
        private int viewType;
        private CommunityMessageModel model;
        /**
         * Set only for code rows, since building highlighted text is costly and is done once per
         * model rather than at each bind.
         */
        private Spanned prettifiedText;

        public LineItem(CommunityMessageModel model, int viewType) {
            this.model = model;
            this.viewType = viewType;
            this.prettifiedText = null;
        }

        public LineItem(CommunityMessageModel model, int viewType, Spanned prettifiedText) {
            this.model = model;
            this.viewType = viewType;
            this.prettifiedText = prettifiedText;
        }
    }

    /**
     * Sets up an item for display.
     *
     * @param itemViewHolder {@link ItemViewHolder} The entire item view that handles the
     * building
     */
    private void buildItemView(ItemViewHolder itemViewHolder, int position) {
        // Used for default and quote rows; buildContainer sets the header parts, and the text must
        // be set by buildMentions before buildAttachments checks whether it is empty.
        CommunityMessageModel item = getItemMessageModel(position);

        // Setup container.
        buildContainer(itemViewHolder, position);

        buildMentions(itemViewHolder.contentText, item);

        // Build tags.
        buildTags(itemViewHolder.tagsLayout, item);

        // Build attachments.
        buildAttachments(itemViewHolder, item);
    }

    /**
     * Sets up container for a message.
     *
     * @param itemViewHolder {@link ItemViewHolder} The entire item view that handles the
     * building
     */
    private void buildContainer(ItemViewHolder itemViewHolder, int position) {
        // Reads the previous row to decide whether this message continues the same author's run.
        CommunityMessageModel item = getItemMessageModel(position);
        CommunityUserModel userModel = item.getAuthor().getData();

        CommunityMessageModel previousItem = null;
        // The previous row may be the footer, whose model is null, or a date header, whose model
        // has no author set, so both null checks are needed before comparing authors.
        if (position > 0) {
            previousItem = getItemMessageModel(position - 1);
        }

        int vPadding;
        int hPadding;

        // Consecutive messages from the same author are collapsed, unless the previous one is an emote or event.
        if (previousItem != null &&
                previousItem.getAuthor() != null &&
                previousItem.getAuthor().getData().getId() == item.getAuthor().getData().getId() &&
                previousItem.getTypeId() != CommunityMessageModel.TYPE_ID_EMOTE &&
                previousItem.getTypeId() != CommunityMessageModel.TYPE_ID_EVENT) {
            // Continuation rows drop the avatar and the name/time line and are indented 60dp on
            // the left with tighter 4dp vertical padding.
            vPadding = (int) AppUtils.pxFromDp(context, 4);
            hPadding = (int) AppUtils.pxFromDp(context, 60);

            itemViewHolder.containerLayout.setPadding(hPadding, vPadding, 0, vPadding);
            itemViewHolder.profileImage.setVisibility(View.GONE);
            itemViewHolder.topLayout.setVisibility(View.GONE);
        } else {
            // First rows of a run show the avatar and name/time line with 10dp left and 5dp
            // vertical padding.
            vPadding = (int) AppUtils.pxFromDp(context, 5);
            hPadding = (int) AppUtils.pxFromDp(context, 10);

            itemViewHolder.containerLayout.setPadding(hPadding, vPadding, 0, vPadding);
            itemViewHolder.profileImage.setVisibility(View.VISIBLE);
            itemViewHolder.topLayout.setVisibility(View.VISIBLE);
        }

        // Set user profile image.
        int imageSize = (int) AppUtils.pxFromDp(context, 50);
        // The thumbnail is cropped to 50dp square to match the avatar slot.
        Picasso.with(context)
                .load(userModel.getProfilePicThumbnail().getUrl())
                .centerCrop()
                .resize(imageSize, imageSize)
                .into(itemViewHolder.profileImage);

        // Set message highlighting.
        if (highlightedMessageId == item.getId()) {
            // The background is set on every bind so a recycled holder never keeps a previous
            // row's highlight.
            itemViewHolder.rootLayout.setBackgroundColor(selectedColor);
        } else {
            itemViewHolder.rootLayout.setBackgroundColor(Color.WHITE);
        }

        // Set time.
        itemViewHolder.timeText.setText(DateUtils.determineDateMessage(this.context, new DateTime(item.getDateCreated())));

        // Set user.
        itemViewHolder.fromText.setText(userModel.getFirstName() + " " + userModel.getLastName());

        // Reset here because buildAttachments may have hidden the text in this recycled holder
        // earlier.
        itemViewHolder.contentText.setVisibility(View.VISIBLE);

        buildTags(itemViewHolder.tagsLayout, item);
    }

    /**
     * Sets up tags for an item.
     *
     * @param flowLayout {@link FlowLayout} The entire item view that handles the building
     * @param item       {@link CommunityMessageModel} The line item
     */
    private void buildTags(FlowLayout flowLayout, final CommunityMessageModel item) {
        // With no tag info, a null tag list or an empty one, the layout is only hidden; its old
        // children stay until tags are shown again.
        if (item.getTagInfo() == null ||
                item.getTagInfo().getTags() == null ||
                item.getTagInfo().getTags().size() <= 0) {
            flowLayout.setVisibility(View.GONE);
        } else {
            // Clearing first keeps a recycled holder from showing the previous message's tags.
            flowLayout.removeAllViews();

            for (int i = 0; i < item.getTagInfo().getTags().size(); i++) {
                EntityTagSummaryModel tag = item.getTagInfo().getTags().get(i);

                TagLayout layout = new TagLayout(context,
                        bookId,
                        tag,
                        new TagLayout.TagListener() {
                            @Override
                            public void onTagPressed(FrameLayout rootLayout, EntityTagSummaryModel model) {
                                // Any tag opens the tag screen for the whole message entity, not
                                // for the tapped tag.
                                Intent intent = ViewTagsActivity.makeIntent(
                                        context,
                                        bookId,
                                        item.getTagInfo().getEntityTypeId(),
                                        item.getTagInfo().getEntityId());
                                context.startActivity(intent);
                            }
                        });
                // Every tag except the last shows its separator.
                if (i + 1 < item.getTagInfo().getTags().size()) {
                    layout.setSeparatorVisibility(View.VISIBLE);
                }
                flowLayout.addView(layout);
            }

            flowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set mentions.
     */
    private void buildMentions(TextView textView, final CommunityMessageModel item) {
        // HTML entities are decoded first, so mention offsets are applied to the decoded text;
        // empty or null text is set as is with no spans.
        String unescapedString = StringEscapeUtils.unescapeHtml4(item.getText());
        if (!TextUtils.isEmpty(unescapedString)) {
            final SpannableStringBuilder mentionSpannable = new SpannableStringBuilder();
            mentionSpannable.append(unescapedString);

            int mentionAdditionalLength = 0;
            // Each mention gets a space inserted before and after it, and each earlier mention has
            // shifted later text by 2. For "hi @bob and @amy" with mentions at (3,4) and (12,4),
            // the first span covers 4 to 8, and the second insert lands at 12+2=14, giving a span
            // of 15 to 19. This relies on mentions arriving in ascending start order.
            for (final CommunityMessageMentionModel mentionModel : item.getMentions()) {
                int start;
                int end;

                // A mention at offset 0 can only be first when mentions are sorted, so this branch
                // gives the same offsets as the general one with no prior shift.
                if (mentionModel.getStartPosition() == 0) {
                    mentionSpannable.insert(mentionModel.getStartPosition(), " ");
                    mentionSpannable.insert(mentionModel.getStartPosition() + mentionModel.getLength() + 1, " ");
                    start = mentionModel.getStartPosition() + 1;
                    end = (mentionModel.getStartPosition() + mentionModel.getLength() + 1);
                } else {
                    // The second insert sits one further along because the first space has already
                    // moved the mention right by one.
                    mentionSpannable.insert(mentionModel.getStartPosition() + mentionAdditionalLength, " ");
                    mentionSpannable.insert(mentionModel.getStartPosition() +
                            mentionModel.getLength() +
                            mentionAdditionalLength + 1, " ");
                    start = mentionModel.getStartPosition() + mentionAdditionalLength + 1;
                    end = (mentionModel.getStartPosition() +
                            mentionModel.getLength() +
                            mentionAdditionalLength + 1);
                }

                // Both spans cover only the mention text, leaving the inserted spaces outside the
                // rounded background.
                mentionSpannable.setSpan(new RoundedBackgroundSpan(context, lightColor),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The mention opens the user only when the mention has a user and a listener is
                // set.
                mentionSpannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null && mentionModel.getUser() != null) {
                            listener.onMentionPressed(mentionModel.getUser().getId());
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Two characters were inserted for this mention, so later offsets move by 2.
                mentionAdditionalLength += 2;
            }

            // Backtick pairs mark inline code; the reluctant match takes the nearest closing
            // backtick on the same line, since the dot does not cross line breaks.
            Pattern p = Pattern.compile("(`.*?`)");
            Matcher m = p.matcher(mentionSpannable.toString());

            while (m.find()) {
                // The closing backtick is deleted first so that m.start() still points at the
                // opening one. For "use `ls` now", start 4 and end 8 become "use ls now" with the
                // code at 4 to 6.
                mentionSpannable.replace(m.end() - 1, m.end(), "");
                mentionSpannable.replace(m.start(), m.start() + 1, "");

                // Two backticks with nothing between them leave no text to style.
                if (m.end() - 2 > m.start()) {
                    // A pair with nothing between them is removed with no styling.
                    mentionSpannable.setSpan(new TypefaceSpan("monospace"),
                            m.start(),
                            m.end() - 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mentionSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY),
                            m.start(),
                            m.end() - 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The text has shrunk, so matching restarts on the new string; each pass deletes
                // two backticks, so the loop ends.
                m = Pattern.compile("(`.*?`)").matcher(mentionSpannable.toString());
            }

            textView.setText(mentionSpannable);
            // LinkMovementMethod is what lets the ClickableSpan mentions receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setClickable(true);
        } else {
            textView.setText(unescapedString);
        }
    }

    private LineItem getLineItem(int position) {
        return lineItems.get(position);
    }

    /**
     * Rebuilds the map so its iteration order follows the key comparator, newest day first.
     */
    private void sortLineItemGroups() {
        LinkedHashMapKeyValueComparator vc = new LinkedHashMapKeyValueComparator(lineItemGroups);
        // The comparator never returns 0, so this TreeMap is only filled and copied back, never
        // queried by key.
        TreeMap<Long, List<LineItem>> new_map = new TreeMap<Long, List<LineItem>>(vc);
        new_map.putAll(lineItemGroups);

        // Refilling the LinkedHashMap keeps the sorted order as insertion order while key lookups
        // still work through equals.
        lineItemGroups.clear();
        lineItemGroups.putAll(new_map);
    }

    /**
     * Orders day keys in descending order; the base map it is given is not read by compare.
     */
    private class LinkedHashMapKeyValueComparator implements Comparator<Long> {
        Map<Long, List<LineItem>> base;

        private LinkedHashMapKeyValueComparator(Map<Long, List<LineItem>> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        @Override
        public int compare(Long a, Long b) {
            // Later days come first. Distinct keys never compare equal, and equal keys never arise
            // because the source map has unique keys.
            if (a > b) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }
    }

    /**
     * True for the five message view types, false for date headers and the footer.
     */
    private boolean isViewItem(int viewType) {
        return viewType == VIEW_TYPE_ITEM_DEFAULT
                || VIEW_TYPE_ITEM_CODE == viewType
                || VIEW_TYPE_ITEM_QUOTE == viewType
                || VIEW_TYPE_ITEM_EMOTE == viewType
                || VIEW_TYPE_ITEM_EVENT == viewType;
    }

    /**
     * Appends a single message to the end of the flat list, adding a day header before it when its
     * day has no group yet; the group receives its own LineItem at index 0, matching the reverse
     * order groups keep.
     */
    private void addNewItem(CommunityMessageModel model) {
        // Formatting to a day pattern and parsing back yields the start of that day in the default
        // locale, so all messages from one calendar day share a key.
        String createdDateString = DateUtils.getDate(model.getDateCreated(), "MMM d, yyyy");
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

        Long createdDate = null;
        try {
            createdDate = format.parse(createdDateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A new day's header is appended at the end, so this path assumes the new message is later
        // than everything already listed.
        if (!lineItemGroups.containsKey(createdDate)) {
            lineItemGroups.put(createdDate, new ArrayList<>());

            CommunityMessageModel header = new CommunityMessageModel();
            createdDateString = DateUtils.getDate(model.getDateCreated(), "EEEE MMMM dd");
            header.setText(createdDateString);
            lineItems.add(new LineItem(header, VIEW_TYPE_DATE));
        }

        // Keeps the groups newest first for the next full rebuild in addLineItems.
        sortLineItemGroups();

        if (model.getTypeId() == CommunityMessageModel.TYPE_ID_DEFAULT) {
            // Group and flat list get separate LineItem objects here, which is why updateItem
            // walks both structures.
            lineItemGroups.get(createdDate).add(0,
                    new LineItem(model, VIEW_TYPE_ITEM_DEFAULT));
            lineItems.add(new LineItem(model, VIEW_TYPE_ITEM_DEFAULT));
        } else if (CommunityMessageModel.TYPE_ID_CODE == model.getTypeId()) {
            lineItemGroups.get(createdDate).add(0,
                    new LineItem(model, VIEW_TYPE_ITEM_CODE));
            // Only the flat list entry needs prettified text, since binding reads from lineItems.
            Spanned prettifiedText = AppUtils.fromHtml(prettifyHighlighter.highlight(model.getText()));
            lineItems.add(new LineItem(model, VIEW_TYPE_ITEM_CODE, prettifiedText));
        } else if (CommunityMessageModel.TYPE_ID_QUOTE == model.getTypeId()) {
            lineItemGroups.get(createdDate).add(0,
                    new LineItem(model, VIEW_TYPE_ITEM_QUOTE));
            lineItems.add(new LineItem(model, VIEW_TYPE_ITEM_QUOTE));
        } else if (CommunityMessageModel.TYPE_ID_EMOTE == model.getTypeId()) {
            lineItemGroups.get(createdDate).add(0,
                    new LineItem(model, VIEW_TYPE_ITEM_EMOTE));
            lineItems.add(new LineItem(model, VIEW_TYPE_ITEM_EMOTE));
        } else if (CommunityMessageModel.TYPE_ID_EVENT == model.getTypeId()) {
            lineItemGroups.get(createdDate).add(0,
                    new LineItem(model, VIEW_TYPE_ITEM_EVENT));
            lineItems.add(new LineItem(model, VIEW_TYPE_ITEM_EVENT));
        }
    }

    /**
     * Replaces the attachment view with a fresh MediaItemLayout on each bind, and hides the text
     * when the attachment stands alone; with no attachment the container is only hidden.
     */
    protected void buildAttachments(final ItemViewHolder itemViewHolder, CommunityMessageModel item) {
        if (item.getAttachment() != null) {
            itemViewHolder.attachmentLayout.setVisibility(View.VISIBLE);

            // This depends on the caller having set the content text before this call.
            if (itemViewHolder.contentText.getText().toString().isEmpty()) {
                itemViewHolder.contentText.setVisibility(View.GONE);
            } else {
                itemViewHolder.contentText.setVisibility(View.VISIBLE);
            }

            // setupLayout has to run before the layout is added so it is populated when shown.
            MediaItemLayout mediaItemLayout = new MediaItemLayout(context, BookFeatureModel.COMMUNITY, bookId, item.getAttachment());
            mediaItemLayout.setupLayout();

            itemViewHolder.attachmentLayout.removeAllViews();
            itemViewHolder.attachmentLayout.addView(mediaItemLayout);
        } else {
            itemViewHolder.attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first row whose tag info matches the entity id and type has its tag list replaced
     * in place; the return is that row's position for a targeted refresh, or -1 if none matched.
     */
    public int updateTagInfo(EntityTagInfoSummaryModel tagInfo) {
        for (int i = 0; i < lineItems.size(); i++) {
            LineItem lineItem = lineItems.get(i);

            if (lineItem.model != null && lineItem.model.getTagInfo() != null) {
                EntityTagInfoSummaryModel tagInfoSummaryModel = lineItem.model.getTagInfo();

                if (tagInfoSummaryModel.getEntityId() == tagInfo.getEntityId() &&
                        tagInfoSummaryModel.getEntityTypeId() == tagInfo.getEntityTypeId()) {
                    tagInfoSummaryModel.setTags(tagInfo.getTags());
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Swaps in the new model wherever this id appears; rows built by addLineItems are the same
     * objects in both structures, so they may be replaced twice with the same result.
     */
    public void updateItem(CommunityMessageModel model) {
        for (LineItem lineItem : lineItems) {
            if (isViewItem(lineItem.viewType)) {
                if (lineItem.model.getId() == model.getId()) {
                    replaceModel(lineItem, model);
                }
            }
        }

        // Groups contain only message rows, so lineItem.model is never null in this loop.
        for (List<LineItem> group : lineItemGroups.values()) {
            for (LineItem lineItem : group) {
                if (lineItem.model.getId() == model.getId()) {
                    replaceModel(lineItem, model);
                }
            }
        }
    }

    /**
     * Code rows recompute their highlighted text, since binding never highlights.
     */
    private void replaceModel(LineItem lineItem, CommunityMessageModel model) {
        lineItem.model = model;
        if (VIEW_TYPE_ITEM_CODE == lineItem.viewType) {
            lineItem.prettifiedText = AppUtils.fromHtml(prettifyHighlighter.highlight(model.getText()));
        }
    }

    /**
     * Merges the given messages into the day groups, skipping deleted ones, then rebuilds
     * lineItems from scratch, so any loading footer is dropped.
     */
    public void addLineItems(List<CommunityMessageModel> models) {
        for (CommunityMessageModel model : models) {
            // Messages whose type id matches none of the five types are skipped; only their day
            // group, possibly empty, is created.
            if (!model.isDeleted()) {
                // Same day key as in addNewItem: the start of the creation day in milliseconds.
                String createdDateString = DateUtils.getDate(model.getDateCreated(), "MMM d, yyyy");
                SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

                Long createdDate = null;
                try {
                    createdDate = format.parse(createdDateString).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (!lineItemGroups.containsKey(createdDate)) {
                    lineItemGroups.put(createdDate, new ArrayList<>());
                }

                // Rows are appended to the group in arrival order; the rebuild below reverses that
                // order.
                if (model.getTypeId() == CommunityMessageModel.TYPE_ID_DEFAULT) {
                    lineItemGroups.get(createdDate).add(
                            new LineItem(model, VIEW_TYPE_ITEM_DEFAULT));
                } else if (CommunityMessageModel.TYPE_ID_CODE == model.getTypeId()) {
                    Spanned prettifiedText = AppUtils.fromHtml(prettifyHighlighter.highlight(model.getText()));
                    lineItemGroups.get(createdDate).add(
                            new LineItem(model, VIEW_TYPE_ITEM_CODE, prettifiedText));
                } else if (CommunityMessageModel.TYPE_ID_QUOTE == model.getTypeId()) {
                    lineItemGroups.get(createdDate).add(
                            new LineItem(model, VIEW_TYPE_ITEM_QUOTE));
                } else if (CommunityMessageModel.TYPE_ID_EMOTE == model.getTypeId()) {
                    lineItemGroups.get(createdDate).add(
                            new LineItem(model, VIEW_TYPE_ITEM_EMOTE));
                } else if (CommunityMessageModel.TYPE_ID_EVENT == model.getTypeId()) {
                    lineItemGroups.get(createdDate).add(
                            new LineItem(model, VIEW_TYPE_ITEM_EVENT));
                }
            }
        }

        // The groups must be newest first before the rebuild, because each group is pushed onto
        // the front.
        sortLineItemGroups();
        lineItems.clear();

        // Newest day first, each group's rows go to the front one by one, reversing them, then the
        // header goes in front. With days D2 newer than D1, the result is H1, D1 rows, H2, D2
        // rows.
        Set<Long> keys = lineItemGroups.keySet();
        for (Long key : keys) {
            String createdDateString = DateUtils.getDate(key, "EEEE MMMM dd");

            for (LineItem lineItem : lineItemGroups.get(key)) {
                // These are the same LineItem objects held in the group, so edits through either
                // structure show in both.
                lineItems.add(0, lineItem);
            }

            CommunityMessageModel header = new CommunityMessageModel();
            header.setText(createdDateString);
            // The header text is the weekday, month name and day of the group's key.
            lineItems.add(0, new LineItem(header, VIEW_TYPE_DATE));
        }
    }

    /**
     * The footer goes to index 0 with a null model, so code reading models must allow for it.
     */
    public void addLoadingItem() {
        LineItem lineItem = new LineItem(null, VIEW_TYPE_FOOTER);
        lineItems.add(0, lineItem);
    }

    /**
     * The whole list is scanned, so the last footer found is removed; nothing happens if there is
     * none.
     */
    public void removeLoadingItem() {
        LineItem lineItemToRemove = null;

        for (LineItem lineItem : lineItems) {
            if (VIEW_TYPE_FOOTER == lineItem.viewType) {
                lineItemToRemove = lineItem;
            }
        }

        if (lineItemToRemove != null) {
            lineItems.remove(lineItemToRemove);
        }
    }

    /**
     * Returns 0 both for a match at the first row and for no match at all, so callers cannot tell
     * the two apart.
     */
    public int getMessagePosition(int messageId) {
        int messagePosition = 0;
        for (int i = 0; i < lineItems.size(); i++) {
            LineItem lineItem = lineItems.get(i);
            if (lineItem.model != null && lineItem.model.getId() == messageId) {
                messagePosition = i;
                break;
            }
        }
        return messagePosition;
    }

    /**
     * Null clears the listener; every callback checks for it.
     */
    public void setListener(TopicMessagesListener listener) {
        this.listener = listener;
    }

    /**
     * Starts with an empty flat list so addLineItems can fill it.
     */
    private void createLineItems(List<CommunityMessageModel> messages) {
        lineItems = new ArrayList<>();
        addLineItems(messages);
    }

    /**
     * Headers and footer are skipped, so only real message rows count as existing.
     */
    private boolean isExistingItem(CommunityMessageModel model) {
        for (LineItem lineItem : lineItems) {
            if (isViewItem(lineItem.viewType)) {
                if (lineItem.model.getId() == model.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Positions passed back are adapter positions at the time of the click, so the receiver should
     * resolve them through getItem or getItemMessageModel.
     */
    public interface TopicMessagesListener {
        void onUserPressed(int position);

        void onMessagePressed(View view, int position);

        void onMentionPressed(int userId);
    }
}
