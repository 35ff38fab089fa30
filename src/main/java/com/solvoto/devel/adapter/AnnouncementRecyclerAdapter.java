/*
 * Shows announcement summaries as cards in a RecyclerView. Each card is either collapsed
 * (three-line message, small attachment thumbnail, inset card) or expanded (full message, large
 * image or video preview, edge-to-edge raised card). The constructor wraps the list model in
 * LineItems that carry the expand flag, and toggleExpanded keeps at most one of them expanded.
 * Taps on a holder go to AnnouncementListener with the adapter position. onViewRecycled detaches
 * video transcoding listeners from attachments placed in the thumbnail slot. Book colors are read
 * once in the constructor and shared by every holder.
 */
package com.solvoto.devel.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.layout.MediaItemVideoLayout;
import com.solvoto.devel.model.announcements.AnnouncementSummaryListModel;
import com.solvoto.devel.model.announcements.AnnouncementSummaryModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementRecyclerAdapter extends RecyclerView.Adapter<AnnouncementRecyclerAdapter.AnnouncementViewHolder> {

    /**
     * Set through setListener. While it is null, taps on a card or on its media do nothing.
     */
    private AnnouncementListener listener;
    private Context context;

    /**
     * Last viewed book. It is used both for the color lookups and for building attachment layouts.
     */
    private int bookId;
    /**
     * lightColor and darkColor are computed before any holder exists. The holder constructor reads
     * both for the ripple background, and lightColor also colors the read-more text.
     */
    private int lightColor;
    private int darkColor;

    /**
     * One wrapper per announcement, in the same order as the model list, so an index here is an
     * adapter position.
     */
    private List<LineItem> items;

    public AnnouncementRecyclerAdapter(Context context, AnnouncementSummaryListModel announcementsModel) {
        this.context = context;
        // bookId must be set before the two color lookups below, which take it as an argument.
        this.bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);

        // A null list model gives an empty list, so getItemCount returns 0 instead of failing.
        createLineItems(announcementsModel);
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // There is only one view type: every row uses the same layout, and the collapsed or
        // expanded shape is applied in onBindViewHolder.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_item, parent, false);

        return new AnnouncementViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
        LineItem lineItem = getLineItem(position);
        if (lineItem != null) {
            // Holders are reused, so these views are hidden on every bind to drop whatever state a
            // previous row left.
            holder.editText.setVisibility(View.GONE);
            holder.audienceText.setVisibility(View.GONE);
            holder.publishedStatusLayout.setVisibility(View.GONE);
            holder.sentStatusLayout.setVisibility(View.GONE);

            holder.titleText.setText(lineItem.model.getTitle());
            holder.postedText.setText(DateUtils.getDate(lineItem.model.getDatePosted(), "MMM d, yyyy"));
            holder.messageText.setText(lineItem.model.getBody());

            // Expanded: the card spans the full width with no margin and higher elevation, the
            // message shows all lines, and image or video attachments get the large preview.
            if (lineItem.isExpanded) {
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 0 margin on cardview
                cardParams.setMargins(0, 0, 0, 0);
                holder.cardContainer.setLayoutParams(cardParams);
                // 8 dp of elevation, against 2 dp when collapsed, lifts the open card above its
                // neighbours.
                AppUtils.setElevation(holder.cardContainer, AppUtils.pxFromDp(context, 8));

                // Integer.MAX_VALUE removes the three-line limit that an earlier collapsed bind
                // may have left on this reused TextView.
                holder.messageText.setMaxLines(Integer.MAX_VALUE);

                // Only image and video attachments use the large preview. FILE attachments and
                // rows with no attachment fall through to the small thumbnail slot.
                if (lineItem.model.getAttachment() != null && lineItem.model.getAttachment().getType() != AttachmentTypeEnum.FILE) {
                    // enable for Image and Video Types
                    holder.mediaLayout.setVisibility(View.VISIBLE);
                    holder.thumbnailLayout.setVisibility(View.GONE);

                    // A video loads its thumbnail image and shows the overlay on top. An image
                    // loads its own URL directly.
                    if (AttachmentTypeEnum.VIDEO == lineItem.model.getAttachment().getType()) {
                        holder.videoImageOverlay.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(lineItem.model.getAttachment().getThumbnail().getUrl()).into(holder.thumbnailImage);
                    } else {
                        holder.videoImageOverlay.setVisibility(View.GONE);
                        Picasso.with(context).load(lineItem.model.getAttachment().getUrl()).into(holder.thumbnailImage);
                    }
                } else {
                    holder.mediaLayout.setVisibility(View.GONE);
                    holder.thumbnailLayout.setVisibility(View.VISIBLE);
                    // Cleared before adding, so a reused holder never shows two attachment
                    // layouts. onViewRecycled relies on the slot having a single child.
                    holder.thumbnailLayout.removeAllViews();
                    // A FILE attachment is drawn as a small MediaItemLayout. With no attachment,
                    // the slot stays visible but empty.
                    if (lineItem.model.getAttachment() != null) {
                        MediaItemLayout mediaItemLayout = new MediaItemLayout(context, BookFeatureModel.ANNOUNCEMENTS, bookId,
                                lineItem.model.getAttachment());
                        mediaItemLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_SMALL);
                        mediaItemLayout.setupLayout();
                        holder.thumbnailLayout.addView(mediaItemLayout);
                    }
                }
            } else {
                // dp to px
                int mediumMargin = (int)AppUtils.pxFromDp(context, 12);
                int keylineMargin = (int)AppUtils.pxFromDp(context, 16);
                // apply margin 12/16
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The order is left, top, right, bottom: the keyline margin goes on the sides and
                // the medium margin on the top and bottom.
                cardParams.setMargins(keylineMargin, mediumMargin, keylineMargin, mediumMargin);
                holder.cardContainer.setLayoutParams(cardParams);

                AppUtils.setElevation(holder.cardContainer, AppUtils.pxFromDp(context, 2));

                // Collapsed text is limited to three lines. setupTextAfterEllipsize is then given
                // the read-more label and lightColor for the cut-off text.
                holder.messageText.setMaxLines(3);
                // The large preview is hidden even for image or video attachments, because
                // collapsed rows show every attachment type in the small thumbnail slot.
                holder.mediaLayout.setVisibility(View.GONE);
                WidgetUtils.setupTextAfterEllipsize(context, holder.messageText, context.getString(R.string.paging_read_more), 2, lightColor);

                if (lineItem.model.getAttachment() != null) {
                    holder.thumbnailLayout.setVisibility(View.VISIBLE);

                    MediaItemLayout mediaItemLayout = new MediaItemLayout(context, BookFeatureModel.ANNOUNCEMENTS, bookId,
                            lineItem.model.getAttachment());
                    mediaItemLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_SMALL);
                    mediaItemLayout.setupLayout();

                    // The old child is removed only after the new layout is built, and the new
                    // layout then takes its place, so the slot keeps a single child.
                    holder.thumbnailLayout.removeAllViews();
                    holder.thumbnailLayout.addView(mediaItemLayout);
                } else {
                    // With no attachment, the slot is hidden here rather than left empty as in the
                    // expanded case.
                    holder.thumbnailLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(AnnouncementViewHolder holder) {
        super.onViewRecycled(holder);
        // detach the transcoding listener of a recycled video attachment
        if (holder.thumbnailLayout.getChildCount() == 1) {
            MediaItemLayout layout = (MediaItemLayout)holder.thumbnailLayout.getChildAt(0);
            LinearLayout attachmentLayout = layout.getAttachmentLayout();

            // Only a single child that is a MediaItemVideoLayout has its listener cleared. Image
            // and file attachments need nothing here.
            if (attachmentLayout.getChildCount() == 1) {
                View attachmentLayoutView = attachmentLayout.getChildAt(0);
                if (attachmentLayoutView instanceof MediaItemVideoLayout) {
                    MediaItemVideoLayout mediaItemVideoLayout = (MediaItemVideoLayout) attachmentLayoutView;
                    // Keeps transcoding updates from reaching a view that is about to be rebound
                    // to another announcement.
                    mediaItemVideoLayout.clearTranscodingListener();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to getItemCount() - 1, as
     * getLineItem and isExpanded also do.
     */
    public AnnouncementSummaryModel getItem(int position) {
        return items.get(position).model;
    }

    public LineItem  getLineItem(int position) {
        return items.get(position);
    }

    /**
     * Linear search by announcement id, where the first match wins. It returns 0 when no item has
     * the id, the same value as a match on the first row. For ids [7, 9, 4] it gives 2 for 4, and
     * 0 for both 7 and 5.
     */
    public int getAnnouncementPosition(int announcementId) {
        int announcementPosition = 0;

        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).model.getId() == announcementId) {
                announcementPosition = pos;
                break;
            }
        }

        return announcementPosition;
    }

    public boolean isExpanded(int position) {
        return items.get(position).isExpanded;
    }

    /**
     * Every item is collapsed first, so after the call at most the item at position is expanded,
     * and toggleExpanded(p, false) collapses all of them. Only the flags change and no notify is
     * sent, so a rebind is needed to show the result.
     */
    public void toggleExpanded(int position, boolean expanded) {
        for (LineItem item: items) {
            item.isExpanded = false;
        }

        // toggle
        items.get(position).isExpanded = expanded;
    }

    /**
     * Each announcement gets a LineItem whose isExpanded starts at the boolean default, false.
     */
    private void createLineItems(AnnouncementSummaryListModel listModel) {
        items = new ArrayList<>();

        if (listModel != null) {
            for (AnnouncementSummaryModel model : listModel.getAnnouncements()) {
                items.add(new LineItem(model));
            }
        }
    }

    public void setListener(AnnouncementListener listener) {
        this.listener = listener;
    }

    /**
     * Inner, not static, so click handlers can reach the adapter's listener and colors.
     * ButterKnife.bind fills its fields in the constructor.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.announcement_container) LinearLayout containerLayout;
        @BindView(R.id.relative_container) RelativeLayout relativeLayout;
        @BindView(R.id.title) TextView titleText;
        @BindView(R.id.edit) TextView editText;
        @BindView(R.id.posted) TextView postedText;
        @BindView(R.id.audience) TextView audienceText;
        @BindView(R.id.message) TextView messageText;
        @BindView(R.id.thumbnail_layout) LinearLayout thumbnailLayout;
        @BindView(R.id.media_layout) RelativeLayout mediaLayout;
        @BindView(R.id.thumbnail_image) ImageView thumbnailImage;
        @BindView(R.id.video_image_overlay) FrameLayout videoImageOverlay;
        @BindView(R.id.card_container) CardView cardContainer;
        @BindView(R.id.published_status_layout) LinearLayout publishedStatusLayout;
        @BindView(R.id.sent_status_layout) LinearLayout sentStatusLayout;
        @BindView(R.id.published) TextView publishedText;
        @BindView(R.id.push_state) TextView pushStateText;

        AnnouncementViewHolder(View v) {
            super(v);
            // Binding must come first, because the lines below dereference the bound views.
            ButterKnife.bind(this, v);

            // Ripple from lightColor to darkColor, both read from the enclosing adapter, which set
            // them before any holder was created.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION while the row is
                        // being removed or a layout is pending, and the listener receives that
                        // value unchanged.
                        listener.onAnnouncementPressed(getAdapterPosition());
                        // Turns on animation of size changes inside the card's inner layout, so
                        // the expand or collapse is animated.
                        relativeLayout.getLayoutTransition().enableTransitionType(
                                LayoutTransition.CHANGING);
                    }
                }
            });

            mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Media taps report the same adapter position as card taps. The media
                        // layout is visible only for expanded image or video rows.
                        listener.onAttachmentPressed(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class LineItem {
        /**
         * Package-visible so the adapter can read and flip it. It starts out false.
         */
        boolean isExpanded;
        AnnouncementSummaryModel model;

        public LineItem(AnnouncementSummaryModel model) {
            this.model = model;
        }
    }

    /**
     * Both callbacks receive an adapter position, which can be passed to getItem or getLineItem.
     */
    public interface AnnouncementListener {
        void onAnnouncementPressed(int position);
        void onAttachmentPressed(int position);
    }
}
