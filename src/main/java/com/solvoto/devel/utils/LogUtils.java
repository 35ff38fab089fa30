/*
 * Thin wrappers over android.util.Log, with one pair of methods for each priority level. Each
 * wrapper passes its arguments to one of two private log methods, which write through Log.println.
 * The Throwable variants add the exception's stack trace text to the message on a new line, so the
 * message and the trace end up in a single log entry.
 */
package com.solvoto.devel.utils;

import android.util.Log;

public class LogUtils {

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // Log.getStackTraceString returns an empty string for a null throwable, so the message is
        // then followed only by the newline.
        String output = msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, output);
    }
}
