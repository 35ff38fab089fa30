/*
 * Binds the four settings and help views of the books bottom sheet, with no create action, to
 * handler methods on the fragment. The constructor finds each view by id, keeps it in a field, and
 * sets a debounced listener that calls the target. unbind may run once: it nulls the target,
 * detaches every listener and drops the view references.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BottomSheetBooksDialogFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the null value is what makes a repeated unbind throw.
   */
  private BottomSheetBooksDialogFragment target;

  /**
   * The view fields let unbind reach the same views to remove their listeners.
   */
  private View view2131886452;

  private View view2131886453;

  private View view2131886454;

  private View view2131886455;

  @UiThread
  public BottomSheetBooksDialogFragment_ViewBinding(final BottomSheetBooksDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with IllegalStateException naming titleSettingsListener if
    // title_settings is not in source.
    view = Utils.findRequiredView(source, R.id.title_settings, "method 'titleSettingsListener'");
    view2131886452 = view;
    // Repeated taps within one debounce window reach titleSettingsListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.titleSettingsListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.library_settings, "method 'librarySettingsListener'");
    view2131886453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.librarySettingsListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.eula, "method 'eulaListener'");
    view2131886454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eulaListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.technical_assistance, "method 'technicalAssistanceListener'");
    view2131886455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.technicalAssistanceListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reports a second unbind as an error instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners breaks the link from the views back to the fragment.
    view2131886452.setOnClickListener(null);
    view2131886452 = null;
    view2131886453.setOnClickListener(null);
    view2131886453 = null;
    view2131886454.setOnClickListener(null);
    view2131886454 = null;
    view2131886455.setOnClickListener(null);
    view2131886455 = null;
  }
}
