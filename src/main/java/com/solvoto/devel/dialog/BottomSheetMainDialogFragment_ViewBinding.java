/*
 * Binds seven clickable entries of the main bottom sheet to handler methods on the fragment:
 * library settings, QR code scan, EULA, privacy policy, library organising, technical assistance
 * and logout. The constructor resolves each id from source, stores the view, and installs a
 * debounced listener that calls the target method with no arguments. unbind undoes the wiring in
 * the order it was built and may be called only once. The constructor must receive a view whose
 * layout holds all seven ids, because any missing one throws before later views are bound.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BottomSheetMainDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind and checked for null to detect a repeated call.
   */
  private BottomSheetMainDialogFragment target;

  /**
   * Each view field is held only so that unbind can remove its listener.
   */
  private View view2131886453;

  private View view2131886457;

  private View view2131886454;

  private View view2131886458;

  private View view2131886459;

  private View view2131886455;

  private View view2131886460;

  @UiThread
  public BottomSheetMainDialogFragment_ViewBinding(final BottomSheetMainDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.library_settings, "method 'librarySettingsListener'");
    view2131886453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.librarySettingsListener();
      }
    });
    // If scan_qr_code is absent, construction stops here with IllegalStateException, and
    // library_settings keeps the listener already set on it.
    view = Utils.findRequiredView(source, R.id.scan_qr_code, "method 'scanQrCodeListener'");
    view2131886457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanQrCodeListener();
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
    // privacy_policy, organize_library and logout appear in this binding only, not in the other
    // sheets' bindings.
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'privacyPolicyListener'");
    view2131886458 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyPolicyListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.organize_library, "method 'organizeLibraryListener'");
    view2131886459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.organizeLibraryListener();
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
    view = Utils.findRequiredView(source, R.id.logout, "method 'logoutListener'");
    view2131886460 = view;
    // As with every entry, the debounced listener lets a rapid double tap on logout call
    // logoutListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws when bindings were already cleared, so unbind is not idempotent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops the views from keeping the fragment reachable after the sheet
    // is gone.
    view2131886453.setOnClickListener(null);
    view2131886453 = null;
    view2131886457.setOnClickListener(null);
    view2131886457 = null;
    view2131886454.setOnClickListener(null);
    view2131886454 = null;
    view2131886458.setOnClickListener(null);
    view2131886458 = null;
    view2131886459.setOnClickListener(null);
    view2131886459 = null;
    view2131886455.setOnClickListener(null);
    view2131886455 = null;
    view2131886460.setOnClickListener(null);
    view2131886460 = null;
  }
}
