/*
 * Wraps the account and session endpoints of the v3 API behind one lazily created shared service
 * that sends form-encoded requests through the inherited OkHttp client. Each public method builds
 * its URL from the app's API endpoint plus a path constant and fills a form body from a request
 * object. It then enqueues the call and reports back through a method-specific listener. Every
 * response first goes through NetworkServiceUtils.evaluateResponse, and only then is the JSON
 * parsed, usually first as an APIResponse to find a server-reported error and then as the
 * endpoint's own model. Login also stores the returned user id, email and session before notifying
 * its listener.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvoto.devel.communication.account.LoginRequest;
import com.solvoto.devel.communication.account.LogoutRequest;
import com.solvoto.devel.communication.account.PostCreateRequest;
import com.solvoto.devel.communication.account.PutSessionRequest;
import com.solvoto.devel.communication.account.SetPasswordRequest;
import com.solvoto.devel.communication.user.LocationRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.model.account.EmptyResponseModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.session.UserLocationChangeResponseModel;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.JsonDatabaseService;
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

public class V3AccountService extends BaseOkHttpService {

    private static final String LOG_TAG = V3AccountService.class.getName();
    /**
     * Paths are relative and are always appended to KnowledgeApp's API endpoint, so they must keep
     * their leading slash.
     */
    private static final String LOGIN = "/api/session/login";
    private static final String LOGOUT = "/api/session/logout";
    private static final String PUT_SESSION = "/api/session";
    /**
     * The {siteId} placeholder in this and the two password paths is filled in per call with the
     * request's site id before the request is built.
     */
    private static final String POST_CREATE = "/api/sites/{siteId}/users/add";
    private static final String POST_SET_PASSWORD = "/api/sites/{siteId}/users/set-password";
    private static final String POST_RESET_PASSWORD = "/api/sites/{siteId}/users/reset-password";
    private static final String POST_LOCATION = "/api/session/location";
    /**
     * Shared instance created on the first getInstance call; there is no way to replace it once
     * set.
     */
    private static V3AccountService instance = null;




    /**
     * Protected rather than private, so the class can be subclassed, but callers in other packages
     * are expected to go through getInstance.
     */
    protected V3AccountService(Context context) {
        super(context);
    }

    /**
     * Only the context passed on the very first call is used to build the instance; contexts
     * passed later are ignored.
     */
    public static V3AccountService getInstance(Context context) {
        if (instance == null) {
            instance = new V3AccountService(context);
        }
        return instance;
    }


    /**
     * Registers a new user on a site, sending the profile, credentials, device id and platform,
     * plus a voucher and user group when the request has them.
     */
    public void createAccount(PostCreateRequest request , final CreateAccountListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_CREATE;
        // replaceAll takes a regex, so the braces are escaped; with site id 12 the path becomes
        // /api/sites/12/users/add.
        url = url.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));


        RequestBody requestBody;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("fullName", request.getFullName())
                    .add("email", request.getEmail())
                    .add("password", request.getPassword())
                    .add("deviceUid", request.getDeviceUid())
                    .add("platform", request.getPlatform().name())
                    ;
            // Optional fields are sent only when they are non-null and non-empty, so the server
            // sees the key as absent rather than blank.
            if(request.getVoucher() != null && !request.getVoucher().isEmpty()) {
                feb.add("voucher", request.getVoucher());
            }
            if(request.getUserGroupUid() != null && !request.getUserGroupUid().isEmpty()) {
                feb.add("userGroupUid", request.getUserGroupUid());
            }
            // Survey answers are added without a check, unlike the voucher and user group above.
            feb.add("surveyAnswers", request.getSurveyAnswers());
            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        // Builds a POST with the form body; the call runs asynchronously and its results arrive in
        // the callback below, wrapped in OkHttpService.SimpleCallback.
        Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG , "Create Account has failed");
                if (listener != null) {
                    listener.onAccountCreatedError(new APIError(e.getMessage()));
                } else {
                    LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    // The body is read into a String once, because an OkHttp response body can be
                    // consumed only a single time; it is then passed through a Bundle under the
                    // key json and read back.
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    // Parsing as APIResponse first shows whether the server returned an error
                    // object before the same JSON is parsed as the success model.
                    APIResponse model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    // The null check on the listener comes after parsing, so the body is still
                    // consumed and parsed even when nobody will receive the result.
                    if (listener == null) {
                        LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                    }
                    else if(model.getError() != null) {
                        listener.onAccountCreatedError(model.getError());
                    }
                    else {
                        // On success the same JSON string is parsed a second time, this time as
                        // EmptyResponseModel, and handed to the listener.
                        EmptyResponseModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, EmptyResponseModel.class);
                        listener.onAccountCreated(responseModel);

                    }

                }
            }
        }));

    }


    /**
     * Starts a session for a site, sending platform and version details plus whichever
     * credentials, book, device and existing session values the request has.
     */
    public void login(LoginRequest request , final LoginListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + LOGIN;


        RequestBody requestBody;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("siteId", Integer.toString(request.getSiteId()))
                    .add("platform", request.getPlatform().name())
                    .add("osVersion", request.getOsVersion())
                    .add("clientVersion", request.getClientVersion())
                    ;

            // bookId is a nullable Integer, and -1 counts as "no book"; for example, a book id of
            // 7 is sent as "7", while null or -1 leaves the field out.
            if(request.getBookId() != null && request.getBookId() != -1) {
                feb.add("bookId", Integer.toString(request.getBookId()));
            }

            // Email and password are each optional, so a login can go by device or session alone,
            // and only non-empty values are sent.
            if(request.getEmail() != null && !request.getEmail().isEmpty()) {
                feb.add("email", request.getEmail());
            }
            if(request.getPassword() != null && !request.getPassword().isEmpty()) {
                feb.add("password", request.getPassword());
            }
            if(request.getBookUid() != null && !request.getBookUid().isEmpty()) {
                feb.add("bookUid", request.getBookUid());
            }
            if(request.getDeviceUid() != null && !request.getDeviceUid().isEmpty()) {
                feb.add("deviceUid", request.getDeviceUid());
            }
            if(request.getDeviceMessagingToken() != null && !request.getDeviceMessagingToken().isEmpty()) {
                feb.add("deviceMessagingToken", request.getDeviceMessagingToken());
            }

            if(request.getSessionId() != null && !request.getSessionId().isEmpty()) {
                feb.add("sessionId", request.getSessionId());
            }


            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG , "Log In has failed");
                if (listener != null) {
                    listener.onLoginError(new APIError(e.getMessage()));
                } else {
                    LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    //first determine if the json is an  apiResponse
                    APIResponse model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    // A server-reported error goes straight to onLoginError, and nothing is stored
                    // locally.
                    if(model.getError() != null) {
                        listener.onLoginError(model.getError());
                    }
                    else {
                        // The same JSON is re-parsed into the full login model, which holds the
                        // user, email and session data.
                        UserSessionLoginResponseModel apiRespModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserSessionLoginResponseModel.class);
                        // Local state is updated only when the response includes a user; onLogin
                        // is still called when it does not.
                        if (apiRespModel.getUser() != null) {
                            // Stores the user id in the app singleton, saves the email in shared
                            // preferences and inserts the session into the JSON database, all
                            // before the listener runs, so the listener can rely on that state.
                            KnowledgeApp.getInstance().putCurrentAccountUserId(apiRespModel.getUser().getId());
                            PreferencesManagerFactory.getAppInstance().put(SharedPref.ACCOUNT_EMAIL, apiRespModel.getEmail(), context);
                            JsonDatabaseService.insertLoginSession(context , apiRespModel);

                        }
                        listener.onLogin(apiRespModel);
                    }

                }
            }
        }));


    }



    /**
     * Ends the session named in the request; the request's session id is turned into text with
     * String.valueOf.
     */
    public void logout(LogoutRequest request , final LogoutListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + LOGOUT;


        RequestBody requestBody;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", String.valueOf(request.getSessionId()))
                    ;
            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure here is only logged, and the listener gets no callback.
                LogUtils.e(LOG_TAG , "Log Out has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    // The response body is read but not parsed, so any response that
                    // evaluateResponse lets through counts as a successful logout.
                    listener.onLogout();

                }
            }
        }));


    }


    /**
     * Asks the server to start a password reset for an email on a site; of the create request it
     * uses only the site id and email.
     */
    public void resetPassword(PostCreateRequest request , final ResetPasswordListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_RESET_PASSWORD;
        url = url.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));



        RequestBody requestBody;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("email", request.getEmail())
                    ;


            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG , "Reset Password has failed");
                listener.onPasswordResetError(new APIError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    //first determine if the json is an  apiResponse
                    APIResponse model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if(model.getError() != null) {
                        listener.onPasswordResetError(model.getError());
                    }
                    else {
                        listener.onPasswordReset();

                    }

                }
            }
        }));


    }


    /**
     * Sets a new password using the reset token from the reset flow, against the site-specific
     * set-password path.
     */
    public void setPassword(SetPasswordRequest request , final SetPasswordListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_SET_PASSWORD;
        url = url.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));



        RequestBody requestBody;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("resetToken", request.getResetToken())
                    .add("password", request.getPassword())
            ;


            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            // A network failure is logged and passed to the listener's error callback.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG , "Reset Password has failed");
                listener.onPasswordSetError(new APIError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    //first determine if the json is an  apiResponse
                    APIResponse model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if(model.getError() != null) {
                        listener.onPasswordSetError(model.getError());
                    }
                    else {
                        listener.onPasswordSet();

                    }

                }
            }
        }));


    }


    /**
     * Updates the current session's device messaging token on the server.
     */
    public void putSession(PutSessionRequest request, final PutSessionListener listener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + PUT_SESSION;

        RequestBody requestBody;

        try {

            // Both fields are added unconditionally, so the request object must supply a session
            // id and a token.
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("deviceMessagingToken", request.getDeviceMessagingToken())

                    ;

            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        // This is the only call in the class that uses PUT; every other endpoint here is posted.
        Request apiRequest = new Request.Builder().url(url).put(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            // A network failure is logged and passed to the listener's onFailure.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG , "Put Session has failed");
                listener.onFailure(new APIError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    // The response is parsed straight into EmptyResponseModel without the
                    // APIResponse error check the other endpoints use.
                    try {
                        EmptyResponseModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, EmptyResponseModel.class);
                        listener.onSuccess(responseModel);
                    }
                    catch(Exception e) {
                        LogUtils.e(LOG_TAG ,"Unable to parse json: "+e.getMessage());
                    }
                }
            }
        }));
    }


    /**
     * A session update has a single success and a single failure callback, and both network errors
     * and server errors use onFailure.
     */
    public interface PutSessionListener extends BaseEndpointListener {
        void onSuccess(EmptyResponseModel emptyResponseModel);
        void onFailure(APIError error);
    }


    /**
     * Reports a device location for a session, tied to a separate location-session id.
     */
    public void postLocation(LocationRequest request, final LocationListener listener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_LOCATION;

        RequestBody requestBody;

        try {

            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("locationSessionId", request.getLocationSessionId())
                    .add("latitude", Double.toString(request.getLatitude()))
                    .add("longitude", Double.toString(request.getLongitude()))
                    .add("locationTimestamp", Long.toString(request.getLocationTimestamp()))
                    ;

            requestBody = feb.build();
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG , "Error building url: " + e.getMessage());
            return;
        }

        Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(apiRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other failure handlers, this one calls the listener without logging
                // anything first.
                listener.onFailure(new APIError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //if there is no error, deliver the response.  else, callbacks have already been notified
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    Bundle data = new BundleBuilder().withString("json", response.body().string()).getBundle();
                    msg.setData(data);

                    String json = msg.getData().getString("json");
                    // A server error object goes to onFailure; otherwise the body is parsed again
                    // as UserLocationChangeResponseModel for onSuccess.
                    APIResponse model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if(model.getError() != null) {
                        listener.onFailure(model.getError());
                    }
                    else {
                        UserLocationChangeResponseModel apiRespModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserLocationChangeResponseModel.class);
                        listener.onSuccess(apiRespModel);
                    }
                }
            }
        }));



    }

    /**
     * Location results come back through onSuccess and onFailure, and network errors and server
     * errors share the failure path.
     */
    public interface LocationListener extends BaseEndpointListener {
        void onSuccess(UserLocationChangeResponseModel userLocationChangeResponseModel);
        void onFailure(APIError error);
    }




    /*****************
     * LISTENERS
     *****************/



    public interface CreateAccountListener extends BaseEndpointListener {
        /**
         * Success returns an EmptyResponseModel, and both transport and server errors go to
         * onAccountCreatedError.
         */
        void onAccountCreated(EmptyResponseModel emptyResponseModel);
        void onAccountCreatedError(APIError error);
    }

    /**
     * onLogin runs only after any returned user has been stored locally by login.
     */
    public interface LoginListener extends BaseEndpointListener {
        void onLogin(UserSessionLoginResponseModel apiResponseModel);
        void onLoginError(APIError error);
    }


    /**
     * Only a success callback exists, so a failed logout request never reaches this listener
     * through this interface.
     */
    public interface LogoutListener extends BaseEndpointListener {
        void onLogout();
    }

    /**
     * Reset listeners get no payload on success, only the notification that the server accepted
     * the request.
     */
    public interface ResetPasswordListener extends BaseEndpointListener {
        void onPasswordReset();
        void onPasswordResetError(APIError error);
    }

    /**
     * Mirrors the reset listener, with onPasswordSetError used for both network failures and
     * server-reported errors.
     */
    public interface SetPasswordListener extends BaseEndpointListener {
        void onPasswordSet();
        void onPasswordSetError(APIError error);
    }







}
