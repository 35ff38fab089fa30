/*
 * Connects the cancel and OK buttons of a LogOutDialogFragment view to its fields and click
 * methods, and unbind undoes this.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class LogOutDialogFragment_ViewBinding implements Unbinder {
  private LogOutDialogFragment target;

  private View btnCancelView;
  private View btnOkView;

  @UiThread
  public LogOutDialogFragment_ViewBinding(final LogOutDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names in the message what
    // needed the view.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'cancelButton' and method 'cancelLogOutListener'");
    target.cancelButton = Utils.castView(view, R.id.btn_cancel, "field 'cancelButton'", FButton.class);
    btnCancelView = view;
    // The debouncing listener briefly ignores further clicks after one is handled, so a quick
    // double tap does not run the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelLogOutListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'okButton' and method 'logOutListener'");
    target.okButton = Utils.castView(view, R.id.btn_ok, "field 'okButton'", FButton.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOutListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogOutDialogFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelButton = null;
    target.okButton = null;

    // Removing the listeners drops the views' references to the fragment.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
