/*
 * Binds five clickable views of the book content bottom sheet to handler methods on the fragment.
 * The constructor resolves each id in source, stores the view, and attaches a debounced listener
 * that forwards the click to the target. unbind reverses this by detaching every listener and
 * nulling the references. Four of the ids are also bound by the announcement sheet's binding;
 * create_page is bound only here.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BottomSheetBookContentDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses a null value to reject a second call.
   */
  private BottomSheetBookContentDialogFragment target;

  /**
   * Each view field exists so that unbind can clear the listener set on that view.
   */
  private View view2131886456;

  private View view2131886452;

  private View view2131886453;

  private View view2131886454;

  private View view2131886455;

  @UiThread
  public BottomSheetBookContentDialogFragment_ViewBinding(final BottomSheetBookContentDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException at construction if create_page is missing from the inflated
    // layout.
    view = Utils.findRequiredView(source, R.id.create_page, "method 'createPageListener'");
    view2131886456 = view;
    // The listener captures target, so it stays reachable until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createPageListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.title_settings, "method 'titleSettingsListener'");
    view2131886452 = view;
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
    // Guards against unbinding twice; the fields are already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed in the same order the views were bound.
    view2131886456.setOnClickListener(null);
    view2131886456 = null;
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
