/*
 * Wires the create-password fragment to its inflated layout with ButterKnife. The constructor
 * stores the wrapper, text, logo and continue-button views in the fragment's fields. It also
 * routes clicks on continue, back and the powered-by text to the fragment's handlers. The three
 * clickable views are kept so unbind can detach their listeners. Unbind may run only once;
 * afterwards the fragment holds no view references.
 */
package com.solvoto.devel.activity.startup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.RetrieveEditText;

import info.hoang8f.widget.FButton;

public class SignUpCreatePasswordActivity$SignUpCreatePasswordFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind throw.
   */
  private SignUpCreatePasswordActivity.SignUpCreatePasswordFragment target;

  private View continueNextView;

  private View backView;

  private View poweredByView;

  @UiThread
  public SignUpCreatePasswordActivity$SignUpCreatePasswordFragment_ViewBinding(SignUpCreatePasswordActivity.SignUpCreatePasswordFragment target,
      View source) {
    this.target = target;

    // Each required lookup throws if the layout lacks the id or the view has another type. The
    // quoted text names the field in that error, so a layout change shows up at bind time rather
    // than at first use.
    target.passwordWrapper = Utils.findRequiredViewAsType(source, R.id.password_wrapper, "field 'passwordWrapper'", TextInputLayout.class);
    target.passwordText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordText'", RetrieveEditText.class);
    target.confirmPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.confirm_password_wrapper, "field 'confirmPasswordWrapper'", TextInputLayout.class);
    target.confirmPasswordText = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPasswordText'", RetrieveEditText.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.continue_next, "field 'continueNext' and method 'onClickContinue'");
    target.continueNext = Utils.castView(view, R.id.continue_next, "field 'continueNext'", FButton.class);
    continueNextView = view;
    // The debouncing listener drops a rapid repeat click, so a fast double tap on continue does
    // not run validation and the survey request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContinue();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_powered_by_retrieve, "method 'onClickRetrieve'");
    poweredByView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRetrieve();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpCreatePasswordActivity.SignUpCreatePasswordFragment target = this.target;
    // Copying target to a local first lets this throw before anything is cleared, so a repeated
    // call leaves no half-cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordWrapper = null;
    target.passwordText = null;
    target.confirmPasswordWrapper = null;
    target.confirmPasswordText = null;
    target.logoImage = null;
    target.continueNext = null;

    // Removing the listeners drops the views' last references back to the fragment through the
    // anonymous classes.
    continueNextView.setOnClickListener(null);
    continueNextView = null;
    backView.setOnClickListener(null);
    backView = null;
    poweredByView.setOnClickListener(null);
    poweredByView = null;
  }
}
