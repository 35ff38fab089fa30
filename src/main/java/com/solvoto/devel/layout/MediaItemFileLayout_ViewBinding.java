/*
 * Assigns MediaItemFileLayout's five fields from views under a source view, and clears them in
 * unbind. Lookups are optional, so an id missing from the inflated layout leaves its field null
 * instead of throwing; this lets one binding serve both the plain and the detail layouts. No click
 * listeners are set here; the layout installs its own.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class MediaItemFileLayout_ViewBinding implements Unbinder {
  private MediaItemFileLayout target;

  @UiThread
  public MediaItemFileLayout_ViewBinding(MediaItemFileLayout target) {
    // Looks up views under the target itself.
    this(target, target);
  }

  @UiThread
  public MediaItemFileLayout_ViewBinding(MediaItemFileLayout target, View source) {
    this.target = target;

    target.fileButton = Utils.findOptionalViewAsType(source, R.id.attachment_file, "field 'fileButton'", FButton.class);
    target.imageView = Utils.findOptionalViewAsType(source, R.id.attachment_image, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.placeholder_progress, "field 'progressBar'", ProgressBar.class);
    target.attachmentName = Utils.findOptionalViewAsType(source, R.id.attachment_name, "field 'attachmentName'", TextView.class);
    target.attachmentSettingsLayout = Utils.findOptionalViewAsType(source, R.id.attachment_settings_layout, "field 'attachmentSettingsLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaItemFileLayout target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileButton = null;
    target.imageView = null;
    target.progressBar = null;
    target.attachmentName = null;
    target.attachmentSettingsLayout = null;
  }
}
