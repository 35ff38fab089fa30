/*
 * Bottom sheet of book actions for the contents screen: setupDialog inflates the layout into the
 * dialog and binds the click handlers, and onDestroyView releases that binding. Create page posts
 * CREATE_BOOK_PAGE on the default event bus instead of starting a screen, so only a subscriber to
 * that event acts on it. The other items start their screens directly. Every handler dismisses the
 * sheet after acting.
 */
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
import com.solvoto.devel.activity.book.BookSettingsActivity;
import com.solvoto.devel.activity.settings.AccountSettingsActivity;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;
import com.solvoto.devel.model.event.EventBusActionType;

import org.greenrobot.eventbus.EventBus;

/**
 * The contents tab's "more" menu for a book's author: the book menu plus "create page", which the
 * contents screen answers by opening the add-page screen.
 */
public class BottomSheetBookContentDialogFragment extends BottomSheetDialogFragment {

  private Unbinder unbinder;

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    View contentView = View.inflate(getContext(), R.layout.bottom_sheet_book_content_layout, null);
    dialog.setContentView(contentView);
    // The Unbinder kept here is released in onDestroyView, so setupDialog must have run before the
    // view is destroyed or unbind is called on null.
    unbinder = ButterKnife.bind(this, contentView);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.create_page)
  public void createPageListener() {
    EventBus.getDefault().post(EventBusActionType.CREATE_BOOK_PAGE);
    dismiss();
  }

  @OnClick(R.id.title_settings)
  public void titleSettingsListener() {
    startActivity(BookSettingsActivity.makeIntent(getContext()));
    dismiss();
  }

  @OnClick(R.id.library_settings)
  public void librarySettingsListener() {
    startActivity(AccountSettingsActivity.makeIntent(getContext()));
    dismiss();
  }

  @OnClick(R.id.eula)
  public void eulaListener() {
    // Offline, only the snackbar shows, as on the licence screen.
    AbstractActivity activity = (AbstractActivity) getActivity();
    // The host must be an AbstractActivity for the cast above; offline or not, the sheet closes
    // afterwards.
    if (!activity.isOnline()) {
      activity.showOfflineSnackbar();
    } else {
      startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.eula_url))));
    }
    dismiss();
  }

  @OnClick(R.id.technical_assistance)
  public void technicalAssistanceListener() {
    startActivity(TechnicalAssistanceActivity.makeIntent(getContext()));
    dismiss();
  }
}
