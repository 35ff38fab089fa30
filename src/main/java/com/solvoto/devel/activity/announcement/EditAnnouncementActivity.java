/*
 * Hosts an editor for one announcement of a book. The activity reads the book and announcement ids
 * from its intent, puts an EditAnnouncementFragment in its container and forwards the save menu
 * action to it. The fragment fetches the book's announcement list and keeps the entry with the
 * matching id in mModel. It fills the recipient text, title, body, attachment and two linked
 * switches from that entry, and the title and body are edited through text input dialogs. Saving
 * builds a request from the current widgets and either, after a confirmation when push is on,
 * calls the publish endpoint, or otherwise calls the update endpoint, finishing the activity with
 * RESULT_OK on success.
 */
package com.solvoto.devel.activity.announcement;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.AnnouncementRequest;
import com.solvoto.devel.communication.book.GetBookSingleFeatureRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.model.announcements.AnnouncementListModel;
import com.solvoto.devel.model.announcements.AnnouncementModel;
import com.solvoto.devel.model.announcements.AnnouncementPublishStateEnum;
import com.solvoto.devel.model.announcements.AnnouncementSendStateEnum;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

public class EditAnnouncementActivity extends AbstractActivity {

    /**
     * Tag used by the LogUtils calls in both the activity and its fragment.
     */
    public static final String LOG_TAG = EditAnnouncementActivity.class.getName();

