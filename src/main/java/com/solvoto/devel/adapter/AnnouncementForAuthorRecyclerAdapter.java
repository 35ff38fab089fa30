/*
 * Shows an author's announcements as cards, and at most one card is expanded at a time. Each
 * announcement is wrapped in a LineItem that holds an expanded flag; addItems replaces the whole
 * list, and toggleExpanded collapses every item before setting one. When a card is bound, its
 * texts are filled in and then one of two layouts is chosen: collapsed (margins, low elevation,
 * three message lines, small attachment thumbnail) or expanded (no margins, higher elevation, the
 * full message, and either a media image loaded with Picasso or a file thumbnail). Clicks in the
 * holder pass the adapter position to the listener. addItems, clear and toggleExpanded never call
 * notify, so callers must refresh the view themselves.
 */
package com.solvoto.devel.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.solvoto.devel.model.announcements.AnnouncementListModel;
import com.solvoto.devel.model.announcements.AnnouncementModel;
import com.solvoto.devel.model.announcements.AnnouncementPublishStateEnum;
import com.solvoto.devel.model.announcements.AnnouncementSendStateEnum;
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

/**
 * Implementation of the {@link android.support.v7.widget.RecyclerView.Adapter} to be used by the RecyclerView so we
 * can use it to display the announcement
 */
public class AnnouncementForAuthorRecyclerAdapter extends RecyclerView.Adapter<AnnouncementForAuthorRecyclerAdapter.AnnouncementViewHolder> {

    /**
     * Used for string resources, dp conversion, Picasso and building MediaItemLayout instances.
     */
    private Context context;
    private List<LineItem> items;
    private AnnouncementsForAuthorListener listener;
    /**
     * Book id read once at construction; it is used for the colors and passed to every
     * MediaItemLayout.
     */
    private int bookId;
    /**
     * Book background color, applied to the edit label, the read-more hint and the ripple.
     */
    private int lightColor;
    private int darkColor;

