package com.solvoto.devel.widgets;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * MediaController that tells its {@link SeekBarEventVideoView} when the user starts and stops
 * dragging the seek bar, so the seeks in between are reported as one scrub.
 */
public class SeekBarEventMediaController extends MediaController {
    private SeekBarEventVideoView videoView;
    /** Made from a layout: the controls sit inline there, with no floating window of their own. */
    private final boolean inLayout;

    public SeekBarEventMediaController(Context context) {
        super(context);
        inLayout = false;
    }

    public SeekBarEventMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inLayout = true;
    }

    /**
     * MediaController shows itself by adding its floating window, which one made from a layout
     * lacks; there showing the controls means making them visible and setting their progress.
     */
    @Override
    public void show(int timeout) {
        if (inLayout) {
            setVisibility(VISIBLE);
            post(showProgress);
        } else {
            super.show(timeout);
        }
    }

    /**
     * MediaController keeps its bar and times in step with the player only while its floating
     * window shows; inline this does it, each second while the video plays and the bar is not
     * being dragged.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            SeekBar seekBar = findSeekBar(SeekBarEventMediaController.this);
            if (videoView == null || seekBar == null || seekBar.isPressed()) {
                return;
            }
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            if (duration > 0) {
                seekBar.setProgress((int) (1000L * position / duration));
            }
            // The bar's row holds the current time before it and the length after it.
            ViewGroup row = (ViewGroup) seekBar.getParent();
            ((TextView) row.getChildAt(0)).setText(DateUtils.formatElapsedTime(position / 1000));
            ((TextView) row.getChildAt(row.getChildCount() - 1)).setText(DateUtils.formatElapsedTime(duration / 1000));
            removeCallbacks(this);
            if (videoView.isPlaying()) {
                postDelayed(this, 1000 - (position % 1000));
            }
        }
    };

    /**
     * The video view passes itself here from setMediaController.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        videoView = (player instanceof SeekBarEventVideoView) ? (SeekBarEventVideoView) player : null;
    }

    /**
     * MediaController builds its controls here, so the seek bar exists from this point on. Made
     * from a layout, the controls take no anchor: MediaController fits its floating window to the
     * anchor at each layout of it, and there is no window here.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(inLayout ? null : view);
        SeekBar seekBar = findSeekBar(this);
        if (seekBar != null) {
            // A touch listener leaves MediaController's own seek bar listener in place.
            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (videoView != null) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                videoView.startScrubbing();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Posted, so the seek bar first handles the release and makes its
                                // last seek.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoView != null) {
                                            videoView.stopScrubbing();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private SeekBar findSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) {
                return (SeekBar) child;
            } else if (child instanceof ViewGroup) {
                SeekBar seekBar = findSeekBar((ViewGroup) child);
                if (seekBar != null) {
                    return seekBar;
                }
            }
        }
        return null;
    }
}
