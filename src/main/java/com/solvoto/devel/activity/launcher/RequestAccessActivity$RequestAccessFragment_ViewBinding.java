/*
 * Connects a RequestAccessFragment to the views of its inflated layout. The constructor looks up
 * each required view by id in source, stores it in the fragment's fields and installs click
 * listeners that call the fragment's onBack, onRequestAccess and onClickRetrieve. It keeps the
 * three clickable views in its own fields so unbind can detach those listeners later. unbind
 * clears every bound field and listener, and a second call throws IllegalStateException, so it
 * must run at most once per binding.
 */
package com.solvoto.devel.activity.launcher;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.RetrieveEditText;

import info.hoang8f.widget.FButton;

public class RequestAccessActivity$RequestAccessFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private RequestAccessActivity.RequestAccessFragment target;

  /**
   * Kept only so unbind can remove the back click listener; it is the same view stored in
   * backText.
   */
  private View view2131886829;

  /**
   * Kept so unbind can remove the listener on the request access button.
   */
  private View view2131886830;

  /**
   * The powered-by view has no field on the fragment, so this is the only reference through which
   * its listener can be removed.
   */
  private View view2131886696;

  @UiThread
  public RequestAccessActivity$RequestAccessFragment_ViewBinding(final RequestAccessActivity.RequestAccessFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is absent or the view has
    // another type, so the layout must contain every id used here.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.email_wrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'etEmail'", RetrieveEditText.class);
    target.nameWrapper = Utils.findRequiredViewAsType(source, R.id.name_wrapper, "field 'nameWrapper'", TextInputLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.name, "field 'etName'", RetrieveEditText.class);
    // R.id.back supplies both the backText field and the onBack click.
    view = Utils.findRequiredView(source, R.id.back, "field 'backText' and method 'onBack'");
    // castView reuses the view already found instead of searching the tree a second time.
    target.backText = Utils.castView(view, R.id.back, "field 'backText'", TextView.class);
    view2131886829 = view;
    // The debouncing listener filters rapid repeated taps before doClick forwards to the
    // fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.request_access, "field 'requestAccessButton' and method 'onRequestAccess'");
    target.requestAccessButton = Utils.castView(view, R.id.request_access, "field 'requestAccessButton'", FButton.class);
    view2131886830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestAccess();
      }
    });
    target.userInfoLayout = Utils.findRequiredViewAsType(source, R.id.user_info_layout, "field 'userInfoLayout'", LinearLayout.class);
    // Only a click handler is bound for this id; no fragment field receives the view.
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
  @CallSuper
  public void unbind() {
    RequestAccessActivity.RequestAccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset so any later unbind call fails at the guard above.
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.logoImage = null;
    target.scrollView = null;
    target.title = null;
    target.description = null;
    target.emailWrapper = null;
    target.etEmail = null;
    target.nameWrapper = null;
    target.etName = null;
    target.backText = null;
    target.requestAccessButton = null;
    target.userInfoLayout = null;

    // Removing the listeners stops these views from keeping the fragment reachable through the
    // anonymous classes, which capture target.
    view2131886829.setOnClickListener(null);
    view2131886829 = null;
    view2131886830.setOnClickListener(null);
    view2131886830 = null;
    view2131886696.setOnClickListener(null);
    view2131886696 = null;
  }
}
