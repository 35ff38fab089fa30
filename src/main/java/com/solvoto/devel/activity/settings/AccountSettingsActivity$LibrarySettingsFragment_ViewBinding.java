/*
 * Wires the settings fragment's view fields to the views in its inflated layout and sends clicks
 * on three rows to the fragment's handler methods. The constructor looks up each required view by
 * id and assigns it to the fragment. For the three clickable rows it also keeps the view in a
 * field of its own so the listener can be detached later. unbind is meant to run once, when the
 * views are no longer needed: it nulls every view field on the fragment and removes the three
 * click listeners, and a second call throws.
 */
package com.solvoto.devel.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class AccountSettingsActivity$LibrarySettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks a binding that has already
   * been released.
   */
  private AccountSettingsActivity.LibrarySettingsFragment target;

  /**
   * Holds the change-password row so unbind can remove the click listener attached to it.
   */
  private View view2131886237;

  private View view2131886239;

  private View view2131886244;

  /**
   * Each lookup fails with an exception if the id is absent from the layout, so the layout must
   * contain every id listed here.
   */
  @UiThread
  public AccountSettingsActivity$LibrarySettingsFragment_ViewBinding(
      final AccountSettingsActivity.LibrarySettingsFragment target, View source) {
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.userHeaderText = Utils.findRequiredViewAsType(source, R.id.user_header, "field 'userHeaderText'", TextView.class);
    target.userEmailText = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'userEmailText'", TextView.class);
    // The description names both the field and the handler method, so a failed lookup reports
    // which of them needed the view.
    view = Utils.findRequiredView(source, R.id.change_password_layout, "field 'changePasswordLayout' and method 'changePasswordListener'");
    target.changePasswordLayout = Utils.castView(view, R.id.change_password_layout, "field 'changePasswordLayout'", RelativeLayout.class);
    view2131886237 = view;
    // The debouncing listener ignores repeat clicks delivered close together, so a quick double
    // tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.changePasswordListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_layout, "field 'editProfileLayout' and method 'editProfileListener'");
    target.editProfileLayout = Utils.castView(view, R.id.edit_profile_layout, "field 'editProfileLayout'", RelativeLayout.class);
    view2131886239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editProfileListener();
      }
    });
    target.libraryHeaderText = Utils.findRequiredViewAsType(source, R.id.library_header, "field 'libraryHeaderText'", TextView.class);
    target.hdSwitch = Utils.findRequiredViewAsType(source, R.id.hd_switch, "field 'hdSwitch'", SwitchCompat.class);
    target.autoplaySwitch = Utils.findRequiredViewAsType(source, R.id.autoplay_switch, "field 'autoplaySwitch'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.video_captions_layout, "field 'videoCaptionsLayout' and method 'videoCaptionsListener'");
    target.videoCaptionsLayout = Utils.castView(view, R.id.video_captions_layout, "field 'videoCaptionsLayout'", RelativeLayout.class);
    view2131886244 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.videoCaptionsListener();
      }
    });
    target.videoCaptionsText = Utils.findRequiredViewAsType(source, R.id.video_captions, "field 'videoCaptionsText'", TextView.class);
    target.appVersionText = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersionText'", TextView.class);
  }

  /**
   * Clears in the reverse direction of binding: fragment fields first, then the click listeners on
   * the three stored rows.
   */
  @Override
  @CallSuper
  public void unbind() {
    AccountSettingsActivity.LibrarySettingsFragment target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer refers to the fragment.
    this.target = null;

    target.scrollView = null;
    target.userHeaderText = null;
    target.userEmailText = null;
    target.changePasswordLayout = null;
    target.editProfileLayout = null;
    target.libraryHeaderText = null;
    target.hdSwitch = null;
    target.autoplaySwitch = null;
    target.videoCaptionsLayout = null;
    target.videoCaptionsText = null;
    target.appVersionText = null;

    // Removing the listener drops the anonymous listener's hold on the fragment, which it captured
    // as target.
    view2131886237.setOnClickListener(null);
    view2131886237 = null;
    view2131886239.setOnClickListener(null);
    view2131886239 = null;
    view2131886244.setOnClickListener(null);
    view2131886244 = null;
  }
}
