package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

/**
 * An announcement as readers see it: title, body, author, the time it was posted (epoch
 * milliseconds) and an optional attachment. AnnouncementModel adds the author's view of it.
 */
public class AnnouncementSummaryModel implements Parcelable {

    private int id;
    private String title;
    private String body;
    private String author;
    private long datePosted;
    private AttachmentModel attachment;

    public AnnouncementSummaryModel() {
    }

    /**
     * Protected so AnnouncementModel can chain to it. Reads in the order writeToParcel writes.
     */
    protected AnnouncementSummaryModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        author = in.readString();
        datePosted = in.readLong();
        attachment = in.readParcelable(AttachmentModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAuthor() {
        return author;
    }

    public long getDatePosted() {
        return datePosted;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // AnnouncementModel writes its own fields right after these.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(author);
        dest.writeLong(datePosted);
        dest.writeParcelable(attachment, flags);
    }

    public static final Creator<AnnouncementSummaryModel> CREATOR = new Creator<AnnouncementSummaryModel>() {
        @Override
        public AnnouncementSummaryModel createFromParcel(Parcel in) {
            return new AnnouncementSummaryModel(in);
        }

        @Override
        public AnnouncementSummaryModel[] newArray(int size) {
            return new AnnouncementSummaryModel[size];
        }
    };
}
