/*
 * Binds the announcement fragment's layout views to the fragment's fields and routes taps on eight
 * of those views to its handler methods. The constructor first lets the superclass bind the
 * inherited media-upload views. It then finds each required view in `source`, casts it to the
 * field's type and assigns it to the fragment. For each tappable view it keeps a reference and
 * installs a debouncing click listener that calls the matching fragment method. `unbind` reverses
 * this exactly once: it clears the fragment's fields, detaches every listener it installed, and
 * then lets the superclass clear its own bindings.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.fragment.MediaUploadFragment_ViewBinding;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.CustomSpinner;

public class NewAnnouncementActivity$NewAnnouncementFragment_ViewBinding extends MediaUploadFragment_ViewBinding {
  /**
   * Fragment whose fields are filled; `unbind` sets this to null, and a later `unbind` uses that
   * null to detect a second call.
   */
  private NewAnnouncementActivity.NewAnnouncementFragment target;

  /**
   * This and the seven similar fields keep the views that got click listeners, so `unbind` can
   * remove those listeners later; each is assigned once in the constructor.
   */
  private View view2131886307;

  private View view2131886309;

  private View view2131886310;

  private View view2131886336;

  private View view2131886338;

  private View view2131886340;

  private View view2131886342;

  private View view2131886314;

  /**
   * Must run on the UI thread with `source` as the inflated fragment layout; any required view
   * that is missing makes the lookup throw, naming the field or method in the message.
   */
  @UiThread
  public NewAnnouncementActivity$NewAnnouncementFragment_ViewBinding(final NewAnnouncementActivity.NewAnnouncementFragment target,
      View source) {
    // The superclass binds the inherited media-upload fields before this class touches the
    // fragment.
    super(target, source);

    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.segmentSpinner = Utils.findRequiredViewAsType(source, R.id.segment_spinner, "field 'segmentSpinner'", CustomSpinner.class);
    // This switch is both a bound field and a click target, so it is found once as a plain View,
    // then cast, and the same object is kept for listener removal.
    view = Utils.findRequiredView(source, R.id.announcement_status, "field 'statusSwitch' and method 'statusListener'");
    target.statusSwitch = Utils.castView(view, R.id.announcement_status, "field 'statusSwitch'", SwitchCompat.class);
    view2131886307 = view;
    // The debouncing listener ignores a tap that lands right after another one, so a quick double
    // tap calls `statusListener` only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.statusListener();
      }
    });
    target.pushNotificationLayout = Utils.findRequiredViewAsType(source, R.id.push_notification_layout, "field 'pushNotificationLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.announcement_push_notification, "field 'sendPushSwitch' and method 'pushStateListener'");
    target.sendPushSwitch = Utils.castView(view, R.id.announcement_push_notification, "field 'sendPushSwitch'", SwitchCompat.class);
    view2131886309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pushStateListener();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.announcement_title, "field 'titleText'", TextView.class);
    target.addMediaLayout = Utils.findRequiredViewAsType(source, R.id.add_media_layout, "field 'addMediaLayout'", RelativeLayout.class);
    target.newVideoImage = Utils.findRequiredViewAsType(source, R.id.new_video, "field 'newVideoImage'", ImageView.class);
    target.newPhotoImage = Utils.findRequiredViewAsType(source, R.id.new_photo, "field 'newPhotoImage'", ImageView.class);
    target.selectMediaImage = Utils.findRequiredViewAsType(source, R.id.select_media, "field 'selectMediaImage'", ImageView.class);
    target.selectAttachmentImage = Utils.findRequiredViewAsType(source, R.id.attach_item, "field 'selectAttachmentImage'", ImageView.class);
    target.attachmentThumbnailContainer = Utils.findRequiredViewAsType(source, R.id.attachment_thumbnail_container, "field 'attachmentThumbnailContainer'", LinearLayout.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.announcement_message, "field 'messageText'", TextView.class);
    // The title container has only a click method and no field, so it is found without a cast and
    // just stored for `unbind`.
    view = Utils.findRequiredView(source, R.id.announcement_title_container, "method 'titleContainerListener'");
    view2131886310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.titleContainerListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_video_layout, "method 'newVideoLayoutListener'");
    view2131886336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newVideoLayoutListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_photo_layout, "method 'newPhotoLayoutListener'");
    view2131886338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newPhotoLayoutListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_media_layout, "method 'selectMediaLayoutListener'");
    view2131886340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectMediaLayoutListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.attach_item_layout, "method 'attachItemLayoutListener'");
    view2131886342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachItemLayoutListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.announcement_message_container, "method 'messageContainerListener'");
    view2131886314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageContainerListener();
      }
    });
  }

  @Override
  public void unbind() {
    // Local copy so the field can be cleared first while the fragment's views are still reachable
    // through it.
    NewAnnouncementActivity.NewAnnouncementFragment target = this.target;
    // A second `unbind`, or one after the field was cleared, fails loudly instead of dereferencing
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.segmentSpinner = null;
    target.statusSwitch = null;
    target.pushNotificationLayout = null;
    target.sendPushSwitch = null;
    target.titleText = null;
    target.addMediaLayout = null;
    target.newVideoImage = null;
    target.newPhotoImage = null;
    target.selectMediaImage = null;
    target.selectAttachmentImage = null;
    target.attachmentThumbnailContainer = null;
    target.messageText = null;

    // Removing each listener drops the anonymous classes that capture the fragment, so the views
    // no longer reach it after unbinding.
    view2131886307.setOnClickListener(null);
    view2131886307 = null;
    view2131886309.setOnClickListener(null);
    view2131886309 = null;
    view2131886310.setOnClickListener(null);
    view2131886310 = null;
    view2131886336.setOnClickListener(null);
    view2131886336 = null;
    view2131886338.setOnClickListener(null);
    view2131886338 = null;
    view2131886340.setOnClickListener(null);
    view2131886340 = null;
    view2131886342.setOnClickListener(null);
    view2131886342 = null;
    view2131886314.setOnClickListener(null);
    view2131886314 = null;

    // The superclass is cleared last, mirroring the constructor, which bound it first.
    super.unbind();
  }
}
