/*
 * Bundles fourteen separately parceled pieces of book-related state (announcements, poster, user
 * profile and state, community, tutorial, book, content, system message, contacts and live-stream
 * configuration) into one Parcelable so they can be passed around together. Every field is a
 * nested Parcelable written with writeParcelable and read back with readParcelable, in the same
 * fixed sequence in writeToParcel and the private Parcel constructor. Instances are made either
 * empty through the public constructor and filled by setters, or from a Parcel through CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.announcements.AnnouncementSummaryListResponseHashModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityConfigModel;
import com.solvoto.devel.model.contact.ContactsConfigHashModel;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.site.TutorialListHashModel;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;

/**
 * Holds references only: setters store the given objects as they are and getters return them, so
 * the nested models are shared rather than copied.
 */
public class BookAllModel implements Parcelable
{

    private AnnouncementSummaryListResponseHashModel announcements;
    private BookPosterHashModel poster;
    private BookUserProfileConfigResponseHashModel userProfileConfig;
    private BookUserStateResponseHashModel userState;
    /**
     * Three fields share CommunityConfigHashModel, so in the Parcel they are told apart only by
     * position: collaborate, then forum, then support.
     */
    private CommunityConfigHashModel collaborateConfig;
    private CommunityConfigHashModel forumConfig;
    private CommunityConfigHashModel supportConfig;
    private TutorialListHashModel tutorials;
    private BookConfigHashModel bookConfig;
    private ContentHashModel content;
    private ContentConfigHashModel contentConfig;
    private SystemMessageModel systemMessage;
    private ContactsConfigHashModel contactsConfig;
    private LiveStreamConfigHashModel liveStreamConfig;

    /**
     * Every field starts null, and a null field can still be parceled because writeParcelable
     * records the null and readParcelable returns it.
     */
    public BookAllModel()
    {
    }

    /**
     * Private, so unparceling goes through CREATOR; it reads the fields in exactly the order
     * writeToParcel writes them, and any mismatch makes later reads take one object's bytes as
     * another's.
     */
    private BookAllModel(Parcel in)
    {
        // Each readParcelable is given a class loader so the Parcel can find and instantiate the
        // stored class by name.
        announcements = in.readParcelable(AnnouncementSummaryListResponseHashModel.class.getClassLoader());
        poster = in.readParcelable(BookPosterHashModel.class.getClassLoader());
        userProfileConfig = in.readParcelable(BookUserProfileConfigResponseHashModel.class.getClassLoader());
        userState = in.readParcelable(BookUserStateResponseHashModel.class.getClassLoader());
        // Collaborate and forum configurations are read back to back, mirroring their adjacent
        // writes.
        collaborateConfig = in.readParcelable(CommunityConfigHashModel.class.getClassLoader());
        forumConfig = in.readParcelable(CommunityConfigHashModel.class.getClassLoader());
        supportConfig = in.readParcelable(CommunityConfigModel.class.getClassLoader());
        tutorials = in.readParcelable(TutorialListHashModel.class.getClassLoader());
        bookConfig = in.readParcelable(BookConfigHashModel.class.getClassLoader());
        content = in.readParcelable(ContentHashModel.class.getClassLoader());
        contentConfig = in.readParcelable(ContentConfigHashModel.class.getClassLoader());
        systemMessage = in.readParcelable(SystemMessageModel.class.getClassLoader());
        contactsConfig = in.readParcelable(ContactsConfigHashModel.class.getClassLoader());
        // This is the last value read, so a new field must go in at the same spot in both this
        // constructor and writeToParcel.
        liveStreamConfig = in.readParcelable(LiveStreamConfigHashModel.class.getClassLoader());
    }

    public AnnouncementSummaryListResponseHashModel getAnnouncements()
    {
        return announcements;
    }

    public void setAnnouncements(AnnouncementSummaryListResponseHashModel announcements)
    {
        this.announcements = announcements;
    }

    public BookUserProfileConfigResponseHashModel getUserProfileConfig()
    {
        return userProfileConfig;
    }

