/*
 * Binds the user-info fragment to its inflated layout with ButterKnife. The constructor fills the
 * name, email, logo and continue-button fields, and routes clicks on continue, back and the
 * powered-by text to the fragment's handlers. The clickable views are kept so unbind can detach
 * their listeners. Unbind clears everything and may run only once.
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

public class SignUpGetUserInfoActivity$SignUpGetUserInfoFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is what makes a repeated unbind throw.
   */
  private SignUpGetUserInfoActivity.SignUpGetUserInfoFragment target;

  private View continueNextView;

  private View backView;

  private View poweredByView;

  @UiThread
  public SignUpGetUserInfoActivity$SignUpGetUserInfoFragment_ViewBinding(SignUpGetUserInfoActivity.SignUpGetUserInfoFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the layout lacks the id or the view has the
    // wrong type, so a layout mismatch fails at bind time.
    target.nameWrapper = Utils.findRequiredViewAsType(source, R.id.name_wrapper, "field 'nameWrapper'", TextInputLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", RetrieveEditText.class);
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.email_wrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailText'", RetrieveEditText.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.continue_next, "field 'continueNext' and method 'onClickContinue'");
    target.continueNext = Utils.castView(view, R.id.continue_next, "field 'continueNext'", FButton.class);
    continueNextView = view;
    // The debouncing listener drops a rapid second click, so a double tap on continue does not ask
    // the activity to swap fragments twice.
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
    SignUpGetUserInfoActivity.SignUpGetUserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameWrapper = null;
    target.nameText = null;
    target.emailWrapper = null;
    target.emailText = null;
    target.logoImage = null;
    target.continueNext = null;

    // Detaching the listeners removes the last references from these views back to the fragment.
    continueNextView.setOnClickListener(null);
    continueNextView = null;
    backView.setOnClickListener(null);
    backView = null;
    poweredByView.setOnClickListener(null);
    poweredByView = null;
  }
}
