/*
 * Connects LoginActivity's annotated fields and click methods to the views under a given root. The
 * constructor looks up each required view by id, assigns it to the activity's field, and attaches
 * a DebouncingOnClickListener that calls the matching activity method for sign_up, log_in,
 * forgot_password, need_help and txt_powered_by_retrieve. The five clicked views are also kept in
 * fields so that unbind can detach their listeners. unbind undoes the setup in order: it clears
 * the target reference, nulls every bound field, removes each listener, then lets the base class
 * clean up.
 */
package com.solvoto.devel.activity.launcher;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;
import com.solvoto.devel.widgets.RetrieveEditText;

import info.hoang8f.widget.FButton;

public class LoginActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private LoginActivity target;

  private View view2131886547;

  private View view2131886693;

  private View view2131886694;

  private View view2131886695;

  private View view2131886696;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The one-argument form uses the activity window's decor view as the root, so lookups search
    // the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    // The base binding runs first, before any of this class's lookups.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // string names the field in that failure message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.email_wrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'etEmail'", RetrieveEditText.class);
    target.passwordWrapper = Utils.findRequiredViewAsType(source, R.id.password_wrapper, "field 'passwordWrapper'", TextInputLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'etPassword'", RetrieveEditText.class);
    // sign_up is both a field and a click target, so it is looked up once as a plain View, then
    // cast for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'signUpText' and method 'signUpListener'");
    target.signUpText = Utils.castView(view, R.id.sign_up, "field 'signUpText'", TextView.class);
    view2131886547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the no-argument signUpListener, which starts sign-up with an empty uriData.
        target.signUpListener();
      }
    });
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.log_in, "field 'loginButton' and method 'logInListener'");
    target.loginButton = Utils.castView(view, R.id.log_in, "field 'loginButton'", FButton.class);
    view2131886693 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logInListener();
      }
    });
    // These three views only carry click handlers; no activity field holds them.
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'forgotPasswordListener'");
    view2131886694 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPasswordListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.need_help, "method 'needHelpListener'");
    view2131886695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.needHelpListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_powered_by_retrieve, "method 'onClickRetrieve'");
    view2131886696 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRetrieve();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer holds these views after unbinding.
    target.scrollView = null;
    target.progressLayout = null;
    target.progressBar = null;
    target.emailWrapper = null;
    target.etEmail = null;
    target.passwordWrapper = null;
    target.etPassword = null;
    target.signUpText = null;
    target.logoImage = null;
    target.loginButton = null;

    // Each listener is removed so these views stop calling into the activity.
    view2131886547.setOnClickListener(null);
    view2131886547 = null;
    view2131886693.setOnClickListener(null);
    view2131886693 = null;
    view2131886694.setOnClickListener(null);
    view2131886694 = null;
    view2131886695.setOnClickListener(null);
    view2131886695 = null;
    view2131886696.setOnClickListener(null);
    view2131886696 = null;

    // Base cleanup runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
