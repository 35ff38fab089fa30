/*
 * Turns each incoming GCM data message into a system notification. onMessageReceived copies the
 * bundle's values into a NotificationModel, and sendNotification asks that model which activity to
 * open and which screens go beneath it, then posts the notification. The tag and id used for
 * posting decide whether a message replaces an earlier notification: call and community-topic
 * notifications are keyed by their own ids, while others get a fresh id from GcmNotificationID.
 */
package com.solvoto.devel.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.model.call.CallStatusEnum;
import com.solvoto.devel.notifications.model.NotificationModel;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

public class GcmMessageListenerService extends GcmListenerService {

    protected static final String LOG_TAG = GcmMessageListenerService.class.getName ();

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived ( String from, Bundle data ) {
        LogUtils.d ( LOG_TAG, "onMessageReceived called" );

        // A null or empty bundle produces no notification.
        if( data != null && ! data.isEmpty ()){
            LogUtils.d ( LOG_TAG, "Received Push Notification: " + data.toString () );

            // create notification model object and populate with values from the data bundle
            NotificationModel notificationModel = new NotificationModel ();
            notificationModel.setMessageType ( data.getString ( "messageType" ) );
            notificationModel.setAppTitle ( data.getString ( "appTitle" ) );
            // appId and userId have no default, so a payload that lacks either one, or holds a
            // non-numeric value, makes parseInt throw NumberFormatException before any
            // notification is built. The optional ids below default to 0, and communityTypeId
            // defaults to -1.
            notificationModel.setAppId ( Integer.parseInt ( data.getString ( "appId" ) ) );
            notificationModel.setUserId ( Integer.parseInt ( data.getString ( "userId" ) ) );
            notificationModel.setAnnouncementId ( Integer.parseInt ( data.getString ( "announcementId", "0" ) ) );
            notificationModel.setCommunityId ( Integer.parseInt ( data.getString ( "communityId", "0" ) ) );
            notificationModel.setCommunityTopicId ( Integer.parseInt ( data.getString ( "communityTopicId", "0" )) );
            notificationModel.setCommunityTypeId ( Integer.parseInt ( data.getString ( "communityTypeId", "-1" ) ) );
            notificationModel.setCommunityMessageAuthorUserId ( Integer.parseInt ( data.getString ( "communityMessageAuthorUserId", "0" )  ) );
            notificationModel.setContactUserId ( Integer.parseInt ( data.getString ( "contactUserId", "0" ) ) );
            notificationModel.setCallId ( Integer.parseInt ( data.getString ( "callId", "0" ) ) );
            // The parsed int is boxed to Integer, which selects the setCallStatusId overload that
            // maps the id to a CallStatusEnum.
            notificationModel.setCallStatusId ( Integer.parseInt( data.getString ( "callStatusId", "0" ) )  );
            notificationModel.setTitle ( data.getString ( "title" ) );
            notificationModel.setBody ( data.getString ( "body" ) );

            // show the push notification
            sendNotification ( notificationModel );
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param notificationModel GCM notification object to send
     */
    private void sendNotification(NotificationModel notificationModel){
        // get notification manager system service
        NotificationManager notificationManager = ( NotificationManager ) getSystemService ( NOTIFICATION_SERVICE );

        // create intent for the notification activity
        ArrayList< Intent > backstack = new ArrayList <> (  );

        // add home activity as the bottom of the back stack
        backstack.add ( HomePagingActivity.makeIntent ( GcmMessageListenerService.this ) );

        // get intent to use based on notification information
        Intent resultIntent = notificationModel.getResultIntent ( GcmMessageListenerService.this, backstack );
        // A unique action keeps this intent from matching an earlier notification's intent, so
        // FLAG_UPDATE_CURRENT does not overwrite that older pending intent's extras.
        resultIntent.setAction ( Long.toString ( System.currentTimeMillis () ) );
        // Added after getResultIntent has appended its intermediate screens, so the target
        // activity is last and on top when the stack launches; Back walks down to
        // HomePagingActivity.
        backstack.add ( resultIntent );

        Intent[] resultIntents = new Intent[ backstack.size () ];
        resultIntents = backstack.toArray ( resultIntents );

        int notificationId;
        String notificationTag;

        // Example: callId 42 with a PENDING status posts under tag "call" and id 42; a later
        // message for call 42 with any other status cancels that same notification and returns
        // without posting.
        if( notificationModel.getCallId () != 0 ){
            notificationId = notificationModel.getCallId ();
            notificationTag = "call";
            if ( notificationModel.getCallStatusId () != CallStatusEnum.PENDING ) {
                notificationManager.cancel ( notificationTag, notificationId );
                return;
            }
        }else if( notificationModel.getCommunityTopicId () != 0 ){
            notificationId = notificationModel.getCommunityTopicId ();
            notificationTag = "community-topic";
        }else{
            // General notifications take a new persisted id each time, so they stack instead of
            // replacing one another.
            notificationId = GcmNotificationID.getID ( getApplicationContext () );
            notificationTag = "general";

        }
        // pending intent to launch activity
        PendingIntent resultPendingIntent = PendingIntent.getActivities ( GcmMessageListenerService.this, 0, resultIntents, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );

        // Auto-cancel removes the notification when it is tapped; the body is shown both as the
        // collapsed text and in the expanded big-text style.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder ( this )
                .setSmallIcon(R.mipmap.ic_stat_notify)
                .setContentTitle( notificationModel.getTitle ())
                .setContentText( notificationModel.getBody ())
                .setAutoCancel ( true )
                .setSound ( Settings.System.DEFAULT_NOTIFICATION_URI )
                .setStyle ( new NotificationCompat.BigTextStyle ().bigText ( notificationModel.getBody () ) )
                .setContentIntent ( resultPendingIntent );

        // Posting with the tag and id of a visible notification replaces that notification in
        // place.
        notificationManager.notify ( notificationTag, notificationId, mBuilder.build () );
    }


}
