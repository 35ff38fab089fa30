/*
 * Turns a subtitle file into timed caption items and checks the MediaPlayer's position against
 * them every 250 ms on a Timer thread. When the position lies inside an item's range, that item's
 * text is written into a TimedTextParcel and posted through a main-looper Handler, which rebuilds
 * it as TimedText and passes it to the registered listener on the main thread. The item list is
 * shared by the timer thread, addTimedTextSource and stop, and each of them locks on the list
 * itself. Captions appear only after a listener is set and addTimedTextSource has filled the list;
 * pause and resume only flip the flag the timer checks.
 */
package com.solvoto.devel.captions;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

public class MediaPlayerCaptions {
    /**
     * Used both as the delay before the first check and as the period between checks, so a caption
     * can appear up to about a quarter second late.
     */
    final long TIMEOUT_IN_MILLISECONDS = 250;

    Handler mHandler = null;
    /**
     * Static, so it is shared across instances: each constructor cancels the task left by the
     * previous instance before scheduling its own.
     */
    static TimerTask mTimerTask = null;
    private Timer timer = null;
    /**
     * Read by the timer thread without a lock; volatile makes writes from pause, resume and stop
     * visible to it.
     */
    volatile boolean mIsPlaying = true;
    Object isPlayingLock = new Object();

    /**
     * Interface definition of a callback to be invoked when there is a
     * Captions or subtitle is to be rendered.
     */
    public interface OnTimedTextListener
    {
        /**
         * Called when there is a timed text is to be rendered.
         */
        void onTimedText(MediaPlayer mediaPlayer, TimedText timedText);
    }

    private OnTimedTextListener mOnTimedTextListener;

    /**
     * Register a callback to be invoked when a TimedText is sent to the
     * the application.
     *
     * @param listener the callback that will be run
     */
    public void setOnTimedTextListener(OnTimedTextListener listener)
    {
        mOnTimedTextListener = listener;
    }

    /**
     * Helper Class.
     */
    class ClosedCaptionItem {
        protected int    mStartTimeInMilliseconds = 0;
        protected int    mEndTimeInMilliseconds   = 0;
        protected String mText                    = null;

        ClosedCaptionItem(int startTimeInMilliseconds, int endTimeInMilliseconds, String text) {
            mStartTimeInMilliseconds = startTimeInMilliseconds;
            mEndTimeInMilliseconds   = endTimeInMilliseconds;
            mText                    = text;
        }

        public int getStartTimeInMilliseconds() {
            return mStartTimeInMilliseconds;
        }

        public int getEndTimeInMilliseconds() {
            return mEndTimeInMilliseconds;
        }

        public String getText() {
            return mText;
        }
    }
    List<ClosedCaptionItem> mClosedCaptionItems = new ArrayList<>();

