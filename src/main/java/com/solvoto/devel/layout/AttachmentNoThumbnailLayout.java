/*
 * Shows one attachment of a book feature as a tile with a title, a preview image and, for videos,
 * an overlay icon. The row is inflated into the given parent rather than into this view itself.
 * The constructor picks the preview: a black background while transcoding is pending, a
 * Picasso-loaded thumbnail for files, and otherwise a bitmap decoded from the attachment URL with
 * a thumbnail fallback. A tap opens images and videos in MediaViewerActivity; for files it logs a
 * start event, registers onComplete and starts a download. onComplete and onDetachedFromWindow
 * share receiverRegistered, so the receiver is unregistered at most once per registration.
 */
package com.solvoto.devel.layout;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.TranscodingStateEnum;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.squareup.picasso.Picasso;

public class AttachmentNoThumbnailLayout extends LinearLayout{

    @BindView(R.id.attachment_image)
    ImageView attachmentImage;
    @BindView(R.id.video_overlay)
    ImageView videoOverlayImage;
    @BindView(R.id.attachment_title)
    TextView attachmentTitleText;

    /**
     * Set only in the constructor and read again at tap time to choose the action.
     */
    private AttachmentModel model;
    /**
     * Used for inflation, the video dialog, and both registering and unregistering onComplete.
     */
    private Context context;
    /**
     * Matched against BookFeatureModel constants to pick which analytics event to send; an
     * unmatched id sends none.
     */
    private final int bookFeatureId;
    /**
     * Taken from the app's last viewed book when the tile is built, not from the model, and sent
     * with every analytics event.
     */
    private final int bookId;
    /**
     * True between registerReceiver and the first unregister. It is checked before each unregister
     * because Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    private boolean receiverRegistered;

    public AttachmentNoThumbnailLayout(Context context, ViewGroup root, AttachmentModel aModel, int bookFeatureId) {
        super(context);
        this.context = context;
        this.model = aModel;
        this.bookFeatureId = bookFeatureId;
        bookId = KnowledgeApp.getInstance().getLastViewedBookId();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the bound views and the click container are looked up
        // in this attachment's own view, which is then added to root.
        View view = inflater.inflate(R.layout.attachment_no_thumbnail, root, false);
        root.addView(view);
        // Binds the annotated fields and the click handler against the inflated child, since that
        // is where the ids live.
        ButterKnife.bind(this, view);

        attachmentTitleText.setText(aModel.getTitle());

        // Only VIDEO shows the play overlay; for a type outside these three, the overlay keeps its
        // inflated visibility.
        if(AttachmentTypeEnum.FILE == aModel.getType()){
            videoOverlayImage.setVisibility(GONE);
        }else if(AttachmentTypeEnum.VIDEO == aModel.getType()){
            videoOverlayImage.setVisibility(VISIBLE);
        }else if(AttachmentTypeEnum.IMAGE == aModel.getType()){
            videoOverlayImage.setVisibility(GONE);
        }

        // Transcoding state is checked before type, so a pending attachment of any type gets a
        // plain black tile and no image request.
        if(TranscodingStateEnum.PENDING == aModel.getTranscodingState()){
            attachmentImage.setBackgroundColor(ContextCompat.getColor(context, R.color.color_black));
        }else if(AttachmentTypeEnum.FILE == aModel.getType()){
            // fit() scales to the ImageView's measured size; if the thumbnail fails to load, the
            // document icon is shown instead.
            Picasso.with(context)
                    .load(aModel.getThumbnail().getUrl())
                    .error(R.mipmap.ic_document_16dp)
                    .fit()
                    .into(attachmentImage);
        }else{
            // getUrl() is treated as a local file path here. decodeFile returns null when no
            // readable image is at that path, for example a remote URL, and that sends control to
            // the thumbnail download below.
            Bitmap bitmap = BitmapFactory.decodeFile(aModel.getUrl());
            if(bitmap != null){
                attachmentImage.setImageBitmap(bitmap);
            }else{
                // The thumbnail is resized to 200 by 150 pixels and centre-cropped, with black
                // shown until it arrives.
                Picasso.with(context).load(aModel.getThumbnail().getUrl())
                        .resize(200, 150)
                        .centerCrop()
                        .placeholder(R.color.color_black)
                        .into(attachmentImage);
            }
        }
    }

    /**
     * Runs on taps of the container. Images and videos open only when a path exists, while files
     * always start a download.
     */
    @OnClick(R.id.video_attachment_container) public void videoAttachmentContianerListener(){
        if(AttachmentTypeEnum.IMAGE == model.getType()){
            // An image with an empty or null URL does nothing on tap.
            if(!TextUtils.isEmpty(model.getUrl())){
                Intent intent = MediaViewerActivity.makeIntent(getContext(), AttachmentTypeEnum.IMAGE.name(), model.getUrl(), model.getId(), bookFeatureId);
                getContext().startActivity(intent);
            }
        }
        else if(AttachmentTypeEnum.VIDEO == model.getType()){
            // An empty result means there is no playable rendition yet, so the user gets a dialog
            // instead of the viewer.
            String mediaPath = AppHelper.getHighestResolutionVideoFromAttachment(model);
            if(!TextUtils.isEmpty(mediaPath)){
                Intent intent = MediaViewerActivity.makeIntent(getContext(), AttachmentTypeEnum.VIDEO.name(), mediaPath, model.getId(), bookFeatureId);
                getContext().startActivity(intent);
            }else{
                new MaterialDialog.Builder(context)
                        .content(context.getString(R.string.media_chooser_video_not_ready))
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }else if(AttachmentTypeEnum.FILE == model.getType()){
            // Records the download start for the six tracked features, keyed by book id and
            // attachment id.
            switch(bookFeatureId){
                case BookFeatureModel.ANNOUNCEMENTS:
                    KnowledgeApp.getInstance().getAnalyticsTracker().announcementsFileDownloadInit(bookId, model.getId());
                    break;
                case BookFeatureModel.COMMUNITY:
                    KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadInit(bookId, model.getId());
                    break;
                case BookFeatureModel.CONTACTS:
                    KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadInit(bookId, model.getId());
                    break;
                case BookFeatureModel.SUPPORT:
                    KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadInit(bookId, model.getId());
                    break;
                case BookFeatureModel.SURVEY:
                    KnowledgeApp.getInstance().getAnalyticsTracker().surveyFileDownloadInit(bookId, model.getId());
                    break;
                case BookFeatureModel.FORUM:
                    KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadInit(bookId, model.getId());
                    break;
                default:
                    //No analytics
                    break;
            }
            // Registered before the download starts, so a completion broadcast cannot arrive with
            // no receiver in place.
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
            AppHelper.downloadMedia(context, model.getUrl(), model.getTitle());
        }
    }

    /**
     * Sends the completion event for the same feature set as the start event, then unregisters
     * itself, so one completion is logged per registration. The broadcast's download id is not
     * read, so the first DownloadManager completion received after registering is the one counted.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            switch(bookFeatureId){
                case BookFeatureModel.ANNOUNCEMENTS:
                    KnowledgeApp.getInstance().getAnalyticsTracker().announcementsFileDownloadComplete(bookId, model.getId());
                    break;
                case BookFeatureModel.COMMUNITY:
                    KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadComplete(bookId, model.getId());
                    break;
                case BookFeatureModel.CONTACTS:
                    KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadComplete(bookId, model.getId());
                    break;
                case BookFeatureModel.SUPPORT:
                    KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadComplete(bookId, model.getId());
                    break;
                case BookFeatureModel.SURVEY:
                    KnowledgeApp.getInstance().getAnalyticsTracker().surveyFileDownloadComplete(bookId, model.getId());
                    break;
                case BookFeatureModel.FORUM:
                    KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadComplete(bookId, model.getId());
                    break;
                default:
                    //No analytics
                    break;
            }
            // Guards against a second unregister, which would throw.
            if (receiverRegistered) {
                context.unregisterReceiver(this);
                receiverRegistered = false;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a still-active registration when the view leaves the window. It is not registered
        // again on reattach, so a download finishing later logs no completion event.
        if (receiverRegistered) {
            context.unregisterReceiver(onComplete);
            receiverRegistered = false;
        }
    }
}
