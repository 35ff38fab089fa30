/*
 * Connects a profile fragment to its inflated layout. The constructor looks up each required view
 * by id in the given root, casts it to the field's type and stores it on the target fragment. For
 * the picture row and the two name rows it also attaches click listeners that call the fragment's
 * handler methods. It keeps its own references to those three views so that unbind can later
 * remove the listeners. unbind nulls the fragment's view fields and detaches the listeners, and it
 * may be called only once.
 */
package com.solvoto.devel.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CircularImageView;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

public class YourProfileActivity$YourProfileFragment_ViewBinding implements Unbinder {
  private YourProfileActivity.YourProfileFragment target;

  /**
   * The clickable views are held here as well as on the target, so their listeners can still be
   * removed after the target's fields are nulled.
   */
  private View pictureLayoutView;

  private View firstNameLayoutView;

  private View lastNameLayoutView;

  @UiThread
  public YourProfileActivity$YourProfileFragment_ViewBinding(final YourProfileActivity.YourProfileFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field if the id is missing from
    // the layout, so a layout change surfaces at bind time rather than as a later
    // NullPointerException.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", CustomScrollBarScrollView.class);
    // This row is fetched untyped first because the same view is both cast into a field and given
    // a click listener.
    view = Utils.findRequiredView(source, R.id.picture_layout, "field 'pictureLayout' and method 'pictureLayoutListener'");
    target.pictureLayout = Utils.castView(view, R.id.picture_layout, "field 'pictureLayout'", RelativeLayout.class);
    pictureLayoutView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a double tap opens only one
    // popup or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pictureLayoutListener();
      }
    });
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircularImageView.class);
    view = Utils.findRequiredView(source, R.id.first_name_layout, "field 'firstNameLayout' and method 'firstNameListener'");
    target.firstNameLayout = Utils.castView(view, R.id.first_name_layout, "field 'firstNameLayout'", RelativeLayout.class);
    firstNameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.firstNameListener();
      }
    });
    target.firstNameText = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstNameText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.last_name_layout, "field 'lastNameLayout' and method 'lastNameListener'");
    target.lastNameLayout = Utils.castView(view, R.id.last_name_layout, "field 'lastNameLayout'", RelativeLayout.class);
    lastNameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lastNameListener();
      }
    });
    target.lastNameText = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameText'", TextView.class);
    target.siteUserProfileFieldLayout = Utils.findRequiredViewAsType(source, R.id.site_profile_field_layout, "field 'siteUserProfileFieldLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YourProfileActivity.YourProfileFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are reset, so the guard above trips on any later
    // call.
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.scrollView = null;
    target.pictureLayout = null;
    target.profileImage = null;
    target.firstNameLayout = null;
    target.firstNameText = null;
    target.lastNameLayout = null;
    target.lastNameText = null;
    target.siteUserProfileFieldLayout = null;

    // Detaching the listeners stops the views from keeping the fragment reachable through the
    // anonymous click handlers.
    pictureLayoutView.setOnClickListener(null);
    pictureLayoutView = null;
    firstNameLayoutView.setOnClickListener(null);
    firstNameLayoutView = null;
    lastNameLayoutView.setOnClickListener(null);
    lastNameLayoutView = null;
  }
}
