/*
 * Connects a SupportTopicSettingsFragment to the views of an inflated layout. The constructor
 * looks up each view by id in source, casts it to the field's type and stores it in the fragment.
 * It also wires the description row's click to ticketDescriptionListener. unbind reverses all of
 * this by nulling every bound field and detaching that click listener, and it can succeed only
 * once per binding.
 */
package com.solvoto.devel.activity.support;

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
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class SupportTopicSettingsActivity$SupportTopicSettingsFragment_ViewBinding implements Unbinder {
  private SupportTopicSettingsActivity.SupportTopicSettingsFragment target;

  /**
   * Kept so that unbind can remove the click listener from the description row after the
   * fragment's own field has been nulled.
   */
  private View ticketDescriptionLayoutView;

  @UiThread
  public SupportTopicSettingsActivity$SupportTopicSettingsFragment_ViewBinding(
      final SupportTopicSettingsActivity.SupportTopicSettingsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time with a message naming the field if the id is missing
    // from source or the view has another type, so layout and field declarations must stay in
    // step.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.ticketSettingsLayout = Utils.findRequiredViewAsType(source, R.id.ticket_settings_layout, "field 'ticketSettingsLayout'", LinearLayout.class);
    target.ticketSettingsHeaderText = Utils.findRequiredViewAsType(source, R.id.ticket_settings_title, "field 'ticketSettingsHeaderText'", TextView.class);
    // The description row is found once and used for both the field and the click method, so it is
    // cast separately and also remembered in ticketDescriptionLayoutView.
    view = Utils.findRequiredView(source, R.id.ticket_description_layout, "field 'ticketDescriptionLayout' and method 'ticketDescriptionListener'");
    target.ticketDescriptionLayout = Utils.castView(view, R.id.ticket_description_layout, "field 'ticketDescriptionLayout'", LinearLayout.class);
    ticketDescriptionLayoutView = view;
    // The debouncing listener drops a second click that arrives before the first one's reset has
    // run, so a quick double tap opens one description dialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ticketDescriptionListener();
      }
    });
    target.ticketDescriptionHeaderText = Utils.findRequiredViewAsType(source, R.id.ticket_description_header, "field 'ticketDescriptionHeaderText'", TextView.class);
    target.ticketDescriptionText = Utils.findRequiredViewAsType(source, R.id.ticket_description, "field 'ticketDescriptionText'", TextView.class);
    target.userSettingsTitleText = Utils.findRequiredViewAsType(source, R.id.user_settings_title, "field 'userSettingsTitleText'", TextView.class);
    target.ticketNotificationsText = Utils.findRequiredViewAsType(source, R.id.ticket_notifications, "field 'ticketNotificationsText'", TextView.class);
    target.ticketNotificationsDescriptionText = Utils.findRequiredViewAsType(source, R.id.ticket_notifications_description, "field 'ticketNotificationsDescriptionText'", TextView.class);
    target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportTopicSettingsActivity.SupportTopicSettingsFragment target = this.target;
    // A second unbind, or an unbind after the first one, throws here instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.ticketSettingsLayout = null;
    target.ticketSettingsHeaderText = null;
    target.ticketDescriptionLayout = null;
    target.ticketDescriptionHeaderText = null;
    target.ticketDescriptionText = null;
    target.userSettingsTitleText = null;
    target.ticketNotificationsText = null;
    target.ticketNotificationsDescriptionText = null;
    target.switchNotification = null;

    // Clearing the listener drops the anonymous listener's captured reference to the fragment.
    ticketDescriptionLayoutView.setOnClickListener(null);
    ticketDescriptionLayoutView = null;
  }
}
