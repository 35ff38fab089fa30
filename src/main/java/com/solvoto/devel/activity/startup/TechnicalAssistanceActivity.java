/*
 * Lets a user send a technical-assistance request made of an optional error message, description
 * text and picked media files. On first creation only, the activity sets up its toolbar and places
 * a fragment built from the intent's "error" extra into its container. The fragment keeps picked
 * attachments in a list that handleMediaAttachment grows and the attachment views' close handler
 * shrinks. submitListener validates the form, copies the error, text, up to three attachment paths
 * and device details into a SendFeedbackEmailRequest, and passes it to processSendFeedback. The
 * service callbacks hide the progress overlay on the UI thread and show a result dialog, finishing
 * the activity after a successful send.
 */
package com.solvoto.devel.activity.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.site.SendFeedbackEmailRequest;
import com.solvoto.devel.fragment.MediaFragment;
import com.solvoto.devel.layout.AttachmentLayout;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.session.PlatformType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.Utils;
import com.solvoto.devel.utils.ValidationUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.RetrieveEditText;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TechnicalAssistanceActivity extends AbstractActivity {

    /**
     * Tag for LogUtils output from both the activity and its fragment.
     */
    public static final String LOG_TAG = TechnicalAssistanceActivity.class.getName();

    /*******************************************************************************************
     **** Intents
     *******************************************************************************************/

    public static Intent makeIntent(Context ctx) {
        // Opens the screen with no error extra, so the fragment's error stays null.
        return new Intent(ctx, TechnicalAssistanceActivity.class);
    }

    public static Intent makeIntent(Context ctx, String error) {
        Intent intent = new Intent(ctx, TechnicalAssistanceActivity.class);
        // Stored under the same "error" key that onCreate reads. A null error behaves like the
        // one-argument overload.
        intent.putExtra("error", error);

        return intent;
    }

    /*******************************************************************************************
     **** Activity Overrides
    *******************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");


        setupToolbar();

        // On recreation the fragment manager restores the existing fragment. Adding one only when
        // there is no saved state keeps a second copy from stacking in the container.
        if(savedInstanceState == null) {
            // Pass along the error that brought us here, if any.
            String error = getIntent().getStringExtra("error");
            TechnicalAssistanceFragment f = TechnicalAssistanceFragment.newInstance(error);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, f)
                    .commit();
        }
    }

    /*******************************************************************************************
     **** Private Methods
     *******************************************************************************************/

    /**
     * Setup toolbar.
     */
    private void setupToolbar() {
        setTitle(getString(R.string.technical_assistance_title));
        showBackButton();
        setColors(0);
    }

    /********************************************************************************************
     **** TechnicalAssistanceFragment
    *******************************************************************************************/

    public static class TechnicalAssistanceFragment extends MediaFragment {

        /**
         * Host activity, set in onAttach. The cast there throws ClassCastException if the fragment
         * is attached to any other activity type.
         */
        private TechnicalAssistanceActivity mActivity;
        /**
         * Attachments that passed the size check, in the order they were picked. Only the first
         * three are submitted.
         */
        private List<Attachment> attachments;
        /**
         * Error text from the arguments. When it is non-empty, it alone is enough to let a submit
         * go through.
         */
        private String error;
        @BindView(R.id.scrollView)
        CustomScrollBarScrollView scrollView;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.user_email_container)
        LinearLayout emailContainerLayout;
        @BindView(R.id.user_email_wrapper)
        TextInputLayout emailWrapper;
        @BindView(R.id.user_email)
        RetrieveEditText emailText;
        @BindView(R.id.description_wrapper)
        TextInputLayout descriptionWrapper;
        @BindView(R.id.description)
        RetrieveEditText descriptionText;
        @BindView(R.id.attachment_layout)
        LinearLayout attachmentLayout;
        @BindView(R.id.add_files)
        TextView addFilesButton;
        @BindView(R.id.submit)
        FButton submitButton;
        private Unbinder unbinder;

        public static TechnicalAssistanceFragment newInstance(String error) {
            TechnicalAssistanceFragment f = new TechnicalAssistanceFragment();

            Bundle args = new Bundle();
            // Kept in the arguments rather than a field so the value survives the framework
            // recreating the fragment.
            args.putString("error", error);

            f.setArguments(args);
            return f;
        }


        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (TechnicalAssistanceActivity) context;
        }

        /*******************************************************************************************
         **** Fragment Overrides
         *******************************************************************************************/

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires arguments, so the fragment must be created through newInstance. Otherwise
            // getArguments returns null and this line throws.
            error = getArguments().getString("error");
            // Starts empty on each onCreate, so picked attachments are not carried over a
            // recreation.
            attachments = new ArrayList<>();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // Inflated without attaching to container, because the fragment manager adds the
            // returned view itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.technical_assistance_layout, container, false);

            // Binding fills the annotated fields before setupView reads them. The unbinder is kept
            // for onDestroyView.
            unbinder = ButterKnife.bind(this, view);
            setupView();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the view fields and click listeners, so no bound field may be used after this
            // point.
            unbinder.unbind();
        }

        /*******************************************************************************************
         **** MediaFragment Overrides
         *******************************************************************************************/

        @Override
        public void handleMediaAttachment(Attachment attachment) {
            // Files at or above the size limit in validateAttachment are rejected with a dialog
            // and never reach the list or the layout.
            if(validateAttachment(attachment)) {
                attachments.add(attachment);
                setupAttachmentLayout(attachment);
            } else {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.technical_assistance_file_too_large)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        /*******************************************************************************************
         **** Button Listeners
         *******************************************************************************************/

        @OnClick(R.id.submit)
        public void submitListener() {
            // When offline, nothing is validated or sent; the activity only shows its snackbar.
            if(!mActivity.isOnline()) {
                mActivity.showOfflineSnackbar();
            } else {
                // initialize the send feedback request.
                SendFeedbackEmailRequest request = new SendFeedbackEmailRequest();

                // without a session the user is unauthenticated, so an email is required
                String sessionId = DatabaseService.getSessionId(getActivity());
                if(TextUtils.isEmpty(sessionId)) {

                    // On an invalid address, the error is set on the field and the method returns
                    // before any dialog or progress overlay, so the user can correct it and tap
                    // submit again. When a session exists, the email field's content is ignored
                    // even if the field is visible.
                    if(!ValidationUtils.isEmailValid(emailText.getText().toString())) {
                        emailText.setError(getString(R.string.technical_assistance_email_error));
                        return;
                    }

                    request.setEmail(emailText.getText().toString());
                } else {
                    // otherwise we use session id
                    request.setSessionId(sessionId);
                }

                // Example: with no error extra, a blank description and no attachments, the user
                // gets the empty-request dialog. Any one of the three being present lets the
                // request through.
                if(TextUtils.isEmpty(error) && TextUtils.isEmpty(descriptionText.getText().toString()) && attachments.size() == 0) {
                    new MaterialDialog.Builder(getContext())
                            .content(R.string.technical_assistance_empty_error)
                            .positiveText(android.R.string.ok)
                            .show();
                } else {
                    // Shown before the call and hidden again only in onFailure or onFeedbackSent.
                    progressBarLayout.setVisibility(View.VISIBLE);
                    String siteId = String.valueOf(KnowledgeApp.getInstance().getSiteId());
                    request.setSiteId(siteId);

                    if (!TextUtils.isEmpty(error))
                        request.setError(error);
                    if (!TextUtils.isEmpty(descriptionText.getText().toString()))
                        request.setText(descriptionText.getText().toString());
                    // Only the first three list entries are copied, so with four or more
                    // attachments the rest are not sent.
                    if (attachments.size() == 1) {
                        request.setAttachment1(attachments.get(0).getPath());
                    } else if (attachments.size() == 2) {
                        request.setAttachment1(attachments.get(0).getPath());
                        request.setAttachment2(attachments.get(1).getPath());
                    } else if (attachments.size() >= 3) {
                        request.setAttachment1(attachments.get(0).getPath());
                        request.setAttachment2(attachments.get(1).getPath());
                        request.setAttachment3(attachments.get(2).getPath());
                    }

                    request.setPlatform(PlatformType.ANDROID);
                    // Builds a value of the form "release (device name)" from the OS release
                    // string and Utils.getDeviceName.
                    request.setOsVersion(android.os.Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");
                    // The client version is a fixed string here rather than being read from the
                    // package.
                    request.setClientVersion("9.17");

                    // send the request up to the service to send feedback.
                    processSendFeedback(request);
                }
            }
        }

        /*******************************************************************************************
         **** Private Methods
         *******************************************************************************************/

        /**
         * Setup view.
         */
        private void setupView() {
            // The book colour from the activity tints the scroll bar, the submit button and both
            // text fields.
            scrollView.setScrollBarColor(mActivity.getBookColor());
            submitButton.setButtonColor(mActivity.getBookColor());

            // hide the email container when acting as a site with a session (without one it is required).
            if (KnowledgeApp.getInstance().isActAsSite() && !TextUtils.isEmpty(DatabaseService.getSessionId(getActivity())))
                emailContainerLayout.setVisibility(View.GONE);
            else
                emailContainerLayout.setVisibility(View.VISIBLE);

            emailText.setupView(getContext(), emailWrapper, mActivity.getBookColor());
            descriptionText.setupView(getContext(), descriptionWrapper, mActivity.getBookColor());
        }

        @OnClick(R.id.add_files)
        public void addFilesListener() {
            // Anchored to the add-files view, so the menu opens beside it.
            PopupMenu popup = new PopupMenu(getActivity(), addFilesButton);
            popup.getMenuInflater().inflate(R.menu.popup_files_options, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each option starts one of the choosers inherited from MediaFragment. A menu
                    // id not listed here does nothing.
                    switch (item.getItemId()) {
                        case R.id.choose_video:
                            videoChooserIntent();
                            break;
                        case R.id.choose_photo:
                            photoChooserIntent();
                            break;
                        case R.id.choose_file:
                            attachmentChooserIntent();
                            break;
                    }

                    return false;
                }
            });

            popup.show();
        }

        private void setupAttachmentLayout(Attachment attachment) {
            // display the attachment layout and set it up
            attachmentLayout.setVisibility(View.VISIBLE);
            // This local variable shadows the field of the same name, which is why the listener
            // below reaches the container through TechnicalAssistanceFragment.this.
            final AttachmentLayout attachmentLayout = new AttachmentLayout(getActivity(), attachment, mActivity.getBookColorLightTint(), mActivity.getBookColorDarkTint());
            // Tagging the view with its attachment lets the close handler find this exact view
            // with findViewWithTag.
            attachmentLayout.setTag(attachment);
            attachmentLayout.showCloseIcon();

            attachmentLayout.setListener(new AttachmentLayout.AttachmentListener() {
                @Override
                public void onAttachmentDownload() {
                    // we don't show download functionality here...
                    // but required to implement base listener
                }

                @Override
                public void onAttachmentClosed() {
                    // The result is null when no child carries this tag; in that case the list and
                    // the file are left untouched.
                    View view = TechnicalAssistanceFragment.this.attachmentLayout.findViewWithTag(attachment);
                    if (view != null) {
                        TechnicalAssistanceFragment.this.attachmentLayout.removeView(view);
                        // Removes the attachment from the list and also deletes its file from the
                        // device, not only from the form.
                        removeVideoAttachment(attachment);
                    }
                }

                @Override
                public void onAttachmentSelected() {
                    // Images open only when they have a URI, videos open in the media viewer, and
                    // any other type does nothing on selection.
                    if(attachment.getType().equals(AttachmentTypeEnum.IMAGE)) {
                        if(attachment.getUri() != null) {
                            Intent intent = ImageViewerActivity.makeIntent(getActivity(), attachment.getUri());
                            startActivity(intent);
                        }
                    } else if(attachment.getType().equals(AttachmentTypeEnum.VIDEO)){
                        Intent intent = MediaViewerActivity.makeIntent(getContext(), attachment.getType().toString(), attachment.getUri().toString(), attachment.getId(), -1);
                        startActivity(intent);
                    }
                }
            });

            // bind the attachment view with the data we have.
            attachmentLayout.bindData();

            // Index 0 puts the newest attachment at the top of the container.
            this.attachmentLayout.addView(attachmentLayout, 0);
        }

        private void removeVideoAttachment(Attachment attachment) {
            if(attachment != null) {
                // delete the file from the device
                if(attachment.getUri() != null) {
                    // The file at the attachment URI's path is deleted whatever the attachment
                    // type is.
                    File videoFile = new File(attachment.getUri().getPath());
                    videoFile.delete();
                }
            }

            // Removal matches the same Attachment object that handleMediaAttachment added.
            attachments.remove(attachment);

            // Hides the container once the last attachment is gone, undoing the visibility set in
            // setupAttachmentLayout.
            if(attachments.size() == 0) {
                attachmentLayout.setVisibility(View.GONE);
            }
        }

        private boolean validateAttachment(Attachment item) {
            // File.length returns 0 for a path with no file, so such an attachment passes this
            // check.
            File file = new File(item.getPath());
            long fileSizeInBytes = file.length();
            long fileSizeInKB = fileSizeInBytes / 1024;
            // Both divisions truncate, so the limit is 10 × 1024 × 1024 bytes. For example,
            // 10,485,759 bytes gives 10239 KB and 9 MB and passes, while 10,485,760 bytes gives
            // exactly 10 MB and fails.
            long fileSizeInMB = fileSizeInKB / 1024;
            return fileSizeInMB < 10;
        }

        /*******************************************************************************************
         **** Network Activity
         *******************************************************************************************/

        /**
         * Process submit a request to the site service.
         *
         * @param request - sending a feedback email request.
         */
        private void processSendFeedback(SendFeedbackEmailRequest request) {
            // onFailure and onFeedbackSent post their UI work through runOnUiThread, so they work
            // from any calling thread. All three callbacks skip everything once the fragment has
            // no activity.
            V3SiteService.getInstance(getContext()).sendFeedbackEmail(request, new V3SiteService.SendFeedbackEmailListener() {
                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        // Hands control to the activity's client check. The progress overlay is
                        // not hidden on this path.
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);

                                // The APIError detail is not shown; every failure gets the same
                                // generic message.
                                new MaterialDialog.Builder(getContext())
                                        .content(getString(R.string.network_generic_error))
                                        .positiveText(android.R.string.ok)
                                        .show();
                            }
                        });
                    }
                }

                @Override
                public void onFeedbackSent() {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);

                                new MaterialDialog.Builder(getContext())
                                        .content(R.string.technical_assistance_ticket_sent)
                                        .positiveText(android.R.string.ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Confirming the success dialog closes the activity;
                                                // getActivity is read again at click time.
                                                getActivity().finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }
            });
        }
    }
}