    public MediaPlayerCaptions(final MediaPlayer mediaPlayer) {
        if(mHandler == null){
            // Bound to the main looper, so the listener is always called on the main thread,
            // whichever thread sends the message.
            mHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The what code is not checked; any message whose obj is a Parcel is treated
                    // as a caption.
                    if ((mOnTimedTextListener != null) && (msg.obj instanceof Parcel)){
                        Parcel parcel = (Parcel)msg.obj;
                        TimedText text = new TimedText(parcel);
                        // Recycling after TimedText has read the parcel returns the one the timer
                        // task obtained to the pool; it must not be used afterwards.
                        parcel.recycle();
                        mOnTimedTextListener.onTimedText(mediaPlayer, text);
                    }
                }
            };
        }

        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                // Nothing is sent while paused or while the player itself is not playing, but the
                // timer keeps firing.
                if (mIsPlaying && mediaPlayer.isPlaying()) {

                    final int timePositionInMilliseconds = mediaPlayer.getCurrentPosition();

                    java.util.ArrayList<ClosedCaptionItem> filteredList;
                    // Holding the list lock means a parse running in addTimedTextSource finishes
                    // before the filter sees the list.
                    synchronized (mClosedCaptionItems) {
                        filteredList = Func.filter(mClosedCaptionItems,
                                new Predicate<MediaPlayerCaptions.ClosedCaptionItem>() {
                                    @Override
                                        public boolean apply(ClosedCaptionItem value) {
                                            // Both ends are inclusive: for an item from 26602 to
                                            // 41491 ms, positions 26602 and 41491 both match,
                                            // while 41492 does not.
                                            return (timePositionInMilliseconds >= value.mStartTimeInMilliseconds &&
                                                    timePositionInMilliseconds <= value.mEndTimeInMilliseconds);
                                        }
                                });
                    }

                    // Only the first matching item is sent, so overlapping cues show one text.
                    // When none match, no message goes out and the listener is not called, so
                    // nothing clears the last caption from here.
                    if((filteredList != null) && (filteredList.size() > 0) ){
                        TimedTextParcel data = new TimedTextParcel(102,
                                7,
                                timePositionInMilliseconds,
                                16,
                                filteredList.get(0).getText());

                        // Obtained here and recycled in handleMessage after TimedText reads it.
                        Parcel parcel = Parcel.obtain();
                        data.writeToParcel(parcel, 0);

                        Message m = mHandler.obtainMessage(100, parcel);
                        m.sendToTarget();
                    }
                }
            }
        };

        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }

        timer = new Timer();
        // Fixed-rate scheduling: the first check comes after 250 ms, then one every 250 ms on the
        // Timer's own thread.
        timer.scheduleAtFixedRate(mTimerTask, TIMEOUT_IN_MILLISECONDS, TIMEOUT_IN_MILLISECONDS);
    }

    /**
     * Expects every cue to take index, timecodes, one or more text lines, then a blank separator.
     */
    protected void parseFile(InputStream is) {
        // A null stream leaves the list unchanged. Each pass of the outer loop reads one cue, and
        // the loop ends once a read returns null or fails.
        if(is != null) {
            InputStreamReader inputreader = new InputStreamReader(is);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = null;

            while (true) {
                int startTime = 0;
                int endTime = 0;
                try {
                    String text = "";
                    boolean canAddToList = false;

                    // Slot 0 is the index, 1 the timecodes, 2 the first text line and 3 either
                    // more text or the blank separator; lineNumber % 4 is simply lineNumber here.
                    for (int lineNumber = 0; lineNumber < 4; lineNumber++) {
                        line = buffreader.readLine();

                        // Once the stream ends, the remaining slots are skipped and line stays
                        // null, which stops the outer loop below.
                        if (line == null) {
                            continue;
                        }

                        switch (lineNumber % 4) {
                            case 0:
                                // The value is discarded; the line only has to be numeric.
                                // Otherwise a NumberFormatException, which the IOException catch
                                // does not handle, leaves parseFile, and the cues read so far stay
                                // in the list. A second blank line between cues reaches this slot
                                // and throws the same way.
                                Integer.parseInt(line);
                                break;
                            case 1:
                                // timecodes --> look for a pattern like this
                                // 00:00:26,602 --> 00:00:41,491
                                String[] times = line.split(" --> ");
                                // A line without exactly one " --> " separator leaves both times
                                // at 0.
                                if ((times != null) && (times.length == 2)) {
                                    Pattern p = Pattern.compile("(\\d+):(\\d+):(\\d+),(\\d+)");
                                    Matcher m = p.matcher(times[0]);
                                    Matcher n = p.matcher(times[1]);

                                    // start time
                                    if (m.groupCount() == 4) {
                                        // groupCount is 4 for this pattern whatever the input, so
                                        // the real test is whether find succeeds; without a match
                                        // the time stays 0.
                                        while (m.find()) {
                                            // Example: 00:00:26,602 gives 0*3600000 + 0*60000 +
                                            // 26*1000 + 602 = 26602 ms. The loop keeps the last
                                            // match, and a well-formed side has only one.
                                            startTime = (Integer.parseInt(m.group(1)) * 3600) * (1000) +
                                                    (Integer.parseInt(m.group(2)) * 60) * (1000) +
                                                    Integer.parseInt(m.group(3)) * 1000 +
                                                    Integer.parseInt(m.group(4));
                                        }
                                    }

                                    // end time
                                    if (n.groupCount() == 4) {
                                        while (n.find()) {
                                            endTime = (Integer.parseInt(n.group(1)) * 3600) * (1000) +
                                                    (Integer.parseInt(n.group(2)) * 60) * (1000) +
                                                    Integer.parseInt(n.group(3)) * 1000 +
                                                    Integer.parseInt(n.group(4));
                                        }
                                    }
                                }
                                break;
                            case 2:
                                text = line;
                                // A cue is stored only once this first text line has been read, so
                                // a cue cut off by the end of the stream before its text is
                                // dropped.
                                canAddToList = true;
                                break;
                            default:
                                // Until the blank separator, each line is more text of this cue.
                                while (line != null && line.trim().length() > 0) {
                                    text = text + "\n" + line;
                                    // The blank line that ends this loop is consumed here, so the
                                    // next pass starts on the following cue's index line. With a
                                    // single text line, slot 3 already read the blank line and the
                                    // loop does not run.
                                    line = buffreader.readLine();
                                }
                                break;
                        }
                    }

                    if(canAddToList) {
                        ClosedCaptionItem newCaptionItem = new ClosedCaptionItem(startTime, endTime, text);
                        // parseFile adds without locking; addTimedTextSource holds the list lock
                        // around the whole call.
                        mClosedCaptionItems.add(newCaptionItem);
                    }

                    if (line == null) {
                        break;
                    }
                } catch (IOException e) {
                    // A read error ends parsing; cues already added stay in the list.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public void addTimedTextSource(String path, String mimeType)
            throws IOException, IllegalArgumentException, IllegalStateException {

        File file = new File(path);
        // A missing file raises IOException, with the path as its message, before anything is
        // cleared, so the old captions stay.
        if (!file.exists()) {
            throw new IOException(path);
        }

        InputStream is = new FileInputStream(file);
        try {
            // Clearing and parsing under one lock means the timer sees either the old list or the
            // finished new one, never an empty or partial one.
            synchronized (mClosedCaptionItems) {
                if((mClosedCaptionItems != null) && (mClosedCaptionItems.size() > 0)){
                    mClosedCaptionItems.clear();
                }

                parseFile(is);
            }

            Log.i(this.getClass().getSimpleName(), "Caption Count: " + mClosedCaptionItems.size());
        } finally {
            // Closed even when parsing throws.
            is.close();
        }
    }

    /**
     * Stopping is final for this instance: the timer is cancelled and dropped, so a later resume
     * sets the flag with nothing left to act on it.
     */
    public void stop(){
        synchronized (isPlayingLock) {
            mIsPlaying = false;
        }

        if(mClosedCaptionItems != null){
            synchronized (mClosedCaptionItems) {
                mClosedCaptionItems.clear();
            }
        }

        // This cancels the static task, which is the one this instance scheduled unless a newer
        // instance has replaced it.
        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The timer keeps running and only stops sending captions until resume.
     */
    public void pause(){
        synchronized (isPlayingLock) {
            mIsPlaying = false;
        }
    }

    public void resume(){
        synchronized (isPlayingLock) {
            mIsPlaying = true;
        }
    }
}