    /**
     * The extra keys must match the ones read in onCreate and setupToolbar.
     */
    public static Intent makeIntent(Context context, int bookId, int announcementId) {
        Intent intent = new Intent(context, EditAnnouncementActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("announcementId", announcementId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // Only on a first start. On recreation the fragment manager restores the existing
        // fragment, so it is kept rather than replaced by a fresh one that would reload
        // everything.
        if (savedInstanceState == null) {

            // A missing extra gives -1, which is passed unchanged to the fragment.
            int bookId = getIntent().getExtras().getInt("bookId", -1);
            int announcementId = getIntent().getExtras().getInt("announcementId", -1);
            EditAnnouncementFragment fragment = EditAnnouncementFragment.newInstance(bookId, announcementId);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment goes into R.id.container, which is the id the save menu handler later
            // looks up.
            fragmentTransaction.replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        // Finds the fragment in the container and casts it to EditAnnouncementFragment. Nothing
        // happens if no fragment is attached yet. Returning false leaves the click unconsumed, so
        // the normal options-item handling still runs.
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    EditAnnouncementFragment editAnnouncementFragment = (EditAnnouncementFragment) fragment;
                    editAnnouncementFragment.saveAnnouncement();
                }

                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        // Uses a default of 0 when the extra is absent. setColors themes the screen for this book.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        setTitle(getString(R.string.announcement_edit));
        showBackButton();
        setColors(bookId);
    }

    public static class EditAnnouncementFragment extends AbstractFragment {

        @BindView(R.id.scrollView)
        CustomScrollBarScrollView scrollBar;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.announcement_to) TextView toText;
        @BindView(R.id.announcement_status) SwitchCompat statusSwitch;
        @BindView(R.id.announcement_push_notification) SwitchCompat pushNotificationSwitch;
        @BindView(R.id.announcement_title) TextView titleText;
        @BindView(R.id.push_notification_layout) RelativeLayout pushNotificationLayout;

        @BindView(R.id.announcement_media_layout) LinearLayout announcementMediaLayout;
        @BindView(R.id.announcement_attachment_container) LinearLayout announcementAttachmentLayout;
        @BindView(R.id.announcement_message) TextView messageText;

        private Unbinder unbinder;
        /**
         * Set only by loadAnnouncement's callback. It gates saveAnnouncement and supplies the
         * announcement id and segment name.
         */
        private AnnouncementModel mModel;
        private int announcementId;
        private int bookId;

        /**
         * A public no-argument constructor lets the framework recreate the fragment. The ids
         * travel in the arguments Bundle instead.
         */
        public EditAnnouncementFragment() {
        }

        public static EditAnnouncementFragment newInstance(int bookId, int announcementId) {
            EditAnnouncementFragment fragment = new EditAnnouncementFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("announcementId", announcementId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The ids are read from the arguments so they survive recreation of the fragment.
            bookId = getArguments().getInt("bookId");
            announcementId = getArguments().getInt("announcementId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            // attachToRoot is false because the framework attaches the returned view itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.announcement_edit_layout, container, false);
            // Binding must happen before setupWidgets and loadAnnouncement, since both use the
            // bound views.
            unbinder = ButterKnife.bind(this, view);

            setupWidgets();
            loadAnnouncement();

            return view;
        }

        @Override
        public void onDestroyView() {

            LogUtils.d(LOG_TAG, "onDestroyView called");

            super.onDestroyView();
            // Nulls every bound field and removes the click listeners added by the binding.
            unbinder.unbind();
        }

        /**
         * Keeps the rule that push implies published: turning push on forces status on. Both
         * switches are then recoloured: a checked switch gets the book colour on the thumb and the
         * dark tint on the track, while an unchecked one gets the disable and medium-gray colours.
         * Once setupView has registered the checked-change listeners, the setChecked call here
         * runs statusListener. That call changes nothing further because status is already
         * checked, so the chain stops.
         */
        @OnClick(R.id.announcement_push_notification)
        public void pushStateListener() {

            if (pushNotificationSwitch.isChecked()) {
                statusSwitch.setChecked(true);
            }

            statusSwitch.getThumbDrawable().setColorFilter((statusSwitch.isChecked()) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            statusSwitch.getTrackDrawable().setColorFilter((statusSwitch.isChecked()) ? activity.getBookColorDarkTint() : ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            pushNotificationSwitch.getThumbDrawable().setColorFilter((pushNotificationSwitch.isChecked()) ?  activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            pushNotificationSwitch.getTrackDrawable().setColorFilter((pushNotificationSwitch.isChecked()) ? activity.getBookColorDarkTint() : ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
        }

        /**
         * The other half of the rule: turning status off forces push off. For example, with both
         * switches on, switching status off unchecks push and both switches turn gray. The
         * resulting pushStateListener call leaves status alone because push is now unchecked.
         */
        @OnClick(R.id.announcement_status)
        public void statusListener() {

            if (!statusSwitch.isChecked()) {
                pushNotificationSwitch.setChecked(false);
            }

            statusSwitch.getThumbDrawable().setColorFilter((statusSwitch.isChecked()) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            statusSwitch.getTrackDrawable().setColorFilter((statusSwitch.isChecked()) ? activity.getBookColorDarkTint() : ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            pushNotificationSwitch.getThumbDrawable().setColorFilter((pushNotificationSwitch.isChecked()) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            pushNotificationSwitch.getTrackDrawable().setColorFilter((pushNotificationSwitch.isChecked()) ? activity.getBookColorDarkTint() : ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
        }

        @OnClick(R.id.announcement_title_container)
        public void titleContainerListener() {

            // The short-text dialog opens prefilled with the current title. A submitted value
            // changes only the TextView, and saveAnnouncement later reads it from there.
            TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.announcement_title_header), titleText.getText().toString(), null, TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT, bookId);
            dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                @Override
                public void onTextInputSubmit(String value) {
                    titleText.setText(value);
                }
            });
            dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }

        @OnClick(R.id.announcement_message_container)
        public void messageContainerListener() {

            // Same as the title editor, but uses the long-text dialog type for the body.
            TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(getString(R.string.announcement_message_header), messageText.getText().toString(), null, TextInputDialogFragment.DIALOG_TYPE_LONG_TEXT, bookId);
            dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                @Override
                public void onTextInputSubmit(String value) {
                    messageText.setText(value);
                }
            });
            dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
        }


        /**
         * Does nothing until mModel has been matched by loadAnnouncement, since its id goes into the
         * request. With push on, the user confirms first and the publish endpoint is used.
         * Otherwise the update endpoint is used.
         */
        public void saveAnnouncement() {

            if (mModel == null) {
                return;
            }

            // Every value except the announcement id is read from the widgets at save time, so
            // dialog edits and switch changes go into the request even though mModel is never
            // updated.
            AnnouncementRequest request = new AnnouncementRequest();
            request.setBookId(bookId);
            request.setAnnouncementId(mModel.getId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setSendPushNotification(pushNotificationSwitch.isChecked());
            request.setPublish(statusSwitch.isChecked());
            request.setTitle(titleText.getText().toString());
            request.setBody(messageText.getText().toString());

            if (request.isSendPushNotification()) {
                handlePushRequest(request);
            } else {
                updateAnnouncementRequest(request);
            }
        }

        private void setupWidgets() {
            // Tints the loading spinner with the book colour once per view creation.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Fetches the whole announcement list for the book and searches it for announcementId,
         * because no single-announcement fetch is used. The progress overlay stays visible until
         * the list callback runs.
         */
        private void loadAnnouncement() {

            progressBarLayout.setVisibility(View.VISIBLE);

            GetBookSingleFeatureRequest request = new GetBookSingleFeatureRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            V3BookService.getInstance(getActivity()).getAllBookAnnouncements(request, new V3BookService.BookAllAnnouncementsListener() {
                @Override
                public void onEndpointDeprecated() {
                    // The callback may arrive after the fragment has left its activity.
                    // getActivity is then null and the client check is skipped.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
                @Override
                public void onBookAllAnnouncements(final AnnouncementListModel model) {
                    
                    if (getActivity() != null) {
                        // Results are posted to the UI thread because the code that follows
                        // touches views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The overlay is hidden whether or not a match is found. Without a
                                // match, mModel stays null, the fields stay empty and saving does
                                // nothing.
                                progressBarLayout.setVisibility(View.GONE);

                                if (model != null && model.getAnnouncements() != null && model.getAnnouncements().size() > 0) {

                                    for (AnnouncementModel announcementModel : model.getAnnouncements()) {

                                        // For example, with announcementId 7 and loaded ids 3, 7
                                        // and 9, the loop stops at the second entry and setupView
                                        // runs once.
                                        if (announcementModel.getId() == announcementId) {
                                            mModel = announcementModel;
                                            setupView();
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }

                    }
            });
        }

        private void setupView() {

            // Whether the push row is visible comes from the locally stored book config. When no
            // config is stored, the row keeps the visibility set in the layout.
            BookAllModelDataManager dm = new BookAllModelDataManager(getActivity());
            BookConfigHashModel bookConfigHashModel = dm.selectBookConfigById(bookId);

            if (bookConfigHashModel != null) {
                if (bookConfigHashModel.getData().isPushNotificationsEnabled()) {
                    pushNotificationLayout.setVisibility(View.VISIBLE);
                } else {
                    pushNotificationLayout.setVisibility(View.GONE);
                }
            }

            scrollBar.setScrollBarColor(activity.getBookColor());

            // An empty or null segment name means the announcement goes to everyone.
            // handlePushRequest uses the same fallback for its confirmation text.
            if (TextUtils.isEmpty(mModel.getSegmentName())) {
                toText.setText(getString(R.string.announcement_everyone));
            } else {
                toText.setText(mModel.getSegmentName());
            }

            statusSwitch.getThumbDrawable().setColorFilter((statusSwitch.isChecked()) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            // Both tracks start gray whatever the switch state is. They are recoloured only when a
            // later setChecked actually changes a switch and so fires its listener.
            statusSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            pushNotificationSwitch.getThumbDrawable().setColorFilter((pushNotificationSwitch.isChecked()) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
            pushNotificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            // The listeners are registered before the setChecked calls below, so a state change
            // made there applies the linked rule and the colours.
            statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    statusListener();
                }
            });

            pushNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    pushStateListener();
                }
            });

            // Status is checked only for PUBLISHED, and status is set before push. For example, a
            // SENT but unpublished announcement leaves status off at first; then push turns on,
            // pushStateListener forces status on, and the screen shows it as published.
            if (AnnouncementPublishStateEnum.PUBLISHED == mModel.getPublishState()) {
                statusSwitch.setChecked(true);
            } else {
                statusSwitch.setChecked(false);
            }

            if (AnnouncementSendStateEnum.SENT == mModel.getSendState()) {
                pushNotificationSwitch.setChecked(true);
            } else {
                pushNotificationSwitch.setChecked(false);
            }

            // The attachment is shown as a MediaItemLayout appended to the attachment container.
            // Without an attachment, the whole media section is hidden.
            if (mModel.getAttachment() != null) {
                announcementMediaLayout.setVisibility(View.VISIBLE);
                MediaItemLayout layout = new MediaItemLayout(getContext(), BookFeatureModel.ANNOUNCEMENTS, bookId, mModel.getAttachment());
                layout.setupLayout();
                announcementAttachmentLayout.addView(layout);

            } else {
                announcementMediaLayout.setVisibility(View.GONE);
            }

            titleText.setText(mModel.getTitle());
            messageText.setText(mModel.getBody());
        }

        /**
         * Sends the request without asking for confirmation. On success the activity finishes with
         * RESULT_OK.
         */
        private void updateAnnouncementRequest(final AnnouncementRequest request) {
            
            V3BookService.getInstance(getActivity()).updateAnnouncement(request, new V3BookService.BookAnnouncementUpdateListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
                @Override
                public void onBookAnnouncementUpdated() {
                    
                    // Success and error handling run only while the fragment still has an
                    // activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressBarLayout.setVisibility(View.GONE);
                                getActivity().setResult(RESULT_OK);
                                getActivity().finish();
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

                                // isAdded guards the view access, since the fragment may have been
                                // removed by the time the error arrives.
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }

                                // The error is shown through the host activity's server error
                                // dialog.
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Asks for confirmation, naming the audience, before anything is sent. OK passes the same
         * request to sendPublishRequest. Cancel only dismisses the dialog, so the request is
         * dropped and the editor stays open.
         */
        private void handlePushRequest(final AnnouncementRequest request) {

            String segmentName = "";

            if (!TextUtils.isEmpty(mModel.getSegmentName())) {
                segmentName = mModel.getSegmentName();
            } else {
                segmentName = getString(R.string.announcement_everyone);
            }

            new MaterialDialog.Builder(getActivity())
                    .content(getString(R.string.announcement_send_push_message, segmentName))
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            sendPublishRequest(request);
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    })
                    .show();
        }

        private void sendPublishRequest(final AnnouncementRequest request) {

            // The overlay is shown before the call and hidden again on success or error.
            progressBarLayout.setVisibility(View.VISIBLE);
            V3BookService.getInstance(getActivity()).publishAnnouncement(request, new V3BookService.BookAnnouncementPublishListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
                @Override
                public void onBookAnnouncementPublished() {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressBarLayout.setVisibility(View.GONE);
                                // As with an update, a successful publish returns RESULT_OK and
                                // closes the editor.
                                getActivity().setResult(RESULT_OK);
                                getActivity().finish();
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

                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }

                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
