/*
 * Binds the announcement detail fragment's view fields to views found under a given root view,
 * wires the fullscreen button to the fragment's handler, and undoes both on unbind. The
 * constructor looks up each view by id and casts it, so the source layout must contain every
 * listed id with a matching view type, or binding fails at that lookup. The fragment receives this
 * binder from ButterKnife.bind in onCreateView and calls unbind from onDestroyView, after which
 * all of its view fields are null again.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

public class AnnouncementDetailsActivity$AnnouncementDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It is set to null on unbind, which is how a second unbind is detected.
   */
  private AnnouncementDetailsActivity.AnnouncementDetailsFragment target;

  /**
   * Kept only so unbind can detach the click listener installed on the fullscreen button.
   */
  private View videoFullscreenView;

  @UiThread
  public AnnouncementDetailsActivity$AnnouncementDetailsFragment_ViewBinding(final AnnouncementDetailsActivity.AnnouncementDetailsFragment target,
      View source) {
    this.target = target;

    // Each required lookup fails with the quoted field name in its message if the id is absent or
    // the view has a different type.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollview'", CustomScrollBarScrollView.class);
    target.detailContainerLayout = Utils.findRequiredViewAsType(source, R.id.detail_container, "field 'detailContainerLayout'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.attachment_video_layout, "field 'videoLayout'", RelativeLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.attachment_image_layout, "field 'imageLayout'", RelativeLayout.class);
    target.attachmentImage = Utils.findRequiredViewAsType(source, R.id.attachment_image, "field 'attachmentImage'", ImageView.class);
    target.imageProgress = Utils.findRequiredViewAsType(source, R.id.placeholder_progress, "field 'imageProgress'", ProgressBar.class);
    target.fileAttachmentLayout = Utils.findRequiredViewAsType(source, R.id.file_attachment_layout, "field 'fileAttachmentLayout'", CardView.class);
    target.attachmentNameText = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentNameText'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", CardView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.announcement_title, "field 'titleText'", TextView.class);
    target.authorText = Utils.findRequiredViewAsType(source, R.id.announcement_author, "field 'authorText'", TextView.class);
    target.createdText = Utils.findRequiredViewAsType(source, R.id.announcement_created, "field 'createdText'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.announcement_message, "field 'messageText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.video_fullscreen, "method 'videoFullscreenListener'");
    videoFullscreenView = view;
    // Debounced listener, so rapid repeated taps on the fullscreen button collapse into a single
    // call of the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoFullscreenListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementDetailsActivity.AnnouncementDetailsFragment target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views of a destroyed hierarchy.
    target.scrollview = null;
    target.detailContainerLayout = null;
    target.videoLayout = null;
    target.videoView = null;
    target.imageLayout = null;
    target.attachmentImage = null;
    target.imageProgress = null;
    target.fileAttachmentLayout = null;
    target.attachmentNameText = null;
    target.contentLayout = null;
    target.titleText = null;
    target.authorText = null;
    target.createdText = null;
    target.messageText = null;

    // Removing the listener drops the button's reference to the anonymous listener, which captures
    // the fragment.
    videoFullscreenView.setOnClickListener(null);
    videoFullscreenView = null;
  }
}
