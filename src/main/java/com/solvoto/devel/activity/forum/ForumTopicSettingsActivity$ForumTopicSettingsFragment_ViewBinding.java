/*
 * Binds the settings fragment's layout views to its fields and connects the archive and edit rows
 * to the fragment's click handlers. The constructor looks up each view by id in source and casts
 * it to the field's type. For the two clickable rows it also attaches a debouncing click listener
 * that calls the matching fragment method, and keeps those two views so unbind can detach the
 * listeners. unbind nulls every bound field and listener and works once only: a second call finds
 * target null and throws.
 */
package com.solvoto.devel.activity.forum;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class ForumTopicSettingsActivity$ForumTopicSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private ForumTopicSettingsActivity.ForumTopicSettingsFragment target;

  /**
   * Archive row, kept only so unbind can remove its click listener.
   */
  private View view2131886625;

  /**
   * Edit row, kept only so unbind can remove its click listener.
   */
  private View view2131886626;

  @UiThread
  public ForumTopicSettingsActivity$ForumTopicSettingsFragment_ViewBinding(final ForumTopicSettingsActivity.ForumTopicSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
    target.whitelistLayout = Utils.findRequiredViewAsType(source, R.id.whitelist_layout, "field 'whitelistLayout'", LinearLayout.class);
    target.whitelistSwitch = Utils.findRequiredViewAsType(source, R.id.whitelist, "field 'whitelistSwitch'", SwitchCompat.class);
    // Looked up once as a plain View so the same instance fills the field and carries the click
    // listener.
    view = Utils.findRequiredView(source, R.id.archive_topic_layout, "field 'archiveTopicLayout' and method 'onArchiveTopicClickListener'");
    target.archiveTopicLayout = Utils.castView(view, R.id.archive_topic_layout, "field 'archiveTopicLayout'", LinearLayout.class);
    view2131886625 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArchiveTopicClickListener();
      }
    });
    target.archiveTopicImage = Utils.findRequiredViewAsType(source, R.id.img_archive_topic, "field 'archiveTopicImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.edit_topic_layout, "field 'editTopicLayout' and method 'onEditTopicClickListener'");
    target.editTopicLayout = Utils.castView(view, R.id.edit_topic_layout, "field 'editTopicLayout'", LinearLayout.class);
    view2131886626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTopicClickListener();
      }
    });
    target.editTopicImage = Utils.findRequiredViewAsType(source, R.id.img_edit_topic, "field 'editTopicImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForumTopicSettingsActivity.ForumTopicSettingsFragment target = this.target;
    // Guards against a second unbind, when every field below is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a failure further down still leaves this binding marked as
    // unbound.
    this.target = null;

    target.scrollView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.switchNotification = null;
    target.whitelistLayout = null;
    target.whitelistSwitch = null;
    target.archiveTopicLayout = null;
    target.archiveTopicImage = null;
    target.editTopicLayout = null;
    target.editTopicImage = null;

    // The anonymous listeners hold a reference to target, so they are detached to stop the views
    // keeping the fragment alive.
    view2131886625.setOnClickListener(null);
    view2131886625 = null;
    view2131886626.setOnClickListener(null);
    view2131886626 = null;
  }
}
