/*
 * Plays one video at a time through a MediaPlayer that the subclass must supply, drawing it into a
 * SurfaceView with a controller overlay, captions and an HD toggle. A load goes through loadVideo,
 * which calls the willLoadVideo hook, resets a previously used player, picks the low or high
 * quality URI from the app-wide HD setting and starts an asynchronous prepare. When preparing
 * finishes, onPrepared rebuilds the caption manager, wires the overlay, seeks to any requested
 * start, sizes the surface, starts playback and calls didLoadVideo. The surface callbacks attach
 * the display and signal hasActiveHolder under this object's monitor. onPause pauses, and onStop
 * and onDestroy release the player.
 */
package com.solvoto.devel.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.captions.NewCaptionManager;
import com.solvoto.devel.helper.ActivityHelper;
import com.solvoto.devel.helper.EvmHelper;
import com.solvoto.devel.media.VideoControllerView;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class AbstractVideoFragment extends AbstractFragment
        implements MediaPlayer.OnPreparedListener,
                   VideoControllerView.MediaPlayerControl,
                   SurfaceHolder.Callback,
                   MediaPlayer.OnErrorListener,
                   View.OnTouchListener,
                   MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnInfoListener
{
    @Nullable
    @BindView(R.id.chapter_caption_text)
    protected TextView chapter_caption_text;

    @Nullable
    @BindView(R.id.chapter_captions_container)
    protected NestedScrollView chapter_captions_container;

    @Nullable
    @BindView(R.id.chapter_video_container)
    protected View chapter_video_container;

    @Nullable
    @BindView(R.id.chapter_video_loading)
    protected ContentLoadingProgressBar chapter_video_loading;

    @Nullable
    @BindView(R.id.chapter_video_surface)
    protected SurfaceView chapter_video_surface;

    /**
     * URI handed to the player by the latest loadVideo; it equals highQualityUri or lowQualityUri
     * depending on the HD setting at that moment.
     */
    Uri currentlyPlayingUri;

    /**
     * True while the surface holder is attached to the player; written only inside synchronized
     * (this), and every change is followed by notifyAll on the same monitor.
     */
    protected boolean hasActiveHolder;
    /**
     * Both quality URIs are kept so onClickToggleHd can reload the other variant without the
     * caller passing them again.
     */
    Uri highQualityUri;

    Uri lowQualityUri;

    @Nullable
    @BindView(R.id.video_optimization_layout)
    protected CardView videoOptimizationLayout;

    @Nullable
    @BindView(R.id.video_surface_container)
    protected FrameLayout video_surface_container;

    @Nullable
    @BindView(R.id.video_toolbar)
    protected View video_toolbar;

    @Nullable
    @BindView(R.id.video_toolbar_action_fullscreen)
    protected ImageView video_toolbar_action_fullscreen;

    @Nullable
    @BindView(R.id.video_toolbar_action_hd)
    protected ImageView video_toolbar_action_hd;

    @Nullable
    @BindView(R.id.video_toolbar_action_share)
    protected ImageView video_toolbar_action_share;

    @Nullable
    @BindView(R.id.video_toolbar_icon)
    protected ImageView video_toolbar_icon;

    /**
     * Set once loadVideo has started a prepare; the next loadVideo reads it to decide whether the
     * player must be reset before a new data source is set.
     */
    protected boolean mVideoSubsystemInitialized = false;
    protected Activity mActivity = null;
    protected MediaPlayer mediaPlayer = null;
    protected SurfaceHolder videoHolder = null;
    /**
     * Created lazily by the first loadVideo and reused afterwards; onPrepared dereferences it
     * without a null check, so it relies on loadVideo having run first.
     */
    private VideoControllerView mMovieControlsOverlay = null;
    private AttachmentModel referenceAttachment;
    private NewCaptionManager captionManager = null;
    private boolean shouldHideCaptionsWhenMediaControllerShown = true;
    private boolean shouldHideCaptionErrors = true;
    private boolean shouldHideCaptions = false;
    /**
     * Start position in milliseconds for the next prepare; -1 means none, and onPrepared resets it
     * to -1 after use.
     */
    private int requestedStartTime = -1;
    /**
     * Any helper held here is stopped and dropped both when the player is released and before an
     * HD switch.
     */
    private EvmHelper mHelper = null;

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Runs once prepareAsync completes, so the video size is known and playback can begin.
        Log.v(this.getClass().getName(), "ONPREPARED START");
        // The HD icon reflects the prepared stream, not the setting: a 1280x720 video has height
        // 720 and shows the "on" icon, while 854x480 shows "off".
        Picasso.with(this.mActivity).load((mp.getVideoHeight() >= 720) ? R.mipmap.hd_on32 : R.mipmap.hd_off32dp).into(this.video_toolbar_action_hd);

        if (this.chapter_video_container != null)
        {
            this.chapter_video_container.setOnTouchListener(this);
        }

        if (this.video_toolbar != null)
        {
            this.video_toolbar.setVisibility(View.GONE);
        }

        if (this.video_toolbar_action_fullscreen != null)
        {
            this.video_toolbar_action_fullscreen.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleFullScreen(false);
                }
            });
        }

        // The previous caption manager is unloaded before a new one is built, so only one manager
        // is tied to the player at a time.
        if (this.captionManager != null)
        {
            this.captionManager.unLoad();
            this.captionManager = null;
        }

        this.captionManager = NewCaptionManager.getInstance(this.mActivity)
                .withMediaPlayer(this.mediaPlayer)
                .withreferenceAttachment(this.referenceAttachment)
                .withCaptionsContainer(this.chapter_captions_container)
                .withCaptionsText(this.chapter_caption_text)
                .withOnCaptionErrorListener(new CaptionErrorListener(this.mActivity, shouldHideCaptionErrors))
                .load();

        // The handlers copy shouldHideCaptions now, so a later hideControllerWhenNotInUse call
        // reaches them only on the next prepare.
        this.mMovieControlsOverlay.setCaptionsContainer(this.chapter_captions_container);
        this.mMovieControlsOverlay.setMediaPlayer(this);
        this.mMovieControlsOverlay.setAnchorView(this.video_surface_container);
        this.mMovieControlsOverlay.setAfterShowHandler(new AfterShowHandler(this.video_toolbar, this.chapter_captions_container, this.chapter_caption_text, this.shouldHideCaptions));
        // This handler is registered as the before-hide handler, despite its class name.
        this.mMovieControlsOverlay.setBeforeHideHandler(new BeforeShowHandler(this.video_toolbar, this.chapter_captions_container, this.chapter_caption_text, this.shouldHideCaptions));

        if (this.chapter_video_loading != null)
        {
            this.chapter_video_loading.setVisibility(View.GONE);
        }

        // Only positive times seek; both 0 and the -1 "none" marker start from the beginning. The
        // seek happens before start and onSeeked reports it to the subclass.
        if (this.requestedStartTime > 0)
        {
            String msg = String.format("REQUESTED START TIME: %d", this.requestedStartTime);
            Log.i(this.getClass().getName(), msg);
            this.mediaPlayer.seekTo(this.requestedStartTime);
            this.onSeeked(this.requestedStartTime);
        }

        this.fitVideoInsideSurface();
        this.mediaPlayer.start();
        // Cleared after use so a later prepare does not seek to the same position again.
        this.requestedStartTime = -1;
        // The completion and info listeners are attached here because onClickToggleHd detaches
        // them during a quality switch; each successful prepare restores them.
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.didLoadVideo();
        Log.v(this.getClass().getName(), "ONPREPARED END");
    }

    @Nullable
    public ImageView getVideoToolbarIcon()
    {
        return this.video_toolbar_icon;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void loadVideo(Uri lowQualityUri,
                          Uri highQualityUri,
                          int seek,
                          AttachmentModel referenceAttachment) throws IOException
    {
        // The subclass hook runs first, before any logging, reset or state change.
        this.willLoadVideo();

        Log.v(this.getClass().getName(), "LOADVIDEO START");
        // A null URI throws here, before any field of the fragment is changed.
        Log.i(this.getClass().getName(), "LOW URI:   " + lowQualityUri.getEncodedPath());
        Log.i(this.getClass().getName(), "HI  URI:   " + highQualityUri.getEncodedPath());

        if (this.mActivity == null)
        {
            Log.e(this.getClass().getName(), "ACTIVITY IS NULL!");
        }

        // A player that has never been given a source is already idle, so a reset is only needed
        // after an earlier load or while something is playing.
        if (this.mediaPlayer != null)
        {
            if (this.mVideoSubsystemInitialized || this.isPlaying())
            {
                this.mediaPlayer.reset();

                if (this.captionManager != null)
                {
                    this.captionManager.unLoad();
                    this.captionManager = null;
                }
            }
        }

        // Stored before setDataSource, so these values stay in place even if setting the source
        // throws; onClickToggleHd's retry depends on that.
        this.requestedStartTime = seek;
        this.referenceAttachment = referenceAttachment;
        this.lowQualityUri = lowQualityUri;
        this.highQualityUri = highQualityUri;
        // The container is dereferenced without a check, so the layout must provide it before any
        // load.
        this.chapter_video_container.setVisibility(View.VISIBLE);

        if (this.mMovieControlsOverlay == null)
        {
            this.mMovieControlsOverlay = new VideoControllerView(this.mActivity);
            this.mMovieControlsOverlay.setOnTouchListener(this);
        }

        // The quality is read from the app-wide setting at call time; onClickToggleHd flips that
        // setting before calling back in here.
        this.currentlyPlayingUri = (KnowledgeApp.getInstance().isQualityHd()) ? highQualityUri : lowQualityUri;

        // The player must already exist, since it is never created here. It is reset once a video
        // has been loaded into it, and playback begins later in onPrepared once prepareAsync completes.
        this.mediaPlayer.setDataSource(this.mActivity, this.currentlyPlayingUri);
        this.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        this.mediaPlayer.prepareAsync();

        // Set only after prepareAsync returns; if setDataSource throws an IOException, the flag
        // keeps its earlier value.
        this.mVideoSubsystemInitialized = true;
        Log.v(this.getClass().getName(), "LOADVIDEO END");
    }

    /**
     * Handler method for when {@link android.media.MediaPlayer} reports an error. Maps the extra code to a
     * description and lets the player handle the error itself.
     *
     * @param mp    The {@link android.media.MediaPlayer} involved in this method
     * @param what  The type of error that occurred
     * @param extra Extra code specific to the type of error that occurred
     * @return Always false
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        String message = "";

        // The switch uses extra, not what; an extra that matches no case leaves message empty.
        switch (extra)
        {
            case MediaPlayer.MEDIA_ERROR_IO:
            {
                // File or network related operation errors
                message = "File or network related operation error";

                break;
            }
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            {
                // Bitstream is not conforming to the related coding standard or file spec
                message = "Bitstream is not conforming to the related coding standard or file spec";

                break;
            }
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            {
                // The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file
                message = "The video is streamed and its container is not valid for progressive playback";

                break;
            }
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            {
                // Video streaming operation took too long to complete.
                message = "Video streaming operation took too long to complete.";

                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            {
                // Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.
                message = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";

                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            {
                // Unspecified media player error.

                break;
            }
        }

        if (message.equalsIgnoreCase(""))
        {
        }

        // Under the MediaPlayer contract, returning false makes the player then call its
        // completion listener, which onPrepared sets to this fragment's onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        // No info event is handled; returning false leaves it to the player.
        return false;
    }

    /**
     * Registered on the video container and on the overlay, so any touch on either brings the
     * controls back.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (this.mMovieControlsOverlay != null)
        {
            this.mMovieControlsOverlay.showOverlay();
        }

        // Returning false leaves the touch unconsumed, so other handling of the same event still
        // runs.
        return false;
    }

    public void releaseMediaPlayer()
    {
        // The caption manager is built around the player, so it is unloaded before the player is
        // stopped or released.
        if (this.captionManager != null)
        {
            this.captionManager.unLoad();
            this.captionManager = null;
        }

        if (this.mediaPlayer != null)
        {
            try
            {
                if (this.mHelper != null)
                {
                    this.mHelper.stop();
                    this.mHelper = null;
                }

                // MediaPlayer.stop throws IllegalStateException in states such as idle or error;
                // that case is ignored so release still happens in the next block.
                this.mediaPlayer.stop();
            }
            catch (IllegalStateException ex)
            {
            }

            try
            {
                // stop() is empty here and acts as a hook a subclass can override; any exception
                // from it or from release is swallowed and leaves the field as it was.
                this.stop();
                this.mediaPlayer.release();
                // After this a new player must be assigned before loadVideo can be called again,
                // because loadVideo never creates one.
                this.mediaPlayer = null;
            }
            catch (Exception ignored)
            {
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // onStop has usually released the player already; a second call finds it null and only
        // checks the caption manager.
        this.releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Pausing keeps the player and its position; releasing it is left to onStop.
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.pause();
        }

        super.onPause();
    }

    @Override
    public void onStop()
    {
        this.releaseMediaPlayer();
        super.onStop();
    }

    @Override
    public void onAttach(Context context)
    {
        Log.e(this.getClass().getName(), "ATTACHED!");
        // The context must be an Activity, or the cast throws; it is stored before super runs so
        // the field is ready for anything triggered during attach.
        this.mActivity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        Log.e(this.getClass().getName(), "DETACHED!");
        super.onDetach();
        // Cleared after super returns, so code that runs during the superclass's detach still sees
        // the activity.
        this.mActivity = null;
    }

    /**
     * Fits the surface to the full screen width at the video's aspect ratio, then shrinks it if
     * that height exceeds the container's measured height.
     */
    private void fitVideoInsideSurface()
    {
        if (!ActivityHelper.isNull(this.chapter_video_surface))
        {
            float videoWidth = this.mediaPlayer.getVideoWidth();
            float videoHeight = this.mediaPlayer.getVideoHeight();
            // Height over width, for example 720 / 1280 = 0.5625 for a 1280x720 video.
            float ratio = videoHeight / videoWidth;
            int screenWidth = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();

            ViewGroup.LayoutParams lp = this.chapter_video_surface.getLayoutParams();
            lp.width = screenWidth;
            // On a 1080 px wide screen this gives 1080 * 0.5625 = 607 px.
            lp.height = (int) ((float) screenWidth * ratio);

            // If the container measures 500 px high, the height is capped at 500 and the width
            // becomes 500 / 0.5625 = 888 px, which keeps the aspect ratio.
            if (lp.height > this.chapter_video_container.getMeasuredHeight())
            {
                lp.height = this.chapter_video_container.getMeasuredHeight();
                lp.width = (int) ((float) lp.height / ratio);
            }

            this.chapter_video_surface.setLayoutParams(lp);
        }
    }

    /**
     * This method assists in keeping the aspect ratio of the movie playing in the {@link android.view.SurfaceView} the same as
     * the movie file itself. If not done then the movies will appear to be 'stretched' in various ways.
     */
    private void fitSurfaceInsideParent()
    {
        if (!ActivityHelper.isNull(this.chapter_video_surface))
        {
            // Without a player the video is treated as 100x100, a square with proportion 1.
            int videoWidth = 100;
            int videoHeight = 100;

            if (this.mediaPlayer != null)
            {
                videoWidth = this.mediaPlayer.getVideoWidth();
                videoHeight = this.mediaPlayer.getVideoHeight();
            }

            float videoProportion = (float) videoWidth / (float) videoHeight;
            int screenWidth = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = this.mActivity.getWindowManager().getDefaultDisplay().getHeight();
            // Both proportions are width over height, so the larger one is the wider shape.
            float screenProportion = (float) screenWidth / (float) screenHeight;
            ViewTreeObserver vto = this.chapter_video_container.getViewTreeObserver();

            // The listener removes itself on its first callback and only logs the container size;
            // the sizing below does not wait for it.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    ViewTreeObserver obs = AbstractVideoFragment.this.chapter_video_container.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    int width = AbstractVideoFragment.this.chapter_video_container.getMeasuredWidth();
                    int height = AbstractVideoFragment.this.chapter_video_container.getMeasuredHeight();

                    Log.i(this.getClass().getSimpleName(), "GLOBAL LAYOUT CHANGED: Height = " + Integer.toString(height) + " Width = " + Integer.toString(width));
                }
            });

            ViewGroup.LayoutParams layoutParams = this.chapter_video_surface.getLayoutParams();

            // The video is wider than the screen: a 1280x720 video (1.78) on a 1080x1920 screen
            // (0.5625) becomes 1080 wide and 1080 / 1.78 = 607 high.
            if (videoProportion > screenProportion)
            {
                layoutParams.width = screenWidth;

                layoutParams.height = (int) ((float) screenWidth / videoProportion);
            }
            else
            {
                // The screen is wider: a 4:3 video (1.33) on a 1920x1080 screen becomes 1080 *
                // 1.33 = 1440 wide and 1080 high.
                layoutParams.width = (int) ((float) screenHeight * videoProportion);
                layoutParams.height = screenHeight;
            }

            this.chapter_video_surface.setLayoutParams(layoutParams);

            if (this.mMovieControlsOverlay != null)
            {
                this.mMovieControlsOverlay.showOverlay();
            }
        }
    }

    /**
     * Handler for when a {@link android.view.SurfaceHolder} is introducted to our method. Sets the holder of the movie presentation
     * to our SurfaceHolder, which happens when the surface was created i.e. the view created.
     *
     * @param holder The incoming {@link android.view.SurfaceHolder}
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Only the first holder is kept; later holders are ignored while the field is non-null.
        if (this.videoHolder == null)
        {
            this.videoHolder = holder;
        }

        // Without a player nothing is attached, and hasActiveHolder stays false.
        if ((this.videoHolder != null) && (this.mediaPlayer != null))
        {
            this.mediaPlayer.setDisplay(this.videoHolder);

            // notifyAll wakes any thread that waits on this fragment's monitor for hasActiveHolder
            // to change.
            synchronized (this)
            {
                this.hasActiveHolder = true;
                this.notifyAll();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    /**
     * Handler method for when the {@link android.view.SurfaceHolder} is destroyed. Marks the holder as inactive, stops listening
     * to the holder's callbacks and wakes up any thread waiting on this fragment.
     *
     * @param holder The incoming {@link android.view.SurfaceHolder} representing the one being destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        synchronized (this)
        {
            this.hasActiveHolder = false;

            try
            {
                // Falls back to the incoming holder when none was stored; if both are null the
                // method returns inside the synchronized block and notifyAll is skipped.
                if (this.videoHolder == null)
                {
                    this.videoHolder = holder;
                }

                if (this.videoHolder == null)
                {
                    return;
                }

                // Stops this fragment from receiving further callbacks from the holder.
                this.videoHolder.removeCallback(this);
            }
            catch (Exception e)
            {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }

            this.notifyAll();
        }
    }

    @Override
    public void start()
    {
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.start();
        }
    }

    @Override
    public void pause()
    {
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.pause();
        }
    }

    @Override
    public void stop()
    {
    }

    @Override
    public int getDuration()
    {
        // Both getters return 0 while there is no player, so the controller sees an empty timeline
        // instead of a null dereference.
        return (this.mediaPlayer == null) ? 0 : this.mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition()
    {
        return (this.mediaPlayer == null) ? 0 : this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos)
    {
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying()
    {
        // Reports false when there is no player or when the player is in a state that throws.
        boolean playing = false;

        try
        {
            if (this.mediaPlayer != null)
            {
                playing = this.mediaPlayer.isPlaying();
            }
            else
            {
                Log.e(this.getClass().getSimpleName(), "MEDIA PLAYER IS NULL!");
            }
        }
        catch (IllegalStateException e)
        {
            // An IllegalStateException releases the player and clears the field, so a call that
            // only checks playing can leave the fragment without a player.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        return playing;
    }

    @Override
    public int getBufferPercentage()
    {
        // A fixed 0 means the controller never shows buffering progress.
        return 0;
    }

    @Override
    public boolean canPause()
    {
        // Pausing and seeking in both directions are always reported as allowed, whatever the
        // stream.
        return true;
    }

    @Override
    public boolean canSeekBackward()
    {
        return true;
    }

    @Override
    public boolean canSeekForward()
    {
        return true;
    }

    @Override
    public boolean isFullScreen()
    {
        // The controller is told fullscreen is unsupported; fullscreen here goes through the
        // toolbar button and toggleFullScreen(boolean).
        return false;
    }

    @Override
    public void toggleFullScreen()
    {
    }

    @Override
    public boolean canFullscreen()
    {
        return false;
    }

    @Override
    public void startedScrubbing(int pos)
    {
    }

    @Override
    public void finishedScrubbing(int pos)
    {
    }

    @Override
    public void jumpForward(int pos)
    {
    }

    @Override
    public void jumpBackward(int pos)
    {
    }

    @OnClick(R.id.video_toolbar_action_hd)
    protected void onClickToggleHd()
    {
        // The activity must be an AbstractActivity or the cast throws; offline, it shows the
        // offline snackbar instead.
        if (((AbstractActivity) this.mActivity).isOnline())
        {
            // The switch only happens while the video is playing; a paused or stopped player
            // ignores the tap.
            if ((this.mediaPlayer != null) && this.mediaPlayer.isPlaying())
            {
                if (this.mHelper != null)
                {
                    this.mHelper.stop();
                    this.mHelper = null;
                }

                // The listeners are detached while the source is replaced; onPrepared attaches
                // them again once the new stream is ready.
                this.mediaPlayer.setOnInfoListener(null);
                this.mediaPlayer.setOnCompletionListener(null);
                // The app-wide setting is flipped first because loadVideo chooses the URI from it.
                KnowledgeApp.getInstance().withQualityHd(!KnowledgeApp.getInstance().isQualityHd());

                try
                {
                    // The current position becomes requestedStartTime, so the new stream resumes
                    // where the old one was.
                    this.loadVideo(this.lowQualityUri, this.highQualityUri, this.mediaPlayer.getCurrentPosition(), this.referenceAttachment);
                }
                catch (IOException e)
                {
                    Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                    // On failure the setting is flipped back. Because the failed call had already
                    // stored the position, playing at 42000 ms retries at 42000 ms in the previous
                    // quality.
                    KnowledgeApp.getInstance().withQualityHd(!KnowledgeApp.getInstance().isQualityHd());

                    try
                    {
                        this.loadVideo(this.lowQualityUri, this.highQualityUri, this.requestedStartTime, this.referenceAttachment);
                    }
                    catch (IOException ex)
                    {
                        Log.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
                        // If the retry also fails, onPrepared will not run, so the listeners are
                        // restored directly.
                        this.mediaPlayer.setOnCompletionListener(this);
                        this.mediaPlayer.setOnInfoListener(this);
                    }
                }

                if (this.video_surface_container != null)
                {
                    // The new stream can have different dimensions, so the surface container is
                    // asked to lay out again.
                    this.video_surface_container.requestLayout();
                }
            }
        }
        else
        {
            ((AbstractActivity) this.mActivity).showOfflineSnackbar();
        }
    }

    @OnClick(R.id.video_toolbar_action_share)
    protected void onClickShare()
    {
    }

    @OnClick(R.id.chapter_caption_text)
    protected void onClickCaptionText()
    {
        // Tapping the caption text toggles the controller overlay: it shows the overlay when
        // hidden and hides it when showing.
        if (this.mMovieControlsOverlay != null)
        {
            if (!this.mMovieControlsOverlay.isShowing())
            {
                this.mMovieControlsOverlay.showOverlay();
            }
            else
            {
                this.mMovieControlsOverlay.hideOverlay();
            }
        }
    }

    /**
     * Subclasses decide what happens when playback ends; onError returning false can also lead
     * here.
     */
    @Override
    public abstract void onCompletion(MediaPlayer mp);

    public void setShouldHideCaptionErrors(boolean shouldHideCaptionErrors)
    {
        // Read only when onPrepared builds the caption error listener, so a change takes effect on
        // the next prepare.
        this.shouldHideCaptionErrors = shouldHideCaptionErrors;
    }

    /**
     * Configures whether the {@link VideoControllerView} hides itself after a timeout and whether the captions are hidden.
     *
     * @param shouldHideController If set to true then the {@link VideoControllerView} will be hidden and only displayed when the user intentionally touches the video view.
     * @param shouldHideCaptions   If set to true then the caption text is hidden.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void hideControllerWhenNotInUse(boolean shouldHideController, boolean shouldHideCaptions)
    {
        // Both flags are also read later: this one by realignMediaControls, the caption flag by
        // the handlers built in the next onPrepared.
        this.shouldHideCaptionsWhenMediaControllerShown = shouldHideController;
        this.shouldHideCaptions = shouldHideCaptions;

        if (this.mMovieControlsOverlay != null)
        {
            // With a 3000 ms timeout the overlay hides itself after 3 seconds; Integer.MAX_VALUE
            // keeps it up in practice.
            this.mMovieControlsOverlay.withTimeout((shouldHideController ? 3000 : Integer.MAX_VALUE));
        }

        // The controls are realigned before being shown or hidden, so they appear in their new
        // position.
        this.realignMediaControls();

        if (this.mMovieControlsOverlay != null)
        {
            if (!shouldHideController)
            {
                this.mMovieControlsOverlay.showOverlay();
            }
            else
            {
                this.mMovieControlsOverlay.hideOverlay();
            }
        }

        if (this.chapter_caption_text != null)
        {
            this.chapter_caption_text.setVisibility((shouldHideCaptions) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * RelativeLayout.LayoutParams.removeRule exists only from API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void realignMediaControls()
    {
        if (this.mMovieControlsOverlay != null)
        {
            View controls = this.mMovieControlsOverlay.findViewById(R.id.media_controls_container);

            if (controls != null)
            {
                // The controls container must sit in a RelativeLayout, or this cast throws.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controls.getLayoutParams();

                // When true, the controls are centred over the video. Otherwise they are pinned to
                // the top below the toolbar.
                if (this.shouldHideCaptionsWhenMediaControllerShown)
                {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                else
                {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    // The top margin is the toolbar's measured height plus 40 px, for example 56 +
                    // 40 = 96 px; video_toolbar is dereferenced without a check in this branch.
                    layoutParams.setMargins(layoutParams.leftMargin,
                                            (this.video_toolbar.getMeasuredHeight() + 40),
                                            layoutParams.rightMargin,
                                            layoutParams.bottomMargin);
                }

                controls.setLayoutParams(layoutParams);
                controls.requestLayout();
            }
        }
    }

    /**
     * Called from onPrepared right after the player seeks to a requested start, with that position
     * in milliseconds.
     */
    public abstract void onSeeked(int seek);

    /**
     * The toolbar's fullscreen button calls this with false.
     */
    public abstract void toggleFullScreen(boolean hide);

    /**
     * Called after playback has started and the listeners are attached.
     */
    protected abstract void didLoadVideo();

    /**
     * Called at the very start of loadVideo, before the old player is reset.
     */
    protected abstract void willLoadVideo();

    /**
     * Reports caption loading errors. The activity is held weakly so a long-lived caption manager
     * does not keep a finished activity in memory.
     */
    static class CaptionErrorListener implements NewCaptionManager.OnCaptionErrorListener
    {
        private WeakReference<Activity> activityReference;
        private boolean shouldHideCaptionErrors = false;

        public CaptionErrorListener(Activity activity, boolean shouldHideCaptionErrors)
        {
            this.activityReference = new WeakReference<Activity>(activity);
            this.shouldHideCaptionErrors = shouldHideCaptionErrors;
        }

        @Override
        public void onError(String message, Throwable t)
        {
            // Every error is logged, whether or not it is also shown to the user.
            Log.e(AbstractVideoFragment.class.getSimpleName(), message, t);
            Activity activity = this.activityReference.get();

            // A snackbar is shown only when errors are not hidden and the activity still exists
            // and is not finishing.
            if ((!this.shouldHideCaptionErrors) && (activity != null) && !activity.isFinishing())
            {
                // The throwable's class name is appended, for example "Caption load failed
                // (IOException)"; a null throwable leaves the message as is.
                message = (t != null) ? String.format("%s (%s)", message, t.getClass().getSimpleName()) : message;

                final Snackbar bar = Snackbar.with(activity)
                        .text(message)
                        .actionLabel("OK")
                        .actionListener(new ActionClickListener()
                        {
                            // The action listener is empty, so tapping OK does nothing beyond what
                            // the snackbar library does on an action tap.
                            @Override
                            public void onActionClicked(Snackbar snackbar)
                            {
                                // noop
                            }
                        });

                SnackbarManager.show(bar, activity);
            }
        }
    }

    /**
     * Installed as the before-hide handler. It hides the toolbar, drops the captions' bottom
     * margin to 8 px and shows the caption text again unless captions are configured hidden.
     */
    static final class BeforeShowHandler extends Handler
    {
        /**
         * Weak references keep a queued message from holding views that have already been
         * destroyed; once they are collected the handler does nothing.
         */
        private WeakReference<View> videoToolbarReference = null;
        private WeakReference<NestedScrollView> chapterCaptionsContainerReference = null;
        private WeakReference<TextView> chapterCaptionTextReference = null;
        private boolean shouldHideCaptions = false;

        public BeforeShowHandler(View video_toolbar, NestedScrollView chapter_captions_container, TextView chapter_caption_text, boolean shouldHideCaptions)
        {
            this(video_toolbar, chapter_captions_container, chapter_caption_text);
            // The three-argument constructor leaves shouldHideCaptions false.
            this.shouldHideCaptions = shouldHideCaptions;
        }

        public BeforeShowHandler(View video_toolbar, NestedScrollView chapter_captions_container, TextView chapter_caption_text)
        {
            this.videoToolbarReference = new WeakReference<View>(video_toolbar);
            this.chapterCaptionsContainerReference = new WeakReference<NestedScrollView>(chapter_captions_container);
            this.chapterCaptionTextReference = new WeakReference<TextView>(chapter_caption_text);
        }

        @Override
        public void handleMessage(Message msg)
        {
            View video_toolbar = this.videoToolbarReference.get();
            NestedScrollView chapter_captions_container = this.chapterCaptionsContainerReference.get();
            TextView chapter_caption_text = this.chapterCaptionTextReference.get();

            if (!ActivityHelper.isNull(video_toolbar, chapter_captions_container, chapter_caption_text))
            {
                video_toolbar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chapter_captions_container.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 8);
                chapter_captions_container.setLayoutParams(layoutParams);
                chapter_caption_text.setVisibility((this.shouldHideCaptions) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Registered as the after-show handler in onPrepared. It shows the toolbar and raises the
     * captions container's bottom margin to 112 px; BeforeShowHandler sets it back to 8.
     */
    static final class AfterShowHandler extends Handler
    {
        private WeakReference<View> videoToolbarReference = null;
        private WeakReference<NestedScrollView> chapterCaptionsContainerReference = null;
        private WeakReference<TextView> chapterCaptionTextReference = null;
        private boolean shouldHideCaptions = false;

        public AfterShowHandler(View video_toolbar, NestedScrollView chapter_captions_container, TextView chapter_caption_text, boolean shouldHideCaptions)
        {
            this.videoToolbarReference = new WeakReference<View>(video_toolbar);
            this.chapterCaptionsContainerReference = new WeakReference<NestedScrollView>(chapter_captions_container);
            this.chapterCaptionTextReference = new WeakReference<TextView>(chapter_caption_text);
            this.shouldHideCaptions = shouldHideCaptions;
        }

        @Override
        public void handleMessage(Message msg)
        {
            View video_toolbar = this.videoToolbarReference.get();
            NestedScrollView chapter_captions_container = this.chapterCaptionsContainerReference.get();
            TextView chapter_caption_text = this.chapterCaptionTextReference.get();

            // If any view has been collected, the message is ignored and the layout is left as it
            // was.
            if ((video_toolbar != null) && (chapter_captions_container != null) && (chapter_caption_text != null))
            {
                video_toolbar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chapter_captions_container.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 112);
                chapter_captions_container.setLayoutParams(layoutParams);
                // This only hides the captions; making them visible again is left to
                // BeforeShowHandler.
                if (this.shouldHideCaptions) chapter_caption_text.setVisibility(View.GONE);
            }
        }
    }
}
