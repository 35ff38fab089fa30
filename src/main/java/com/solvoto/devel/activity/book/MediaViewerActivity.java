/*
 * Shows one book attachment full screen, either as a video with a seek-bar controller or as an
 * image, chosen by the content-type string in the launch intent. onCreate reads the intent extras
 * and hides the views the type does not use. For video, initialize() wires together the video
 * view, the controller and this activity as playback listener. The lifecycle methods pause the
 * video on stop and store its position as a "seek" extra, which onStart seeks back to. The
 * listener callbacks turn play, pause, seek and completion into start and complete analytics
 * events, keyed by the book, media and book feature ids.
 */
package com.solvoto.devel.activity.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.MediaPlayerViewEventsListener;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;
import com.squareup.picasso.Picasso;

public class MediaViewerActivity extends AppCompatActivity implements MediaPlayerViewEventsListener {

    private final String LOG_TAG = MediaViewerActivity.class.getSimpleName();
    /**
     * Compared without regard to case against the AttachmentTypeEnum names VIDEO and IMAGE. Any
     * other value leaves every view as the layout set it.
     */
    private String mediaType;
    private String mediaPath;
    /**
     * -1 when the launch intent has no mediaId extra; it is passed unchanged into every analytics
     * call.
     */
    private int mediaId;
    /**
     * -1 when absent, and initializeAnalyticsEvent then returns at once, so no start event is
     * sent.
     */
    private int bookFeatureId;
    /**
     * Taken from the app singleton's last viewed book rather than from the intent, and read once
     * in onCreate.
     */
    private int bookId;

    /**
     * Its visibility is the test that onStart, onStop and onSaveInstanceState use to decide
     * whether there is a video to manage.
     */
    @BindView(R.id.pr_video_view_sb)
    SeekBarEventVideoView sbVideoPreview;

    @BindView(R.id.play_video_controller)
    SeekBarEventMediaController sbMediaController;

    @BindView(R.id.pr_image_view)
    ImageView imgPreview;

    /**
     * Set to GONE in both the video branch and the image branch of onCreate.
     */
    @BindView(R.id.pr_web_view)
    WebView webView;

    /**
     * Holds the two title views and is visible only when the intent carries an appTitle extra.
     */
    @BindView(R.id.linear_text)
    LinearLayout linearText;

    @BindView(R.id.txt_app_title)
    TextView txtAppTitle;

    @BindView(R.id.txt_page_title)
    TextView txtPageTitle;

    /**
     * Extras are read back in onCreate under these exact keys; bookFeatureId later picks the
     * analytics event family.
     */
    public static Intent makeIntent(Context context, String attachmentContentType, String attachmentPath, int mediaId, int bookFeatureId) {
        Intent intent = new Intent(context, MediaViewerActivity.class);

        intent.putExtra("attachmentContentType", attachmentContentType);
        intent.putExtra("attachmentPath", attachmentPath);
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("bookFeatureId", bookFeatureId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_viewer);
        ButterKnife.bind(this);
        // Keeps the display awake while this window is shown, so the screen does not time out
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Make the status bar black
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
        }

        bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        mediaId = getIntent().getIntExtra("mediaId", -1);
        mediaType = getIntent().getStringExtra("attachmentContentType");
        mediaPath = getIntent().getStringExtra("attachmentPath");
        bookFeatureId = getIntent().getIntExtra("bookFeatureId", -1);
        // makeIntent never adds appTitle or pageTitle, so the title strip appears only when a
        // caller puts these extras on the intent itself.
        if (getIntent().hasExtra("appTitle")) {
            linearText.setVisibility(View.VISIBLE);
            txtAppTitle.setText(getIntent().getStringExtra("appTitle"));
            txtPageTitle.setText(getIntent().getStringExtra("pageTitle"));
        } else {
            linearText.setVisibility(View.GONE);
        }
        // With no attachmentPath, nothing below runs and every view keeps its layout visibility.
        if (mediaPath != null) {
            // Example: a content type of "video" or "Video" matches VIDEO.name() here, because the
            // comparison ignores case.
            if (mediaType.equalsIgnoreCase(AttachmentTypeEnum.VIDEO.name())) {
                imgPreview.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                initialize();
            } else if (mediaType.equalsIgnoreCase(AttachmentTypeEnum.IMAGE.name())) {
                sbVideoPreview.setVisibility(View.GONE);
                sbMediaController.setVisibility(View.GONE);
                imgPreview.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // first see if we are loading from local asset
                if (mediaPath.startsWith("file")) {
                    Picasso.with(this).load(mediaPath).into(imgPreview);
                } else {
                    // Other paths are first tried as a local file. decodeFile returns null when
                    // the file is missing or is not a decodable image, as with a remote URL, and
                    // Picasso then loads the path instead.
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                    if (bitmap == null) {
                        Picasso.with(this).load(mediaPath).into(imgPreview);
                    } else {
                        imgPreview.setImageBitmap(bitmap);
                    }
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the video on each return to the foreground, but only when isInPlaybackState
        // reports false, so a player already in playback is not started again.
        if ((sbVideoPreview.getVisibility() != View.GONE) && (!sbVideoPreview.isInPlaybackState())) {
            // The "seek" extra is written by onSaveInstanceState and is never removed. Every later
            // onStart that gets here therefore seeks back to the last saved position, e.g. 42000
            // ms.
            if (getIntent() != null && getIntent().hasExtra("seek")) {
                int savedInt = getIntent().getExtras().getInt("seek", 0);
                sbVideoPreview.seekTo(savedInt);
            }
            sbVideoPreview.start();
        }
    }

    @Override
    protected void onStop() {
        if (sbVideoPreview.getVisibility() != View.GONE) {
            // Only a video in playback state is paused; one that has not reached that state is
            // left alone.
            if (sbVideoPreview.isInPlaybackState()) {
                sbVideoPreview.pause();
            }
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sbVideoPreview.getVisibility() != View.GONE) {
            if (sbVideoPreview.isInPlaybackState()) {
                // The position, in milliseconds, goes into the activity's own intent rather than
                // into outState, because onStart reads it from there. It is recorded only while
                // the video is in playback state.
                getIntent().putExtra("seek", sbVideoPreview.getCurrentPosition());
            }
        }
    }

    /**
     * Called from onCreate for video only, after the image and web views have been hidden.
     */
    private void initialize() {
        // show the video viewer
        sbVideoPreview.setVisibility(View.VISIBLE);
        sbMediaController.setVisibility(View.VISIBLE);
        // associate the controller with the video view
        sbVideoPreview.setVideo(mediaPath);
        sbVideoPreview.setMediaController(sbMediaController);
        // Registering this activity routes the view's play, pause, seek and completion callbacks
        // into the analytics methods below.
        sbVideoPreview.setEventsListener(this);

        // start the video after events listener is set
        sbVideoPreview.start();

        // lay out the content behind the navigation and status bars
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // The three flags are OR-ed into one mask. None of them hides the bars; they only let
        // content extend under them while keeping the insets stable.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(newVis);

        // listen for changes on the system bars - make sure we see the media controls
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Example: when the bars come back, the callback gets a mask without the
                        // low-profile bit, the AND yields 0 and the controller is shown. A mask
                        // with that bit set leaves the controller as it is.
                        if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                            // system bars are not in low profile mode
                            sbMediaController.show();
                        }
                    }
                });
    }

    // bookFeatureType: 2 announcement, 4 assessment, 7 community, 8 survey,
    // 9 contact, 10 forum, 12 support, 13 storage item
    private void initializeAnalyticsEvent(int mSecond, int bookFeatureType) {
        // -1 is the default onCreate uses when no bookFeatureId was passed. Any other id that
        // matches no case also records nothing.
        if (bookFeatureType == -1) {
            return;
        }
        // mSecond is the playback position in milliseconds where a watched stretch begins, and the
        // feature id selects which tracker method receives it.
        switch (bookFeatureType) {
            case BookFeatureModel.ANNOUNCEMENTS:
                KnowledgeApp.getInstance().getAnalyticsTracker().announcementsVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.ASSESSMENTS:
                KnowledgeApp.getInstance().getAnalyticsTracker().assessmentVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.COMMUNITY:
                KnowledgeApp.getInstance().getAnalyticsTracker().communityVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.CONTACTS:
                KnowledgeApp.getInstance().getAnalyticsTracker().contactVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.FORUM:
                KnowledgeApp.getInstance().getAnalyticsTracker().forumVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.SUPPORT:
                KnowledgeApp.getInstance().getAnalyticsTracker().supportVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.STORAGE:
                KnowledgeApp.getInstance().getAnalyticsTracker().storageItemVideoViewEventInit(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.SURVEY:
                KnowledgeApp.getInstance().getAnalyticsTracker().surveyVideoViewEventInit(bookId, mediaId, mSecond);
                break;
        }
    }

    /**
     * Counterpart to initializeAnalyticsEvent with the same feature cases, reporting where a
     * watched stretch ends; ids that match no case record nothing.
     */
    private void completeAnalyticsEvent(int mSecond, int bookFeatureType) {
        switch (bookFeatureType) {
            case BookFeatureModel.ANNOUNCEMENTS:
                KnowledgeApp.getInstance().getAnalyticsTracker().announcementsVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.ASSESSMENTS:
                KnowledgeApp.getInstance().getAnalyticsTracker().assessmentVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.COMMUNITY:
                KnowledgeApp.getInstance().getAnalyticsTracker().communityVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.CONTACTS:
                KnowledgeApp.getInstance().getAnalyticsTracker().contactVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.FORUM:
                KnowledgeApp.getInstance().getAnalyticsTracker().forumVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.SUPPORT:
                KnowledgeApp.getInstance().getAnalyticsTracker().supportVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.STORAGE:
                KnowledgeApp.getInstance().getAnalyticsTracker().storageItemVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
            case BookFeatureModel.SURVEY:
                KnowledgeApp.getInstance().getAnalyticsTracker().surveyVideoViewEventComplete(bookId, mediaId, mSecond);
                break;
        }
    }

    /*
            Video event listener methods
        */
    @Override
    public void onPaused(MediaPlayer mediaPlayer) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer PAUSED (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")");
        // Closes the current stretch at the paused position; for example, pausing at 15000 ms
        // reports 15000.
        completeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
    }

    @Override
    public void onPlaying(MediaPlayer mediaPlayer) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer PLAYING (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")");
        // Opens a stretch at the position from which playback starts or resumes.
        initializeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
    }

    @Override
    public void onFastForwardStart(MediaPlayer mediaPlayer, boolean playing) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer FF_START (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " +
                Boolean.toString(playing));
        // A stretch is open only during playback, so a seek that starts while paused reports
        // nothing. During playback the stretch is closed here at the old position and reopened at
        // the new one by the matching Stop callback. Example: playing at 10000 ms and scrubbing to
        // 40000 ms gives complete(10000), then start(40000).
        if (playing) {
            completeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
        }
    }

    @Override
    public void onFastForwardStop(MediaPlayer mediaPlayer, boolean playing) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer FF_STOP (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " +
                Boolean.toString(playing));
        // Reopens the stretch at the landing position when playback continues.
        if (playing) {
            initializeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
        }
    }

    @Override
    public void onFastReverseStart(MediaPlayer mediaPlayer, boolean playing) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer FR_START (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " +
                Boolean.toString(playing));
        // Same closing rule as fast forward: closes only if playback was running.
        if (playing) {
            completeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
        }
    }

    @Override
    public void onFastReverseStop(MediaPlayer mediaPlayer, boolean playing) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer FR_STOP (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " +
                Boolean.toString(playing));
        if (playing) {
            initializeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
        }
    }

    @Override
    public void onScrubStart(MediaPlayer mediaPlayer, boolean playing) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer SCRUB_START (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " +
                Boolean.toString(playing));
        if (playing) {
            // Same closing rule as the other seek starts: closes only if playback was running.
            completeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
        }
    }

    @Override
    public void onScrubStop(MediaPlayer mediaPlayer, boolean playing) {
        LogUtils.i(LOG_TAG,
                "MediaPlayer SCRUB_STOP (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " +
                Boolean.toString(playing));
        if (playing) {
            initializeAnalyticsEvent(mediaPlayer.getCurrentPosition(), bookFeatureId);
        }
    }

    @Override
    public void onCompleted(MediaPlayer mediaPlayer) {
        // Reports the full duration rather than the current position; for example, a 90000 ms clip
        // reports 90000, which closes the stretch at the end.
        completeAnalyticsEvent(mediaPlayer.getDuration(), bookFeatureId);
    }
}
