/*
 * Screen for writing and posting an announcement to the last viewed book. The activity titles its
 * toolbar from the book's announcements feature. It hosts one fragment, created only on first
 * launch, and passes along an optional segment id taken from the intent. Its save menu item calls
 * the fragment's `saveAnnouncement`. The fragment gathers a title and a message through text
 * dialogs, a publish switch and a push switch kept consistent (push on forces publish on), an
 * optional single media attachment, and a segment spinner; when the segment id is positive, the
 * segment's title is fetched and put at the top of that spinner. Saving validates the form, blocks
 * overlapping requests with `pendingRequest`, and on success posts `NEW_ANNOUNCEMENT` on the event
 * bus, sets `RESULT_OK` and finishes the activity.
 */
package com.solvoto.devel.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.StringArrayAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.AnnouncementRequest;
import com.solvoto.devel.communication.book.UserSegmentDetailsRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.MediaUploadFragment;
import com.solvoto.devel.layout.MediaThumbnailLayout;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.segment.UserSegmentModel;
import com.solvoto.devel.model.ui.CountingFileData;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class NewAnnouncementActivity extends AbstractActivity {

    public static final String LOG_TAG = NewAnnouncementActivity.class.getName();

    /**
     * Without the extra, the fragment reads segment id 0, which means no segment is put on the
     * request.
     */
    public static Intent makeIntent(@NonNull final Context context) {
        return new Intent(context, NewAnnouncementActivity.class);
    }

    /**
     * Passing 0 behaves like the plain variant; CLEAR_TOP removes activities stacked above an
     * existing instance of this screen in the task.
     */
    public static Intent makeIntent(@NonNull final Context context, int segmentId) {
        Intent intent =  new Intent(context, NewAnnouncementActivity.class);
        intent.putExtra("segmentId", segmentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // After recreation the fragment manager restores the existing fragment with its arguments,
        // so a new one is only built on first creation.
        if (savedInstanceState == null) {
            int segmentId = getIntent().getIntExtra("segmentId", 0);

            NewAnnouncementFragment fragment = NewAnnouncementFragment.newInstance(segmentId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The fragment is looked up at tap time rather than cached, so a fragment restored
                // after recreation is still found; the cast assumes the container holds a
                // `NewAnnouncementFragment`.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    NewAnnouncementFragment newAnnouncementFragment = (NewAnnouncementFragment)fragment;
                    newAnnouncementFragment.saveAnnouncement();
                }
                // Returning false leaves the menu event unconsumed, so normal options-item
                // handling still runs after the save starts.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        // The book id comes from the app singleton, the same source the fragment reads in its
        // `onCreate`.
        int bookId = KnowledgeApp.getInstance().getLastViewedBookId();

        BookFeatureModel featureModel = DatabaseService.getFeature(this, BookFeatureModel.ANNOUNCEMENTS, bookId);
        if (featureModel != null) {
            setTitle(featureModel.getTitle());
        }
        showBackButton();
        setColors(bookId);
    }

    public static class NewAnnouncementFragment extends MediaUploadFragment {

        @BindView(R.id.scrollView)
        CustomScrollBarScrollView scrollView;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.segment_spinner)
        CustomSpinner segmentSpinner;

        /**
         * Built in `setupView` from the segments options array; `loadSegment`'s callback later
         * inserts the fetched segment at index 0.
         */
        private StringArrayAdapter adapter;

        @BindView(R.id.announcement_status)
        SwitchCompat statusSwitch;

        @BindView(R.id.push_notification_layout)
        RelativeLayout pushNotificationLayout;

        @BindView(R.id.announcement_push_notification)
        SwitchCompat sendPushSwitch;

        @BindView(R.id.announcement_title)
        TextView titleText;

        @BindView(R.id.add_media_layout)
        RelativeLayout addMediaLayout;

        @BindView(R.id.new_video)
        ImageView newVideoImage;

        @BindView(R.id.new_photo)
        ImageView newPhotoImage;

        @BindView(R.id.select_media)
        ImageView selectMediaImage;

        @BindView(R.id.attach_item)
        ImageView selectAttachmentImage;

        @BindView(R.id.attachment_thumbnail_container)
        LinearLayout attachmentThumbnailContainer;

        @BindView(R.id.announcement_message)
        TextView messageText;

        /**
         * At most one media item; `handleMediaAttachment` sets it, closing the thumbnail clears
         * it, and only its path goes into the request.
         */
        private Attachment attachment;

        /**
         * True while a save request is in flight and blocks another save; reset by the error and
         * deprecated-endpoint callbacks, and left set on success because the activity finishes.
         */
        private boolean pendingRequest;
        /**
         * Captured in `onCreate` and written back to the singleton in `onResume`.
         */
        private int bookId;
        /**
         * Segment id from the arguments; 0 means no segment on the request, and only values above
         * 0 trigger `loadSegment`.
         */
        private int segmentId;

        /**
         * The id travels in the arguments bundle, so it survives fragment recreation.
         */
        public static NewAnnouncementFragment newInstance(int segmentId) {
            NewAnnouncementFragment fragment = new NewAnnouncementFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("segmentId", segmentId);

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Relies on the arguments set by `newInstance`.
            segmentId = getArguments().getInt("segmentId");
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Each resume replaces whatever last viewed book id was stored while another screen
            // was in front with this screen's book.
            KnowledgeApp.getInstance().putLastViewedBookId(bookId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The superclass result is discarded; this class inflates its own layout.
            super.onCreateView(inflater, container, savedInstanceState);
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.announcement_new_layout, container, false);
            // Binding must happen before `setupView`, which uses the bound views; `unbinder` is
            // inherited, so the superclass can release the binding.
            unbinder = ButterKnife.bind(this, view);

            setupView();
            // Zero and negative ids skip the fetch, leaving the spinner with just the options
            // array.
            if (segmentId > 0) {
                loadSegment();
            }

            return view;
        }

        /**
         * Runs both from the click binding and from the checked-change listener in `setupView`, so
         * one tap can run it twice; the recoloring gives the same result each time.
         */
        @OnClick(R.id.announcement_push_notification)
        public void pushStateListener() {
            // Push requires publishing. For example, with status off, turning push on sets status
            // on, which fires status's listener; `statusListener` then sees status checked and
            // leaves push alone.
            if (sendPushSwitch.isChecked()) {
                statusSwitch.setChecked(true);
            }

            // Checked thumbs take the book color and checked tracks its light tint; unchecked ones
            // use the disable and medium gray colors. Both switches are recolored because either
            // may have just been changed.
            statusSwitch.getThumbDrawable().setColorFilter(statusSwitch.isChecked() ? activity.getBookColor() :
                    ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            statusSwitch.getTrackDrawable().setColorFilter(statusSwitch.isChecked() ? activity.getBookColorLightTint() :
                    ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            sendPushSwitch.getThumbDrawable().setColorFilter(sendPushSwitch.isChecked() ? activity.getBookColor() :
                    ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            sendPushSwitch.getTrackDrawable().setColorFilter(sendPushSwitch.isChecked() ? activity.getBookColorLightTint() :
                    ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
        }

        @OnClick(R.id.announcement_status)
        public void statusListener() {
            // The reverse rule: turning status off turns push off. That change fires push's
            // listener, which finds push unchecked and does not touch status.
            if (!statusSwitch.isChecked()) {
                sendPushSwitch.setChecked(false);
            }

            statusSwitch.getThumbDrawable().setColorFilter(statusSwitch.isChecked() ? activity.getBookColor() :
                    ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            statusSwitch.getTrackDrawable().setColorFilter(statusSwitch.isChecked() ? activity.getBookColorLightTint() :
                    ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            sendPushSwitch.getThumbDrawable().setColorFilter(sendPushSwitch.isChecked() ? activity.getBookColor() :
                    ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            sendPushSwitch.getTrackDrawable().setColorFilter(sendPushSwitch.isChecked() ? activity.getBookColorLightTint() :
                    ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
        }

        @OnClick(R.id.announcement_title_container)
        public void titleContainerListener() {
            // The dialog opens prefilled with the current title as short text; only a submitted
            // value replaces the title.
            TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.announcement_title_header), titleText.getText().toString(), null,
                    TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, bookId);
            dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                @Override
                public void onTextInputSubmit(@NonNull String value) {
                    titleText.setText(value);
                }
            });
            dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }

        @OnClick(R.id.new_video_layout)
        public void newVideoLayoutListener() {
            cameraIntentVideo(false, false, null);
        }

        @OnClick(R.id.new_photo_layout)
        public void newPhotoLayoutListener() {
            cameraIntentPhoto();
        }

        @OnClick(R.id.select_media_layout)
        public void selectMediaLayoutListener() {
            // The popup anchors to the select-media icon; an item id other than the two handled
            // does nothing.
            PopupMenu popupMenu = new PopupMenu(getActivity(), selectMediaImage);

            popupMenu.getMenuInflater().inflate(R.menu.popup_media_options, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId())
                    {
                        case R.id.choose_photo:
                            // Photo picking goes through the superclass chooser, while video
                            // picking builds its own pick intent below.
                            photoChooserIntent();
                            break;
                        case R.id.choose_video:
                            Intent selectVideoIntent = new Intent();
                            selectVideoIntent.setType("video/*");
                            selectVideoIntent.setAction(Intent.ACTION_PICK);
                            // The chosen video comes back through onActivityResult under
                            // SELECT_VIDEO.
                            startActivityForResult(selectVideoIntent, SELECT_VIDEO);
                            break;
                    }

                    // Returning false leaves the item click unconsumed.
                    return false;
                }
            });

            popupMenu.show();
        }

        @OnClick(R.id.attach_item_layout)
        public void attachItemLayoutListener() {
            attachmentChooserIntent();
        }

        @OnClick(R.id.announcement_message_container)
        public void messageContainerListener() {
            // Same flow as the title dialog, but with the long-text dialog type for the message
            // body.
            TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.announcement_message_header), messageText.getText().toString(), null,
                    TextInputDialogFragment.DIALOG_TYPE_LONG_TEXT, bookId);
            dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                @Override
                public void onTextInputSubmit(@NonNull String value) {
                    messageText.setText(value);
                }
            });
            dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }

        public void saveAnnouncement() {
            // Validation runs first, so its error dialog still appears while an earlier request is
            // pending; the save itself proceeds only when both conditions hold.
            if (validateFormData() && !pendingRequest) {
                KeyboardUtils.closeKeyboardIfShown(getActivity());
                // The overlay stays visible until the error callback or the first upload progress
                // callback hides it.
                progressBarLayout.setVisibility(View.VISIBLE);
                pendingRequest = true;
                AnnouncementRequest request = new AnnouncementRequest();
                request.setBookId(bookId);
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setTitle(titleText.getText().toString());
                request.setBody(messageText.getText().toString());
                request.setPublish(statusSwitch.isChecked());
                // Push is only sent when the option is shown for this book
                request.setSendPushNotification(sendPushSwitch.isChecked() && pushNotificationLayout.getVisibility() != View.GONE);

                // An id of 0 leaves the segment unset on the request.
                if (segmentId != 0) {
                    request.setSegmentId(segmentId);
                }

                if (attachment != null) {
                    request.setAttachment(attachment.getPath());
                }
                // The progress callback captures this copy, so it still reads the attachment sent
                // with this request even if the thumbnail is closed and `attachment` is cleared.
                final Attachment uploadAttachment = attachment;

                V3BookService.getInstance(getActivity()).addAnnouncement(request, new V3BookService.BookAnnouncementAddedListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        // Callbacks can arrive after the fragment has left its activity, so each
                        // one checks for a host before acting.
                        if (getActivity() != null) {
                            // Cleared so the user can save again after the client check.
                            pendingRequest = false;
                            AbstractActivity activity = (AbstractActivity)getActivity();
                            activity.performClientCheck();
                        }
                    }

                    @Override
                    public void onBookAnnouncementAdded() {
                        if (getActivity() != null) {
                            final Activity hostActivity = getActivity();
                            // The toast and finish run through the host's UI thread, since the
                            // callback's thread is not assumed.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(hostActivity, R.string.announcement_added, Toast.LENGTH_LONG).show();

                                    // Subscribers hear about the new announcement before the
                                    // screen closes, and `RESULT_OK` reaches a caller that started
                                    // this screen for a result.
                                    EventBus.getDefault().post(EventBusActionType.NEW_ANNOUNCEMENT);
                                    hostActivity.setResult(Activity.RESULT_OK);
                                    hostActivity.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onBookAnnouncementError(final APIError error) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // `isAdded` rechecks at run time, because the fragment may
                                    // detach between posting the runnable and running it.
                                    if (isAdded()) {
                                        pendingRequest = false;
                                        progressBarLayout.setVisibility(View.GONE);
                                        AbstractActivity activity = (AbstractActivity)getActivity();
                                        activity.showServerErrorDialog(error);
                                    }
                                }
                            });
                        }
                    }
                }, new CountingFileRequestBody.ProgressListener() {
                    @Override
                    public void transferred(final String filename, final long progress, final long total) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        // The first progress report swaps the full-screen overlay
                                        // for the superclass's media progress display, and
                                        // `pendingRequest` stays set while bytes transfer.
                                        progressBarLayout.setVisibility(View.GONE);

                                        pendingRequest = true;
                                        CountingFileData fileData = new CountingFileData();
                                        fileData.setFilename(filename);
                                        fileData.setProgress(progress);
                                        fileData.setTotal(total);
                                        fileData.setType(uploadAttachment.getType());
                                        updateMediaProgress(fileData);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void handleMediaAttachment(Attachment mediaAttachment) {
            attachment = mediaAttachment;

            MediaThumbnailLayout layout = new MediaThumbnailLayout(getActivity(), mediaAttachment);
            layout.setListener(new MediaThumbnailLayout.MediaThumbnailListener() {
                @Override
                public void onClosed() {
                    // Closing the thumbnail undoes every step below, so a new attachment can be
                    // picked.
                    attachmentThumbnailContainer.removeAllViews();
                    attachmentThumbnailContainer.setVisibility(View.GONE);
                    addMediaLayout.setVisibility(View.VISIBLE);
                    attachment = null;
                }
            });
            attachmentThumbnailContainer.addView(layout);
            attachmentThumbnailContainer.setVisibility(View.VISIBLE);
            addMediaLayout.setVisibility(View.GONE);
        }

        /**
         * Fetches details for `segmentId` and shows the segment as the spinner's selected first
         * entry. For example, with options [a, b, c, d, e], segment "X" becomes index 0 and the
         * options shift to 1–5.
         */
        private void loadSegment() {
            UserSegmentDetailsRequest request = new UserSegmentDetailsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserSegmentId(segmentId);
            request.setBookId(bookId);

            V3GlobalService.getInstance(getContext()).getUserSegment(request, new V3GlobalService.UserSegmentDetailsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegment(final UserSegmentModel userSegmentModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The views may already be unbound once the fragment is detached,
                                // so nothing is touched.
                                if (!isAdded()) {
                                    return;
                                }
                                progressBarLayout.setVisibility(View.GONE);

                                if (!TextUtils.isEmpty(userSegmentModel.getTitle())) {
                                    adapter.insert(userSegmentModel.getTitle(), 0);
                                } else {
                                    // A segment with an empty title is shown by its numeric id
                                    // instead.
                                    adapter.insert(Integer.toString(userSegmentModel.getId()), 0);
                                }

                                adapter.notifyDataSetChanged();
                                segmentSpinner.setSelection(0);
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }
                                // The error dialog still shows when the fragment is detached, as
                                // long as the activity exists.
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        private void setupView() {
            // Tints the indeterminate progress spinner with the book color.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            BookAllModelDataManager dm = new BookAllModelDataManager(getActivity());
            BookConfigHashModel bookConfigHashModel = dm.selectBookConfigById(bookId);
            // With no stored config, the push layout keeps its layout default visibility, which
            // later decides whether push is sent.
            if (bookConfigHashModel != null) {
                if (bookConfigHashModel.getData().isPushNotificationsEnabled()) {
                    pushNotificationLayout.setVisibility(View.VISIBLE);
                } else {
                    pushNotificationLayout.setVisibility(View.GONE);
                }
            }

            scrollView.setScrollBarColor(activity.getBookColorLightTint());

            // Listeners are installed before the `setChecked` calls below so the initial state
            // gets colored through them; `setChecked` only fires a listener when the state
            // actually changes.
            statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    statusListener();
                }
            });

            sendPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    pushStateListener();
                }
            });

            // Status is set first, so push's listener already sees publishing on.
            statusSwitch.setChecked(true);
            sendPushSwitch.setChecked(true);

            newVideoImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            newPhotoImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            selectMediaImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            selectAttachmentImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // Entries 1–4 of this array open the segment management screens; entry 0 and any
            // inserted segment title do nothing.
            final String[] options = getResources().getStringArray(R.array.segments_options);
            adapter = new StringArrayAdapter(getActivity(), new ArrayList<>(Arrays.asList(options)));
            segmentSpinner.setAdapter(adapter);

            segmentSpinner.setListener(new CustomSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // Matching by title rather than by position keeps this correct after
                    // `loadSegment` shifts the options down one slot.
                    String title = adapter.getItem(position);

                    if (!TextUtils.isEmpty(title)) {
                        if (title.equals(options[1])) {
                            Intent intent = SegmentsActivity.makeIntent(getContext());
                            startActivity(intent);
                        }
                        else if (title.equals(options[2])) {
                            Intent intent = UsersForSegmentsActivity.makeIntent(getContext());
                            startActivity(intent);
                        }
                        else if (title.equals(options[3])) {
                            Intent intent = SegmentQueriesActivity.makeIntent(getContext(), false);
                            startActivity(intent);
                        }
                        else if (title.equals(options[4])) {
                            Intent intent = SegmentCriteriaListActivity.makeIntent(getContext());
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onDismissed() {

                }
            });
        }

        /**
         * Checks the title, then the message, and shows a dialog for the first one that is empty;
         * trimming makes whitespace-only text count as empty.
         */
        private boolean validateFormData()
        {
            boolean isValid = false;

            if (TextUtils.isEmpty(titleText.getText().toString().trim())) {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.announcement_title_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
            else if (TextUtils.isEmpty(messageText.getText().toString().trim())) {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.announcement_message_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
            else {
                isValid = true;
            }

            return isValid;
        }
    }
}
