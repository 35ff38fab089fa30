/*
 * Abstract footer for a messaging screen: a comment box with a send button, photo, video and
 * attachment pickers, an optional video-call button, and a top bar shown while the text entry is
 * expanded. isExpanded, restored from saved state, decides when the view is created whether the
 * keyboard and top bar are shown, and the close and text-message buttons toggle it. Subclasses
 * handle sending, video calls, text watching and expanded-state changes through the abstract
 * methods. They must call setCanMakeVideoCalls and setUseTextWatcher before onViewCreated, since
 * setView reads those flags only there. bookId and the camera and chooser intents are inherited.
 */
package com.solvoto.devel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.storage.StorageItemNavigatorActivity;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.widgets.CustomAutocompleteTextView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public abstract class MediaFooterFragment extends MediaUploadFragment {

    @BindView(R.id.top_bar_layout)
    RelativeLayout topBarLayout;

    @BindView(R.id.bottom_bar_layout)
    RelativeLayout bottomBarLayout;

    @BindView(R.id.plus)
    ImageView plusImage;

    @BindView(R.id.comment)
    CustomAutocompleteTextView commentText;

    @BindView(R.id.select_media)
    LinearLayout selectMediaLayout;

    @BindView(R.id.send)
    ImageView sendImage;

    @BindView(R.id.video_call)
    LinearLayout videoCallLayout;

    /**
     * When true the keyboard and top bar are shown. The value survives recreation through the
     * "isExpanded" key in the saved state.
     */
    private boolean isExpanded;
    private boolean canMakeVideoCalls;
    private boolean useTextWatcher;
    /**
     * Set in setView and released in onDestroyView, so exactly one keyboard listener exists per
     * view.
     */
    private Unregistrar keyboardUnregistrar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the field stays false, so a new fragment starts collapsed.
        if (savedInstanceState != null) {
            isExpanded = savedInstanceState.getBoolean("isExpanded");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the expanded state first, then colors, flags and the keyboard listener in
        // setView.
        setExpandedView();
        setView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isExpanded", isExpanded);
    }

    @Override
    public void onDestroyView() {
        // setView registers a new listener each time a view is built, so the old one is removed
        // here, before the superclass tears the view down.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        super.onDestroyView();
    }

    @OnClick(R.id.close_layout)
    public void closeListener() {
        // Toggles the state and applies it right away by showing or hiding the keyboard and top
        // bar.
        isExpanded = !isExpanded;
        setExpandedView();
    }

    @OnClick(R.id.send_layout)
    public void sendListener() {
        // Trimming means a message of only spaces counts as empty and gets the dialog instead of
        // being sent.
        String message = commentText.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.media_chooser_text_empty)
                    .positiveText(android.R.string.ok)
                    .show();
        } else {
            // The box is cleared before the subclass receives the message.
            commentText.setText("");
            handleSendMessage(message);
        }
    }

    @OnClick(R.id.new_photo)
    public void newPhotoListener() {
        cameraIntentPhoto();
    }

    @OnClick(R.id.new_video)
    public void newVideoListener() {
        cameraIntentVideo(false, false);
    }

    @OnClick(R.id.text_message)
    public void textMessageListener() {
        // Same toggle as closeListener, reached from a different button.
        isExpanded = !isExpanded;
        setExpandedView();
    }

    @OnClick(R.id.select_media)
    public void selectMediaListener() {
        PopupMenu popupMenu = new PopupMenu(getActivity(), selectMediaLayout);
        popupMenu.getMenuInflater().inflate(R.menu.popup_media_options, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.choose_video:
                        // The video chooser opens here only when checkCameraPermission returns
                        // false for the SELECT_VIDEO request.
                        if (!checkCameraPermission(getActivity(), SELECT_VIDEO)) {
                            videoChooserIntent();
                        }
                        break;
                    case R.id.choose_photo:
                        photoChooserIntent();
                        break;
                }

                return false;
            }
        });

        popupMenu.show();
    }

    @OnClick(R.id.attach_item)
    public void attachItemListener() {
        // If the book has the storage feature, a menu offers storage or a file attachment;
        // otherwise the attachment chooser opens directly.
        if (DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.STORAGE)) {
            // The menu is anchored on the select-media view, not on the attach button that was
            // tapped.
            PopupMenu popupMenu = new PopupMenu(getActivity(), selectMediaLayout);
            popupMenu.getMenuInflater().inflate(R.menu.popup_attachment_options, popupMenu.getMenu());

            // apply the book's branded storage name to the menu entry
            MenuItem storageMenuItem = popupMenu.getMenu().findItem(R.id.choose_storage);
            String storageText = BrandingService.replaceStorage(getActivity(),
                    bookId,
                    getString(R.string.media_chooser_choose_storage));
            // The plain storage label is replaced by the text BrandingService returns for this
            // book.
            storageMenuItem.setTitle(storageText);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.choose_storage:
                            String title = getString(R.string.storage_attach_item_title);
                            Intent intent = StorageItemNavigatorActivity.makeIntent(getContext(), bookId, 0, 0, title, false, false);
                            // The storage navigator's result returns to this fragment under
                            // SELECT_STORAGE.
                            startActivityForResult(intent, SELECT_STORAGE);
                            break;

                        case R.id.choose_attachment:
                            attachmentChooserIntent();
                            break;
                    }

                    return false;
                }
            });
            popupMenu.show();
        } else {
            attachmentChooserIntent();
        }
    }

    @OnClick(R.id.video_call)
    public void videoCallListener() {
        handleVideoCall();
    }

    protected void highlightSendImage(int color) {
        // SRC_IN keeps the icon's shape and paints it fully in the given color.
        sendImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Hides the keyboard and top bar but leaves isExpanded unchanged, then reports that unchanged
     * state to the subclass.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);

        hideTopBar();
        handleTextExpanded(isExpanded);
    }

    /**
     * Unlike hideSoftKeyboard, this resets isExpanded to false and does not call
     * handleTextExpanded.
     */
    protected void onSoftKeyboardHidden() {
        hideTopBar();
        isExpanded = false;
    }

    protected void hideTopBar() {
        topBarLayout.setVisibility(View.GONE);
    }

    protected void showTopBar() {
        topBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Read only in setView, so it must be set before onViewCreated to show or hide the video-call
     * button.
     */
    protected void setCanMakeVideoCalls(boolean canMakeVideoCalls) {
        this.canMakeVideoCalls = canMakeVideoCalls;
    }

    protected void showSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested at once, while the keyboard request and the handleTextExpanded report
        // run 100 ms later. The top bar is shown immediately.
        commentText.requestFocus();

        commentText.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(commentText, 0);
                handleTextExpanded(isExpanded);
            }
        }, 100);

        showTopBar();
    }

    /**
     * Read only in setView; when true, the subclass gets the comment box once per view creation
     * through handleTextWatcher.
     */
    protected void setUseTextWatcher(boolean useTextWatcher) {
        this.useTextWatcher = useTextWatcher;
    }

    protected void setBottomBarVisibility(int visibility) {
        bottomBarLayout.setVisibility(visibility);
    }

    /**
     * Routes the current isExpanded to the show or hide path, each of which also reports the state
     * to the subclass.
     */
    private void setExpandedView() {
        if (isExpanded) {
            showSoftKeyboard();
        } else {
            hideSoftKeyboard();
        }
    }

    private void setView() {
        // Both the bottom bar background and the plus icon tint take the inherited book's
        // background color.
        final int color = ColorHelper.getColor(getContext(),
                bookId,
                RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        if (useTextWatcher) {
            handleTextWatcher(commentText);
        }

        bottomBarLayout.setBackgroundColor(color);
        plusImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        if (canMakeVideoCalls) {
            videoCallLayout.setVisibility(View.VISIBLE);
        } else {
            videoCallLayout.setVisibility(View.GONE);
        }

        // The bottom bar is hidden while the keyboard is open and shown again when it closes.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // unbind sets bottomBarLayout to null.
                if (bottomBarLayout != null) {
                    if (isOpen) {
                        bottomBarLayout.setVisibility(View.GONE);
                    } else {
                        bottomBarLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // **********************************************************************************************
    // Public Methods
    // **********************************************************************************************
    public abstract void handleTextWatcher(CustomAutocompleteTextView commentText);
    /**
     * Receives the trimmed, non-empty text after the comment box has been cleared.
     */
    public abstract void handleSendMessage(String message);
    public abstract void handleVideoCall();
    /**
     * Receives isExpanded from the keyboard show and hide paths. On the show path this happens
     * after the 100 ms delay.
     */
    public abstract void handleTextExpanded(boolean state);
}
