/*
 * Wraps one attachment in a container and decides what happens when it is opened. After the caller
 * sets the optional listeners, size and details flag, setupLayout adds one child card for the
 * attachment type and passes this object as that card's MediaItemListener, so the child's taps
 * come back to onItemClick, onLongItemClick and onDetailsClick here. With no click listener set,
 * onItemClick opens images and videos in viewer screens, links in an outside app, and starts a
 * download for files. A file download registers a completion receiver that is unregistered on the
 * first broadcast or when the view leaves the window, with receiverRegistered shared by both
 * paths.
 */
package com.solvoto.devel.layout;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.ImageGifViewerActivity;
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.singleton.KnowledgeApp;

public class MediaItemLayout extends LinearLayout implements MediaItemListener {
  public static final String TAG = MediaItemLayout.class.getName();
  public static final int THUMBNAIL_SIZE_MAXIMUM = 0;
  public static final int THUMBNAIL_SIZE_MEDIUM = 1;
  public static final int THUMBNAIL_SIZE_SMALL = 2;

  private Context context;
  private AttachmentModel attachmentModel;
  private OnClickListener clickListener;
  private OnLongClickListener longClickListener;
  private MediaDetailsListener detailsListener;
  private int thumbnailSize;
  private boolean showDetails;
  private final int bookFeatureId;
  private final int bookId;
  /**
   * True while onComplete is registered with context; it guards every unregister call, since
   * unregistering a receiver that is not registered throws IllegalArgumentException.
   */
  private boolean receiverRegistered;

  @BindView(R.id.attachment_layout)
  LinearLayout attachmentLayout;

  public MediaItemLayout(Context context, int bookFeatureId, int bookId, AttachmentModel attachmentModel) {
    super(context);

    this.context = context;
    this.attachmentModel = attachmentModel;
    this.bookFeatureId = bookFeatureId;
    this.bookId = bookId;
    // Medium is the default size and showDetails starts false; both are read only when setupLayout
    // builds the child, so set them before that call.
    this.thumbnailSize = THUMBNAIL_SIZE_MEDIUM;

    LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.media_item_layout, this, true);

