/*
 * Wires a TutorialFeatureDialogFragment to its inflated layout. The constructor looks up the pager
 * and the dismiss and next text views in the source view and stores them in the fragment's fields.
 * It also attaches debounced click listeners that call onDismiss and onNext. The clicked views are
 * kept here so unbind can remove those listeners, null the fragment's fields and drop the target;
 * a second unbind throws.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomViewPager;

public class TutorialFeatureDialogFragment_ViewBinding implements Unbinder {
  private TutorialFeatureDialogFragment target;

  /**
   * Held separately from the fragment's field so the listener can still be removed after that
   * field is nulled in unbind.
   */
  private View dismissView;
  private View nextView;

  @UiThread
  public TutorialFeatureDialogFragment_ViewBinding(final TutorialFeatureDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.tutorialsPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'tutorialsPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.dismiss, "field 'dismiss' and method 'onDismiss'");
    target.dismiss = Utils.castView(view, R.id.dismiss, "field 'dismiss'", TextView.class);
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNext'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialFeatureDialogFragment target = this.target;
    // Clearing target first turns any repeated unbind into this exception instead of a null
    // dereference on the view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tutorialsPager = null;
    target.dismiss = null;
    target.next = null;

    dismissView.setOnClickListener(null);
    dismissView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
