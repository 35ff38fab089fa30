/*
 * Looks up the six views of the change-password layout by id and assigns them to
 * ChangePasswordDialogFragment's wrapper and text fields, checking each view's type. unbind nulls
 * the same fields. A missing id or wrong view type throws in the constructor with the field name
 * in its message, so the layout and these field types must stay in step.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.RetrieveEditText;

public class ChangePasswordDialogFragment_ViewBinding implements Unbinder {
  private ChangePasswordDialogFragment target;

  @UiThread
  public ChangePasswordDialogFragment_ViewBinding(ChangePasswordDialogFragment target,
      View source) {
    this.target = target;

    // Each TextInputLayout wrapper is bound alongside its RetrieveEditText, because the fragment
    // passes them to setupView as a pair.
    target.currentPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.current_password_wrapper, "field 'currentPasswordWrapper'", TextInputLayout.class);
    target.currentPasswordText = Utils.findRequiredViewAsType(source, R.id.current_password, "field 'currentPasswordText'", RetrieveEditText.class);
    target.newPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.new_password_wrapper, "field 'newPasswordWrapper'", TextInputLayout.class);
    target.newPasswordText = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPasswordText'", RetrieveEditText.class);
    target.confirmPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.confirm_password_wrapper, "field 'confirmPasswordWrapper'", TextInputLayout.class);
    target.confirmPasswordText = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPasswordText'", RetrieveEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordDialogFragment target = this.target;
    // Throws on a second unbind. The target reference is dropped before its fields are cleared
    // through the local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentPasswordWrapper = null;
    target.currentPasswordText = null;
    target.newPasswordWrapper = null;
    target.newPasswordText = null;
    target.confirmPasswordWrapper = null;
    target.confirmPasswordText = null;
  }
}
