/*
 * Connects the fragment's logo, two link texts and Get Started button from an inflated layout to
 * its fields. Clicks on the three clickable views are routed to the fragment's handlers, and
 * unbind undoes all of this.
 */
package com.solvoto.devel.activity.startup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class EULAActivity$EULAFragment_ViewBinding implements Unbinder {
  private EULAActivity.EULAFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view it was set on.
   */
  private View txtEulaView;

  private View txtPrivacyPolicyView;

  private View getStartedView;

  @UiThread
  public EULAActivity$EULAFragment_ViewBinding(final EULAActivity.EULAFragment target,
      View source) {
    this.target = target;

    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.txt_eula, "field 'txtEula' and method 'onClickEULA'");
    target.txtEula = Utils.castView(view, R.id.txt_eula, "field 'txtEula'", TextView.class);
    txtEulaView = view;
    // The debouncing listener ignores further clicks arriving before the previous one has been
    // handled, so a double tap opens the link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEULA();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_privacy_policy, "field 'txtPrivacyPolicy' and method 'onClickPrivacyPolicy'");
    target.txtPrivacyPolicy = Utils.castView(view, R.id.txt_privacy_policy, "field 'txtPrivacyPolicy'", TextView.class);
    txtPrivacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_started, "field 'getStartedButton' and method 'getStartedListener'");
    target.getStartedButton = Utils.castView(view, R.id.get_started, "field 'getStartedButton'", FButton.class);
    getStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getStartedListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EULAActivity.EULAFragment target = this.target;
    // A second unbind call fails here instead of silently touching already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImage = null;
    target.txtEula = null;
    target.txtPrivacyPolicy = null;
    target.getStartedButton = null;

    // Removing the listeners drops their reference to the fragment, which the anonymous classes
    // capture.
    txtEulaView.setOnClickListener(null);
    txtEulaView = null;
    txtPrivacyPolicyView.setOnClickListener(null);
    txtPrivacyPolicyView = null;
    getStartedView.setOnClickListener(null);
    getStartedView = null;
  }
}
