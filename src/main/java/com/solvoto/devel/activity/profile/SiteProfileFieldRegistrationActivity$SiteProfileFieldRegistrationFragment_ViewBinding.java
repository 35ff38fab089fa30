/*
 * Binds the registration fragment's six view fields to views found by id in an inflated layout,
 * and clears them again on unbind. The constructor looks up each id under the source view and
 * casts the result to the field's declared type. unbind nulls the same six fields and drops the
 * target, so each binding can be cleared once.
 */
package com.solvoto.devel.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

public class SiteProfileFieldRegistrationActivity$SiteProfileFieldRegistrationFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; once unbind has run it is null, which marks the binding as
   * cleared.
   */
  private SiteProfileFieldRegistrationActivity.SiteProfileFieldRegistrationFragment target;

  @UiThread
  public SiteProfileFieldRegistrationActivity$SiteProfileFieldRegistrationFragment_ViewBinding(SiteProfileFieldRegistrationActivity.SiteProfileFieldRegistrationFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field when the id is missing or the
    // view has another type, so the layout must contain all six ids.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.siteUserProfileFieldLayout = Utils.findRequiredViewAsType(source, R.id.site_profile_field_layout, "field 'siteUserProfileFieldLayout'", LinearLayout.class);
    target.siteInfoText = Utils.findRequiredViewAsType(source, R.id.site_info, "field 'siteInfoText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SiteProfileFieldRegistrationActivity.SiteProfileFieldRegistrationFragment target = this.target;
    // A second unbind ends here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.logoImage = null;
    target.scrollView = null;
    target.siteUserProfileFieldLayout = null;
    target.siteInfoText = null;
  }
}
