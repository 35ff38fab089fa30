/*
 * Connects a TechnicalAssistanceFragment to its inflated layout. The constructor looks up each
 * required view in source by id, casts it and stores it in the fragment's fields. It also gives
 * the add-files and submit views click listeners that call the fragment's addFilesListener and
 * submitListener. Those two views are kept in fields here so that unbind, which may run only once,
 * can detach their listeners and then null every field the constructor set.
 */
package com.solvoto.devel.activity.startup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.RetrieveEditText;

import info.hoang8f.widget.FButton;

public class TechnicalAssistanceActivity$TechnicalAssistanceFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, which also marks the bindings as
   * cleared.
   */
  private TechnicalAssistanceActivity.TechnicalAssistanceFragment target;

  /**
   * The add-files view, kept only so unbind can remove its click listener.
   */
  private View view2131886269;

  /**
   * The submit view, kept for the same reason as the add-files view.
   */
  private View view2131886866;

  @UiThread
  public TechnicalAssistanceActivity$TechnicalAssistanceFragment_ViewBinding(
      final TechnicalAssistanceActivity.TechnicalAssistanceFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type. The layout must therefore contain every one of these ids with a matching view
    // class.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emailContainerLayout = Utils.findRequiredViewAsType(source, R.id.user_email_container, "field 'emailContainerLayout'", LinearLayout.class);
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.user_email_wrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'emailText'", RetrieveEditText.class);
    target.descriptionWrapper = Utils.findRequiredViewAsType(source, R.id.description_wrapper, "field 'descriptionWrapper'", TextInputLayout.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", RetrieveEditText.class);
    target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
    // The view is looked up once and serves both as the button field and as the listener host. The
    // description string names both the field and the method for the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.add_files, "field 'addFilesButton' and method 'addFilesListener'");
    target.addFilesButton = Utils.castView(view, R.id.add_files, "field 'addFilesButton'", TextView.class);
    view2131886269 = view;
    // The debouncing listener ignores further clicks until a reset posted to the main thread after
    // the first click has run. A fast double tap therefore calls the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFilesListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit, "field 'submitButton' and method 'submitListener'");
    target.submitButton = Utils.castView(view, R.id.submit, "field 'submitButton'", FButton.class);
    view2131886866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TechnicalAssistanceActivity.TechnicalAssistanceFragment target = this.target;
    // A second call throws here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so the guard above rejects any later call.
    this.target = null;

    target.scrollView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.emailContainerLayout = null;
    target.emailWrapper = null;
    target.emailText = null;
    target.descriptionWrapper = null;
    target.descriptionText = null;
    target.attachmentLayout = null;
    target.addFilesButton = null;
    target.submitButton = null;

    // Detaching the listeners drops their references to the fragment, so a view that outlives this
    // binding does not keep the fragment reachable.
    view2131886269.setOnClickListener(null);
    view2131886269 = null;
    view2131886866.setOnClickListener(null);
    view2131886866 = null;
  }
}
