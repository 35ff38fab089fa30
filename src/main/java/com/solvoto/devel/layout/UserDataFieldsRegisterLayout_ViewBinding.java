/*
 * Looks up the register button and the back text view among the layout's children at construction
 * and stores them; unbind sets both fields back to null and may be called only once.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import info.hoang8f.widget.FButton;

/**
 * Binds the views and click handlers of UserDataFieldsRegisterLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class UserDataFieldsRegisterLayout_ViewBinding implements Unbinder {
  private UserDataFieldsRegisterLayout target;

  @UiThread
  public UserDataFieldsRegisterLayout_ViewBinding(UserDataFieldsRegisterLayout target) {
    // With one argument the layout is searched for its own children, acting as target and source
    // at once.
    this(target, target);
  }

  @UiThread
  public UserDataFieldsRegisterLayout_ViewBinding(final UserDataFieldsRegisterLayout target, View source) {
    this.target = target;

    // The register button must be an FButton; a missing view or another type makes the lookup
    // throw.
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.register_button, "field 'registerButton'", FButton.class);
    // The view with id back goes into backButton and only needs to be a TextView.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back, "field 'backButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDataFieldsRegisterLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerButton = null;
    target.backButton = null;
  }
}
