package com.solvoto.devel.service;

import android.content.Context;

import okhttp3.Call;

/**
 * Base of the V3 API services: the shared client of OkHttpService, plus cancelling the calls a
 * screen no longer waits for, by the tag each request is built with.
 */
public abstract class BaseOkHttpService extends OkHttpService {

    public BaseOkHttpService(Context context) {
        super(context);
    }

    /**
     * Cancels the queued and running calls whose request tag equals the given one. A cancelled
     * call reaches no listener (see SimpleCallback.onFailure).
     */
    public void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