    public AnnouncementForAuthorRecyclerAdapter(Context context) {
        this.context = context;
        // The colors are computed only here, so they stay fixed for the adapter's lifetime even if
        // the last viewed book changes.
        this.bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        RetrieveColor color = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK);
        this.lightColor = color.getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);
        items = new ArrayList<>();
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every row uses the same layout and viewType is ignored. attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.announcement_item, parent, false);
        return new AnnouncementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AnnouncementViewHolder holder, int position) {

        LineItem item = getItem(position);

        holder.titleText.setText(item.model.getTitle());
        holder.editText.setTextColor(lightColor);
        // The post date is formatted with the pattern "MMM d, yyyy", so the 5th of March 2017
        // becomes "Mar 5, 2017", and is then inserted into the announcement_date string.
        String announcementDate = context.getString(R.string.announcement_date, DateUtils.getDate(item.model.getDatePosted(), "MMM d, yyyy"));
        holder.postedText.setText(announcementDate);

        // A null or empty segment name means the announcement targets everyone.
        if (TextUtils.isEmpty(item.model.getSegmentName())) {
            holder.audienceText.setText(context.getString(R.string.announcement_everyone));
        } else {
            holder.audienceText.setText(item.model.getSegmentName());
        }

        // Any publish state other than PUBLISHED shows the "no" label; send states other than SENT
        // are handled the same way below.
        if (AnnouncementPublishStateEnum.PUBLISHED == item.model.getPublishState()) {
            holder.publishedText.setText(context.getString(R.string.announcement_published_yes));
        } else {
            holder.publishedText.setText(context.getString(R.string.announcement_published_no));
        }

        if (AnnouncementSendStateEnum.SENT == item.model.getSendState()) {
            holder.pushStateText.setText(context.getString(R.string.announcement_push_status_sent));
        } else {
            holder.pushStateText.setText(context.getString(R.string.announcement_push_status_unsent));
        }

        holder.messageText.setText(item.model.getBody());

        if (item.isExpanded) {

            // Zero margins let the expanded card span the full width, unlike the 16dp/12dp margins
            // of the collapsed branch.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 0, 0);
            holder.cardContainer.setLayoutParams(p);

            AppUtils.setElevation(holder.cardContainer, AppUtils.pxFromDp(context, 8));

            // Every view field is set in both branches, because a recycled holder may still carry
            // the other state's settings.
            holder.messageText.setMaxLines(Integer.MAX_VALUE);

            // Images and videos appear in the large media area. FILE attachments, and the case
            // with no attachment, go to the thumbnail row instead.
            if (item.model.getAttachment() != null && item.model.getAttachment().getType() != AttachmentTypeEnum.FILE) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.thumbnailLayout.setVisibility(View.GONE);

                if (AttachmentTypeEnum.VIDEO == item.model.getAttachment().getType()) {
                    holder.videoImageOverlay.setVisibility(View.VISIBLE);
                    // For a video the thumbnail URL is loaded and the play overlay is shown; any
                    // other media type loads the attachment URL itself.
                    Picasso.with(context).load(item.model.getAttachment().getThumbnail().getUrl()).into(holder.thumbnailImage);
                } else {
                    holder.videoImageOverlay.setVisibility(View.GONE);
                    Picasso.with(context).load(item.model.getAttachment().getUrl()).into(holder.thumbnailImage);
                }

            } else {
                holder.mediaLayout.setVisibility(View.GONE);
                holder.thumbnailLayout.setVisibility(View.VISIBLE);
                // The row is emptied before reuse, because a recycled holder may still hold the
                // previous item's thumbnail. With no attachment, the row stays visible but empty.
                holder.thumbnailLayout.removeAllViews();
                if (item.model.getAttachment() != null) {
                    MediaItemLayout fileThumbnailLayout = new MediaItemLayout(context, BookFeatureModel.ANNOUNCEMENTS, bookId, item.model.getAttachment());
                    fileThumbnailLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_SMALL);
                    fileThumbnailLayout.setupLayout();
                    holder.thumbnailLayout.addView(fileThumbnailLayout);
                }
            }

        } else {
            holder.mediaLayout.setVisibility(View.GONE);
            holder.messageText.setMaxLines(3);

            // The dp values are converted to pixels and truncated to int; at a density of 2, for
            // example, 12dp becomes 24px and 16dp becomes 32px.
            int dp12 = (int) AppUtils.pxFromDp(context, 12);
            int dp16 = (int) AppUtils.pxFromDp(context, 16);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(dp16, dp12, dp16, dp12);
            holder.cardContainer.setLayoutParams(p);
            AppUtils.setElevation(holder.cardContainer, AppUtils.pxFromDp(context, 2));
            // Styles the collapsed message with the paging read-more string and the light book
            // color.
            WidgetUtils.setupTextAfterEllipsize(context, holder.messageText, context.getString(R.string.paging_read_more), 2, lightColor);
            if (item.model.getAttachment() != null) {
                holder.thumbnailLayout.setVisibility(View.VISIBLE);

                MediaItemLayout peekThumbnailLayout = new MediaItemLayout(context, BookFeatureModel.ANNOUNCEMENTS, bookId, item.model.getAttachment());
                peekThumbnailLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_SMALL);
                peekThumbnailLayout.setupLayout();
                // Clearing before adding keeps exactly one child in the row, which onViewRecycled
                // relies on.
                holder.thumbnailLayout.removeAllViews();
                holder.thumbnailLayout.addView(peekThumbnailLayout);
            } else {
                holder.thumbnailLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only when the thumbnail row holds exactly one MediaItemLayout, and that layout's attachment
     * area holds exactly one MediaItemVideoLayout, is the video's transcoding listener cleared.
     * The cast is valid because onBindViewHolder only ever adds MediaItemLayout children.
     */
    @Override
    public void onViewRecycled(AnnouncementViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder.thumbnailLayout.getChildCount() == 1) {
            MediaItemLayout layout = (MediaItemLayout) holder.thumbnailLayout.getChildAt(0);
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

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the current items instead of appending to them; see createLineItems.
     */
    public void addItems(AnnouncementListModel announcementListModel) {
        createLineItems(announcementListModel);
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * The position must be within the list, or List.get throws IndexOutOfBoundsException; getItem
     * and getAnnouncement have the same rule.
     */
    public boolean isExpanded(int position) {
        return items.get(position).isExpanded;
    }

    public LineItem getItem(int position) {
        return items.get(position);
    }

    public AnnouncementModel getAnnouncement(int position) {
        return items.get(position).model;
    }

    /**
     * Despite its name, this takes an announcement id and returns that id's index, or 0 when no id
     * matches. With ids [5, 9], for example, 9 gives 1 and 7 gives 0.
     */
    public int findAnnouncementAtPosition(int announcementId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).model.getId() == announcementId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Every item is collapsed first, so at most one stays expanded. Passing false, or a position
     * at or past the end, leaves all items collapsed; a negative position makes List.get throw.
     */
    public void toggleExpanded(int position, boolean isExpanded) {
        for (LineItem item : items) {
            item.isExpanded = false;
        }
        if (items.size() > position) {
            items.get(position).isExpanded = isExpanded;
        }
    }

    private void createLineItems(AnnouncementListModel announcement) {
        // A fresh list is built, so items from the previous list are discarded. A null model
        // leaves the list empty, and new items start collapsed because the boolean defaults to
        // false.
        this.items = new ArrayList<>();

        if (announcement != null) {
            for (AnnouncementModel model : announcement.getAnnouncements()) {
                items.add(new LineItem(model));
            }
        }
    }

    public AnnouncementsForAuthorListener getListener() {
        return listener;
    }

    public void setListener(AnnouncementsForAuthorListener listener) {
        this.listener = listener;
    }

    /**
     * Pairs an announcement with its expand state; the state lives here instead of in the holder,
     * so it survives view recycling.
     */
    public class LineItem {

        boolean isExpanded;
        AnnouncementModel model;

        public LineItem(AnnouncementModel model) {
            this.model = model;
        }
    }

    /**
     * Interface to notify clients when actions are done on the elements of the announcements
     */
    public interface AnnouncementsForAuthorListener {
        void onAnnouncementPressed(int position);

        void onEditAnnouncementPressed(int position);

        void onAttachmentPressed(int position);
    }

    /**
     * A non-static inner class, so its click handlers can read the adapter's listener and colors.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card_container)
        CardView cardContainer;
        @BindView(R.id.relative_container)
        RelativeLayout relativeLayout;
        @BindView(R.id.announcement_container)
        LinearLayout containerLayout;
        @BindView(R.id.media_layout)
        RelativeLayout mediaLayout;
        @BindView(R.id.thumbnail_image)
        ImageView thumbnailImage;
        @BindView(R.id.video_image_overlay)
        FrameLayout videoImageOverlay;
        @BindView(R.id.title)
        TextView titleText;
        @BindView(R.id.edit)
        TextView editText;
        @BindView(R.id.posted)
        TextView postedText;
        @BindView(R.id.audience)
        TextView audienceText;
        @BindView(R.id.thumbnail_layout)
        LinearLayout thumbnailLayout;
        @BindView(R.id.message)
        TextView messageText;
        @BindView(R.id.published_status_layout)
        LinearLayout publishedStatusLayout;
        @BindView(R.id.sent_status_layout)
        LinearLayout sentStatusLayout;
        @BindView(R.id.published)
        TextView publishedText;
        @BindView(R.id.push_state)
        TextView pushStateText;

        AnnouncementViewHolder(View itemView) {
            super(itemView);
            // Binding must come first; the code below uses the fields that binding fills.
            ButterKnife.bind(this, itemView);

            // The ripple is built from both book colors once per holder, not on every bind.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while no listener is set. getAdapterPosition can return
                    // RecyclerView.NO_POSITION (-1) while the adapter is changing, and listeners
                    // receive that value unchanged.
                    if (listener != null) {
                        listener.onAnnouncementPressed(getAdapterPosition());
                        // Enables CHANGING animations on the row so that the size change when the
                        // card expands or collapses is animated.
                        relativeLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    }
                }
            });

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditAnnouncementPressed(getAdapterPosition());
                    }
                }
            });

            mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAttachmentPressed(getAdapterPosition());
                    }
                }
            });

        }
    }

}
