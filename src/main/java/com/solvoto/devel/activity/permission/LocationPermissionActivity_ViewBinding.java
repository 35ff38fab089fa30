/*
 * Connects LocationPermissionActivity to its views. The base binding wires the shared views and
 * the button clicks, then this binding fills grantButton from the same grant_button view that the
 * base already listens to. Unbind clears in the reverse order: this subclass's field first, then
 * the base bindings.
 */
package com.solvoto.devel.activity.permission;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class LocationPermissionActivity_ViewBinding extends PermissionActivity_ViewBinding {
  private LocationPermissionActivity target;

  @UiThread
  public LocationPermissionActivity_ViewBinding(LocationPermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationPermissionActivity_ViewBinding(LocationPermissionActivity target, View source) {
    super(target, source);

    this.target = target;

    target.grantButton = Utils.findRequiredViewAsType(source, R.id.grant_button, "field 'grantButton'", FButton.class);
  }

  @Override
  public void unbind() {
    LocationPermissionActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grantButton = null;

    super.unbind();
  }
}
