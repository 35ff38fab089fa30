/*
 * Responds to an instance ID token refresh by starting GcmRegistrationIntentService with the
 * current account's session id, so that service fetches a new token and sends it to the server.
 * The account user id comes from KnowledgeApp, and the session is loaded through
 * LoginSessionDataManager. When no session is stored, nothing is started. The whole refresh is
 * skipped while the registration service already appears among the running services.
 */
package com.solvoto.devel.notifications;

import android.app.ActivityManager;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

public class GcmInstanceIdListenerService extends InstanceIDListenerService {

    private static final String LOG_TAG = GcmInstanceIdListenerService.class.getName();

    @Override
    public void onTokenRefresh() {
        // A refresh that arrives while GcmRegistrationIntentService is running is dropped, not
        // queued.
        if( !isMyServiceRunning() ){
            LogUtils.i ( LOG_TAG, "onTokenRefresh called");
            // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).

            // get account user id
            KnowledgeApp app = ( KnowledgeApp ) getApplication ();
            int currentAccountUserId = app.getCurrentAccountUserId ();

            // load user session from data store
            LoginSessionDataManager loginSessionDataManager = new LoginSessionDataManager ( this );
            UserSessionLoginResponseModel userSession = loginSessionDataManager.selectById ( currentAccountUserId );

            if( userSession != null ){
                // set up service to fire off
                Intent intent = new Intent ( this, GcmRegistrationIntentService.class );
                // Only sessionId is passed, so the registration service reads siteId as 0 and
                // clientVersion as null, which makes it send the new token to the server.
                intent.putExtra ( "sessionId", userSession.getSessionId ()  );
                startService ( intent );
            }
        }
    }

    private boolean isMyServiceRunning() {
        boolean isRunning = false;

        ActivityManager manager = ( ActivityManager ) getSystemService ( ACTIVITY_SERVICE );
        // Matches by fully qualified class name against every running service the system reports,
        // and stays false if none matches.
        for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices ( Integer.MAX_VALUE ) ) {
            if( GcmRegistrationIntentService.class.getName ().equals ( service.service.getClassName () ) ){
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

}
