/*
 * Screen where a user opens a new support topic by sending its first message, either text or a
 * media attachment. The activity takes the book and community ids from its Intent, brands and
 * colors the toolbar with the book id, and hosts a fragment built with the same ids. The fragment
 * turns each send into one add-topic-with-message request to V3CommunityService. On success it
 * refreshes topic lists, opens the new topic's detail screen and closes this one. The
 * pendingEndpointCall flag links the upload progress callback to the send path, so a second media
 * send is refused while an upload is still reporting progress.
 */
package com.solvoto.devel.activity.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.PostAddTopicWithMessageRequest;
import com.solvoto.devel.fragment.MediaFooterFragment;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.community.CommunityUserAddTopicWithMessageResponseModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.ui.CountingFileData;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomAutocompleteTextView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;

public class SupportCreateTicketActivity extends AbstractActivity {

    private static final String LOG_TAG = SupportCreateTicketActivity.class.getName();

    /**
     * Both ids travel as Intent extras; onCreate and setupToolbar read them back with 0 as the
     * default when an extra is missing.
     */
    public static Intent makeIntent(final Context context, final int bookId, final int communityId) {

        Intent intent = new Intent(context, SupportCreateTicketActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores the existing one, and replacing it would throw away its state.
        if (null == savedInstanceState) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int communityId = getIntent().getIntExtra("communityId", 0);

            SupportCreateTicketFragment fragment = SupportCreateTicketFragment.newInstance(bookId, communityId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * The title text is passed through the branding service for the current book, so its wording
     * can differ per book; setColors applies that book's colors.
     */
    private void setupToolbar() {

        int bookId = getIntent().getIntExtra("bookId", 0);

        showBackButton();
        setTitle(BrandingService.replaceSupportTopicBrandingSingular(this, bookId, getString(R.string.support_create_ticket)));
        setColors(bookId);
    }

    public static class SupportCreateTicketFragment extends MediaFooterFragment {

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;
        @BindView(R.id.community_footer)
        CardView communityFooter;

        /**
         * Set in onCreate from the arguments and sent as the target community of every add-topic
         * request.
         */
        private int communityId;
        /**
         * Set to true by the upload progress callback and reset to false on success or failure;
         * while it is true, non-text sends only show a dialog.
         */
        private boolean pendingEndpointCall;

        public static SupportCreateTicketFragment newInstance(final int bookId, final int communityId) {

            SupportCreateTicketFragment fragment = new SupportCreateTicketFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("communityId", communityId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // The fragment must be built through newInstance, since both ids come only from its
            // arguments bundle; bookId is a field inherited from the base fragment.
            this.bookId = getArguments().getInt("bookId");
            this.communityId = getArguments().getInt("communityId");
            setUseTextWatcher(true);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container,
                                 @Nullable final Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.support_create_ticket_layout, container, false);
            // Binding must come before setupView, which uses the bound progress and empty-state
            // views.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void handleMediaAttachment(final Attachment attachment) {

            // Media goes out with empty text; sendMessage rejects empty text only when the
            // attachment type is TEXT, so this send is allowed through.
            sendMessage("", attachment);
        }

        @Override
        public void handleSendMessage(final String message) {

            // Plain text is wrapped in a TEXT attachment so that sendMessage applies the
            // empty-text check and shows the spinner at once.
            Attachment attachment = new Attachment();
            attachment.setType(AttachmentTypeEnum.TEXT);
            sendMessage(message, attachment);
        }

        @Override
        public void handleTextWatcher(final CustomAutocompleteTextView commentText) {

            commentText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

                }

                @Override
                public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

                }

                @Override
                public void afterTextChanged(final Editable editable) {

                    // The send icon uses the book color as soon as the field holds any text and
                    // turns gray again when the field is emptied.
                    String value = editable.toString();

                    if (!TextUtils.isEmpty(value)) {
                        highlightSendImage(activity.getBookColor());
                    } else {
                        highlightSendImage(ContextCompat.getColor(getContext(), R.color.color_gray));
                    }
                }
            });
        }

        @Override
        public void handleTextExpanded(final boolean isExpanded) {

        }

        @Override
        public void handleVideoCall() {

        }

        private void setupView() {

            // The spinner is tinted with the book color and hidden until a send starts; the
            // empty-state widget shows the ticket icon and the create-ticket hint.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.GONE);
            emptyText.setWidgetIds(R.mipmap.ic_ticket_256dp, -1, R.string.support_create_ticket_hint);
        }

