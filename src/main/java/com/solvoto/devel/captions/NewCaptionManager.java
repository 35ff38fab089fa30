/*
 * Shows captions for a MediaPlayer in a scrollable TextView. Callers set the player, the
 * attachment, the container and the text view through the chained with* methods, then call load.
 * load checks them, creates a MediaPlayerCaptions that reports back through onTimedText, and
 * starts loadCaption. loadCaption maps the saved caption language name to a code, picks the
 * attachment's caption URL for it and downloads the file on a worker thread; then, on the UI
 * thread, it hands the file to MediaPlayerCaptions or hides the container. Failures are reported
 * through the optional OnCaptionErrorListener.
 */
package com.solvoto.devel.captions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.CaptionDataModel;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public class NewCaptionManager implements MediaPlayerCaptions.OnTimedTextListener {
    private static NewCaptionManager instance;
    private final Activity activity;
    private final OkHttpClient httpClient;

    private MediaPlayer mediaPlayer;
    private AttachmentModel referenceAttachment;
    private NestedScrollView captionsContainer;
    private TextView captionsText;

    private MediaPlayerCaptions mCaptions = null;
    private OnCaptionErrorListener onCaptionErrorListener;

    /**
     * One cached manager per Activity: a call with a different activity replaces it, so anything
     * set through the with* methods on the old instance is gone. The public constructor skips this
     * cache.
     */
    public static NewCaptionManager getInstance(Activity activity) {
        if (instance == null || !instance.activity.equals(activity)) {
            instance = new NewCaptionManager(activity);
        }
        return instance;
    }

    public NewCaptionManager(Activity activity) {
        this.activity = activity;
        this.httpClient = new OkHttpClient();
    }

    public NewCaptionManager withMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        return this;
    }

    public NewCaptionManager withreferenceAttachment(AttachmentModel referenceAttachment) {
        this.referenceAttachment = referenceAttachment;
        return this;
    }

    public NewCaptionManager withCaptionsContainer(NestedScrollView captionsContainer) {
        this.captionsContainer = captionsContainer;
        return this;
    }

    public NewCaptionManager withCaptionsText(TextView captionsText) {
        this.captionsText = captionsText;
        return this;
    }

    public NewCaptionManager withOnCaptionErrorListener(OnCaptionErrorListener onCaptionErrorListener) {
        this.onCaptionErrorListener = onCaptionErrorListener;
        return this;
    }

    /**
     * All four required with* calls must come first; a missing value throws a RuntimeException
     * that names its setter. Calling load again makes a new MediaPlayerCaptions, whose constructor
     * cancels the previous instance's timer task.
     */
    public NewCaptionManager load() {
        if (mediaPlayer == null) throw new RuntimeException("CaptionManager's mediaPlayer is null, call withMediaPlayer");
        if (referenceAttachment == null) throw new RuntimeException("CaptionManager's referenceAttachment is null, call withreferenceAttachment");
        if (captionsContainer == null) throw new RuntimeException("CaptionManager's captionsContainer is null, call withCaptionsContainer");
        if (captionsText == null) throw new RuntimeException("CaptionManager's captionsText is null, call withCaptionsText");

        mCaptions = new MediaPlayerCaptions(mediaPlayer);
        mCaptions.setOnTimedTextListener(this);
        loadCaption();
        return this;
    }

    /**
     * Before load, mCaptions is null and this does nothing. Afterwards captions are stopped for
     * good, and load must run again to show them.
     */
    public void unLoad() {

        if(mCaptions != null){
            mCaptions.stop();
        }
    }

    public void loadCaption() {

        String trackName = PreferencesManagerFactory.getAppInstance().getString(SharedPref.CAPTIONS, activity);

        String abrv = null;

        // Captions set to OFF, in any case, or an empty name hide the container and skip the
        // download; no error is reported.
        if (trackName.equalsIgnoreCase("OFF") || trackName.equals("")) {
            captionsContainer.setVisibility(View.GONE);

            return;
        }

        // Reverse lookup from display name to code, ignoring case: a saved "french" gives "fr". An
        // unknown name leaves abrv null, which matches no caption below.
        HashMap<String, String> list = getLanguageList();
        for (Map.Entry<String, String> entry : list.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(trackName)) {
                abrv = entry.getKey();
                break;
            }
        }

        String trackUrl = "";
        // With no caption list, the container's visibility is left as it was and only the error
        // listener hears of it.
        if (referenceAttachment.getCaptions() == null) {
            if (onCaptionErrorListener != null)
                onCaptionErrorListener.onError("Track contains no captions", new Throwable("Track contains no captions"));
            return;
        }
        // The first caption whose language code matches wins. With no match, trackUrl stays empty;
        // that fails when the download parses it as a URL and ends in the "could not be obtained"
        // error.
        for (CaptionDataModel trackModel : referenceAttachment.getCaptions()) {
            if (trackModel.getLanguage().equalsIgnoreCase(abrv)) {
                trackUrl = trackModel.getSrtUrl();
                break;
            }
        }


        // The download may take up to 10 seconds, so it is waited for on a worker thread and the
        // captions are set up on the main thread once it is done.
        final String srtUrl = trackUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File downloaded;
                try {
                    // Any failure, including the 10-second timeout, arrives here as a null file;
                    // exceptions are only logged.
                    downloaded = downloadTimedTextAsSrtOnDevice(srtUrl);
                } catch (Throwable downloadTimedText) {
                    Log.e(getClass().getName(), "failed caption file", downloadTimedText);
                    downloaded = null;
                }
                final File localTrackFile = downloaded;

                // Views and mCaptions are touched only on the UI thread, and the file is parsed
                // there too, inside addTimedTextSource.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (localTrackFile == null) {
                            captionsContainer.setVisibility(View.GONE);
                            // A null Throwable is passed here, so listeners must accept one.
                            if (onCaptionErrorListener != null)
                                onCaptionErrorListener.onError(String.format("Captions for %s could not be obtained.", trackName), null);
                            return;
                        }

                        captionsContainer.setVisibility(View.VISIBLE);
                        try {
                            Log.i(getClass().getName(), "Adding CC Track: " + localTrackFile.getAbsolutePath());
                            // Once the file exists, this replaces any captions already loaded; any
                            // failure hides the container and goes to the error listener.
                            mCaptions.addTimedTextSource(localTrackFile.getAbsolutePath(), "application/x-subrip");
                            captionsContainer.setVisibility(View.VISIBLE);
                        } catch (Throwable addTimedTextSource) {
                            captionsContainer.setVisibility(View.GONE);
                            if (onCaptionErrorListener != null)
                                onCaptionErrorListener.onError(String.format("Failed to load captions.", trackName), addTimedTextSource);
                        }
                    }
                });
            }
        }).start();
    }




    /**
     * Starts DownloadSrtFile and blocks the calling thread for up to 10 seconds waiting for it,
     * which is why loadCaption calls this off the UI thread. A timeout, an interruption or a task
     * failure gives null, and so does a null result from the task. The timeout does not cancel the
     * task, so it may still write the cache file afterwards.
     */
    private File downloadTimedTextAsSrtOnDevice(String trackUrl) throws Throwable {

        File localTrack;
        try {
            DownloadSrtFile sFile = new DownloadSrtFile(trackUrl, activity);
            AsyncTask<Void, Void, File> downloaderResult = sFile.execute();
            long tensSecondsInMillis = TimeUnit.SECONDS.toMillis(10);
            localTrack = downloaderResult.get(tensSecondsInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "failed to download captions", e);
            localTrack = null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "failed to download captions", e);
            localTrack = null;
        } catch (TimeoutException e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "failed to download captions", e);
            localTrack = null;
        }

        return localTrack;
    }

    /**
     * Called on the main thread by the MediaPlayerCaptions Handler. A null caption or null text
     * clears the view; otherwise the text is shown upper-cased.
     */
    @Override
    public void onTimedText(MediaPlayer mediaPlayer, TimedText text) {

        if(text == null){
            captionsText.setText("");
        }
        else if(text.getText() == null){
            captionsText.setText("");
        }
        else {
            // Match offsets come from the upper-cased copy they are applied to.
            String upperText = text.getText().toUpperCase();
            Pattern pattern = Pattern.compile("(\\w+)");
            Matcher m = pattern.matcher(upperText);

            SpannableString ss = new SpannableString(upperText);
            // Each run of word characters gets its own span: "HI, YOU" gives spans 0–2 and 4–7.
            while (m.find()) {
                ss.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
                        m.start(),
                        m.end(),
                        0);
            }

            captionsText.setText(ss);
        }
    }

    /**
     * message is a readable summary; error may be null.
     */
    public interface OnCaptionErrorListener {
        void onError(String message, Throwable error);
    }

    /**
     * A new map on each call, keyed by the two-letter code compared with
     * CaptionDataModel.getLanguage and holding the display name compared with the saved
     * preference. The names are distinct, so HashMap's unordered iteration does not change which
     * code a name maps to.
     */
    public static HashMap<String, String> getLanguageList() {
        HashMap<String, String> languagesList = new HashMap<>();
        languagesList.put("en", "English");
        languagesList.put("fr", "French");
        languagesList.put("it", "Italian");
        languagesList.put("es", "Spanish");
        languagesList.put("de", "German");
        languagesList.put("pt", "Portuguese");
        languagesList.put("zh", "Chinese");
        languagesList.put("pl", "Polish");
        languagesList.put("ko", "Korean");
        languagesList.put("ru", "Russian");
        languagesList.put("hi", "Hindi");
        languagesList.put("ja", "Japanese");
        return languagesList;
    }

    /**
     * Fetches the text at the caption URL, rewrites it into the timecode form parseFile reads and
     * stores it in the cache directory. The file, or null on any failure, is what get returns in
     * downloadTimedTextAsSrtOnDevice.
     */
    class DownloadSrtFile extends AsyncTask<Void, Void, File> {
        private final String captionUrl;
        private final Context context;

        public DownloadSrtFile(String captionUrl, Context context) {
            this.captionUrl = captionUrl;
            this.context = context;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Every exception, including those from closing streams, becomes null.
            try {
                return tryDoInBackground();
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "failed to fetch SRT", e);
                return null;
            }
        }

        private File tryDoInBackground() throws Exception {
            // Always the same name, so each download overwrites the last and only one caption file
            // exists at a time.
            File SRTFile = new File(activity.getCacheDir(), "captions.srt");
            // Deleted and recreated so nothing from an earlier download remains, even if this one
            // writes nothing.
            SRTFile.delete();
            SRTFile.createNewFile();

            Log.i(this.getClass().getSimpleName(), String.format("cache dir: %s", context.getCacheDir()));
            Log.i(this.getClass().getSimpleName(), captionUrl);
            Log.i(this.getClass().getSimpleName(), SRTFile.getAbsolutePath());

            FileOutputStream out = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(captionUrl);
                URLConnection urlConnection = url.openConnection();

                InputStream in = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder out2 = new StringBuilder();
                String line;
                // readLine strips line endings, so CRLF input is stored with plain newlines.
                while ((line = reader.readLine()) != null) {
                    out2.append(line).append("\n");
                }
                // Dot decimals become commas, as parseFile expects: "00:00:26.602" becomes
                // "00:00:26,602". A "<br />" with whitespace on both sides collapses to one space.
                String srt = out2.toString()
                        .replaceAll("(\\d{1,2}:\\d{1,2}:\\d{1,2})\\.(\\d{1,4})", "$1,$2")
                        .replaceAll("\\s+<br \\/>\\s+", " ") ; // Fix subrip time format
                // An empty response gives null rather than an empty file to parse.
                if (srt == null || srt.length() == 0) {
                    return null;
                }
                out = new FileOutputStream(SRTFile);
                // Written with the platform default charset, the same one the reader decoded with.
                out.write(srt.getBytes());
            } catch (IOException e) {
                Log.e(NewCaptionManager.class.getSimpleName(), "failed to write captions", e);
                return null;
            } finally {
                // Both are closed even after a failure; an exception from close leaves through
                // doInBackground as null.
                if (reader != null) {
                    reader.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            return SRTFile;
        }
    }
}
