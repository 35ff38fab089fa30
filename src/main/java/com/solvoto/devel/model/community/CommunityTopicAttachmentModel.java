/*
 * Links an attachment to the message it was posted in, with the posting time and the poster. It is
 * parceled as message id, posted time, attachment and then poster, and the private constructor
 * reads the same sequence. CommunityTopicAttachmentListModel rebuilds its elements through this
 * class's CREATOR.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

public class CommunityTopicAttachmentModel implements Parcelable {
    private int messageId;
    private long datePosted;
    private AttachmentModel attachment;
    private CommunityUserHashModel postedBy;

    public CommunityTopicAttachmentModel() { }

    /**
     * Private, so Parcel reads go through CREATOR, which the list model passes to readTypedList.
     */
    private CommunityTopicAttachmentModel(Parcel source) {
        messageId = source.readInt();
        datePosted = source.readLong();
        // Nested models come back null when null was written, so callers may get a null attachment
        // or poster.
        attachment = source.readParcelable(AttachmentModel.class.getClassLoader());
        postedBy = source.readParcelable(CommunityUserHashModel.class.getClassLoader());
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(long datePosted) {
        this.datePosted = datePosted;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentModel attachment) {
        this.attachment = attachment;
    }

    public CommunityUserHashModel getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(CommunityUserHashModel postedBy) {
        this.postedBy = postedBy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // datePosted is a long and needs writeLong; writing it as an int would shift every later
        // read.
        dest.writeInt(messageId);
        dest.writeLong(datePosted);
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(postedBy, flags);
    }

    public static final Creator<CommunityTopicAttachmentModel> CREATOR = new Creator<CommunityTopicAttachmentModel>() {
        @Override
        public CommunityTopicAttachmentModel createFromParcel(Parcel source) {
            return new CommunityTopicAttachmentModel(source);
        }

        @Override
        public CommunityTopicAttachmentModel[] newArray(int size) {
            return new CommunityTopicAttachmentModel[size];
        }
    };
}