        /**
         * Text sends show the progress layout at once, while media sends rely on the progress
         * callback to report their state. For example, if an image upload has already reported
         * progress, a second image only brings up the "upload in progress" dialog, but a text
         * message is still sent.
         */
        public void sendMessage(String message, final Attachment attachment) {

            // Empty text with a TEXT attachment is refused with a dialog, and nothing is sent.
            if (TextUtils.isEmpty(message) && attachment.getType() == AttachmentTypeEnum.TEXT) {
                new MaterialDialog.Builder(getActivity()).content(R.string.community_topic_add_message_empty).positiveText(android.R.string.ok).show();
            } else {
                PostAddTopicWithMessageRequest request = new PostAddTopicWithMessageRequest();
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setCommunityId(communityId);
                request.setText(message);
                request.setAttachment(attachment);

                if (AttachmentTypeEnum.TEXT == attachment.getType()) progressLayout.setVisibility(View.VISIBLE);

                // The request object is already built at this point, but it is dropped without a
                // call when a media upload is pending.
                if (pendingEndpointCall && AttachmentTypeEnum.TEXT != attachment.getType()) {
                    new MaterialDialog.Builder(getActivity()).content(R.string.community_upload_in_progress).positiveText(android.R.string.ok).show();
                } else {
                    V3CommunityService.getInstance(getContext()).addTopicWithMessage(request, new V3CommunityService.AddTopicWithMessageListener() {

                        @Override
                        public void onAddTopicSucceeded(final CommunityUserAddTopicWithMessageResponseModel model) {

                            // UI work is posted to the activity's UI thread, and only while the
                            // fragment still has an activity.
                            if (getActivity() != null && (isAdded() || !isDetached())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressLayout.setVisibility(View.GONE);
                                        pendingEndpointCall = false;
                                        KeyboardUtils.hideKeyboard(getActivity());
                                        // REFRESH_TOPIC lets any event bus subscribers reload
                                        // their topic lists before the new topic's detail screen
                                        // opens with the id from the response.
                                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);

                                        Intent intent = SupportTopicDetailPagingActivity.makeIntent(getActivity(), bookId, communityId, model.getNewTopic().getId(), 0);
                                        startActivity(intent);
                                        // The create screen is finished, so going back from the
                                        // detail screen does not return to a form that has already
                                        // been sent.
                                        getActivity().finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAddTopicFailed(final APIError error) {

                            // The flag is reset before the activity check, so a later media send
                            // is no longer blocked even if the fragment has lost its activity.
                            pendingEndpointCall = false;

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The progress layout is hidden only while the fragment is
                                        // added; the server error dialog is shown by the host
                                        // activity whenever it still exists.
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }

                                        AbstractActivity activity = (AbstractActivity) getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onEndpointDeprecated() {

                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                // The activity runs its client check when the server reports the
                                // endpoint as deprecated; this callback then only hides the
                                // spinner.
                                activity.performClientCheck();

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }, new CountingFileRequestBody.ProgressListener() {
                        @Override
                        public void transferred(String filename, long progress, long total) {

                            if (getActivity() != null && (isAdded() || !isDetached())) {
                                // Any progress report marks an upload as running, which blocks
                                // further media sends until the success or failure callback resets
                                // the flag.
                                pendingEndpointCall = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The inherited fileData field is replaced on each report
                                        // with the file name, the byte counts and the attachment
                                        // type of the upload.
                                        fileData = new CountingFileData();
                                        fileData.setFilename(filename);
                                        fileData.setProgress(progress);
                                        fileData.setTotal(total);
                                        fileData.setType(attachment.getType());

                                        // The percentage is derived from the byte counts: for
                                        // example, 512 of 1024 bytes gives 0.5 and so 50. At 100
                                        // the whole file has been sent, and the progress layout is
                                        // shown while the server's response is still awaited.
                                        float progressFloat = (float) fileData.getProgress() / (float) fileData.getTotal();
                                        int progress = (int) (progressFloat * 100);
                                        if (progress == 100) progressLayout.setVisibility(View.VISIBLE);

                                        // The base fragment receives the current upload state, so
                                        // it can show the media upload's progress.
                                        updateMediaProgress(fileData);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }
}
