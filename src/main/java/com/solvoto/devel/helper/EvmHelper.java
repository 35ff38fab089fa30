/*
 * Polls a MediaPlayer's position every 1000 ms through a PeriodicalExecutor while a running flag
 * is set. It counts position changes in timeSinceLastPost and wraps that count back to 0 once it
 * exceeds 10. start sets the flag and replaces any earlier executor. stop only clears the flag,
 * and the next tick then cancels the executor. SuccessCallback is a Handler that reads a JSON
 * reply from a message and either stops the executor or opens a redirect URL.
 */
package com.solvoto.devel.helper;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EvmHelper {
    private MediaPlayer mediaPlayer;
    private static final int INTERVAL = 1000;
    private static final int THRESHOLD = 10;
    /**
     * lastTime holds the last polled position, and timeSinceLastPost counts how many polls saw
     * that position change.
     */
    private int lastTime = 0;
    private int timeSinceLastPost = 0;
    private final Activity activity;
    private PeriodicalExecutor periodicalExecutor;
    private boolean mRunning = false; // the periodic routine keeps running only while this is true
    private final Object RunningLock = new Object(); // locking object for mRunning
    /**
     * Being static, this lock is shared by every EvmHelper instance.
     */
    private static final Object mediaPlayerLock = new Object();

    public EvmHelper(Activity activity, MediaPlayer mediaPlayer){
        this.activity = activity;
        SetMediaPlayer(mediaPlayer);
    }



    /**
     * The polling task reads this field on each tick, so a replaced player is polled from then on.
     */
    public void SetMediaPlayer(MediaPlayer mediaPlayer){
        synchronized (mediaPlayerLock) {
            this.mediaPlayer = mediaPlayer;
        }
    }

    public void start(){
        synchronized (RunningLock){
            mRunning = true;
        }
        Log.i(getClass().getSimpleName(), "Setting EVM Helper to RUNNING");
        // The earlier executor is stopped and cancelled first, so calling start twice leaves only
        // one polling task.
        if (this.periodicalExecutor != null) {
            this.periodicalExecutor.stopUpdates();
            this.periodicalExecutor.Cancel();
        }
        this.periodicalExecutor = new PeriodicalExecutor(new Runnable() {
            @Override
            public void run() {
                boolean shouldRun;
                // read mRunning under its lock
                synchronized(RunningLock){
                    shouldRun = mRunning;
                }
                // After stop(), or with no player or activity, the task cancels its own executor
                // from inside the tick.
                if (shouldRun && mediaPlayer != null && activity != null) {
                    try {

                        int currentTime = Math.round(mediaPlayer.getCurrentPosition());

                        // For example, polled positions 0, 1000, 1000, 2000 count two changes. The
                        // eleventh change makes the count 11, which exceeds THRESHOLD and resets
                        // it to 0.
                        if (lastTime != currentTime) {
                            timeSinceLastPost++;
                            lastTime = currentTime;
                        }


                        if (timeSinceLastPost > THRESHOLD) {
                            timeSinceLastPost = 0;
                        }

                    } catch (IllegalStateException e) {
                        // The failed tick is only logged, and polling goes on at the next
                        // interval.
                        Log.e(getClass().getSimpleName(), "Illegal State Exception in media player");
                    }


                }
                else{
                    //stop custom executor
                    periodicalExecutor.stopUpdates();
                    periodicalExecutor.Cancel();
                    Log.v(getClass().getName(), "EVMHELPER STOPPING UPDATES");
                }
            }
        }, INTERVAL);

        this.periodicalExecutor.startUpdates();
    }

    /**
     * Handles a JSON reply carried under the "json" key of the message bundle. If either the
     * activity or the executor has been collected, the message is ignored.
     */
    static class SuccessCallback extends Handler {

        // We create weak references to objects that could leak memory
        private final WeakReference<Activity> activityReference;
        private final WeakReference<PeriodicalExecutor> periodicalExecutorReference;

        public SuccessCallback(Activity activity, PeriodicalExecutor periodicalExecutor){
            // prevents leaks
            this.activityReference = new WeakReference<>(activity);
            this.periodicalExecutorReference = new WeakReference<>(periodicalExecutor);
        }

        @Override
        public void handleMessage(Message msg) {

            Activity activity = activityReference.get();
            PeriodicalExecutor periodicalExecutor = periodicalExecutorReference.get();

            if(!ActivityHelper.isNull(activity, periodicalExecutor)) {
                try {
                    // The bundle must hold a "json" entry; its toString text is parsed as a JSON
                    // object.
                    String serializableData = msg.getData().getSerializable("json").toString();
                    JSONObject obj = new JSONObject(serializableData);
                    // For example, {"decremented":false} stops updates.
                    // {"decremented":true,"remainingViews":0} with a redirectUrl opens that URL
                    // and stops updates. {"remainingViews":3} does nothing.
                    if (obj.has("decremented") && !obj.getBoolean("decremented")) {
                        // stop updates
                        periodicalExecutor.stopUpdates();
                    } else if (obj.has("remainingViews") && obj.getInt("remainingViews") <= 0 &&
                            obj.has("redirectUrl")) {
                        //redirect
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getString("redirectUrl")));
                        activity.startActivity(browserIntent);
                        periodicalExecutor.stopUpdates();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a value of the wrong type is logged as a warning, and the
                    // message is dropped.
                    Log.w(EvmHelper.class.getSimpleName(), e.getMessage(), e);
                }

            }
        }
    }

    /**
     * Only clears the flag. Polling ends at the next tick, up to one interval later, when the task
     * sees the cleared flag and cancels its executor.
     */
    public void stop(){
        synchronized (RunningLock){
            mRunning = false;
        }
        Log.i(getClass().getSimpleName(), "Setting EVM Helper to NOT RUNNING");
    }

}
