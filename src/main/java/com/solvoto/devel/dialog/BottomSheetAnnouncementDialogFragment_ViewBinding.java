/*
 * Connects five clickable views of the announcement bottom sheet to handler methods on the
 * fragment. The constructor looks up each id in source, keeps the view in a field, and installs a
 * listener that calls the matching target method; unbind removes those listeners and drops every
 * reference. Construction must happen on the UI thread with a view that contains all five ids, and
 * unbind works once only.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BottomSheetAnnouncementDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so it also records whether the binding is still live.
   */
  private BottomSheetAnnouncementDialogFragment target;

  /**
   * The view fields are kept only so that unbind can detach the listeners set in the constructor.
   */
  private View view2131886451;

  private View view2131886452;

  private View view2131886453;

  private View view2131886454;

  private View view2131886455;

  @UiThread
  public BottomSheetAnnouncementDialogFragment_ViewBinding(final BottomSheetAnnouncementDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the method given here, when the id is
    // absent, so a layout without create_announcement fails at bind time instead of on a tap.
    view = Utils.findRequiredView(source, R.id.create_announcement, "method 'createAnnouncementListener'");
    view2131886451 = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a quick double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAnnouncementListener();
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
    // A second unbind call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener stops the views from holding the anonymous listeners, and through
    // them the fragment.
    view2131886451.setOnClickListener(null);
    view2131886451 = null;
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
