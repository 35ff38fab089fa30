package com.solvoto.devel.media;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.TimeFormat;

/**
 * Play/pause, rewind, fast forward and a seek bar laid over a video. It is added to its anchor
 * when shown and removed when hidden, and hides itself after the timeout (3 s by default,
 * Integer.MAX_VALUE for never). Seeks and jumps are reported to the MediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {
    private static final int REWIND_MS = 5000;
    private static final int FAST_FORWARD_MS = 15000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private NestedScrollView captionsContainer;
    private Handler afterShowHandler;
    private Handler beforeHideHandler;
    private int timeout = 3000;
    private boolean showing = false;
    private boolean dragging = false;

    private ImageButton pauseButton;
    private SeekBar progress;
    private TextView currentTimeText;
    private TextView endTimeText;

    private final Handler handler = new Handler();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideOverlay();
        }
    };

    /**
     * Refreshes the controls once a second while shown.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                updateControls();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller_layout, this, true);

        pauseButton = (ImageButton) findViewById(R.id.pause);
        progress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        currentTimeText = (TextView) findViewById(R.id.time_current);
        endTimeText = (TextView) findViewById(R.id.time);
        progress.setMax(1000);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        if (player.canPause()) {
                            player.pause();
                        }
                    } else {
                        player.start();
                    }
                    updateControls();
                    showOverlay();
                }
            }
        });

        findViewById(R.id.rew).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.canSeekBackward()) {
                    int pos = Math.max(0, player.getCurrentPosition() - REWIND_MS);
                    player.seekTo(pos);
                    player.jumpBackward(pos);
                    updateControls();
                    showOverlay();
                }
            }
        });

        findViewById(R.id.ffwd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.canSeekForward()) {
                    int pos = Math.min(player.getDuration(), player.getCurrentPosition() + FAST_FORWARD_MS);
                    player.seekTo(pos);
                    player.jumpForward(pos);
                    updateControls();
                    showOverlay();
                }
            }
        });

        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    int pos = (int) ((long) player.getDuration() * value / 1000L);
                    player.seekTo(pos);
                    currentTimeText.setText(formatTime(pos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Stays shown while dragging.
                handler.removeCallbacks(hideRunnable);
                if (player != null) {
                    player.startedScrubbing(player.getCurrentPosition());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null) {
                    player.finishedScrubbing(player.getCurrentPosition());
                }
                updateControls();
                showOverlay();
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateControls();
    }

    /**
     * The view the controls are laid over. A shown controller moves to the new anchor.
     */
    public void setAnchorView(ViewGroup anchor) {
        boolean wasShowing = showing;
        if (showing) {
            hideOverlay();
        }
        this.anchor = anchor;
        if (wasShowing) {
            showOverlay();
        }
    }

    /**
     * The captions shown with the video; kept with the controller, whose show and hide handlers
     * move them.
     */
    public void setCaptionsContainer(NestedScrollView captionsContainer) {
        this.captionsContainer = captionsContainer;
    }

    /**
     * Gets an empty message each time the controls have been shown.
     */
    public void setAfterShowHandler(Handler afterShowHandler) {
        this.afterShowHandler = afterShowHandler;
    }

    /**
     * Gets an empty message each time just before the controls are hidden.
     */
    public void setBeforeHideHandler(Handler beforeHideHandler) {
        this.beforeHideHandler = beforeHideHandler;
    }

    /**
     * Milliseconds the controls stay up after the last show; Integer.MAX_VALUE keeps them up.
     */
    public VideoControllerView withTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the controls, or restarts the timeout when they are already shown. Does nothing
     * without an anchor.
     */
    public void showOverlay() {
        if (anchor == null) {
            return;
        }
        if (!showing) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showing = true;
            if (afterShowHandler != null) {
                afterShowHandler.sendEmptyMessage(0);
            }
            handler.post(progressRunnable);
        }
        handler.removeCallbacks(hideRunnable);
        if (timeout != Integer.MAX_VALUE && !dragging) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hideOverlay() {
        if (!showing) {
            return;
        }
        if (beforeHideHandler != null) {
            beforeHideHandler.sendEmptyMessage(0);
        }
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (anchor != null) {
            anchor.removeView(this);
        }
        showing = false;
    }

    private void updateControls() {
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            progress.setProgress((int) (1000L * position / duration));
        }
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTimeText.setText(formatTime(position));
        endTimeText.setText(formatTime(duration));
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private String formatTime(int millis) {
        return millis >= 3600000 ? TimeFormat.format("HH':'mm':'ss", millis) : TimeFormat.format("mm':'ss", millis);
    }

    /**
     * What the controls drive. startedScrubbing gets the position where a drag of the seek bar
     * began, finishedScrubbing the one where it ended; the jumps are reported after their seek,
     * with the position reached.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        void stop();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void toggleFullScreen();
        boolean canFullscreen();
        void startedScrubbing(int pos);
        void finishedScrubbing(int pos);
        void jumpForward(int pos);
        void jumpBackward(int pos);
    }
}
