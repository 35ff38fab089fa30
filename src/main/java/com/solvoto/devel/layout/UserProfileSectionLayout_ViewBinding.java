/*
 * Looks up the section container and the header text under source and stores them on a
 * UserProfileSectionLayout. Both lookups are required, so a missing id throws. unbind nulls both
 * fields and throws if it is called again.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class UserProfileSectionLayout_ViewBinding implements Unbinder {
  private UserProfileSectionLayout target;

  @UiThread
  public UserProfileSectionLayout_ViewBinding(UserProfileSectionLayout target) {
    this(target, target);
  }

  @UiThread
  public UserProfileSectionLayout_ViewBinding(UserProfileSectionLayout target, View source) {
    this.target = target;

    target.sectionLayout = Utils.findRequiredViewAsType(source, R.id.section_layout, "field 'sectionLayout'", LinearLayout.class);
    target.sectionNameText = Utils.findRequiredViewAsType(source, R.id.section_name, "field 'sectionNameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileSectionLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.sectionLayout = null;
    target.sectionNameText = null;
  }
}
