/*
 * Binds BookTopicSettingsFragment's four view fields from its inflated layout and routes clicks on
 * the home row to homeListener. The constructor looks up each id as a required view of the field's
 * type. unbind clears the fields and the click listener, and it can succeed only once.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class BookSettingsActivity$BookTopicSettingsFragment_ViewBinding implements Unbinder {
  private BookSettingsActivity.BookTopicSettingsFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View homeLayoutView;

  @UiThread
  public BookSettingsActivity$BookTopicSettingsFragment_ViewBinding(
      final BookSettingsActivity.BookTopicSettingsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is absent or has a
    // different view type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.shareLocationLayout = Utils.findRequiredViewAsType(source, R.id.share_location_layout, "field 'shareLocationLayout'", LinearLayout.class);
    target.locationSwitch = Utils.findRequiredViewAsType(source, R.id.location_switch, "field 'locationSwitch'", SwitchCompat.class);
    target.homeArrowImage = Utils.findRequiredViewAsType(source, R.id.home_arrow, "field 'homeArrowImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.home_layout, "method 'homeListener'");
    homeLayoutView = view;
    // Clicks on the home row pass through ButterKnife's debouncing listener before homeListener
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.homeListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSettingsActivity.BookTopicSettingsFragment target = this.target;
    // target is nulled on the first unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.shareLocationLayout = null;
    target.locationSwitch = null;
    target.homeArrowImage = null;

    homeLayoutView.setOnClickListener(null);
    homeLayoutView = null;
  }
}
