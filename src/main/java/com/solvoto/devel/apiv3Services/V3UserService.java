/*
 * Calls three user endpoints: user details (GET), profile update (multipart PUT) and the active
 * signup survey (GET), and reports results through listeners that extend BaseEndpointListener.
 * Each method fills the {siteId} and {userId} placeholders of a path template, appends the result
 * to the configured API endpoint and queues the call on the inherited client. Replies go through
 * one chain: NetworkServiceUtils.evaluateResponse may take the reply over; otherwise the body is
 * read once, parsed as APIResponse and passed to evaluateStandaloneInvalidSession, and only then
 * becomes an error callback or is parsed again into the typed model. A failure while building the
 * request is logged and ends the method with no callback.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.solvoto.devel.communication.user.GetUserDetailRequest;
import com.solvoto.devel.communication.user.UpdateUserProfileRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.helper.UrlBuilder;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.launcher.SignupSurveyResponseModel;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.user.UserDetailsModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.MediaUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class V3UserService extends BaseOkHttpService {
    private static final String LOG_TAG = V3UserService.class.getName();

    /**
     * The braced placeholders are replaced with ids before sending. GET_USER_DETAILS and PUT_USER
     * are the same path and differ only in HTTP method.
     */
    private static final String IS_SURVEY_ACTIVE    = "/api/sites/{siteId}/signup-surveys/active";
    private static final String GET_USER_DETAILS    = "/api/sites/{siteId}/users/{userId}";
    private static final String PUT_USER            = "/api/sites/{siteId}/users/{userId}";

    // interfaces
    public interface IsSurveyActiveListener extends BaseEndpointListener {
        /**
         * This interface declares no failure method of its own, unlike the other two listeners.
         */
        void onIsSurveyActiveResponse(SignupSurveyResponseModel signupSurveyResponse);
    }

    public interface GetUserDetailsListener extends BaseEndpointListener {
        void onUserDetails(UserDetailsModel userDetails);
        void onUserDetailsFailed(APIError apiError);
    }

    public interface UpdateProfileListener extends BaseEndpointListener {
        void onProfileUpdated(UserModel updatedUser);
        void onProfileUpdateFailed(APIError apiError);
    }

    private static V3UserService instance = null;

    // singleton pattern
    public static V3UserService getInstance(Context context) {
        // The instance is created on the first call; later calls return it and ignore their
        // context argument.
        if (instance == null) {
            instance = new V3UserService(context);
        }
        return instance;
    }

    public V3UserService(Context context) {
        super(context);
    }

    public void getUserDetails(GetUserDetailRequest request, final GetUserDetailsListener listener) {
        // replaceAll takes a regex, so the braces are escaped. For example, siteId 3 and userId 42
        // turn ".../sites/{siteId}/users/{userId}" into ".../sites/3/users/42".
        final String url = KnowledgeApp.getInstance().getApiEndpoint()
                + GET_USER_DETAILS.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        UrlBuilder urlBuilder;
        try {
            // Here the session id is sent as a query parameter; updateUserProfile sends it in the
            // multipart body instead.
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId", request.getSessionId());
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserDetails")
                .build();

        Call call = client.newCall(httpRequest);
        call.enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    // For transport failures, the IOException message becomes the error text.
                    listener.onUserDetailsFailed(new APIError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When evaluateResponse returns true, the reply counts as handled there and this
                // method does nothing more.
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());

                    String json = msg.getData().getString("json");
                    // The body is read once into json. It is parsed as APIResponse first and, if
                    // that has no error, parsed again as UserDetailsModel.
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    // If evaluateStandaloneInvalidSession returns true, neither listener method is
                    // called.
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onUserDetailsFailed(apiResponse.getError());
                        } else {
                            UserDetailsModel userDetails = KnowledgeApp.getInstance().getGsonInstance()
                                    .fromJson(json, UserDetailsModel.class);
                            listener.onUserDetails(userDetails);
                        }
                    }
                }
            }
        }));
    }

    public void updateUserProfile(UpdateUserProfileRequest request, final UpdateProfileListener listener) {
        // Same template and regex substitution as getUserDetails, done in separate assignments.
        String url = KnowledgeApp.getInstance().getApiEndpoint() + PUT_USER;
        url = url.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        RequestBody requestBody;
        try {
            // A multipart form lets a picture file travel in the same request as the text fields.
            // sessionId is always included.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId());

            // TextUtils.isEmpty is true for null or zero-length text, so each optional field is
            // left out of the form entirely unless it has content.
            if (!TextUtils.isEmpty(request.getFirstName())) {
                bodyBuilder.addFormDataPart("firstName", request.getFirstName());
            }

            if (!TextUtils.isEmpty(request.getLastName())) {
                bodyBuilder.addFormDataPart("lastName", request.getLastName());
            }

            if (!TextUtils.isEmpty(request.getPassword())) {
                bodyBuilder.addFormDataPart("password", request.getPassword());
            }

            // password and currentPassword are checked independently, so either one can be sent
            // without the other.
            if (!TextUtils.isEmpty(request.getCurrentPassword())) {
                bodyBuilder.addFormDataPart("currentPassword", request.getCurrentPassword());
            }

            if (!TextUtils.isEmpty(request.getProfilePicPath())) {
                // The filename is the text after the last slash: "/sdcard/DCIM/me.jpg" gives
                // "me.jpg". With no slash, lastIndexOf returns -1, the start becomes 0 and the
                // whole string is used.
                String photoFilename = request.getProfilePicPath().substring(request.getProfilePicPath().lastIndexOf("/") + 1);
                Uri photoUri = Uri.parse(request.getProfilePicPath());

                bodyBuilder.addFormDataPart("profilePic",
                        photoFilename,
                        RequestBody.create(MediaType.parse(MediaUtils.getMimeType(request.getProfilePicPath())), new File(photoUri.getPath())));

                // Crop values are sent only together with a picture, each converted to its string
                // form.
                bodyBuilder.addFormDataPart("profilePicCropX", String.valueOf(request.getProfilePicCropX()));
                bodyBuilder.addFormDataPart("profilePicCropY", String.valueOf(request.getProfilePicCropY()));
                bodyBuilder.addFormDataPart("profilePicCropWidth", String.valueOf(request.getProfilePicCropWidth()));
                bodyBuilder.addFormDataPart("profilePicCropHeight", String.valueOf(request.getProfilePicCropHeight()));
            }

            requestBody = bodyBuilder.build();
        } catch (Exception e) {
            // Any exception while assembling the form, including from the picture part, is logged
            // and ends the method with no callback.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // Unlike the other requests, this PUT sets no tag.
        Request httpRequest = new Request.Builder()
                .url(url)
                .put(requestBody)
                .build();

        Call call = client.newCall(httpRequest);
        call.enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating User Profile has failed");
                if (listener != null) {
                    // As in getUserDetails, the IOException message becomes the error text.
                    listener.onProfileUpdateFailed(new APIError(e.getMessage()));
                } else {
                    LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Same reply chain as getUserDetails. On success the body is parsed as UserModel
                // and passed to onProfileUpdated.
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());

                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onProfileUpdateFailed(apiResponse.getError());
                        } else {
                            UserModel user = KnowledgeApp.getInstance().getGsonInstance()
                                    .fromJson(json, UserModel.class);
                            listener.onProfileUpdated(user);
                        }
                    }
                }
            }
        }));
    }

    /**
     * The site id comes from the application singleton rather than a request object, and no
     * session id is sent.
     */
    public void isSurveyActive(final IsSurveyActiveListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + IS_SURVEY_ACTIVE;
        url = url.replaceAll("\\{siteId\\}", String.valueOf(KnowledgeApp.getInstance().getSiteId()));

        UrlBuilder urlBuilder;
        try {
            // No parameters are added, so UrlBuilder only wraps the already substituted URL.
            urlBuilder = new UrlBuilder(url);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlBuilder.getUrl())
                .build();

        Call call = client.newCall(httpRequest);
        call.enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged; the listener gets no callback.
                LogUtils.e(LOG_TAG, "Is SignupSurveyModel Active has failed");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());

                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    // Once the session check passes, the body is parsed straight into
                    // SignupSurveyResponseModel without checking apiResponse for an error, and it
                    // is delivered only if the listener is non-null.
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        SignupSurveyResponseModel signupSurvey = KnowledgeApp.getInstance().getGsonInstance()
                                .fromJson(json, SignupSurveyResponseModel.class);
                        if (listener != null) {
                            listener.onIsSurveyActiveResponse(signupSurvey);
                        } else {
                            LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                        }
                    }
                }
            }
        }));
    }

}
