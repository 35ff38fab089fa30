/*
 * Builds a card for one video attachment: a Picasso-loaded thumbnail, either a play overlay or a
 * transcoding progress button, and an optional detail row with the title and a settings button.
 * The constructor reads the book colors, inflates and binds the views, then runs setupLayout. That
 * method sizes the views, picks the overlay or progress state, and loads the thumbnail. While
 * transcoding is pending, a Runnable reposts itself on a Handler every 100 ms and updates progress
 * from the attachment's start and estimated completion times; clearTranscodingListener stops it.
 * Clicks and long clicks go to the MediaItemListener along with the attachment.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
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
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.TranscodingStateEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.LogUtils;
import com.squareup.picasso.Picasso;

import mbanje.kurt.fabbutton.FabButton;

/**
 * Layout of a video item
 */
public class MediaItemVideoLayout extends CardView {

    public static final String LOG_TAG = MediaItemVideoLayout.class.getName();

    @BindView(R.id.video_container_layout) CardView videoContainerLayout;
    @BindView(R.id.video_thumbnail) ImageView videoThumbnailImage;
    @BindView(R.id.video_image_overlay) FrameLayout videoImageOverlay;
    @BindView(R.id.video_play) ImageView videoPlayImage;
    @BindView(R.id.video_transcoding_layout) LinearLayout videoTranscodingLayout;
    @BindView(R.id.video_transcoding_fab) FabButton videoTranscodingFab;
    @BindView(R.id.video_transcoding_progress) TextView videoTranscodingProgressText;
    @BindView(R.id.detail_layout) RelativeLayout detailLayout;
    @BindView(R.id.attachment_name) TextView attachmentName;
    @BindView(R.id.attachment_settings_layout) RelativeLayout attachmentSettingsLayout;

    private Context context;
    private AttachmentModel attachmentModel;
    private MediaItemListener listener;
    private int thumbnailSize;
    private boolean showDetails;

    private int bookColor;
    private int darkColor;

    private Handler handler;

    public MediaItemVideoLayout(Context context, AttachmentModel attachmentModel, MediaItemListener listener, int thumbnailSize, boolean showDetails) {
        super(context);

        this.context = context;
        this.attachmentModel = attachmentModel;
        this.listener = listener;
        this.thumbnailSize = thumbnailSize;
        this.showDetails = showDetails;

        // Both colors come from the last viewed book, not from the attachment. bookColor tints the
        // transcoding button and the settings ripple, and darkColor is the ripple's second color.
        bookColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        darkColor = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getLastViewedBookId());

