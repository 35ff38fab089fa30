package com.solvoto.devel.widgets;

import android.media.MediaPlayer;

/**
 * Playback events of a {@link SeekBarEventVideoView}. Each seek reports a start before it moves
 * and a stop after; isPlaying says whether the video was playing at that moment.
 */
public interface MediaPlayerViewEventsListener {
    void onPaused(MediaPlayer mediaPlayer);
    void onPlaying(MediaPlayer mediaPlayer);
    void onFastForwardStart(MediaPlayer mediaPlayer, boolean isPlaying);
    void onFastForwardStop(MediaPlayer mediaPlayer, boolean isPlaying);
    void onFastReverseStart(MediaPlayer mediaPlayer, boolean isPlaying);
    void onFastReverseStop(MediaPlayer mediaPlayer, boolean isPlaying);
    void onScrubStart(MediaPlayer mediaPlayer, boolean isPlaying);
    void onScrubStop(MediaPlayer mediaPlayer, boolean isPlaying);
    void onCompleted(MediaPlayer mediaPlayer);
}
