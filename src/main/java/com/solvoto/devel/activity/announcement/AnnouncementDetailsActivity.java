/*
 * Shows one announcement of a book. The activity sets the toolbar title and colours and hosts a
 * fragment that renders the title, author, posting date, body and at most one attachment. The
 * fragment first reads the announcement from the local database. When none is stored, it hides the
 * detail container and requests the announcement through V3BookService, filling the views once the
 * result is posted back to the UI thread. A video attachment gets the toolbar and text card in
 * portrait and a full-screen layout in landscape. The fullscreen button only flips the requested
 * orientation. The book and announcement ids travel as int extras, then as fragment arguments.
 */
package com.solvoto.devel.activity.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.GetBookAnnouncementRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.announcements.AnnouncementModel;
import com.solvoto.devel.model.announcements.AnnouncementSummaryModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.squareup.picasso.Picasso;

public class AnnouncementDetailsActivity extends AbstractActivity {
    public static final String LOG_TAG = AnnouncementDetailsActivity.class.getName();

    /**
     * Builds the intent this screen reads. Both ids are read back with getIntExtra, which yields 0
     * when an extra is missing.
     */
    public static Intent makeIntent(Context context, int bookId, int announcementId) {
        Intent intent = new Intent(context, AnnouncementDetailsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("announcementId", announcementId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lockOrientation = false; // orientation stays unlocked so the video can switch to fullscreen
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // Only a first creation adds the fragment. On recreation the fragment manager restores the
        // one already attached, and replacing it would discard its state.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int announcementId = getIntent().getIntExtra("announcementId", 0);
            AnnouncementDetailsFragment fragment = AnnouncementDetailsFragment.newInstance(bookId, announcementId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * The title comes from the locally stored summary when one exists; otherwise the title is left
     * unchanged, while the colours still follow the book id.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int announcementId = getIntent().getIntExtra("announcementId", 0);
        AnnouncementSummaryModel model = DatabaseService.getAnnouncement(this, bookId, announcementId);
        if (null != model) {
            setTitle(model.getTitle());
        }
        showBackButton();
        setColors(bookId);
    }

    /**
     * The model is filled in onCreate from the database or later by the network callback.
     * setupView must run only once both the model and the bound views exist.
     */
    public static class AnnouncementDetailsFragment extends AbstractFragment {
        private int bookId;
        private int announcementId;
        private Unbinder unbinder;
        /**
         * Host activity cast in onAttach and used for the book colour and toolbar. Attaching to
         * anything that is not an AbstractActivity throws ClassCastException.
         */
        private AbstractActivity activity;
        private MediaController mediaController;
        /**
         * Null until found in the database or received from the server. setupView dereferences it
         * without a check.
         */
        private AnnouncementSummaryModel model;

        @BindView(R.id.scrollView)
        CustomScrollBarScrollView scrollview;
        @BindView(R.id.detail_container)
        RelativeLayout detailContainerLayout;
        @BindView(R.id.attachment_video_layout)
        RelativeLayout videoLayout;
        @BindView(R.id.video_view)
        VideoView videoView;
        @BindView(R.id.attachment_image_layout)
        RelativeLayout imageLayout;
        @BindView(R.id.attachment_image)
        ImageView attachmentImage;
        @BindView(R.id.placeholder_progress)
        ProgressBar imageProgress;
        @BindView(R.id.file_attachment_layout)
        CardView fileAttachmentLayout;
        @BindView(R.id.attachment_name)
        TextView attachmentNameText;
        @BindView(R.id.content_layout)
        CardView contentLayout;
        @BindView(R.id.announcement_title)
        TextView titleText;
        @BindView(R.id.announcement_author)
        TextView authorText;
        @BindView(R.id.announcement_created)
        TextView createdText;
        @BindView(R.id.announcement_message)
        TextView messageText;

        /**
         * The ids go into the arguments bundle, which the framework keeps when it recreates the
         * fragment.
         */
        public static AnnouncementDetailsFragment newInstance(int bookId, int announcementId) {
            AnnouncementDetailsFragment fragment = new AnnouncementDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("announcementId", announcementId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (AbstractActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getInt without a default gives 0 when a key is missing.
            bookId = getArguments().getInt("bookId");
            announcementId = getArguments().getInt("announcementId");
            model = DatabaseService.getAnnouncement(getContext(), bookId, announcementId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.announcement_detail_layout, container, false);
            // Binding must happen before setupView or the network call, because both touch bound
            // views.
            unbinder = ButterKnife.bind(this, view);
            // A stored announcement renders immediately; otherwise the container stays hidden
            // until the request returns.
            if (null != model) {
                setupView();
            }
            else {
                getBookAnnouncement();
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears every bound view field; any later use of those fields from this fragment sees
            // null.
            unbinder.unbind();
        }

        /**
         * Only requests the other orientation. For example, pressing it in portrait asks for
         * landscape, and any value other than portrait, including undefined, asks for portrait.
         */
        @OnClick(R.id.video_fullscreen)
        public void videoFullscreenListener() {
            int orientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        private void setupView() {
            detailContainerLayout.setVisibility(View.VISIBLE);
            scrollview.setScrollBarColor(activity.getBookColor());
            // An attachment whose type matches none of the three branches leaves all three
            // attachment layouts as the inflated layout defines them.
            if (null != model.getAttachment()) {
                if (AttachmentTypeEnum.VIDEO == model.getAttachment().getType()) {
                    setupVideoLayout();
                }
                else if (AttachmentTypeEnum.IMAGE == model.getAttachment().getType()) {
                    setupImageLayout();
                }
                else if (AttachmentTypeEnum.FILE == model.getAttachment().getType()) {
                    setupFileAttachmentLayout();
                }
            }
            else {
                videoLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                fileAttachmentLayout.setVisibility(View.GONE);
            }
            titleText.setText(model.getTitle());
            authorText.setText(getString(R.string.announcement_author, model.getAuthor()));
            // The posting date is formatted with an abbreviated month, day and four-digit year
            // before being inserted into the localized string.
            createdText.setText(getString(R.string.announcement_date_created, DateUtils.getDate(model.getDatePosted(), "MMM d, yyyy")));
            messageText.setText(model.getBody());
        }

        private void setupVideoLayout() {
            videoLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            fileAttachmentLayout.setVisibility(View.GONE);
            // Orientation is read once here. The prepared listener below captures this same value,
            // so the sizing and the visible chrome both follow the orientation at setup time.
            int orientation = getResources().getConfiguration().orientation;
            // Portrait keeps the toolbar, status bar and text card; landscape hides all three so
            // the video fills the screen.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                activity.getToolbar().setVisibility(View.VISIBLE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setVisibility(View.VISIBLE);
            }
            else {
                activity.getToolbar().setVisibility(View.GONE);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setVisibility(View.GONE);
            }
            videoView.setVisibility(View.VISIBLE);
            // Plays the URL that AppHelper picks from this attachment.
            videoView.setVideoURI(Uri.parse(AppHelper.getHighestResolutionVideoFromAttachment(model.getAttachment())));
            // A new controller is created each time this layout is set up, and it is anchored to
            // the video view so its controls overlay it.
            mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            // Sizing waits until the player is prepared. The width is always the full screen
            // width.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // get the current width and height of the screen in pixels
                    DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
                    int windowWidthInPx = displaymetrics.widthPixels;
                    int windowHeightInPx = displaymetrics.heightPixels;
                    float videoHeight;
                    if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                        // if portrait mode, fixed video height of 240dp
                        videoHeight = AppUtils.pxFromDp(getActivity(), 240);
                    }
                    else {
                        // if landscape mode, video height is the screen height because the video view is stretched across the device
                        videoHeight = windowHeightInPx;
                    }
                    // calculate the proportion of the device window width to the video height
                    float videoProportion = windowWidthInPx / videoHeight;
                    // size the videoview to the screen width and the computed height
                    android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                    lp.width = windowWidthInPx;
                    // Dividing the width by the proportion returns the chosen height. For example,
                    // a 1080 px wide screen with a 720 px video height gives a proportion of 1.5
                    // and a height of 1080 / 1.5 = 720, truncated to int.
                    lp.height = (int) (windowWidthInPx / videoProportion);
                    videoView.setLayoutParams(lp);
                }
            });
            // VideoView records the start request and begins playback once preparation completes.
            videoView.start();
        }

        private void setupImageLayout() {
            imageLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            fileAttachmentLayout.setVisibility(View.GONE);
            // Tints the loading spinner with the book colour; the spinner stays visible until the
            // image loads.
            imageProgress.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // Loads the thumbnail URL asynchronously. onError is empty, so after a failure the
            // spinner keeps showing.
            Picasso.with(getContext())
                    .load(model.getAttachment().getThumbnail().getUrl())
                    .into(attachmentImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imageProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
            // Tapping the image opens the full viewer on the same thumbnail URL.
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ImageViewerActivity.makeIntent(getContext(), Uri.parse(model.getAttachment().getThumbnail().getUrl()));
                    startActivity(intent);
                }
            });
        }

        private void setupFileAttachmentLayout() {
            fileAttachmentLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            // The title shown here is also passed to the download call.
            attachmentNameText.setText(model.getAttachment().getTitle());
            attachmentNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.downloadMedia(getContext(), model.getAttachment().getUrl(), model.getAttachment().getTitle());
                }
            });
        }

        /**
         * Fetches the announcement from the server. Each callback first checks that the fragment
         * still has an activity, and view changes are posted through runOnUiThread.
         */
        private void getBookAnnouncement() {
            // Hidden until setupView makes the container visible again.
            detailContainerLayout.setVisibility(View.GONE);
            GetBookAnnouncementRequest request = new GetBookAnnouncementRequest();
            // The request carries the stored session id along with both ids.
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setBookId(bookId);
            request.setAnnouncementId(announcementId);

            V3BookService.getInstance(getActivity()).getAllBookAnnouncement(request, new V3BookService.BookAnnouncementListener() {
                @Override
                public void onBookAnnouncement(final AnnouncementModel announcementModel) {
                    // getActivity returns null once the fragment is detached, and the result is
                    // then dropped.
                    if (null != getActivity()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The model must be stored before setupView, because setupView
                                // reads it.
                                model = announcementModel;
                                setupView();
                            }
                        });
                    }
                }

                @Override
                public void onBookAnnouncementError(final APIError error) {
                    if (null != getActivity()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fetched again inside the runnable, because the fragment can
                                // detach between posting and running.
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
                    // Asks the host activity to run its client check.
                    if (null != getActivity()) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

    }
}