        // Created before setupLayout, which posts to it in the pending case. A Handler built
        // without a Looper argument uses the current thread's looper, so progress updates run on
        // the thread that built this view.
        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.media_item_video, this, true);
        // Views must be bound before setupLayout, which touches all of them.
        ButterKnife.bind(this, view);

        setupLayout();
    }

    @OnClick(R.id.video_container_layout)
    public void videoContainerLayoutListener() {
        listener.onItemClick(attachmentModel);
    }

    @OnLongClick(R.id.video_container_layout)
    public boolean videoContainerLayoutLongListener() {
        // Returning true consumes the long press, so no click fires after it.
        listener.onLongItemClick(attachmentModel);

        return true;
    }

    @OnClick(R.id.attachment_settings_layout)
    public void settingsLayoutListener() {
        listener.onDetailsClick(attachmentSettingsLayout, attachmentModel);
    }

    /**
     * Removes queued posts of transcodingRunnable. Otherwise it keeps reposting every 100 ms,
     * holding this view, until progress reaches 100.
     */
    public void clearTranscodingListener() {
        handler.removeCallbacks(transcodingRunnable);
    }

    private void setupLayout() {
        // Defaults for the large size are 200 by 150 dp; the small size halves both to 100 by 75.
        int thumbnailWidthDp = 200;
        int thumbnailHeightDp = 150;

        // small thumbnail size
        if (thumbnailSize == MediaItemLayout.THUMBNAIL_SIZE_SMALL) {
            thumbnailWidthDp = 100;
            thumbnailHeightDp = 75;

            ViewGroup.LayoutParams tcFabLayoutParams = videoTranscodingFab.getLayoutParams();
            tcFabLayoutParams.width = (int)AppUtils.pxFromDp(context, 32);
            tcFabLayoutParams.height = (int)AppUtils.pxFromDp(context, 32);
            videoTranscodingFab.setLayoutParams(tcFabLayoutParams);

            ViewGroup.LayoutParams videoPlayLayoutParams = videoPlayImage.getLayoutParams();
            videoPlayLayoutParams.width = (int)AppUtils.pxFromDp(context, 32);
            videoPlayLayoutParams.height = (int)AppUtils.pxFromDp(context, 32);
            videoPlayImage.setLayoutParams(videoPlayLayoutParams);

            TextViewCompat.setTextAppearance(videoTranscodingProgressText, R.style.TextAppearance_Small);
            videoTranscodingProgressText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        }

        videoThumbnailImage.setBackgroundColor(ContextCompat.getColor(context, R.color.color_black));
        videoTranscodingFab.setColor(bookColor);

        // The progress state shows only when transcoding is pending and the source cannot be
        // streamed; a streamable pending video still shows the play overlay. The first progress
        // update runs after 100 ms.
        if (TranscodingStateEnum.PENDING == attachmentModel.getTranscodingState() && !attachmentModel.isCanStreamSource()) {
            videoImageOverlay.setVisibility(View.GONE);
            videoTranscodingLayout.setVisibility(View.VISIBLE);
            videoTranscodingFab.showProgress(true);
            handler.postDelayed(transcodingRunnable, 100);
        }
        else {
            videoImageOverlay.setVisibility(View.VISIBLE);
            videoTranscodingLayout.setVisibility(View.GONE);
        }

        if (showDetails) {
            detailLayout.setVisibility(View.VISIBLE);
            attachmentName.setText(attachmentModel.getTitle());
            attachmentSettingsLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(bookColor, darkColor));
        }
        else {
            detailLayout.setVisibility(View.GONE);

            // Only without details is the container fixed to the chosen thumbnail size, converted
            // from dp with AppUtils.pxFromDp. With details, its size is left as inflated.
            ViewGroup.LayoutParams tcLayoutParams = videoContainerLayout.getLayoutParams();
            tcLayoutParams.width = (int)AppUtils.pxFromDp(context, thumbnailWidthDp);
            tcLayoutParams.height = (int)AppUtils.pxFromDp(context, thumbnailHeightDp);
            videoContainerLayout.setLayoutParams(tcLayoutParams);
        }

        // Crops the downloaded thumbnail to the 4:3 size chosen above, and black shows until it
        // loads.
        Picasso.with(context)
                .load(attachmentModel.getThumbnail().getUrl())
                .resize(thumbnailWidthDp, thumbnailHeightDp)
                .centerCrop()
                .placeholder(R.color.color_black)
                .into(videoThumbnailImage);
    }

    /**
     * Progress is elapsed time over expected duration. With start 1000, estimate 11000 and now
     * 3500, it is 2500 / 10000 = 0.25, so 25 is shown.
     */
    private Runnable transcodingRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long startTime = attachmentModel.getProcessingStartTime();
            long timeEstimate = attachmentModel.getProcessingEstimatedCompletionTime();
            float progress = (currentTime - startTime) / ((float)(timeEstimate - startTime));
            int progressInt = (int)(progress * 100);

            // Below 100 it updates the button and text and posts itself again in 100 ms. At 100 or
            // more it switches the button to indeterminate, hides the percentage and stops
            // reposting.
            if (progressInt < 100) {
                videoTranscodingFab.setProgress(progressInt);
                videoTranscodingProgressText.setText(context.getString(R.string.community_transcoding_progress, progressInt));

                handler.postDelayed(this, 100);
            } else {
                LogUtils.d(LOG_TAG, "Progress Indicator finished before Transcoding");
                videoTranscodingFab.setIndeterminate(true);
                videoTranscodingFab.setProgress(100);
                videoTranscodingFab.showProgress(true);
                videoTranscodingProgressText.setVisibility(View.GONE);
                // The runnable is already running, so this only drops other queued copies; not
                // reposting is what ends the loop.
                handler.removeCallbacks(this);
            }
        }
    };
}
