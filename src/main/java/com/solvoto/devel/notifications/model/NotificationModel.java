/*
 * Holds the fields of one push notification payload and decides where tapping it leads.
 * GcmMessageListenerService fills it through the setters and then calls getResultIntent. That
 * method returns the intent of the activity to open and appends any screens that belong beneath it
 * to the caller's back stack. The class is Parcelable: the Parcel constructor and writeToParcel
 * must read and write fields in the same order, so any new field needs the same position in both.
 */
package com.solvoto.devel.notifications.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.forum.ForumTopicDetailPagingActivity;
import com.solvoto.devel.activity.support.SupportTopicDetailPagingActivity;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.call.CallStatusEnum;
import com.solvoto.devel.model.community.CommnityTypeEnum;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

/**
 * POJO model class for push notification information.
 */
public class NotificationModel implements Parcelable {

    /**
     * Numeric ids stay 0 when never set, and the payload parser also supplies 0 for absent
     * optional ids, so 0 is how the listener service tells an absent call or topic id.
     */
    private int appId;
    private int userId;
    private int announcementId;
    private int communityId;
    private int communityTopicId;
    private int communityTypeId;
    private int contactUserId;
    private int callId;
    /**
     * Stored as an enum; the Integer setter converts a numeric status id through
     * CallStatusEnum.findById.
     */
    private CallStatusEnum callStatusId;
    private int communityMessageAuthorUserId;
    private String title;
    private String body;
    private String appTitle;
    private String messageType;

    // notification message type identifiers
    public static final String TYPE_COMMUNITY_MESSAGE = "community_message";
    public static final String TYPE_ANNOUNCEMENT = "announcement";
    public static final String TYPE_CONTACTS = "contacts";
    /**
     * call_updated selects the call branch of getResultIntent; whether a call notification is
     * shown or cancelled is decided in GcmMessageListenerService by callId and callStatusId.
     */
    public static final String TYPE_CALL = "call_updated";

    public NotificationModel () {}

    /**
     * Reads in writeToParcel's order: eight ints, the call status, four strings, and
     * communityMessageAuthorUserId last, which is not where it sits in the field list.
     */
    private NotificationModel( Parcel in ) {
        appId = in.readInt ();
        userId = in.readInt ();
        announcementId = in.readInt ();
        communityId = in.readInt ();
        communityTopicId = in.readInt ();
        communityTypeId = in.readInt ();
        contactUserId = in.readInt ();
        callId = in.readInt ();
        // Read as a Parcelable with CallStatusEnum's class loader, which mirrors writeParcelable
        // in writeToParcel.
        callStatusId = in.readParcelable( CallStatusEnum.class.getClassLoader()  );
        title = in.readString ();
        body = in.readString ();
        appTitle = in.readString ();
        messageType = in.readString ();
        communityMessageAuthorUserId = in.readInt ();
    }

    /**
     * Parcelable Creator for NotificationModel used to reconstruct the object
     */
    public static final Parcelable.Creator < NotificationModel > CREATOR = new Parcelable.Creator < NotificationModel >() {
        @Override
        public NotificationModel createFromParcel ( Parcel in ) {
            // Delegates to the private Parcel constructor.
            return new NotificationModel ( in );
        }

        @Override
        public NotificationModel[] newArray ( int size ) {
            return new NotificationModel[ size ];
        }
    };

