/*
 * Binds the fragment's four view fields by looking up required views by id in the given root view,
 * and clears them again on unbind. The constructor fills the fields in one pass; unbind then works
 * once, because it drops its own reference to the fragment and a second call finds it null and
 * throws IllegalStateException.
 */
package com.solvoto.devel.activity.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class ContactTopicSettingsActivity$ContactTopicSettingsFragment_ViewBinding implements Unbinder {
  private ContactTopicSettingsActivity.ContactTopicSettingsFragment target;

  @UiThread
  public ContactTopicSettingsActivity$ContactTopicSettingsFragment_ViewBinding(ContactTopicSettingsActivity.ContactTopicSettingsFragment target,
      View source) {
    this.target = target;

    // Each lookup passes a field description that ButterKnife puts into its error when the view is
    // missing or has another type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactTopicSettingsActivity.ContactTopicSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields is what makes a repeated unbind fail at the
    // check above.
    this.target = null;

    target.scrollView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.switchNotification = null;
  }
}
