/*
 * Sends call requests for a book to the server over OkHttp and tracks the one call this process
 * currently knows about. addCall posts a new call and records it on success. acceptCall and
 * endCall both go through updateCall, which posts only the session id to an endpoint the caller
 * picks. Each response is screened by NetworkServiceUtils, then parsed with the app's Gson into
 * either an error or a result for the listener. callReceived takes socket broadcasts, opens a call
 * screen for a new pending call aimed at the current account, and replaces the tracked call, which
 * getCurrentCall returns only when the call id matches.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.support.SupportTopicDetailPagingActivity;
import com.solvoto.devel.communication.call.PostAddCallRequest;
import com.solvoto.devel.communication.call.PostUpdateCallRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.model.account.EmptyResponseModel;
import com.solvoto.devel.model.call.AddCallResponseModel;
import com.solvoto.devel.model.call.CallBroadcastModel;
import com.solvoto.devel.model.call.CallModel;
import com.solvoto.devel.model.call.CallStatusEnum;
import com.solvoto.devel.model.community.CommnityTypeEnum;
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

public class V3CallService extends BaseOkHttpService {
    private static final String LOG_TAG = V3CallService.class.getName();
    /**
     * Single shared instance created by getInstance; currentCall lives on it, so every caller sees
     * the same tracked call.
     */
    private static V3CallService instance = null;
    // V3 endpoints
    private static final String POST_ADD_CALL = "/api/books/{bookId}/calls/add";
    /**
     * The {bookId} and {callId} placeholders are filled in by updateCall; acceptCall and endCall
     * choose among these paths.
     */
    private static final String POST_ACCEPT_CALL = "/api/books/{bookId}/calls/{callId}/accept";
    private static final String POST_END_CALL = "/api/books/{bookId}/calls/{callId}/end";
    private static final String POST_DECLINE_CALL = "/api/books/{bookId}/calls/{callId}/decline";
    private static final String POST_CANCEL_CALL = "/api/books/{bookId}/calls/{callId}/cancel";

    private V3CallService(Context appContext) {
        super(appContext);
    }

    /**
     * Creates the service on the first call only; later calls return the same object and ignore
     * their context, so the first context given is the one kept.
     */
    public static V3CallService getInstance(Context appContext) {
        if (instance == null) {
            instance = new V3CallService(appContext);
        }
        return instance;
    }

    /**
     * A transport failure or server error goes to onAddCallFailed and a parsed call to
     * onAddCallSucceeded; the listener is also handed to NetworkServiceUtils.evaluateResponse as a
     * BaseEndpointListener.
     */
    public interface AddCallListener extends BaseEndpointListener {
        void onAddCallFailed(APIError error);

        void onAddCallSucceeded(CallModel call);
    }

    public void addCall(PostAddCallRequest request, final AddCallListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_CALL;
        // replaceAll takes a regex, hence the escaped braces; for bookId 12 the path becomes
        // /api/books/12/calls/add.
        url = url.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        RequestBody body;

        try {

            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            // Optional ids are sent only when positive, so 0 or a negative value leaves the field
            // out of the form; sessionId is always sent.
            if(request.getTargetUserId() > 0){
                feb.add("targetUserId", Integer.toString(request.getTargetUserId()));
            }

            if (request.getCommunityId() > 0) {
                feb.add("communityId", Integer.toString(request.getCommunityId()));
            }

            if (request.getCommunityTopicId() > 0) {
                feb.add("communityTopicId", Integer.toString(request.getCommunityTopicId()));
            }

            body = feb.build();
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "Error building url: " + ex.getMessage());
            return;
        }

        Request networkRequest = new Request.Builder()
                .url(url)
                .tag("addCall")
                .post(body)
                .build();

        // enqueue sends the request asynchronously, so addCall returns before either callback
        // runs.
        client.newCall(networkRequest)
                .enqueue(new OkHttpService.SimpleCallback(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            // Network-level failures become an APIError carrying only the
                            // exception message.
                            listener.onAddCallFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Parsing continues only when evaluateResponse returns false; otherwise
                        // neither listener method is called here.
                        if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                            Message msg = new Message();

                            // A response body can be read only once, so its text is captured here
                            // and the same json string feeds both Gson parses below.
                            Bundle b = new BundleBuilder()
                                    .withString("json", response.body().string())
                                    .getBundle();

                            msg.setData(b);

                            String json = msg.getData()
                                    .getString("json");

                            APIResponse apiResponse = KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(json, APIResponse.class);

                            // The generic APIResponse parse is used only to check for an invalid
                            // session or a server error before the typed parse.
                            if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    listener.onAddCallFailed(apiResponse.getError());
                                } else {
                                    AddCallResponseModel postAddCallResponseByBook = KnowledgeApp.getInstance()
                                            .getGsonInstance()
                                            .fromJson(json, AddCallResponseModel.class);
                                    // Recording the call before notifying lets getCurrentCall find
                                    // it by id as soon as the listener runs, and makes a later
                                    // callReceived with the same id skip opening a screen.
                                    currentCall = new CallBroadcastModel(postAddCallResponseByBook.getCall(), request.getBookId(), true);
                                    listener.onAddCallSucceeded(postAddCallResponseByBook.getCall());
                                }
                            }
                        }
                    }
                }));
    }

    public interface UpdateCallListener extends BaseEndpointListener {
        void onUpdateCallFailed(APIError error);

        void onUpdateCallSucceeded(EmptyResponseModel updatePreferencesResponse);
    }

    public void acceptCall(PostUpdateCallRequest request, UpdateCallListener listener) {
        updateCall(POST_ACCEPT_CALL, request, listener);
    }


    public void endCall(CallModel call, PostUpdateCallRequest request, UpdateCallListener listener) {
        // Pending calls go to cancel or decline, everything else to end. Example: a pending call
        // hosted by user 5 posts to cancel when the current account is 5 and to decline when it is
        // 7; any non-pending status posts to end.
        if (call.getStatusId() == CallStatusEnum.PENDING) {
            if (call.getHostUser().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId()) {
                updateCall(POST_CANCEL_CALL, request, listener);
            } else {
                updateCall(POST_DECLINE_CALL, request, listener);
            }
        } else {
            updateCall(POST_END_CALL, request, listener);
        }
    }

    /**
     * Fills both placeholders and posts only the session id, so book 12 and call 40 with the end
     * path give /api/books/12/calls/40/end. Unlike addCall, it never changes currentCall.
     */
    private void updateCall(String endpoint, PostUpdateCallRequest request, UpdateCallListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + endpoint;
        url = url.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));
        url = url.replaceAll("\\{callId\\}", String.valueOf(request.getCallId()));

        RequestBody body;

        try {

            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            body = feb.build();
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "Error building url: " + ex.getMessage());
            return;
        }

        Request networkRequest = new Request.Builder()
                .url(url)
                .tag("updateCall")
                .post(body)
                .build();

        client.newCall(networkRequest)
                .enqueue(new OkHttpService.SimpleCallback(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            listener.onUpdateCallFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                            Message msg = new Message();

                            Bundle b = new BundleBuilder()
                                    .withString("json", response.body().string())
                                    .getBundle();

                            msg.setData(b);

                            String json = msg.getData()
                                    .getString("json");

                            APIResponse apiResponse = KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(json, APIResponse.class);

                            if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    listener.onUpdateCallFailed(apiResponse.getError());
                                } else {
                                    // The body is parsed into EmptyResponseModel and handed to the
                                    // listener unchanged.
                                    EmptyResponseModel updateCallResponse = KnowledgeApp.getInstance()
                                            .getGsonInstance()
                                            .fromJson(json, EmptyResponseModel.class);
                                    listener.onUpdateCallSucceeded(updateCallResponse);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Latest call seen by addCall or callReceived; each replaces it, and it stays null until one
     * of them has run.
     */
    private CallBroadcastModel currentCall;

    /**
     * Returns the tracked call only if its id matches callId, so a request for any other call gets
     * null.
     */
    public CallBroadcastModel getCurrentCall(int callId) {
        if (currentCall != null && currentCall.getCall() != null && currentCall.getCall().getId() == callId) {
            return currentCall;
        } else {
            return null;
        }
    }



    public void callReceived(SocketBroadcastModel newCall) {


        // A screen opens only for a call not already tracked under the same id, still PENDING, and
        // targeted at the current account; repeated broadcasts, status changes and calls aimed at
        // others skip straight to the update below.
        if ((currentCall == null || currentCall.getCall().getId() != newCall.getCall().getId())
                && newCall.getCall().getStatusId() == CallStatusEnum.PENDING
                && newCall.getCall().getTargetUser().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId()) {
            Intent callIntent;
            // Support-community calls open the support topic screen with community and topic ids;
            // every other type opens the contact screen keyed by the host user, passing 0 as the
            // last argument.
            if (CommnityTypeEnum.SUPPORT.getId() == newCall.getCall().getCommunityTypeId()) {
                callIntent = SupportTopicDetailPagingActivity.makeIntent(context,
                        newCall.getBookId(),
                        newCall.getCall().getCommunityId(),
                        newCall.getCall().getCommunityTopicId(),
                        newCall.getCall().getId());

            } else {

                callIntent = ContactDetailsPagingActivity.makeIntent(context,
                        newCall.getBookId(),
                        newCall.getCall().getHostUser().getId(),
                        newCall.getCall().getId(), 0);
            }
            // context is the application, so the screen needs a task of its own
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
        // Runs for every broadcast, whether or not a screen was opened, so the tracked call
        // follows the latest broadcast; the host flag is true only when the current account hosts
        // the call.
        currentCall = new CallBroadcastModel(newCall);
        currentCall.setHostUser(currentCall.getCall().getHostUser().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId() ? true : false);
    }
}
