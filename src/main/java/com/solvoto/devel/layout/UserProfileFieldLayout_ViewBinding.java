/*
 * Connects the views of an inflated profile field row to the fields of a UserProfileFieldLayout,
 * and later clears them. The constructor looks up each view id under source and stores the view on
 * the target. Rows that lack some views still bind, because most lookups are optional. unbind
 * nulls every field and may run only once per binding.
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

public class UserProfileFieldLayout_ViewBinding implements Unbinder {
  private UserProfileFieldLayout target;

  @UiThread
  public UserProfileFieldLayout_ViewBinding(UserProfileFieldLayout target) {
    // With no separate source, ids are searched among the target's own descendants.
    this(target, target);
  }

  @UiThread
  public UserProfileFieldLayout_ViewBinding(UserProfileFieldLayout target, View source) {
    this.target = target;

    // Optional lookups leave the field null when the id is absent from the inflated layout, so
    // code using these six fields must allow null; the three required lookups (title, optional
    // text, separator) throw instead.
    target.containerLayout = Utils.findOptionalViewAsType(source, R.id.user_data_profile_container, "field 'containerLayout'", LinearLayout.class);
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
    UserProfileFieldLayout target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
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
