/*
 * Logs a message and its throwable at error level, tagged with the simple class name of the held
 * context. A null throwable is routed through the two-argument show, which wraps the message in a
 * new RuntimeException. That exception is never null, so the call chain ends after one step back
 * into the four-argument show.
 */
package com.solvoto.devel.helper;

import android.content.Context;
import android.util.Log;

public class ErrorDialogHelper {

    private final Context context;

    public ErrorDialogHelper(Context context) {
        this.context = context;
    }

    public void show(String title, String message) {
        RuntimeException exception = new RuntimeException(message);
        show(title, message, exception, true);
    }

    public void show(String title, String message, Throwable throwable) {
        show(title, message, throwable, false);
    }

    public void show(String title, String message, Throwable throwable, boolean forceHideStacktrace) {

        if (throwable == null) {
            show(title, message);
        } else {
            try {
                // String.valueOf turns a null message into the text "null". Any exception raised
                // while logging is caught and dropped.
                Log.e(context.getClass().getSimpleName(), String.valueOf(message));
                if(throwable != null) {
                    Log.e(context.getClass().getSimpleName(), throwable.getMessage(), throwable);
                }

            } catch (Exception e) {

            }
        }
    }
}
