package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.library.OrganizeLibraryActivity;
import com.solvoto.devel.activity.qr.QRCaptureActivity;
import com.solvoto.devel.activity.settings.AccountSettingsActivity;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;

/**
 * The home screen's "more" menu. Each item opens its screen, or the log out dialog, and then
 * closes the sheet.
 */
public class BottomSheetMainDialogFragment extends BottomSheetDialogFragment {

  /**
   * The scanner is started for a result from the host activity, which gets its
   * "returnIntentData" message under this request code.
   */
  public static final int RC_SCAN_QR_CODE = 1101;

  private Unbinder unbinder;

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    View contentView = View.inflate(getContext(), R.layout.bottom_sheet_main_layout, null);
    dialog.setContentView(contentView);
    unbinder = ButterKnife.bind(this, contentView);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.library_settings)
  public void librarySettingsListener() {
    startActivity(AccountSettingsActivity.makeIntent(getContext()));
    dismiss();
  }

  @OnClick(R.id.scan_qr_code)
  public void scanQrCodeListener() {
    Intent intent = new Intent(getActivity(), QRCaptureActivity.class);
    getActivity().startActivityForResult(intent, RC_SCAN_QR_CODE);
    dismiss();
  }

  @OnClick(R.id.eula)
  public void eulaListener() {
    openUrl(getString(R.string.eula_url));
    dismiss();
  }

  @OnClick(R.id.privacy_policy)
  public void privacyPolicyListener() {
    openUrl(getString(R.string.privacy_policy_url));
    dismiss();
  }

  @OnClick(R.id.organize_library)
  public void organizeLibraryListener() {
    startActivity(OrganizeLibraryActivity.makeIntent(getContext()));
    dismiss();
  }

  @OnClick(R.id.technical_assistance)
  public void technicalAssistanceListener() {
    startActivity(TechnicalAssistanceActivity.makeIntent(getContext()));
    dismiss();
  }

  @OnClick(R.id.logout)
  public void logoutListener() {
    // Shown on the activity's fragment manager, so it stays up after this sheet closes.
    LogOutDialogFragment logOutDialogFragment = new LogOutDialogFragment();
    logOutDialogFragment.show(getFragmentManager(), LogOutDialogFragment.DIALOG_TAG);
    dismiss();
  }

  /**
   * Offline, only the snackbar shows, as on the licence screen.
   */
  private void openUrl(String url) {
    AbstractActivity activity = (AbstractActivity) getActivity();
    if (!activity.isOnline()) {
      activity.showOfflineSnackbar();
    } else {
      startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }
  }
}
