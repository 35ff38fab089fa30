package com.solvoto.devel.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports play, pause, seeks and completion to a {@link MediaPlayerViewEventsListener}.
 * A seek while the {@link SeekBarEventMediaController}'s bar is dragged is a scrub; any other seek
 * counts as fast forward or fast reverse by its direction. Events are sent only once the video is
 * prepared.
 */
public class SeekBarEventVideoView extends VideoView {
    private MediaPlayerViewEventsListener eventsListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * The prepared player, or null before preparation and after the video is changed or stopped.
     */
    private MediaPlayer mediaPlayer;
    private boolean scrubbing = false;

    public SeekBarEventVideoView(Context context) {
        super(context);
        init();
    }

    public SeekBarEventVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarEventVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (eventsListener != null && mediaPlayer != null) {
                    eventsListener.onCompleted(mediaPlayer);
                }
            }
        });
    }

    /**
     * Takes a file path or a URL.
     */
    public void setVideo(String path) {
        mediaPlayer = null;
        setVideoPath(path);
    }

    public void setEventsListener(MediaPlayerViewEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * True once the video is prepared, until it is changed or stopped.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null;
    }

    @Override
    public void start() {
        boolean wasPlaying = isPlaying();
        super.start();
        // Before preparation VideoView only remembers to start; it calls start() again once
        // prepared, and the event goes out then.
        if (!wasPlaying && eventsListener != null && mediaPlayer != null) {
            eventsListener.onPlaying(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        boolean wasPlaying = isPlaying();
        super.pause();
        if (wasPlaying && eventsListener != null && mediaPlayer != null) {
            eventsListener.onPaused(mediaPlayer);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (eventsListener == null || mediaPlayer == null || scrubbing) {
            super.seekTo(msec);
            return;
        }
        boolean forward = msec >= getCurrentPosition();
        if (forward) {
            eventsListener.onFastForwardStart(mediaPlayer, isPlaying());
        } else {
            eventsListener.onFastReverseStart(mediaPlayer, isPlaying());
        }
        super.seekTo(msec);
        if (forward) {
            eventsListener.onFastForwardStop(mediaPlayer, isPlaying());
        } else {
            eventsListener.onFastReverseStop(mediaPlayer, isPlaying());
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        mediaPlayer = null;
    }

    /**
     * Called by the controller when the user starts dragging its seek bar.
     */
    void startScrubbing() {
        scrubbing = true;
        if (eventsListener != null && mediaPlayer != null) {
            eventsListener.onScrubStart(mediaPlayer, isPlaying());
        }
    }

    /**
     * Called by the controller after the user let go of its seek bar.
     */
    void stopScrubbing() {
        scrubbing = false;
        if (eventsListener != null && mediaPlayer != null) {
            eventsListener.onScrubStop(mediaPlayer, isPlaying());
        }
    }
}
