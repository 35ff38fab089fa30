/*
 * Binds the edit-announcement fragment's view fields and click handlers to an inflated layout, and
 * undoes that binding. The constructor finds each view by id in the source view and assigns it to
 * the matching fragment field; Utils.findRequiredViewAsType and findRequiredView throw when a view
 * is missing or has the wrong type. Four views get debounced click listeners that call the
 * fragment's handler methods. References to those four views are kept so that unbind can detach
 * their listeners after it nulls the fragment fields.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

/**
 * An instance serves one fragment. The constructor must run with a fully inflated view, and unbind
 * may be called only once.
 */
public class EditAnnouncementActivity$EditAnnouncementFragment_ViewBinding implements Unbinder {
  private EditAnnouncementActivity.EditAnnouncementFragment target;

  /**
   * Kept only so unbind can remove the click listener this binding put on the status switch; the
   * other three view fields serve the same purpose.
   */
  private View statusView;

  private View pushNotificationView;

  private View titleContainerView;

  private View messageContainerView;

  @UiThread
  public EditAnnouncementActivity$EditAnnouncementFragment_ViewBinding(final EditAnnouncementActivity.EditAnnouncementFragment target,
      View source) {
    this.target = target;

    // Reused for each view that also gets a click listener. Its value is copied into a dedicated
    // field before being reassigned.
    View view;
    target.scrollBar = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollBar'", CustomScrollBarScrollView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toText = Utils.findRequiredViewAsType(source, R.id.announcement_to, "field 'toText'", TextView.class);
    // The description string names both the field and the handler method, and it appears in the
    // exception message if the id is missing.
    view = Utils.findRequiredView(source, R.id.announcement_status, "field 'statusSwitch' and method 'statusListener'");
    target.statusSwitch = Utils.castView(view, R.id.announcement_status, "field 'statusSwitch'", SwitchCompat.class);
    statusView = view;
    // The debouncing listener filters rapid repeat clicks before calling the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.statusListener();
      }
    });
    target.pushNotificationLayout = Utils.findRequiredViewAsType(source, R.id.push_notification_layout, "field 'pushNotificationLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.announcement_push_notification, "field 'pushNotificationSwitch' and method 'pushStateListener'");
    target.pushNotificationSwitch = Utils.castView(view, R.id.announcement_push_notification, "field 'pushNotificationSwitch'", SwitchCompat.class);
    pushNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pushStateListener();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.announcement_title, "field 'titleText'", TextView.class);
    target.announcementMediaLayout = Utils.findRequiredViewAsType(source, R.id.announcement_media_layout, "field 'announcementMediaLayout'", LinearLayout.class);
    target.announcementAttachmentLayout = Utils.findRequiredViewAsType(source, R.id.announcement_attachment_container, "field 'announcementAttachmentLayout'", LinearLayout.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.announcement_message, "field 'messageText'", TextView.class);
    // The title and message containers are bound only for clicks, so no fragment field is assigned
    // for them.
    view = Utils.findRequiredView(source, R.id.announcement_title_container, "method 'titleContainerListener'");
    titleContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.titleContainerListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.announcement_message_container, "method 'messageContainerListener'");
    messageContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageContainerListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before anything else, so a second unbind sees null and throws instead of
    // touching views that were already released.
    EditAnnouncementActivity.EditAnnouncementFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollBar = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.toText = null;
    target.statusSwitch = null;
    target.pushNotificationLayout = null;
    target.pushNotificationSwitch = null;
    target.titleText = null;
    target.announcementMediaLayout = null;
    target.announcementAttachmentLayout = null;
    target.messageText = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold
    // callbacks into the fragment.
    statusView.setOnClickListener(null);
    statusView = null;
    pushNotificationView.setOnClickListener(null);
    pushNotificationView = null;
    titleContainerView.setOnClickListener(null);
    titleContainerView = null;
    messageContainerView.setOnClickListener(null);
    messageContainerView = null;
  }
}
