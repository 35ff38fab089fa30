/*
 * Runs on an IntentService worker thread to obtain a GCM registration token and pass it on.
 * onHandleIntent checks that Google Play services are available and requests the token from
 * InstanceID. It sends the token with the session id to the server through V3AccountService when
 * the start intent carries no siteId or clientVersion. Finally it posts the token, which may be
 * empty, on the default EventBus as a GCM_TOKEN action. Start intents are handled one after
 * another on the single worker thread.
 */
package com.solvoto.devel.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solvoto.devel.R;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.account.PutSessionRequest;
import com.solvoto.devel.model.account.EmptyResponseModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class GcmRegistrationIntentService extends IntentService {

    private static final String LOG_TAG = GcmRegistrationIntentService.class.getName();

    public GcmRegistrationIntentService () {
        // The class name becomes the name of the worker thread.
        super(GcmRegistrationIntentService.class.getName());
    }

    @Override
    public void onStart ( Intent intent, int startId ) {
        super.onStart ( intent, startId );
        LogUtils.i ( LOG_TAG, "onStart called" );
    }

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId ) {
        // The superclass result is returned unchanged, which keeps IntentService's queueing and
        // its restart mode.
        int startResultCode = super.onStartCommand ( intent, flags, startId );
        LogUtils.i ( LOG_TAG, "onStartCommand called" );
        return startResultCode;
    }

    @Override
    protected void onHandleIntent ( Intent intent ) {
        LogUtils.d ( LOG_TAG, "onHandleIntent called" );

        // Stays empty when Play services are unavailable or getToken throws; an empty token skips
        // the server request but is still broadcast.
        String token = "";

        // get google api object
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance ();

        // check to see if play services is available
        int connectionResult = googleApi.isGooglePlayServicesAvailable ( this );

        // Missing extras read as siteId 0 and a null clientVersion, which is what a start from
        // GcmInstanceIdListenerService produces.
        int siteId = intent.getIntExtra("siteId", 0);
        String clientVersion = intent.getStringExtra("clientVersion");
        String sessionId = intent.getStringExtra("sessionId");

        // check to see if the google play is succesful
        if( connectionResult == ConnectionResult.SUCCESS ){
            LogUtils.d ( LOG_TAG, "Google Play services are available." );
            try {
                // generate instance id
                InstanceID instanceID = InstanceID.getInstance ( GcmRegistrationIntentService.this );
                // getToken blocks, which is acceptable because onHandleIntent runs off the main
                // thread; the sender is the project number from string resources and the scope is
                // GCM's instance ID scope.
                token = instanceID.getToken ( getString ( R.string.google_gcm_notification_project_number ),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null );

                LogUtils.d ( LOG_TAG, "GCM Registration Token received." );

            } catch ( Exception e ) {
                LogUtils.e ( LOG_TAG, "Unable to get registration id: " + e.getMessage (), e );
            }
        } else {
            LogUtils.e ( LOG_TAG, "Google Play services connection result is NOT a success: " + connectionResult );
        }

        // send token to server to save
        if ( !token.isEmpty() && siteId == 0 && ( clientVersion == null || clientVersion.isEmpty() ) ) {
            PutSessionRequest putSessionRequest = new PutSessionRequest();
            putSessionRequest.setDeviceMessagingToken(token);
            putSessionRequest.setSessionId(sessionId);
            V3AccountService.getInstance ( GcmRegistrationIntentService.this ).putSession ( putSessionRequest, new V3AccountService.PutSessionListener () {
                @Override
                public void onSuccess( EmptyResponseModel response ) {

                }

                @Override
                public void onFailure( APIError error ) {

                }

                @Override
                public void onEndpointDeprecated ( ) {

                }
            } );
        }

        // broadcast results to anyone who is listening for GCM token
        Bundle bundle = new Bundle ();
        // Subscribers read the token from the bundle under "gcmToken".
        bundle.putString ( "gcmToken", token );

        // create event bus object to broadcast
        EventBusAction action = new EventBusAction ();
        action.setType( EventBusActionType.GCM_TOKEN );
        action.setBundle ( bundle );

        // post message to event bus
        EventBus.getDefault ().post ( action );

    }
}
