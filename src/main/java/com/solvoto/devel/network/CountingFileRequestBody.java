/*
 * Uploads a file as an OkHttp request body while reporting progress in two ways, through a
 * notification with a percent bar and through a ProgressListener callback. writeTo reads the file
 * in chunks of at most SEGMENT_SIZE bytes into the sink's buffer and flushes after each chunk. It
 * then updates both reporters with the running total. When the file is done, it waits a second and
 * removes the notification.
 */
package com.solvoto.devel.network;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.NotificationCompat;

import com.solvoto.devel.R;
import com.solvoto.devel.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {
    public static final String LOG_TAG = CountingFileRequestBody.class.getName();
    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final String contentType;
    private final String filename;
    private final ProgressListener listener;
    private final Context context;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;


    public CountingFileRequestBody(Context context, File file, String filename, String contentType, ProgressListener listener) {
        this.context = context;
        this.file = file;
        this.contentType = contentType;
        this.filename = filename;
        this.listener = listener;

        mNotifyManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;
            float progress;
            int finalProgress;

            mBuilder.setContentTitle(filename)
                    .setContentText(context.getString(R.string.progress_uploading))
                    .setSmallIcon(R.mipmap.ic_cloud_upload_24dp);


            // read returns -1 at end of file; for an empty file the loop never runs, so progress
            // is never divided by a zero length.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                progress = ((float) total) / ((float) contentLength());
                // For example, 4096 of 10240 bytes gives 0.4, shown as 40 percent; the cast
                // truncates, so 99.9 percent shows as 99.
                finalProgress = (int) (progress * 100f);

                //Notification
                mBuilder.setProgress(100, finalProgress, false);
                // Notification id 10 is the same id cancelled later, so the two must stay in step.
                mNotifyManager.notify(10, mBuilder.build());

                // The listener gets the cumulative byte count after each chunk and must not be
                // null.
                this.listener.transferred(filename, total, contentLength());
            }

            // Keeps the notification up for one second after the last segment. An interrupt here
            // cancels it at once.
            Thread.sleep(1000);

            mBuilder.setContentText(context.getString(R.string.progress_complete))
                    .setProgress(0, 0, false);
            mNotifyManager.cancel(10);

        } catch (InterruptedException e) {
            // After an interrupt, the exception is logged and the notification removed; writeTo
            // then returns without throwing.
            LogUtils.d(LOG_TAG, e.getMessage());
            mNotifyManager.cancel(10);
        } finally {
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void transferred(String filename, long bytesTransferred, long totalBytes);
    }
}
