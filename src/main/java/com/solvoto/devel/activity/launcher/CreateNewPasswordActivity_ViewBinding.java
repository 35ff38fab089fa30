/*
 * Binds CreateNewPasswordActivity's logo, the two password fields, a text label and two buttons.
 * It wires the continue and back buttons to onContinueClick and onBackClick. It keeps references
 * to those two views so unbind can remove their listeners as well as null the fields, and then the
 * base bindings are cleared.
 */
package com.solvoto.devel.activity.launcher;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;
import info.hoang8f.widget.FButton;

/**
 * Binds the views and click handlers of CreateNewPasswordActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class CreateNewPasswordActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private CreateNewPasswordActivity target;

  /**
   * Kept only so unbind can detach the listeners, which hold the target.
   */
  private View view_continue_next;

  private View view_back;

  @UiThread
  public CreateNewPasswordActivity_ViewBinding(CreateNewPasswordActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateNewPasswordActivity_ViewBinding(final CreateNewPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    // The view is looked up once and used both for the typed field and for the click listener.
    view = Utils.findRequiredView(source, R.id.continue_next, "field 'continueButton' and method 'onContinueClick'");
    target.continueButton = Utils.castView(view, R.id.continue_next, "field 'continueButton'", FButton.class);
    view_continue_next = view;
    // The debouncing listener filters rapid repeat clicks before calling onContinueClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onBackClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    view_back = view;
    // The back view gets the same debouncing wiring, calling onBackClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.txtPasswordText = Utils.findRequiredViewAsType(source, R.id.txt_password_text, "field 'txtPasswordText'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateNewPasswordActivity target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImage = null;
    target.continueButton = null;
    target.confirmPassword = null;
    target.password = null;
    target.back = null;
    target.txtPasswordText = null;

    // The listeners are removed so the views no longer reference the target after unbind.
    view_continue_next.setOnClickListener(null);
    view_continue_next = null;
    view_back.setOnClickListener(null);
    view_back = null;

    super.unbind();
  }
}
