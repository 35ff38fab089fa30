/*
 * Provides book broadcast operations as a lazily created shared service. A local lookup scans the
 * broadcasts that KnowledgeApp holds from the socket layer to find a book's live stream.
 * addNewBroadcast posts a new broadcast for a book and reports the created model or an error to
 * its listener. Responses pass through evaluateResponse and then an invalid-session check before
 * the JSON is read as an error or a BroadcastModel.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.solvoto.devel.communication.broadcast.PostAddBroadcastRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.model.broadcast.BroadcastModel;
import com.solvoto.devel.model.broadcast.BroadcastTypeEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.model.SocketBroadcastModel;
import com.solvoto.devel.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class V3BroadcastService extends BaseOkHttpService {

    private static final String LOG_TAG = V3BroadcastService.class.getName();
    /**
     * The {bookId} placeholder is replaced per call; with book 42 the path becomes
     * /api/books/42/broadcasts/add.
     */
    private static final String POST_ADD_BROADCAST = "/api/books/{bookId}/broadcasts/add";
    private static V3BroadcastService instance = null;

    private V3BroadcastService(Context context) {
        super(context);
    }

    /**
     * Keeps the context from the first call; contexts passed to later calls are ignored.
     */
    public static V3BroadcastService getInstance(Context context) {
        if (instance == null) {
            instance = new V3BroadcastService(context);
        }
        return instance;
    }

    /**
     * Works entirely from memory with no network call; it returns the first broadcast in
     * SparseArray key order that belongs to the book, is a live stream and has at least one
     * stream, or null if none matches or no broadcasts are held.
     */
    public BroadcastModel getLiveStreamBroadcast(int bookId) {
        SparseArray<SocketBroadcastModel> socketBroadcasts = KnowledgeApp.getInstance().getBroadcasts();
        if (socketBroadcasts != null) {
            for (int i = 0; i < socketBroadcasts.size(); i++) {
                SocketBroadcastModel curSocketBroadcast = socketBroadcasts.valueAt(i);
                if (curSocketBroadcast.getBookId() == bookId) {
                    if (curSocketBroadcast.getBroadcast() != null && curSocketBroadcast.getBroadcast().getTypeId() == BroadcastTypeEnum.LIVE_STREAM) {
                        // A live-stream broadcast with an empty stream list is skipped, and the
                        // search goes on to later entries.
                        if (curSocketBroadcast.getBroadcast().getStreams().size() > 0) {
                            return curSocketBroadcast.getBroadcast();
                        }
                    }
                }
            }
        }
        return null;
    }

    public void addNewBroadcast(PostAddBroadcastRequest request, final AddBroadcastListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_BROADCAST;
        url = url.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));
        RequestBody requestBody;

        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
            ;

            // typeId is sent only when it is positive, so zero or a negative value leaves the
            // broadcast type to the server.
            if (request.getTypeId() > 0) {
                feb.add("typeId", Integer.toString(request.getTypeId()));
            }

            requestBody = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // The tag attaches the string addNewBroadcast to the request so that code holding the call
        // can recognize it.
        Request apiRequest = new Request.Builder().url(url).tag("addNewBroadcast").post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onAddBroadcastFailed(new APIError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    // When the invalid-session check returns true, neither listener callback runs.
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onAddBroadcastFailed(apiResponse.getError());
                        } else {
                            // If there is no error object, the same JSON is parsed again as the
                            // created BroadcastModel and handed to the listener.
                            BroadcastModel broadcastModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, BroadcastModel.class);
                            listener.onAddBroadcastSucceeded(broadcastModel);
                        }
                    }
                }
            }
        }));
    }

    public interface AddBroadcastListener extends BaseEndpointListener {
        void onAddBroadcastSucceeded(BroadcastModel broadcastModel);
        void onAddBroadcastFailed(APIError error);
    }

}