    ButterKnife.bind(this, view);
  }

  @Override
  public void onItemClick(AttachmentModel attachmentModel) {
    // A click listener set by the caller takes over completely: none of the type-based handling
    // below runs, and it receives this layout rather than the attachment.
    if (clickListener == null) {
      AttachmentTypeEnum attachmentType = attachmentModel.getType();

      if (AttachmentTypeEnum.IMAGE == attachmentType) {
        String url = AppHelper.getImageUrlForAttachment(attachmentModel);
        Intent intent;
        // GIFs go to a separate viewer activity; in both cases the analytics event is recorded
        // before the screen starts.
        if(AppHelper.isGifAttachment(attachmentModel)){
          intent = ImageGifViewerActivity.makeIntent(getContext(), Uri.parse(url));
        } else {
          intent = ImageViewerActivity.makeIntent(getContext(), Uri.parse(url));
        }
        trackAnalytics(attachmentModel);
        getContext().startActivity(intent);
      } else if (AttachmentTypeEnum.VIDEO == attachmentType) {
        String mediaPath = null;
        // Streamable sources play straight from the attachment URL, otherwise the
        // highest-resolution video is used; a null or empty path means there is nothing to play
        // yet, so a dialog says so instead.
        if(this.attachmentModel.isCanStreamSource()){
          mediaPath = this.attachmentModel.getUrl();
        } else {
          mediaPath = AppHelper.getHighestResolutionVideoFromAttachment(this.attachmentModel);
        }
        if(!TextUtils.isEmpty(mediaPath)){
          Intent intent = MediaViewerActivity.makeIntent(getContext(), AttachmentTypeEnum.VIDEO.name(), mediaPath, attachmentModel.getId(), this.bookFeatureId);
          getContext().startActivity(intent);
        } else {
          new MaterialDialog.Builder(getContext())
              .content(getContext().getString(R.string.media_chooser_video_not_ready))
              .positiveText(android.R.string.ok)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  dialog.dismiss();
                }
              })
              .show();
        }
      } else if (AttachmentTypeEnum.FILE == attachmentType) {
        trackAnalytics(attachmentModel);
        // The receiver is registered before the download begins so a completion broadcast cannot
        // arrive while nothing is listening.
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        receiverRegistered = true;
        AppHelper.downloadMedia(context, this.attachmentModel.getUrl(),
            this.attachmentModel.getTitle());
      } else if (AttachmentTypeEnum.LINK == attachmentType) {
        // Links open in whatever app handles ACTION_VIEW for the stored link; any other type does
        // nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.attachmentModel.getLink()));
        getContext().startActivity(intent);
      }
    } else {
      clickListener.onClick(this);
    }
  }

  @Override
  public void onLongItemClick(AttachmentModel attachmentModel) {
    // Long taps are dropped unless a long-click listener was set.
    if (longClickListener != null) {
      longClickListener.onLongClick(this);
    }
  }

  @Override
  public void onDetailsClick(View view, AttachmentModel attachmentModel) {
    // Details taps are likewise dropped without a details listener.
    if (detailsListener != null) {
      detailsListener.onMediaDetails(view, attachmentModel);
    }
  }

  /**
   * Each call appends one more child, so a second call shows the card twice; a type outside these
   * four adds nothing, and the link card takes no size or details settings.
   */
  public void setupLayout() {
    if (AttachmentTypeEnum.VIDEO == attachmentModel.getType()) {
      MediaItemVideoLayout thumbnailVideoLayout = new MediaItemVideoLayout(this.context,
          this.attachmentModel, this, thumbnailSize, showDetails);
      attachmentLayout.addView(thumbnailVideoLayout);
    } else if (AttachmentTypeEnum.IMAGE == attachmentModel.getType()) {
      MediaItemImageLayout thumbnailImageLayout = new MediaItemImageLayout(context,
          this.attachmentModel,
          this, thumbnailSize, showDetails);
      attachmentLayout.addView(thumbnailImageLayout);
    } else if (AttachmentTypeEnum.LINK == attachmentModel.getType()) {
      MediaItemLinkLayout thumbnailLinkLayout = new MediaItemLinkLayout(this.context,
          this.attachmentModel,
          this);
      attachmentLayout.addView(thumbnailLinkLayout);
    } else if (AttachmentTypeEnum.FILE == attachmentModel.getType()) {
      MediaItemFileLayout thumbnailFileLayout = new MediaItemFileLayout(context, bookFeatureId, bookId,
          this.attachmentModel,
          this, thumbnailSize, showDetails);
      attachmentLayout.addView(thumbnailFileLayout);
    }
  }

  public LinearLayout getAttachmentLayout() {
    return attachmentLayout;
  }

  public void setClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setLongClickListener(OnLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
  }

  public void setDetailsListener(MediaDetailsListener detailsListener) {
    this.detailsListener = detailsListener;
  }

  public void setThumbnailSize(int thumbnailSize) {
    this.thumbnailSize = thumbnailSize;
  }

  public void setShowDetails(boolean showDetails) {
    this.showDetails = showDetails;
  }

  @Override
  public void setBackgroundColor(int colorRes) {
    attachmentLayout.setBackgroundColor(colorRes);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Covers a view that goes away before its download finishes.
    if (receiverRegistered) {
      context.unregisterReceiver(onComplete);
      receiverRegistered = false;
    }
  }

  private void trackAnalytics(AttachmentModel attachmentModel) {
    // A bookFeatureId not matched here records no event; STORAGE records storageItemFileDownload
    // rather than an Init event.
    switch (bookFeatureId) {
      case BookFeatureModel.ANNOUNCEMENTS:
        KnowledgeApp.getInstance().getAnalyticsTracker().announcementsFileDownloadInit(
            bookId, attachmentModel.getId());
        break;

      case BookFeatureModel.COMMUNITY:
        KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadInit(
            bookId, attachmentModel.getId());
        break;

      case BookFeatureModel.CONTACTS:
        KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadInit(
            bookId, attachmentModel.getId());
        break;

      case BookFeatureModel.FORUM:
        KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadInit(
            bookId, attachmentModel.getId());
        break;

      case BookFeatureModel.STORAGE:
        KnowledgeApp.getInstance().getAnalyticsTracker().storageItemFileDownload(
            bookId, attachmentModel.getId());
        break;

      case BookFeatureModel.SUPPORT:
        KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadInit(
            bookId, attachmentModel.getId());
        break;

      case BookFeatureModel.SURVEY:
        KnowledgeApp.getInstance().getAnalyticsTracker().surveyFileDownloadInit(
            bookId, attachmentModel.getId());
        break;
    }
  }

  /**
   * Records download completion for the same feature ids as trackAnalytics, except STORAGE, which has
   * no completion event here.
   */
  BroadcastReceiver onComplete = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (bookFeatureId) {
        case BookFeatureModel.ANNOUNCEMENTS:
          KnowledgeApp.getInstance().getAnalyticsTracker()
              .announcementsFileDownloadComplete(bookId, attachmentModel.getId());
          break;

        case BookFeatureModel.COMMUNITY:
          KnowledgeApp.getInstance().getAnalyticsTracker()
              .communityFileDownloadComplete(bookId, attachmentModel.getId());
          break;

        case BookFeatureModel.CONTACTS:
          KnowledgeApp.getInstance().getAnalyticsTracker()
              .contactFileDownloadComplete(bookId, attachmentModel.getId());
          break;

        case BookFeatureModel.FORUM:
          KnowledgeApp.getInstance().getAnalyticsTracker()
              .forumFileDownloadComplete(bookId, attachmentModel.getId());
          break;

        case BookFeatureModel.SUPPORT:
          KnowledgeApp.getInstance().getAnalyticsTracker()
              .supportFileDownloadComplete(bookId, attachmentModel.getId());
          break;

        case BookFeatureModel.SURVEY:
          KnowledgeApp.getInstance().getAnalyticsTracker()
              .surveyFileDownloadComplete(bookId, attachmentModel.getId());
          break;
      }

      // Unregisters through the outer layout's context, the same one used to register.
      // A broadcast already on its way may arrive after onDetachedFromWindow unregistered.
      if (receiverRegistered) {
        // The flag is cleared so onDetachedFromWindow later skips a second unregister.
        MediaItemLayout.this.context.unregisterReceiver(this);
        receiverRegistered = false;
      }
    }
  };

  /**
   * Receives the tapped view, which is the settings area on image cards, together with its
   * attachment.
   */
  public interface MediaDetailsListener {
    void onMediaDetails(View parentView, AttachmentModel attachmentModel);
  }
}
