/*
 * Sends the client-check POST to the API and reports the parsed outcome to a listener. clientCheck
 * builds a form body from the request fields, queues the call on the inherited client, and on a
 * reply parses the body once as APIResponse to look for an error before parsing the same text
 * again as SystemMessageModel. Network failures become an APIError carrying a localized generic
 * message. A null listener only causes a log line.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.os.Message;

import com.solvoto.devel.R;
import com.solvoto.devel.communication.system.ClientCheckRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class V3SystemService extends BaseOkHttpService {

    // interfaces
    public interface ClientCheckListener {
        void onClientCheck(SystemMessageModel systemMessageModel);
        void onClientCheckFailed(APIError apiError);
    }

    private static final String LOG_TAG = V3SystemService.class.getName();

    /**
     * Path appended to the API endpoint configured on the application singleton.
     */
    private static final String CLIENT_CHECK = "/api/system/client-check";

    private static V3SystemService instance = null;

    // singleton pattern
    public static V3SystemService getInstance(Context context) {
        // The instance is created on the first call; later calls return that same object and
        // ignore their context argument.
        if (instance == null) {
            instance = new V3SystemService(context);
        }
        return instance;
    }

    public V3SystemService(Context context) {
        super(context);
    }

    public void clientCheck(ClientCheckRequest request, final ClientCheckListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + CLIENT_CHECK;

        RequestBody requestBody;
        // Every field is added unconditionally. If building throws, the error is only logged and
        // the method returns without calling the listener.
        try {
            requestBody = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("v", request.getV())
                    .add("platform", request.getPlatform().toString())
                    .add("osVersion", request.getOsVersion())
                    .add("clientVersion", request.getClientVersion())
                    .add("deviceUid", request.getDeviceUid())
                    .build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // The tag attaches the string "clientCheck" to the request so it can be picked out later
        // through the request's tag.
        Request httpRequest = new Request.Builder()
                .url(url)
                .tag("clientCheck")
                .post(requestBody)
                .build();

        Call call = client.newCall(httpRequest);
        call.enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Client Check has failed");
                if (listener != null) {
                    // The IOException detail is dropped; the listener gets the generic localized
                    // network message instead.
                    listener.onClientCheckFailed(new APIError(context.getString(R.string.network_generic_error)));
                } else {
                    LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (listener == null) {
                    LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                } else {
                    // The body text is put into a Bundle under "json" and read straight back, so
                    // json holds the raw response text.
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());

                    String json = msg.getData().getString("json");
                    // A response body can be read only once, so the text kept in json is parsed
                    // twice: first as APIResponse to find an error object, then as
                    // SystemMessageModel when there is none.
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (apiResponse.getError() != null) {
                        listener.onClientCheckFailed(apiResponse.getError());
                    } else {
                        SystemMessageModel systemMessageModel = KnowledgeApp.getInstance().getGsonInstance()
                                .fromJson(json, SystemMessageModel.class);
                        listener.onClientCheck(systemMessageModel);
                    }
                }
            }
        }));
    }
}