    @Override
    public int describeContents () {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable flatten method used to create portable data format
     *
     * @param dest Parcel object we will use to flatten data from models
     * @param flags Flags value
     */
    @Override
    public void writeToParcel ( Parcel dest, int flags ) {
        dest.writeInt ( appId );
        dest.writeInt ( userId );
        dest.writeInt ( announcementId );
        dest.writeInt ( communityId );
        dest.writeInt ( communityTopicId );
        dest.writeInt ( communityTypeId );
        dest.writeInt ( contactUserId );
        dest.writeInt ( callId );
        // flags is passed through, so the nested status is written with the same parcelable write
        // flags.
        dest.writeParcelable ( callStatusId, flags );
        dest.writeString ( title );
        dest.writeString ( body );
        dest.writeString ( appTitle );
        dest.writeString ( messageType );
        dest.writeInt ( communityMessageAuthorUserId );
    }

    /**
     * Returns the intent for the activity a tap should open and, as a side effect, appends
     * intermediate screens to backstack, so the caller must add the returned intent afterwards to
     * put it on top. Routing uses messageType first, then communityTypeId. Example: a
     * community_message whose communityTypeId equals FORUM's id appends a book detail intent for
     * FORUM and returns the forum topic detail for communityId and communityTopicId. A null or
     * unrecognised messageType returns a book detail intent with -1 and adds nothing.
     */
    public Intent getResultIntent( Context context, ArrayList< Intent > backstack ){
        Intent returnIntent ;

        // check the type of notification so we know how to route
        if( TYPE_COMMUNITY_MESSAGE.equals ( messageType ) ){

            // Community types are matched by id; any value that matches none of DIRECT_MESSAGE,
            // FORUM or SUPPORT, including the payload default of -1, falls to the generic
            // community topic branch.
            if( CommnityTypeEnum.DIRECT_MESSAGE.getId () == communityTypeId ){

                // add book reader activity to back stack
                backstack.add ( BookDetailPagingActivity.makeIntent ( context, appId, BookFeatureModel.CONTACTS ) );

                // add contacts detail activity for the proper user id
                returnIntent = ContactDetailsPagingActivity.makeIntent ( context, appId, communityMessageAuthorUserId, 0, 0 );

            }else if( CommnityTypeEnum.FORUM.getId () == communityTypeId ){

                // add books reader activity to the backstack
                backstack.add ( BookDetailPagingActivity.makeIntent ( context, appId, BookFeatureModel.FORUM ) );

                // add forum topic detail actiivty
                returnIntent = ForumTopicDetailPagingActivity.makeIntent ( context, appId, communityId, communityTopicId, 0 );

            }else if( CommnityTypeEnum.SUPPORT.getId () == communityTypeId ){

                // add books reader activity to the backstack
                backstack.add ( BookDetailPagingActivity.makeIntent ( context, appId, BookFeatureModel.SUPPORT ) );

                // add support topic detail activity
                returnIntent = SupportTopicDetailPagingActivity.makeIntent ( context, appId, communityId, communityTopicId, 0 );

            }else{
                // add books reader activity to the backstack
                backstack.add ( BookDetailPagingActivity.makeIntent ( context, appId, BookFeatureModel.COMMUNITY ) );

                // generate return intent
                returnIntent = CommunityTopicDetailPagingActivity.makeIntent ( context, appId, communityId, communityTopicId, 0 );
            }
        }else if( TYPE_ANNOUNCEMENT.equals ( messageType ) ){

            // generate return intent
            returnIntent = BookDetailPagingActivity.makeIntent ( context, appId, announcementId, BookFeatureModel.ANNOUNCEMENTS );

        }else if( TYPE_CONTACTS.equals( messageType ) ){
            // Contact requests open the contact details of contactUserId, while a direct message
            // opens those of communityMessageAuthorUserId; both sit above a book detail screen for
            // CONTACTS.
            LogUtils.i( NotificationModel.class.getSimpleName(), "NOTIFICATION for CONTACT FIELD REQUEST");
            // add book reader activity to back stack
            backstack.add ( BookDetailPagingActivity.makeIntent ( context, appId, BookFeatureModel.CONTACTS ) );

            // add contacts detail activity for proper user id
            returnIntent = ContactDetailsPagingActivity.makeIntent ( context, appId, contactUserId, 0, 2 );
        } else if( TYPE_CALL.equals( messageType ) ){
            // Like announcements, call updates add nothing to backstack, so when called from
            // GcmMessageListenerService only HomePagingActivity lies beneath the returned intent.
            LogUtils.i( NotificationModel.class.getSimpleName(), "NOTIFICATION for VIDEO CALL");
            // A SUPPORT community type opens the book's SUPPORT feature; every other type,
            // including the -1 default, opens CONTACTS.
            if( CommnityTypeEnum.SUPPORT.getId() == communityTypeId )
                returnIntent = BookDetailPagingActivity.makeIntent( context, appId, BookFeatureModel.SUPPORT, true );
            else
                returnIntent = BookDetailPagingActivity.makeIntent( context, appId, BookFeatureModel.CONTACTS, true );
        }
        else{

            // generate return intent
            returnIntent = BookDetailPagingActivity.makeIntent ( context, appId, -1 );
        }

        // return intent
        return returnIntent;
    }

    /**
     * Retrieve methods and setter methods for all object variables
     */
    public int getAppId () {
        return appId;
    }

    public void setAppId ( int appId ) {
        this.appId = appId;
    }

    public int getUserId () {
        return userId;
    }

    public void setUserId ( int userId ) {
        this.userId = userId;
    }

    public int getAnnouncementId () {
        return announcementId;
    }

    public void setAnnouncementId ( int announcementId ) {
        this.announcementId = announcementId;
    }

    public int getCommunityId () {
        return communityId;
    }

    public void setCommunityId ( int communityId ) {
        this.communityId = communityId;
    }

    public int getCommunityTopicId () {
        return communityTopicId;
    }

    public void setCommunityTopicId ( int communityTopicId ) {
        this.communityTopicId = communityTopicId;
    }

    public int getCommunityTypeId () {
        return communityTypeId;
    }

    public void setCommunityTypeId ( int communityTypeId ) {
        this.communityTypeId = communityTypeId;
    }

    public int getContactUserId () {
        return contactUserId;
    }

    public void setContactUserId ( int contactUserId ) {
        this.contactUserId = contactUserId;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle ( String title ) {
        this.title = title;
    }

    public String getBody () {
        return body;
    }

    public void setBody ( String body ) {
        this.body = body;
    }

    public String getAppTitle () {
        return appTitle;
    }

    public void setAppTitle ( String appTitle ) {
        this.appTitle = appTitle;
    }

    public String getMessageType () {
        return messageType;
    }

    public void setMessageType ( String messageType ) {
        this.messageType = messageType;
    }

    public int getCallId () {
        return callId;
    }

    public void setCallId ( int callId ) {
        this.callId = callId;
    }

    public CallStatusEnum getCallStatusId () {
        return callStatusId;
    }

    public void setCallStatusId ( CallStatusEnum callStatusId ) {
        this.callStatusId = callStatusId;
    }

    /**
     * Chosen over the enum overload whenever an int or Integer is passed, as the payload parser
     * does.
     */
    public void setCallStatusId ( Integer callStatusId ) {
        this.callStatusId = CallStatusEnum.findById ( callStatusId );
    }

    public int getCommunityMessageAuthorUserId () {
        return communityMessageAuthorUserId;
    }

    public void setCommunityMessageAuthorUserId ( int communityMessageAuthorUserId ) {
        this.communityMessageAuthorUserId = communityMessageAuthorUserId;
    }

}
