/*
 * Static checks that turn server failures into actions. evaluateResponse reports an HTTP 404 to a
 * listener as a deprecated endpoint, and evaluateInvalidSession reports API error id 1 as an
 * invalid session. evaluateStandaloneInvalidSession handles error id 1 when there is no listener.
 * If the app holds a guide control code, it builds a new login from KnowledgeApp state, the device
 * and a messaging token, and on success restarts BookLoadingActivity in a fresh task. Each method
 * returns true only when it acted.
 */
package com.solvoto.devel.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.account.LoginRequest;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.session.PlatformType;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.Utils;

import okhttp3.Response;

public class NetworkServiceUtils
{
    /**
     * A null listener yields false even on a 404; other status codes, including 5xx, are never
     * handled here.
     */
    public static boolean evaluateResponse(final Response response, final BaseEndpointListener listener) {
        boolean handled = false;
        if (listener != null && response.code() == 404) {
            listener.onEndpointDeprecated();
            handled = true;
        }
        return handled;
    }

    /**
     * With a null listener the response is not examined and false is returned.
     */
    public static boolean evaluateInvalidSession(final APIResponse response, final InvalidSessionListener listener) {
        boolean handled = false;
        if(listener != null) {
            if (response.getError() != null && response.getError().getId() == 1) {
                listener.onInvalidSession();
                handled = true;
            }
        }

        return handled;
    }

    public static boolean evaluateStandaloneInvalidSession(final Context context, APIResponse apiResponse)
    {
        boolean resolved;
        // All three conditions are needed; TextUtils.isEmpty treats a null or empty control code
        // alike, and either one makes the method return false with no login attempt.
        if(apiResponse.getError() != null
                && apiResponse.getError().getId() == 1
                && !TextUtils.isEmpty(KnowledgeApp.getInstance().getGuideControlCode())) {
            // True is returned as soon as the login call is issued, whatever its outcome, since
            // neither callback changes the return value.
            resolved = true;


            // The token stays empty if Play services are unavailable or getToken throws; the login
            // is still sent with the empty value.
            String registrationToken = "";
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {                // Google Play services connection result is a success.
                LogUtils.d("evaluateStandaloneInvalidSession", "Google Play services are available.");

                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    registrationToken = instanceID.getToken(context.getString(R.string.google_gcm_notification_project_number),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    LogUtils.d("evaluateStandaloneInvalidSession", "GCM Registration Token obtained.");
                } catch (Exception e) {
                    LogUtils.e("evaluateStandaloneInvalidSession", "Unable to get registration id: " + e.getMessage(), e);
                }

            } else {
                LogUtils.e("evaluateStandaloneInvalidSession", "Google Play services connection result is NOT a success: " + result);
            }


            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setSessionId("");
            loginRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            loginRequest.setBookId(KnowledgeApp.getInstance().getGuideId());
            loginRequest.setBookUid(KnowledgeApp.getInstance().getGuideControlCode());
            loginRequest.setClientVersion(KnowledgeApp.getInstance().getClientVersion());
            loginRequest.setDeviceUid(Utils.getDeviceUId(context));
            loginRequest.setDeviceMessagingToken(registrationToken);
            loginRequest.setPlatform(PlatformType.ANDROID);
            // For example, release 9 and device name X give the string "9 (X)".
            loginRequest.setOsVersion(Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");


            V3AccountService.getInstance(context).login(loginRequest, new V3AccountService.LoginListener()
            {
                @Override
                public void onLogin(UserSessionLoginResponseModel loginResponse)
                {
                    Intent intent = BookLoadingActivity.makeIntent(context, KnowledgeApp.getInstance().getGuideId());
                    // NEW_TASK is needed to start an activity from a context that may not be an
                    // Activity. CLEAR_TASK, which only works together with it, removes the
                    // activities already in the task before BookLoadingActivity starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }

                @Override
                public void onLoginError(APIError error)
                {
                    // errors are ignored
                }

                @Override
                public void onEndpointDeprecated()
                {
                    // this should not happen
                }
            });


        } else {
            resolved = false;
        }
        return resolved;
    }
}
