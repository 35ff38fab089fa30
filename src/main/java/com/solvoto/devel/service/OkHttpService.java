/*
 * Builds one OkHttp client for subclasses and filters its asynchronous results. The client uses
 * fixed timeouts and a logging interceptor that records each request and how long it took.
 * SimpleCallback sits between OkHttp and a caller's Callback: it drops failures of cancelled calls
 * and turns any status outside a short allowed set into onFailure.
 */
package com.solvoto.devel.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.solvoto.devel.R;
import com.solvoto.devel.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OkHttpService {
    protected final String LOG_TAG = OkHttpService.class.getName();
    /**
     * Status that SimpleCallback answers with a toast plus onFailure instead of passing the
     * response on.
     */
    private final int UnknownHostExceptionCode = 900;
    protected final OkHttpClient client;
    protected final Context context;

    public OkHttpService(Context context) {
        this.context = context;
        // Reads may take up to 180 s, far longer than the 30 s connect limit.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }
    private class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            LogUtils.i(LOG_TAG, String.format("Sending request %s on %s",
                    request.url(), chain.connection()));

            Response response = chain.proceed(request);

            // Nanoseconds divided by 1e6 give milliseconds, so 2,500,000 ns is logged as 2.5ms.
            long t2 = System.nanoTime();
            LogUtils.i(LOG_TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms",
                    response.request().url(), (t2 - t1) / 1e6d));

            return response;
        }
    }

    public class SimpleCallback implements Callback {
        private Callback callback;

        public SimpleCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Cancellations are only logged, so the wrapped callback never sees them.
            if (!call.isCanceled()) {
                Log.i(LOG_TAG, "onFailure called: " + e.getMessage());
                callback.onFailure(call, e);
            } else {
                Log.i(LOG_TAG, "onFailure called but request was cancelled");
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.i(LOG_TAG, "onResponse called");
            // For this status the user sees a toast, and the wrapped callback gets onFailure.
            if (response.code() == UnknownHostExceptionCode) {
                // OkHttp runs these callbacks off the main thread, so the toast is posted to the
                // main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.network_generic_error, Toast.LENGTH_LONG).show();
                    }
                });
                // The body is closed here because the wrapped callback gets no response to close.
                response.body().close();
                callback.onFailure(call, new IOException(response.message()));
            } else if (Arrays.binarySearch(new int[]{200, 201, 202, 400, 404}, response.code()) < 0) {
                response.body().close();
                callback.onFailure(call, new IOException(response.message()));
            } else {
                // From here the wrapped callback owns the response and its body.
                callback.onResponse(call, response);
            }
        }
    }
}
