/*
 * Points SiteUserDataFieldLayout's view fields at views found by id in a source view and later
 * clears them. The one-argument constructor uses the layout itself as the source. Required lookups
 * fail when the id is missing. Optional lookups may return null, matching the Nullable fields
 * found in only some row layouts.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomSpinner;

public class SiteUserDataFieldLayout_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null.
   */
  private SiteUserDataFieldLayout target;

  @UiThread
  public SiteUserDataFieldLayout_ViewBinding(SiteUserDataFieldLayout target) {
    this(target, target);
  }

  @UiThread
  public SiteUserDataFieldLayout_ViewBinding(SiteUserDataFieldLayout target, View source) {
    this.target = target;

    target.containerLayout = Utils.findOptionalViewAsType(source, R.id.user_data_profile_container, "field 'containerLayout'", LinearLayout.class);
    // The icon, title, optional text and separator must exist in every row layout, or this
    // constructor fails.
    target.iconImage = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImage'", ImageView.class);
    target.fieldTitleText = Utils.findRequiredViewAsType(source, R.id.user_data_field_title, "field 'fieldTitleText'", TextView.class);
    target.optionalText = Utils.findRequiredViewAsType(source, R.id.optional_text, "field 'optionalText'", TextView.class);
    target.fieldValueText = Utils.findOptionalViewAsType(source, R.id.user_data_field_value, "field 'fieldValueText'", TextView.class);
    target.checkBox = Utils.findOptionalViewAsType(source, R.id.user_data_field_boolean, "field 'checkBox'", SwitchCompat.class);
    target.spinner = Utils.findOptionalViewAsType(source, R.id.user_data_field_combo, "field 'spinner'", CustomSpinner.class);
    target.spinnerArrow = Utils.findOptionalViewAsType(source, R.id.down_arrow, "field 'spinnerArrow'", ImageView.class);
    target.fieldTipText = Utils.findOptionalViewAsType(source, R.id.user_data_field_tip_text, "field 'fieldTipText'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SiteUserDataFieldLayout target = this.target;
    // A second unbind throws, because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so any later access to the row's views needs a fresh bind.
    target.containerLayout = null;
    target.iconImage = null;
    target.fieldTitleText = null;
    target.optionalText = null;
    target.fieldValueText = null;
    target.checkBox = null;
    target.spinner = null;
    target.spinnerArrow = null;
    target.fieldTipText = null;
    target.separator = null;
  }
}