    public BookPosterHashModel getPoster()
    {
        return poster;
    }

    public void setPoster(BookPosterHashModel poster)
    {
        this.poster = poster;
    }

    public void setUserProfileConfig(BookUserProfileConfigResponseHashModel userProfileConfig)
    {
        this.userProfileConfig = userProfileConfig;
    }

    public BookUserStateResponseHashModel getUserState()
    {
        return userState;
    }

    public void setUserState(BookUserStateResponseHashModel userState)
    {
        this.userState = userState;
    }

    public CommunityConfigHashModel getCollaborateConfig()
    {
        return collaborateConfig;
    }

    public void setCollaborateConfig(CommunityConfigHashModel collaborateConfig)
    {
        this.collaborateConfig = collaborateConfig;
    }

    public CommunityConfigHashModel getForumConfig()
    {
        return forumConfig;
    }

    public void setForumConfig(CommunityConfigHashModel forumConfig)
    {
        this.forumConfig = forumConfig;
    }

    public CommunityConfigHashModel getSupportConfig()
    {
        return supportConfig;
    }

    public void setSupportConfig(CommunityConfigHashModel supportConfig)
    {
        this.supportConfig = supportConfig;
    }

    public TutorialListHashModel getTutorials()
    {
        return tutorials;
    }

    public void setTutorials(TutorialListHashModel tutorials)
    {
        this.tutorials = tutorials;
    }

    public BookConfigHashModel getBookConfig()
    {
        return bookConfig;
    }

    public void setBookConfig(BookConfigHashModel bookConfig)
    {
        this.bookConfig = bookConfig;
    }

    public ContentHashModel getContent()
    {
        return content;
    }

    public void setContent(ContentHashModel content)
    {
        this.content = content;
    }

    public ContentConfigHashModel getContentConfig()
    {
        return contentConfig;
    }

    public void setContentConfig(ContentConfigHashModel contentConfig)
    {
        this.contentConfig = contentConfig;
    }

    public SystemMessageModel getSystemMessage()
    {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessageModel systemMessage)
    {
        this.systemMessage = systemMessage;
    }

    public ContactsConfigHashModel getContactsConfig()
    {
        return contactsConfig;
    }

    public void setContactsConfig(ContactsConfigHashModel contactsConfig)
    {
        this.contactsConfig = contactsConfig;
    }

    public LiveStreamConfigHashModel getLiveStreamConfig()
    {
        return liveStreamConfig;
    }

    public void setLiveStreamConfig(LiveStreamConfigHashModel liveStreamConfig)
    {
        this.liveStreamConfig = liveStreamConfig;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are flattened, so no content flags are reported.
        return 0; 
    }

    /**
     * Each nested model writes its class name followed by its own data, using the same flags; this
     * sequence is the contract the constructor reads against.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(announcements, flags);
        dest.writeParcelable(poster, flags);
        dest.writeParcelable(userProfileConfig, flags);
        dest.writeParcelable(userState, flags);
        // The three community configurations must keep this order, since they share one type and
        // are matched only by position.
        dest.writeParcelable(collaborateConfig, flags);
        dest.writeParcelable(forumConfig, flags);
        dest.writeParcelable(supportConfig, flags);
        dest.writeParcelable(tutorials, flags);
        dest.writeParcelable(bookConfig, flags);
        dest.writeParcelable(content, flags);
        dest.writeParcelable(contentConfig, flags);
        dest.writeParcelable(systemMessage, flags);
        dest.writeParcelable(contactsConfig, flags);
        dest.writeParcelable(liveStreamConfig, flags);

    }

    /**
     * Typed CREATOR that Android uses to rebuild a BookAllModel from a Parcel and to make arrays
     * of it.
     */
    public static final Parcelable.Creator<BookAllModel> CREATOR = new Parcelable.Creator<BookAllModel>() {
        public BookAllModel createFromParcel(Parcel in) {
            return new BookAllModel(in);
        }

        public BookAllModel[] newArray(int size){
            return new BookAllModel[size];
        }
    };

}
